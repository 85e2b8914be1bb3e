/*
 * Runs the phone-verification step of binding a withdrawal account. It looks up the user's mobile
 * number, sends an SMS code to that number with a 121-second resend lock, then posts the typed
 * code for checking. When the view is set up it shows a loading placeholder and then either
 * requests the user info or, with no network, shows an offline view. Both network calls send a
 * signature computed from their parameters plus a timestamp. A 200 result moves on to
 * BindFragment, other result codes open one of two error dialogs, and the back arrow chooses its
 * target from a stored "wallet_road" preference.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.record_wallet.SmsPostJson;
import com.elnenor.missionhall.model.record_wallet.SmsVerficationJson;
import com.elnenor.missionhall.model.wallet.VerificationCodeBean;
import com.elnenor.missionhall.model.wallet.VerificationConfirmBean;
import com.elnenor.missionhall.model.wallet.confirmphone.UserInformation;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import cn.garmevio.utils.NetWorkUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送验证码界面
 */
public class ConfirmationFragment extends HallBaseFragment
        implements TextWatcher, View.OnClickListener {

    private TextView telNumberView;    //手机号
    private EditText validationInput;   //验证码输入框
    private TextView countdownView;    //倒计时按钮
    private Button submitButton;        //确认
    private TextView toolbarTitle;
    private ImageView toolbarBack;
    private ImageView loadingView;
    private String appName;
    private int userId;
    private String countdownText;
    /**
     * Filled from the data of a 200 response to the send-code request.
     */
    private String verificationData;
    private String phoneNumber;
    /**
     * Stays null until the user-info response arrives; while it is null the send-code click shows
     * a toast and asks for the user info again instead of sending.
     */
    private String mobile;
    private String sendCodeJson;
    private String verifyJson;
    private String userIdText;
    private RelativeLayout confirmLayout, rootBindLayout;
    private View loadingPlaceholder, netOffView;
    /**
     * Together with submitLabel, lets setLoading restore the submit button's text after the
     * spinner replaces it.
     */
    private boolean loading = false;
    private CharSequence submitLabel;
    /**
     * Set on every tick and cleared in onFinish, so initData can tell whether a countdown is still
     * running when the views are rebuilt.
     */
    private boolean counting = false;    //是否正在倒计时
    /**
     * 121000 ms with 1000 ms ticks. The extra second and the "- 1" in onTick make the label start
     * near 120s instead of 121s. The timer belongs to the fragment, not the view, so it keeps
     * running while the view is gone.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(121000, 1000) {
        @Override
        public void onTick(long l) {
            counting = true;
            // Ticks can arrive after the fragment is detached; the counting flag is still updated,
            // but the views and getResources() are not touched then.
            if (!isFragmentAttached(selfFragment)) return;

            // The arithmetic happens before the string concatenation. For example, l = 60500 gives
            // 60500 / 1000 = 60, then 60 - 1 = 59, so the label reads "59s".
            countdownText = l / 1000 - 1 + "s";
            countdownView.setText(countdownText);
            countdownView.setTextColor(getResources().getColor(R.color.timer_countdown));
            countdownView.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Unlocks the resend button and restores its label and colour once the time is up.
            counting = false;
            if (!isFragmentAttached(selfFragment)) return;
            countdownView.setEnabled(true);
            countdownView.setTextColor(getResources().getColor(R.color.timer_recountdown));
            countdownView.setText("获取验证码");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_confirmation, container, false);
        return contentView;
    }

    //初始化界面和监听
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the fetched number back into the view when the fragment resumes, because initData
        // may have put phoneNumber there instead.
        if (mobile != null) {
            telNumberView.setText(mobile);
        }
    }

    @Override
    protected void initViews() {
        telNumberView = (TextView) contentView.findViewById(R.id.tv_tel_number);
        validationInput = (EditText) contentView.findViewById(R.id.et_tel_validation);
        countdownView = (TextView) contentView.findViewById(R.id.tv_countdown);
        submitButton = (Button) contentView.findViewById(R.id.bt_submit);
        loadingView = (ImageView) contentView.findViewById(R.id.iv_loading);
        confirmLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_confirm);
        rootBindLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root_bind);
        // The placeholder is added over the real form, and the form is hidden, until
        // requestUserInfo or updateActivityState removes the placeholder.
        loadingPlaceholder = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before,
                rootBindLayout, false);
        rootBindLayout.addView(loadingPlaceholder);
        confirmLayout.setVisibility(View.GONE);
        toolbarTitle = (TextView) contentView.findViewById(R.id.hall_toolbar_title);
        toolbarBack = (ImageView) contentView.findViewById(R.id.hall_toolbar_back);
        // A fresh view has an empty input, so the submit button starts disabled and dimmed;
        // onTextChanged switches it on later.
        if (validationInput.getText().length() == 0) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.shape_next_40p);
            submitButton.setTextColor(0x66f5808e);
        }
        // With no network, initData is skipped entirely. After 500 ms the offline view replaces
        // the placeholder, provided the fragment is still attached by then.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            initData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentAttached(selfFragment)) return;
                    updateActivityState();
                }
            }, 500);
        }
    }

    private void updateActivityState() {
        // The offline view takes confirmLayout's layout params, so it fills the same area the
        // hidden form would.
        netOffView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_net_off, null, false);
        ViewGroup.LayoutParams layoutParams = confirmLayout.getLayoutParams();
        rootBindLayout.addView(netOffView, layoutParams);
        rootBindLayout.removeView(loadingPlaceholder);

    }

    @Override
    protected void initData() {
        toolbarTitle.setText("验证手机");
        telNumberView.setText(phoneNumber);
        // The user id is sent as text in the user-info request, and its parsed int is later used
        // in the send-code and verify bodies.
        userIdText = ((WalletActivity) getActivity()).getHallUserId();
        requestUserInfo(userIdText);
        userId = Integer.parseInt(userIdText);
        appName = ((WalletActivity) getActivity()).getAppName();
        // If the view is rebuilt while the countdown runs, the last tick text and the countdown
        // colour are restored instead of the default label.
        if (counting) {
            countdownView.setTextColor(getResources().getColor(R.color.timer_countdown));
            countdownView.setText(countdownText);
        } else {
            countdownView.setText("获取验证码");
        }
    }

    /**
     * The request is signed over userId and the timestamp, and the signature is added to the same
     * map as "sign". A successful response stores the mobile number that the send-code click
     * depends on.
     */
    private void requestUserInfo(String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.timestampKey, timestamp);
        String sign = UrlEncryption.sign(map);
        map.put("sign", sign);
        // The placeholder is removed and the form shown as soon as the request is started, not
        // when the response arrives.
        rootBindLayout.removeView(loadingPlaceholder);
        confirmLayout.setVisibility(View.VISIBLE);
        try {
            OkHttpManager.getInstance().getWithParams(HttpConstant.smsUserInfoUrl,
                    map, new OkHttpUICallback.ResultCallback<UserInformation>() {
                        @Override
                        public void onSuccess(UserInformation userInformation) {
                            if (userInformation != null) {
                                rootBindLayout.removeView(loadingPlaceholder);
                                mobile = userInformation.getData().getMobile();
                                telNumberView.setText(mobile);
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            // On failure only a toast is shown; mobile stays null, so the next
                            // send-code click retries this request.
                            if (!isFragmentAttached(selfFragment)) return;
                            Toast.makeText(getContext(), "用户信息获取失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindListeners() {
        validationInput.addTextChangedListener(this);
        countdownView.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = HttpConstant.sendSmsUrl;
        // The send-code branch. The submit button is also bound to this listener, but it has no
        // branch here; its real handler is set in onTextChanged.
        if (v.getId() == R.id.tv_countdown) {
            if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mobile == null) {
                Toast.makeText(getContext(), "手机号获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                requestUserInfo(userIdText);
                return;
            }
            String timestamp = String.valueOf(System.currentTimeMillis());
            EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----获取验证码", "1201182"));
            HashMap<String, String> map = new HashMap<>();
            // The signature covers userId, appName, mobile and the timestamp, and the same values
            // are then put into the JSON body together with the signature.
            map.put("userId", String.valueOf(userId));
            map.put("appName", appName);
            map.put("mobile", mobile);
            map.put(HttpConstant.timestampKey, timestamp);
            String sign = UrlEncryption.sign(map);
            Logger.info("BindFragment_other2", "sign = " + sign);
            sendCodeJson = JSON.toJSONString(new SmsPostJson(mobile, userId, appName, sign, timestamp));
            Logger.info("BindFragment_other2", "sign = " + sign);
            Logger.info("BindFragment_other2", "param1 = " + sendCodeJson);
            countdownView.setTextColor(getResources().getColor(R.color.timer_countdown));
            // The countdown starts before the request is sent, so the resend lock holds even if
            // the request fails or returns an error code.
            countDownTimer.start();
            try {
                OkHttpManager.getInstance().postJson(url, sendCodeJson, new OkHttpUICallback.ResultCallback<VerificationCodeBean>() {
                    @Override
                    public void onSuccess(VerificationCodeBean bean) {
                        if (!isFragmentAttached(selfFragment)) return;

                        int verficationCode1 = bean.getCode();
                        Logger.debug("BindFragment_other2", "verficationCode1" + verficationCode1);
                        // 200 keeps the returned data. Codes 189, 190, 192 and 231 each open a
                        // fixed error dialog, and any other code changes nothing on screen.
                        switch (verficationCode1) {
                            case 200:
                                verificationData = bean.getData();
                                Logger.debug("BindFragment_other2", "verficationCode2" + verificationData);
                                break;
                            case 189:
                                showErrorDialogSingleLine(415);
                                break;
                            case 190:
                                showErrorDialog(417);
                                break;
                            case 231:
                                showErrorDialog(415);
                                break;
                            case 192:
                                showErrorDialog(416);
                                break;
                            // 默认错误不需要改变ui
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // After a failure the countdown keeps running, so the user must wait for
                        // onFinish before asking again.
                        if (!isFragmentAttached(selfFragment)) return;

                        //显示数据获取失败
                        Toast.makeText(getContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.hall_toolbar_back) {
            // Back navigation. If "wallet_road" names the remaining or the account screen, that
            // screen replaces the container. Otherwise the fragment tag decides whether to pop one
            // entry or two from the back stack.
            EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----验证手机返回", "1201184"));
            if (TextUtils.equals("missionhall_remaining_fragment",
                    (CharSequence) SharePreferenceUtil.getSharedValue(getContext(), "wallet_road", ""))) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_fragment_container,
                                new RemainingFragment()).commit();
            } else if (TextUtils.equals("missionhall_account_fragmnet",
                    (CharSequence) SharePreferenceUtil.getSharedValue(getContext(), "wallet_road", ""))) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_fragment_container,
                                new AccountFragment()).commit();
            } else if (TextUtils.equals(AccountFragment.class.getSimpleName(), tag)) {
                // Opened from AccountFragment, so a single pop returns there.
                popBack();
            } else {
                // Any other origin pops twice, leaving the screen that opened this one as well.
                popBack();
                popBack();
            }
        }
    }

    /**
     * The spinner starts before the empty check, so every path must end in setLoading(false). An
     * empty code reaches this through showErrorDialogSingleLine. The verify request is signed over
     * appName, smsCode, userId and the timestamp.
     */
    private void submitVerificationCode() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        EventBus.getDefault().post(new MissionTojiEvent("绑定提现账号流程----获取验证码----下一步", "1201183"));
        String verificationCode = validationInput.getText().toString().trim();
        setLoading(true);
        if (!TextUtils.isEmpty(verificationCode)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("appName", appName);
            map.put("smsCode", verificationCode);
            map.put("userId", String.valueOf(userId));
            map.put(HttpConstant.timestampKey, timestamp);
            String sign = UrlEncryption.sign(map);
            verifyJson = JSON.toJSONString(new SmsVerficationJson(userId, verificationCode, appName, sign, timestamp));
            Logger.debug("BindFragment_other2", "verficationContent" + "   " + ":" + verifyJson);
            try {
                OkHttpManager.getInstance().postJson(HttpConstant.verifySmsUrl, verifyJson, new OkHttpUICallback.ResultCallback<VerificationConfirmBean>() {
                    @Override
                    public void onSuccess(VerificationConfirmBean fragment) {
                        if (!isFragmentAttached(selfFragment)) return;
                        int verficationCode3 = fragment.getCode();
                        Logger.debug("BindFragment_other2", "verficationCode3" + verficationCode3);
                        switch (verficationCode3) {
                            case 200:
                                // The loading state is not reset here, because this screen is
                                // replaced by BindFragment.
                                navigateToBind();
                                break;
                            case 231:
                                showErrorDialog(415);
                                break;
                            case 189:
                                showErrorDialogSingleLine(415);
                                break;
                            case 190:
                                showErrorDialog(417);
                                break;
                            case 192:
                                showErrorDialog(416);
                                break;
                            default:
                                // Unlike the send-code handler, any unlisted code here still opens
                                // the single-line error dialog, which also stops the spinner.
                                showErrorDialogSingleLine(405);
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        if (!isFragmentAttached(selfFragment)) return;

                        Logger.debug("BindFragment_other2", e.toString());
                        // The spinner is stopped before the toast so the user can submit again.
                        setLoading(false);
                        Toast.makeText(getContext(), "验证失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached only if the input is all whitespace, because the button is disabled while
            // the input is empty.
            showErrorDialogSingleLine(417);
        }
    }

    /**
     * Puts the dialog on the fragment stack with the given code and clears the loading state,
     * which closes every non-200 result path of submitVerificationCode.
     */
    private void showErrorDialogSingleLine(int code) {
        DialogWithDrawErrorSingleLine dialogFragment = new DialogWithDrawErrorSingleLine();
        dialogFragment.setErrorCode(code);
        addFragmentToStack(dialogFragment, "dialogWithDrawErrorSingleLine");
        setLoading(false);
    }

    /**
     * Same as showErrorDialogSingleLine, but with the other error dialog class and stack name.
     */
    private void showErrorDialog(int code) {
        DialogWithDrawError dialogFragment = new DialogWithDrawError();
        dialogFragment.setErrorCode(code);
        addFragmentToStack(dialogFragment, "dialogWithDrawError");
        setLoading(false);
    }

    private void navigateToBind() {
        BindFragment bindFragment = new BindFragment();
        // Passes this fragment's tag on to BindFragment before it replaces this screen in the
        // container.
        bindFragment.tag = tag;
        replaceFragment(R.id.fl_fragment_container, bindFragment, 6661, "BindFragment");
    }

    /**
     * true swaps the button text for a rotating spinner, and false restores the saved text and
     * hides the spinner.
     */
    private void setLoading(boolean b) {
        if (b) {
            //在加载loading动画
            if (!loading) submitLabel = submitButton.getText();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            submitButton.setText("");
            RotateAnimation animation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(RotateAnimation.RESTART);
            // 10 repeats after the first run at 1000 ms each comes to about 11 s of spinning,
            // unless setLoading(false) clears it earlier.
            animation.setRepeatCount(10);
            animation.setDuration(1000);
            loadingView.startAnimation(animation);
        } else {
            loading = false;
            if (submitLabel != null) submitButton.setText(submitLabel);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every edit. An empty input disables and dims the button, and any text enables
        // it.
        if (validationInput.getText().length() == 0) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.shape_next_40p);
            submitButton.setTextColor(0x66f5808e);
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_next_selector);
            submitButton.setEnabled(true);
            submitButton.setTextColor(0xfff5808e);
            // Each non-empty edit installs a new listener that replaces the fragment's own
            // listener. Submitting then checks the network before calling submitVerificationCode.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        submitVerificationCode();
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
