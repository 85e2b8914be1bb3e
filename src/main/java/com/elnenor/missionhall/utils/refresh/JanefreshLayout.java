package com.elnenor.missionhall.utils.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around the list it holds: pulling down at the top asks for a refresh, scrolling
 * the list to its end asks for more. finishRefresh ends the refresh indicator.
 */
public class JanefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(JanefreshLayout refreshLayout);

        void onLoadMore(JanefreshLayout refreshLayout);
    }

    private OnRefreshListener listener;
    private boolean listWatched;

    public JanefreshLayout(Context context) {
        super(context);
    }

    public JanefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.listener = refreshListener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(JanefreshLayout.this);
                }
            }
        });
        watchList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchList();
    }

    /**
     * The list child reports its end: when it stops after scrolling down and can scroll no
     * further, onLoadMore runs.
     */
    private void watchList() {
        if (listWatched) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                listWatched = true;
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private boolean movedDown;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            movedDown = true;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && movedDown
                                && !recyclerView.canScrollVertically(1) && listener != null && !isRefreshing()) {
                            movedDown = false;
                            listener.onLoadMore(JanefreshLayout.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the refresh indicator after delay milliseconds (0: at once).
     */
    public void finishRefresh(int delay) {
        if (delay <= 0) {
            setRefreshing(false);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, delay);
        }
    }
}
