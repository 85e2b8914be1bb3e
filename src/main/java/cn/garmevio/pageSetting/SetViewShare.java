/*
 * Builds a settings screen with a back button and, under one group heading, three account rows,
 * each with an icon, a title and a bind button. Every button shares clickListener, which navigates
 * through the CustomViewSwitcher using the preView link that the caller sets. setViewSwitch and
 * setPreView must run before any click, or navigation is skipped. The screen reports preView
 * through ViewRecordInterface so that another screen can check where it came from.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

public class SetViewShare extends RelativeLayout implements ViewRecordInterface
{
	public ImageButton backButton;

	private ItemView sinaItem;
	private ItemView qzoneItem;
	private ItemView pocoItem;
	private CustomViewSwitcher viewSwitcher;
	private Context context;
	/**
	 * The caller sets these links. preView is where the back button returns, and it is also what
	 * getPreView reports to other views.
	 */
	private View nextView, preView;

	private Handler handler = new Handler();

	/**
	 * Read by the dialog handler in SetViewShare$3 for its log line.
	 */
	public boolean qqBound;
	
	public SetViewShare(Context context)
	{
		super(context);
		this.context = context;
		initViews();
		// Runs after initViews so that the rows already exist. It is empty here, and the first-row
		// click calls it again on the new screen.
		afterInit();
	}

	public View getNextView()
	{
		return nextView;
	}

	@Override
	public View getPreView()
	{
		return preView;
	}

	public void setViewSwitch(CustomViewSwitcher vs)
	{
		viewSwitcher = vs;
	}

	public void setNextView(View nv)
	{
		nextView = nv;
	}

	public void setPreView(View pv)
	{
		preView = pv;
	}

	public void initViews()
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel(50);
		backButton = new ImageButton(getContext());
		backButton.setButtonImages(R.drawable.setting_back, R.drawable.setting_back_hover);
		backButton.setOnClickListener(clickListener);
		addView(backButton, lp);

		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = Utils.getRealPixel(174);
		// Rows go into a SettingGroupView, which already holds the group name and a top divider.
		// Each row is added at a height of 88 scaled units.
		SettingGroupView groupView = new SettingGroupView(getContext());
		groupView.setGroupName("分享账号");
		addView(groupView, lp);
		sinaItem = new ItemView(getContext());
		sinaItem.icon.setImageResource(R.drawable.share_icon_sina);
		sinaItem.title.setText("新浪微博");
		sinaItem.bindButton.setText("绑定");
		sinaItem.bindButton.setOnClickListener(clickListener);
		groupView.addItemView(sinaItem);
		qzoneItem = new ItemView(getContext());
		qzoneItem.icon.setImageResource(R.drawable.share_icon_qzone);
		qzoneItem.title.setText("QQ空间");
		qzoneItem.bindButton.setText("绑定");
		qzoneItem.bindButton.setOnClickListener(clickListener);
		groupView.addItemView(qzoneItem);
		// The last row is built without its own divider, and addDivider below draws one across the
		// whole group instead.
		pocoItem = new ItemView(getContext(), false);
		pocoItem.icon.setImageResource(R.drawable.share_icon_poco_bind);
		pocoItem.title.setText("POCO世界");
		pocoItem.bindButton.setText("绑定");
		pocoItem.bindButton.setOnClickListener(clickListener);
		groupView.addItemView(pocoItem);
		groupView.addDivider();

	}
	
	public void afterInit(){
		
	}
 
	public NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			if(v == backButton)
			{
				if(viewSwitcher != null && preView != null)
				{
					viewSwitcher.switchToPrevious(preView);
				}
			}
			else if(v == sinaItem.bindButton)
			{
				// Opens a new screen of the same type whose back button returns here, then pushes
				// it onto the switcher. Without a switcher, the screen is built but never shown.
				SetViewShare secView = new SetViewShare(context);
				secView.setViewSwitch(viewSwitcher);
				secView.setPreView(SetViewShare.this);
				if(secView != null)
				{
					secView.afterInit();
					if(viewSwitcher != null)  viewSwitcher.switchToNext(secView);
				}
			}
			else
			{
 
				// The second and third bind buttons reach this branch. It steps back to preView
				// only when preView itself records a non-null previous view; when preView has no
				// recorded predecessor, these buttons do nothing.
				if(viewSwitcher != null && preView != null && preView instanceof ViewRecordInterface)
				{
					View preView = ((ViewRecordInterface)SetViewShare.this.preView).getPreView();
					if(preView != null)
					{
						viewSwitcher.switchToPrevious(SetViewShare.this.preView);
					}
				}
			}
		}
	};

	/**
	 * One account row, with the icon at the left, the title to its right and the bind button
	 * against the right edge, all centered vertically.
	 */
	class ItemView extends RelativeLayout
	{
		public ImageView icon;
		public TextView title;
		public Button bindButton;

		public ItemView(Context context, boolean divider)
		{
			super(context);
			initLayout(context, divider);
		}

		public ItemView(Context context)
		{
			super(context);
			initLayout(context, true);
		}

		/**
		 * Ids 1, 2 and 3 are local to this row. They let the title sit to the right of the icon
		 * and let the bottom divider span from the title's left edge to the button's right edge.
		 */
		private void initLayout(Context context, boolean divider)
		{
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			icon = new ImageView(context);
			icon.setId(1);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addView(icon, lp);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, 1);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.leftMargin = Utils.getRealPixel(12);
			title = new TextView(context);
			title.setId(2);
			title.setTextSize(15);
			title.setTextColor(0xffffffff);
			addView(title, lp);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			bindButton = new Button(context);
			bindButton.setId(3);
            bindButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bind_btn_selector));
			bindButton.setGravity(Gravity.CENTER);
			bindButton.setTextSize(15);
			bindButton.setTextColor(0xffffffff);
			addView(bindButton, lp);

			if(divider)
			{
				lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_LEFT, 2);
				lp.addRule(RelativeLayout.ALIGN_RIGHT, 3);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.setting_line);
				addView(imageView, lp);
			}
		}
	}

}
