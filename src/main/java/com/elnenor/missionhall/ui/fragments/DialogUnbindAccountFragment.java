/*
 * Shows a slide-in dialog over a blurred background. Its confirm button either opens
 * ConfirmationFragment or closes WalletActivity to start mobile binding, depending on a bind
 * status fetched from the server. onActivityCreated runs initViews, which looks up the views and
 * fires the status request, then bindListeners, which wires both buttons and the entry slide. The
 * request callback writes hasBoundMobile, and the confirm button reads it only after its exit
 * slide ends. Both buttons post a MissionTojiEvent on the default EventBus before they start
 * animating.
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
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.missioninfo.responsebean.BindMobileBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DialogUnbindAccountFragment extends HallBaseFragment  {
    private RelativeLayout rootLayout;
    private TextView cancelButton;
    private TextView gotoBindButton;
    private LinearLayout dialogLayout;

    /**
     * Only a successful status response sets this. It stays false until then, so a confirm tap
     * before the response arrives, or after onError, takes the not-bound branch.
     */
    private boolean hasBoundMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_dialog_unbindaccount, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData and bindListeners use the views that initViews looks up, so
        // initViews must run first.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        rootLayout=(RelativeLayout)contentView.findViewById(R.id.rl_root);
        cancelButton = (TextView) contentView.findViewById(R.id.unbind_tv_cancel);
        gotoBindButton = (TextView) contentView.findViewById(R.id.unbind_tv_gotobind);
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialog);
        applyBlurBackground(rootLayout);
        //请求网络数据，查询是否绑定了手机号
        String userId = ((WalletActivity) getActivity()).getHallUserId();
        requestBindStatus(userId);

    }

    @Override
    protected void initData() {

    }
    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MissionTojiEvent("余额----提现到支付宝----取消", "1201177"));

                // Slides the dialog down by the full parent height (Y from 0 to 1 relative to the
                // parent) in 150 ms. Fill-after keeps it off-screen until popBack removes the
                // fragment, so it does not snap back for a frame.
                TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f);
                translateAnimation.setDuration(150);
                translateAnimation.setFillAfter(true);
                // Drops the entry slide if it is still running, so the exit animation replaces it
                // instead of overlapping it.
                dialogLayout.clearAnimation();
                dialogLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // popBack runs only when the slide has finished, so the fragment is not
                        // removed mid-animation.
                        DialogUnbindAccountFragment.this.popBack();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();

            }
        });
        gotoBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MissionTojiEvent("余额----提现到支付宝----立即绑定", "1201176"));

                TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f);
                translateAnimation.setDuration(150);
                translateAnimation.setFillAfter(true);
                dialogLayout.clearAnimation();
                dialogLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If bound, ConfirmationFragment is swapped into the activity's container.
                        // If not bound, the route is stored in shared preferences, the bind-mobile
                        // listener is called, and WalletActivity closes with its back transition.
                        if (hasBoundMobile) {
                            replaceFragment(R.id.fl_fragment_container, new ConfirmationFragment(), 6661,
                                    "ConfirmationFragment"
                            );
                        }else {
                            SharePreferenceUtil.putSharedValue(getContext(), "wallet_road", "missionhall_remaining_fragment");
                            HallCallBack.getInstance().bindMobileListener.onBindMobile("mission_wallet_activity");
                            WalletActivity walletActivity= (WalletActivity) getActivity();
                            walletActivity.finish();
                            walletActivity.applyBackTransition();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();

            }
        });
        // Entry slide: the dialog starts half a parent height above its place and moves down to it
        // over 250 ms. setAnimation without start() lets it begin the next time the view is drawn.
        TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-0.5f,Animation.RELATIVE_TO_PARENT,0f);
        translateAnimation.setDuration(250);
        dialogLayout.setAnimation(translateAnimation);




    }

    private void requestBindStatus(String userId) {
        long timeStamp = System.currentTimeMillis();
        String time=String.valueOf(System.currentTimeMillis());
        String userIdKey = "userId";
        String signKey = "sign";
        String signUserId=userId;
        String signTimeStamp = String.valueOf(timeStamp);

        HashMap<String,String> paramsMap=new HashMap<>();
        paramsMap.put(userIdKey, signUserId);
        paramsMap.put(HttpConstant.timestampKey, signTimeStamp);
        // UrlEncryption.sign sees only userId and the timestamp, because the sign entry is put
        // into the map after it is computed.
        String sign = UrlEncryption.sign(paramsMap);
        paramsMap.put(signKey,sign);
        try {
            // GET to hasBindMobileUrl with userId, timestamp and sign. An IOException thrown here
            // is only printed, and hasBoundMobile keeps its value.
            OkHttpManager.getInstance().getWithParams(HttpConstant.hasBindMobileUrl, paramsMap,
                    new OkHttpUICallback.ResultCallback<BindMobileBean>() {
                        @Override
                        public void onSuccess(BindMobileBean result) {
                            Logger.log("BillListAdapter", "onSuccess: result = " + result.toString());
                            // isData() true means a mobile number is bound. This callback is the
                            // only place the flag changes.
                            if (!result.isData()){
                                hasBoundMobile=false;
                            }else {
                                hasBoundMobile=true;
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
