/*
 * Shows the wallet's withdrawal-account screen. It posts a signed JSON lookup for the user's
 * ALIPAY account, then replaces a loading placeholder with one of three things: the masked account
 * row, an add-account row, or an offline layout. maskAccount hides part of the account string, and
 * fitTextSize shrinks the text until it fits the row. Clicks lead to the phone-binding check
 * before adding an account, to the edit screen for an existing account, or back to the wallet
 * home; the offline layout retries the lookup. The user id is read from the hosting WalletActivity
 * in onCreateView, so the fragment must be attached to that activity.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.missioninfo.responsebean.BindMobileBean;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.model.wallet.WithDrawRule;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加提现账号
 */

public class AccountFragment extends HallBaseFragment implements View.OnClickListener {
    public static final String TAG = AccountFragment.class.getSimpleName();
    private LinearLayout rootView;
    private View loadingView;
    private ImageView backButton;
    private TextView alipayAccountText;
    private LinearLayout alipayLayout;
    private LinearLayout addCountLayout;
    private ConfirmationFragment confirmationFragment;
    private EditWithdrawFragment editWithdrawFragment;
    private String userId;
    private List<Integer> integerList = new ArrayList<>();
    /*到账方式*/
    private String withdrawType = "ALIPAY";
    /**
     * Parameter names used by checkBindStatus when it builds and signs its query map.
     */
    private String userIdKey = "userId";
    private String signKey = "sign";

