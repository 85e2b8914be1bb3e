/*
 * Adapts a list of ImageStore.ImageInfo entries into ViewPager pages, building one FrameViewPage
 * per position on demand and clearing it when the pager drops it. setData must run before the
 * pager asks for pages. Until then, getCount reports zero pages.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter
{
	private List<ImageStore.ImageInfo> images;
	private FrameViewPage.Listener listener;

	private Context context;

	public MyViewPagerAdapter(Context context)
	{
		this.context = context;
	}

	public void setData(List<ImageStore.ImageInfo> images, FrameViewPage.Listener listener, boolean showTopic)
	{
		this.images = images;
		this.listener = listener;
	}
	
	/**
	 * Calls clear before detaching, so each page drops its image before the view leaves the
	 * container.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		FrameViewPage fvp = (FrameViewPage)object;
		fvp.clear();
		container.removeView(fvp);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Position indexes the list given to setData directly. If that list changes later, the
		// pager must be told through notifyDataSetChanged, or positions can go out of range.
		ImageStore.ImageInfo image = images.get(position);

		FrameViewPage fvp = new FrameViewPage(context);
		fvp.setImage(image, listener);
		container.addView(fvp, 0);
		return fvp;
	}

	@Override
	public int getCount()
	{
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
