/*
 * Pull-to-refresh container that expects a FrameLayout header as its first child and a
 * RecyclerView as its second. It finds them once, after the first layout. While the list shows its
 * first item, dragging down moves the list's top margin, with more resistance beyond a fifth of
 * the screen height, and the header follows at a fixed offset from ptr_negative. On release the
 * list either animates back to 0 or, past the refresh threshold, stays at the progress-bar height
 * and tells the activity or fragment to reload. Once the list margin is above zero, this layout
 * intercepts every touch, so the list cannot scroll while pulled.
 */
package com.elnenor.missionhall.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.activities.MissionRecordActivity;
import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.ui.fragments.HallBaseFragment;
import com.elnenor.missionhall.utils.common.Logger;

public class PTRRelativeLayout extends RelativeLayout
{
	private RecyclerView recyclerView;
	private FrameLayout headerLayout;
	private int lastTopMargin;
	private int topMargin;
	private LinearLayoutManager layoutManager;
	private float initDownRawY;
	private float downRawY;
	private float currentRawY;
	private float pullDistance;
	private float dampingFactor;
	private int accumulatedMargin;
	private RelativeLayout.LayoutParams recyclerLayoutParams;
	private RelativeLayout.LayoutParams headerLayoutParams;
	private ValueAnimator offsetAnimator;
	private AppCompatActivity activity;
	private HallBaseFragment fragment;
	public PTRRelativeLayout(Context context)
	{
		this(context, null);
		findChildViews();
	}

