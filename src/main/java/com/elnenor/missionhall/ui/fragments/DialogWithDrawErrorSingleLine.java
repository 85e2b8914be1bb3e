/*
 * Shows a slide-in error dialog over a blurred background, with a title and message chosen from an
 * integer error code, and slides it away and pops it when cancel is tapped. setErrorCode must be
 * called before onActivityCreated, where initData reads the code once. Unlike DialogWithDrawError
 * it holds no amounts and handles fewer codes. It also words codes 415 and 417 differently.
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

public class DialogWithDrawErrorSingleLine extends HallBaseFragment {
    private RelativeLayout rootLayout;
    public TextView cancelButton;
    public TextView detailText;
    public TextView titleText;



    private LinearLayout dialogLayout;



    /**
     * Defaults to 0, which has no case below and so shows the generic unknown-error text.
     */
    private int errorCode=0;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_dialog_withdraw_error_singleline, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, since initData and bindListeners use the views it looks up.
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

        // Every listed code sets both title and detail. Codes without a case, such as 400-404, 414
        // and 416, change only the detail and keep the layout's title.
        switch (errorCode){
            //验证码相关的错误码
            case 415:
                titleText.setText("提示");
                detailText.setText("短信验证码发送失败");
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
            case 417:
                titleText.setText("提示");
                detailText.setText("请输入验证码");
                break;

        
            default:
                detailText.setText("未知错误\n请重试");
                break;
        }

    }



    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("fuck","onClick: ");

                // Exit slide: moves the dialog down a full parent height in 250 ms. Fill-after
                // holds it there until popBack runs at the end of the animation.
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
                        // Runs only after the slide finishes, so the fragment is not removed
                        // mid-animation.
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
