/*
 * Feeds a RecyclerView with wallet trace records laid out as one header row showing the monthly
 * record count, one row per record, and a trailing footer row that hosts a shared load-more
 * container. Records enter through the constructor, setDataWithCount (replace) and appendData
 * (add), and an item click reports the trace id stored as a tag on the row. Once attached, a
 * scroll listener calls LoadMoreListener when the last row comes into view and then waits for
 * resetLoadingMore. A touch listener pulls the PTRRelativeLayout_Bill when the header is visible
 * and the drag passes a threshold.
 */
package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.wallet.WalletTraceBean;
import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.ui.InflateViewUtil;
import com.elnenor.missionhall.viewholder.CommonViewHolder;
import com.elnenor.missionhall.views.PTRRelativeLayout_Bill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener, so one listener instance serves every item row created in
 * onCreateViewHolder.
 */
public class BillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null after construction. When the caller passes a list, that same list object is kept,
     * so clear and addAll in setDataWithCount and appendData also change the caller's list.
     */
    private List<WalletTraceBean.DataBeanX.DataBean> dataList ;
    /**
     * Holds only the id of the record bound most recently; the id for each row lives in that row's
     * tag.
     */
    private String currentTraceId;
    /**
     * Must be non-null: the constructor, setDataWithCount and the touch listener all call it
     * without a check.
     */
    private PTRRelativeLayout_Bill pullRefreshLayout;

    /** ItemViewType */
    public final int viewTypeHeader = 100;
    /**
     * The header is position 0, items follow, and the footer takes the last position.
     */
    public final int viewTypeItem = 101;
    private final int viewTypeFooter = 102;

    /**
     * Null until setDataWithCount runs; if the header is bound before that, string concatenation
     * shows it as "null".
     */
    private String recordCountText;

    /** Item的点击事件的监听器 */
    private OnRecyclerViewItemClickListener itemClickListener;

    /**
     * 构造器
     * @param dataList             有数据初始化的列表
     * @param context              上下文
     * @param pullRefreshLayout    下拉刷新的视图
     * @param billListFragment     交给下拉刷新视图的Fragment
     */
    public BillListAdapter(List<WalletTraceBean.DataBeanX.DataBean> dataList, Context context,
                           PTRRelativeLayout_Bill pullRefreshLayout, BillListFragment billListFragment) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount and the binding code never see null.
        if (dataList != null)
            this.dataList = dataList;
        else
            this.dataList = new ArrayList<>();
        this.context = context;
        this.pullRefreshLayout = pullRefreshLayout;
        bindFragment(billListFragment);
    }

    /**
     * 将Fragment传给下拉刷新的视图
     * @param billListFragment
     */
    private void bindFragment(BillListFragment billListFragment) {
        pullRefreshLayout.setFragment(billListFragment);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored before the listeners are attached. The scroll listener is added only here, so it
        // exists only after the adapter is set on a RecyclerView.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is checked at this moment, so it has to be set on the RecyclerView
        // before the adapter. Otherwise no scroll or touch listener is installed.
        attachScrollListener(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 records, getItemCount is 5: position 0 is the header, 1 to 3 are items, and 4 (3
        // + 1) is the footer.
        return position == 0 ? viewTypeHeader : position == dataList.size() + 1 ?
                viewTypeFooter : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == viewTypeHeader) {
            view = inflater.inflate(R.layout.header, parent, false);
        } else if (viewType == viewTypeItem) {
            view = inflater.inflate(R.layout.item_bill_list, parent, false);
            // 获取viewholder根布局，设置为监听视图
            view.setOnClickListener(this);
        } else if (viewType == viewTypeFooter) {
            // Every footer holder wraps the same loadMoreView. It is created here only if
            // attachFooter has not already created it.
            if (loadMoreView == null)
                loadMoreView = new RelativeLayout(context);
            // The footer gets a CommonViewHolder rather than an ItemViewHolder, so
            // onBindViewHolder leaves it untouched.
            return CommonViewHolder.createViewHolder(loadMoreView);
        }
        // Header and item rows both use ItemViewHolder; for any other view type, view stays null.
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            if (getItemViewType(position)==viewTypeItem){

                // Records are offset by one because the header takes position 0, so position 1
                // shows dataList index 0.
                currentTraceId = dataList.get(position - 1).getWalletTraceId()+"";

                TextView tv_money = (TextView) itemViewHolder.findViewCached(R.id.tv_money);//提现额度
                TextView tv_item_value = (TextView) itemViewHolder.findViewCached(R.id.item_value);//记录
                TextView withdraw_time = (TextView) itemViewHolder.findViewCached(R.id.withdraw_time);//提现时间
                TextView tv_trace_state = (TextView) itemViewHolder.findViewCached(R.id.trace_state);//提现状态
                // The trace id is stored as a string tag on the row root, where onClick reads it
                // back.
                itemViewHolder.itemView.setTag(R.id._walletTraceId, currentTraceId);//流水id

                long withdrawTime = dataList.get(position - 1).getGmtCreated();

                // MM pads the month to two digits, so a creation time on 17 April shows as 04.17.
                // The formatter uses the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
                String format = simpleDateFormat.format(new Date(withdrawTime));
                withdraw_time.setText(format);//提现时间:gc_created  -->   4.17

                //提现状态 traceDesc    traceType
                String traceDesc = dataList.get(position - 1).getTraceDesc();
                String traceType = dataList.get(position - 1).getTraceType();
                // traceType must be non-null because equals is called on it. The three withdrawal
                // types show the status label and a minus sign; every other type hides the label
                // and shows a plus sign.
                if (traceType.equals("WITHDRAWFAIL") || traceType.equals("WITHDRAWSUCCESS") || traceType.equals("WITHDRAW")){
                    //提现信息 -
                    tv_trace_state.setVisibility(View.VISIBLE);
                    if (traceType.equals("WITHDRAWFAIL")){// 红色
                        tv_trace_state.setText(traceDesc);
                        tv_trace_state.setTextColor(Color.parseColor("#fd6159"));
                    }else if (traceType.equals("WITHDRAWSUCCESS")){// 灰色
                        tv_trace_state.setText(traceDesc);
                        tv_trace_state.setTextColor(Color.parseColor("#cc656565"));
                    }else if (traceType.equals("WITHDRAW")){
                        tv_trace_state.setText(traceDesc);
                        tv_trace_state.setTextColor(Color.parseColor("#cc656565"));
                    }

                    tv_item_value.setText("提现");

                    // The amount text is cut to two decimals without rounding. "12.5" gets a zero
                    // appended and shows as -12.50, "3.456" is truncated to -3.45, and text
                    // without a point, such as "7", shows as -7.
                    String moneyText = String.valueOf(dataList.get(position - 1).getWalletCount());
                    if (moneyText.contains(".")) {
                        int index1 = moneyText.indexOf(".");
                        String sub = moneyText.substring(index1 + 1, moneyText.length());
                        if (sub.length() == 1) {
                            String sub1 = moneyText.substring(0, index1 + 2);
                            sub1 = sub1 + "0";
                            tv_money.setText("-"+sub1);
                        } else {
                            String sub1 = moneyText.substring(0, index1 + 3);
                            tv_money.setText("-"+sub1);
                        }
                    } else {
                        tv_money.setText("-"+moneyText);
                    }
                }else{
                    //隐藏提现状态
                    tv_trace_state.setVisibility(View.GONE);
                    //判断小数
                    String moneyText = String.valueOf(dataList.get(position - 1).getWalletCount());

                    // Same two-decimal rule as the withdrawal branch, but with a plus sign, so
                    // "12.5" becomes +12.50.
                    if (moneyText.contains(".")) {
                        int index1 = moneyText.indexOf(".");
                        String sub = moneyText.substring(index1 + 1, moneyText.length());
                        if (sub.length() == 1) {
                            String sub1 = moneyText.substring(0, index1 + 2);
                            sub1 = sub1 + "0";
                            tv_money.setText("+" + sub1);
                        } else {
                            String sub1 = moneyText.substring(0, index1 + 3);
                            tv_money.setText("+" + sub1);
                        }
                    } else {
                        tv_money.setText("+" + moneyText);
                    }
                    Logger.debug("money", "" + dataList.get(position - 1).getWalletCount());

                    // Only MISSION and REFUND set the label here; for any other type, the view
                    // keeps whatever text it already had.
                    if (traceType.equals("MISSION")){
                        tv_item_value.setText("收入-"+ traceDesc);
                    }else if (traceType.equals("REFUND")){
                        tv_item_value.setText(traceDesc+"-"+"提现失败");
                    }
                }
            }else if (getItemViewType(position)==viewTypeHeader){
                    // The header shows the count text passed to setDataWithCount.
                    TextView recoder = (TextView) itemViewHolder.findViewCached(R.id.billlist_header);//记录条数
                    recoder.setText("本月收支记录："+recordCountText+"笔");
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows, so neither header nor footer appears. Otherwise the count
        // is the number of records plus 2; for example, 10 records give 12.
        return dataList == null || dataList.size() == 0 ? 0 : dataList.size() + 2;
    }

    /**
     * 设置数据
     *
     * @param list 数据
     */
    public void setDataWithCount(List<WalletTraceBean.DataBeanX.DataBean> list,String detailRecordsNumber) {
        // A null list leaves the rows as they were, but the count text is still replaced and the
        // pull layout still reset.
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            // The updateLoadMoreView call that follows works from the positions recorded during
            // the last scroll, not from the new data.
            notifyDataSetChanged();
            // 每次根据数据更新footerView
            updateLoadMoreView();
        }
        this.recordCountText = detailRecordsNumber;
        // Resets the pull layout with moveContent(0, false), the opposite of the moveContent(1,
        // true) call made by the touch listener.
        pullRefreshLayout.moveContent(0, false);
    }

    /**
     * 添加数据
     *
     * @param list 数据
     */
    public void appendData(List<WalletTraceBean.DataBeanX.DataBean> list) {
        // Unlike setDataWithCount, this neither refreshes the footer nor clears loadingMore. Only
        // resetLoadingMore re-enables the idle-triggered load after a page arrives.
        if (list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /** Item点击的处理 */
    @Override
    public void onClick(View view) {
        // Only item rows get this listener, and onBindViewHolder sets each row's tag before the
        // row can be clicked.
        if (itemClickListener != null)
            itemClickListener.onItemClick(view, String.valueOf(view.getTag(R.id._walletTraceId)));
    }

    /**
     * 设置点击Item的监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the clicked row and its trace id as a string.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String currentTraceId);
    }

    //=============实现加载更多的手势============

    /** 记录recyclerView当前显示的最后一个条目的位置 */
    private int lastVisiblePosition;
    /** 记录recyclerView当前显示的第一个条目的位置 */
    private int firstVisiblePosition;

    private RecyclerView recyclerView;

    /**
     * Filled lazily on the first move event the touch listener sees.
     */
    private LinearLayoutManager layoutManager;

    private LoadMoreListener loadMoreListener;

    /** 正在加载更多数据 */
    private boolean loadingMore = false;

    /**
     * A single RelativeLayout shared by every footer holder; attachFooter replaces its only child.
     */
    private RelativeLayout loadMoreView;

    /** 是否允许加载更多数据 */
    private boolean loadMoreEnabled = true;

    /** 滚动到底部时是否触发加载更多 */
    private boolean loadMoreArmed = false;

    /** 总Item数量 */
    private int totalItemCount;

    private View footerView;

    private View headerView;

    /**
     * 设置监听器
     *
     * @param loadMoreListener
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Adapter的滚动监听器，确定手势到底部触发加载更多
     */
    private void attachScrollListener(final RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Fires when scrolling stops with the footer visible. With 20 records there
                    // are 22 rows, so a last visible position of 21 gives 21 + 1 == 22 and
                    // onLoadMore runs, provided no load is pending and loading is enabled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore
                            && linearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()) {
                        Logger.debug("BillListAdapterBillListAdapter", "loadmorelinearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()");
                        if (loadMoreListener != null && loadMoreEnabled) {
                            loadMoreListener.onLoadMore();
                            // Blocks further idle triggers until resetLoadingMore is called.
                            loadingMore = true;
                        }
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The positions saved here feed updateLoadMoreView, which runs on every scroll
                    // callback.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    updateLoadMoreView();
                    if (loadMoreArmed && linearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                            loadingMore = true;
                        }
                    } else if (loadMoreArmed) {
                        loadMoreArmed = false;
                    }
                }
            });
            // setOnTouchListener replaces any touch listener set earlier on this RecyclerView.
            // Returning false leaves the event to the RecyclerView, so normal scrolling continues.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            float moveRawY = event.getRawY();
                            // The drag distance is measured from the down position the pull layout
                            // recorded; a positive value means the finger moved down.
                            float moveDistance = moveRawY - pullRefreshLayout.getDownRawY();
                            // 允许下拉的TouchMode
                            if (layoutManager == null) {
                                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                Logger.info("BillListAdapter", "onTouch: moveRawY = "
                                        + moveRawY + " ; downRawY = "
                                        + pullRefreshLayout.getDownRawY());
                            }
                            float thresholdDistance = context.getResources().getDimension(R.dimen.threshold_show_enable);
                            // The pull starts only while the header row at position 0 is on screen
                            // and the drag is longer than the threshold_show_enable dimension.
                            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                                if (moveDistance > thresholdDistance) {
                                    pullRefreshLayout.moveContent(1, true);
                                    // The current Y becomes the pull layout's new reference point
                                    // after moveContent(1, true).
                                    pullRefreshLayout.setInitRawY(moveRawY);
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 更新加载更多视图
     */
    public void updateLoadMoreView() {
        // When every row fits on screen, last minus first equals total minus 1; for example, 5
        // rows at positions 0 to 4 give 4 == 4, so the footer is emptied and loading disabled.
        // Otherwise loading is enabled and a new view_loadmore view is inflated into the container
        // on each call. Before any scroll all three values are 0, so the test reads 0 == -1 and
        // fails.
        if(lastVisiblePosition-firstVisiblePosition == totalItemCount-1 && loadMoreView!=null){
            loadMoreView.removeAllViews();
            setLoadMoreEnabled(false);
        }else{
            setLoadMoreEnabled(true);
            // Despite its name, setHeaderLayout goes through attachFooter and fills the shared
            // load-more container.
            setHeaderLayout(R.layout.view_loadmore);
        }
    }

    /**
     * 重置正在加载更多的标志
     */
    public void resetLoadingMore(){
        // The only place where loadingMore returns to false.
        loadingMore = false;
    }

    /**
     * 设置是否允许加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** ============加载更多容器中的子View============ */

    /**
     * 清空加载更多容器中的子View
     */
    private void clearFooter() {
        // Requires loadMoreView to exist; attachFooter creates it before calling this.
        loadMoreView.removeAllViews();
    }

    /**
     * 将视图放入加载更多的容器中
     *
     * @param footerView
     */
    private void attachFooter(View footerView) {
        // A null view leaves the container unchanged.
        if (footerView == null)
            return;
        if (loadMoreView == null)
            loadMoreView = new RelativeLayout(context);
        // Clearing first keeps at most one child in the container, so header and footer views
        // replace each other rather than stack.
        clearFooter();
        // The child fills the width and takes its height from the x88 dimension resource.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.x88));
        loadMoreView.addView(footerView, layoutParams);
    }

    /**
     * 设置头布局
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Stored in headerView and placed in the same container as footer views.
        attachFooter(headerView);
    }

    public void setHeaderLayout(int headerLayout) {
        setHeaderView(InflateViewUtil.inflateView(context, headerLayout));
    }

    /**
     * 设置尾布局
     *
     * @param footerView
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        attachFooter(footerView);
    }

    /**
     * 设置尾布局
     *
     * @param footerLayout
     */
    public void setFooterLayout(int footerLayout) {
        setFooterView(InflateViewUtil.inflateView(context, footerLayout));
    }


    /**
     * ================ViewHolder===============
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /** 存放子View的列表 */
        private Map<Integer, View> viewCache;

        /**
         * viewCache is always null at this point, so every holder starts with its own empty cache.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            if (viewCache == null)
                viewCache = new HashMap<>();
        }

        /**
         * 查询被子View的引用，若没有则通过findViewById查询，并将引用放入viewCache中
         *
         * @param viewId 子View的viewId
         * @return 通过参数viewId#findViewById的得到的子View的引用
         */
        public View findViewCached(int viewId) {
            View view;
            // A lookup result is cached even when findViewById returns null, so a missing id is
            // searched for only once per holder.
            if (viewCache.containsKey(viewId))
                view = viewCache.get(viewId);
            else {
                view = this.itemView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            return view;
        }
    }
}
