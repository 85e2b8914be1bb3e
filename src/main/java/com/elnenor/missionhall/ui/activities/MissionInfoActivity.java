/*
 * Shows the details of one mission and drives the single action button that receives the mission
 * or carries it out. onCreate reads the launch extras and, when the network is up, sends two
 * signed JSON requests. The detail response fills the banner, rewards, dates, HTML body, share
 * fields and button state, and the rule response builds a clickable agreement link. A tap checks
 * that the user has bound a mobile number, then either receives the mission, polling once a second
 * while the server answers PROCESSING, or acts by mission type through a share dialog, a video
 * link or an EventBus jump. Launch parameters are written to shared preferences in onDestroy and
 * read back by initData, and login or bind flags from the intent replay the tap once the detail
 * arrives.
 */
package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionJumpTask;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.missioninfo.jsonbean.MissionInfoFromHallPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.MissionInfoFromRecordPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.MissionInfoUnLoginFromHallPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.PostJsonOfRule;
import com.elnenor.missionhall.model.missioninfo.jsonbean.ReceiveMissionPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.TellClickAdvertise;
import com.elnenor.missionhall.model.missioninfo.normalbean.MissionHallShareValue;
import com.elnenor.missionhall.model.missioninfo.responsebean.BindMobileBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.MissionInfoBeanOfNormal;
import com.elnenor.missionhall.model.missioninfo.responsebean.ReceiveMissionBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.RuleBean;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.interact_gz.ShareIconUtil;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.utils.qr.QRCodeUtil;
import com.elnenor.missionhall.utils.qr.QRCodeUtil_other;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.views.ShareDialog;
import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 任务大厅任务详情页
 */
public class MissionInfoActivity extends HallBaseActivity implements View.OnClickListener {
    // 启动来自于不同页面的任务数据
    private String missionId, missionInstanceId, receiverId, appName, activityTag;
    // 任务类型
    private String pendingMissionType = "";
    // 显示banner图 Picasso
    private ImageView bannerImage;
    // 显示任务名称
    private TextView missionNameView;
    /**
     * Hidden by initViews; showAwardView shows it only for an award rule of type 3 whose amount is
     * above zero.
     */
    private TextView cashAmountView;
    /**
     * Works like the cash view but for award type 2; both stay hidden when the detail response
     * lists no matching rule.
     */
    private TextView integrationAmountView;
    private TextView couponAmountView;
    /**
     * Its text, background and enabled state are rewritten by updateButtonByStatus,
     * setActionButton and updateButtonLoading, so whichever of them runs last decides what the
     * user sees.
     */
    private Button missionButton;
    private TextView ruleTextView;
    /**
     * -1 means no mission instance is known, and buildShareUrl builds no link for it. It is filled
     * from the intent, from saved preferences, from the detail response and, when the receive call
     * returns an empty status, from the receive response.
     */
    private int missionInstanceIdInt = -1;
    private WebView webView;
    // 视图的根布局，加载加载动画时因为数据未返回不能操作布局故加一个布局上去
    private RelativeLayout rootLayout;
    // 加载中的动画
    private View loadingView;
    /**
     * Stays GONE until a successful detail response, so the page content is never visible while
     * the loading overlay is up.
     */
    private ScrollView scrollView;
    /**
     * Receives the offline layout when onCreate finds no network.
     */
    private RelativeLayout scrollContainer;

    // 返回按钮
    private ImageView backButton;
    // ToolBar的标题
    private TextView titleView;

    // 任务详情请求接口数据的初始化
    private String agreementMissionType = "AGREEMENT", missionStatus;
    /**
     * Compared against the status string from the detail response. nullStatus is the literal text
     * "null", which the status branches treat as a mission the user has not received yet.
     */
    private String waitingStatus = "WAITING", successStatus = "SUCCESS", runningStatus = "RUNNING";
    private String failStatus = "FAIL", offlineStatus = "OFFLINE", nullStatus = "null";
    // 任务类型
    private String newerType = "NEWER", formType = "FORM", discoverType = "DISCOVER";
    private String welfareType = "WELFARE", videoType = "VIDEO", expandType = "EXPAND";

    // 任务时间
    private TextView timeView;

    // 剩余人数
    private TextView remainingCountView;

    // 任务规则
    private String ruleText, ruleUrl;

    /**
     * Keys of the maps passed to UrlEncryption.sign; each request signs its own map together with
     * HttpConstant.timestampKey.
     */
    private String receiverIdKey = "receiverId", appNameKey = "appName", missionIdKey = "missionId";
    private String missionInstanceIdKey = "missionInstanceId";
    /**
     * Written by buildRuleRequestJson with the signature of its latest rule request.
     */
    private String ruleEncryptedParams;
    private String userIdKey = "userId";
    private String signKey = "sign";
    private String systemKey = "system";

    /**
     * shareUrl is the page address from the detail response. shareLinkedUrl is that address with
     * the instance-id query appended, and it is what every share option sends.
     */
    private String shareTitle, shareIcon, shareUrl, shareDesc, shareLinkedUrl;
    private ShareDialog shareDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ContentObserver smsObserver;
    /**
     * Set when the SMS share option is chosen; the observer counts an SMS change only within 20
     * seconds of this time.
     */
    private long smsSentTime;
    /**
     * Holds the smsSentTime of the last send the observer counted, so one share is logged at most
     * once. Both fields start at 0, so SMS changes before any share are ignored.
     */
    private long lastSmsTime;
    /**
     * Set when the page is reopened after login; it makes updateButtonState replay the button tap
     * once the detail has loaded.
     */
    private boolean loginPending;
    /**
     * Set when the page is reopened after the bind-mobile flow; the replay then also needs
     * bindMobileSuccess.
     */
    private boolean bindPending;
    private boolean bindMobileSuccess;
    /**
     * Overlay shown while the receive request is being polled, and hidden again when polling ends
     * or fails.
     */
    private View layerView;
    /**
     * Reward popup created by showRewardPopup; the face-to-face popup uses its own local instance.
     */
    private PopupWindow popupWindow;
    /**
     * Read from the launch bundle, where a missing value reads as 0, and used only to pick which
     * reward lines the popup shows.
     */
    private int score, cash;
    /**
     * The exact string "true" makes showRewardPopupIfNeeded open the reward popup; it is set to
     * "false" once the popup opens.
     */
    private String hasLogFlag;

