package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.MissionRecyclerAdapter;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.mission_hall.ReadLayerRed;
import com.elnenor.missionhall.model.mission_hall.RedCount;
import com.elnenor.missionhall.model.mission_hall.Task;
import com.elnenor.missionhall.model.wallet.confirmphone.UserInformation;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.common.SingleToast;
import com.elnenor.missionhall.utils.gz_Iutil.TellHasClick;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.utils.refresh.JanefreshLayout;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.views.FastScrollManger;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Task hall screen. It lists missions, shows a red-point badge on the record button, and opens
 * mission detail, mission record, login or wallet. User id, app name and caller tag are stored
 * under the "mission_hall_activity" preference key so they can be restored on the next start.
 */
public class HallActivity extends HallBaseActivity implements View.OnClickListener, MissionRecyclerAdapter.OnItemClickListener {

    private static final String logTag = HallActivity.class.getSimpleName();

    private LinearLayoutManager layoutManager;

    private String appName;
    private Toolbar toolbar;
    private ImageView toolbarBack;
    private ImageView toolbarRight;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;

    JanefreshLayout refreshLayout;

    MissionRecyclerAdapter adapter;
    private LayoutInflater inflater;
    private List<Task.Mission> missions;

    private View netOffView;
    private View loadingView;

    private int firstVisiblePosition;

    private String missionId;
    private String age = "0";
    private String userId;
    private String sex;
    private String mobile;
    private String zoneNum;
    private long birthTime;
    private FrameLayout netOffContainer;
    private boolean netOffPending = true;
    private boolean hasRedPoint;

    private ImageView remindRedView;
    private String layer = "2";
    private String missionActivityTag;
    private String appLogType = "MISSIONHALL";
    boolean loadingMore;
    private boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already run initViews, initData (which restores the saved
        // preferences), initListeners and initToolbar. So the views exist here, and the intent
        // extras read next override the restored values.
        super.onCreate(savedInstanceState);

        readIntentParams(getIntent());

        // The loading placeholder stays until the mission list request succeeds or fails. Without
        // network it is never removed, and the off-line view is stacked over it.
        netOffContainer.addView(loadingView);

        if (NetWorkUtils.isNetworkAvailable(this.getApplicationContext())) {
            fetchUserInfo();
            fetchMissionList();

            // The restored position is applied only when the mission list arrives. Without saved
            // state it stays 0 and no scroll happens.
            if (savedInstanceState != null) {
                firstVisiblePosition = savedInstanceState.getInt("firstVisibleItemPosition");
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Adding a view that already has a parent throws, so the off-line view is
                    // attached at most once.
                    if (netOffContainer.indexOfChild(netOffView) == -1) {
                        netOffContainer.addView(netOffView);
                    }
                }
            }, 500);

