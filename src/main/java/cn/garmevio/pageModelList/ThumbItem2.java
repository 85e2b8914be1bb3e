/*
 * Builds a fixed-width tile for a template preview, holding an image, two corner icons that start
 * hidden and, in debug mode, three red text labels. Clicks on the tile or its bottom-right icon go
 * through one shared listener. That listener first blocks repeat clicks, then does one of three
 * things: it clears a selection held by an AnimGridView parent, passes a preview that still needs
 * downloading to selectItem or bindItem, or reports the preview to the Listener as selected. A
 * long press shows a button layer, created on first use, over a filtered snapshot of the image;
 * its copy or favourite button and its delete button also route through the click listener to
 * Listener callbacks. Both listeners read the shared preview, thumbInfo, anchorItem, gridView and
 * listener fields, so anchorItem must be set before any touch arrives.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.gridview.impl.AnimGridView;
import cn.garmevio.image.filter;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public class ThumbItem2 extends RelativeLayout
{
	private static     String   TAG               = "ThumbItem2";

	private Context context;

	public RelativeLayout contentLayout;
	public ImageViewX     thumbImage;

	public ImageView topRightIcon;
	public ImageView bottomRightIcon;

	public TextView topLeftText;
	public TextView middleLeftText;
	public TextView bottomRightText;


	public RelativeLayout buttonLayer;
	public ImageButton    deleteButton, copyButton;

	public RelativeLayout overlayLayout;
	public TextView       overlayText;

	/**
	 * Scaled width used for the item, the content layout, the image and the button layer, so they
	 * all line up.
	 */
	private int thumbWidth = Utils.scaleSize(333);
	private int themeId    = 0;

	/**
	 * Starts as Constant.threadCount and becomes View.VISIBLE only in debug mode; the debug labels
	 * are created only when it equals View.VISIBLE.
	 */
	int textVisibility = Constant.threadCount;

	/**
	 * A value of 1 stops the long-press buttons from appearing; a value of 2 makes clicks look up
	 * a stored draft preview and lets long presses work even on the cache path.
	 */
	public         int                   itemType;
	public         int                   state       = 0;
	TemplatePreview                      preview;
	ThumbInfo                            thumbInfo;
	/**
	 * Both listeners call getParent on this without a null check, so it must be assigned before
	 * the first click or long press.
	 */
	public         ThumbItem2            anchorItem;
	/**
	 * Tied to the thread that builds the view; it runs the delayed runnables that re-enable
	 * clicks.
	 */
	Handler                              handler     = new Handler();
	Listener                             listener    = null;
	GridView                             gridView;

	public ThumbItem2(Context context)
	{
		super(context);

		initViews();
	}

	public ThumbItem2(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	public ThumbItem2(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initViews();
	}


	/**
	 * Every constructor calls this, so each instance builds its own view tree and attaches the
	 * shared click and long-click listeners.
	 */
	public void initViews()
	{
		context = getContext();

		if (Configure.isDebugMode())
			textVisibility = View.VISIBLE;

		RelativeLayout.LayoutParams rlp;
		RelativeLayout.LayoutParams rlp2;

		// The item is a fixed scaled width wide.
		setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
		rlp2 = new RelativeLayout.LayoutParams(thumbWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = new RelativeLayout(context);
		this.addView(contentLayout, rlp2);

		rlp = new RelativeLayout.LayoutParams(thumbWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		thumbImage = new ImageViewX(context);
		contentLayout.addView(thumbImage, rlp);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topRightIcon = new ImageView(context);
		contentLayout.addView(topRightIcon, rlp);
		topRightIcon.setImageResource(R.drawable.downloader_yindao_material);
		topRightIcon.setVisibility(View.GONE);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomRightIcon = new ImageView(context);
		contentLayout.addView(bottomRightIcon, rlp);
		bottomRightIcon.setImageResource(R.drawable.downloader_yindao);
		bottomRightIcon.setVisibility(View.GONE);

		// When the labels are not visible they are never created, so topLeftText, middleLeftText
		// and bottomRightText stay null outside debug mode.
		if (textVisibility == View.VISIBLE)
		{
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLeftText = new TextView(context);
			topLeftText.setTextColor(Color.RED);
			topLeftText.setVisibility(textVisibility);
			contentLayout.addView(topLeftText, rlp);

			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			middleLeftText = new TextView(context);
			middleLeftText.setTextColor(Color.RED);
			middleLeftText.setVisibility(textVisibility);
			contentLayout.addView(middleLeftText, rlp);

			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomRightText = new TextView(context);
			bottomRightText.setVisibility(textVisibility);
			bottomRightText.setTextColor(Color.RED);
			contentLayout.addView(bottomRightText, rlp);
		}

		contentLayout.setOnClickListener(clickListener);
		contentLayout.setOnLongClickListener(longClickListener);

		// The icon uses the same listener as the tile, so tapping it acts like tapping the tile.
		bottomRightIcon.setOnClickListener(clickListener);
	}

	public ThumbInfo getThumbItemInfo()
	{
		return thumbInfo;
	}

	public TemplatePreview getTemplatePreview()
	{
		return preview;
	}

	/**
	 * Guards against repeat taps in two ways: a flag that blocks clicks for 2000 ms, and removing
	 * the listener from the tapped view for 32 * 80 = 2560 ms.
	 */
	public OnClickListener clickListener = new OnClickListener()
	{
		private boolean enabled = true;

		@Override
		public void onClick(final View v)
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
				}, 2000);

				// Removing the listener means the view cannot fire again until the restore
				// runnable below runs.
				v.setOnClickListener(null);

				// The tile and its bottom-right icon trigger the same action, so both are detached
				// together; otherwise tapping the other one would start it twice.
				if (v == contentLayout || v == bottomRightIcon)
				{
					contentLayout.setOnClickListener(null);
					bottomRightIcon.setOnClickListener(null);
				}

				// After 2560 ms the listener is reattached to the tapped view, and to both tile
				// views if one of them was tapped.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (v != null)
						{
							if (v == contentLayout || v == bottomRightIcon)
							{
								contentLayout.setOnClickListener(clickListener);
								bottomRightIcon.setOnClickListener(clickListener);
							}

							v.setOnClickListener(clickListener);
						}
					}
				}, 32 * 80);

				// The layer and both buttons are hidden before the callback runs. The delete
				// button only exists once initButtonLayer has run, so buttonLayer is non-null on
				// this path.
				if (v == deleteButton && preview != null && listener != null && thumbInfo != null)
				{
					buttonLayer.setVisibility(View.GONE);
					copyButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					listener.onDelete(preview, thumbInfo);
				}
				else if (v == copyButton && listener != null && preview != null && preview.draft != null)
				{
					listener.onCopy(preview);
				}
				// favourite
				else if (v == copyButton && listener != null && preview != null)
				{
					listener.onFavourite(preview);
				}

				AnimGridView animGridView = null;
				ViewParent   parent       = anchorItem.getParent();
				if (parent != null && parent instanceof AnimGridView)
					animGridView = (AnimGridView) parent;

				// If the parent grid has a selected item, a tap on the tile only clears that
				// selection. Delete, copy and favourite have already been handled above whatever
				// this branch decides.
				if (animGridView != null && animGridView.getSelThumbItem() != null)
				{
					animGridView.setSelThumbItem(null);
				}
				else if ((v == contentLayout || v == bottomRightIcon) && preview != null)
				{
					if (itemType == 2 && preview.getNeedDown())
					{
						// For type 2 items that need downloading, the stored draft preview with
						// the same tracking id replaces the field. The current draft is carried
						// over, and the swap stays in place for later clicks.
						TemplatePreview templatePreview = TemplatePreviewUtils.findDraftPreview(preview.getFile_tracking_id());
						if (templatePreview != null)
						{
							templatePreview.draft = preview.draft;
							preview = templatePreview;
						}
					}

					if (preview.getNeedDown())
					{
						// Only the first resource entry's previewDic is checked for a lock;
						// without one, the item is selected with animation.
						if (preview.getRes_arr() != null && preview.getRes_arr().size() > 0 && preview.getRes_arr().get(0).getPreviewDic() != null)
						{
							previewDic previewDic = preview.getRes_arr().get(0).getPreviewDic();
							// previews with a lock are handled separately
							if (Configure.isPreviewLockEnabled() && previewDic != null && previewDic.getPreviewLock() != null && !previewDic.getPreviewLock().isEmpty() && !previewDic.getPreviewLock().equals("none"))
							{
								bindItem(preview, anchorItem);
							}
							else
							{
								selectItem(preview, anchorItem, true, gridView);
							}
						}
						else
						{
							selectItem(preview, anchorItem, true, gridView);
						}
					}
					else
					{
						// A preview that is already downloaded is reported right away with a null
						// style.
						if (listener != null)
							listener.onStyleSelected(preview, null);
					}
				}
				else if (v == overlayText || v == overlayLayout)
				{
					hideOverlay();
				}
			}
		}
	};

	/**
	 * Always returns true, so the long press is consumed. It clears any grid selection before
	 * deciding whether to show the buttons.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			AnimGridView aagv       = null;
			ViewParent   viewParent = ThumbItem2.this.anchorItem.getParent();
			if (viewParent != null && viewParent instanceof AnimGridView)
				aagv = (AnimGridView) viewParent;
			if (aagv != null)
				aagv.setSelThumbItem(null);

			if (contentLayout == v && aagv != null)
			{
				// Requires a grid parent, an itemType other than 1 and a non-null preview. The
				// preview must also be off the cache path, or the theme type must be 7, or
				// itemType must be 2.
				if (itemType != 1 && preview != null && (!preview.getFile_tracking_id().equals(ModelManageUtils.cachePath) || ModelTheme.themeTypes.get(themeId) == 7 || itemType == 2))
				{
					// Only items that are already downloaded and whose type is not -2 get the
					// button layer.
					if (preview.getNeedDown() == false && preview.getType() != -2)
					{
						initButtonLayer();

						// Captures what the image currently shows through its drawing cache, then
						// passes it through filter.process with mode 0 to make the layer
						// background.
						thumbImage.setDrawingCacheEnabled(true);
						Bitmap   b    = Bitmap.createBitmap(thumbImage.getDrawingCache());
						thumbImage.setDrawingCacheEnabled(false);
						Bitmap   b2   = filter.process(b, 0);
						Drawable dict = new BitmapDrawable(b2);
						if (dict != null)
						{
							buttonLayer.setVisibility(View.VISIBLE);
							buttonLayer.setBackgroundDrawable(dict);
						}
						if (preview.draft == null)
						{
							// Theme type 6 without a draft shows only the delete button.
							if (ModelTheme.themeTypes.get(themeId) == 6)
							{
								buttonLayer.setVisibility(View.VISIBLE);
								copyButton.setVisibility(View.GONE);
								deleteButton.setVisibility(View.VISIBLE);
							}
							else
							{
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayer.getLayoutParams();
								layoutParams.width = thumbWidth;
								layoutParams.height = preview.getHeight();
								// The snapshot's height takes priority over the preview's; for
								// example, a preview height of 400 with a 480-pixel snapshot gives
								// a layer 480 high.
								if (b2 != null)
									layoutParams.height = b2.getHeight();
								buttonLayer.setLayoutParams(layoutParams);
								buttonLayer.setVisibility(View.VISIBLE);
								copyButton.setVisibility(View.VISIBLE);
								deleteButton.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayer.getLayoutParams();
							layoutParams.width = thumbWidth;
							layoutParams.height = preview.getHeight();
							if (b2 != null)
								layoutParams.height = b2.getHeight();
							buttonLayer.setLayoutParams(layoutParams);
							buttonLayer.setVisibility(View.VISIBLE);
							copyButton.setVisibility(View.VISIBLE);
							deleteButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			return true;
		}
	};

	/**
	 * Creates the layer and its two 90-scaled buttons, each with 18-scaled side margins, only on
	 * the first call. The copy button's icon depends on whether the preview had a draft at that
	 * moment, and it is not changed later.
	 */
	private void initButtonLayer()
	{
		if (buttonLayer == null)
		{
			RelativeLayout.LayoutParams layoutParams;
			LinearLayout                rl;
			LinearLayout.LayoutParams   params;
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayer = new RelativeLayout(context);
			buttonLayer.setVisibility(View.GONE);
			contentLayout.addView(buttonLayer, layoutParams);

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl = new LinearLayout(context);
			buttonLayer.addView(rl, layoutParams);

			params = new LinearLayout.LayoutParams(Utils.scaleSize(90), Utils.scaleSize(90));
			params.weight = 1;
			params.leftMargin = Utils.scaleSize(18);
			params.rightMargin = Utils.scaleSize(18);
			if (preview.draft != null)
				copyButton = new ImageButton(context, R.drawable.copy, R.drawable.copyhover);
			else
				copyButton = new ImageButton(context, R.drawable.favourite, R.drawable.favouritehover);
			copyButton.setVisibility(View.GONE);
			rl.addView(copyButton, params);

			params = new LinearLayout.LayoutParams(Utils.scaleSize(90), Utils.scaleSize(90));
			params.weight = 1;
			params.leftMargin = Utils.scaleSize(18);
			params.rightMargin = Utils.scaleSize(18);
			deleteButton = new ImageButton(context, R.drawable.delete, R.drawable.deletehover);
			deleteButton.setVisibility(View.GONE);
			rl.addView(deleteButton, params);
		}
		// On every call the layer is resized to thumbWidth by the preview height and the button
		// listeners are reattached, because the click guard removes them after each tap.
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) buttonLayer.getLayoutParams();

		layoutParams.width = thumbWidth;
		layoutParams.height = preview.getHeight();
		buttonLayer.setLayoutParams(layoutParams);

		copyButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
	}

	/**
	 * Does nothing unless the overlay text is visible. Otherwise it shrinks the text over 250 ms,
	 * and when the animation ends it clears the draft's showTip and hides both overlay views.
	 */
	final void hideOverlay()
	{
		if (overlayText.getVisibility() == View.VISIBLE)
		{
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
			scaleAnimation.setDuration(250);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (preview != null && preview.draft != null)
					{
						preview.draft.showTip = false;
					}
					if (overlayLayout != null && overlayText != null)
					{
						overlayText.setVisibility(View.GONE);
						overlayLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
			animationSet.addAnimation(scaleAnimation);
			overlayText.startAnimation(animationSet);
		}
	}

	public void selectItem(TemplatePreview preview, ThumbItem2 thumbItem2, boolean animEnabled, GridView gridView)
	{
	}

	final void bindItem(TemplatePreview preview, ThumbItem2 animItem)
	{
	}

	/**
	 * A null listener is allowed; every callback site checks it before calling.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}


	/**
	 * Receives the actions the tile reports: selection of a downloaded preview, delete together
	 * with its ThumbInfo, favourite when there is no draft, and copy when there is one.
	 */
	public interface Listener
	{
		void onStyleSelected(TemplatePreview preview, StyleBean style);

		void onDelete(TemplatePreview item, ThumbInfo info);

		void onFavourite(TemplatePreview item);

		void onCopy(TemplatePreview item);

	}
}