    /**
     * Saved from the detail response. The link is opened for VIDEO missions, and the template and
     * index go into the EXPAND jump URI.
     */
    private String missionLink;
    private String missionTemplate;
    private String missionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 短信分享监听
        registerSmsObserver();
        // 接收传递的数据
        handleIntent(getIntent());
        // Without a network no request is sent: the offline layout replaces the loading view and
        // the button is hidden. rootLayout, loadingView, scrollContainer and missionButton must
        // already be bound by initViews at this point.
        if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            // 初始化加载布局
            Logger.d("MissionInfoActivity>>>", "initData: missionInstanceId = " + missionInstanceId);
            // Uses the ids from the intent or from saved preferences; no detail request is sent
            // when both missionInstanceId and missionId are empty.
            requestMissionInfo(appName, missionId, missionInstanceId, receiverId);
        } else {
            // rootLayout only supplies layout parameters here because attach is false; the view
            // itself is added to scrollContainer.
            View net_offView = LayoutInflater.from(this).inflate(R.layout.layout_net_off, rootLayout, false);
            rootLayout.removeView(loadingView);
            scrollContainer.addView(net_offView);
            missionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and overlays the loading view on rootLayout. The scroll content stays
     * hidden until applyNormalInfo gets a successful response, so nothing can be tapped on an
     * empty page.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mission_info_v2);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_mission_info);
        scrollContainer = (RelativeLayout) findViewById(R.id.rl_scrollview);
        titleView = (TextView) findViewById(R.id.hall_toolbar_title);
        backButton = (ImageView) findViewById(R.id.hall_toolbar_back);
        missionButton = (Button) findViewById(R.id.btn_domission_missioninfo);
        ruleTextView = (TextView) findViewById(R.id.tv_missionrule_info);
        bannerImage = (ImageView) findViewById(R.id.iv_banner_info);
        missionNameView = (TextView) findViewById(R.id.tv_MissionName);
        cashAmountView = (TextView) findViewById(R.id.tv_cash_amount);
        integrationAmountView = (TextView) findViewById(R.id.tv_integration_amount);
        couponAmountView = (TextView) findViewById(R.id.tv_coupon_amount);
        // Reward amounts start hidden; showAwardView reveals only those with a positive amount.
        cashAmountView.setVisibility(View.GONE);
        integrationAmountView.setVisibility(View.GONE);
        couponAmountView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview_missioninfo);
        loadingView = LayoutInflater.from(this).inflate(R.layout.item_loaddata_before, rootLayout, false);
        rootLayout.addView(loadingView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
        layerView = findViewById(R.id.view_layer_info);
        timeView = (TextView) findViewById(R.id.tv_time_info);
        remainingCountView = (TextView) findViewById(R.id.tv_remainingCount_info);
    }

    /**
     * Restores the launch parameters saved by an earlier instance of this page.
     */
    @Override
    protected void initData() {
        // 加载保存的参数
        loadSavedParams();
    }

    /**
     * Reads the JSON that saveParams stored under the preference key mission_info_activity and
     * copies its five fields into this activity. When nothing parses to an object, the fields keep
     * their current values.
     */
    private void loadSavedParams() {
        String missionStoreSPParams = (String) SharePreferenceUtil
                .getSharedValue(this, "mission_info_activity", "");
        MissionStoreSPParams missionStoreSPParams1 = JSON.parseObject(missionStoreSPParams, MissionStoreSPParams.class);
        if (missionStoreSPParams1 != null) {
            activityTag = missionStoreSPParams1.getActivityTag();
            appName = missionStoreSPParams1.getAppName();
            missionId = missionStoreSPParams1.getMissionId();
            missionInstanceId = missionStoreSPParams1.getMissionInstanceId();
            receiverId = missionStoreSPParams1.getReceiverId();
            if (missionInstanceId != null) {
                // The stored id must be a decimal integer string, otherwise Integer.valueOf
                // throws.
                missionInstanceIdInt = Integer.valueOf(missionInstanceId);
            }
        }
    }

    /**
     * Handles three optional extras in this order, and later ones override earlier ones: the data
     * bundle clears both pending flags, the login extra sets loginPending, and the bind extra sets
     * bindPending. For an intent carrying all three, the flags end as loginPending false and
     * bindPending true, with receiverId taken from the bind bundle when that bundle holds a
     * non-empty user id.
     */
    private void handleIntent(Intent intent) {
        // 处理启动参数
        if (intent.hasExtra("data")) {
            setBindFlags(false, false);
            Bundle passBundleData = intent.getBundleExtra("data");
            String appName = passBundleData.getString("appName");
            String userId = passBundleData.getString("userId");
            String missionId = passBundleData.getString("missionId");
            String missionInstanceId = passBundleData.getString("missionInstanceId");
            String activityTag = passBundleData.getString("mission_activity_tag");
            // Missing ints read as 0, which showRewardPopup treats as no reward of that kind.
            score = passBundleData.getInt("score");
            cash = passBundleData.getInt("cash");
            // Only the exact string "true" triggers the reward popup after the detail loads.
            hasLogFlag = passBundleData.getString("hasLog");
            this.appName = appName;
            this.receiverId = userId;
            this.missionId = missionId;
            this.missionInstanceId = missionInstanceId;
            this.activityTag = activityTag;
            if (missionInstanceId != null) {
                // Must be a decimal integer string, otherwise Integer.valueOf throws.
                missionInstanceIdInt = Integer.valueOf(missionInstanceId);
            }
            Logger.d("MissionInfoActivity", "getIntentParams: ----------------activityTag = " + activityTag);
        }
        if (intent.hasExtra("gz_start_misson_activity_from_login_intent_key")) {
            String userId = intent.getStringExtra("gz_start_misson_activity_from_login_intent_key");
            Logger.d("MissionInfoActivity", "getIntentParams: ------- info------userId = " + userId);
            // The user id returned by the login flow becomes the receiver, so the replayed tap in
            // updateButtonState takes the logged-in path.
            receiverId = userId;
            setBindFlags(true, false);
        }
        if (intent.hasExtra("gz_start_misson_activity_from_bindmobile_intent_key")) {
            Bundle bundle1 = intent.getBundleExtra("gz_start_misson_activity_from_bindmobile_intent_key");
            // Decides in updateButtonState whether the pending tap is replayed; false only clears
            // the flag.
            bindMobileSuccess = bundle1.getBoolean("mission_bindmobile_success");
            String userId = bundle1.getString("mission_bindmobile_userId");
            // An empty user id keeps the receiverId already set by the data bundle or by saved
            // preferences.
            if (!TextUtils.isEmpty(userId)) {
                receiverId = bundle1.getString("mission_bindmobile_userId");
            }
            setBindFlags(false, true);
        }

    }

    @Override
    protected void initListeners() {
        missionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        titleView.setText("\u4efb\u52a1\u8be6\u60c5");
    }

    /**
     * Sends the detail and rule requests one after the other without waiting. Their callbacks are
     * independent, so either may arrive first, and each fills only its own views.
     */
    private void requestMissionInfo(String appName, String missionId, String missionInstanceId, String receiverId) {
        requestNormalInfo(appName, missionId, missionInstanceId, receiverId);
        requestRuleInfo();
    }

    private void requestNormalInfo(String appName, String missionId, String missionInstanceId, String receiverId) {
        String normalRequestJson = buildNormalRequestJson(appName, missionId, missionInstanceId, receiverId);
        // Null comes back only when both missionInstanceId and missionId are empty, and then no
        // detail request is sent.
        if (normalRequestJson != null) {
            postNormalInfo(normalRequestJson);
        }
    }

    private void requestRuleInfo() {
        String ruleInfo = buildRuleRequestJson();
        // The rule request depends on no mission id, so it is built the same way for every launch.
        if (ruleInfo != null) {
            postRuleInfo(ruleInfo);
        }
    }

    /**
     * Success goes to applyNormalInfo. A network error is ignored, so the loading overlay stays
     * and the content stays hidden.
     */
    private void postNormalInfo(final String normalRequestJson) {
        Logger.i("MissionInfoActivity>>>", "getDataOfNormalFromNet" + normalRequestJson);
        Logger.i("MissionInfoActivity>>>", "getDataOfNormalFromNet" + HttpConstant.missionDefineDetailUrl);
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.missionDefineDetailUrl, normalRequestJson,
                    new OkHttpUICallback.ResultCallback<MissionInfoBeanOfNormal>() {
                        @Override
                        public void onSuccess(MissionInfoBeanOfNormal mission_info_bean) {
                            applyNormalInfo(mission_info_bean);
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
     * The request JSON is passed along only so applyRuleText can log it; a network error leaves
     * the rule text view untouched.
     */
    private void postRuleInfo(final String ruleRequestJson) {
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.agreementUrl, ruleRequestJson,
                    new OkHttpUICallback.ResultCallback<RuleBean>() {
                        @Override
                        public void onSuccess(RuleBean ruleBean) {
                            Logger.i("MissionInfoActivity>>>", "RuleBean" + ruleBean.toString());
                            applyRuleText(ruleBean, ruleRequestJson);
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
     * Picks one of three request shapes by which ids are present. An instance id wins; otherwise
     * receiver plus mission id gives the hall request; otherwise a mission id alone gives the
     * logged-out request; with neither id the result is null. For example, with missionInstanceId
     * and receiverId empty and missionId "12", it signs {timestamp, appName, missionId=12} and
     * serializes the logged-out bean.
     */
    private String buildNormalRequestJson(String appName, String missionId, String missionInstanceId, String receiverId) {
        String missionRequestJson = null;
        HashMap<String, String> missionMap = new HashMap<>();
        MissionInfoUnLoginFromHallPostBean missionInfoUnLoginFromHallPostBean = null;
        MissionInfoFromHallPostBean missionInfoFromHallPostBean = null;
        MissionInfoFromRecordPostBean missionInfoFromRecordPostBean = null;
        // The same timestamp goes into the signed map and onto the bean, so the body carries the
        // value the signature covers.
        String timestamp = String.valueOf(System.currentTimeMillis());
        missionMap.put(HttpConstant.timestampKey,timestamp);
        if (!TextUtils.isEmpty(missionInstanceId)) {
            missionMap.put(missionInstanceIdKey, missionInstanceId);
            final String encryptedParams = UrlEncryption.sign(missionMap);
            missionInfoFromRecordPostBean = new MissionInfoFromRecordPostBean(
                    Integer.valueOf(missionInstanceId), encryptedParams);
            missionInfoFromRecordPostBean.setTimestamp(timestamp);
        } else if (!TextUtils.isEmpty(receiverId) && !TextUtils.isEmpty(missionId)) {
            missionMap.put(appNameKey, appName);
            missionMap.put(receiverIdKey, receiverId);
            missionMap.put(missionIdKey, missionId);
            final String encryptedParams = UrlEncryption.sign(missionMap);
            missionInfoFromHallPostBean = new MissionInfoFromHallPostBean(
                    Integer.valueOf(missionId), Integer.valueOf(receiverId), appName, encryptedParams);
            missionInfoFromHallPostBean.setTimestamp(timestamp);
        } else {
            if (TextUtils.isEmpty(missionId)) {
                // Returns null so that requestNormalInfo sends nothing.
                return missionRequestJson;
            }
            missionMap.put(appNameKey, appName);
            missionMap.put(missionIdKey, missionId);

            final String encryptedParams = UrlEncryption.sign(missionMap);
            missionInfoUnLoginFromHallPostBean = new MissionInfoUnLoginFromHallPostBean(
                    Integer.valueOf(missionId), appName, encryptedParams);
            missionInfoUnLoginFromHallPostBean.setTimestamp(timestamp);
        }
        // Exactly one of the three beans is non-null at this point, so only one branch below sets
        // the result; the others just log.
        if (missionInfoFromRecordPostBean != null) {
            missionRequestJson = JSON.toJSONString(missionInfoFromRecordPostBean);
        } else {
            Logger.d("MissionInfoActivity", "getNormalRequestJson: missionInfoFromRecordPostBean == null");
        }
        if (missionInfoFromHallPostBean != null) {
            missionRequestJson = JSON.toJSONString(missionInfoFromHallPostBean);
        } else {
            Logger.d("MissionInfoActivity", "getNormalRequestJson: missionInfoFromHallPostBean == null");
        }
        if (missionInfoUnLoginFromHallPostBean != null) {
            missionRequestJson = JSON.toJSONString(missionInfoUnLoginFromHallPostBean);
        } else {
            Logger.d("MissionInfoActivity", "getNormalRequestJson: missionInfoUnLoginFromHallPostBean == null");
        }
        return missionRequestJson;
    }

    /**
     * Signs paramType AGREEMENT plus a timestamp and serializes both, with the signature, into a
     * PostJsonOfRule. The constructor's third argument reads the clock a second time, while
     * setTimestamp receives the value that was signed.
     */
    private String buildRuleRequestJson() {
        final HashMap<String, String> rulemap = new HashMap<>();
        rulemap.put("paramType", agreementMissionType);
        String timestamp = String.valueOf(System.currentTimeMillis());
        rulemap.put(HttpConstant.timestampKey,timestamp);
        // Kept in a field as well as put into the body.
        ruleEncryptedParams = UrlEncryption.sign(rulemap);
        PostJsonOfRule ruleJson = new PostJsonOfRule(agreementMissionType, ruleEncryptedParams,
                String.valueOf(System.currentTimeMillis()));
        ruleJson.setTimestamp(timestamp);
        String ruleRequestJson = JSON.toJSONString(ruleJson);
        if (ruleJson == null) {
            Logger.d("MissionInfoActivity", "ruleJson == null");
        }
        return ruleRequestJson;
    }

    /**
     * Does nothing unless the response reports success, so a failed response leaves the loading
     * overlay in place. The order matters: updateButtonByStatus stores missionStatus,
     * applyShareParams builds shareLinkedUrl and setMissionType stores the type, all before
     * updateButtonState may replay a tap that reads them.
     */
    private void applyNormalInfo(MissionInfoBeanOfNormal normalInfoBean) {
        if (normalInfoBean.isSuccess()) {
            rootLayout.removeView(loadingView);
            scrollView.setVisibility(View.VISIBLE);
            loadBanner(normalInfoBean);
            showMissionName(normalInfoBean);
            showTime(normalInfoBean);
            showAwardRules(normalInfoBean);
            showRemainingCount(normalInfoBean);
            applyTaskLinks(normalInfoBean);
            loadContentHtml(normalInfoBean);
            updateButtonByStatus(normalInfoBean);
            applyShareParams(normalInfoBean);
            setMissionType(normalInfoBean.getData().getMissionType());
            // A pending login or bind tap is not replayed for a mission that is offline or already
            // completed, and in that case the flags stay set.
            if(!TextUtils.equals(missionStatus,offlineStatus) && !TextUtils.equals(missionStatus,successStatus)) {
                updateButtonState();
            }
            // Runs on every successful detail response; hasLogFlag decides whether anything opens.
            showRewardPopupIfNeeded();
        }
    }

    /**
     * Stored for later taps: handleMissionType opens the link for VIDEO and builds the jump URI
     * from index and template for EXPAND.
     */
    private void applyTaskLinks(MissionInfoBeanOfNormal normalInfoBean) {
        missionLink = normalInfoBean.getData().getLink();
        missionTemplate = normalInfoBean.getData().getTemplate();
        missionIndex = normalInfoBean.getData().getIndex();
        Logger.d("MissionInfoActivity","setMissionTask  :"+missionLink+"template :"+missionTemplate+"index  :"+missionIndex);
    }

    /**
     * Posts showRewardPopup 600 ms later on this thread's looper, then sets the flag to "false" so
     * a later call does not open it again. The post goes to a fresh Handler rather than
     * delayHandler, so onDestroy does not remove it.
     */
    private void showRewardPopupIfNeeded() {
        if(!TextUtils.isEmpty(hasLogFlag) && hasLogFlag.equals("true")){
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRewardPopup();
                        hasLogFlag="false";
                        }
                    },600);
        }
    }

    /**
     * Replays a tap that was interrupted by login or mobile binding. After login the tap runs only
     * when a receiverId came back; after binding it runs only when binding succeeded. Each flag is
     * cleared whether or not the tap runs.
     */
    private void updateButtonState() {
        if(isLoginPending()){
            if(TextUtils.isEmpty(receiverId)){
                setHasLaunchData(false);
            }else{
                onMissionButtonClick();
                setHasLaunchData(false);
            }
        }
        if(isBindPending()){
            if(bindMobileSuccess){
                onMissionButtonClick();
                setBindPending(false);
            }else{
                setBindPending(false);
            }
        }
    }

    /**
     * Read by checkBindMobile and receiveMission to pick the action for this mission's type.
     */
    public void setMissionType(String missionType) {
        this.pendingMissionType= missionType;
    }

    /**
     * Copies the share title, description, icon and page address from the response, then rebuilds
     * shareLinkedUrl with the instance id the server reports. The icon is downloaded ahead of time
     * through ShareIconUtil only when its address is non-empty.
     */
    private void applyShareParams(MissionInfoBeanOfNormal normalInfoBean) {
        String appHtmlUrl = normalInfoBean.getData().getAppHtmlUrl();
        String shareDesc = normalInfoBean.getData().getShareDesc();
        String shareTitle = normalInfoBean.getData().getShareTitle();
        String shareIcon = normalInfoBean.getData().getShareIcon();
        Logger.d("MissionInfoActivity","setShareParams: appHtmlUrl = "+appHtmlUrl+" shareDesc = "+shareDesc+
                " shareTitle = "+shareTitle+" shareIcon = "+shareIcon);
        int missionInstanceId = normalInfoBean.getData().getMissionInstanceId();
        this.shareUrl = appHtmlUrl;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareIcon = shareIcon;
        // The server's instance id replaces the one from the intent or preferences, and
        // reportAdvertiseClick later sends it.
        this.missionInstanceIdInt = missionInstanceId;
        buildShareUrl(missionInstanceId);
        if(!TextUtils.isEmpty(shareIcon)) {
            ShareIconUtil.downloadShareIcon(this, shareIcon);
        }
    }

    /**
     * Picasso loads the banner asynchronously into bannerImage.
     */
    private void loadBanner(MissionInfoBeanOfNormal normalInfoBean) {
        Picasso.with(this).load(Uri.parse(normalInfoBean.getData().getPic())).into(bannerImage);
    }

    /**
     * Each award rule is shown in turn; when two rules share a type, the later rule's amount
     * replaces the earlier text.
     */
    private void showAwardRules(MissionInfoBeanOfNormal normalInfoBean) {
        List<MissionInfoBeanOfNormal.DataBean.AwardRuleBean> awardRule = normalInfoBean.getData().getAwardRule();
        for (MissionInfoBeanOfNormal.DataBean.AwardRuleBean awardRuleBean : awardRule) {
            int awardType = awardRuleBean.getAwardType();
            showAwardView(awardType,awardRuleBean);
        }
    }

    /**
     * Type 2 shows the amount with an escaped unit suffix in the integration view, and type 3
     * shows it with another suffix in the cash view. Any other type, or an amount of zero or less,
     * leaves the views as they are. For example, amount 50 with type 3 makes the cash view visible
     * with 50 followed by its suffix.
     */
    private void showAwardView(int awardType, MissionInfoBeanOfNormal.DataBean.AwardRuleBean awardRuleBean) {
        if(awardType == 2){
            if(awardRuleBean.getAmount() > 0){
                integrationAmountView.setVisibility(View.VISIBLE);
                integrationAmountView.setText(awardRuleBean.getAmount() + "\u5206");
                Logger.d("MissionInfoActivity","initAwardView: awardType = "+awardType);
            }
        }
        if(awardType == 3){
            if(awardRuleBean.getAmount() > 0){
                cashAmountView.setVisibility(View.VISIBLE);
                cashAmountView.setText(awardRuleBean.getAmount() + "\u5143");
                Logger.d("MissionInfoActivity","initAwardView: awardType = "+awardType);
            }
        }
    }

    private void showMissionName(MissionInfoBeanOfNormal normalInfoBean) {
        String missionName = normalInfoBean.getData().getMissionName();
        missionNameView.setText(missionName);
    }

    /**
     * Shows the available count between an escaped prefix and suffix, separated by spaces; a count
     * of 8 gives the prefix, " 8 ", then the suffix.
     */
    private void showRemainingCount(MissionInfoBeanOfNormal normalInfoBean) {
        normalInfoBean.getData().getTotalSnapshot();
        int availableCount = normalInfoBean.getData().getAvailableCount();
        remainingCountView.setText("\u5269\u4f59" + " " + availableCount + " " + "\u540d");
    }

    /**
     * Begin and end are epoch milliseconds, formatted as yyyy.MM.dd in the device's default time
     * zone and joined by "-" after an escaped label. A mission that begins and ends on the same
     * day shows the same date twice.
     */
    private void showTime(MissionInfoBeanOfNormal normalInfoBean) {
        long beginTime = normalInfoBean.getData().getBeginTime();
        long endTime = normalInfoBean.getData().getEndTime();
        Logger.d("MissionInfoActivity", "TIME>>>>" + beginTime + ">>>>" + endTime);
        SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd");
        String begin = date.format(new Date(beginTime));
        String end = date.format(new Date(endTime));
        timeView.setText("\u65f6\u95f4" + " " + begin + "-" + end);
    }

    /**
     * Wraps the server's HTML fragment in a page that turns off telephone-number detection and
     * sets padding, text and image styles, then loads it with no base URL. Every literal "<br/>"
     * is removed first, while other forms such as "<br>" are kept.
     */
    private void loadContentHtml(MissionInfoBeanOfNormal normalInfoBean) {
        String infoContent = normalInfoBean.getData().getContentList();
        Logger.d("MissionInfoActivity", "setWebViewInfoContent: infoContent = " + infoContent);
        String infolist = "<head><meta name=\"format-detection\" content=\"telephone=no\" /></head>" +
                "<style>*{padding: 0;margin: 0}#webview_content_wrapper{margin: 10px 15px 0 15px;}p{color: #333" +
                "333;line-height: 1.86em;font-size:14px;opacity: 1;}img {margin-top: 13px;margin-bottom: 15px" +
                ";width: 100%;}</style><body><div id='webview_content_wrapper'>" + infoContent.replaceAll("<br/>", "")
                + "</div></body>";
        webView.loadDataWithBaseURL(null, infolist, "text/html", "UTF-8", null);
    }


    /**
     * Only a successful response changes the view. Among the returned key/value entries, the one
     * keyed "text" becomes ruleText and the one keyed "url" becomes ruleUrl, and a later duplicate
     * key wins. The range from the first 《 to the last 》 becomes clickable and gray; for "read 《A》
     * and 《B》" the range covers "《A》 and 《B》", both brackets included.
     */
    private void applyRuleText(RuleBean ruleBean, String ruleRequestJson) {
        Logger.d("MissionInfoActivity", "setDataToViewOfRule :"+ruleRequestJson+">>>"+ruleBean);
        if (ruleBean.isSuccess()) {
            Logger.d("MissionInfoActivity", ruleBean.toString());
            for (int i = 0; i < ruleBean.getData().size(); i++) {
                if (ruleBean.getData().get(i).getParamKey().equals("text")) {
                    ruleText = ruleBean.getData().get(i).getMissionParamValue();
                } else if (ruleBean.getData().get(i).getParamKey().equals("url")) {
                    ruleUrl = ruleBean.getData().get(i).getMissionParamValue();
                }
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ruleText);
            int start = ruleText.indexOf("《");
            // setSpan's end is exclusive, so the +1 keeps the closing bracket inside the span.
            int end = ruleText.lastIndexOf("》") + 1;
            ArgumentTextClick argumentTextClick = new ArgumentTextClick();
            spannableStringBuilder.setSpan(argumentTextClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpan.
            ruleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ruleTextView.setText(spannableStringBuilder);
        }
    }

    /**
     * Opens AgreementActivity with ruleUrl read at click time, so it uses the url from the latest
     * rule response.
     */
    private class ArgumentTextClick extends ClickableSpan {

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString(KeyConstant.agreementKey, ruleUrl);
            startActivityWithData(AgreementActivity.class, bundle);
            applyForwardTransition();
        }

        /**
         * Replaces the default link look with gray text and no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#6c6c6c"));
            ds.setUnderlineText(false);    //去掉下划线
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 根据任务状态和时间，设置按钮的文字和可用状态
    private void updateButtonByStatus(MissionInfoBeanOfNormal bean) {
        // Both ends of the time window are inclusive: with begin 1000, end 2000 and the clock at
        // 2000, the in-window branch is taken. missionStatus is stored here and later read by
        // applyNormalInfo and onStatusAction.
        long beginTime = bean.getData().getBeginTime();
        long endTime = bean.getData().getEndTime();
        long currentTime = System.currentTimeMillis();
        missionStatus = bean.getData().getStatus();
        String missionType = bean.getData().getMissionType();
        // 当前时间在活动时间内
        if(beginTime <= currentTime && endTime >= currentTime){
            // Inside the window, the six status checks are separate ifs on one value, so at most
            // one matches; an unknown status leaves the button as it was.
            if(TextUtils.equals(missionStatus, nullStatus)){        // 表示还没有领取这个任务
                setActionButton(true, "\u9886\u53d6\u4efb\u52a1");
            }
            if(TextUtils.equals(missionStatus, failStatus)){        // 表示任务失败
                setActionButton(true, "\u53c2\u4e0e\u6d3b\u52a8");
            }
            if(TextUtils.equals(missionStatus, offlineStatus)){     // 表示任务结束
                setActionButton(false, "\u4efb\u52a1\u5df2\u7ed3\u675f");
            }
            if(TextUtils.equals(missionStatus, waitingStatus)){ // 表示等待审核
                setActionButton(true, "\u53c2\u4e0e\u6d3b\u52a8");
            }
            if(TextUtils.equals(missionStatus, successStatus)){ // 表示任务成功
                setActionButton(false, "\u4efb\u52a1\u5df2\u5b8c\u6210");
            }
            if(TextUtils.equals(missionStatus, runningStatus)){ // 表示任务尚未完成
                // The label comes from getActionText, which is empty for FORM, DISCOVER, WELFARE
                // and unknown types.
                setActionButton(true, getActionText(missionType));
            }
        }else {
            // Not started yet: the button is disabled with its own color and label, whatever the
            // status.
            if(beginTime > currentTime){
                missionButton.setEnabled(false);
                missionButton.setBackgroundResource(R.color.mission_info_btn_no_start);
                missionButton.setText("\u5c1a\u672a\u5f00\u59cb\u656c\u8bf7\u671f\u5f85");
            }
            // Already ended: the button is disabled with the out-of-date color and a label chosen
            // by status. RUNNING, SUCCESS and WAITING each get their own text, while "null" and
            // every other status get the ended text.
            if(endTime < currentTime) {
                if(TextUtils.equals(missionStatus,nullStatus)){
                    missionButton.setEnabled(false);
                    missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
                    missionButton.setText("\u4efb\u52a1\u5df2\u7ed3\u675f");
                }else if(TextUtils.equals(missionStatus, runningStatus)){
                    missionButton.setEnabled(false);
                    missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
                    missionButton.setText("\u4efb\u52a1\u5931\u8d25");
                }else if(TextUtils.equals(missionStatus, successStatus)){
                    missionButton.setEnabled(false);
                    missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
                    missionButton.setText("\u4efb\u52a1\u5df2\u5b8c\u6210");
                }else if(TextUtils.equals(missionStatus, waitingStatus)){
                    missionButton.setEnabled(false);
                    missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
                    missionButton.setText("\u4efb\u52a1\u5f85\u5ba1\u6838");
                }else{
                    missionButton.setEnabled(false);
                    missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
                    missionButton.setText("\u4efb\u52a1\u5df2\u7ed3\u675f");
                }
            }
        }
    }

    /**
     * Enabled buttons get the pressed-state selector and disabled ones the flat out-of-date color;
     * the text is set in both cases.
     */
    private void setActionButton(boolean clickable, String text) {
        if(clickable) {
            missionButton.setEnabled(true);
            missionButton.setBackgroundResource(R.drawable.selector_mission_info_btn_bg);
        }else{
            missionButton.setEnabled(false);
            missionButton.setBackgroundResource(R.color.mission_info_btn_out_date);
        }
        missionButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Serves the action button, the toolbar back button and the seven share-dialog options,
        // which showShareDialog wires to this listener.
        int id = v.getId();
        if (id == R.id.btn_domission_missioninfo) {
            // 参与活动按钮
            onMissionButtonClick();
        } else if (id == R.id.id_tv_share_cancle   // 取消分享
                || id == R.id.id_tv_share_wx       // 微信分享
                || id == R.id.id_tv_share_wx_friendcircle  // 朋友圈分享
                || id == R.id.id_tv_share_qq   // QQ分享
                || id == R.id.id_tv_share_weibo    // 微博分享
                || id == R.id.id_tv_share_facetoface   // 面对面分享
                || id == R.id.id_tv_share_short_msg) {  // 短信分享
            onShareOptionClick(id);
        } else if (id == R.id.hall_toolbar_back) {
            // 返回按钮
            onBackAction();
        }
    }

    /**
     * With a receiverId, the tap goes on to the mobile-binding check. Without one, the host's
     * login listener is asked to log in with this page's tag and the page finishes. If no listener
     * is registered, the tap only logs.
     */
    private void onMissionButtonClick() {
        if(!TextUtils.isEmpty(receiverId)) {
            checkBindMobile(receiverId);
        }else{
            if(HallCallBack.getInstance().loginListener != null){
                HallCallBack.getInstance().loginListener.onLogin("mission_info_activity");
                // The WebView is destroyed before finishing; onDestroy later wraps its own destroy
                // call in a catch.
                if(webView != null)webView.destroy();
                applyForwardTransition();
                finish();
            }else{
                Logger.d("MissionInfoActivity","onClick: HallCallBack.getInstance().onLoginListener == null");
            }
        }
    }

    /**
     * Posts a tracking event, then returns to the page named by activityTag. The hall page gets
     * the user, app name and this page's tag in a bundle, while the record page is started
     * plainly. Any other tag, including null, only posts the event and the activity stays open.
     */
    private void onBackAction() {
        // MissionInfo页---返回（离开任务详情）
        EventBus.getDefault().post(new MissionTojiEvent(
                "\u4efb\u52a1\u8be6\u60c5\u9875----\u8fd4\u56de\uff08\u79bb\u5f00\u4efb\u52a1\u8be6\u60c5\uff09", "1201159"));
        if (TextUtils.equals(activityTag, "mission_hall_activity")) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", receiverId);
            bundle.putString("appName", appName);
            bundle.putString("mission_activity_tag", "mission_info_activity");
            Intent intent = new Intent(this, HallActivity.class);
            intent.putExtra("mission_info_to_other_activity_intent_bundle_key", bundle);
            startActivity(intent);
            applyBackTransition();
            finish();
        }
        if (TextUtils.equals(activityTag, "mission_record_activity")) {
            Logger.d("MissionInfoActivity", "onBack: ----------------back to record------------");
            startActivity(new Intent(this, MissionRecordActivity.class));
            applyBackTransition();
            finish();
        }
    }

    /**
     * Sends a signed GET with userId and timestamp; the signature is computed before the sign key
     * is added, so it covers only those two. If the response succeeds but data is false, the
     * host's bind listener takes over and this page finishes; if data is true, the tap proceeds
     * with the stored type and status. An unsuccessful response does nothing, and a network error
     * shows a toast.
     */
    private void checkBindMobile(final String receiverId) {
        HashMap<String, String> bindMap = new HashMap<>();
        bindMap.put(userIdKey, receiverId);
        bindMap.put(HttpConstant.timestampKey,String.valueOf(System.currentTimeMillis()));
        final String sign = UrlEncryption.sign(bindMap);
        bindMap.put(signKey, sign);
        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.hasBindMobileUrl, bindMap,
                    new OkHttpUICallback.ResultCallback<BindMobileBean>() {
                        @Override
                        public void onSuccess(BindMobileBean bindMobileBean) {
                            Logger.d("MissionInfoActivity", "----------onSuccess: 绑定手机号  result = " + bindMobileBean.toString());
                            if (bindMobileBean.isSuccess()) {
                                if (!bindMobileBean.isData()) {
                                    HallCallBack.getInstance().bindMobileListener.onBindMobile("mission_info_activity");
                                    applyForwardTransition();
                                    finish();
                                } else {
                                    onStatusAction(pendingMissionType, missionStatus);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            Toast.makeText(MissionInfoActivity.this,
                                    "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status string "null" means the mission has not been received yet, so a tap receives it
     * and posts a tracking event; any other status goes straight to the type's action.
     */
    private void onStatusAction(String missionType, String status) {
        if (TextUtils.equals(status, nullStatus)) {
            receiveMission(receiverId, missionId, appName);
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u9886\u53d6\u4efb\u52a1", "1201158"));
        } else {
            handleMissionType(missionType, status);
        }
    }

    /**
     * NEWER opens the share dialog, VIDEO opens missionLink with ACTION_VIEW and reports the
     * click, and EXPAND posts a MissionJumpTask and closes the page. FORM, DISCOVER and WELFARE do
     * nothing.
     */
    private void handleMissionType(String missionType, String status) {
        if(TextUtils.equals(missionType, newerType)) {
            showShareDialog();
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u9080\u8bf7\u5206\u4eab\uff08\u53c2\u4e0e\u4efb\u52a1\uff09", "1201230"));
        }
        if(TextUtils.equals(missionType, formType)) {

        }
        if(TextUtils.equals(missionType, discoverType)) {

        }
        if(TextUtils.equals(missionType, welfareType)) {

        }
        if(TextUtils.equals(missionType, videoType)){
            Uri videoUri = Uri.parse(missionLink);
            startActivity(new Intent(Intent.ACTION_VIEW, videoUri));
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u7acb\u5373\u89c2\u770b\uff08\u53c2\u4e0e\u4efb\u52a1\uff09","1201232"));
            reportAdvertiseClick();
        }
        if(TextUtils.equals(missionType, expandType)) {
            // With index "3" and template "9", the URI ends in ?index=3&templateId=9; a null value
            // would appear as the text "null".
            StringBuffer buffer = new StringBuffer("jane://action_model/?index=").append(missionIndex).append("&templateId=").append(missionTemplate);
            String missionJumpUriStr = buffer.toString().trim();
            Logger.d("MissionInfoActivity","missionjump"+missionJumpUriStr);
            EventBus.getDefault().post(new MissionJumpTask(missionJumpUriStr));
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u53c2\u4e0e\u6d3b\u52a8\uff08\u53c2\u4e0e\u4efb\u52a1\uff09", "1201231"));
            finish();
            applyForwardTransition();
        }
    }

    /**
     * Reports a video-mission click for this receiver and instance. Only an empty receiverId skips
     * the report, because the instance id comes from an int and is never empty, so -1 would be
     * sent as "-1".
     */
    private void reportAdvertiseClick() {
        String missionInstanceIdInt = String.valueOf(this.missionInstanceIdInt);
        if(!TextUtils.isEmpty(receiverId) && !TextUtils.isEmpty(missionInstanceIdInt)){
            HashMap<String, String> adMap = new HashMap<>();
            adMap.put("receiverId",receiverId);
            adMap.put("missionInstanceId",missionInstanceIdInt);
            String timestamp = String.valueOf(System.currentTimeMillis());
            adMap.put(HttpConstant.timestampKey,timestamp);
            String sign = UrlEncryption.sign(adMap);
            // The body carries the same timestamp that was signed.
            String advertiseJson = JSON.toJSONString(new TellClickAdvertise(receiverId,missionInstanceIdInt,sign,timestamp));
            Logger.d("MissionInfoActivity","advertiseJson"+advertiseJson);
            postAdvertise(advertiseJson);
        }
    }

    /**
     * The response is only logged and a network error is ignored, so the report never changes the
     * page.
     */
    private void postAdvertise(final String advertiseJson) {
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.invokeVideoMissionUrl, advertiseJson,
                    new OkHttpUICallback.ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.d("MissionInfoActivity","advertiseJson"+o.toString());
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
     * Signs receiver, mission, app name, platform and timestamp, then posts them as a
     * ReceiveMissionPostBean. receiverId and missionId must be decimal integer strings because the
     * body carries them as ints. On a network error, the overlay is hidden, the button returns to
     * its receive label and a toast is shown.
     */
    private void receiveMission(final String receiverId, final String missionId, final String appName) {
        HashMap<String, String> receiveMap = new HashMap<>();
        receiveMap.put(receiverIdKey, String.valueOf(receiverId));
        receiveMap.put(missionIdKey, String.valueOf(missionId));
        receiveMap.put(appNameKey, appName);
        receiveMap.put(systemKey, KeyConstant.androidPlatform);
        final String timestamp = String.valueOf(System.currentTimeMillis());
        receiveMap.put(HttpConstant.timestampKey,timestamp);
        String encryptedParams = UrlEncryption.sign(receiveMap);
        ReceiveMissionPostBean receiveMissionPostBean = new ReceiveMissionPostBean(
                Integer.valueOf(receiverId), Integer.valueOf(missionId), appName, encryptedParams,
                KeyConstant.androidPlatform);
        receiveMissionPostBean.setTimestamp(timestamp);
        String receiveMissionPostJson = JSON.toJSONString(receiveMissionPostBean);
        Logger.d("MissionInfoActivity", "receiveMission: url = " + HttpConstant.createMissionInstanceUrl + " ; receiveMissionPostJson = "
        + receiveMissionPostJson);
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.createMissionInstanceUrl, receiveMissionPostJson,
                    new OkHttpUICallback.ResultCallback<ReceiveMissionBean>() {
                        @Override
                        public void onSuccess(ReceiveMissionBean receiveMissionBean) {
                            Logger.d("MissionInfoActivity", "onSuccess: ------- 领取任务 = " + receiveMissionBean.toString());
                            if(receiveMissionBean.isSuccess()){
                                if (receiveMissionBean.isSuccess()) {
                                    // An empty status means the instance was created, so its id is
                                    // adopted; for other statuses such as PROCESSING, the previous
                                    // id is kept.
                                    if (TextUtils.isEmpty(receiveMissionBean.getData().getStatus())) {
                                        missionInstanceIdInt = receiveMissionBean.getData().getMissionInstanceId();
                                    }
                                    // The type passed on is the one stored from the detail
                                    // response.
                                    handleReceiveResult(missionInstanceIdInt,receiveMissionBean.getData().getStatus(),pendingMissionType);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            layerView.setVisibility(View.GONE);
                            setActionButton(true, "\u9886\u53d6\u4efb\u52a1");
                            Toast.makeText(MissionInfoActivity.this,
                                    "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PROCESSING puts the button into its loading state and schedules another receive attempt. Any
     * other status, including empty, restores the button, marks the mission RUNNING, rebuilds the
     * share link for id and runs the type's action. For example, PROCESSING followed by a retry
     * that answers an empty status with id 88 leaves shareLinkedUrl as shareUrl plus
     * ?missionInstanceId=88 and, for NEWER, opens the share dialog.
     */
    private void handleReceiveResult(int id,String status,String missionType){
        if(TextUtils.equals(status, "PROCESSING")) {
            updateButtonLoading(status, missionType);
        }else {
            updateButtonLoading("",missionType);
            this.missionStatus = runningStatus;
            buildShareUrl(id);
            handleMissionType(missionType,missionStatus);
        }
    }

    /**
     * A non-empty status shows the overlay, disables the button and sends message 201 to
     * delayHandler after 1000 ms, which calls receiveMission again. Each PROCESSING answer
     * schedules one more attempt, so polling goes on until another status or an error arrives.
     */
    private void updateButtonLoading(String status, String missionType) {
        if(!TextUtils.isEmpty(status)){
            layerView.setVisibility(View.VISIBLE);
            missionButton.setEnabled(false);
            missionButton.setText("\u9886\u53d6\u4e2d\u00b7\u00b7\u00b7");
            delayHandler.sendEmptyMessageDelayed(201,1*1000);
        }else{
            layerView.setVisibility(View.GONE);
            missionButton.setEnabled(true);
            missionButton.setText(getActionText(missionType));
        }
    }

    /**
     * Only NEWER, VIDEO and EXPAND have labels; other types, including null, give an empty string.
     */
    private String getActionText(String missionType){
        String s = "";
        if(TextUtils.equals(missionType,newerType)){
            s = "\u9080\u8bf7\u5206\u4eab";
        }
        if(TextUtils.equals(missionType,"FORM")){
        }
        if(TextUtils.equals(missionType,"DISCOVER")){
        }
        if(TextUtils.equals(missionType,"WELFARE")){
        }
        if(TextUtils.equals(missionType,"VIDEO")){
            s = "\u7acb\u5373\u89c2\u770b";
        }
        if(TextUtils.equals(missionType,"EXPAND")){
            s = "\u53c2\u4e0e\u6d3b\u52a8";
        }
        return s;
    }

    /**
     * Needs the page address from the detail response and a known instance id; otherwise
     * shareLinkedUrl keeps its previous value, which is null at first. With shareUrl "page" and id
     * 42 the result is "page?missionInstanceId=42". The query is always appended with "?",
     * whatever shareUrl already contains.
     */
    private void buildShareUrl(int missionInstanceId){
        if(shareUrl == null || missionInstanceId == -1)return;
        StringBuilder linkBuilder = new StringBuilder(shareUrl).append("?missionInstanceId="+missionInstanceId);
        Logger.d("MissionInfoActivity","receiveMissionResultPost: appendedUrl = "+linkBuilder);
        shareLinkedUrl =  linkBuilder.toString();
        Logger.d("MissionInfoActivity","makeShareHtmlUrl: shareLinkedUrl = "+shareLinkedUrl);
    }

    /**
     * Watches the SMS content URI and everything under it, on a Handler of the creating thread. A
     * change counts as a share only within 20000 ms of choosing the SMS option, and only once per
     * choice: with the option chosen at time t, a change at t+5 s is logged and copies t into
     * lastSmsTime, and a second change at t+8 s is ignored. Counting a share only writes a log
     * line.
     */
    private void registerSmsObserver() {
        Uri smsSentUri = Uri.parse("content://sms/");
        smsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                long current = System.currentTimeMillis() - smsSentTime;
                if (lastSmsTime != smsSentTime && current <= 20000) {
                    Logger.d("MissionInfoActivity", "短信分享成功");
                    lastSmsTime = smsSentTime;
                }
            }
        };
        getContentResolver().registerContentObserver(smsSentUri, true, smsObserver);
    }

    /**
     * Detaches the WebView from its parent before stopping and destroying it; destroy has its own
     * catch, so any Throwable it raises is swallowed. The SMS observer is then unregistered, the
     * launch parameters are saved, and pending retry messages are removed so no receive call runs
     * after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            try {
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                try {
                    webView.destroy();
                } catch (Throwable ex) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getContentResolver().unregisterContentObserver(smsObserver);
        saveParams();
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips super.onBackPressed, so the system back key follows onBackAction; with an unknown
     * activityTag it does not close the page.
     */
    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * Only the hall and record tags are saved; any other tag writes nothing, and the previous
     * preference value stays. A hall launch is saved with a null instance id and a record launch
     * with a null mission id, so the restored parameters select the hall or record request in
     * buildNormalRequestJson.
     */
    private void saveParams() {
        MissionStoreSPParams missionStoreSPParams = null;
        if (TextUtils.equals(activityTag, "mission_hall_activity")) {
            missionStoreSPParams = new MissionStoreSPParams(receiverId,
                    appName, missionId, null, activityTag);
        }
        if (TextUtils.equals(activityTag, "mission_record_activity")) {
            missionStoreSPParams = new MissionStoreSPParams(receiverId,
                    appName, null, missionInstanceId, activityTag);
        }
        if (missionStoreSPParams != null) {
            SharePreferenceUtil.putSharedValue(this,
                    "mission_info_activity", JSON.toJSONString(missionStoreSPParams));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each option posts its tracking event or starts its flow, then the dialog is dismissed; the
     * cancel option only dismisses.
     */
    private void onShareOptionClick(int viewId) {
        if (viewId == R.id.id_tv_share_cancle) {
            // 取消分享
        } else if (viewId == R.id.id_tv_share_wx) {
            // 微信分享
            shareTo(MissionHallShareValue.SocialNetwork.WECHAT);
        } else if (viewId == R.id.id_tv_share_wx_friendcircle) {
            // 朋友圈分享
            shareTo(MissionHallShareValue.SocialNetwork.WECHAT_MOMENT);
        } else if (viewId == R.id.id_tv_share_qq) {
            // QQ分享
            shareTo(MissionHallShareValue.SocialNetwork.QQ);
        } else if (viewId == R.id.id_tv_share_weibo) {
            // 微博分享
            shareTo(MissionHallShareValue.SocialNetwork.WEIBO);
        } else if (viewId == R.id.id_tv_share_facetoface) {
            // 面对面分享
            Bitmap sourceIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
            // The QR code encodes shareLinkedUrl at 800 by 800 with the app logo, and is then
            // resized to 700 for the popup.
            Bitmap bitmap = QRCodeUtil_other.createQRCodeBitmap(shareLinkedUrl,800,800,sourceIcon);
            Bitmap faceToFaceQRCode = QRCodeUtil.resizeBitmap(bitmap, 700);
            showFaceToFacePopup(faceToFaceQRCode);
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eab\u9762\u5bf9\u9762", "1201165"));
        } else if (viewId == R.id.id_tv_share_short_msg) {
            // 短信分享
            smsSentTime = System.currentTimeMillis();
            shareBySms(shareDesc, shareTitle, shareIcon, shareLinkedUrl);
            EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eab\u77ed\u4fe1", "1201164"));
        }
        // shareDialog is non-null for taps coming from the dialog, since showShareDialog creates
        // it before wiring these options.
        shareDialog.dismiss();
    }

    /**
     * Posts the tracking event for the chosen network, then hands title, description, icon, linked
     * URL and network to the host's share listener, which does the actual sharing.
     */
    private void shareTo(MissionHallShareValue.SocialNetwork socialNetwork){
        switch (socialNetwork){
            case WECHAT:
                EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eab\u5fae\u4fe1", "1201160"));
                break;
            case WECHAT_MOMENT:
                EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eab\u670b\u53cb\u5708", "1201161"));
                break;
            case WEIBO:
                EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eab\u5fae\u535a", "1201162"));
                break;
            case QQ:
                EventBus.getDefault().post(new MissionTojiEvent("\u4efb\u52a1\u8be6\u60c5\u9875----\u5206\u4eabQQ", "1201163"));
                break;
        }
        MissionHallShareValue value = new MissionHallShareValue(shareTitle, shareDesc, shareIcon, shareLinkedUrl, socialNetwork);
        HallCallBack.getInstance().shareMissionHallListener.onShare(this,value);
    }

    /**
     * Opens the SMS composer with no recipient. The body is the title, a comma, the description,
     * then an escaped label, a colon and the linked URL. The sms_body extra is the key messaging
     * apps read for prefilled text.
     */
    private void shareBySms(String shareDesc, String shareTitle, String shareIcon, String shareUrl) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        String msg = shareTitle + "," + shareDesc + " " + "\u94fe\u63a5\u5730\u5740" + ":" + shareUrl;
        smsIntent.putExtra("sms_body", msg);
        Logger.d("MissionInfoActivity", "share2Msg: " + msg);
        startActivity(smsIntent);
    }

    private void showShareDialog() {
        // The dialog is created once and reused; each call shows it, looks up the seven option
        // views and sets this activity as their click listener again.
        if(shareDialog == null){
            shareDialog = new ShareDialog(this, R.layout.layout_share_dialog);
        }
        shareDialog.show();
        TextView figureOutShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_cancle);
        TextView cancleShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_wx);
        TextView facerShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_wx_friendcircle);
        TextView friendCircleShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_qq);
        TextView qqShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_weibo);
        TextView wxShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_facetoface);
        TextView weiboShare = (TextView) shareDialog.findViewById(R.id.id_tv_share_short_msg);
        figureOutShare.setOnClickListener(this);
        cancleShare.setOnClickListener(this);
        facerShare.setOnClickListener(this);
        friendCircleShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        weiboShare.setOnClickListener(this);
    }

    /**
     * Full-screen popup. The panel slides in from half a parent height above
     * in 150 ms; confirm slides it half a height down in 250 ms and dismisses the popup when that
     * ends.
     */
    private void showFaceToFacePopup(Bitmap faceToFaceQRCode) {
        View view = View.inflate(this, R.layout.activity_facetoface, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background drawable lets PopupWindow dismiss on outside touches and the back
        // key on older platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_facetoface);
        TextView textView = (TextView) view.findViewById(R.id.tv_face_confirm);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_facetoface);
        imageView.setImageBitmap(faceToFaceQRCode);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0.5f);
                translateAnimation.setDuration(250);
                // Clears the entry animation in case it is still running, so the exit slide starts
                // from the panel's resting place.
                linearLayout.clearAnimation();
                linearLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The popup is dismissed only once the exit slide ends.
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();
            }
        });
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT,
                -0.5f, Animation.RELATIVE_TO_PARENT,
                0f);
        translateAnimation.setDuration(150);
        linearLayout.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    /**
     * Created without a looper, so it runs on the thread that builds the activity. Only message
     * 201 does anything: it resends the receive request with the current receiverId, missionId and
     * appName.
     */
    private Handler delayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 201:
                    receiveMission(receiverId,missionId,appName);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first argument goes to loginPending through setHasLaunchData, the second to bindPending.
     */
    private void setBindFlags(boolean receivePend, boolean bindPend) {
        setHasLaunchData(receivePend);
        setBindPending(bindPend);
    }

    /**
     * Writes loginPending.
     */
    private void setHasLaunchData(boolean pending) {
        this.loginPending = pending;
    }

    private boolean isLoginPending() {
        return this.loginPending;
    }

    private void setBindPending(boolean pending) {
        this.bindPending = pending;
    }

    private boolean isBindPending() {
        return this.bindPending;
    }

    /**
     * Shows a full-screen popup over a semi-transparent black background with the rewards passed
     * in the launch bundle. Cash 5 with score 10 shows the combined row, cash 5 with score 0 shows
     * only the cash line, and cash 0 with score 10 shows only the score line. When both are 0 or
     * less, no visibility is changed and the layout's defaults remain.
     */
    private void showRewardPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_missioninfoactivity, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xa0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 界面控件
        final LinearLayout rootPanel = (LinearLayout) contentView.findViewById(R.id.ll_root);
        final LinearLayout panelLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_missionpop);
        TextView onlyCash = (TextView) contentView.findViewById(R.id.textView_onlycash_MissionInfo);
        TextView onlyScore = (TextView) contentView.findViewById(R.id.textView_onlyscore_MissionInfo);
        LinearLayout bothCashAndScore = (LinearLayout) contentView.findViewById(R.id.linearLayout_MissionInfo);
        TextView cashBoth = (TextView) contentView.findViewById(R.id.textView_cash_MissionInfo);
        TextView scoreBoth = (TextView) contentView.findViewById(R.id.textView_score_MissionInfo);
        if(cash> 0){                            // 现金大于0
            if (score >0) {                     // 积分大于0
                onlyCash.setVisibility(View.GONE);
                onlyScore.setVisibility(View.GONE);
                bothCashAndScore.setVisibility(View.VISIBLE);
                cashBoth.setText("\u73b0\u91d1" + "+" + cash + "\u5143");
                scoreBoth.setText("\u79ef\u5206" + "+" + score + "\u5206");
            } else if(score <= 0){                // 积分等于0或小于0
                onlyCash.setVisibility(View.VISIBLE);
                onlyScore.setVisibility(View.GONE);
                bothCashAndScore.setVisibility(View.GONE);
                onlyCash.setText("\u73b0\u91d1" + "+" + cash + "\u5143");
            }
        }else if(cash<= 0 && score > 0 ){           // 现金等于0或小于0
            onlyCash.setVisibility(View.GONE);
            onlyScore.setVisibility(View.VISIBLE);
            bothCashAndScore.setVisibility(View.GONE);
            onlyScore.setText("\u79ef\u5206" + "+" + score + "\u5206");
        }
        contentView.findViewById(R.id.textView_confirm_MissionInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建弹窗关闭的动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0.5f);
                // Exit: slides the panel down by half a parent height in 200 ms, then dismisses
                // the popup when the slide ends.
                translateAnimation.setDuration(200);
                panelLayout.clearAnimation();
                panelLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();
            }
        });
        // 创建包含上面面板的弹窗的开启动画
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT,
                -0.5f, Animation.RELATIVE_TO_PARENT,
                0f);
        // Entry: slides the panel in from half a parent height above over 200 ms.
        animation.setDuration(200);
        panelLayout.setAnimation(animation);
        animation.start();
    }

}