    private RelativeLayout offNetLayout;
    /**
     * Set from every successful lookup, including when the server returns null data.
     */
    private FindWalletAccountBean.DataBean accountData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast needs the host to be WalletActivity; any other host throws ClassCastException
        // here.
        userId = ((WalletActivity)getActivity()).getHallUserId();
        Logger.i(TAG, "userId   :" + userId);
        contentView = inflater.inflate(R.layout.fragment_account, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: views must be looked up before initData schedules the request and
        // before bindListeners attaches click handlers to them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        rootView = (LinearLayout)contentView.findViewById(R.id.ll_rootview);
        addCountLayout = (LinearLayout)contentView.findViewById(R.id.ll_add_count);
        backButton = (ImageView)contentView.findViewById(R.id.iv_back);
        alipayLayout = (LinearLayout)contentView.findViewById(R.id.rl_alipay);
        alipayAccountText = (TextView)contentView.findViewById(R.id.tv_alipay);
        offNetLayout = (RelativeLayout)contentView.findViewById(R.id.iv_offNet);
        // The loading placeholder is appended to the root layout. The success and error callbacks
        // take it out again.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, rootView, false);
        rootView.addView(loadingView);
        // The account row stays hidden until the lookup shows whether an account exists.
        alipayLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The network check only picks which runnable to post: the request starts after 200 ms, or
        // the offline layout appears after 500 ms. The loading placeholder stays in place on the
        // offline path.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    updateActivityState();  // 访问网络
                }
            }, 200);

        } else {    //网络失败

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    offNetLayout.setVisibility(View.VISIBLE);
                }
            }, 500);

        }

    }


    /** 访问网络
     *获取用户提现帐号
     */
    private void updateActivityState() {
        // userId, withdrawType and the timestamp are signed together, and the same timestamp and
        // sign are placed in the WithDrawRule body. Changing any of these values after the sign is
        // computed makes the body differ from what was signed.
        String timestamp = String.valueOf( System.currentTimeMillis() );
        Map< String, String > param = new ArrayMap<>();
        param.put( "userId", userId );
        param.put( "withdrawType", withdrawType );
        param.put( HttpConstant.timestampKey, timestamp );
        String sign = UrlEncryption.sign( param );
        WithDrawRule dareRule = new WithDrawRule( userId, withdrawType, sign, timestamp );
        String dareRJson = JSON.toJSONString( dareRule );
        Logger.i( "fuck", "提现规则: " + dareRJson );


        try {
            // Each callback checks that the fragment is still attached before touching views,
            // because the response can arrive after the user has left the screen.
            OkHttpManager.getInstance().postJson( HttpConstant.findWalletAccountUrl, dareRJson, new OkHttpUICallback.ResultCallback< FindWalletAccountBean >() {

                @Override
                public void onSuccess( FindWalletAccountBean result ) {
                    if (isFragmentAttached(selfFragment)) {



                        rootView.removeView(loadingView);
                        accountData = result.getData();
                        offNetLayout.setVisibility(View.GONE);

                        // Non-null data means an account exists, so the masked account row is
                        // shown and the add row hidden. Null data shows only the add row.
                        if (result.getData() != null) {
                            String withdrawType = result.getData().getWithdrawAccount();

                            // An empty account string skips maskAccount, so the account row shows
                            // whatever text the layout already holds.
                            if (!withdrawType.isEmpty()) {// 如果数据不为空
                                maskAccount(withdrawType);          ///掩码处理

                            }
                            alipayLayout.setVisibility(View.VISIBLE);
                            rootView.removeView(loadingView);
                            addCountLayout.setVisibility(View.GONE);

                        } else {                         //请求成功，但是数据却是null

                            addCountLayout.setVisibility(View.VISIBLE);
                            alipayLayout.setVisibility(View.GONE);

                        }

                    }

                }

                @Override
                public void onError( Call call, IOException e ) {

                    // On failure both content rows are hidden and the offline layout is shown;
                    // tapping it calls updateActivityState again.
                    if (isFragmentAttached(selfFragment)) {

                        rootView.removeView(loadingView);
                        addCountLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        offNetLayout.setVisibility(View.VISIBLE);
                    }

                }

            } );

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*邮箱帐号：@前保留前3位，其余打码
    手机帐号：保留前3位，中间打码*/
    private void maskAccount(String withdrawAccount) {
        if (withdrawAccount.contains(".com")) {

            //切割@号前面的字符串
            String temp = withdrawAccount.substring(0, withdrawAccount.indexOf("@"));
            int length = temp.length();
            if (length >= 4) {
                String maskString = temp.substring(0, 3);

                for (int j = 0; j < length - 3; j++) {
                    maskString += "*";
                }

                withdrawAccount = maskString + withdrawAccount.substring(withdrawAccount.indexOf("@"), withdrawAccount.length());

            }

        } else {                                          //开头3位不打码，中间打码

            // Characters 3 to 6 are dropped and length−7 stars are put in their place, followed by
            // the rest of the string. For the 11-character 12345678901 this gives 123****8901.
            // Strings shorter than 7 characters are not changed.
            int length = withdrawAccount.length();
            if (length >= 7) {
                String maskString = withdrawAccount.substring(0, 3);

                for (int j = 0; j < length - 7; j++) {
                    maskString += "*";
                }

                withdrawAccount = maskString + withdrawAccount.substring(7, length);

            }
        }

        if (!withdrawAccount.isEmpty()) {



            // The text view is pinned to the screen width minus 1.25 times its left margin. With a
            // 1080 px screen and a 40 px margin that is 1080 − 50 = 1030 px, and the text size is
            // then shrunk to fit that width.
            LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams)alipayAccountText.getLayoutParams();
            final int leftMargin = temp.leftMargin;
            final int width = (int)(getResources().getDisplayMetrics().widthPixels - leftMargin * 1.25f);// 最大宽度

            temp.width = width;
            alipayAccountText.setLayoutParams( temp );
            alipayAccountText.setText(withdrawAccount);    // 设置文字内容
            float testSize = fitTextSize(alipayAccountText, width, withdrawAccount);
            alipayAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);   //设置适配后的字号
        }
    }

    /**
     * 动态设置字体 使其宽度适应width
     */
    public float fitTextSize(TextView textView, int width, String text) {
        // Starts at the alipay_account_textsize dimension and lowers the size by 0.1 px per pass
        // until the text, measured with the view's own paint, is no wider than width. Sizes are
        // applied to and measured on alipayAccountText, and the returned size is the one already
        // set on it.
        float testSize = getResources().getDimensionPixelSize(R.dimen.alipay_account_textsize);
        Logger.i(TAG, "getTextSize: default testSize = " + testSize);
        do {
            //设置成当前测试的字体大小
            alipayAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
            //如果文字的宽度大于默认宽度,字号减少一点再测试,如果小于等于,则字号合适
            if (alipayAccountText.getPaint().measureText(text) <= width) {
                break;
            } else {
                testSize -= 0.1;
                continue;
            }
        } while (true);


        return testSize;
    }


    @Override
    protected void bindListeners() {

        // All four views send their clicks to onClick, which tells them apart by view id.
        addCountLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        offNetLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Before checking whether a phone is bound, the add row posts a tracking event on the
        // default EventBus.
        if (v.getId() == R.id.ll_add_count) {
            EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----添加支付宝账号", "1201181"));
            // 先检查是否绑定手机
            checkBindStatus(userId);
        } else if (v.getId() == R.id.iv_back) {
            //后退

            switchFragment(new WalletHomepageFragment());
        } else if (v.getId() == R.id.rl_alipay) {
            // The edit fragment is created once and reused. Before it is placed in the shared
            // container, it receives the result of captureBlurredBackground.
            if (editWithdrawFragment == null) {
                editWithdrawFragment = new EditWithdrawFragment();
            }

            editWithdrawFragment.onBlurReady(captureBlurredBackground());
            replaceFragment(R.id.fl_fragment_container, editWithdrawFragment, 6661, "");

        } else if (v.getId() == R.id.iv_offNet) {
            // The retry calls the request directly, without the network check or the delay, and
            // does not add the loading placeholder again.
            updateActivityState();
        }
    }

    /***
     * 添加账号，去绑定手机
     */
    private void checkBindStatus(String userId) {
        // Signs userId with a timestamp and sends both, plus the sign, as query parameters. The
        // map's timestamp comes from a second currentTimeMillis call, not from the timestamp
        // local.
        String timestamp = String.valueOf( System.currentTimeMillis() );

        HashMap< String, String > mapJson = new HashMap<>();
        mapJson.put( userIdKey, userId );
        mapJson.put( HttpConstant.timestampKey, String.valueOf( System.currentTimeMillis() ) );
        String sign = UrlEncryption.sign( mapJson );

        // The sign is added after signing, so it is not part of the signed data.
        mapJson.put( signKey, sign );

        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.hasBindMobileUrl, mapJson , new OkHttpUICallback.ResultCallback<BindMobileBean>() {

                @Override
                public void onSuccess(BindMobileBean result) {
                    Logger.i(TAG, "onSuccess: result = " + result.toString());
                    if (!isFragmentAttached(selfFragment)) {
                        return;
                    }
                    // If the server reports no bound phone, the return route is stored in shared
                    // preferences, HallCallBack.bindMobileListener is told to start binding and
                    // the activity finishes. The listener must already be set or this call throws
                    // NullPointerException.
                    if (!result.isData()) {
                        SharePreferenceUtil.putSharedValue(getContext(), "wallet_road", "missionhall_account_fragmnet");
                        HallCallBack.getInstance();
                        HallCallBack.bindMobileListener.onBindMobile("mission_wallet_activity");
                        getActivity().finish();

                    } else {
                        // The confirmation fragment is created once, tagged "AccountFragment", and
                        // reused on later clicks.
                        if (confirmationFragment == null) {

                            confirmationFragment = new ConfirmationFragment();
                            confirmationFragment.setTag("AccountFragment");
                        }

                        replaceFragment(R.id.fl_fragment_container, confirmationFragment, 6661, "ConfirmationFragment");
                    }
                }

                // A failed check leaves the screen unchanged.
                @Override
                public void onError(Call call, IOException e) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


}
