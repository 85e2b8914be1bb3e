/*
 * Shows the details of one wallet record, chosen by the walletTraceId argument. After the views
 * are set up, a loading overlay covers the layout. With a network the record is fetched after 300
 * ms; without one, an offline overlay replaces the loading overlay after 500 ms. The response's
 * traceType picks one of three view stubs (income, withdrawal or refund), which is inflated and
 * filled, with amounts trimmed to two decimals by formatMoney. The back button calls popBack.
 */
package com.elnenor.missionhall.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.BillListItemBean;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/***账单----明细，根据type显示不同界面*/
public class BillDetailiFragment extends HallBaseFragment implements Handler.Callback {
    public static final String TAG = BillDetailiFragment.class.getSimpleName();
    private ImageView backButton;
    private TextView titleText;
    private ViewStub withdrawViewStub;
    private ViewStub incomeViewStub;
    private ViewStub refundViewStub;
    private RelativeLayout rootLayout;
    private View loadingView;
    private View offNetView;
    /**
     * Read from the fragment arguments in initData and sent as a signed query parameter.
     */
    private String walletTraceId;
    /**
     * These text views exist only after their ViewStub is inflated; until then they are null.
     */
    private TextView withdrawMoneyText, withdrawApplyTimeText, withdrawAuditTimeText, withdrawStatusText, withdrawAccountText, withdrawTraceIdText, incomeMoneyText, incomePaidTimeText, incomeSourceText, incomeTraceIdText, refundPaidTimeText, refundMoneyText, refundTraceIdText, noteText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The view is inflated only for the first call on this instance; later calls return the
        // same view with any stub already inflated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_bill_detail, container, false);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is cleared before setup, so initViews and bindListeners run once per instance
        // even if onActivityCreated is called again.
        if (created) {
            created = false;
            initViews();
            bindListeners();
        }


    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_billDetail);

        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        backButton = (ImageView) contentView.findViewById(R.id.iv_return);
        withdrawViewStub = (ViewStub) contentView.findViewById(R.id.viewstub_billdetail_tixian);
        incomeViewStub = (ViewStub) contentView.findViewById(R.id.viewstub_billdetail_shouru);
        refundViewStub = (ViewStub) contentView.findViewById(R.id.viewstub_billdetail_tuikuan);

        // The loading overlay fills rootLayout. A successful response removes it; a failure or no
        // network swaps it for the offline overlay.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(loadingView, params);


        // Only the offline runnable checks attachment before running; the network runnable calls
        // initData directly.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    initData();
                }
            }, 300);
        } else {    //网络失败

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isFragmentAttached(selfFragment)) {
                        updateActivityState();
                    }
                }
            }, 500);

        }

    }

    private void updateActivityState() {
        // Each call inflates and adds another full-size offline overlay on top, then removes the
        // loading overlay.
        offNetView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_net_off, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(offNetView, params);
        rootLayout.removeView(loadingView);
    }

    @Override
    protected void initData() {
        // getArguments must hold walletTraceId. It is signed together with the timestamp, and sign
        // is added afterwards so it stays outside the signed set.
        walletTraceId = getArguments().getString("walletTraceId");
        String url = HttpConstant.findWalletTraceDetailUrl + walletTraceId;

        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> mapJson = new HashMap<>();
        mapJson.put(HttpConstant.timestampKey, timestamp);
        mapJson.put("walletTraceId", walletTraceId);
        String sign = UrlEncryption.sign(mapJson);
        mapJson.put("sign", sign);
        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.findWalletTraceDetailUrl, mapJson, new OkHttpUICallback.ResultCallback<BillListItemBean>() {

                @Override
                public void onSuccess(BillListItemBean result) {
                    // The loading overlay is removed before the attachment check, so this happens
                    // even when the fragment has been detached.
                    rootLayout.removeView(loadingView);
                    if (isFragmentAttached(selfFragment)) {

                        BillListItemBean.DataBean results = result.getData();
                        String traceTypeT = results.getTraceType();
                        // Each case inflates its own ViewStub, and a stub can be inflated only
                        // once, so each response fills one section. A traceType that matches no
                        // case leaves the page empty after loading, with the title unchanged.
                        switch (traceTypeT) {
                            case "MISSION"://==========任务赚钱
                                double incomeMoney = results.getMoney();
                                // Paid time and income source come back as Object and are cast to
                                // String, so values of any other type would throw
                                // ClassCastException.
                                String paidTime = (String) results.getPaidTime();
                                String incomeSource = (String) results.getIncomeSource();

                                int incomeTraceId = results.getTraceId();

                                titleText.setText("收入记录详情");

                                View viewTemp01 = incomeViewStub.inflate();
                                incomeMoneyText = (TextView) viewTemp01.findViewById(R.id.income_Money);
                                incomeSourceText = (TextView) viewTemp01.findViewById(R.id.income_Source);
                                incomePaidTimeText = (TextView) viewTemp01.findViewById(R.id.income_PaidTime);
                                incomeTraceIdText = (TextView) viewTemp01.findViewById(R.id.income_TraceId);        //交易号

                                // String.valueOf gives the decimal text of the amount, which
                                // formatMoney trims. For example, 12.5 becomes "12.5", then
                                // "12.50元".
                                String incomeMoney1 = String.valueOf(incomeMoney);
                                String formatIncome = formatMoney(incomeMoney1);

                                incomeMoneyText.setText(formatIncome+"元");

                                incomeSourceText.setText(incomeSource);
                                incomePaidTimeText.setText(paidTime);

                                // Concatenating with "" turns the int trace id into text for
                                // setText.
                                incomeTraceIdText.setText(incomeTraceId + "");
                                break;


                            //=======提现
                            case "WITHDRAW"://=====申请
                            // All three withdrawal types share one layout. The status label
                            // follows status, and the note follows traceType; the two are set
                            // independently of each other.
                            case "WITHDRAWSUCCESS": //======提现成功
                            case "WITHDRAWFAIL": //提现失败

                                double withDrawMoney = results.getMoney();
                                String applyTime = results.getApplyTime();
                                String auditTime = (String) results.getAuditTime();
                                String withdrawAccount = results.getWithdrawAccount();          //提现账号
                                String withdrawType = results.getWithdrawType();                 //到账方式
                                String status = results.getStatus();
                                int withdrawTraceId = results.getTraceId();                                  //交易号

                                titleText.setText("提现记录详情");
                                View viewTemp02 = withdrawViewStub.inflate();
                                withdrawMoneyText = (TextView) viewTemp02.findViewById(R.id.withdraw_money);
                                withdrawApplyTimeText = (TextView) viewTemp02.findViewById(R.id.withdraw_applyTime);
                                withdrawAuditTimeText = (TextView) viewTemp02.findViewById(R.id.withdraw_auditTime);
                                withdrawStatusText = (TextView) viewTemp02.findViewById(R.id.withdraw_status);
                                withdrawAccountText = (TextView) viewTemp02.findViewById(R.id.withdraw_Account);
                                withdrawTraceIdText = (TextView) viewTemp02.findViewById(R.id.withdraw_traceId);
                                noteText = (TextView) viewTemp02.findViewById(R.id.tv_shuoming);

                                String withDrawMoney1 = String.valueOf(withDrawMoney);
                                String formatWithdrawMoney = formatMoney(withDrawMoney1);

                                withdrawMoneyText.setText(formatWithdrawMoney+"元");
                                withdrawApplyTimeText.setText(applyTime);
                                // A missing audit time is shown as "无" instead of leaving the
                                // field empty.
                                if (auditTime == null) {

                                    withdrawAuditTimeText.setText("无");
                                } else {
                                    withdrawAuditTimeText.setText(auditTime);
                                }

                                withdrawAccountText.setText(withdrawAccount);
                                withdrawTraceIdText.setText(withdrawTraceId + "");

                                // Only SUCCESS and RUNNING have their own labels. Any other value,
                                // including null, shows the failure label and is drawn in the
                                // color rgb(253, 97, 89).
                                if ("SUCCESS".equals(status)) {
                                    withdrawStatusText.setText("提现成功");
                                } else if ("RUNNING".equals(status)) {
                                    withdrawStatusText.setText("待审核");
                                } else {
                                    withdrawStatusText.setText("提现失败");
                                    withdrawStatusText.setTextColor(Color.rgb(253, 97, 89));
                                }

                                if ("WITHDRAW".equals(traceTypeT)) {
                                    noteText.setText("如信息确认无误，奖励金额将会在7个工作日内到账");
                                } else if ("WITHDRAWSUCCESS".equals(traceTypeT)) {
                                    noteText.setText("奖励金额已转入您的提现账号");
                                } else {
                                    noteText.setText("因您账号存在问题提现失败，资金已退回钱包");
                                }
                                break;


                            case "REFUND"://======退款
                                double refundMoney = results.getMoney();
                                String refundPaidTime = (String) results.getPaidTime();
                                String refundSource = (String) results.getRefundSource();
                                int refundTraceId = results.getTraceId();                                         //交易号

                                titleText.setText("退款记录详情");
                                View viewTemp03 = refundViewStub.inflate();
                                refundPaidTimeText = (TextView) viewTemp03.findViewById(R.id.refund_paidTime);
                                refundMoneyText = (TextView) viewTemp03.findViewById(R.id.refund_money);
                                refundTraceIdText = (TextView) viewTemp03.findViewById(R.id.refund_traceId);

                                String refundMoney1 = String.valueOf(refundMoney);
                                String formatRefund = formatMoney(refundMoney1);

                                refundMoneyText.setText(formatRefund+"元");
                                refundPaidTimeText.setText(refundPaidTime);
                                refundTraceIdText.setText(refundTraceId + "");

                                break;
                        }

                    }

                }

                @Override
                public void onError(Call call, IOException e) {

                    // A failed request adds the offline overlay through the same method as the
                    // no-network path.
                    if (isFragmentAttached(selfFragment)) {
                        updateActivityState();
                    }

                }

            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates and never rounds. One decimal digit gets a trailing 0 (12.5 → 12.50); two or more
     * are cut to two (12.345 → 12.34, 3.999 → 3.99). A string without a dot is returned unchanged.
     */
    private String formatMoney(String money) {
        if (money.contains(".")) {
          int  indexOfFlag = money.indexOf(".");
            String isSize = money.substring(indexOfFlag + 1, money.length());
            if (isSize.length() == 1) {     //小数点之后只有一位
                String temp = money.substring(0, indexOfFlag + 2);   //截取到小数点后一位
                money = temp + "0";
                //拼接一个0
            }else {                   //保留两位小数
                money = money.substring(0, indexOfFlag + 3);   //截取到小数点后两位
            }
        }

        return money;
    }

    @Override
    protected void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this detail page through popBack.
                popBack();

            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means the message is not consumed, so a Handler using this callback goes
        // on to its own handleMessage.
        return false;
    }
}