	public PTRRelativeLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		findChildViews();
	}

	public PTRRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		findChildViews();
	}

	private void findChildViews()
	{
		// Children are not inflated yet during construction, so a one-shot global layout listener
		// fetches them. Until it runs, recyclerView and layoutManager are null, and the touch and
		// move code checks for that.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				headerLayout = (FrameLayout) getChildAt(0);
				recyclerView = (RecyclerView) getChildAt(1);
				// The list's layout manager must be a LinearLayoutManager, or this cast throws.
				layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Runs before any child sees the event, so every down's raw y is recorded here and
				// exposed through getDownRawY.
				downRawY = ev.getRawY();
				Logger.debug("PTRRelativeLayout", "dispatchTouchEvent: mDownRawY = " + downRawY);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (recyclerView != null)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
			// A positive margin means the list is pulled open, so the layout takes the gesture
			// away from the list.
			if (layoutParams.topMargin > 0)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// When a child consumes the down, this case is never reached, so the pull is
				// measured from the last value stored here or passed to setInitDownRawY.
				initDownRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				currentRawY = event.getRawY();
				pullDistance = currentRawY - initDownRawY;
				// The list follows the finger only while its first item is visible, and an upward
				// drag pins it at 0.
				if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0)
				{
					if (pullDistance < 0f)
					{
						moveContent(0, true);
					} else
					{
						moveContent((int) pullDistance, true);
					}

				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// Resetting the damping bookkeeping makes the next drag start counting from zero.
				lastTopMargin = 0;
				accumulatedMargin = 0;
				pullDistance = 0f;
				moveContent(0, false);
				break;

			case MotionEvent.ACTION_UP:

				lastTopMargin = 0;
				accumulatedMargin = 0;
				// A pull shorter than prt_threshold_refresh snaps back. A longer one holds the
				// list at ptr_pb_height and starts a reload.
				if (pullDistance < getResources().getDimension(R.dimen.prt_threshold_refresh))
				{
					moveContent(0, false);
				} else
				{
					moveContent((int) getResources().getDimension(R.dimen.ptr_pb_height), false);
					getDataFromNet();
				}
				pullDistance = 0f;
				break;

		}
		// Returns true for every action, so this layout keeps receiving the rest of any gesture
		// that reaches it.
		return true;
	}

	public void moveContent(final int margin, final boolean immediate)
	{
		if (recyclerView != null)
		{
			if (!immediate)
			{
				if (recyclerLayoutParams == null)
				{
					recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
				}
				// The start is captured once, and each frame interpolates from it toward the
				// target. Example: moving from 120 to 0, fraction 0.25 gives 90.
				final int startMargin = recyclerLayoutParams.topMargin;
				if (offsetAnimator == null)
				{
					offsetAnimator = ValueAnimator.ofFloat(0f, 1f);
				}
				offsetAnimator.setDuration(300);
				// Clearing the listeners stops an earlier move's listener from fighting the new
				// one on the shared animator.
				offsetAnimator.removeAllUpdateListeners();
				offsetAnimator.start();
				offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator)
					{
						float offset = interpolate(valueAnimator.getAnimatedFraction(), startMargin, margin);
						// Passing false makes applyOffset set the margin directly, without
						// damping.
						applyOffset((int) offset, immediate);
					}
				});
			} else
			{
				applyOffset(margin, immediate);
			}
		}
	}

	private void applyOffset(int margin, boolean immediate)
	{
		if (!immediate)
		{
			if (recyclerLayoutParams == null)
			{
				recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
			}
			recyclerLayoutParams.topMargin = margin;
			recyclerView.setLayoutParams(recyclerLayoutParams);
			if (headerLayoutParams == null)
			{
				headerLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
			}
			// The header sits at the list's margin plus ptr_negative, so the two move together.
			headerLayoutParams.topMargin = (int) (margin + getResources().getDimension(R.dimen.ptr_negative));
			headerLayout.setLayoutParams(headerLayoutParams);
		} else
		{
			dampingFactor = 1.0f;
			//拉动距离较大时的阻力
			if (margin > (getResources().getDisplayMetrics().heightPixels / 5))
			{
				dampingFactor = 2.6f;
			}
			topMargin = margin;
			// Each step is divided by the damping factor, and the compound assignment truncates
			// the result to int. Example: on a 2000-pixel screen the limit is 400; a step from 390
			// to 420 uses factor 2.6 and adds 30 / 2.6 ≈ 11.5, so an accumulated 390 becomes 401.
			accumulatedMargin += (topMargin - lastTopMargin) / dampingFactor;
			lastTopMargin = topMargin;
			if (recyclerLayoutParams == null)
			{
				recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
			}
			recyclerLayoutParams.topMargin = accumulatedMargin;
			recyclerView.setLayoutParams(recyclerLayoutParams);
			if (headerLayoutParams == null)
			{
				headerLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
			}
			headerLayoutParams.topMargin = (int) (accumulatedMargin + getResources().getDimension(R.dimen.ptr_negative));
			headerLayout.setLayoutParams(headerLayoutParams);
		}
	}

	public Float interpolate(float fraction, Number start, Number end)
	{
		// Linear interpolation: start + (end - start) × fraction.
		return start.floatValue() + (end.floatValue() - start.floatValue()) * fraction;
	}

	public void getDataFromNet()
	{
		// The reload is signalled only to a MissionRecordActivity, by clearing its launched-data
		// flag, or to a BillListFragment, through updateActivityState. Other hosts get nothing.
		if(activity!=null&&activity instanceof MissionRecordActivity){
			((MissionRecordActivity)activity).setHasLaunchData(false);
		}
		if(fragment!=null&&fragment instanceof BillListFragment){
			((BillListFragment)fragment).updateActivityState();
		}
	}

	/**
	 * State 0 puts the list back at the top, any other state holds it at the progress-bar height;
	 * immediate false animates the move.
	 */
	public void setState(int state, boolean immediate)
	{
		moveContent(state == 0 ? 0 : (int) getResources().getDimension(R.dimen.ptr_pb_height), immediate);
	}

	public void setInitDownRawY(float initDownRawY){
		this.initDownRawY=initDownRawY;
	}

    public void setActivity(AppCompatActivity activity)
    {
        this.activity = activity;
    }

	public void setFragment(HallBaseFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Returns the raw y of the latest down seen in dispatchTouchEvent.
	 */
	public float getDownRawY(){
		return downRawY;
	}
}
