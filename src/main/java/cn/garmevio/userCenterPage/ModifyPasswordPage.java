/*
 * Builds a full-screen page with a translucent top bar and a two-row form for the old and new
 * password, and sends a change-password request when the confirm text is tapped. The back icon and
 * the confirm text share one click listener, which hides the keyboard, validates both fields and
 * then calls modifyPassword. That method shows a loading dialog and starts an asynchronous request
 * with the stored user id and access token. The request callback dismisses the dialog and reacts
 * to the response code. Statistics for the page start in the constructor and end in onClose, where
 * the background bitmap is also released.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.LoadingDialogV1;
import cn.garmevio.widget.PageAnimationFrameLayout;

/**
 * Of the IPage hooks only handleBack and onClose do work; the activity lifecycle and key hooks all
 * return false.
 */
public class ModifyPasswordPage extends PageAnimationFrameLayout implements IPage {

    /**
     * Kept for the background lookup and for the statistics calls in the constructor and onClose.
     */
    private Context context;
    private ImageView backButton;
    private TextView confirmButton;
    private RelativeLayout oldPasswordLayout, newPasswordLayout;
    private PasswordEditext oldPasswordEdit, newPasswordEdit;
    /**
     * Bitmap from the caller; here it is only tested for null when the background is chosen, and
     * it is recycled in onClose.
     */
    private Bitmap background;
    /**
     * Dialog of the request in flight, or null; dismissLoading both closes and clears it.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * Handles both top-bar buttons; any other view reaching it only causes the keyboard to be
     * hidden.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Runs before the branch so the keyboard closes whichever button was tapped.
            Utils.hideInput(getContext(), getApplicationWindowToken());
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
            } else if (v == confirmButton) {
                // Trimming happens before every check, so a field holding only spaces counts as
                // empty, and "  abcdefgh  " is sent as the 8 characters "abcdefgh".
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                if (oldPassword.equals("")) {
                    ToastUtils.showToast(getContext(), "请输入原密码");
                    return;
                }
                String newPassword = newPasswordEdit.getText().toString().trim();
                if (newPassword.equals("")) {
                    ToastUtils.showToast(getContext(), "请输入新密码");
                    return;
                }

                // Checks run in the order empty old, empty new, old length, new length, so only
                // the first failure is toasted; an old password "abc" (length 3) stops here even
                // when the new one is also too short.
                if (oldPassword.length() < 8 || oldPassword.length() > 20) {
                    ToastUtils.showToast(getContext(), "原密码长度应为8-20位！");
                    return;
                }
                // Both limits are inclusive: lengths 8 and 20 pass, 7 and 21 fail; the input
                // filters already stop typing past 20.
                if (newPassword.length() < 8 || newPassword.length() > 20) {
                    ToastUtils.showToast(getContext(), "新密码长度应为8-20位！");
                    return;
                }

                modifyPassword(oldPassword, newPassword);
            }
        }
    };

    /**
     * Field initializers, including handler and touchListener, run before this body, so
     * runSlideOut can attach touchListener to the confirm text.
     */
    public ModifyPasswordPage(Context context, Bitmap bmp) {
        super(context);
        this.context = context;
        this.background = bmp;
        runSlideOut();
        ThirdStatistics.onPageStart(this.context, "修改密码");
    }

