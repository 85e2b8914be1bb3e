/*
 * Linear layout manager whose smooth scroll caps how long any stretch of scrolling may take. The
 * scroll direction comes from this manager's own computeScrollVectorForPosition, and the speed per
 * pixel is unchanged. Only the distance used for the time calculation is clamped, to 3000 pixels.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class FastScrollManger extends LinearLayoutManager
{

	public FastScrollManger(Context c)
	{
		super(c);
	}

	public FastScrollManger(Context c, int or, boolean rev)
	{
		super(c,or,rev);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position)
	{
		LinearSmoothScroller linearSmoothScroller =
				new LinearSmoothScroller(recyclerView.getContext())
				{
					@Override
					public PointF computeScrollVectorForPosition(int targetPosition)
					{
						return FastScrollManger.this.computeScrollVectorForPosition(targetPosition);
					}

					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
					{
						// This only delegates, so the base speed per pixel still applies.
						return super.calculateSpeedPerPixel(displayMetrics);
					}

					@Override
					protected int calculateTimeForScrolling(int dx)
					{
						// Example: a 9000-pixel stretch is timed as if it were 3000 pixels, so it
						// covers the distance about three times faster.
						if(dx > 3000)
						{
							dx = 3000;
						}
						return super.calculateTimeForScrolling(dx);
					}
				};
		linearSmoothScroller.setTargetPosition(position);
		startSmoothScroll(linearSmoothScroller);
	}
}
