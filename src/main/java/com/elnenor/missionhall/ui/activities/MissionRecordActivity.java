/*
 * Shows the user's mission records as a list grouped under creation-time headers, loaded through a
 * signed JSON POST. onCreate reads appName, userId and the tag from the intent, finds the views,
 * builds the adapter and starts the first request. requestRecords signs the parameters and posts
 * them, handleRecordData turns the response into header and record rows, and a RecordCallBack
 * hands the rows to the adapter. Paging never moves the page number: load-more asks page 0 for a
 * larger size and replaces the whole list. Tapping a record opens MissionInfoActivity, and userId,
 * appName and the tag go to shared preferences on destroy.
 */
package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.MissionRecordAdapter;
import com.elnenor.missionhall.callback.mission_record.RecordCallBack;
import com.elnenor.missionhall.callback.mission_record.RecordOnItemClickListener;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.record_mission.ParentOfRecord;
import com.elnenor.missionhall.model.record_mission.PostJson;
import com.elnenor.missionhall.model.record_mission.PostRead;
import com.elnenor.missionhall.model.record_mission.PostRedBean;
import com.elnenor.missionhall.model.record_mission.RecordData;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.views.PTRRelativeLayout;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Clicks on the toolbar back arrow and on the empty-list button both arrive at the single onClick
 * below.
 */
