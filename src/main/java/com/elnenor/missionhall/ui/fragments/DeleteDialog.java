/*
 * Shows the confirm-or-cancel sheet for unbinding the withdrawal account. On open, the sheet
 * slides in, and the delete request body is built once, signed over the user id and a timestamp
 * taken at that moment. Confirm posts that body. Success closes the dialog with result 2, which
 * replaces the container with AccountFragment. A failed response, a network error or cancel closes
 * it with result 1, which pops this fragment. Either way the close runs a slide-down animation,
 * and the navigation happens only when that animation ends.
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

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.DeleteAccount;
import com.elnenor.missionhall.model.wallet.DeleteAccountBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Description:提现账号解绑对话框
 */

public class DeleteDialog extends HallBaseFragment implements View.OnClickListener {

    /**
     * Built once in initData and reused for every confirm tap, so its timestamp is the one from
     * when the dialog opened.
     */
    private String requestJson;
    private LinearLayout dialogLayout;
    private TextView confirmButton, cancelButton;
    /**
     * Holds only userId and the timestamp, which are the values signed for the delete request.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * 创建view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_delete, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initData must run after initViews because it animates dialogLayout, and listeners are
        // bound last.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        //解绑
        confirmButton = (TextView) contentView.findViewById(R.id.tv_confirmdelete);
        //取消
        cancelButton = (TextView) contentView.findViewById(R.id.tv_deletepop_cancel);
        RelativeLayout rootView = (RelativeLayout) contentView.findViewById(R.id.rl_rootview);
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialog);
        applyBlurBackground(rootView);
    }

    @Override
    protected void initData() {
        // Starts the dialog half the parent's height above its place and moves it down into
        // position over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(200);
        dialogLayout.setAnimation(animation);
        animation.start();

        String timestamp = String.valueOf(System.currentTimeMillis());
        String userId = ((WalletActivity) getActivity()).getHallUserId();
        requestParams.put("userId", userId);
        requestParams.put(HttpConstant.timestampKey, timestamp);
        // The signature is computed over the map and then passed with the same userId and
        // timestamp into the DeleteAccount body.
        String sign = UrlEncryption.sign(requestParams);
        DeleteAccount deleteAccount = new DeleteAccount(userId, sign, timestamp);
        requestJson = JSON.toJSONString(deleteAccount);
        Logger.debug("ContentValues", "initMyData:" + requestJson);

    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirmdelete) {
            //如果点击对话框中的确定
            try {
                OkHttpManager.getInstance().postJson(HttpConstant.deleteWalletAccountUrl, requestJson, new OkHttpUICallback.ResultCallback<DeleteAccountBean>() {
                    @Override
                    public void onSuccess(DeleteAccountBean fragment) {
                        // A response that arrives after the fragment is detached is ignored.
                        if (!isFragmentAttached(selfFragment)) return;
                        boolean success = fragment.isSuccess();
                        Logger.debug("ContentValues", "onSuccess: " + success);
                        // Only an explicit success flag leads to the account screen; a false flag
                        // is handled the same way as cancel.
                        if (success) {

                            dismissWithResult(2);
                        } else {
                            dismissWithResult(1);
                        }
                    }
                    @Override
                    public void onError(Call call, IOException e) {
                        if (!isFragmentAttached(selfFragment)) return;
                        // A network error closes the dialog with result 1, so the user gets no
                        // separate error message.
                        dismissWithResult(1);
                    }
                });
            } catch (IOException e) {
                // If postJson throws here, no result is delivered and the dialog stays open.
                e.printStackTrace();
            }
        } else if (id == R.id.tv_deletepop_cancel) {
            //取消，直接关闭
            dismissWithResult(1);
        }
    }

    //dialog关闭动画的调用
    private void dismissWithResult(final int result) {
        //让对话框从原位置向下平移1.0f
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        // 150 ms slide down by the parent's full height.
        animation.setDuration(150);
        //动画结束后保持结束时的状态
        animation.setFillAfter(true);
        //取消初始动画，换成关闭动画
        dialogLayout.clearAnimation();
        // The opening animation is cleared first so the closing one is not mixed with a leftover
        // one.
        dialogLayout.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {   //动画播放结束时，如果是result==2的时候，就直接将当前页面切换到账号界面
            @Override

            public void onAnimationStart(Animation animation) {

            }

            @Override

            public void onAnimationEnd(Animation animation) {
                // 2 replaces the container with a new AccountFragment, and 1 pops this dialog; no
                // other value is passed to this method.
                if (result == 2) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_fragment_container,new AccountFragment()).commit();
                }

                if (result == 1) {
                    popBack();
                }
            }

            @Override

            public void onAnimationRepeat(Animation animation) {
            }
        });

        // With fill-after set, the dialog stays off-screen after the slide instead of snapping
        // back while the fragment change is carried out.
        animation.start();
    }
}