            Toast.makeText(this.getApplicationContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Later blocks override earlier ones. With several extras present, "bill_to_hall" wins, then
     * the detail bundle key, then the login key, then "data". Each bundle extra must be non-null
     * when its key is present.
     */
    private void readIntentParams(Intent intent) {
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");
            final String userId = bundle.getString("userId");
            final String appName = bundle.getString("appName");
            setUserId(userId);
            setAppName(appName);
            // An entry through "data" clears any caller tag restored from preferences, so leaving
            // the hall will not reopen the wallet.
            setMissionActivityTag(null);

            Logger.info(logTag, "getIntentParams : appName = " + appName + " : userId = " + userId);
        }

        if (intent.hasExtra("gz_start_misson_activity_from_login_intent_key")) {
            String userId = intent.getStringExtra("gz_start_misson_activity_from_login_intent_key");
            setUserId(userId);
        }

        if (intent.hasExtra("mission_info_to_other_activity_intent_bundle_key")) {
            Bundle bundle = intent.getBundleExtra("mission_info_to_other_activity_intent_bundle_key");
            final String appName = bundle.getString("appName");
            final String userId = bundle.getString("userId");

            setUserId(userId);
            setAppName(appName);
            Logger.info(logTag, "initIntentParams: appName = " + getAppName() + " ; userId = " + getHallUserId());
        }

        if (intent.hasExtra("bill_to_hall")) {
            Bundle bundle = intent.getBundleExtra("bill_to_hall");
            final String userId = bundle.getString("userId");
            final String appName = bundle.getString("appName");
            // A tag of "mission_wallet_activity" makes exitHall reopen the wallet.
            final String activityTag = bundle.getString("mission_activity_tag");
            setUserId(userId);
            setAppName(appName);
            setMissionActivityTag(activityTag);

            Logger.info(logTag, "getIntentParams : appName = " + appName + " : userId = " + userId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //查看有无红点
        checkRedPoint();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_hall);

        inflater = LayoutInflater.from(this);
        netOffContainer = (FrameLayout) findViewById(R.id.mission_netoff_container);
        // Inflated against the container they are shown in, so their roots keep their layout
        // params.
        netOffView = inflater.inflate(R.layout.layout_net_off, netOffContainer, false);
        loadingView = inflater.inflate(R.layout.item_loaddata_before, netOffContainer, false);

        toolbar = (Toolbar) findViewById(R.id.hall_toolbar);
        toolbarBack = (ImageView) findViewById(R.id.hall_toolbar_back);
        toolbarRight = (ImageView) findViewById(R.id.hall_toolbar_right);
        remindRedView = (ImageView) findViewById(R.id.remind_red);
        toolbarTitle = (TextView) findViewById(R.id.hall_toolbar_title);

        refreshLayout = (JanefreshLayout) findViewById(R.id.swipe_activity_hall);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_activity_hall);
    }