public class MissionRecordActivity extends HallBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MissionRecordAdapter adapter;
    /**
     * Inflated again on every empty response and handed to the adapter; its button is wired to
     * onClick.
     */
    private View emptyView;
    private TextView titleView;
    private ImageView backView;
    private PTRRelativeLayout refreshLayout;
    private LinearLayout listContainer;
    /**
     * Placeholder that sits on rootLayout until the first response; onRefreshFinished removes it.
     */
    private View loadingView;
    private RelativeLayout rootLayout;
    /**
     * Inflated on the first failure only and reused for later ones.
     */
    private View netOffView;


    //当前页
    private static int pageIndex = 1;
    //每页个数
    private static int pageSize = 20;
    //总条数
    private static int totalCount = 0;

    /**记录的url*/
    private static String recordUrl = HttpConstant.searchMissionInstanceUrl;
    /**
     * Must be a decimal integer string when a request is sent, since requestRecords parses it with
     * Integer.valueOf; an empty or null value fails through the callback before that.
     */
    private String userId;
    private String appName;

    public void refreshData() {

    }

    /**
     * Restores the values that saveSpParams stored under "mission_record_activity".
     */
    @Override
    protected void initData() {

        restoreSpParams();

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * The order matters: intent values must be set before the first request, initRecyclerView
     * passes refreshLayout to the adapter so it needs initViews2 first, and the first load's
     * callbacks use the adapter, which can happen at once when userId is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_mission);
        initIntentParams();

        initViews2();

        initRecyclerView();

        setHasLaunchData(true);
        initToolbar2();
    }

    /**
     * Each stored field is applied only when non-null, so a partly filled saved object doesn't
     * clear a value already set, and a null parse result changes nothing.
     */
    private void restoreSpParams() {
        MissionStoreSPParams storeSPParams = JSON.parseObject(
                (String) SharePreferenceUtil.getSharedValue(this, "mission_record_activity", "")
                , MissionStoreSPParams.class);
        if (storeSPParams != null) {
            if (storeSPParams.getActivityTag() != null) {
                setActivityTag(storeSPParams.getActivityTag());
            }
            if (storeSPParams.getAppName() != null) {
                setAppName(storeSPParams.getAppName());
            }
            if (storeSPParams.getReceiverId() != null) {
                setUserId(storeSPParams.getReceiverId());
            }
        }
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public String getAppName() {
        return appName;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    // Not getUserId: Context has a hidden getUserId() of its own, returning an int.
    public String getHallUserId() {
        return userId;
    }

    /**
     * Taken from the intent or from preferences and only saved back; no code here branches on it.
     */
    private String activityTag;

    private void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public String getActivityTag() {
        return activityTag;
    }

    /**
     * Without a "data" extra nothing changes; with one, all three setters run, so a key missing
     * from the bundle sets its field to null, because Bundle.getString returns null.
     */
    private void initIntentParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");

            String appName = bundle.getString("appName");
            String userId = bundle.getString("userId");
            String tag = bundle.getString("mission_activity_tag");
            setUserId(userId);
            setAppName(appName);
            setActivityTag(tag);

            Logger.log("MissionRecordActivity", "initIntentParams: appName = " + getAppName() + " ; userId = " + getHallUserId());
        }
    }

    /**
     * Needs titleView and backView from initViews2; the back arrow shares onClick with the
     * empty-list button.
     */
    private void initToolbar2() {
        titleView.setText("任务记录");
        titleView.setTextColor(Color.parseColor("#ffffffff"));


        backView.setOnClickListener(this);
    }

    /**
     * The list layout stays invisible and a loading placeholder sits on the root until
     * onRefreshFinished shows the one and removes the other. listContainer only supplies layout
     * params for inflation; the placeholder is attached to rootLayout.
     */
    private void initViews2() {
        recyclerView = (RecyclerView) findViewById(R.id.id_rv_recode_list);
        titleView = (TextView) findViewById(R.id.hall_toolbar_title);
        backView = (ImageView) findViewById(R.id.hall_toolbar_back);
        refreshLayout = (PTRRelativeLayout) findViewById(R.id.id_ptrrl_record);
        listContainer = (LinearLayout) findViewById(R.id.id_llcontainer_record);
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout_missionRecord);

        loadingView = LayoutInflater.from(this).inflate(R.layout.item_loaddata_before, listContainer, false);
        refreshLayout.setVisibility(View.INVISIBLE);
        rootLayout.addView(loadingView);
    }


    /**
     * @param hasLounchData 为false时，请求到的非空数据不显示，请求失败时也不显示断网页
     */
    public void setHasLaunchData(final boolean hasLounchData) {
        startRefresh();
        requestRecords(pageIndex * pageSize, new RecordCallBack() {
            @Override
            public void onSuccess(ArrayList<ParentOfRecord> list) {
                onRefreshFinished(true);

                // An empty result adds the empty view and still reaches setRecords with the empty
                // list.
                if (list.size() == 0) {
                    //请求的数据为空，显示无任务的情况
                    emptyView = LayoutInflater.from(MissionRecordActivity.this).inflate(R.layout.layout_empty_recordmission, null, false);
                    adapter.addRefreshContent(emptyView);
                    emptyView.findViewById(R.id.id_btn_findmission_record).setOnClickListener(MissionRecordActivity.this);

                } else {
                    if (!hasLounchData) {
                        return;
                    }
                }
                adapter.setRecords(list);
            }

            @Override
            public void onFailure(String msg) {
                onRefreshFinished(false);
                if (netOffView == null) {
                    netOffView = LayoutInflater.from(MissionRecordActivity.this).inflate(R.layout.layout_net_off, null, false);
                }
                // The toast from onRefreshFinished still shows when hasLounchData is false; only
                // the net-off view is held back.
                if (hasLounchData) {
                    adapter.addRefreshContent(netOffView);
                }
            }
        });
    }

    //是否正在加载数据
    private boolean loading = false;

    /**
     * pageIndex is static and outlives each instance, so this reset restarts paging. While a load
     * is flagged the reset is skipped and the request uses the current pageIndex. Only refresh
     * loads set the flag; loadMore leaves it alone.
     */
    private void startRefresh() {
        if (!loading) {
            setLoading(true);
            pageIndex = 1;
        }
    }

    /**
     * Both refresh outcomes pass through here. Removing the placeholder on later refreshes does
     * nothing, since it is no longer a child of rootLayout.
     */
    private void onRefreshFinished(boolean isConnected) {
        Logger.log("MissionRecordActivity", "setRefreshed------------------: " + "刷新结束");
        if (!isConnected) {
            Toast.makeText(this, "哎呀，网络连接有问题", Toast.LENGTH_LONG).show();
        }
        setLoading(false);
        refreshLayout.setState(0, false);
        refreshLayout.setVisibility(View.VISIBLE);
        rootLayout.removeView(loadingView);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        requestRecords(++pageIndex * pageSize, new RecordCallBack() {
            @Override
            public void onSuccess(ArrayList<ParentOfRecord> list) {
                // list.size() counts header rows too, so headerCount from this same response is
                // taken off: 40 records under 3 dates give 43 rows, and 43 - 3 = 40 matches a
                // totalCount of 40, which shows no-more-data.
                if ((list.size() - headerCount) == totalCount) {
                    adapter.showNoMoreData();
                }
                adapter.setRecords(list);
                adapter.setLoadingMore(false);
            }

            @Override
            public void onFailure(String msg) {
                adapter.setLoadingMore(false);
                Toast.makeText(MissionRecordActivity.this, "哎呀，网络连接有问题", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The adapter starts with an empty list; its load-more callback drives loadMore.
     */
    private void initRecyclerView() {
        ArrayList<ParentOfRecord> list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MissionRecordAdapter(this, list, recyclerView, refreshLayout);
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }


        });

        adapter.setOverlayLayout(R.layout.view_loadmore);

        //设置点击事件
        adapter.setRecordOnItemClickListener(new RecordOnItemClickListener() {
            @Override
            public void onItemClick(RecordData.DataBeanX.DataBean dataBean, int position, ImageView view) {


                if (dataBean.isHasLog()) {
                    /**向java通知这条消息已读*/
                    markAsRead(dataBean);
                }

                //统计页面点击
                EventBus.getDefault().post(new MissionTojiEvent("任务记录页----点击记录项", "1201166"));

                Bundle bundle = new Bundle();
                bundle.putInt("cash", dataBean.getCash());
                bundle.putInt("score", dataBean.getScore());
                // Sent as the string "true" or "false", not as a boolean extra.
                bundle.putString("hasLog",""+dataBean.isHasLog());
                bundle.putString("appName", getAppName());
                bundle.putString("missionInstanceId", String.valueOf(dataBean.getId()));
                bundle.putString("userId", getHallUserId());
                // Tells the target screen that it was opened from the record list.
                bundle.putString("mission_activity_tag", "mission_record_activity");
                startActivityWithData(MissionInfoActivity.class, bundle);
                finish();
            }
        });
    }

    /**
     * 通知服务端，消息已读
     */
    private void markAsRead(RecordData.DataBeanX.DataBean dataBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("missionInstanceId",String.valueOf(dataBean.getId()));
        map.put("receiverId",getHallUserId());

        String timestamp = String.valueOf(System.currentTimeMillis());//签名生成时间
        map.put(HttpConstant.timestampKey, timestamp);

        String sign = UrlEncryption.sign(map);

        String json = JSON.toJSONString(new PostRead(String.valueOf(dataBean.getId()),getHallUserId(),sign,timestamp));
        postReadReport(json);

        Logger.log("MissionRecordActivity", "TellJavaIsRead" + json);
    }

    /**
     * 用户点击了某一条记录后，把postJson发给说明已读
     */
    private void postReadReport(String json) {
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.readMissionLogUrl, json, new OkHttpUICallback.ResultCallback<PostRedBean>() {
                @Override
                public void onSuccess(PostRedBean response) {
                }

                @Override
                public void onError(Call call, IOException e) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ids lead back to the hall; the empty-view button's listener is attached in the success
     * path of setHasLaunchData.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_findmission_record) {
            //去大厅
            backToHall();
        }

        if (v.getId() == R.id.hall_toolbar_back) {
            //返回大厅
            backToHall();
        }
    }

    /**
     * Starts HallActivity explicitly rather than going back through the back stack, then finishes
     * this screen with the back transition.
     */
    private void backToHall() {
        startActivity(new Intent(this, HallActivity.class));
        applyBackTransition();
        finish();

    }

    /**
     * 请求接口获取数据
     *
     * @param size              请求的条目个数
     */
    private void requestRecords(int size, final RecordCallBack recordCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", String.valueOf(size));//页容量
        map.put("page", String.valueOf(0));//页数
        map.put("appName", getAppName());//app名
        map.put("receiverId", getHallUserId());

        String timestamp = String.valueOf(System.currentTimeMillis());//签名生成时间
        map.put(HttpConstant.timestampKey, timestamp);//签名生成时间

        String sign = UrlEncryption.sign(map);

        if (TextUtils.isEmpty(getHallUserId())) {
            recordCallBack.onFailure("userId不存在");
            return;
        }

        PostJson postJson = new PostJson(size, 0, Integer.valueOf(getHallUserId()), getAppName(), sign);
        postJson.setTimestamp(timestamp);
        String json = JSON.toJSONString(postJson);//使用阿里的fastjson工具转化为json

        Logger.log("MissionRecordActivity", "json" + json);

        postRecordRequest(recordCallBack, json);
    }

    /**
     * 请求接口获取数据
     */
    private void postRecordRequest(final RecordCallBack recordCallBack, String json) {
        // If postJson throws, the failure callback runs at once on the calling thread.
        try {
            // Success goes through handleRecordData, which can still call onFailure when the body
            // has no data object; every network error maps to one fixed message.
            OkHttpManager.getInstance().postJson(recordUrl, json, new OkHttpUICallback.ResultCallback<RecordData>() {
                @Override
                public void onSuccess(RecordData recordData) {
                    Logger.log("MissionRecordActivity", "onSuccess: ----------- " + "网络连接成功");
                    handleRecordData(recordData, recordCallBack);
                }

                @Override
                public void onError(Call call, IOException e) {
                    Logger.log("MissionRecordActivity", "run: ----------- " + "网络连接超时" + " ， ");
                    recordCallBack.onFailure("哎呀，网络连接有问题~");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            recordCallBack.onFailure("哎呀，网络连接有问题~");
        }
    }

    /**
     * Static and rewritten for every response, so loadMore's end check reads the header count of
     * the response it has just received.
     */
    private static int headerCount = 0;

    /**
     * 处理数据：插入头布局
     *
     * @param data           获取的默认结构的数据
     * @param recordCallBack 解析出来的新结构的数据
     */
    private void handleRecordData(RecordData data, RecordCallBack recordCallBack) {
        RecordData.DataBeanX data1 = data.getData();
        if (data1 == null) {
            recordCallBack.onFailure((String) data.getError());
        } else {
            // Static; read only by loadMore's end check.
            totalCount = data1.getTotalCount();
            List<RecordData.DataBeanX.DataBean> list = data.getData().getData();

            ArrayList<ParentOfRecord> parents = new ArrayList<>();

            String oldTime = "";
            headerCount = 0;
            for (int i = 0; i < list.size(); i++) {
                //获取当前所取的时间
                String time = list.get(i).getGtmCreated();

                if (!TextUtils.equals(oldTime, time)) {
                    parents.add(new ParentOfRecord(true, time, null));
                    headerCount++;
                    oldTime = time;
                }
                parents.add(new ParentOfRecord(false, null, list.get(i)));
                //添加数据内容
            }

            recordCallBack.onSuccess(parents);
        }
    }

    /**
     * Back always goes to the hall, just as the toolbar arrow does.
     */
    @Override
    public void onBackPressed() {
        backToHall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveSpParams();
    }

    /**
     * Called only from onDestroy; restoreSpParams reads the same key back.
     */
    private void saveSpParams() {
        SharePreferenceUtil.putSharedValue(this, "mission_record_activity",
                JSON.toJSONString(new MissionStoreSPParams(getHallUserId()
                        , getAppName()
                        , null, null, getActivityTag())));
    }
}
