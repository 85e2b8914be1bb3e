/*
 * Backs a timeline list where each row shows one photo, with day and month labels and a top gap
 * only on the first entry of each date. setItems must run before any row is bound: it stores the
 * list, groups entries by date text, flags the first entry of each group and fetches the shared
 * ImageLoader that getView uses. getView reuses rows through ViewHolder, sizes the image, chooses
 * a URL and sets a tag so MyDisplayer knows whether to cut a sawtooth edge into the bitmap. Taps
 * on a photo go to an optional OnProductClickListener.
 */
package cn.garmevio.pageTimeline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.R;
import cn.garmevio.pageTimeline.TimelineHelper;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TLAdapter extends BaseAdapter
{

	private Context context;
	private List<TimelineInfo> items;
	/**
	 * Entries keyed by getDateText in first-seen order; the LinkedHashMap keeps groups in list
	 * order, so getGroupCount equals the number of distinct date texts.
	 */
	private Map<String, List<TimelineInfo>> itemGroups;
	private ImageLoader imageLoader;

	public void setItems(List<TimelineInfo> items) {
		this.items = items;
		if(itemGroups != null) 
			itemGroups.clear();
		itemGroups = new LinkedHashMap<String, List<TimelineInfo>>();
		for (int i = 0; i < items.size(); i++) {
			TimelineInfo info = items.get(i);
			// Every flag is cleared first so entries reused from an earlier list lose a stale
			// true; only the entry that opens a new date key is set back to true below.
			info.setFristImg(false);
			String date = info.getDateText();
			if (itemGroups.containsKey(date)) {
				itemGroups.get(date).add(info);
			} else {
				List<TimelineInfo> itemGroup = new ArrayList<TimelineInfo>();
				info.setFristImg(true);
				itemGroup.add(info);
				itemGroups.put(date, itemGroup);
			}
		}
		// getView calls displayImage on this field, so rows can only be bound after setItems has
		// run at least once.
		imageLoader = ImageLoader.getInstance();
	}

	public TLAdapter(Context context)
	{
		this.context = context;
	}
	
	public int getGroupCount() {
		// Reports 0 until setItems has built the groups.
		return itemGroups != null ? itemGroups.size() : 0;
	}
	
	public void setOnProductClickListener(OnProductClickListener productClickListener) {
		this.productClickListener = productClickListener;
	}

	public String getFirstDate()
	{
		// Returns the first entry's art id, or null when that entry is null or its id is empty.
		return items.get(0) != null && !TextUtils.isEmpty(items.get(0).getArtId()) ? items.get(0).getArtId() : null;
	}

	public String getLastDate()
	{
		int size = items.size();
		// Same rule applied to the last entry, at index size - 1.
		return items.get(size-1) != null && !TextUtils.isEmpty(items.get(size-1).getArtId()) ? items.get(size-1).getArtId() : null;
	}

	@Override
	public int getCount()
	{
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items != null && items.size() > 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A new row is built only when the list offers no recycled view; otherwise the holder
		// stored as its tag gives direct access to the three child views.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = createItemView(holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		final TimelineInfo info = items.get(position);

		if(info.getDateText() != null)
		{
			// The date text is used only when splitting on '-' yields exactly three parts: the
			// third becomes the day label and the second goes through toChineseMonth. Any other
			// shape leaves the labels holding whatever the recycled row showed before.
			String[] date = TimelineHelper.splitString(info.getDateText(), "-");
			if(date != null && date.length == 3)
			{
				holder.dayText.setText(date[2]);
				holder.monthText.setText(TimelineHelper.toChineseMonth(date[1]));
			}
		}

		// Only the first entry of a date group shows the labels and gets a 24-unit top gap; other
		// rows reset padding and hide the labels, because a recycled view may still carry the
		// first-row layout.
		if(info.isFristImg())
		{
			convertView.setPadding(0, Utils.toRealPixel(24), 0, 0);

			holder.dayText.setVisibility(View.VISIBLE);
			holder.monthText.setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.setPadding(0, 0, 0, 0);

			holder.dayText.setVisibility(View.GONE);
			holder.monthText.setVisibility(View.GONE);
		}

		final ViewHolder holderRef = holder;

		// getPhotoSize gives width at index 0 and height at index 1; they are written into the
		// layout params before loading so the view already has its final size.
		float[] imgSize = TimelineHelper.getPhotoSize(info.getResolution(), info.getType());
		RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams)holder.imageView.getLayoutParams();
		imgLp.width = (int)imgSize[0];
		imgLp.height = (int)imgSize[1];
		holder.imageView.setLayoutParams(imgLp);
		//类型7或4且图片足够高时显示截断效果
		if((info.getType() == 7 || info.getType() == 4) && imgSize[1] >= Utils.toRealPixel(422))
		{
			// The tag must be set before displayImage, because MyDisplayer reads it to decide on
			// the sawtooth edge; "show" is used only for types 7 and 4 whose scaled height reaches
			// 422 units.
			holder.imageView.setTag("show");

			imageLoader.displayImage(info.getCulImgUrl(), holder.imageView, createDisplayOptions(), null);

			// When the view reports its bitmap recycled, the same URL is requested again with
			// fresh options so the row is redrawn.
			holder.imageView.setBmppRecycleCallback(new Callback()
			{
				@Override
				public void onBitmapRecycle()
				{
					imageLoader.displayImage(info.getCulImgUrl(), holderRef.imageView, createDisplayOptions(), null);
				}
			});
		}
		else
		{
			// Cleared on purpose so a recycled row that last held a "show" image does not get the
			// edge drawn on a plain one.
			holder.imageView.setTag("");

			imageLoader.displayImage(info.getSmallImgUrl(), holder.imageView, createDisplayOptions(), null);

			holder.imageView.setBmppRecycleCallback(new Callback()
			{
				@Override
				public void onBitmapRecycle()
				{
					imageLoader.displayImage(info.getSmallImgUrl(), holderRef.imageView, createDisplayOptions(), null);
				}
			});
		}

		// A new listener is set on every bind so the click reports this position's entry;
		// productClickListener is read at click time, so it may be set after rows exist.
		holder.imageView.setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				if(productClickListener != null) {
					productClickListener.onProductClick(info);
				}
			}
		});

		return convertView;
	}

	private View createItemView(ViewHolder holder)
	{
		// Row built in code: month label at top left, day label sharing its left edge, photo
		// further right.
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);

		holder.monthText = new TextView(context);
		// Fixed ids 10 and 11 let the RelativeLayout rules below anchor the day label and the
		// image to the month label.
		holder.monthText.setId(10);
		holder.monthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		holder.monthText.setTextColor(0x990F0F0F);
		holder.monthText.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams monthLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		monthLp.setMargins(Utils.toRealPixel(35), 0, 0, 0);
		monthLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		monthLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(holder.monthText, monthLp);

		holder.dayText = new TextView(context);
		holder.dayText.setId(11);
		holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		holder.dayText.setTextColor(0xB30F0F0F);
		RelativeLayout.LayoutParams dayLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dayLp.addRule(RelativeLayout.ALIGN_LEFT, holder.monthText.getId());
		// With no BELOW rule the day label also starts at the top of the layout; only the 12-unit
		// top margin moves it down.
		dayLp.setMargins(0, Utils.toRealPixel(12), Utils.toRealPixel(35), 0);
		layout.addView(holder.dayText, dayLp);

		holder.imageView = new ImageViewX(context);
		RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgLp.addRule(RelativeLayout.ALIGN_TOP, holder.monthText.getId());
		// The 152-unit left margin keeps the photo clear of the date labels; its top lines up with
		// the month label.
		imgLp.setMargins(Utils.toRealPixel(152), 0, 0, 0);
		layout.addView(holder.imageView, imgLp);

		return layout;
	}

	/**
	 * A new options object per load: memory and disk caching, RGB_565 decoding, one placeholder
	 * for loading, failure and an empty URL, and MyDisplayer for the final draw.
	 */
	private DisplayImageOptions createDisplayOptions()
	{
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.cloudalbum_bigphoto_empty)
				.showImageForEmptyUri(R.drawable.cloudalbum_bigphoto_empty)
				.showImageOnLoading(R.drawable.cloudalbum_bigphoto_empty)
				.displayer(new MyDisplayer())
				.build();
	}

	/**
	 * Puts the loaded bitmap into the view, first cutting a sawtooth edge into its bottom when the
	 * view's tag is "show".
	 */
	class MyDisplayer implements BitmapDisplayer
	{
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
		{
			// A null or recycled bitmap, or a missing target, is dropped without drawing anything.
			if(bitmap != null && !bitmap.isRecycled() && imageAware != null)
			{
				View view = imageAware.getWrappedView();
				String str = "";
				// A missing or non-String tag counts as empty and takes the plain path.
				if(view != null && view.getTag() instanceof String)
				{
					str = (String)view.getTag();
				}
				if(str.equals("show"))
				{
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();

					// A Canvas can only draw into a mutable bitmap, so an immutable one is first
					// copied into a mutable RGB_565 bitmap; the loaded bitmap itself is left
					// unchanged.
					if(!bitmap.isMutable())
					{
						bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
					}

					if(bitmap != null)
					{
						Canvas canvas = new Canvas(bitmap);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

						Paint paint = new Paint();
						paint.reset();
						paint.setColor(0xFFEFE7E0);
						paint.setStyle(Paint.Style.FILL);

						//底部画锯齿边
						Path path = new Path();
						// Starts at the bottom-left corner; the 30 points then alternate between
						// waveHeight above the bottom (odd i) and the bottom (even i), stepping
						// rowHeight right. For w = 1000: rowHeight 35, waveHeight 32, points (35,
						// h-32), (70, h) … (1050, h). 30 steps of 3.55% slightly overrun the
						// width, and FILL closes the shape along the bottom into upward triangles.
						path.moveTo(0, h);
						int rowHeight = (int)(w * 0.0355);
						int waveHeight = (int)(w * 0.03259);
						for(int i = 1; i <= 30; i++)
						{
							path.lineTo(rowHeight * i, h + (i % 2 == 0 ? 0: -1) * waveHeight);
						}

						canvas.drawPath(path, paint);
					}

					imageAware.setImageBitmap(bitmap);
				}
				else
				{
					imageAware.setImageBitmap(bitmap);
				}

			}

		}
	}

	class ViewHolder
	{
		TextView monthText;
		TextView dayText;
		ImageViewX imageView;
	}
	
	private OnProductClickListener productClickListener;
	
	public interface OnProductClickListener {
		public void onProductClick(TimelineInfo info);
	}

}