    @Override
    protected void initData() {
        // This runs before readIntentParams, so the saved values only act as defaults.
        restoreSavedParams();

        missions = new ArrayList<>();

        toolbarTitle.setText(R.string.mission_hall);
        toolbarTitle.setOnClickListener(this);

        layoutManager = new FastScrollManger(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the same list instance that this activity keeps in missions.
        adapter = new MissionRecyclerAdapter(getApplicationContext(), missions);
        recyclerView.setAdapter(adapter);

        setScrollListener();
    }


    private void restoreSavedParams() {
        String savedParamsJson = (String) SharePreferenceUtil.getSharedValue(this, "mission_hall_activity", "");
        MissionStoreSPParams missionParams = JSON.parseObject(savedParamsJson, MissionStoreSPParams.class);

        if (missionParams != null) {
            setAppName(missionParams.getAppName());
            setUserId(missionParams.getReceiverId());
            setMissionActivityTag(missionParams.getActivityTag());
        }
    }

    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener(this);
        toolbarRight.setOnClickListener(this);
        netOffView.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new JanefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(JanefreshLayout refreshLayout) {
                if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    // dataLoaded becomes true after a non-null user-info response or after any
                    // mission-list success callback. Until then pull-to-refresh retries user info
                    // and the mission list; afterwards it reloads the mission list only.
                    if (!dataLoaded) {
                        fetchUserInfo();
                        fetchMissionList();
                    } else {
                        fetchMissionList();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadMore(JanefreshLayout refreshLayout) {
            }
        });
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // On every scroll step the first child of each created item view is repainted.
                // Each created view must be a ViewGroup with at least one child, or the cast or
                // getChildAt fails.
                if (adapter.getCreatedViews() != null) {
                    for (View view : adapter.getCreatedViews()) {
                        ((ViewGroup) view).getChildAt(0).postInvalidate();
                    }
                }
            }
        });
    }

    private void fetchMissionList() {
        HashMap<String, String> params = new HashMap<>();

        params.put("appName", appName);
        params.put(HttpConstant.timestampKey, String.valueOf(System.currentTimeMillis()));
        params.put("system", KeyConstant.androidPlatform);
        // The signature covers appName, timestamp and system and is computed before "sign" itself
        // is added. A parameter put after this line would not be signed.
        params.put("sign", UrlEncryption.sign(params));

        requestMissionList(params);
    }

    /**
     * 请求任务列表
     */
    private void requestMissionList(HashMap<String, String> params) {
        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.allAvailableMissionsUrl, params, new OkHttpUICallback.ResultCallback<Task>() {
                @Override
                public void onSuccess(Task task) {
                    // This is set even when the task is null or reports failure, which switches
                    // pull-to-refresh to reloading the list.
                    dataLoaded = true;
                    refreshLayout.finishRefresh(0);
                    // removeView does nothing once the loading view is gone, so repeated refreshes
                    // do not fail here.
                    netOffContainer.removeView(loadingView);

                    if (task != null) {
                        if (task.isSuccess()) {
                            netOffContainer.removeView(netOffView);
                            adapter.updateMissions(task.getData());
                            refreshLayout.finishRefresh(0);

                            if (firstVisiblePosition != 0) {
                                recyclerView.scrollToPosition(firstVisiblePosition);
                            }
                        }
                    }

                }

                @Override
                public void onError(Call call, IOException e) {
                    Logger.error(logTag, "onError: 数据下载失败" + e.getMessage());
                    netOffContainer.removeView(loadingView);
                    refreshLayout.finishRefresh(0);
                    Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_LONG).show();
                    // netOffPending makes this one-shot: after the first failure this path never
                    // adds the off-line view again.
                    if (netOffContainer.indexOfChild(netOffView) == -1 && netOffPending) {
                        netOffContainer.addView(netOffView);
                        netOffPending = false;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求用户信息
     */

    private void fetchUserInfo() {
        // Without a user id no request is made and dataLoaded stays false. Request errors are
        // ignored.
        if (!TextUtils.isEmpty(getHallUserId())) {

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", getHallUserId());
            params.put(HttpConstant.timestampKey, String.valueOf(System.currentTimeMillis()));
            Logger.info(logTag, "getUserData: " + getHallUserId());
            params.put("sign", UrlEncryption.sign(params));

            try {
                OkHttpManager.getInstance().getWithParams(HttpConstant.smsUserInfoUrl, params, new OkHttpUICallback.ResultCallback<UserInformation>() {
                    @Override
                    public void onSuccess(UserInformation userInformation) {
                        if (userInformation != null) {
                            handleUserInfo(userInformation);
                            dataLoaded = true;
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleUserInfo(UserInformation mUserInfo) {
        Logger.info(logTag, "UserInformation  :" + mUserInfo.toString());

        // The server's user id replaces the one from the intent or preferences. Each birthday part
        // must be non-empty to go on, and parseInt throws NumberFormatException on a non-numeric
        // part.
        final String recieveId = mUserInfo.getData().getUser_id();
        if (!TextUtils.isEmpty(recieveId)) {
            userId = recieveId;
            Logger.info(logTag, "handleMessage: " + userId);
            sex = mUserInfo.getData().getSex();
            mobile = mUserInfo.getData().getMobile();
            if (!TextUtils.isEmpty(mUserInfo.getData().getBirthday_year())) {
                int year = Integer.parseInt(mUserInfo.getData().getBirthday_year());
                if (!TextUtils.isEmpty(mUserInfo.getData().getBirthday_month())) {
                    int month = Integer.parseInt(mUserInfo.getData().getBirthday_month());
                    if (!TextUtils.isEmpty(mUserInfo.getData().getBirthday_day())) {
                        int day = Integer.parseInt(mUserInfo.getData().getBirthday_day());
                        zoneNum = mUserInfo.getData().getZone_num();
                        // This is an approximate value with 365-day years, 30-day months and a
                        // 1971 base, scaled by 100. The long literals keep the product from
                        // overflowing int. Example: 1990, 5, 10 gives (19*31536000 + 5*2592000 +
                        // 10*86400)*100 = 61300800000. Years before 1971 give a negative value.
                        birthTime = ((year - 1971L) * 60L * 60L * 24L * 365L + month * 60L * 60L * 24L * 30L + day * 60L * 60L * 24L) * 100L;
                        Logger.info(logTag, "getUserInforDetial   ：userId :" + recieveId + "sex :" + sex + "mobile :" + mobile + "birthTime" + birthTime);
                        calculateAge(year, month, day);
                    }
                }
            }
        }
    }

    /**
     * Computes whole years between the birthday and the device's current date. If this year's
     * birthday has not come yet, one year is subtracted. Born month 6 day 20: on month 3, or on
     * month 6 day 19, the result is the year difference minus 1; on month 6 day 20 it is not. age
     * stays "0" until all three birthday parts are known.
     */
    private void calculateAge(int year, int month, int day) {
        Date nowdate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(nowdate);
        String[] split = format.split("-");
        for (int i = 0; i < split.length; i++) {
            Logger.debug(logTag, "handleMessage: " + split[i]);
        }
        if (Integer.parseInt(split[1]) > month) {
            age = String.valueOf(Integer.parseInt(split[0]) - year);
        } else if (Integer.parseInt(split[1]) == month && Integer.parseInt(split[2]) >= day) {
            age = String.valueOf(Integer.parseInt(split[0]) - year);
        } else {
            age = String.valueOf(Integer.parseInt(split[0]) - year - 1);
        }
        Logger.debug(logTag, "handleMessage: " + age + "\t" + split);
    }

    @Override
    public void onItemClick(int position, Task.Mission mTask, ImageView imageView, View layout) {
        // The hall finishes after opening the detail. userId is sent only when non-empty, and
        // appName is the raw field, so here it can be null instead of "jane".
        missionId = String.valueOf(mTask.getId());
        Bundle bundleData = new Bundle();
        Logger.info(logTag, "onItemClickListener: userId  " + getHallUserId());
        if (!TextUtils.isEmpty(getHallUserId())) {
            bundleData.putString("userId", getHallUserId());
        }
        bundleData.putString("missionId", missionId);
        bundleData.putString("appName", appName);
        bundleData.putString("mission_activity_tag", "mission_hall_activity");
        Logger.info(logTag, "onItemClickListener: " + missionId);

        startActivityWithData(MissionInfoActivity.class, bundleData);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hall_toolbar_right) {
            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                SingleToast.show(this, "当前网络不可用，请稍后再试");
            } else {
                // When logged out, the click goes to the host's login listener; if none is
                // registered, the click does nothing.
                if (!TextUtils.isEmpty(getHallUserId())) {
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(getHallUserId())) {
                        bundle.putString("userId", getHallUserId());
                    }
                    if (!TextUtils.isEmpty(getAppName())) {
                        bundle.putString("appName", getAppName());
                    }
                    EventBus.getDefault().post(new MissionTojiEvent("任务大厅首页----任务记录", "1201156"));
                    bundle.putString("mission_activity_tag", "mission_hall_activity");
                    startActivityWithData(MissionRecordActivity.class, bundle);

                    // The click is reported only when the last red-count check found items.
                    if (hasRedPoint) {
                        new TellHasClick().reportClickWithLogType(getHallUserId(), layer, appLogType);
                    }
                    finish();
                } else {
                    if (HallCallBack.getInstance().loginListener != null) {
                        Logger.info(logTag, "onClick:  启动loginActivity");
                        HallCallBack.getInstance().loginListener.onLogin("mission_hall_activity");
                        applyForwardTransition();
                        finish();
                    }
                }
            }
        } else if (v.getId() == R.id.hall_toolbar_back) {
            exitHall();
        } else if (v.getId() == R.id.hall_toolbar_title) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    // Not getUserId: Context has a hidden getUserId() of its own, returning an int.
    public String getHallUserId() {
        return userId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Only this getter substitutes "jane". saveParams stores the result, so after a restore the
     * field holds "jane" too.
     */
    public String getAppName() {
        return appName != null ? appName : "jane";
    }

    private void setMissionActivityTag(String activityTag) {
        this.missionActivityTag = activityTag;
    }

    private String getMissionActivityTag() {
        return missionActivityTag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This key must match the one read in onCreate.
        outState.putInt("firstVisibleItemPosition", layoutManager.findFirstVisibleItemPosition());
        saveParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info(logTag, "onDestroy: 任务大厅首页走了销毁方法");

        // Params are written both here and in onSaveInstanceState, so restoreSavedParams can
        // rebuild the ids on the next creation.
        saveParams();
        refreshLayout.destroyDrawingCache();
    }

    @Override
    public void onBackPressed() {
        exitHall();
    }

    /**
     * 退出大厅
     */
    private void exitHall() {
        // When opened from the wallet, the wallet is reopened, with the hall tag sent under the
        // bundle key readIntentParams also reads.
        if (TextUtils.equals("mission_wallet_activity", getMissionActivityTag())) {
            Bundle bundle = new Bundle();
            bundle.putString("mission_activity_tag", "mission_hall_activity");
            Intent intent = new Intent(this, WalletActivity.class);
            intent.putExtra("mission_info_to_other_activity_intent_bundle_key", bundle);
            startActivity(intent);
        }

        EventBus.getDefault().post(new MissionTojiEvent("任务大厅首页----返回（离开任务大厅）", "1201157"));
        finish();
        // The transition override must follow finish() to take effect for this exit.
        applyBackTransition();
    }

    /**
     * 保存任务大厅的参数
     */
    private void saveParams() {
        MissionStoreSPParams saveParam = new MissionStoreSPParams(getHallUserId(), getAppName(), null, null, getMissionActivityTag());
        String param = JSON.toJSONString(saveParam);
        SharePreferenceUtil.putSharedValue(this, "mission_hall_activity", param);
    }

    /**
     * 查红点接口
     */
    private void checkRedPoint() {
        // The badge is hidden first, so it stays off when there is no user id, the request fails,
        // or the response is null.
        remindRedView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(getHallUserId())) {

            HashMap<String, String> map = new HashMap<>();
            map.put("receiverId", getHallUserId());
            // The same timestamp string goes into both the signed map and the JSON body, so the
            // signature matches. The map itself is only used for signing.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.timestampKey, timeStamp);
            map.put("layer", layer);
            map.put("appLogType", appLogType);
            String sign = UrlEncryption.sign(map);
            map.put("sign", sign);
            ReadLayerRed readLayerRed = new ReadLayerRed(userId, layer, sign, timeStamp, appLogType);
            String jsonReadLayerRed = JSON.toJSONString(readLayerRed);
            Logger.info("isRemindVisable", "isRemindVisable: " + jsonReadLayerRed);
            requestRedCount(jsonReadLayerRed);
        }
    }

    /**
     * 请求红点个数
     */
    private void requestRedCount(String jsonReadLayerRed) {
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.unreadLogByTypeUrl, jsonReadLayerRed, new OkHttpUICallback.ResultCallback<RedCount>() {
                @Override
                public void onSuccess(RedCount redCount) {
                    // getData() must be non-null for a non-null response. On error the badge stays
                    // hidden and hasRedPoint keeps its last value.
                    if (redCount != null) {
                        if (redCount.getData().size() > 0) {
                            remindRedView.setVisibility(View.VISIBLE);
                            hasRedPoint = true;
                            Logger.info(logTag, "OnSuccess: " + redCount.getData().size() + "有小红点");
                        } else {
                            remindRedView.setVisibility(View.GONE);
                            hasRedPoint = false;
                            Logger.info(logTag, "OnSuccess: " + redCount.getData().size() + "没有小红点");
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
