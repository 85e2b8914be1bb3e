/*
 * Turns a header FrameLayout (child 0) and a RecyclerView (child 1) into a pull-to-refresh pair by
 * moving both with top margins. dispatchTouchEvent records where each gesture starts. Once the
 * list's top margin is above zero, onInterceptTouchEvent takes the gesture, and onTouchEvent turns
 * finger travel into damped margins through moveContent and applyOffset. On release the list
 * either animates back to zero or parks at the progress-bar height, and getDataFromNet tells the
 * activity and fragment given through the setters to reload. moveContent and setInitRawY are
 * public, so the offset and start point can also be set from outside this class.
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

public class PTRRelativeLayout_Bill extends RelativeLayout {

    private FrameLayout headerLayout;
    private RecyclerView recyclerView;
    /**
     * Raw finger travel of the current gesture in pixels, reset to 0 on each ACTION_DOWN and
     * compared with the refresh threshold on release.
     */
    private float pullDistance;
    private float downRawY;
    private float currentRawY;
    private ValueAnimator offsetAnimator;
    private LinearLayoutManager layoutManager;
    private float dampingFactor;
    /**
     * currentMargin and lastMargin hold the undamped targets of the latest and previous moves, and
     * pullMargin holds the damped margin actually applied; lastMargin and pullMargin are zeroed
     * when a gesture ends, so each pull accumulates from zero.
     */
    private int currentMargin;
    private int lastMargin;
    private int pullMargin;
    /**
     * Both children's layout params are fetched on first use, then edited in place and reapplied.
     */
    private RelativeLayout.LayoutParams headerLayoutParams;
    private RelativeLayout.LayoutParams recyclerLayoutParams;
    private AppCompatActivity activity;
    private HallBaseFragment fragment;


    public PTRRelativeLayout_Bill(final Context context) {
        this(context, null);
        init();
    }

    public PTRRelativeLayout_Bill(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public PTRRelativeLayout_Bill(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The children are looked up after the first layout pass; until then recyclerView is null,
        // so moveContent returns at once and onInterceptTouchEvent never intercepts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //监听根布局和其 子View布局第一次完成测量之后
                //只需要运行一次
                //获取其 下的子View
                headerLayout = (FrameLayout) getChildAt(0);//第一个子View
                // The casts require child 1 to be a RecyclerView with a LinearLayoutManager,
                // otherwise they throw ClassCastException.
                recyclerView = (RecyclerView) getChildAt(1); //第2个子View
                //垂直线性布局管理器
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //要手动移除监听器
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * 事件转换时，一定会执行这个方法， 当然优先于 onInterceptTouchEvent
     *
     * @param event 事件
     * @return 是否响应转换
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored as a screen coordinate; onTouchEvent subtracts it from later raw Y values
                // to get the pull distance.
                downRawY = event.getRawY();
                pullDistance = 0;
                Logger.i("PTRRelativeLayout", "dispatchTouchEvent: mDownRawY = " + downRawY);
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * 快速滑动时判断是否应该接收事件，返回true时就不会把当前的事件传递给
     * 子View了
     * 当我们 拉动 recyclerview 到最顶部时，RecyclerView 的 topMargin 大于0，那就可能触发了顶部刷新，
     * 我们就只需要拦截子 View 的事件 就好了，让自己的 onTouchEvent 响应触摸事件就好啦
     * 也就是说，当拉动recyclerView往下滑动时，让自己的onTouchEvent响应触摸事件
     * 反之让子view 的onTouchEvent处理事件
     *
     * @param event 事件
     * @return 是否响应转换
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception starts only once the list already sits below its resting position; at
        // margin 0 the RecyclerView keeps handling its own scrolling.
        if (recyclerView != null && ((LayoutParams) recyclerView.getLayoutParams()).topMargin > 0)
            return true;
        return super.onInterceptTouchEvent(event);
    }

    /**
     * onInterceptTouchEvent 返回 true 后拦截子views的触摸事件，就不会再移动它自己的任何部分，这个时候我们就需要处理 自己的onTouchEvent事件，
     * 响应用户手势，使得 recyclerView 各个部分进行适当的滚动
     * 这里就是要处理recyclerView拉动之后各个部分的事件响应
     *
     * @param event 事件
     * @return 是否响应转换
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentRawY = event.getRawY();
                //从dispatchTouchEvent方法中获取到按下RawY坐标
                pullDistance = currentRawY - downRawY;
                // Pushing back above the start point clamps the target to 0 instead of a negative
                // margin.
                if (pullDistance < 0.0f) moveContent(0, true);
                else moveContent((int) pullDistance, true);
                break;
            case MotionEvent.ACTION_UP:
                lastMargin = 0;
                pullMargin = 0;
                // The threshold is compared with the raw finger distance, not the damped margin.
                // pullDistance holds the last MOVE's distance, or 0 when this gesture had no MOVE.
                if (pullDistance < getResources().getDimension(R.dimen.prt_threshold_refresh))
                    moveContent(0, false);
                else {
                    //视图移动到刚好能放下ProgressBar
                    moveContent((int) getResources().getDimension(R.dimen.ptr_pb_height), false);
                    //从网络获取数据
                    getDataFromNet();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                lastMargin = 0;
                pullMargin = 0;
                pullDistance = 0;
                moveContent(0, false);
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 按照指定距离移动
     *
     * @param destinationY 移动目标距离
     * @param instant      是否立即生效
     */
    public void moveContent(final int destinationY, final boolean instant) {
        // The animated path tweens from the list's current margin to destinationY over 300 ms; the
        // instant path passes the target straight to applyOffset, which damps it.
        if (recyclerView == null) return;
        if (!instant) {
            //首次使用时获取 RecyclerView 的布局参数
            if (recyclerLayoutParams == null)
                recyclerLayoutParams = (LayoutParams) recyclerView.getLayoutParams();
            // The start margin is captured once per call, so every frame interpolates between
            // fixed ends; for start 200 and destination 0, fraction 0.25 gives 150.
            final int startMargin = recyclerLayoutParams.topMargin;
            //起止点 所构成的动画
            if (offsetAnimator == null) offsetAnimator = ValueAnimator.ofFloat(0, 1);
            offsetAnimator.setDuration(300);
            // The animator is shared between calls, so earlier update listeners are dropped and
            // only this call's target drives the frames.
            offsetAnimator.removeAllUpdateListeners();
            offsetAnimator.start();
            offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float offset = interpolate(animation.getAnimatedFraction(), startMargin, destinationY);
                    applyOffset((int) offset, instant);
                }
            });
        } else {
            applyOffset(destinationY, instant);
        }
    }

    /**
     * 设置偏移距离
     *
     * @param topMargin 偏移目标距离
     */
    private void applyOffset(final int topMargin, final boolean instant) {
        // Animated frames set both margins exactly as given, with no damping.
        if (!instant) {
            if (recyclerLayoutParams == null)
                recyclerLayoutParams = (LayoutParams) recyclerView.getLayoutParams();
            recyclerLayoutParams.topMargin = topMargin;

            //重新设置 RecyclerView 的位置
            recyclerView.setLayoutParams(recyclerLayoutParams);
            //同时调整头部刷板
            if (headerLayoutParams == null)
                headerLayoutParams = (LayoutParams) headerLayout.getLayoutParams();
            // The header keeps a fixed ptr_negative offset from the list's top margin, so the two
            // move together.
            headerLayoutParams.topMargin = (int) (topMargin + getResources().getDimension(R.dimen.ptr_negative));
            headerLayout.setLayoutParams(headerLayoutParams);
        } else {
            //越拉越难拉动

            //根据像素比例进行 阻尼函数的调整
            dampingFactor = 1.0f;
            // Past a fifth of the screen height, each further pixel of target moves the list only
            // 1/2.6 pixel. On a 1920-pixel screen the threshold is 384; going from 300 to 400 with
            // pullMargin 300 adds 100 / 2.6 ≈ 38.5, giving 338.
            if (topMargin > getResources().getDisplayMetrics().heightPixels / 5) {
                dampingFactor = 2.6f;
            }
            currentMargin = topMargin;
            pullMargin = (int) (pullMargin + (currentMargin - lastMargin) / dampingFactor);
            lastMargin = currentMargin;
            // A negative damped margin is not applied, and the views stay where they were.
            if (pullMargin >= 0) {
                if (recyclerLayoutParams == null)
                    recyclerLayoutParams = (LayoutParams) recyclerView.getLayoutParams();
                recyclerLayoutParams.topMargin = pullMargin;
                recyclerView.setLayoutParams(recyclerLayoutParams);
                if (headerLayoutParams == null)
                    headerLayoutParams = (LayoutParams) headerLayout.getLayoutParams();
                headerLayoutParams.topMargin = (int) (pullMargin + getResources().getDimension(R.dimen.ptr_negative));
                headerLayout.setLayoutParams(headerLayoutParams);
            }
        }
    }


    /**
     * 估值器 自己定义
     *
     * @param fraction   因子
     * @param startValue 开始值
     * @param endValue   结束值
     * @return 估值结果
     */
    public Float interpolate(float fraction, Number startValue, Number endValue) {
        // Linear interpolation: fraction 0.5 between 100 and 40 gives 70.
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    public void getDataFromNet() {
        // Each target is notified only when it is set and has the matching type; both can be
        // notified by one refresh.
        if (activity != null && activity instanceof MissionRecordActivity) {
            ((MissionRecordActivity) activity).setHasLaunchData(false);
        }
        if (fragment != null && fragment instanceof BillListFragment) {
            ((BillListFragment) fragment).updateActivityState();
        }
    }

    /**
     * Overwrites the gesture start point that ACTION_DOWN otherwise records.
     */
    public void setInitRawY(float rawY) {
        this.downRawY = rawY;
    }


    public float getDownRawY() {
        return downRawY;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setFragment(HallBaseFragment fragment) {
        this.fragment = fragment;
    }
}
