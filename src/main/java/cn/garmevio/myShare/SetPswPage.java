/*
 * Shows a one-field password form. A password of 8 to 20 characters is sent, with the token from
 * the TokenInfo given to setAccountInfo, through LoginBiz.resetPasswordAsync. On a zero result
 * code the page saves the token, password, country code, area name, phone and a PHONE build type
 * into Configure and clears UserInfoLoader's last update time. If a BindCallback is set, it also
 * awards points and notifies that callback, then the page closes. When
 * MissionHelper.isLoginPending is set, a success event is posted on EventBus and closing waits 500
 * ms. The page owns its background bitmap and recycles it in onClose, so the dialogs it opens get
 * copies.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseAreaUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;

import org.greenrobot.eventbus.EventBus;

public class SetPswPage extends RelativeLayout implements IPage {
	private Bitmap background;
	private int titleBarHeight = UtilsIni.getScaledHeight(74);
	private RelativeLayout titleBar;
	private ImageView backButton;
	private LinearLayout formLayout;
	private RelativeLayout passwordRow;
	private ImageView passwordIcon;
	private PasswordEditext passwordInput;
	private ImageView underline;
	private TextView submitButton;
	public String phoneNum;
	/**
	 * Kept when setAccountInfo receives a null or empty country code.
	 */
	public String countryCode = "86";
	public String password;
	private Drawable normalBg, hoverBg;
	private LoadingDialogV1 loadingDialog;
	/**
	 * Optional. When set, a successful request also awards the phone-binding points before
	 * onBindSuccess is called.
	 */
	private BindCallback bindCallback;
	/**
	 * Its token is sent with the request and stored as the uid on success. It must be non-null
	 * before submit, because bindPassword reads it directly.
	 */
	public TokenInfo tokenInfo;
	/**
	 * Filled by setAccountInfo from its verifyCode argument and passed to resetPasswordAsync in
	 * that position.
	 */
	public String account;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				MainActivity.instance.onBackPressed();
			} else if (v == submitButton) {
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				submitPassword();
			}
		}
	};

	/**
	 * Main-looper Handler passed to LoginBiz along with the request callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Only this constructor stores a background. The AttributeSet constructors leave it null, so
	 * they get the fallback resource.
	 */
	public SetPswPage(Context context, Bitmap background) {
		super(context);
		this.background = background;
		initViews();
	}

	public SetPswPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SetPswPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void initViews() {
		// A null or already recycled bitmap falls back to the puzzle_bg resource.
		if (background != null && !background.isRecycled()) {
			setBackgroundDrawable(new BitmapDrawable(background));
		} else {
			setBackgroundResource(R.drawable.puzzle_bg);
		}
		RelativeLayout.LayoutParams layoutParams;

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		// Id 1 is the target of the form's BELOW rule, which places the form under the title bar.
		titleBar.setId(1);
		addView(titleBar, layoutParams);

		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = ShareData.scalePixel(10);
		backButton.setLayoutParams(layoutParams);
		backButton.setOnClickListener(clickListener);
		titleBar.addView(backButton);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UtilsIni.getScaledPixel(71);
		layoutParams.rightMargin = UtilsIni.getScaledPixel(71);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = UtilsIni.getScaledPixel(111);
		formLayout = new LinearLayout(getContext());
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		addView(formLayout, layoutParams);

		//password
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getScaledPixel(100));
		passwordRow = new RelativeLayout(getContext());
		formLayout.addView(passwordRow, layoutParams2);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordIcon = new ImageView(getContext());
		passwordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		passwordIcon.setImageResource(R.drawable.login_edit_psw);
		passwordRow.addView(passwordIcon, layoutParams);
		// Id 1000 anchors the input's RIGHT_OF rule inside passwordRow.
		passwordIcon.setId(1000);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 1000);
		layoutParams.leftMargin = UtilsIni.getScaledPixel(60);
		passwordInput = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
		passwordInput.setPadding(0, 0, UtilsIni.getScaledPixel(30), 0);
		passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		passwordInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		passwordInput.setHintTextColor(0x7fffffff);
		passwordInput.setHint("设置新密码");
		passwordInput.setCursorDrawable(R.drawable.color_cursor);
		passwordRow.addView(passwordInput, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		underline = new ImageView(getContext());
		underline.setScaleType(ImageView.ScaleType.FIT_XY);
		underline.setImageResource(R.drawable.login_edit_bottom_line);
		passwordRow.addView(underline, layoutParams);

		layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.topMargin = UtilsIni.getScaledPixel(60);
		submitButton = new TextView(getContext());
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setText("完成");
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		submitButton.setTextColor(0xff8eb89a);
		normalBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		hoverBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		submitButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), normalBg, hoverBg));
		submitButton.setOnClickListener(clickListener);
		formLayout.addView(submitButton, layoutParams2);
	}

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
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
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
	 * Recycles the bitmap once and nulls it, so a repeat call does nothing. Dialogs opened from
	 * here hold copies of it.
	 */
	@Override
	public void onClose() {
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
	}

	@Override
	public void onRestore() {
	}

	/**
	 * The first argument becomes phoneNum and the second becomes the account field. An empty
	 * countryCode keeps the current value, and tokenInfo is stored even if null.
	 */
	public void setAccountInfo(String account, String verifyCode, String countryCode, TokenInfo tokenInfo) {
		this.phoneNum = account;
		this.account = verifyCode;
		if(!TextUtils.isEmpty(countryCode)){
			this.countryCode = countryCode;
		}
		this.tokenInfo = tokenInfo;
	}

	/**
	 * Checks only the length. A length of 0 shows the empty-password dialog. A length of 8 through
	 * 20 starts bindPassword and returns true. Any other length, for example 7 or 21, shows the
	 * length dialog and returns false.
	 */
	private boolean submitPassword() {
		boolean bSubmit = false;
		String password = passwordInput.getText().toString();
		if (password.length() == 0) {
			// Each dialog gets its own mutable ARGB_8888 copy of the background, or null when
			// there is none.
			CustomDialog dialog = new CustomDialog(getContext(), background != null ? background.copy(Bitmap.Config.ARGB_8888, true) : null, "请设置新密码！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dialog);
			passwordInput.setText("");
		} else if (password.length() >= 8 && password.length() <= 20) {
			this.password = password;
			bSubmit = true;
			bindPassword(password, this.phoneNum, this.countryCode, account);
		} else {
			CustomDialog dialog = new CustomDialog(getContext(), background != null ? background.copy(Bitmap.Config.ARGB_8888, true) : null, "密码长度应为8-20位！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dialog);
		}
		return bSubmit;
	}

	private void bindPassword(final String password, final String phoneNum, String countryCode, String account) {
		// Dismisses any loading dialog left from an earlier submit before a new one replaces it.
		dismissLoading();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.setMessage("请稍后...");
		loadingDialog.show();
		// The token, country code, phone, account value and new password are sent together. The
		// callback gets a BaseResponseInfo or null.
		LoginBiz.resetPasswordAsync(this.tokenInfo.token, countryCode, phoneNum, account, password, handler, new RequestCallback() {
			@Override
			public void callback(Object o) {
				handleBindResult((BaseResponseInfo) o);
			}

			public void handleBindResult(BaseResponseInfo info) {
				dismissLoading();
				if (info != null) {
					if (info.mCode == 0) {
						// Configure is updated field by field and then written out by saveConfig.
						// The area name is looked up from the page's own countryCode, the same
						// value submitPassword passed in.
						Configure.setPocoUid(tokenInfo.token);
						Configure.setPocoPsw(password);
						Configure.setPocoArea(SetPswPage.this.countryCode);
						Configure.setPocoAreaName(ChooseAreaUtils.getAreaName(SetPswPage.this.countryCode));
						Configure.setPocoPhone(phoneNum);
						Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());
						Configure.saveConfig(getContext());
						// UserInfoLoader may have no instance. When it has one, its last update
						// time is set to 0.
						if (UserInfoLoader.getInstance() != null) {
							UserInfoLoader.getInstance().setLastUpdateTime(0L);
						}
						if (bindCallback != null) {
							UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);
							bindCallback.onBindSuccess();
						}
						// With a mission login pending, SUCCSS is posted first and the page closes
						// 500 ms later. Otherwise it closes at once.
						if(MissionHelper.isLoginPending){
							EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									MainActivity.instance.closePage(SetPswPage.this);
								}
							},500);
						}
						else {
							MainActivity.instance.closePage(SetPswPage.this);
						}
					} else {
						// A non-zero mCode leaves the page open so the user can retry. A null info
						// is reported as a network failure.
						ToastUtils.showToast(getContext(), "设置密码失败");
					}
				} else {
					ToastUtils.showToast(getContext(), "设置密码失败，网络异常");
				}
			}
		});
	}

	/**
	 * Dismisses and forgets the current loading dialog. Calling it when none exists does nothing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void setBindCallback(BindCallback bindCallback) {
		this.bindCallback = bindCallback;
	}

	//返回
	private boolean handlingBack = false;
	/**
	 * While MissionHelper.isLoginPending is set, this posts MissionHallLoginEvent.FAIL, returns
	 * true, and 500 ms later clears the flag and calls onBackPressed again. Otherwise it returns
	 * the flag as it stands, which is still true during that window.
	 */
	@Override
	public boolean handleBack() {
		if(MissionHelper.isLoginPending){
			handlingBack = true;
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					handlingBack = false;
					MainActivity.instance.onBackPressed();
				}
			},500);
		}
		return handlingBack;
	}
}
