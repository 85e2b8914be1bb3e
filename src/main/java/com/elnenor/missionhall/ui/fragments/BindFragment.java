/*
 * Form for binding a withdrawal account of type ALIPAY to the hall user, then submitting it to the
 * server. Setup runs in onActivityCreated as initViews, initData, bindListeners, and onResume runs
 * initData again. A shared text watcher enables the submit button only while both fields hold
 * text. A tap checks the account as a phone number or email and the name as all Chinese or all
 * Latin letters, then posts a signed request while showing a spinner; the submitting flag ignores
 * further taps until a failure resets it. Success pushes SubmitSuccessFragment, and failures show
 * an error dialog with a numeric code.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.record_wallet.CreatAccountJson;
import com.elnenor.missionhall.model.wallet.VerificationCodeBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class BindFragment extends HallBaseFragment {

    public static final String TAG = BindFragment.class.getSimpleName();
    private EditText alipayNumberEdit, nameEdit;
    private Button submitButton;
    private ImageView loadingView;
    /**
     * Set and cleared only by setLoading; while true, submit taps are ignored.
     */
    private boolean submitting = false;
    private int userId;
    /**
     * Sent both in the signed parameters and in the request body.
     */
    private String withdrawType = "ALIPAY";
    private TextView titleView;
    private ImageView backView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new layout is inflated on every call.
        contentView = inflater.inflate(R.layout.fragment_bind_layout, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before initData focuses and titles them and before listeners are
        // attached.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initViews() {
        alipayNumberEdit = (EditText) contentView.findViewById(R.id.et_alipay_number);
        nameEdit = (EditText) contentView.findViewById(R.id.et_name);
        submitButton = (Button) contentView.findViewById(R.id.bt_submit);
        loadingView = (ImageView) contentView.findViewById(R.id.iv_loading);
        titleView = (TextView) contentView.findViewById(R.id.hall_toolbar_title);
        backView = (ImageView) contentView.findViewById(R.id.hall_toolbar_back);
    }

    @Override
    protected void initData() {
        // getHallUserId() must hold a decimal integer string, or parseInt throws
        // NumberFormatException.
        userId = Integer.parseInt(((WalletActivity) getActivity()).getHallUserId());
        alipayNumberEdit.requestFocus();
        titleView.setText("绑定资料填写");
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume() so the flag is already false when the base class
        // resumes.
        hideKeyboardOnResume = false;
        if (alipayNumberEdit != null) {
            alipayNumberEdit.requestFocus();
        }
        super.onResume();
        // Also runs after onActivityCreated on first display, so userId is parsed, focus requested
        // and the title set twice then.
        initData();
    }

    @Override
    protected void bindListeners() {
        // Both fields share one watcher class that checks both fields on every change.
        alipayNumberEdit.addTextChangedListener(new MyTextWatcher());
        nameEdit.addTextChangedListener(new MyTextWatcher());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitting) {
                    return;
                }
                // The tracking event is posted before validation, so every tap that isn't blocked
                // sends one.
                EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----资料提交", "1201185"));
                updateActivityState();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----返回（离开绑定资料页）", "1201186"));
                // The saved "wallet_road" value picks where back goes; any value other than the
                // remaining-fragment key ends in AccountFragment.
                if(TextUtils.equals("missionhall_remaining_fragment",(CharSequence) SharePreferenceUtil.getSharedValue(getContext(), "wallet_road",""))){
                    switchFragment(new RemainingFragment());
                }else if(TextUtils.equals("missionhall_account_fragmnet",(CharSequence) SharePreferenceUtil.getSharedValue(getContext(), "wallet_road",""))){
                    switchFragment(new AccountFragment());
                }else {
                    switchFragment(new AccountFragment());
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the account field.
        imm.showSoftInput(alipayNumberEdit, InputMethodManager.SHOW_FORCED);
    }

    private void updateActivityState() {
        // Email shape: dot-separated runs of word characters and the listed symbols, "@", then
        // dot-separated domain labels that don't start or end with a hyphen.
        Pattern patternEmail = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        // 11 digits starting with 1 and then 3, 4, 5, 7 or 8: 13812345678 matches, 12812345678
        // does not.
        Pattern patternPhone = Pattern.compile("^1(3|4|5|7|8)\\d{9}$");
        Matcher email = patternEmail.matcher(alipayNumberEdit.getText());
        Matcher phone = patternPhone.matcher(alipayNumberEdit.getText());
        boolean isPhone = phone.matches();
        boolean isEmail = email.matches();


        // 姓名只允许汉字，或英文字母、空格和 /
        Pattern patternCH = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Pattern patternZN = Pattern.compile("[a-zA-Z /]+");
        Matcher chinese = patternCH.matcher(nameEdit.getText());
        Matcher English = patternZN.matcher(nameEdit.getText());
        // matches() needs the whole name in one class, so a mixed name such as Chinese characters
        // followed by "A" fails both checks.
        boolean isChinese = chinese.matches();
        boolean isEnglish = English.matches();

        // The account is checked first, so when both fields are invalid only code 408 is shown.
        if (!isPhone && !isEmail) {
            showErrorDialog(408);
        } else if (!isChinese && !isEnglish) {
            showErrorDialog(409);
        } else {
            submitAccount();
            // Spinner and submitting flag are set once submitAccount returns.
            setLoading(true);
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            submitting = true;
            loadingView.setVisibility(View.VISIBLE);
            submitButton.setText("");
            // Spins around its own centre, one turn per 1000 ms, repeated 100 times after the
            // first, for 101 turns in all.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            rotateAnimation.setRepeatCount(100);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingView.startAnimation(rotateAnimation);
        } else {
            // Restores the button text and hides the spinner, allowing new taps.
            submitting = false;
            loadingView.setVisibility(View.INVISIBLE);
            submitButton.setText("提  交");
            loadingView.clearAnimation();
        }
    }

    private void submitAccount() {
        String time = String.valueOf(System.currentTimeMillis());
        // Trimmed values are what get signed and sent.
        String userName = nameEdit.getText().toString().trim();
        String alipayNumber = alipayNumberEdit.getText().toString().trim();
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", String.valueOf(userId));
        param.put("withdrawAccount", alipayNumber);
        param.put("withdrawUserName", userName);
        param.put("withdrawType", withdrawType);
        param.put(HttpConstant.timestampKey, time);
        // Signs the five parameters; the same values go into CreatAccountJson next to the
        // signature.
        String sign = UrlEncryption.sign(param);
        CreatAccountJson creatAccountJson = new CreatAccountJson(userId, alipayNumber, userName, withdrawType, sign, time);
        Logger.i(TAG, "creatAccountJson = " + creatAccountJson.toString());
        String signJson = JSON.toJSONString(creatAccountJson);
        Logger.d("TAG111", "sign = " + sign);
        Logger.i("TAG", "signJson = " + signJson);
        try {
            OkHttpManager.getInstance().postJson(HttpConstant.createWalletAccountUrl, signJson, new OkHttpUICallback.ResultCallback<VerificationCodeBean>() {
                @Override
                public void onSuccess(VerificationCodeBean data) {
                    Logger.i("TAG111", "onSuccess");
                    if (isFragmentAttached(selfFragment)) {
                        // On success the loading state is kept while SubmitSuccessFragment is
                        // pushed; a rejected bind resets it and shows code 406.
                        if (data.isSuccess()) {
                            //绑定成功 页面跳转
                            showSubmitSuccess();
                        }else {
                            setLoading(false);
                            showErrorDialog(406);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Logger.i("TAG111", "onError");
                    if (isFragmentAttached(selfFragment)) {
                        setLoading(false);
                        // Network failure resets the spinner and shows the same code 406 as a
                        // rejected bind.
                        showErrorDialog(406);
                    }
                }
            });
        } catch (IOException e) {
            // A failure to start the request is only logged.
            Logger.i("TAG111", "IOException");
            e.printStackTrace();
        }

    }

    private void showSubmitSuccess() {
        SubmitSuccessFragment submitSuccessFragment = new SubmitSuccessFragment();
        addFragmentToStack(submitSuccessFragment, "SubmitSuccessFragment");
        // Passes this fragment's tag on to the success page.
        submitSuccessFragment.tag = this.tag;
    }

    public class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled styling and state need both fields non-empty; clearing either one disables
            // the button again.
            if (alipayNumberEdit.getText().length() > 0 && nameEdit.getText().length() > 0) {
                submitButton.setBackgroundResource(R.drawable.shape_next_selector);
                submitButton.setEnabled(true);
                submitButton.setTextColor(0xFFF5808E);
            } else {
                submitButton.setBackgroundResource(R.drawable.shape_next_40p);
                submitButton.setEnabled(false);
                submitButton.setTextColor(0x66F5808E);
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        // The code is passed to the dialog, which is pushed onto the fragment stack.
        DialogWithDrawErrorSingleLine dialogWithDrawErrorSingleLine = new DialogWithDrawErrorSingleLine();
        dialogWithDrawErrorSingleLine.setErrorCode(errorCode);
        addFragmentToStack(dialogWithDrawErrorSingleLine, "DialogWithDrawErrorSingleLine");
    }
}
