/*
 * Shows the user's wallet balance and controls what the withdraw-to-Alipay row does, based on the
 * state of the withdrawal account. Once the view is ready, a loading placeholder is added. If the
 * network is up, initData posts a signed JSON request for the account, and the reply code sets
 * accountBound and canWithdraw. It then either fills the balance directly or calls
 * updateActivityState, whose signed GET fills it instead. When offline, on failure or on a null
 * reply, the placeholder gives way to the offline layout. Taps on the row are ignored until
 * accountLoaded is set; after that they open the unbind dialog, show a toast or pass accountBean
 * to WithdrawFragment.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.model.wallet.WalletInfoBean;
import com.elnenor.missionhall.model.wallet.WithDrawRule;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 余额
 */
public class RemainingFragment extends HallBaseFragment {

    private RelativeLayout alipayLayout;
    private TextView moneyText;
    private ImageView backButton;
    private RelativeLayout onlineLayout;
    private RelativeLayout offlineLayout;
    private RelativeLayout accountInfoLayout;
    private View loadingView;

    //提现界面
    private WithdrawFragment withdrawFragment;
    //未绑定界面
    private DialogUnbindAccountFragment unbindDialogFragment;

    //当前用户id
    private String userId;
    //绑定的FindWalletAccountBean信息
    private FindWalletAccountBean accountBean;

