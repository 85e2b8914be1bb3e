/*
 * Draws a solid rectangle after each visible RecyclerView child, painted over the items once they
 * are drawn. For a vertical list it draws a horizontal bar under each child, starting 28dp from
 * the left edge. For any other orientation it draws a vertical bar to the right of each child,
 * spanning the padded height. The color and thickness come from the setters; until setDividerSize
 * is called the thickness is 0, so nothing shows.
 */
package com.elnenor.missionhall.utils.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.utils.common.Logger;

public class DividerLine extends RecyclerView.ItemDecoration
{

	private int orientation;
	private Paint paint;
	private int dividerColor;
	private int dividerSize;

	public DividerLine()
	{
		this(LinearLayoutManager.VERTICAL);
	}

	public DividerLine(int orientation)
	{
		this.orientation = orientation;
		paint = new Paint();
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
	{
		super.onDrawOver(c, parent, state);
		// A vertical list stacks rows, so its separators are horizontal bars, and the reverse
		// holds for a horizontal list.
		if (orientation == LinearLayoutManager.VERTICAL)
		{
			drawHorizontal(c, parent);
		} else
		{
			drawVertical(c, parent);
		}
	}

	public void setDividerColor(int color)
	{
		dividerColor = color;
		paint.setColor(color);
	}

	public void setDividerSize(int size)
	{
		dividerSize = size;
	}

	protected void drawVertical(Canvas canvas, RecyclerView recyclerView)
	{
		final int top = recyclerView.getPaddingTop();
		final int bottom = recyclerView.getHeight()
				- recyclerView.getPaddingBottom();
		final int childCount = recyclerView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = recyclerView.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// The bar begins at the child's right edge plus its right margin, so the margin stays
			// clear of paint.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerSize;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	protected void drawHorizontal(Canvas canvas, RecyclerView recyclerView)
	{
		// The left inset is a fixed 28dp rather than the left padding, while the right end does
		// respect the right padding.
		final int left = BillListFragment.dp2px(recyclerView.getContext(),28);
		Logger.info("left","" + left);
		final int right = recyclerView.getWidth()
				- recyclerView.getPaddingRight();
		final int childCount = recyclerView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = recyclerView.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Example: a child with bottom 200, bottomMargin 4 and size 2 gives a bar from y 204
			// to 206.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerSize;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}
}
