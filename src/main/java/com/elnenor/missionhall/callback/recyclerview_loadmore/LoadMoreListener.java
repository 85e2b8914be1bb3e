package com.elnenor.missionhall.callback.recyclerview_loadmore;

/**
 * 列表滑到底部时加载更多
 */
public interface LoadMoreListener {
    void onLoadMore();
}
