/*
 * Drives the withdrawal form. The caller must hand in the account data with setAccountBean before
 * the view is built. Views are then bound, filled from the balance and withdrawal rules, and given
 * listeners, in that order. The ExamineTextWatcher inner class checks each edit of the amount
 * field, keeps the parsed amount in withDrawCount, and installs the submit handler. That handler
 * runs local rule checks before applyWithdraw sends a signed request. The reply either replaces
 * this page with WithdrawSuccessFragment or shows DialogWithDrawError with a local error code.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.model.wallet.WithDrawMoney;
import com.elnenor.missionhall.model.wallet.postBean.WithDrawBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.codeChange.ValidateUtil;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：WithdrawFragment----PPM提现页面
 * 包名：com.elnenor.missionhall.ui.fragments
 */
public class WithdrawFragment extends HallBaseFragment{

    private ImageView backIcon;
    private TextView timesText,titleText,accountText;
    private Button submitButton;
    private TextView cashRemainText,withdrawAllText;
    private EditText cashInput;
    private LinearLayout rootLayout;

    private FragmentManager mFragmentManager;
    private WithdrawSuccessFragment mWithdrawSuccessFragment;
    private RemainingFragment mRemainingFragment;
    /**
     * Written by the watcher on every non-empty edit and read only when the submit button is
     * clicked, so a click always uses the last parsed amount.
     */
    private double withDrawCount;//提现金额

    private FindWalletAccountBean mFindWalletAccountBean;
    /**
     * Sent in the request body; the signed map always uses the literal "ALIPAY", so the two stay
     * in step only while this keeps that value.
     */
    private String withdrawType="ALIPAY";
    private String userId;
    private String appName;
    private List<Integer> mWithdrawDaysList=new ArrayList<>();
    private DialogWithDrawError mErrorDialog;
    /**
     * Set only through showLoading; while true, further submit clicks return at once, so one
     * request is in flight at a time.
     */
    private boolean isWithdrawing=false;//判断是否在提现中
    private ImageView loadingIcon;

    //用于保存提现金额
    private String mCashContainStr;

    /**
     * 描述：外部传入一个FindWalletAccountBean
     * mFindWalletAccountBean.getData().getWithdrawRuleResult();获取提现规则
     *          1.最小额度--getMinValue()
     *          2.最大额度--getMaxValue()
     *          3.提现日期--getWithdrawDays()
     *          （必须包含今天的日期）
     *          4.今天剩余可提现次数--getRemainingTime()
     *          5.用户提现账号
     * mFindWalletAccountBean.getData().getBalance() 获取余额（以Double形式）
     * @param findWalletAccountBean
     */
    public void setAccountBean(FindWalletAccountBean findWalletAccountBean) {
        // Must be called before onActivityCreated, because initViews and initData call getData()
        // on this bean with no null check.
        mFindWalletAccountBean = findWalletAccountBean;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_withdraw, container, false);

