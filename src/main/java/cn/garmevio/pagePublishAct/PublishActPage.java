/*
 * Builds the screen for publishing a post tied to an activity topic: a top bar with back and send,
 * a text box, and a scrolling panel of topic chips. setData blurs a bitmap into the background and
 * creates one chip per topic. A chip tap records the topic's full tag name in selectedTopic. Send
 * checks the text and the topic, then opens a ShareStatePage with a screenshot, the image path and
 * the combined text, closing this page. Every IPage callback is a no-op.
 */
package cn.garmevio.pagePublishAct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageShare.ShareStatePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.DrawableUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.SoftInputUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import java.util.List;

public class PublishActPage extends LinearLayout implements IPage
{
	private static final String tag = PublishActPage.class.getName();

	private EditText contentEdit;
	private ImageButton backButton;
	private TextView sendButton;
	private HorizontalLeftAlignView topicContainer;

	/**
	 * Full tag name of the chip currently checked, or null when none is. The send handler reads
	 * it.
	 */
	private String selectedTopic;

	private int padding = Utils.getRealPixel(10);
	private List<ActTopic> topics;
	/**
	 * Path forwarded to ShareStatePage.startShare. It is set only by a setData call that has
	 * topics and a non-null path.
	 */
	private String imagePath;
	private Context context;
	private Handler handler;

