/*
 * Shows the user's wallet transactions as a paged list fetched from the server, with
 * pull-to-refresh and load-more. On first view creation it covers the list with a loading
 * placeholder, then after a short delay either calls initData (online), which builds the adapter,
 * binds listeners and requests page 1, or shows a net-off overlay. loadBills signs a request for
 * the current page and posts it; on success it removes every overlay, then either replaces the
 * list (em_Down) or appends to it (em_UP). The shared counters page, loadedCount and totalCount
 * are changed by loadNextPage, updateActivityState and the request callbacks, and loadedCount
 * reaching totalCount turns load-more off.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.BillListAdapter;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.wallet.BillListJson;
import com.elnenor.missionhall.model.wallet.WalletTraceBean;
import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.utils.ui.DividerLine;
import com.elnenor.missionhall.views.PTRRelativeLayout_Bill;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BillListFragment extends HallBaseFragment {

    public static final String TAG = BillListFragment.class.getSimpleName();
    private PTRRelativeLayout_Bill ptrLayout;
    private RecyclerView recyclerView;
    private BillListAdapter adapter;
    private View netOffView;
    private View emptyView;
    private ImageView ivBack;
    /**
     * 1-based page index sent as "page": loadNextPage raises it before requesting, a failed
     * load-more lowers it again, and updateActivityState resets it to 1.
     */
    public int page = 1;
    /**
     * Sent as "size" on every request and included in the signature.
     */
    private int pageSize = 10;
    private String userId;
    private String appName;
    private View loadDataView;
    /**
     * Total row count from the latest response, compared against loadedCount to detect the last
     * page.
     */
    private int totalCount;
    /**
     * Running count of rows received, summed for both orientations; with totalCount 23 and pages
     * of 10, 10 and 3 it reaches 23 after the third page, and load-more is turned off.
     */
    private int loadedCount;

    /**
     * em_Down replaces the adapter's data with the response; em_UP appends it as the next page.
     */
    enum CurrentOperateOrientationEm {
        em_UP, em_Down
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a WalletActivity, or these casts throw ClassCastException.
        userId = ((WalletActivity) getActivity()).getHallUserId();
        appName = ((WalletActivity) getActivity()).getAppName();
        Logger.d("dpValue",""+px2dp(getContext(),56));
        // The inflated layout is kept in contentView and returned again on later calls, so the
        // views found in initViews stay valid.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_bill_list_v2, container, false);
        }
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the visibility hint into userVisible, and calls onVisibilityHidden when the
        // fragment becomes hidden.
        if(getUserVisibleHint()){
            userVisible = true;
            Logger.d("onResume","走了onResume的方法");
        }else {
            userVisible = false;
            onVisibilityHidden();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs only while created is true, and clearing it first stops a recreated view
        // from wiring everything a second time.
        if (created) {
            created = false;
            initViews();
        }
    }

    @Override
    protected boolean isFragmentAttached(Fragment fragment) {
        return super.isFragmentAttached(fragment);
    }

    @Override
    protected void initViews() {

        ivBack = (ImageView) contentView.findViewById(R.id.iv_back_other);
        ptrLayout = (PTRRelativeLayout_Bill) contentView.findViewById(R.id.ptr_bill);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_bill_wallet);

        // Placeholder stretched over the pull layout; it stays until the first successful response
        // or until showNetOffView removes it.
        loadDataView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, null, false);
        ptrLayout.addView(loadDataView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Only the online branch reaches initData, which creates the adapter and binds listeners.
        // Offline, the adapter and listeners are set up without loading.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            },300);
        } else {
            // The longer offline delay re-checks attachment, so a fragment that left during the
            // wait touches no views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentAttached(selfFragment)) {
                        return;
                    }
                    initRecyclerView();
                    bindListeners();
                    showNetOffView();
                }
            },500);
        }
    }


    @Override
    protected void initData() {
        // The adapter must exist before bindListeners sets its item click listener, and both come
        // before the first request.
        initRecyclerView();
        bindListeners();
        loadBills(CurrentOperateOrientationEm.em_Down, true);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        DividerLine line = new DividerLine(1);
        line.setDividerSize(1);
        line.setDividerColor(0x14000000);
        recyclerView.addItemDecoration(line);
        // The adapter starts with no data and also receives the pull layout and this fragment.
        adapter = new BillListAdapter(null, getActivity(), ptrLayout,this);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderLayout(R.layout.view_loadmore);
        // Reaching the end of the list triggers loadNextPage.
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

    }

    private void loadNextPage() {
        // Raised before the request so buildRequestJson reads the new page; onError lowers it if
        // this load-more fails.
        page++;
        loadBills(CurrentOperateOrientationEm.em_UP, false);
    }

    private void showNoMoreData() {
        Logger.i(TAG, "setNoMoreDataView: " + adapter.getItemCount() + "\t" + totalCount);
        if (adapter.getItemCount() == totalCount + 2) {
        }
        // Stops further load-more callbacks and shows the no-more-data footer.
        adapter.setLoadMoreEnabled(false);
        adapter.setFooterLayout(R.layout.view_nomoredata);
    }



    @Override
    protected void bindListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回账户页面
                switchFragment(new WalletHomepageFragment());
            }
        });

        // A row click opens the detail page for that row's walletTraceId, with a blurred capture
        // of the current screen handed over before the fragment is swapped in.
        adapter.setOnItemClickListener(new BillListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String id) {

                BillDetailiFragment billDetailiFragment = new BillDetailiFragment();
                Bundle bundle = new Bundle();
                bundle.putString("walletTraceId",id);
                billDetailiFragment.setArguments(bundle);
                billDetailiFragment.onBlurReady(captureBlurredBackground());
                replaceFragment(R.id.fl_fragment_container, billDetailiFragment, 6661, "BillDetailFragment");
            }
        });

    }

    /**
     * Refresh: requests page 1 as em_Down so the list is replaced, and clears loadedCount so
     * counting restarts.
     */
    public void updateActivityState() {
        page = 1;
        loadBills(CurrentOperateOrientationEm.em_Down, false);
        loadedCount = 0;
    }


    public void loadBills(final CurrentOperateOrientationEm orientation, boolean first) {

        String url = HttpConstant.walletTraceUrl;
        // The body reflects page at this moment, so callers must set page before calling.
        String returnJson = buildRequestJson();

        Logger.d("setupView","setupView"+returnJson);
        try {
            OkHttpManager.getInstance().postJson(url, returnJson, new OkHttpUICallback.ResultCallback<WalletTraceBean>() {
                @Override
                public void onSuccess(WalletTraceBean data) {

                    // Every overlay is removed first, so only the one matching this response is
                    // shown afterwards.
                    if(ptrLayout.indexOfChild(loadDataView)!=-1){
                        ptrLayout.removeView(loadDataView);
                    }
                    if (netOffView != null) {
                        ptrLayout.removeView(netOffView);
                    }
                    if (emptyView != null) {
                        ptrLayout.removeView(emptyView);
                    }
                    // A total of zero shows the empty overlay; the adapter is left unchanged.
                    if (data.getData().getTotalCount()==0) {
                        //没有数据
                        if (isFragmentAttached(selfFragment)) {
                            showEmptyView();
                        }
                    } else {

                        if (isFragmentAttached(selfFragment)) {
                            List<WalletTraceBean.DataBeanX.DataBean> dataListData = data.getData().getData();
                            totalCount = data.getData().getTotalCount();
                            loadedCount += dataListData.size();
                            if (orientation == CurrentOperateOrientationEm.em_Down) {

                                // The total is handed to the adapter as a string together with the
                                // first page.
                                adapter.setDataWithCount(dataListData, String.valueOf(data.getData().getTotalCount()));
                            } else if (orientation == CurrentOperateOrientationEm.em_UP) {
                                // Clears the adapter's loading-more state before appending this
                                // page.
                                adapter.resetLoadingMore();
                                adapter.appendData(dataListData);

                                Logger.i(TAG, "data size = " + loadedCount + " ; total count = " + totalCount);
                                if (loadedCount == totalCount) {
                                    showNoMoreData();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (orientation == CurrentOperateOrientationEm.em_UP) {
                        // Rolls back the increment from loadNextPage, so the next load-more asks
                        // for the same page again.
                        page--;
                    }
                    if (isFragmentAttached(selfFragment)) {
                        showNetworkError();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showNetworkError() {
        Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_LONG).show();

        adapter.resetLoadingMore();
        // Clears the loading-more state and moves the pull layout's content back to offset 0
        // before covering it with the net-off overlay.
        ptrLayout.moveContent(0, false);

        showNetOffView();
    }

    /**
     * Each call inflates and adds a new empty view on top of ptrLayout; onSuccess removes the previous one first.
     */
    private void showEmptyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_empty_billlist,ptrLayout , false);
        emptyView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ptrLayout.addView(view, params);
        // The button opens HallActivity with userId, appName and a source tag under
        // "bill_to_hall", then finishes the wallet activity.
        View btn = view.findViewById(R.id.id_btn_findmission_account);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("appName", appName);
                bundle.putString("mission_activity_tag", "mission_wallet_activity");
                Intent i = new Intent(getActivity(), HallActivity.class);
                i.putExtra("bill_to_hall", bundle);
                startActivity(i);
                getActivity().finish();
            }
        });
    }

    @NonNull
    private String buildRequestJson() {
        // One timestamp is used for both the signature and the body.
        String timestamp = String.valueOf(System.currentTimeMillis());
        BillListJson billListJson;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        params.put(HttpConstant.timestampKey, timestamp);
        // Signs userId, page, size and timestamp; the same values go into BillListJson next to the
        // signature.
        String sign = UrlEncryption.sign(params);
        billListJson = new BillListJson(userId, String.valueOf(page), String.valueOf(pageSize), sign, timestamp);

        // Serialized with fastjson as the POST body.
        return JSON.toJSONString(billListJson);
    }

    private void showNetOffView() {
        if(ptrLayout.indexOfChild(loadDataView)!=-1){
            ptrLayout.removeView(loadDataView);
        }
        // Each call replaces the previous net-off view.
        if (netOffView != null) {
            ptrLayout.removeView(netOffView);
        }
        // Inflated with no parent, so the layout params come from the addView call below.
        netOffView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_net_off, null, false);
        ptrLayout.addView(netOffView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Rounds by adding 0.5 before truncating: 56 dp at density 3.0 gives 168.5, stored as 168.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        // Rounds the same way: 56 px at density 3.0 gives 18.67 + 0.5, stored as 19.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
