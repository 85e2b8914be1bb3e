/*
 * Shows the user's saved withdrawal account and real name, fetched from the server. initViews adds
 * a loading placeholder, then either calls initData or, when offline, swaps the placeholder for
 * the offline layout after 500 ms. initData signs the user id, withdraw type and timestamp into
 * requestJson, and updateActivityState posts it; the callback removes the placeholder and shows
 * either the details or the offline layout, which also works as a retry button. The Manage bottom
 * sheet leads to a DeleteDialog that is handed a blurred capture of this screen.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.model.wallet.WithDrawRule;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

/**
 * 账号
 */

public class EditWithdrawFragment extends HallBaseFragment implements View.OnClickListener {

    private ImageView backImage;
    private TextView manageText;
    private TextView accountText,realNameText;
    private LinearLayout accountDetailLayout;
    private RelativeLayout offlineLayout;

    private LinearLayout rootLayout;
    private View loadingView;

    private BottomSheetDialog manageDialog; //点击管理弹出的
    private DeleteDialog deleteDialog;  //点击删除弹出的


    /**
     * The same value goes into both the signed parameters and the request body.
     */
    private String withdrawType = "ALIPAY";//当前的提现类型 ====用作重新加载数据
    /**
     * Built in initData, which runs again on every retry, so each retry carries a fresh
     * timestamp and sign.
     */
    private String requestJson;
    /**
     * Holds the last response's data, or null when the server returned none.
     */
    private FindWalletAccountBean.DataBean accountData; //保存账户数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is the base-class field that initViews searches, so this must run before
        // onActivityCreated.
        contentView = inflater.inflate(R.layout.fragment_withdraw_edit, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first because bindListeners sets listeners on the views it finds.
        initViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("ContentValues","onDestroy: ");
    }


    @Override
    protected void initViews() {
        backImage = (ImageView) contentView.findViewById(R.id.iv_back_WithdrawFragment);
        manageText = (TextView) contentView.findViewById(R.id.tv_manage);
        accountText = (TextView) contentView.findViewById(R.id.tv_withdraw_edit_account);
        realNameText = (TextView) contentView.findViewById(R.id.tv_withdraw_edit_realname);
        accountDetailLayout = (LinearLayout) contentView.findViewById(R.id.ll_account_detail);
        offlineLayout = (RelativeLayout) contentView.findViewById(R.id.rl_offline);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_rootview);

        //增加loading
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, rootLayout, false);
        // The placeholder sits at the end of rootLayout until a callback or the offline runnable
        // removes it.
        rootLayout.addView(loadingView);
        accountDetailLayout.setVisibility(View.GONE);
        if (NetWorkUtils.isNetworkAvailable(getContext())){
            initData();
        }else {
            // A Handler made here posts to the main thread, so the delayed view changes run on the
            // UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootLayout.removeView(loadingView);
                    offlineLayout.setVisibility(View.VISIBLE);
                }
            },500);
        }
    }

    @Override
    protected void initData() {
        //获取用户账户提现信息
        String userId = ((WalletActivity) getActivity()).getHallUserId();
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> sortedParams = new ArrayMap<>();
        sortedParams.put("userId", userId);
        sortedParams.put("withdrawType", withdrawType);
        // The timestamp string put here is the same one placed in WithDrawRule, so the sign and
        // the body describe identical values.
        sortedParams.put(HttpConstant.timestampKey, timestamp);
        String sign = UrlEncryption.sign(sortedParams);
        WithDrawRule withDrawRule = new WithDrawRule(userId, withdrawType, sign, timestamp);
        requestJson = JSON.toJSONString(withDrawRule);
        Logger.log("fuck", "提现规则: " + requestJson);

        updateActivityState();
    }

    private void updateActivityState(){
        //请求提现账户信息
        try {
            // postJson declares IOException; if it throws, the exception is only printed.
            OkHttpManager.getInstance().postJson(HttpConstant.findWalletAccountUrl, requestJson, new OkHttpUICallback.ResultCallback<FindWalletAccountBean>() {
                @Override
                public void onSuccess(FindWalletAccountBean response) {
                    rootLayout.removeView(loadingView);
                    accountDetailLayout.setVisibility(View.VISIBLE);
                    // The response can arrive after the page has left; this check keeps data and
                    // layout changes off a detached page, though the two lines above still run.
                    if (isFragmentAttached(selfFragment)) {
                        accountData = response.getData();
                        // Data missing from an otherwise successful response is shown the same way
                        // as a failure.
                        if (accountData != null) {
                            Logger.log("ContentValues", "onSuccess: " + accountData.toString());
                            offlineLayout.setVisibility(View.GONE);
                            accountDetailLayout.setVisibility(View.VISIBLE);
                            accountText.setText(accountData.getWithdrawAccount());
                            realNameText.setText(accountData.getWithdrawUserName());
                        } else {
                            accountDetailLayout.setVisibility(View.GONE);
                            offlineLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // On failure the offline layout is shown as well; tapping it rebuilds and
                    // resends the request.
                    rootLayout.removeView(loadingView);
                    // Same detachment guard as in onSuccess.
                    if (isFragmentAttached(selfFragment)) {
                        accountDetailLayout.setVisibility(View.GONE);
                        offlineLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        manageText.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This fragment listens both to its own views and to the bottom-sheet buttons, so all
        // clicks are told apart by view id.
        if (v.getId() == R.id.iv_back_WithdrawFragment){
            popBack();
        }else if (v.getId() == R.id.tv_manage){
            showManageDialog();
        }else if (v.getId() == R.id.tv_pop_cancel){
            manageDialog.dismiss();
        }else if (v.getId() == R.id.tv_pop_delete){
            manageDialog.dismiss();
            // One DeleteDialog is reused; each tap gives it a fresh capture.
            if (deleteDialog == null){
                deleteDialog = new DeleteDialog();
            }
            // The capture is taken before the transaction, so it shows this page rather than the
            // dialog.
            deleteDialog.onBlurReady(captureBlurredBackground());
            addFragmentToStack(deleteDialog,"");
        }else if (v.getId() == R.id.rl_offline){
            initData();
        }
    }

    /**
     * 点击管理
     */
    private void showManageDialog() {
        // The dialog object is reused, but setContentView replaces its content on every show, so
        // the button listeners are bound again to the new views each time.
        if (manageDialog == null){
            manageDialog = new BottomSheetDialog(getContext());
        }
        //设置布局
        manageDialog.setContentView(R.layout.layout_popupwindow_manage);
        View popCancel = manageDialog.findViewById(R.id.tv_pop_cancel);
        View popDelete = manageDialog.findViewById(R.id.tv_pop_delete);

        //设置点击事件
        popCancel.setOnClickListener(this);
        popDelete.setOnClickListener(this);

        //显示
        manageDialog.show();
    }
}
