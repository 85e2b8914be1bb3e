/*
 * Builds the password-recovery screen in code. Under a title bar, a vertical LinearLayout holds a
 * country/area row, a phone-number row, a verification-code row and a confirm button. Tapping the
 * get-code button sends a code request for the phone and chosen area code. A successful send
 * starts a 60-second countdown, and canGetCode keeps further requests blocked until it ends.
 * Confirm checks the phone and code with the server; on success the page opens ResetPswPage with
 * the verified values and closes itself. onClose cancels the pending send request and the
 * countdown, recycles the background bitmap and ends the statistics page started in initViews.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.VerifyCodeInfo;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;

import org.greenrobot.eventbus.EventBus;

/**
 * 找回密码页面
 */
public class ResetLoginPswPage extends RelativeLayout implements IPage {
    /**
     * Bitmap given to the first constructor. It is drawn as the page background and copied for
     * dialogs and the next page, and onClose recycles it.
     */
    private Bitmap backgroundBitmap;
    /**
     * Title bar height, scaled by UtilsIni. It is used as the fixed height of titleLayout.
     */
    private int titleHeight = UtilsIni.scaleSize(74);

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private LinearLayout contentLayout;
    private RelativeLayout countryRow;
    private TextView countryLabel;
    private RelativeLayout countryLayout;
    private TextView countryText;
    private ImageView countryArrow;
    private RelativeLayout phoneRow;
    private RelativeLayout countryCodeLayout;
    private TextView countryCodeText;
    private ImageView phoneIcon;
    private EditTextWithDel phoneInput;
    private ImageView phoneLine;
    private RelativeLayout codeRow;
    private RelativeLayout codeIconLayout;
    private ImageView codeIcon;
    private EditTextWithDel codeInput;
    private ImageView codeCursor;
    private TextView getCodeButton;
    private ImageView codeLine;
    private TextView okButton;

    /**
     * Normal and pressed drawables for the confirm button. The enabled state pairs them as a
     * pressed selector, while the disabled state uses the hover drawable for both states, so there
     * is no press change.
     */
    private Drawable btnBackground;
    private Drawable btnBackgroundHover;

    private ChooseCountryAreaCodePage countryAreaCodePage;
    /**
     * Area code without the leading "+". The default "86" matches the initial country text, and
     * the value is sent with both requests and passed on to ResetPswPage.
     */
    private String countryCode = "86";

    /**
     * Set only after the server accepts the code in checkVerifyCode, then handed to ResetPswPage.
     */
    private String verifiedPhone;
    private String verifiedCode;