	public PublishActPage(Context context)
	{
		super(context);
		handler = new Handler();
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		this.setOrientation(VERTICAL);
		LayoutParams lp;
		RelativeLayout.LayoutParams rlp;
		RelativeLayout rl;


		lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
		rl = new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		rl.setBackgroundResource(R.drawable.main_topbar_bg_fill);
		addView(rl, lp);
		{
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			backButton = new ImageButton(context);
			backButton.setButtonImage(R.drawable.main_topbar_back_out,R.drawable.main_topbar_back_over);
			backButton.setOnClickListener(clickListener);
			rl.addView(backButton, rlp);


			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText("发布");
			tv.setTextColor(0xffffffff);
			tv.setTextSize(18);
			rl.addView(tv, rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rlp.rightMargin = Utils.getRealPixel(25);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			sendButton = new TextView(context);
			sendButton.setGravity(Gravity.CENTER_VERTICAL);
			sendButton.setText("发送");
			sendButton.setTextColor(0xfff5808e);
			sendButton.setTextSize(18);
			sendButton.setOnClickListener(clickListener);
			rl.addView(sendButton, rlp);
		}

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentEdit = new EditText(context);
		contentEdit.setBackgroundColor(0x50000000);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setMinLines(9);
		contentEdit.setMaxLines(11);
		contentEdit.setHint("这一刻的想法");
		contentEdit.setHintTextColor(0x70ffffff);
		contentEdit.setTextColor(0xffffffff);
		contentEdit.setPadding(Utils.getRealPixel(24),0,0,0);
		addView(contentEdit, lp);

		// Weight 1 lets the topic panel take all remaining height below the text box.
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(VERTICAL);
		ll.setPadding(padding * 2, padding, padding * 2, padding);
		ll.setBackgroundColor(0x70787878);
		// Gives the panel the shared click listener. A tap on its empty area matches neither
		// button, so it only hides the keyboard.
		ll.setOnClickListener(clickListener);
		addView(ll, lp);
		{

			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(padding, padding, padding, padding);
			TextView tv = new TextView(context);
			tv.setText("选择活动");
			tv.setTextSize(18);
			tv.setTextColor(0xffffffff);
			ll.addView(tv, lp);

			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ScrollView sv = new ScrollView(context);
			sv.setVerticalScrollBarEnabled(false);
			sv.setScrollbarFadingEnabled(false);
			ll.addView(sv, lp);

			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			topicContainer = new HorizontalLeftAlignView(context);
			topicContainer.setOnItemClickListener(itemClickListener);
			sv.addView(topicContainer, lp2);
		}

	}

	public void setData(Bitmap bmp, List<ActTopic> topics, String imgpath)
	{
		Bitmap bmp_blur = Utils.blurBitmap(bmp);
		// If blurring yields null, the previous background stays.
		if(bmp_blur != null)
		{
			Drawable drawable = new BitmapDrawable(bmp_blur);
			this.setBackgroundDrawable(drawable);
		}

		// With a null or empty topic list nothing changes: earlier chips, topics and path all
		// stay.
		if(topics != null && !topics.isEmpty())
		{
			if(imgpath != null)
			{
				imagePath = imgpath;
			}
			this.topics = topics;
			if(topicContainer != null)
			{
				topicContainer.removeAllViews();
				ItemView item;
				// One layout-params object is shared by every chip, so all chips get the same
				// margins.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rlp.setMargins(Utils.getRealPixel(5), Utils.getRealPixel(5), Utils.getRealPixel(10), Utils.getRealPixel(5));
				for(int i = 0; i < topics.size(); i++)
				{
					String text = topics.get(i).getTagName();
					// Each chip keeps its own topic, since chips with an empty tag name are skipped.
					if(!TextUtils.isEmpty(text))
					{
						item = new ItemView(context);
						item.textView.setText(text);
						item.setTag(topics.get(i));
						topicContainer.addView(item, rlp);
					}
				}
			}
		}
	}

	/**
	 * Besides the double-click guard in NoDoubleClickListener, this flag ignores every click on
	 * back, send or the panel for 2000 ms after one is accepted.
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener()
	{
		boolean enabled = true;
		@Override
		public void onNoDoubleClick(View v)
		{
			if (enabled)
			{
				enabled = false;
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						enabled = true;
					}
				},2000);

				// Hides the keyboard first, on every accepted click, before the branch on which
				// view was tapped.
				SoftInputUtils.hideSoftInput(contentEdit);
				if(v == backButton)
				{
					MainActivity.instance.onBackPressed();
				}
				else if(v == sendButton)
				{
					// The trimmed text is checked before the topic. With empty text and no topic,
					// only the text prompt shows.
					String content = contentEdit.getText().toString().trim();
					if (content != null && content.length() > 0)
					{
						if (selectedTopic != null && !selectedTopic.isEmpty())
						{
							// The full tag name goes directly in front of the text with no
							// separator. A tag "T" and text "hi" give "Thi".
							String data = selectedTopic + content;
							ShareStatePage page = new ShareStatePage(context);
							if (page != null)
							{
								// The screenshot is taken before closePage, so it is captured
								// while this page is still showing.
								page.setScreen(ScreenCutUtils.getScreenBitmap((Activity)context));
								page.startShare(imagePath, data);
								page.setTopic(selectedTopic);

								MainActivity.instance.closePage(PublishActPage.this);
								MainActivity.instance.showOverlayPage(page);
							}
						}
						else
						{
							// Shown when there is text but no chip is checked.
							AlertDialog dialog = new AlertDialog(getContext());
							dialog.setPositiveButton("确定", null);
							dialog.setMessage("请选择活动");
							dialog.setMessageGravity(Gravity.CENTER);
							dialog.show();
						}
					}
					else
					{
						// Shown when the text is empty or only whitespace.
						AlertDialog dialog = new AlertDialog(getContext());
						dialog.setPositiveButton("确定", null);
						dialog.setMessage("请输入文本内容");
						dialog.setMessageGravity(Gravity.CENTER);
						dialog.show();
					}
				}
			}
		}
	};

	/**
	 * Keeps single selection: tapping a new chip unchecks the previous one, and tapping the
	 * checked chip again unchecks it. Trace: chip A is checked and A is tapped again, so the first
	 * test fails, A toggles to unchecked, and selectedTopic ends null.
	 */
	private HorizontalLeftAlignView.OnItemClickListener itemClickListener = new HorizontalLeftAlignView.OnItemClickListener()
	{
		ItemView selectedItem;
		@Override
		public void onItemClick(View v, int index)
		{
			if(selectedItem != null && selectedItem != v)
			{
				selectedItem.setChecked(false);
			}
			// The index is a child index in topicContainer. It matches the chips, not the topics
			// list, because empty-name topics got no chip.
			ItemView itemView = (ItemView)topicContainer.getChildAt(index);
			itemView.setChecked(!itemView.isChecked());

			selectedItem = itemView;

			selectedTopic = null;
			if(selectedItem.isChecked() && topics != null)
			{
				// Reads the topic from the chip's tag set in setData, not from the topics list by
				// index.
				selectedTopic = ((ActTopic)itemView.getTag()).getFullTagName();
			}
		}
	};

	/**
	 * One selectable topic chip: a rounded text label with a check icon that shows only while
	 * checked.
	 */
	class ItemView extends RelativeLayout
	{
		public TextView textView;
		public ImageView checkIcon;
		private boolean checked;
		private int normalColor = 0xafffffff;
		private int checkedColor = 0xfff799a5;

		public ItemView(Context context)
		{
			super(context);
			buildViews();
		}

		private void buildViews()
		{
			LayoutParams
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, Utils.getRealPixel(4), 0, Utils.getRealPixel(4));
			textView = new TextView(context);
			// Gives the label an id so the check icon can be aligned to its right edge.
			textView.setId(1);
			textView.setPadding(Utils.getRealPixel(15), Utils.getRealPixel(15), Utils.getRealPixel(15), Utils.getRealPixel(15));
			textView.setTextSize(12);
			textView.setTextColor(0xff525252);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setBackgroundDrawable(DrawableUtils.createFullRoundDrawable(normalColor, Utils.getRealPixel(35)));
			addView(textView, lp);

			lp = new LayoutParams(Utils.getRealPixel(30), Utils.getRealPixel(30));
			// Aligns the icon's right edge with the label's right edge, placing it on the label's
			// corner.
			lp.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
			checkIcon = new ImageView(context);
			checkIcon.setImageResource(R.drawable.act_checked);
			checkIcon.setVisibility(GONE);
			addView(checkIcon, lp);
		}

		/**
		 * Repaints only when the state actually changes, so repeated calls with the same value do
		 * nothing.
		 */
		public void setChecked(boolean checked)
		{
			if(checked != this.checked)
			{
				if(checked)
				{
					textView.setTextColor(0xffffffff);
					textView.setBackgroundDrawable(DrawableUtils.createFullRoundDrawable(checkedColor, Utils.getRealPixel(35)));
					checkIcon.setVisibility(VISIBLE);
				}
				else
				{
					textView.setTextColor(0xff3d3d3d);
					textView.setBackgroundDrawable(DrawableUtils.createFullRoundDrawable(normalColor, Utils.getRealPixel(35)));
					checkIcon.setVisibility(GONE);
				}
				this.checked = checked;
			}
		}

		public boolean isChecked()
		{
			return checked;
		}
	}

	/*
	 * implements from IPage
	 */
	@Override
	public void onClose()
	{

	}

	/**
	 * Like every IPage callback below, this does nothing and returns false.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}
}