    /**
     * Reset to false at the start of every initData and set true only when a non-null account
     * reply arrives; the row's click handler does nothing while it is false.
     */
    private boolean accountLoaded = false;
    //是否绑定账户
    private boolean accountBound = false;
    //能否提现
    private boolean canWithdraw = false;
    //提现类型
    private String withdrawType = "ALIPAY";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_remaining, container, false);
        return contentView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a WalletActivity or this cast throws; userId is read before initViews
        // because initViews may call initData, which sends it.
        userId = ((WalletActivity) getActivity()).getHallUserId();
        initViews();
        bindListeners();
    }

    @Override
    protected void initViews() {
        alipayLayout = (RelativeLayout) contentView.findViewById(R.id.remaining_rl_alipay);
        moneyText = (TextView) contentView.findViewById(R.id.remaining_tv_money);
        backButton = (ImageView) contentView.findViewById(R.id.bt_back);
        onlineLayout = (RelativeLayout) contentView.findViewById(R.id.rl_online);
        offlineLayout = (RelativeLayout) contentView.findViewById(R.id.rl_offline);
        accountInfoLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout3);
        // Inflated with onlineLayout as parent only for layout params (attachToRoot false), so it
        // is added by hand on the next line and later removed by whichever path ends the loading.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, onlineLayout, false);
        onlineLayout.addView(loadingView);
        accountInfoLayout.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.GONE);
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            initData();
        } else {
            // Offline path: initData is never called, so accountLoaded stays false and the row
            // stays inert; the 500 ms delay only postpones swapping the placeholder for the
            // offline layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onlineLayout.removeView(loadingView);
                    offlineLayout.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

        RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
    }

    @Override
    protected void initData() {
        //请求返回之前点击提现不做任何处理
        accountLoaded = false;
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string is signed here and passed to WithDrawRule, so the body and its
        // sign agree; a null userId is sent as the text "null".
        Map<String, String> params = new ArrayMap<>();
        params.put("userId", userId + "");
        params.put("withdrawType", withdrawType);
        params.put("timestamp", timestamp);
        String sign = UrlEncryption.sign(params);

        // Unlike updateActivityState, sign is not added to the parameter map but travels inside
        // the JSON body.
        WithDrawRule bean = new WithDrawRule(userId, withdrawType, sign, timestamp);
        String json = JSON.toJSONString(bean);
        Logger.log("fuck", "提现规则: " + json);

        try {
            OkHttpManager.getInstance().postJson(HttpConstant.findWalletAccountUrl, json, new OkHttpUICallback.ResultCallback<FindWalletAccountBean>() {
                @Override
                public void onSuccess(FindWalletAccountBean bean) {
                    // The reply can arrive after the fragment has left its activity; views are
                    // only touched while it is still attached.
                    if (isFragmentAttached(selfFragment)) {
                        if (bean == null) {
                            onlineLayout.removeView(loadingView);
                            offlineLayout.setVisibility(View.VISIBLE);
                            Logger.log("fuck", "一级返回参数错误");
                        } else {
                            onlineLayout.removeView(loadingView);
                            offlineLayout.setVisibility(View.GONE);
                            accountInfoLayout.setVisibility(View.VISIBLE);
                            alipayLayout.setVisibility(View.VISIBLE);

                            accountBean = bean;
                            accountLoaded = true;
                            // For any code not listed, accountBound and canWithdraw keep their
                            // values while accountLoaded is already true. For example, with code
                            // 999 on a first load both flags are false, so a tap opens the unbind
                            // dialog.
                            switch (accountBean.getCode()) {
                                case 184://提现账户已绑定，等待审核
                                    accountBound = true;
                                    canWithdraw = false;
                                    // This reply's balance is not shown for this code; the second
                                    // request fetches it and fills moneyText.
                                    updateActivityState();
                                    break;
                                case 185://提现账户未绑定
                                    accountBound = false;
                                    canWithdraw = false;
                                    updateActivityState();
                                    break;
                                case 200://提现账户绑定
                                    onlineLayout.removeView(loadingView);
                                    accountBound = true;
                                    canWithdraw = true;
                                    // A positive balance goes through MoneyUtils.formatMoney; zero
                                    // or a negative value shows the fixed text "00.00".
                                    double balance = accountBean.getData().getBalance();
                                    if (balance > 0) {
                                        moneyText.setText(MoneyUtils.formatMoney(balance));
                                    } else {
                                        moneyText.setText("00.00");
                                    }
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // On failure the placeholder gives way to the offline layout and accountLoaded
                    // stays false, so the row is never enabled.
                    if (isFragmentAttached(selfFragment)) {
                        onlineLayout.removeView(loadingView);
                        offlineLayout.setVisibility(View.VISIBLE);
                        Logger.log("fuck", "一级请求失败");
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the wallet by user id with a signed GET. Only userId and the timestamp are signed,
     * and sign is added to the same map afterwards so it is sent as a query parameter. This method
     * only updates the offline layout and the balance text; it never changes the flags, so the
     * row's behaviour stays as the first reply set it.
     */
    private void updateActivityState() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put(HttpConstant.timestampKey, timestamp);
        String sign = UrlEncryption.sign(params);
        params.put("sign", sign);
        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.findWalletByUserIdUrl, params, new OkHttpUICallback.ResultCallback<WalletInfoBean>() {
                @Override
                public void onSuccess(WalletInfoBean walletInfoBean) {
                    if (isFragmentAttached(selfFragment)) {
                        if (walletInfoBean == null) {
                            // The account views were already made visible by the first reply and
                            // accountLoaded stays true, so the row still responds even while the
                            // offline layout is shown.
                            offlineLayout.setVisibility(View.VISIBLE);
                            Logger.log("fuck", "二级返回参数错误");
                        } else {
                            offlineLayout.setVisibility(View.GONE);
                            double balance = walletInfoBean.getData().getBalance();
                            if (balance > 0) {
                                moneyText.setText(MoneyUtils.formatMoney(balance));
                            } else {
                                moneyText.setText("00.00");
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (isFragmentAttached(selfFragment)) {
                        offlineLayout.setVisibility(View.VISIBLE);
                        Logger.log("fuck", "二级请求失败");
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WalletHomepageFragment is created on each tap, so the home page never
                // keeps state from an earlier visit.
                switchFragment(new WalletHomepageFragment());
            }
        });


        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on every tap, even before the account reply has loaded.
                EventBus.getDefault().post(new MissionTojiEvent("余额----提现到支付宝", "1201175"));
                if (accountLoaded) {//如果没有加载绑定金额的请求的话就不执行下面代码
                    if (!accountBound) {//如果没有绑定账户
                        // Created once and reused on later taps.
                        if (unbindDialogFragment == null) {
                            unbindDialogFragment = new DialogUnbindAccountFragment();
                        }
                        addFragmentToStack(unbindDialogFragment, "DialogUnbindAccountFragment");

                        return;
                    }

                    // The checks run in order: bound, then approved, then a reply exists. Code 184
                    // (bound, canWithdraw false) stops here with the toast, while code 200 passes
                    // on to the withdraw screen.
                    if (!canWithdraw) {//如果绑定了账户但是还没审核，状态等待审核
                        Toast.makeText(getContext(), "等待审核", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (accountBean != null) {//传个withdraw里
                        if (withdrawFragment == null) {
                            withdrawFragment = new WithdrawFragment();
                        }
                        // The account is set on every tap, so a reused WithdrawFragment always
                        // receives the reply from the latest initData.
                        withdrawFragment.setAccountBean(accountBean);
                        replaceFragment(R.id.fl_fragment_container, withdrawFragment, 6661, "WithdrawFragment");
                    }

                }
            }
        });
    }

}
