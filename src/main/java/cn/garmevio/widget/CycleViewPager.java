package cn.garmevio.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager that shows the pages of a CyclePagerAdapter round and round, and once startCycle is
 * called moves on to the next page every CYCLE_DELAY ms while it is attached to a window.
 */
public class CycleViewPager extends ViewPager
{
	/**
	 * Pages of a cycle; the view of a page is the object instantiateItem returns.
	 */
	public static abstract class CyclePagerAdapter extends PagerAdapter
	{
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	public static final int CYCLE_DELAY = 3000;
	private static final int LAPS = 1000;

	private CyclePagerAdapter cycleAdapter;
	private boolean cycling = false;

	private final Runnable next = new Runnable()
	{
		@Override
		public void run()
		{
			if(cycling && getAdapter() != null && getAdapter().getCount() > 1)
			{
				setCurrentItem(getCurrentItem() + 1, true);
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public CycleViewPager(Context context)
	{
		super(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCycleAdapter(CyclePagerAdapter adapter)
	{
		cycleAdapter = adapter;
		setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				int n = cycleAdapter.getCount();
				return n > 1 ? n * LAPS : n;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return cycleAdapter.isViewFromObject(view, object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				return cycleAdapter.instantiateItem(container, position % cycleAdapter.getCount());
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				cycleAdapter.destroyItem(container, position % cycleAdapter.getCount(), object);
			}
		});
		int n = adapter.getCount();
		if(n > 1)
		{
			// Starts in the middle laps so that both directions have pages to go to.
			setCurrentItem(n * (LAPS / 2), false);
		}
	}

	public void startCycle()
	{
		cycling = true;
		removeCallbacks(next);
		postDelayed(next, CYCLE_DELAY);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(cycling)
		{
			startCycle();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