    /**
     * Updates the shown country name, the stored code and the "+code" label together, so the three
     * stay in step after a choice.
     */
    private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
        @Override
        public void onCountryAreaCodeSelected(String countryName, String code) {
            countryText.setText(countryName);
            countryCode = code;
            countryCodeText.setText("+" + code);
        }
    };

    private View.OnTouchListener touchAlphaListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Gives press feedback by dropping the touched control to half alpha on down and
            // restoring it on up.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5f);
                } else if (v == countryLayout) {
                    countryLayout.setAlpha(0.5f);
                } else if (v == getCodeButton) {
                    getCodeButton.setAlpha(0.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1.0f);
                } else if (v == countryLayout) {
                    countryLayout.setAlpha(1.0f);
                } else if (v == getCodeButton) {
                    getCodeButton.setAlpha(1.0f);
                }
            }
            // Returning false leaves the event unconsumed, so the same view's click listener still
            // receives the tap.
            return false;
        }
    };

    /**
     * One handler serves all four clickable views, told apart by identity. NoDoubleClickListener
     * sits between the raw click and onNoDoubleClick.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                hideSoftKeyboard();
                MainActivity.instance.onBackPressed();
            } else if (v == countryLayout) {
                // A new chooser page is built on each tap. It shares this page's backgroundBitmap
                // and reports back through countryCodeListener.
                countryAreaCodePage = new ChooseCountryAreaCodePage(getContext(), backgroundBitmap);
                countryAreaCodePage.setCountryAreaCodeListener(countryCodeListener);
                hideSoftKeyboard();
                MainActivity.instance.showOverlayPage(countryAreaCodePage);
            } else if (v == okButton) {
                Utils.hideInput(getContext(), getApplicationWindowToken());
                String telValue = phoneInput.getText().toString().trim();
                telValue.replace(" ", "");
                // The emptiness check runs on the trimmed text, so input of only spaces counts as
                // empty.
                if (telValue.length() == 0) {
                    // On the confirm path the warning dialog's background is a fresh screen
                    // capture, not a copy of backgroundBitmap.
                    Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
                    CustomDialog dialog = new CustomDialog(getContext(), bmp, "请输入手机号！", null, "确定", null);
                    MainActivity.instance.showOverlayPage(dialog);
                } else {
                    String codeValue = codeInput.getText().toString();
                    if (codeValue.length() == 0) {
                        ToastUtils.showToast(getContext(), "请填写验证码");
                    } else {
                        // Both inputs are non-empty here, so control moves to the server check
                        // with the current countryCode.
                        checkVerifyCode(telValue, codeValue, countryCode);
                    }
                }
            } else if (v == getCodeButton) {
                hideSoftKeyboard();
                // canGetCode is false while a send request is in flight or the countdown runs, so
                // taps in that window do nothing.
                if (canGetCode) {
                    String value = phoneInput.getText().toString().trim();
                    value.replace(" ", "");

                    if (value.length() == 0) {
                        Bitmap bmp = null;
                        if (backgroundBitmap != null) {
                            // The dialog gets its own mutable copy, so it does not depend on the
                            // bitmap that onClose recycles.
                            bmp = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        CustomDialog dialog = new CustomDialog(getContext(), bmp, "请输入手机号！", null, "确定", null);
                        MainActivity.instance.showOverlayPage(dialog);
                    } else {
                        // Cleared before the request so a second tap before the result cannot send
                        // again. Each failure branch in sendVerifyCode sets it back to true.
                        canGetCode = false;
                        getCodeButton.setFocusable(false);
                        sendVerifyCode(value, countryCode);
                    }
                }
            }
        }
    };

    private boolean canGetCode = true;

    /**
     * Runs 60 s with 1 s ticks. Started only after a successful send; onClose cancels it and sets
     * it to null.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            canGetCode = false;
            // Integer division drops the fraction: 42300 ms left shows "42s重新获取".
            getCodeButton.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            // At the end of the countdown, another request is allowed and the button shows the
            // retry text.
            canGetCode = true;
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新获取");
        }
    };

    /**
     * Main-thread Handler passed to both VerifyCodeHelper calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LoadingDialogV1 loadingDialog;
    /**
     * Holds only the send-code task. It is cleared when that result arrives, so onClose cancels a
     * request only while one is still pending; the check-code request is not stored here.
     */
    private RequestTask requestTask = null;

    /**
     * The bitmap is stored before initViews runs because initViews reads it to set the background.
     */
    public ResetLoginPswPage(Context context, Bitmap bmp) {
        super(context);
        backgroundBitmap = bmp;
        initViews(context);
    }

    /**
     * The AttributeSet constructors leave backgroundBitmap null. No background is set, and dialogs
     * built from it get a null bitmap.
     */
    public ResetLoginPswPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ResetLoginPswPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Context kept from initViews, so onClose ends the same statistics page with the same context.
     */
    private Context appContext;

    public void initViews(Context context) {
        appContext = context;
        // Paired with onPageEnd in onClose under the same page name.
        ThirdStatistics.onPageStart(appContext, "忘记密码");

        if (backgroundBitmap != null) {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }

        LayoutParams titleLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleLayoutLayoutParams.addRule(ALIGN_PARENT_TOP);
        titleLayout = new RelativeLayout(getContext());
        // Id 1 is the anchor for the contentLayout BELOW rule.
        titleLayout.setId(1);
        addView(titleLayout, titleLayoutLayoutParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        LayoutParams backButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
        backButtonLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        backButtonLayoutParams.leftMargin = ShareData.getRealPixel(10);
        backButton.setLayoutParams(backButtonLayoutParams);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchAlphaListener);
        titleLayout.addView(backButton);

        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.leftMargin = UtilsIni.scalePixel(71);
        contentLayoutParams.rightMargin = UtilsIni.scalePixel(71);
        contentLayoutParams.addRule(RelativeLayout.BELOW, 1);
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayoutParams.topMargin = UtilsIni.scalePixel(111);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, contentLayoutParams);

        // Each of the three rows has the same fixed scaled height of 100 and a 1-pixel bottom
        // line.
        LinearLayout.LayoutParams countryRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scalePixel(100));
        countryRow = new RelativeLayout(getContext());
        contentLayout.addView(countryRow, countryRowLayoutParams);

        RelativeLayout.LayoutParams countryLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryLabelLayoutParams.addRule(ALIGN_PARENT_LEFT);
        countryLabelLayoutParams.addRule(CENTER_VERTICAL);
        countryLabel = new TextView(getContext());
        countryRow.addView(countryLabel, countryLabelLayoutParams);
        countryLabel.setText("国家/地区");
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryLabel.setTextColor(Color.WHITE);
        // RelativeLayout resolves rule ids among siblings of the same parent. So 1001 here anchors
        // countryLayout within countryRow, while the same id in codeRow anchors a different view.
        countryLabel.setId(1001);
        // After measuring, copies the label's width to the left columns of the phone and code
        // rows. Every row's input area then starts at the same x, since each also has a left
        // margin of 60.
        countryLabel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself at once, so the widths are copied only on the first
                // draw pass.
                countryLabel.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = countryLabel.getMeasuredWidth();
                ViewGroup.LayoutParams countryCodeLayoutParams = countryCodeLayout.getLayoutParams();
                countryCodeLayoutParams.width = width;
                countryCodeLayout.setLayoutParams(countryCodeLayoutParams);

                ViewGroup.LayoutParams codeIconLayoutParams = codeIconLayout.getLayoutParams();
                codeIconLayoutParams.width = width;
                codeIconLayout.setLayoutParams(codeIconLayoutParams);

                // Returning false cancels this frame's draw, so the next pass lays out with the
                // new column widths.
                return false;
            }
        });

        // Fills the rest of the row right of the label, so the whole area is the tap target for
        // choosing a country.
        RelativeLayout.LayoutParams countryLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        countryLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1001);
        countryLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryLayoutParams.leftMargin = UtilsIni.scalePixel(60);
        countryLayout = new RelativeLayout(getContext());
        countryRow.addView(countryLayout, countryLayoutParams);
        countryLayout.setId(1002);
        countryLayout.setOnClickListener(clickListener);
        countryLayout.setOnTouchListener(touchAlphaListener);

        RelativeLayout.LayoutParams countryTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryTextLayoutParams.addRule(ALIGN_PARENT_LEFT);
        countryTextLayoutParams.addRule(CENTER_VERTICAL);
        countryText = new TextView(getContext());
        countryLayout.addView(countryText, countryTextLayoutParams);
        countryText.setText("中国");
        countryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryText.setSingleLine();
        countryText.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams countryArrowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryArrowLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        countryArrowLayoutParams.addRule(CENTER_VERTICAL);
        countryArrowLayoutParams.rightMargin = UtilsIni.scalePixel(10);
        countryArrow = new ImageView(getContext());
        countryLayout.addView(countryArrow, countryArrowLayoutParams);
        countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

        RelativeLayout.LayoutParams countryLineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        countryLineLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        View countryLine = new View(getContext());
        countryRow.addView(countryLine, countryLineLayoutParams);
        countryLine.setBackgroundResource(R.drawable.login_edit_bottom_line);

        LinearLayout.LayoutParams phoneRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scalePixel(100));
        phoneRow = new RelativeLayout(getContext());
        contentLayout.addView(phoneRow, phoneRowLayoutParams);

        // WRAP_CONTENT width is only a start; the pre-draw listener replaces it with the label's
        // width.
        RelativeLayout.LayoutParams countryCodeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        countryCodeLayout = new RelativeLayout(getContext());
        phoneRow.addView(countryCodeLayout, countryCodeLayoutParams);
        // Inside phoneRow, id 1002 is the anchor for phoneInput's RIGHT_OF rule.
        countryCodeLayout.setId(1002);

        RelativeLayout.LayoutParams phoneIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        phoneIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneIcon = new ImageView(getContext());
        phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        phoneIcon.setImageResource(R.drawable.login_user_phone);
        countryCodeLayout.addView(phoneIcon, phoneIconLayoutParams);
        phoneIcon.setId(1000);

        RelativeLayout.LayoutParams countryCodeTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryCodeTextLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        countryCodeTextLayoutParams.addRule(CENTER_VERTICAL);
        countryCodeText = new TextView(getContext());
        countryCodeLayout.addView(countryCodeText, countryCodeTextLayoutParams);
        // Starts as "+86" and is later rewritten by countryCodeListener.
        countryCodeText.setText("+" + countryCode);
        countryCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryCodeText.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams phoneInputLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        phoneInputLayoutParams.leftMargin = UtilsIni.scalePixel(60);
        phoneInputLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1002);
        phoneInput = new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
        phoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        phoneInput.setBackgroundColor(Color.TRANSPARENT);
        phoneInput.setPadding(0, 0, UtilsIni.scalePixel(5), 0);
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        phoneInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        phoneInput.setHintTextColor(0x7fffffff);
        phoneInput.setHint("请输入手机号码");
        phoneInput.setSingleLine();
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setCursorDrawable(R.drawable.color_cursor);
        phoneRow.addView(phoneInput, phoneInputLayoutParams);
        // Shows the delete icon only while the field has focus, and clears the compound drawables
        // when focus leaves.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).showDeleteIcon();
                    }
                } else {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        });
        // Enables confirm only when both fields are non-empty and shows the enabled or disabled
        // background to match.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is attached before codeInput and okButton are created, so these
                // checks skip the update until both exist.
                if (okButton != null && codeInput != null) {
                    if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
                        okButton.setEnabled(true);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackground, btnBackgroundHover));
                    } else {
                        okButton.setEnabled(false);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackgroundHover, btnBackgroundHover));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same rule again after the edit, so the button state matches the
                // final text.
                Log.d("LoginPage", "centerTelInput.afterTextChanged");
                if (okButton != null && codeInput != null) {
                    if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
                        okButton.setEnabled(true);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackground, btnBackgroundHover));
                    } else {
                        okButton.setEnabled(false);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackgroundHover, btnBackgroundHover));
                    }
                }
            }
        });

        RelativeLayout.LayoutParams phoneLineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        phoneLineLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        phoneLine = new ImageView(getContext());
        phoneLine.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneLine.setImageResource(R.drawable.login_edit_bottom_line);
        phoneRow.addView(phoneLine, phoneLineLayoutParams);

        LinearLayout.LayoutParams codeRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scalePixel(100));
        // The bottom margin sets the gap between the code row and the confirm button.
        codeRowLayoutParams.bottomMargin = UtilsIni.scalePixel(60);
        codeRow = new RelativeLayout(getContext());
        contentLayout.addView(codeRow, codeRowLayoutParams);

        // Left column of the code row; its width also comes from the label in the pre-draw
        // listener.
        RelativeLayout.LayoutParams codeIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        codeIconLayout = new RelativeLayout(getContext());
        codeRow.addView(codeIconLayout, codeIconLayoutParams);
        codeIconLayout.setId(1003);

        LinearLayout.LayoutParams codeIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        codeIcon = new ImageView(getContext());
        codeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        codeIcon.setImageResource(R.drawable.login_identifying_code);
        codeIconLayout.addView(codeIcon, codeIconParams);

        RelativeLayout.LayoutParams codeInputLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        codeInputLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1003);
        codeInputLayoutParams.leftMargin = UtilsIni.scalePixel(60);
        // Within codeRow, 1002 is codeCursor. The input spans from the icon column to just left of
        // that image, which itself sits left of the button.
        codeInputLayoutParams.addRule(RelativeLayout.LEFT_OF, 1002);
        codeInput = new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
        codeInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        codeInput.setBackgroundColor(Color.TRANSPARENT);
        codeInput.setPadding(0, 0, UtilsIni.scalePixel(5), 0);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        codeInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        codeInput.setHintTextColor(0x7fffffff);
        codeInput.setHint("验证码");
        codeInput.setSingleLine();
        // Limits the code to 6 characters; digits only, per the input type set next.
        codeInput.setMaxLengthLimit(6);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setCursorDrawable(R.drawable.color_cursor);
        codeRow.addView(codeInput, codeInputLayoutParams);
        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).showDeleteIcon();
                    }
                } else {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        });
        // Mirror of the phone watcher: confirm is enabled only when both fields have text.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (okButton != null && phoneInput != null) {
                    if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
                        Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(true);");
                        okButton.setEnabled(true);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackground, btnBackgroundHover));
                    } else {
                        Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(false);");
                        okButton.setEnabled(false);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackgroundHover, btnBackgroundHover));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (okButton != null && phoneInput != null) {
                    if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
                        okButton.setEnabled(true);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackground, btnBackgroundHover));
                    } else {
                        okButton.setEnabled(false);
                        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackgroundHover, btnBackgroundHover));
                    }
                }
            }
        });

        RelativeLayout.LayoutParams codeCursorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Within codeRow, 1001 is getCodeButton, so this image sits just left of the button with a
        // 17 margin.
        codeCursorLayoutParams.addRule(RelativeLayout.LEFT_OF, 1001);
        codeCursorLayoutParams.addRule(CENTER_VERTICAL);
        codeCursorLayoutParams.rightMargin = UtilsIni.scalePixel(17);
        codeCursor = new ImageView(getContext());
        codeCursor.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        codeCursor.setImageResource(R.drawable.login_edit_text_cursor);
        codeCursor.setId(1002);
        codeRow.addView(codeCursor, codeCursorLayoutParams);

        LayoutParams getCodeButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getCodeButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        getCodeButtonLayoutParams.addRule(CENTER_VERTICAL);
        getCodeButton = new TextView(getContext());
        getCodeButton.setGravity(Gravity.CENTER);
        getCodeButton.setTextColor(Color.rgb(0xff, 0xff, 0xff));
        getCodeButton.setText("获取验证码");
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        // Id 1001 inside codeRow, target of codeCursor's LEFT_OF rule.
        getCodeButton.setId(1001);
        getCodeButton.setOnClickListener(clickListener);
        getCodeButton.setOnTouchListener(touchAlphaListener);
        codeRow.addView(getCodeButton, getCodeButtonLayoutParams);

        RelativeLayout.LayoutParams codeLineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        codeLineLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        codeLine = new ImageView(getContext());
        codeLine.setScaleType(ImageView.ScaleType.FIT_XY);
        codeLine.setImageResource(R.drawable.login_edit_bottom_line);
        codeRow.addView(codeLine, codeLineLayoutParams);

        LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        okButton = new TextView(getContext());
        okButton.setGravity(Gravity.CENTER);
        okButton.setText("确定");
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        okButton.setTextColor(0xfff5808e);
        // Starts disabled; only the two text watchers enable it.
        okButton.setEnabled(false);
        btnBackground = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        btnBackgroundHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        okButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), btnBackground, btnBackgroundHover));
        okButton.setOnClickListener(clickListener);
        contentLayout.addView(okButton, okButtonLayoutParams);
    }

    /**
     * Sends a code request of type "find" for the phone and area code. The caller has already
     * cleared canGetCode, and the result branch decides whether it is restored or the countdown
     * starts.
     */
    private void sendVerifyCode(String phone, String countryCode) {
        Utils.hideInput(getContext(), getApplicationWindowToken());
        // Shows the in-progress text until the result branch sets the next label.
        getCodeButton.setText("正在获取...");

        requestTask = VerifyCodeHelper.createVerifyCodeTask(countryCode, phone, "find", handler, new RequestCallback() {
            @Override
            public void callback(Object obj) {
                VerifyCodeInfo verifyCodeInfo = (VerifyCodeInfo) obj;
                handleVerifyCodeResult(verifyCodeInfo);
            }

            private void handleVerifyCodeResult(VerifyCodeInfo verifyCodeInfo) {
                // Cleared when the result arrives, so onClose's cancel only acts on a request
                // still in flight.
                requestTask = null;
                String msg;
                if (verifyCodeInfo != null) {
                    switch (verifyCodeInfo.mCode) {
                        case 0:
                            msg = "验证码发送成功";
                            // Only a successful send starts the countdown. From then on onTick
                            // keeps canGetCode false until onFinish.
                            if (countDownTimer != null)
                                countDownTimer.start();
                            break;
                        // Code 10101 shows a modal dialog instead of a toast.
                        case 10101:
                            // phone number not registered
                            CustomDialog dialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap
                                    .copy(Bitmap.Config.ARGB_8888, true) : null, "该手机号还未注册。请重新输入！", null, "确定", null);
                            MainActivity.instance.showOverlayPage(dialog);
                            getCodeButton.setText("重新获取");
                            canGetCode = true;
                            // Returning here skips the toast at the end, so only the dialog is
                            // shown.
                            return;
                        default:
                            // Any other server code shows the notice text from the response and
                            // allows a retry.
                            msg = verifyCodeInfo.mNotice;
                            getCodeButton.setText("重新获取");
                            canGetCode = true;
                            break;
                    }
                } else {
                    // A null result is treated as a network failure; the retry is re-enabled as in
                    // the other failure branches.
                    msg = "获取验证码失败，网络异常";
                    getCodeButton.setText("重新获取");
                    canGetCode = true;
                }
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    /**
     * Shows a loading dialog, then asks the server to check the code with type "find". On success
     * it moves on to ResetPswPage; otherwise it shows a toast.
     */
    private void checkVerifyCode(final String phone, final String verifyCode, String countryCode) {
        // Dismisses any earlier loading dialog first, so a repeated confirm never leaves an orphan
        // dialog on screen.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.setMessage("请稍后...");
        loadingDialog.show();

        VerifyCodeHelper.fetchVerifyCodeAsync(countryCode, phone, verifyCode, "find", handler, new RequestCallback() {
            @Override
            public void callback(Object obj) {
                VerifyCodeInfo verifyCodeInfo = (VerifyCodeInfo) obj;
                handleVerifyCodeResult(verifyCodeInfo);
            }

            private void handleVerifyCodeResult(VerifyCodeInfo verifyCodeInfo) {
                dismissLoadingDialog();
                // onClose nulls the timer, so a result that arrives after the page closes is
                // dropped.
                if (countDownTimer == null) {
                    return;
                }
                // The network-failure text is the default, and it is kept when the result is null.
                String msg = "校验失败,网络异常";
                if (verifyCodeInfo != null) {
                    switch (verifyCodeInfo.mCode) {
                        case 0:
                            // Stored in fields because showResetPswPage reads them instead of
                            // taking parameters.
                            verifiedPhone = phone;
                            verifiedCode = verifyCode;
                            showResetPswPage();
                            // Returning skips the toast on success.
                            return;
                        default:
                            msg = verifyCodeInfo.mNotice;
                            break;

                    }
                }
                // Failure keeps the page open with the inputs intact for another try.
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Opens ResetPswPage over this page with a copy of the background, since onClose recycles this
     * page's bitmap. It forwards the verified phone, code, area code and login listener, then
     * closes this page.
     */
    private void showResetPswPage() {
        Bitmap bmp = null;
        if (backgroundBitmap != null) {
            bmp = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        ResetPswPage resetPswPage = new ResetPswPage(getContext(), bmp);
        resetPswPage.setAccountInfo(verifiedPhone, verifiedCode, countryCode);
        resetPswPage.setOnLoginListener(loginListener);
        MainActivity.instance.showOverlayPage(resetPswPage);
        // The next page is shown before this one closes.
        MainActivity.instance.closePage(this);
    }

    /**
     * Hides the keyboard for this view's window before navigating or sending a request.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    /**
     * Not used by this page itself; showResetPswPage passes it to ResetPswPage.
     */
    private OnShareLoginListener loginListener;

    public void setOnLoginListener(OnShareLoginListener l) {
        loginListener = l;
    }

    /**
     * True during the 500 ms delay that handleBack schedules; handleBack returns it.
     */
    private boolean exiting = false;

    @Override
    public void onRestore() {

    }

    /**
     * These activity and key callbacks do nothing and return false.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Cancels the pending send request and the countdown, then recycles the background and ends
     * the statistics page.
     */
    @Override
    public void onClose() {
        if (requestTask != null) {
            requestTask.cancel();
        }
        requestTask = null;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Null serves as the closed marker: the check-code callback drops its result when the
        // timer is null.
        countDownTimer = null;

        // The bitmap is recycled only when it is not already recycled.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        ThirdStatistics.onPageEnd(appContext, "忘记密码");
    }

    /**
     * Acts only while MissionHelper.isLoginPending is set. It posts a FAIL event, marks the page
     * as exiting and triggers the real back press 500 ms later.
     */
    @Override
    public boolean handleBack() {
        if (MissionHelper.isLoginPending) {
            exiting = true;
            // Reports the failed login on the default EventBus before the page leaves.
            EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
            Handler handler = new Handler(Looper.getMainLooper());
            // The delay gives the FAIL event time to be handled before onBackPressed runs again;
            // the flag is cleared first, so that later call is not marked as exiting.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exiting = false;
                    MainActivity.instance.onBackPressed();
                }
            }, 500);
        }
        // Returns true while the delayed exit is pending, and false when no login is pending.
        return exiting;
    }
}
