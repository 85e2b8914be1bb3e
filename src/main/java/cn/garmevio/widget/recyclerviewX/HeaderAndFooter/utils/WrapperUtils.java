package cn.garmevio.widget.recyclerviewX.HeaderAndFooter.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lets a wrapping adapter decide the span size of each position on a grid.
 */
public class WrapperUtils
{
	public interface SpanSizeCallback
	{
		int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
	}

	/**
	 * Attaches the inner adapter to the list and, on a GridLayoutManager, routes every span-size
	 * question through callback, which gets the lookup that was set before.
	 */
	public static void onAttachedToRecyclerView(RecyclerView.Adapter innerAdapter, RecyclerView recyclerView, final SpanSizeCallback callback)
	{
		innerAdapter.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if(layoutManager instanceof GridLayoutManager)
		{
			final GridLayoutManager grid = (GridLayoutManager) layoutManager;
			final GridLayoutManager.SpanSizeLookup oldLookup = grid.getSpanSizeLookup();
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position)
				{
					return callback.getSpanSize(grid, oldLookup, position);
				}
			});
		}
	}
}
