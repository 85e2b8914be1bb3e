/*
 * Drives a RecyclerView of mission records: each row is either a date title or a mission entry,
 * followed by one trailing footer whose container can show a loading or no-more overlay view. A
 * scroll listener asks the LoadMoreListener for the next page when the footer comes into view
 * while the list is idle. A touch listener works with the PTRRelativeLayout so that pulling down
 * at the top nudges the list for the refresh UI. Callers replace the data with setRecords and
 * control the footer with setLoadingMore, setLoadMoreEnabled and the overlay setters.
 */
package com.elnenor.missionhall.adapters;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.mission_record.RecordOnItemClickListener;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.record_mission.ParentOfRecord;
import com.elnenor.missionhall.model.record_mission.RecordData;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.ui.InflateViewUtil;
import com.elnenor.missionhall.viewholder.CommonViewHolder;
import com.elnenor.missionhall.views.PTRRelativeLayout;

import java.util.ArrayList;

public class MissionRecordAdapter extends RecyclerView.Adapter {
    private final AppCompatActivity activity;
    /**
     * Set true whenever a load-more request is fired and cleared only through setLoadingMore. It
     * is package-visible so the retry listener can also set it.
     */
    boolean isLoadingMore = false;
    /**
     * Turned off by showNoMoreData, after which reaching the footer no longer requests more data.
     */
    private boolean loadMoreEnabled = true;
    private View noMoreView;
    LoadMoreListener loadMoreListener;
    View overlayView;
    private RelativeLayout overlayContainer;
    /**
     * Holds the last RecyclerView scroll-state constant from onScrollStateChanged. The touch
     * listener reads it so the list only shifts while the user is dragging.
     */
    private double scrollState;
    private float rawY;
    private float downRawY;
    private float dragDistanceY;
    private LinearLayoutManager layoutManager;
    private final PTRRelativeLayout refreshLayout;
    private final RecyclerView recyclerView;
    private RelativeLayout.LayoutParams recyclerLayoutParams;
    /**
     * These three are recorded on every onScrolled call and stay 0 until then. With all three at
     * 0, removeOverlayIfAtEnd compares 0 with -1 and does nothing.
     */
    private int totalItemCount;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    /**
     * These view-type ids separate the footer, title rows and mission rows in getItemViewType and
     * onCreateViewHolder.
     */
    private int viewTypeFooter = 101;
    private int viewTypeTitle = 102;
    private int viewTypeMission = 103;
    ArrayList<ParentOfRecord> records = new ArrayList<>();
    private RecordOnItemClickListener itemClickListener;
    private boolean loadMorePending = false;

    /**
     * A null records list or RecyclerView throws a RuntimeException. refreshLayout is assigned
     * before bindActivity, which uses it. The scroll and touch listeners are attached once, here.
     */
    public MissionRecordAdapter(AppCompatActivity activity, ArrayList<ParentOfRecord> records,
                                RecyclerView recyclerView, PTRRelativeLayout refreshLayout) {
        this.activity = activity;
        if (records != null && recyclerView != null) {
            this.refreshLayout = refreshLayout;
            this.records = records;
            this.recyclerView = recyclerView;
            bindActivity();
            attachScrollListeners(recyclerView);
        } else {
            throw new RuntimeException("构造参数不能为null");
        }
    }

