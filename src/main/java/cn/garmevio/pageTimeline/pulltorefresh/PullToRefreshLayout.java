package cn.garmevio.pageTimeline.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.utils.Utils;

/**
 * Holds one pullable view. Pulling it down at its top past a threshold asks the listener to
 * refresh; pulling it up at its bottom asks it to load more. The view stays pulled until
 * refreshFinish or loadMoreFinish is called (result 0 succeeded, 2 nothing more).
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int FAIL = 1;

    private View pullableView;
    private OnRefreshListener onRefreshListener;
    private float lastY;
    private float pullDistance;
    private boolean busy;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public void setPullableView(View view) {
        if (pullableView != null) {
            removeView(pullableView);
        }
        pullableView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void refreshFinish(int result) {
        finish();
    }

    public void loadMoreFinish(int result) {
        finish();
    }

    private void finish() {
        busy = false;
        pullDistance = 0;
        if (pullableView != null) {
            pullableView.animate().translationY(0).setDuration(200).start();
        }
    }

    private int threshold() {
        return Utils.getRealPixel(120);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!(pullableView instanceof PullableListView) || busy) {
            return super.dispatchTouchEvent(ev);
        }
        PullableListView pullable = (PullableListView) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if ((pullDistance > 0 || (pullDistance == 0 && dy > 0 && pullable.canPullDown()))
                        || (pullDistance < 0 || (pullDistance == 0 && dy < 0 && pullable.canPullUp()))) {
                    float next = pullDistance + dy;
                    // A pull never crosses back over its start.
                    pullDistance = (pullDistance > 0 && next < 0) || (pullDistance < 0 && next > 0) ? 0 : next;
                    pullableView.setTranslationY(pullDistance);
                    if (pullDistance != 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDistance >= threshold() && onRefreshListener != null) {
                    hold(threshold());
                    onRefreshListener.onRefresh(this);
                    return true;
                } else if (pullDistance <= -threshold() && onRefreshListener != null) {
                    hold(-threshold());
                    onRefreshListener.onLoadMore(this);
                    return true;
                } else if (pullDistance != 0) {
                    finish();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hold(int distance) {
        busy = true;
        pullDistance = distance;
        pullableView.animate().translationY(distance).setDuration(200).start();
    }
}