        // Restores text saved by onSaveInstanceState under the same "et_withDraw" key; it is
        // applied to the field later, in initViews.
        if (savedInstanceState != null) {
            mCashContainStr = savedInstanceState.getString("et_withDraw");
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取头部数据
        userId = ((WalletActivity) getActivity()).getHallUserId();
        appName = ((WalletActivity) getActivity()).getAppName();

        // initViews must run first, since initData and bindListeners write to the views it looks
        // up.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        cashInput = (EditText) contentView.findViewById(R.id.tv_cashToWithdraw);
        if (mCashContainStr !=null){
            // Restored text is set before the watcher is attached below, so it does not trigger
            // parsing or install the submit handler.
            cashInput.setText(mCashContainStr);
        }

        loadingIcon= (ImageView) contentView.findViewById(R.id.iv_loading);
        titleText= (TextView) contentView.findViewById(R.id.withdraw_tv_title);
        timesText= (TextView) contentView.findViewById(R.id.withdraw_tv_times);
        accountText= (TextView) contentView.findViewById(R.id.withdraw_Account);
        withdrawAllText = (TextView) contentView.findViewById(R.id.tv_withdrawAll);
        cashRemainText = (TextView) contentView.findViewById(R.id.tv_cashRemain);
        submitButton = (Button) contentView.findViewById(R.id.bt_withdraw);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
        backIcon = (ImageView) contentView.findViewById(R.id.bt_back_WithdrawFragment);

        mRemainingFragment = new RemainingFragment();
        mFragmentManager = getFragmentManager();

        //提现按钮默认无效
        submitButton.setFocusable(false);

        //输入框监听
        ExamineTextWatcher examineTextWatcher=new ExamineTextWatcher(2, cashInput);

        //根据参数规则初始化相关数据
        if(mFindWalletAccountBean.getData().getWithdrawRuleResult()!=null){
            // When the rule result is null, setRules is never called: min, max, balance and
            // remaining times stay 0 and the day list stays null, so every submit ends in error
            // dialog 404.
            FindWalletAccountBean.DataBean.WithdrawRuleResultBean withdrawRule=mFindWalletAccountBean.getData().getWithdrawRuleResult();
            examineTextWatcher.setRules(withdrawRule.getMinValue(),withdrawRule.getMaxValue(),mFindWalletAccountBean.getData().getBalance(),withdrawRule.getRemainingTime(),withdrawRule.getWithdrawDays());
        }
        // Attached after any restored text is set, so only later edits reach the watcher.
        cashInput.addTextChangedListener(examineTextWatcher);

        //设置提现按钮监听
        if(TextUtils.isEmpty(cashInput.getText().toString())){
            // An empty field starts with a disabled, faded button; the watcher re-enables it on
            // the first non-empty edit.
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.shape_next_40p);
            submitButton.setTextColor(0x66f5808e);
        }

    }

    @Override
    public void onResume() {
        //解决切换问题
        hideKeyboardOnResume = false;
        if (cashInput!=null){
            cashInput.requestFocus();
        }
        // The keyboard flag and focus request are applied before the base class's resume logic
        // runs.
        super.onResume();
        // Refreshes the masked account, balance and rule texts each time the page returns to the
        // foreground.
        initData();
    }

    @Override
    protected void initData() {
        updateActivityState();

        //显示余额
        if (mFindWalletAccountBean.getData().getBalance() > 0) {
            // A zero or negative balance shows "00.00" and disables "withdraw all", so that branch
            // never copies an empty amount.
            cashRemainText.setText(MoneyUtils.formatMoney(mFindWalletAccountBean.getData().getBalance()));
            withdrawAllText.setClickable(true);
        } else {
            cashRemainText.setText("00.00");
            withdrawAllText.setClickable(false);
        }

        //显示提现标题的次数和原标题
        if (mFindWalletAccountBean.getData().getWithdrawRuleResult() != null) {
            // Remaining count and minimum both come from the rule result and are skipped when it
            // is null.
            timesText.setText("您今天还有" + mFindWalletAccountBean.getData().getWithdrawRuleResult().getRemainingTime() + "次提现机会");
            titleText.setText("提现金额(单笔金额不低于" + MoneyUtils.roundToString(mFindWalletAccountBean.getData().getWithdrawRuleResult().getMinValue()) + "元)");
        }
    }

    /**
     * 描述：更新界面数据（显示部分隐藏的提现账号）
     */
    private void updateActivityState() {
        String nutnil=mFindWalletAccountBean.getData().getWithdrawAccount();
        if(nutnil.contains(".com")){
            //获得前缀(未*前)
            String emailPrefix=nutnil.substring(0,nutnil.indexOf("@"));
            int emailPrefixLength=emailPrefix.length();
            if(emailPrefixLength>=4) {
                String email=emailPrefix.substring(0,3);
                for (int i = 0; i <emailPrefixLength-3 ; i++) {
                    email=email+"*";
                }
                nutnil=email+nutnil.substring(nutnil.indexOf("@"),nutnil.length());
            }
        }else {
            // Other accounts of length n ≥ 7 keep the first 3 characters, get n−7 stars, and end
            // with everything from index 7; e.g. 11 characters "abcdefghijk" give "abc****hijk".
            int blurLength=nutnil.length();
            if(blurLength>=7){
                String result=nutnil.substring(0,3);
                for (int i = 0; i <blurLength-7 ; i++) {
                    result=result+"*";
                }
                nutnil=result+nutnil.substring(7,blurLength);
            }
        }
        accountText.setText(nutnil);
    }


    @Override
    protected void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a tracking event before leaving.
                EventBus.getDefault().post(new MissionTojiEvent("余额----提现页----离开提现页","1201180"));

                popBack();
            }
        });

        withdrawAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MissionTojiEvent("余额----提现页----全部提现","1201179"));

                //判断余额最大显示长度    显示 最大12
                if (cashRemainText.getText().length()>12){
                    // Balances whose formatted text is longer than 12 characters are cut to their
                    // first 12; here the cursor position is left as setText puts it.
                    String showMoney=MoneyUtils.formatMoney(mFindWalletAccountBean.getData().getBalance()).substring(0,12);
                    cashInput.setText(showMoney);
                }else {
                    // Copies the displayed balance and places the cursor after it; the watcher
                    // then parses it like typed input.
                    cashInput.setText(cashRemainText.getText());
                    cashInput.setSelection(cashRemainText.getText().length());
                }
            }
        });

        //默认弹出键盘
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for the amount field as soon as listeners are bound.
        manager.showSoftInput(cashInput,InputMethodManager.SHOW_FORCED);//显示键盘
    }

    /**
     * 描述：显示loading
     */
    private void showLoading(boolean isLoading){
        // Keeps the double-submit guard in step with the spinner: it turns on with loading and is
        // released whenever loading is hidden.
        isWithdrawing = isLoading;
        if(isLoading){
            loadingIcon.setVisibility(View.VISIBLE);
            submitButton.setText("");

            //开启动画
            final RotateAnimation rotateAnimation=new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);//重新开始
            // A 1 s full turn repeated 100 times, so the spinner turns for about 100 s unless
            // clearAnimation stops it first.
            rotateAnimation.setRepeatCount(100);
            rotateAnimation.setDuration(1000);
            loadingIcon.startAnimation(rotateAnimation);
        }else{
            loadingIcon.setVisibility(View.INVISIBLE);
            submitButton.setText("提现");
            loadingIcon.clearAnimation();
        }
    }

    /**
     * 描述：错误弹框
     */
    private void showErrorDialog(int errorCode){
        //设置弹框数据
        if(mErrorDialog==null){
            // One dialog instance is reused for all errors; each call resets its code and
            // background before it is pushed again.
            mErrorDialog=new DialogWithDrawError();
        }
        mErrorDialog.onBlurReady(captureBlurredBackground());
        mErrorDialog.setErrorCode(errorCode);
        addFragmentToStack(mErrorDialog,"dialogWithDrawError");

        // Clears loading so that every local or server error also releases the isWithdrawing
        // guard.
        showLoading(false);
    }

    /**
     * 描述：设置余额和提现金额的错误弹框
     * @param errorCode
     * @param mBalance
     * @param mWithdrawCount
     */
    private void showErrorDialogWithRange(int errorCode,double mBalance,double mWithdrawCount){
        //设置弹框数据
        if(mErrorDialog==null){
            mErrorDialog=new DialogWithDrawError();
        }
        mErrorDialog.onBlurReady(captureBlurredBackground());
        mErrorDialog.setErrorCode(errorCode);
        mErrorDialog.setBalance(mBalance);
        // The range variant passes the max limit and the balance into the dialog, as the callers
        // in the watcher supply them.
        mErrorDialog.setAmount(mWithdrawCount);
        addFragmentToStack(mErrorDialog,"dialogWithDrawError");

        showLoading(false);
    }

    /**
     * 描述：申请提现
     * @param amount
     */
    private void applyWithdraw(String amount){
        Logger.debug("fuck","money"+amount);
        //设置timestamp
        String mTimestamp = String.valueOf(System.currentTimeMillis());

        //计算sign
        Map<String, String> signContent = new HashMap<>();
        // The signed map holds the same appName, count, userId, type and timestamp as the JSON
        // body, so the signature covers the values that are sent.
        signContent.put("appName", appName);
        signContent.put("count", amount+"");
        signContent.put("userId", userId+"");
        signContent.put("withdrawType", "ALIPAY");
        signContent.put(HttpConstant.timestampKey, mTimestamp);
        String mSign=UrlEncryption.sign(signContent);
        // One timestamp is used for both the sign and the body, so the two match.
        String withDrawBean = JSON.toJSONString(new WithDrawBean(amount+"", appName, userId, withdrawType,mSign,mTimestamp));

        Logger.debug("fuck","applyWithDraw: "+withDrawBean);
        try {
            // Loading was turned on by the click handler; each callback path below turns it off
            // again when the fragment is still attached.
            OkHttpManager.getInstance().postJson(HttpConstant.applyWithDrawMoneyUrl, withDrawBean, new OkHttpUICallback.ResultCallback<WithDrawMoney>() {
                @Override
                public void onSuccess(WithDrawMoney withDrawMoney) {
                    // Replies that arrive after the fragment has detached are dropped without
                    // touching any view. A reply with no body only clears the loading state.
                    if (isFragmentAttached(selfFragment) && withDrawMoney!=null){
                        if (withDrawMoney.isSuccess()) {
                            if(mWithdrawSuccessFragment==null){
                                mWithdrawSuccessFragment = new WithdrawSuccessFragment();
                            }
                            mWithdrawSuccessFragment.setWithdrawResult(withDrawMoney);
                            mWithdrawSuccessFragment.onBlurReady(captureBlurredBackground());
                            // The success page is reused across calls, gets the server result and
                            // a blurred snapshot of this screen, and replaces this page in the
                            // container.
                            replaceFragment(R.id.fl_fragment_container, mWithdrawSuccessFragment, 6661, "mWithdrawSuccessFragment");

                            showLoading(false);
                        } else {
                            // Maps server codes to the dialog codes used by the local checks:
                            // 169→402, 170→401, 171→400, 172→404, 173→403, anything else→0.
                            switch (withDrawMoney.getCode()) {
                                case 169:
                                    //提现余额不足
                                    showErrorDialog(402);
                                    break;
                                case 170:
                                    //单笔提现额度错误
                                    showErrorDialog(401);
                                    break;
                                case 171:
                                    //提现次数错误
                                    showErrorDialog(400);
                                    break;
                                case 172:
                                    showErrorDialog(404);
                                    break;
                                case 173:
                                    //该提现方式错误
                                    showErrorDialog(403);
                                    break;
                                default:
                                    //未知错误
                                    showErrorDialog(0);
                                    break;
                            }

                            // showErrorDialog already hid loading; this repeats it for the failure
                            // branch as a whole.
                            showLoading(false);
                        }
                    } else if (isFragmentAttached(selfFragment)) {
                        showLoading(false);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Network failures only end loading; no dialog is shown.
                    if(isFragmentAttached(selfFragment)){
                        showLoading(false);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            // postJson failing synchronously is only logged here.
            e.printStackTrace();
        }
    }

    /**
     * 描述：输入框规则监听
     */
    public class ExamineTextWatcher implements TextWatcher {
        /**
         * Selects the validator: 1 for codes, 2 for amounts (the only one this fragment uses), any
         * other value accepts everything.
         */
        private int type;
        private EditText et_wherein;
        /**
         * Text before the current edit, captured in beforeTextChanged and used to roll back
         * rejected input.
         */
        private String beforeTxt;

        //提现规则
        private List<Integer> mWithdrawDays;
        private double minValue;
        private double maxValue;
        private double mBalance;//账户余额
        private int remainingTimes;//可提现次数


        /**
         * Takes a snapshot of the rules; later changes to the bean are not seen by the watcher
         * until setRules is called again.
         */
        public void setRules(double minValue, double maxValue, double mBalance, int mRemainingTimes,List<Integer> mWithdrawDays) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.mBalance = mBalance;
            this.remainingTimes = mRemainingTimes;
            this.mWithdrawDays = mWithdrawDays;
        }

        public ExamineTextWatcher(int type, EditText et_wherein) {
            this.type = type;
            this.et_wherein = et_wherein;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTxt = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //判断提现按钮是否可用
            if (TextUtils.isEmpty(cashInput.getText().toString())) {
                // The button state is set from the field before validation, so a rolled-back edit
                // still leaves it matching the restored text.
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.shape_next_40p);
                submitButton.setTextColor(0x33f5808e);
            } else {
                submitButton.setBackgroundResource(R.drawable.shape_next_selector);
                submitButton.setEnabled(true);
                submitButton.setTextColor(0xfff5808e);
            }

            //处理input内容
            String inputStr = s.toString();
            // Empty input skips validation and falls through to the else branch below, which makes
            // the button unfocusable.
            if (!TextUtils.isEmpty(inputStr)) {
                boolean isCorrect;
                switch (type) {
                    case 1:
                        //输入验证码验证类型
                        isCorrect = ValidateUtil.isValidCode(inputStr);
                        break;
                    case 2:
                        //输入提现金额
                        isCorrect = ValidateUtil.isValidAmount(inputStr);
                        break;
                    default:
                        isCorrect = true;
                        break;
                }

                if (!isCorrect) {
                    // Number of characters this edit added; subtracting it from the new length
                    // puts the cursor at the end of the restored text.
                    int beforeStrLength = inputStr.length() - beforeTxt.length();
                    // setText re-enters this watcher with the previous text, which then runs the
                    // usual checks; the return stops this stale pass.
                    et_wherein.setText(beforeTxt);
                    et_wherein.setSelection(inputStr.length() - beforeStrLength);
                    return;
                }
            }

            if (!TextUtils.isEmpty(s.toString())) {
                //计算提现金额
                String temp=(s.toString()+"0");
                // Appending "0" lets a lone "." parse as ".0" = 0; "12." becomes 12.0. Text with
                // no dot becomes ten times too big and is divided back: "12" → 120 → 12.
                withDrawCount = Double.parseDouble(temp);
                if(!temp.contains(".")){//防止输入不含小数点
                    withDrawCount=withDrawCount/10;
                }
                //设置按钮监听
                submitButton.setFocusable(true);//不点击，没效果
                // Each non-empty edit installs a fresh listener that replaces the previous one; it
                // reads withDrawCount and the rules only when clicked.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //此处应检查网络
                        EventBus.getDefault().post(new MissionTojiEvent("余额----提现页----提现","1201178"));

                        // Leaves loading off when offline, so the guard stays clear and the user
                        // can tap again.
                        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Loading is turned on before the local checks; each failing check goes
                        // through showErrorDialog*, which turns it back off.
                        if(isWithdrawing){
                            return;
                        } else {
                            showLoading(true);
                        }

                        Logger.debug("fuck", "min:" + minValue
                                + "  max:" + maxValue + " mBalance:"
                                + mBalance +"    times:"+remainingTimes);

                        // Today's day of the month (1–31) must appear in the server's allowed-days
                        // list.
                        String nowDate=new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()));
                        int nowDateValue=Integer.parseInt(nowDate);
                        // A null list, as left when no rules were given, rejects every day with
                        // 404.
                        if(mWithdrawDays==null || !mWithdrawDays.contains(nowDateValue)){
                            //今天不在可提现日期内
                            showErrorDialog(404);
                            return;
                        }else if(remainingTimes<=0){
                            //提现次数错误
                            showErrorDialog(400);
                            return;
                        }

                        //判断余额是否充足
                        if(withDrawCount>=mBalance){
                            // Amount above balance: 414 when the balance is under the max, else
                            // 402. E.g. min 10, max 500, balance 300 and input 400 give 414.
                            if(withDrawCount>mBalance){
                                //输入金额大于余额
                                //原因没大于最大额度，返回的是余额
                                if(mBalance<maxValue){
                                    showErrorDialogWithRange(414,maxValue,mBalance);
                                    return;
                                }else {
                                    //余额大于最大限制额度
                                    showErrorDialogWithRange(402,maxValue,mBalance);
                                    return;
                                }
                            }else {
                                //输入金额等于余额
                                if(mBalance > maxValue){
                                    //输入金额大于限制额度
                                    showErrorDialogWithRange(402,maxValue,mBalance);
                                    return;
                                }
                            }
                        }

                        // Amounts above the max but below the balance give 402, e.g. max 500,
                        // balance 1000, input 600. Amounts equal to a balance that is at or under
                        // the max fall through to the minimum check.
                        if (withDrawCount > maxValue && withDrawCount<mBalance) {
                            showErrorDialogWithRange(402,maxValue,mBalance);//提现额度错误--提现余额不足
                        } else if (withDrawCount < minValue) {
                            // Below-minimum amounts give 401, e.g. input 5 when min is 10.
                            showErrorDialog(401);
                        } else {

                            //处理提现金额小数点无空位
                            String str=String.valueOf(withDrawCount);
                            // Forces two decimal places by cutting, not rounding: 12.0 is sent as
                            // "12.00" and 12.345 as "12.34".
                            if(str.contains(".")){
                                int doc = str.indexOf(".");
                                String beforeDoc = str.substring(doc + 1, str.length());
                                if(beforeDoc.length()==1){
                                    str=  str.substring(0,doc+2)+"0";
                                    applyWithdraw(str);
                                }else {
                                    str= str.substring(0, doc+3);
                                    applyWithdraw(str);
                                }
                            }else {
                                applyWithdraw(str);
                            }
                        }
                    }
                });

            } else {
                // Empty input also leaves the last installed click listener in place; the button
                // was disabled above.
                submitButton.setFocusable(false);
                submitButton.setTextColor(0x66f5808e);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key read back in onCreateView.
        outState.putString("et_withDraw",cashInput.getText().toString());
    }
}