    private void bindActivity() {
        refreshLayout.setActivity(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every footer holder wraps the same lazily created overlayContainer that showOverlay
        // fills, so an overlay set before the footer is bound still appears.
        if (viewType == viewTypeFooter) {
            if (overlayContainer == null) {
                overlayContainer = new RelativeLayout(activity);
            }
            return CommonViewHolder.createViewHolder(overlayContainer);
        } else {
            RecyclerView.ViewHolder titleViewHolder;
            View view;
            if (viewType == viewTypeTitle) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_record_title, parent, false);
                titleViewHolder = new TitleViewHolder(view);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_record_mission, parent, false);
                // The name width is computed once, when the holder is created, not on each bind.
                adjustRecordNameWidth(view);
                titleViewHolder = new MissionViewHolder(view);
            }
            return titleViewHolder;
        }
    }

    // Gives the name text the screen width left over by the margins, the state text and the arrow.
    private void adjustRecordNameWidth(View view) {
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.ll_missionItem_adapter)).getLayoutParams();
        int parentWidthMargin = parentParams.leftMargin + parentParams.rightMargin;
        Logger.info("MissionRecordAdapter", "setMissionItemViewLayout: parentWidthMargin = " + parentWidthMargin);
        TextView tvstate = (TextView) view.findViewById(R.id.id_tv_record_state);
        // measure(0, 0) passes UNSPECIFIED specs, so this is the natural width of the inflated
        // text, taken before any status text is bound.
        tvstate.measure(0, 0);
        int tvstatewidth = tvstate.getMeasuredWidth();
        Logger.info("MissionRecordAdapter", "setMissionItemViewLayout: tvstatewidth = " + tvstatewidth);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_arrow_missionRecordItem);
        imageView.measure(0, 0);
        int imagewidth = imageView.getMeasuredWidth();
        LinearLayout.LayoutParams lpimage = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        int imagewidthAndMargin = lpimage.leftMargin + imagewidth;
        TextView nameTextView = (TextView) view.findViewById(R.id.id_tv_record_name);
        RelativeLayout.LayoutParams lpname = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
        // For example, a 1080px screen with 30+30 margins, a 150px state, a 40px arrow with a 20px
        // margin and a 20px name margin gives fixWidth 290, leaving 790px for the name.
        int fixWidth = parentWidthMargin + tvstatewidth + imagewidthAndMargin + lpname.leftMargin;
        int freeWidth = activity.getResources().getDisplayMetrics().widthPixels - fixWidth;
        lpname.width = freeWidth;
        nameTextView.setLayoutParams(lpname);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            String recordDate = records.get(position).title;
            titleViewHolder.dateText.setText(recordDate);
        }

        if (holder instanceof MissionViewHolder) {
            final MissionViewHolder missionViewHolder = (MissionViewHolder) holder;
            final RecordData.DataBeanX.DataBean bean = records.get(position).bean;
            missionViewHolder.nameText.setText(bean.getMissionName());
            // getStatusText also sets the text color on the TextView it is given, so it must be
            // the same view that shows the label.
            final String stateText = getStatusText(bean, missionViewHolder.stateText);
            missionViewHolder.stateText.setText(stateText);
            boolean isExist = bean.isHasLog();
            Logger.debug("missionRecordActivity", "isExist" + isExist);
            // INVISIBLE rather than GONE keeps the image's space, so rows with and without a log
            // stay aligned.
            missionViewHolder.awardImage.setVisibility(isExist ? View.VISIBLE : View.INVISIBLE);
            // The divider is hidden when the row above has a different type, for example the first
            // mission directly under a date title.
            if (getItemViewType(position) != getItemViewType(position - 1)) {
                missionViewHolder.lineView.setVisibility(View.GONE);
            } else {
                missionViewHolder.lineView.setVisibility(View.VISIBLE);
            }
            // The listener captures the position and bean at bind time and forwards them together
            // with the award image.
            missionViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bean, position, missionViewHolder.awardImage);
                    }
                }
            });
        }
    }

    private String getStatusText(final RecordData.DataBeanX.DataBean bean, TextView tvState) {
        // A null or unlisted status returns "error" and leaves the TextView's color as it was.
        String result = "error";
        String status = bean.getStatus();
        Logger.debug("status>>>", "getStatusDesc: " + status);
        // TextUtils.equals is null-safe, so a missing status just falls through every branch.
        if (TextUtils.equals(status, "RUNNING")) {
            // RUNNING, AWARD and SUCCESS share one color, WAITING has its own, and the four
            // failure statuses share a third. AWARD and SUCCESS return the same label, and FAIL,
            // EXCEPTION, ABANDON and OFFLINE return the same label.
            tvState.setTextColor(Color.parseColor("#ffb0afaf"));
            result = "进行中";
        } else if (TextUtils.equals(status, "WAITING")) {
            tvState.setTextColor(Color.parseColor("#fbba1d"));
            result = "待审核";
        } else if (TextUtils.equals(status, "AWARD")) {
            tvState.setTextColor(Color.parseColor("#ffb0afaf"));
            result = "任务成功";
        } else if (TextUtils.equals(status, "SUCCESS")) {
            tvState.setTextColor(Color.parseColor("#ffb0afaf"));
            result = "任务成功";
        } else if (TextUtils.equals(status, "FAIL")) {
            tvState.setTextColor(Color.parseColor("#fd6159"));
            result = "任务失败";
        } else if (TextUtils.equals(status, "EXCEPTION")) {
            tvState.setTextColor(Color.parseColor("#fd6159"));
            result = "任务失败";
        } else if (TextUtils.equals(status, "ABANDON")) {
            tvState.setTextColor(Color.parseColor("#fd6159"));
            result = "任务失败";
        } else if (TextUtils.equals(status, "OFFLINE")) {
            tvState.setTextColor(Color.parseColor("#fd6159"));
            result = "任务失败";
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: 3 records give 4 items. An empty list gives 0, so no
        // footer is shown.
        return records.size() == 0 ? 0 : records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so records.get is never called with index records.size().
        return position == records.size() ? viewTypeFooter : records.get(position).isTitle ? viewTypeTitle : viewTypeMission;
    }

    public void setRecords(ArrayList<ParentOfRecord> records) {
        this.records = records;
        // The list is swapped by reference before the adapter is notified.
        this.notifyDataSetChanged();
        // This uses the positions recorded by the last onScrolled, not positions for the new list.
        this.removeOverlayIfAtEnd();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRecordOnItemClickListener(RecordOnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    static class MissionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView stateText;
        LinearLayout containerLayout;
        ImageView awardImage;
        View lineView;

        MissionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.id_tv_record_name);
            stateText = (TextView) itemView.findViewById(R.id.id_tv_record_state);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.id_rl_container_mission_recordmission);
            awardImage = (ImageView) itemView.findViewById(R.id.id_iv_record_award);
            lineView = itemView.findViewById(R.id.line_View);
        }
    }


    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        TitleViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.id_tv_record_date);
        }
    }

    private void attachScrollListeners(RecyclerView recyclerView) {
        // Both listeners are attached only when the layout manager is a LinearLayoutManager;
        // otherwise no load-more or pull behaviour is installed.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    // Last visible + 1 == getItemCount means the footer is on screen. For example,
                    // 10 records give a count of 11 and the footer sits at position 10. Because
                    // isLoadingMore is set after the call, it stays true until
                    // setLoadingMore(false) is called.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore && layoutManager.findLastVisibleItemPosition() + 1 == getItemCount() && loadMoreListener != null && loadMoreEnabled) {
                        loadMoreListener.onLoadMore();
                        setLoadingMore(true);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dxxx, int dyyy) {
                    super.onScrolled(recyclerView, dxxx, dyyy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    Logger.debug("MissionRecordAdapter", "totalItemCount =" + totalItemCount + "-----lastVisibleItemPosition =" + lastVisiblePosition + "-----firstVisibleItemPosition = " + firstVisiblePosition);
                    // This runs on every scroll step, so the overlay is cleared as soon as all
                    // items fit in view.
                    removeOverlayIfAtEnd();
                    // While loadMorePending is set, every scroll that shows the footer repeats the
                    // request. The first scroll that does not show the footer clears the flag.
                    if (loadMorePending && layoutManager.findLastVisibleItemPosition() + 1 == getItemCount()) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                            isLoadingMore = true;
                        }
                    } else if (loadMorePending) {
                        loadMorePending = false;
                    }
                }
            });


            // Pulling down at the top while dragging shifts the list so the refresh progress shows.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The MOVE branch measures the drag from refreshLayout.getDownRawY(),
                            // not from this value.
                            downRawY = event.getRawY();
                            Logger.debug("MissionRecordAdapter", "onTouch: mDownRawY = " + downRawY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            rawY = event.getRawY();
                            dragDistanceY = rawY - refreshLayout.getDownRawY();
                            Logger.debug("MissionRecordAdapter", "onTouch: disY = " + dragDistanceY);
                            // Fetched lazily, because this field is separate from the local
                            // layoutManager captured by the scroll listener.
                            if (MissionRecordAdapter.this.layoutManager == null) {
                                MissionRecordAdapter.this.layoutManager = (LinearLayoutManager) MissionRecordAdapter.this.recyclerView.getLayoutManager();
                            }
                            // The list only shifts
                            // while the finger is actually pulling down past the threshold from
                            // the top.
                            if (MissionRecordAdapter.this.layoutManager.findFirstVisibleItemPosition() == 0 && scrollState == RecyclerView.SCROLL_STATE_DRAGGING && dragDistanceY > activity.getResources().getDimension(R.dimen.threshold_show_enable)) {
                                Logger.debug("MissionRecordAdapter", "onTouch: start show progressbar");
                                setRecyclerTopMargin(1);
                                // Hands the current finger position to the refresh layout as its
                                // new start point.
                                refreshLayout.setInitDownRawY(rawY);

                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Logger.debug("MissionRecordAdapter", "RecyclerView.setOnTouchListener UP ");
                            // Lifting the finger always restores a zero top margin, whether or not
                            // the list had shifted.
                            setRecyclerTopMargin(0);
                            break;
                    }
                    // Returning false leaves the event for RecyclerView, so normal scrolling still
                    // works.
                    return false;
                }
            });

        }

    }

    /**
     * which is the top margin in pixels, either 1 or 0. The parent must give a
     * RelativeLayout.LayoutParams, which is cached after the first call.
     */
    private void setRecyclerTopMargin(int which) {
        if (this.recyclerLayoutParams == null) {
            this.recyclerLayoutParams = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
        }
        this.recyclerLayoutParams.topMargin = which;
        this.recyclerView.setLayoutParams(this.recyclerLayoutParams);
    }

    public void removeOverlayIfAtEnd() {
        // True when every item is visible. For example, 5 items shown from 0 to 4 give 4 == 4, so
        // the overlay is removed.
        if (lastVisiblePosition - firstVisiblePosition == totalItemCount - 1 && overlayContainer != null) {
            overlayContainer.removeAllViews();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        this.isLoadingMore = loadingMore;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private void clearOverlay() {
        // This assumes overlayContainer already exists; its only caller, showOverlay, creates it
        // first.
        this.overlayContainer.removeAllViews();
    }

    /**
     * A null overlay is ignored. Otherwise the current overlay is replaced, so only one overlay
     * view is shown at a time.
     */
    final void showOverlay(View overlay) {
        if (overlay != null) {
            if (this.overlayContainer == null) {
                this.overlayContainer = new RelativeLayout(this.activity);
            }
            this.clearOverlay();
            // getDimension returns pixels as a float, which is truncated to an int here.
            int overlayHeight = (int) activity.getResources().getDimension(R.dimen.x88);
            // The overlay spans the full width at a fixed height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, overlayHeight);
            this.overlayContainer.addView(overlay, lp);
        }

    }

    public void setOverlayView(View overlayView) {
        // The view is stored so the retry listener can show it again later.
        this.overlayView = overlayView;
        this.showOverlay(this.overlayView);
    }

    public void setOverlayLayout(int layoutId) {
        this.setOverlayView(InflateViewUtil.inflateView(this.activity, layoutId));
    }

    public void setNoMoreView(View noMoreView) {
        this.noMoreView = noMoreView;
        this.showOverlay(this.noMoreView);
    }

    public void setNoMoreLayout(int layoutId) {
        this.setNoMoreView(InflateViewUtil.inflateView(this.activity, layoutId));
    }

    public void setRefreshContent(View refreshContent) {
        // This replaces every child of the refresh layout, while addRefreshContent keeps the
        // existing children and appends.
        this.refreshLayout.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.refreshLayout.addView(refreshContent, lp);
    }

    public void addRefreshContent(View refreshContent) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.refreshLayout.addView(refreshContent, lp);
    }

    public void showNoMoreData() {
        // The no-more view replaces any loading overlay, and disabling load-more stops further
        // requests from the scroll listener.
        this.setNoMoreLayout(R.layout.view_nomoredata);
        this.setLoadMoreEnabled(false);
    }
}
