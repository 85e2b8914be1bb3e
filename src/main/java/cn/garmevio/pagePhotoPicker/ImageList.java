/*
 * Top bar plus a horizontal strip of thumbnails for the images picked so far, with a counter and a
 * "next" button. chosenImages holds the picked ImageInfo objects in pick order, and thumbItems
 * holds their ThumbItem views. addImage and unchooseImage/removeThumb keep both lists and the
 * counter in step. syncSelection brings the strip in line with the selected flags of a grid's
 * ImageInfo array. Pressing next checks minNumber and hands the paths, effType and styleBean to
 * the listener. clearImageList2 recycles the tiled background and removes every thumbnail.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.util.ArrayList;

public class ImageList extends RelativeLayout
{
	private HorizontalScrollView scrollView;
	private TextView countText;
	private TextView titleText;
	private RelativeLayout nextLayout;
	private ImageButton nextButton;
	private LinearLayout thumbContainer;
	private String tag = this.getClass().getName();
	private Context context;
	/**
	 * Kept parallel to thumbItems; the counter text shows thumbItems.size().
	 */
	private ArrayList<ImageStore.ImageInfo> chosenImages = new ArrayList<ImageStore.ImageInfo>();
	/**
	 * Picks which title wording is used, but only on the next setChooseMaxNumber call, because
	 * initViews runs while it is still false.
	 */
	private boolean businessVideo = false;
	private int maxNumber = 1;
	private int minNumber = 1;
	private StyleBean styleBean = null;
	private PhotoPickerPage.OnChooseImageListener listener;
	private ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();
	private String effType;
	/**
	 * Kept so clearImageList2 can recycle its bitmap.
	 */
	BitmapDrawable background = null;

	public ImageList(Context context)
	{
		super(context);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context)
	{
		// The top bar bitmap is tiled on both axes to fill the whole view.
		background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.main_topbar_bg_fill));
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(background);

		LayoutParams topBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout topBar = new RelativeLayout(context);
		addView(topBar, topBarParams);

		topBarParams.addRule(ALIGN_PARENT_TOP);
		// The fixed id 2 lets the scroll view below be placed with BELOW 2.
		topBar.setId(2);

		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(CENTER_VERTICAL);
		params1.addRule(ALIGN_PARENT_LEFT);
		params1.topMargin = Utils.getScaledPixel(22);
		params1.leftMargin = Utils.getScaledPixel(20);
		titleText = new TextView(context);
		// businessVideo and maxNumber still hold their defaults here, so this always shows the
		// non-business title for 1 image.
		if (businessVideo)
		{
			titleText.setText("请选择" + maxNumber + "张图");
		}
		else
		{
			titleText.setText("最多" + maxNumber + "张能拼哦");
		}
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		topBar.addView(titleText, params1);

		LayoutParams params2 = new LayoutParams(Utils.getScaledPixel(168), Utils.getScaledPixel(60));
		params2.addRule(ALIGN_PARENT_RIGHT);
		params2.addRule(CENTER_VERTICAL);
		params2.topMargin = Utils.getScaledPixel(18);
		params2.rightMargin = Utils.getScaledPixel(18);
		nextLayout = new RelativeLayout(context);
		nextLayout.setOnClickListener(nextClickListener);
		topBar.addView(nextLayout, params2);
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(CENTER_VERTICAL);
		nextButton = new ImageButton(context, R.drawable.pics_next, R.drawable.pics_next_hover);
		nextLayout.addView(nextButton, params3);

		// The label is 116 scaled px on the left of the 168 px button, leaving room for the count
		// on the right.
		params3 = new LayoutParams(Utils.getScaledPixel(116), LayoutParams.WRAP_CONTENT);
		params3.addRule(ALIGN_PARENT_LEFT);
		params3.addRule(CENTER_VERTICAL);
		TextView textView = new TextView(context);
		textView.setText("下一步");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(13);
		textView.setGravity(Gravity.CENTER);
		nextLayout.addView(textView, params3);

		LayoutParams params4 = new LayoutParams(Utils.getScaledPixel(44), LayoutParams.WRAP_CONTENT);
		params4.addRule(ALIGN_PARENT_RIGHT);
		params4.addRule(CENTER_VERTICAL);
		params4.rightMargin = Utils.getScaledPixel(8);
		countText = new TextView(context);
		countText.setText("0");
		countText.setTextColor(0xfff5808e);
		countText.setTextSize(13);
		countText.setGravity(Gravity.CENTER);
		nextLayout.addView(countText, params4);
		nextLayout.setOnClickListener(nextClickListener);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		addView(scrollView, params);
		scrollView.setId(1);

		// The strip height is fixed at 130 real pixels, and the LinearLayout grows sideways inside
		// the scroll view.
		RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(130));
		thumbContainer = new LinearLayout(context);
		thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(thumbContainer, containerParam);
	}

	private OnClickListener nextClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Paths are collected in pick order. With fewer than minNumber a toast is shown and
			// nothing is reported.
			if (v == nextLayout)
			{
				String[] path = new String[chosenImages.size()];
				for (int i = 0; i < path.length; i++)
				{
					path[i] = chosenImages.get(i).path;
				}
				if (path.length < minNumber)
				{
					Toast.makeText(getContext(), "至少选择" + minNumber + "张图片", Toast.LENGTH_SHORT).show();
				}
				else
				{
					notifyChosen(path);
				}
			}
		}
	};

	public void notifyChosen(String[] paths)
	{
		if (listener != null)
		{
			listener.onImagesChosen(effType, paths, styleBean);
		}
	}

	public void setBusinessVideo(boolean enable)
	{
		businessVideo = enable;
	}

	/**
	 * Rewrites the title using businessVideo, so setBusinessVideo must be called first to take
	 * effect.
	 */
	public void setChooseMaxNumber(int max)
	{
		this.maxNumber = max;
		if (businessVideo)
		{
			titleText.setText("请选择" + this.maxNumber + "张图");
		}
		else
		{
			titleText.setText("最多" + this.maxNumber + "张能拼哦");
		}
	}

	/**
	 * When min equals max, the title switches to the exact-count wording. A later
	 * setChooseMaxNumber call overwrites it, so set max before min.
	 */
	public void setChooseMinNumber(int min)
	{
		this.minNumber = min;
		if (maxNumber == minNumber)
		{
			titleText.setText("请选择" + maxNumber + "张图");
		}
	}

	public void setOnChooseListener(PhotoPickerPage.OnChooseImageListener listener)
	{
		this.listener = listener;
	}

	public void setStyleBean(StyleBean styleBean)
	{
		this.styleBean = styleBean;
	}

	public void setEffType(String effType)
	{
		this.effType = effType;
	}


	/**
	 * 动态增加选中图片到图片列表
	 */
	public void addImage(final ImageStore.ImageInfo info)
	{
		if (info != null)
		{
			// Once maxNumber is reached, further images are refused with a toast and info.selected
			// is cleared.
			if (chosenImages.size() < maxNumber)
			{
				chosenImages.add(info);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				ThumbItem item = new ThumbItem(getContext());
				thumbContainer.addView(item, params);
				thumbItems.add(item);
				// Each thumbnail's delete button deselects the same info object it was built from.
				item.setImage(info);

				item.deleteButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						unchooseImage(info);
					}
				});
				//重置滑动位置
				Handler handler = new Handler();
				// Delayed by 20 ms so the new thumbnail has been laid out before the width is
				// read. Example: strip 900 wide in a 720 wide scroll view scrolls to x = 180, the
				// right end.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						int tx = thumbContainer.getWidth();
						if (tx >= scrollView.getWidth())
						{
							scrollView.smoothScrollTo(thumbContainer.getWidth() - scrollView.getWidth(), 0);
						}
					}
				}, 20);
				countText.setText("" + thumbItems.size());
			}
			else
			{
				info.selected = false;
				Toast.makeText(context, "当前已选择了" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Always clears the selected flag, even when info is not in chosenImages, then drops its
	 * thumbnail.
	 */
	private void unchooseImage(ImageStore.ImageInfo info)
	{
		if (info != null)
		{
			info.selected = false;
		}
		if (chosenImages.contains(info))
		{
			chosenImages.remove(info);
		}
		else
		{
			PLog.verbose(tag, "!mChoosedImages.contains(img)");
		}
		removeThumb(info);
	}

	/**
	 * 移除某个已选图片的缩略图
	 */
	public void removeThumb(ImageStore.ImageInfo info)
	{
		for (int i = 0, n = thumbItems.size(); i < n; ++i)
		{
			ThumbItem item = thumbItems.get(i);
			// Thumbnails are matched by reference, while chosenImages.contains and remove use
			// equals.
			if (item.getImage() == info)
			{
				thumbContainer.removeView(item);
				thumbItems.remove(item);
				item.clear();
				// Stops after the first match, so the loop bound taken before the removal is never
				// used again.
				break;
			}
		}
		countText.setText("" + thumbItems.size());
	}

	/**
	 * Only images in imgs are examined; picks missing from the array stay chosen. Elements must be
	 * non-null. When maxNumber is reached, addImage refuses the image and resets its selected flag
	 * back to false.
	 */
	public void syncSelection(ImageStore.ImageInfo[] imgs)
	{
		for (int i = 0; i < imgs.length; i++)
		{
			ImageStore.ImageInfo img = imgs[i];
			if (!chosenImages.contains(img))
			{
				if (img.selected)
				{
					addImage(img);
				}
			}
			else
			{
				if (!img.selected)
				{
					unchooseImage(img);
				}
			}
		}
	}

	/**
	 * Returns null, not an empty array, when nothing is picked.
	 */
	public ImageStore.ImageInfo[] getSelImgs()
	{
		return chosenImages.size() > 0 ? chosenImages.toArray(new ImageStore.ImageInfo[chosenImages.size()]) : null;
	}

	/**
	 * 选照片界面回收
	 */
	public void clearImageList2()
	{
		PLog.verbose("recycleBmb", " clearImageList() ");
		// 背景
		setBackgroundDrawable(null);
		// The drawable is detached from the view above before its bitmap is recycled, so the view
		// never draws a recycled bitmap.
		if (background != null)
		{
			Bitmap bitmap = background.getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			PLog.verbose("recycleBmb", " 回收选中背景mDrawable");
			background = null;
		}
		// Always removes index 0, so shrinking the list never skips an item.
		while (thumbItems.size() > 0)
		{
			ThumbItem item = thumbItems.get(0);
			thumbContainer.removeView(item);
			thumbItems.remove(item);
			item.clear();
		}
		thumbItems.clear();
		chosenImages.clear();
	}
}
