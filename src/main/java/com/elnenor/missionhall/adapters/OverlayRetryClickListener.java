/*
 * Retry click: shows the adapter's stored overlay again and, when a listener exists, requests
 * another page and marks loading.
 */
package com.elnenor.missionhall.adapters;

import android.view.View;

class OverlayRetryClickListener implements View.OnClickListener {
    MissionRecordAdapter adapter;

    @Override
    public void onClick(View v) {
        adapter.showOverlay(adapter.overlayView);
        if (adapter.loadMoreListener != null) {
            adapter.loadMoreListener.onLoadMore();
            adapter.isLoadingMore = true;
        }
    }
}
