/*
 * Shows the result of a successful withdrawal: amount, apply time, and the account as
 * type(account)name. setWithdrawResult must be called before onActivityCreated, because initData
 * reads the result's data with no null check. Both buttons leave for a new wallet home page.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.WithDrawMoney;
import com.elnenor.missionhall.utils.MoneyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：WithdrawSuccessFragment----PPM提现成功页面二级页面
 * 包名：com.elnenor.missionhall.ui.fragments
 */
public class WithdrawSuccessFragment extends HallBaseFragment{

    private ImageView backIcon;
    private Button submitButton;
    private TextView moneyText,timeText,accountText;
    private LinearLayout rootLayout;

    private WithDrawMoney mWithdrawResult;

    /**
     * Called by the withdraw page before it swaps this fragment in; the reference is kept and read
     * once in initData.
     */
    public void setWithdrawResult(WithDrawMoney withdrawResult) {
        this.mWithdrawResult = withdrawResult;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_withdraw_success, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        backIcon= (ImageView) contentView.findViewById(R.id.ib_back_withdrawSuccessFragment);
        submitButton= (Button) contentView.findViewById(R.id.bt_finish_WithdrawSuccessFragment);
        rootLayout= (LinearLayout) contentView.findViewById(R.id.ll_root);

        accountText= (TextView) contentView.findViewById(R.id.withdraw_success_account);
        moneyText= (TextView) contentView.findViewById(R.id.withdraw_success_money);
        timeText= (TextView) contentView.findViewById(R.id.withdraw_success_time);
    }

    @Override
    protected void initData() {
        WithDrawMoney.DataBean finalData=mWithdrawResult.getData();
        //设置money数据
        moneyText.setText(MoneyUtils.formatMoney(finalData.getWithdrawCount())+"元");
        //设置时间数据
        timeText.setText(finalData.getApplyDateTime());
        //设置提现账户数据
        String withdrawAccount=finalData.getWithdrawAccount();
        // Matches 11 digits beginning with 1 and then 3, 4, 5, 7 or 8; only such accounts are
        // masked.
        String pattern ="^1(3|4|5|7|8)\\d{9}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(withdrawAccount);
        if(m.matches()){
            //若为手机号
            withdrawAccount = withdrawAccount.substring(0, 3) + "****" + withdrawAccount.substring(7, 11);
        }

        accountText.setText(finalData.getWithdrawType()+"("+withdrawAccount+")"+finalData.getWithdrawUserName());

    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both exits build a fresh WalletHomepageFragment, so the wallet home reloads
                // rather than reusing an earlier instance.
                switchFragment(new WalletHomepageFragment());
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new WalletHomepageFragment());
            }
        });

    }

}
