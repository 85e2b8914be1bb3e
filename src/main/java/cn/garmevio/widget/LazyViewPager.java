package cn.garmevio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * View pager that builds as few pages as the support pager allows: the current one and its
 * direct neighbours. Its OnPageChangeListener is ViewPager's.
 */
public class LazyViewPager extends ViewPager
{
	public LazyViewPager(Context context)
	{
		super(context);
		setOffscreenPageLimit(1);
	}

	public LazyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOffscreenPageLimit(1);
	}

	public void scrollToItem(int item, boolean smoothScroll)
	{
		setCurrentItem(item, smoothScroll);
	}
}
