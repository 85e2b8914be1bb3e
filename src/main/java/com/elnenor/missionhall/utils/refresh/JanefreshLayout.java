package com.elnenor.missionhall.utils.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around the list it holds: pulling down at the top asks for a refresh.
 * finishRefresh ends the refresh indicator.
 */
public class JanefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(JanefreshLayout refreshLayout);

        void onLoadMore(JanefreshLayout refreshLayout);
    }

    public JanefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener refreshListener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListener.onRefresh(JanefreshLayout.this);
            }
        });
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
