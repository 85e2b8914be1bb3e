/*
 * Header row above the grid's items that the grid stretches while the user drags down from the
 * top. finishRefresh clears the loading and refreshing flags, then runs updateState in clear mode.
 * That mode returns the state to idle, hides the progress bar and shows the arrow without
 * animating it.
 */
package cn.garmevio.widget.waterfall;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pocoapp.R;

/**
 * 往下拉的刷新类
 *
 */
public class ListHeader extends SVList
{
	public final int minHeight;
	public final int maxHeight;
	private String timeText;
	private boolean refreshing;
	private int flipDuration = 300;

	public ListHeader(Context context)
	{
		super(context);
		this.getResources();

		minHeight = 0;
		maxHeight = 100;

		if (context == null )
		{
			throw new NullPointerException(this.getClass().getName() + "初始化传入的Conetxt参数不能为null!");
		}

		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setVisibleHeight(int height)
	{
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = height;
		setLayoutParams(lp);
	}

	private void updateState(boolean _isClear)
	{
		// While the header is idle and already refreshing, the call changes nothing.
		if (headerState == SVList.STATE_IDLE && refreshing)
		{
			// 正在刷新，不做处理
		}
		else
		{
			// An idle header that is not refreshing, when not being cleared, enters the refreshing
			// state.
			if (headerState == SVList.STATE_IDLE && !refreshing && !_isClear)
			{
				if (this.timeText != null)
				{
					String text = this.timeText;
				}
				TextView timeText = (TextView) this.contentView.findViewById(R.id.time);

				refreshing = true;
			}
			else
			{
				
				// Every other case returns to idle and swaps the progress bar for the arrow.
				// Unless clearing, it also turns the arrow from -180 to 0 degrees.
				headerState = SVList.STATE_IDLE;
				ProgressBar progress = (ProgressBar) this.findViewById(cn.garmevio.jane.R.id.header_progress);
				progress.setVisibility(View.GONE);
				ImageView arrow = (ImageView) this.findViewById(cn.garmevio.jane.R.id.header_arrow);
				arrow.setVisibility(View.VISIBLE);
				// The pivot is the arrow's centre, e.g. a 40 by 20 arrow turns around the point
				// (20, 10).
				int anchorX = arrow.getWidth() / 2;
				int anchorY = arrow.getHeight() / 2;

				if (!_isClear)
				{
					RotateAnimation rotateAnim = new RotateAnimation(-180f, 0f, anchorX, anchorY);
					rotateAnim.setDuration(flipDuration);
					// Keeps the arrow at its final angle once the animation ends.
					rotateAnim.setFillAfter(true);
					arrow.startAnimation(rotateAnim);
				}

			}

		}
	}

	public void finishRefresh()
	{
		loading = false;
		refreshing = false;
		updateState(true);
	}
}