    /**
     * Builds the whole view tree: a top bar holding back, title and confirm, and below it a white
     * panel with one row per password field.
     */
    private void runSlideOut() {
        if (background != null) {
            // A non-null bitmap selects the drawable built from Utils.getBackgroundBitmap; without
            // one the puzzle_bg resource is used.
            setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }

        // Reused below as part of the form's top margin, so the panel always starts under the bar.
        int topBarHeight = Utils.getRealPixel(90);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        params.gravity = Gravity.TOP;
        FrameLayout topLayout = new FrameLayout(getContext());
        addView(topLayout, params);
        topLayout.setBackgroundColor(0x33000000);

        {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            backButton = new ImageView(getContext());
            topLayout.addView(backButton, params);
            backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
            backButton.setOnClickListener(clickListener);

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            TextView titleText = new TextView(getContext());
            topLayout.addView(titleText, params);
            titleText.setTextSize(17);
            titleText.setTextColor(0xFFFFFFFF);
            titleText.setText("修改密码");

            // Matching the bar's height makes the whole vertical strip of the confirm text
            // tappable, not just its glyphs.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = Utils.getRealPixel(40);
            params.gravity = Gravity.RIGHT;
            confirmButton = new TextView(getContext());
            topLayout.addView(confirmButton, params);
            confirmButton.setTextSize(17);
            confirmButton.setTextColor(0xFFFFFFFF);
            confirmButton.setText("完成");
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setOnClickListener(clickListener);
            // Only dims the text while pressed; the click itself still arrives through
            // clickListener.
            confirmButton.setOnTouchListener(touchListener);
        }

        {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Bar height plus a 40 gap, e.g. a 90 bar puts the panel 130 units from the top.
            params.topMargin = topBarHeight + Utils.getRealPixel(40);
            LinearLayout passwordLayout = new LinearLayout(getContext());
            addView(passwordLayout, params);
            passwordLayout.setBackgroundColor(0xE5FFFFFF);
            passwordLayout.setOrientation(LinearLayout.VERTICAL);

            int itemHeight = Utils.getRealPixel(88);

            // Each row has the fixed itemHeight and is inset 60 from the left; a new params object
            // is made for the second row.
            LinearLayout.LayoutParams estLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            estLayoutParams.leftMargin = Utils.getRealPixel(60);
            oldPasswordLayout = new RelativeLayout(getContext());
            passwordLayout.addView(oldPasswordLayout, estLayoutParams);

            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView textView = new TextView(getContext());
            oldPasswordLayout.addView(textView, rel);
            textView.setText("原密码");
            textView.setTextSize(17);
            textView.setTextColor(0xFF57484B);

            rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The edit field fills the row but starts 217 from its left edge, leaving room for the
            // label on the left.
            rel.leftMargin = Utils.getRealPixel(217);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.CENTER_VERTICAL);
            oldPasswordEdit = new PasswordEditext(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
            oldPasswordLayout.addView(oldPasswordEdit, rel);
            oldPasswordEdit.setPadding(0, 0, Utils.getRealPixel(22), 0);
            oldPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            oldPasswordEdit.setTextColor(0xBF535F56);
            oldPasswordEdit.setHintTextColor(0x4C535F56);
            oldPasswordEdit.setHint("请输入原密码");
            // Caps typing at 20 characters, the same upper bound the confirm check enforces.
            oldPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            oldPasswordEdit.setCursorDrawable(R.drawable.color_cursor);

            // A 1-pixel line at the bottom of the old-password row separates it from the
            // new-password row.
            rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View lineView0 = new View(getContext());
            oldPasswordLayout.addView(lineView0, rel);
            lineView0.setBackgroundColor(0xFFC2CBC3);

            estLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            estLayoutParams.leftMargin = Utils.getRealPixel(60);
            newPasswordLayout = new RelativeLayout(getContext());
            passwordLayout.addView(newPasswordLayout, estLayoutParams);

            rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.CENTER_VERTICAL);
            textView = new TextView(getContext());
            newPasswordLayout.addView(textView, rel);
            textView.setText("新密码");
            textView.setTextSize(17);
            textView.setTextColor(0xFF57484B);

            rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rel.leftMargin = Utils.getRealPixel(217);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.CENTER_VERTICAL);
            newPasswordEdit = new PasswordEditext(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
            newPasswordLayout.addView(newPasswordEdit, rel);
            newPasswordEdit.setPadding(0, 0, Utils.getRealPixel(22), 0);
            newPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            newPasswordEdit.setTextColor(0xBF535F56);
            newPasswordEdit.setHintTextColor(0x4C535F56);
            newPasswordEdit.setHint("请输入新密码");
            newPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            newPasswordEdit.setCursorDrawable(R.drawable.color_cursor);
        }
    }

    private void modifyPassword(String oldPassword, String newPassword) {
        // Closes any dialog still held before replacing the reference, so an earlier dialog is not
        // left showing with nothing able to dismiss it.
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.setMessage("请稍后...");
        loadingDialog.show();
        // The uid and token are read from Configure at call time; handler is the main-looper
        // Handler declared further down.
        LoginBiz.changePasswordAsync(Configure.getPocoUid2(), Configure.getPocoAccessToken(), oldPassword, newPassword, handler, new RequestCallback() {
            @Override
            public void callback(Object obj) {
                handleResponse((BaseResponseInfo) obj);
            }

            // Dismisses the dialog first on every path, then branches on the response: null, code
            // 0, code 10002, or anything else.
            public void handleResponse(BaseResponseInfo baseResponseInfo) {
                dismissLoading();
                if (baseResponseInfo != null) {
                    // Code 0 counts as success: a toast is shown and the activity closes this
                    // page.
                    if (baseResponseInfo.mCode == 0) {
                        ToastUtils.showToast(getContext(), "密码修改成功！");
                        MainActivity.instance.closePage(ModifyPasswordPage.this);
                    } else if (baseResponseInfo.mCode == 10002) {
                        new UIAlertViewDialog(getContext()).setTitle("提示").setMessage(baseResponseInfo.mNotice).setPositiveButton("确定", null).create().show();
                    } else {
                        // Any other code shows the server notice, or a fixed failure text when the
                        // notice is null or empty.
                        ToastUtils.showErrorToast(getContext(), TextUtils.isEmpty(baseResponseInfo.mNotice) ? "修改密码失败" : baseResponseInfo.mNotice);
                        // Expired or invalid tokens are additionally handed to ServiceUtils along
                        // with the main-looper handler.
                        if (baseResponseInfo.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED || baseResponseInfo.mCode == BaseResponseInfo.CODE_TOKEN_INVALID) {
                            ServiceUtils.handleResponseCode(baseResponseInfo.mCode, handler, null);
                        }
                    }
                } else {
                    // A null response gets its own network-failure message instead of a code-based
                    // one.
                    ToastUtils.showErrorToast(getContext(), "修改密码失败，网络异常");
                }
            }
        });
    }

    /**
     * Safe to call repeatedly; a second call finds null and does nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Bound to the main looper; passed both to the password request and to the token-error
     * handling.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns false so the event keeps propagating and the click listener still fires after
     * ACTION_UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                confirmButton.setAlpha(0.5f);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                confirmButton.setAlpha(1);
            }
            return false;
        }
    };


    @Override
    public boolean handleBack() {
        // Delegates to the exit routine of the base class and returns its result.
        return startExit();
    }

    @Override
    public void onRestore() {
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
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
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

    @Override
    public void onClose() {
        // The recycled check and the reset to null stop a second onClose from recycling the same
        // bitmap again.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        // Pairs with the onPageStart call in the constructor, using the same page name.
        ThirdStatistics.onPageEnd(context, "修改密码");
    }

}
