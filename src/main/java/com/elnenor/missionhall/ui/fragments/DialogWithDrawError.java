/*
 * Shows a slide-in error dialog over a blurred background, with text chosen from an integer error
 * code, and slides it away when cancel is tapped. The caller sets errorCode, plus amount and
 * balance for codes 402 and 414, before the fragment reaches onActivityCreated. initData reads
 * these values only once, there, and never refreshes the text. initData formats the amounts with
 * formatAmount, then a switch on the code fills the detail text and, for some codes, the title.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;

public class DialogWithDrawError extends HallBaseFragment {
    private RelativeLayout rootLayout;
    /**
     * These public view fields stay null until initViews runs inside onActivityCreated.
     */
    public TextView cancelButton;
    public TextView detailText;
    public TextView titleText;

    /**
     * Built in initData: formattedAmount from amount, and formattedMaxAmount from the smaller of
     * amount and balance.
     */
    private String formattedAmount;
    private String formattedMaxAmount;

    private LinearLayout dialogLayout;

    private double amount;
    private double balance;

    /**
     * 0, and any code without a case in initData, shows the generic unknown-error text.
     */
    private int errorCode=0;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the amount passed to setAmount, or 0 if it was never set.
     */
    public double updateActivityState() {
        return  amount;
    }

    public void setAmount(double amount){

        this.amount= amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_dialog_withdraw_error, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before initData and bindListeners, which both use the views it looks
        // up.
        initViews();
        initData();
        bindListeners();

    }

    @Override
    protected void initViews() {
        rootLayout=(RelativeLayout)contentView.findViewById(R.id.rl_root);
        cancelButton = (TextView) contentView.findViewById(R.id.withdraw_error_tv_cancel);
        detailText = (TextView) contentView.findViewById(R.id.withdraw_error_tv_detial);
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialog);
        titleText=(TextView)contentView.findViewById(R.id.tv_confim_title);

        applyBlurBackground(rootLayout);

    }

    @Override
    protected void initData() {

        // A zero amount is written as "00.00" directly; going through formatAmount would give
        // "0.00".
        if (updateActivityState()==0){
            formattedAmount="00.00";
        }else {
            formattedAmount = formatAmount(updateActivityState());

        }

        // The smaller value is used: balance 50.0 with amount 80.0 gives "50.00". When the two are
        // equal, balance is used.
        if (getBalance()>updateActivityState()) {
             formattedMaxAmount = formatAmount(updateActivityState());

        }
        else {
             formattedMaxAmount = formatAmount(getBalance());
        }


        // Codes 405-413 and 415-417 also replace the title; the others keep the layout's title.
        // Only 402 and 414 show the formatted amounts.
        switch (errorCode){
            case 0:
                detailText.setText("未知错误\n请重试");
                break;
            case 400:
                detailText.setText("您今天剩余的提现次数为0\n请明天再来");
                break;
            case 401:
                detailText.setText("您输入的金额低于最低提现金额\n请重新输入");
                break;
            case 402:
                detailText.setText("最高可提现金额为"+formattedMaxAmount+"元\n请重新输入");
                break;
            case 403:
                detailText.setText("您输入的金额高于钱包余额\n请重新输入");
                break;
            case 404:
                detailText.setText("当前日期无法体现\n请改日重试");
                break;
            case 405:
                titleText.setText("验证码错误");
                detailText.setText("请重新输入正确的验证码");
                break;
            case 406:
                titleText.setText("提交失败");
                detailText.setText("请检查网络后重试");
                break;
            case 407:
                titleText.setText("提交失败");
                detailText.setText("信息填写不完整");
                break;
            case 408:
                titleText.setText("提交失败");
                detailText.setText("支付宝账号格式填写有误");
                break;
            case 409:
                titleText.setText("提交失败");
                detailText.setText("姓名格式填写有误");
                break;
            case 410:
                titleText.setText("提交失败");
                detailText.setText("身份证号格式填写有误");
                break;
            case 411:
                titleText.setText("获取验证码失败");
                detailText.setText("请检查网络后重试");
                break;
            case 412:
                titleText.setText("提交失败");
                detailText.setText("未填写验证码");
                break;
            case 413:
                titleText.setText("提交失败");
                detailText.setText("请重新上传");
                break;
            case 414:
                detailText.setText("当前可提现金额为"+formattedAmount+"元\n请重新输入");
                break;
                //验证码相关的错误码
            case 415:
                titleText.setText("提示");
                detailText.setText("今天验证码发送数量已满\n请明日再试！");
                break;
            case 416:
                titleText.setText("提示");
                detailText.setText("短信验证码失败次数过多\n请5分钟后重试");
                break;
            case 417:
                titleText.setText("提示");
                detailText.setText("短信验证码已过期\n请重新获取");
                break;
            default:
                detailText.setText("未知错误\n请重试");
                break;
        }

    }

    /**
     * Formats by cutting the string, not by rounding. String.valueOf(12.5) is "12.5", whose one
     * decimal is padded to "12.50". "3.456" is cut to "3.45", and 7.0 gives "7.00".
     */
    private String formatAmount(double amount){
        String unformat = String.valueOf(amount);
        if (unformat.contains(".")) {
            int index = unformat.indexOf(".");
            String decimals = unformat.substring(index + 1, unformat.length());
            if (decimals.length() == 1) {
             return unformat = unformat.substring(0, index + 2) + "0";
            } else {
              return unformat = unformat.substring(0, index + 3);
            }
        }
        return unformat;


    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("fuck","onClick: ");

                // Exit slide: moves the dialog down a full parent height in 250 ms and holds the
                // end position until popBack runs in onAnimationEnd.
                TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f);
                translateAnimation.setDuration(250);
                translateAnimation.setFillAfter(true);
                dialogLayout.clearAnimation();
                dialogLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popBack();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();

            }
        });
        // Entry slide from half a parent height above the dialog's place down to it over 150 ms,
        // started right after it is set.
        TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-0.5f,Animation.RELATIVE_TO_PARENT,0f);
        translateAnimation.setDuration(150);
        dialogLayout.setAnimation(translateAnimation);
        translateAnimation.start();


    }

}
