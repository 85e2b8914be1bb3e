/*
 * Runs the last registration step, where a user with a verified phone number sets an avatar, a
 * nickname and a password. Tapping the avatar opens a photo picker, and its choice goes to an edit
 * page. That page's result starts uploadHeadIcon, which on a worker thread logs in by verification
 * code once to fill accessToken, userId, sessionKey and sessionSecret, uploads the image, and
 * posts view updates back through mainHandler. The finish button runs validateInput, which needs
 * that upload and those session fields before submitRegister sends the profile. On success the
 * session is saved through Configure and the page closes; setLoginInfo should be called before an
 * avatar is chosen, since its values feed the login.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.userCenterPage.EditHeadIconImgPage;
import cn.garmevio.userCenterPage.OnBackClickListener;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册信息页（头像、昵称、密码）
 */

public class RegisterLoginInfoPage extends RelativeLayout implements IPage
{
	/**
	 * Kept for the statistics calls in initViews and onClose.
	 */
	private Context context;
	protected ImageLoader imageLoader;
	/**
	 * Set only by the bitmap constructor. It is drawn as the page background and copied for every
	 * dialog and for the edit page. It is recycled and set to null on back and on close, so each
	 * copy expression checks for null first.
	 */
	private Bitmap backgroundBitmap;
	private final String tag = "RegisterLoginInfoPage";

	private RelativeLayout titleBar;
	private ImageView backButton;
	private LinearLayout headLayout;
	private FrameLayout headIconFrame;
	private RoundedImageView headIcon;
	private ImageView headLoading;
	private TextView headTipText;
	private LinearLayout formLayout;
	private RelativeLayout nickRow;
	private ImageView nickIcon;
	private EditTextWithDel nickEdit;
	private ImageView nickLine;
	private RelativeLayout pwdRow;
	private ImageView pwdIcon;
	private PasswordEditext pwdEdit;
	private ImageView pwdLine;
	private TextView finishButton;

	private int titleBarHeight = UtilsIni.getRealPixel(74);
	private final int headIconSize = Utils.dpToPx(80f);

	private Drawable normalBg;
	private Drawable hoverBg;

	private LoadingDialogV1 loadingDialog;

	/**
	 * Public fields filled by setLoginInfo. countryCode keeps "86" unless a non-empty code is
	 * passed. phoneNum and verifyToken stay null until then, and the upload thread passes them to
	 * the login call.
	 */
	public String countryCode = "86";
	public String phoneNum;
	public String verifyToken;

	/**
	 * Stays -1 until an avatar tap sets it to EditHeadIconImgPage.HEAD_TYPE, and is then forwarded
	 * to the edit page.
	 */
	private int pickMode = -1;

	private OnShareLoginListener loginListener;

	/**
	 * Shared by the back button, the avatar and the finish button. It picks the action by
	 * comparing the tapped view with each field.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View view)
		{
			if (view == headIcon)
			{
				// While an upload is running, avatar taps only show a toast, so no second upload
				// is started from here over uploadThread.
				if (uploadingHead)
				{
					Toast.makeText(getContext(), "正在上传用户头像，请稍等", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The keyboard is hidden before the picker overlay is shown.
					Utils.hideInput(RegisterLoginInfoPage.this.getContext(), RegisterLoginInfoPage.this.getApplicationWindowToken());
					pickMode = EditHeadIconImgPage.HEAD_TYPE;
					openPhotoPicker();
				}
			}
			else if (view == finishButton)
			{
				Utils.hideInput(RegisterLoginInfoPage.this.getContext(), RegisterLoginInfoPage.this.getApplicationWindowToken());
				// The result is ignored here because validateInput shows its own dialog or toast
				// on each failure.
				validateInput();
			}
			else if (view == backButton)
			{
				// The background is recycled before the page closes. onClose then sees null and
				// skips a second recycle.
				recycleHeadBitmap();
				Utils.hideInput(RegisterLoginInfoPage.this.getContext(), RegisterLoginInfoPage.this.getApplicationWindowToken());
				MainActivity.instance.closePage(RegisterLoginInfoPage.this);
			}
		}
	};

	/**
	 * Dims the back button or the avatar to half alpha on press and restores it on release. It
	 * returns false, so the click listener still receives the tap.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (view == backButton)
				{
					backButton.setAlpha(0.5f);
				}
				else if (view == headIcon)
				{
					headIcon.setAlpha(0.5f);
				}
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				if (view == backButton)
				{
					backButton.setAlpha(1f);
				}
				else if (view == headIcon)
				{
					headIcon.setAlpha(1f);
				}
			}
			return false;
		}
	};

	/**
	 * Only the first chosen path is used, and chosenImg is null when none is given. The picker
	 * popup is closed, then an EditHeadIconImgPage opens with that path, a background copy,
	 * pickMode and backClickListener, whose result starts the upload.
	 */
	private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onImagesChosen(String itemPath, String[] chosenImgs, StyleBean styleData)
		{
			String chosenImg = null;
			if(chosenImgs !=null && chosenImgs.length > 0)
			{
				chosenImg = chosenImgs[0];
			}

			MainActivity.instance.closePopupPage();
			EditHeadIconImgPage editHeadIconImgPage = new EditHeadIconImgPage(getContext(), chosenImg, backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, pickMode, backClickListener);
			MainActivity.instance.showOverlayPageTagged(editHeadIconImgPage, editHeadIconImgPage.getClass().getSimpleName());
		}
	};

	/**
	 * Set only after a successful upload, and deleted in onClose.
	 */
	private String tempImagePath = null;
	/**
	 * Holds the thumbnail URL returned by the last upload. Its previous value is used to evict the
	 * stale disk-cache entry, and it is sent with the profile and saved as the head icon.
	 */
	private String headImageUrl = null;
	/**
	 * Set to true only after an upload succeeds, and it stays true even if a later upload fails.
	 */
	private boolean avatarUploaded = false;
	/**
	 * True from the start of uploadHeadIcon until hideHeadLoading runs.
	 */
	private boolean uploadingHead = false;

	/**
	 * Empty until the first successful verification-code login on the upload thread fills them.
	 * Empty accessToken and userId together trigger that login, and validateInput refuses to
	 * submit while any of the four is empty.
	 */
	private String accessToken = "";
	private String userId = "";
	private String sessionKey = "";
	private String sessionSecret = "";

	/**
	 * The XML constructors leave backgroundBitmap null, so the page gets no background image.
	 */
	public RegisterLoginInfoPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		initViews();
	}

	public RegisterLoginInfoPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;

		initViews();
	}

	/**
	 * The bitmap is assigned before initViews because initViews reads it to set the background.
	 */
	public RegisterLoginInfoPage(Context context, Bitmap bitmap)
	{
		super(context);
		backgroundBitmap = bitmap;
		this.context = context;

		initViews();
	}

	/**
	 * Builds the whole view tree in code: a title bar with the back button, a header column with
	 * the avatar, a loading overlay and a tip, then a form column below the header with the
	 * nickname row, the password row and the finish button. It ends by reporting the page start,
	 * which pairs with onPageEnd in onClose.
	 */
	public void initViews()
	{
		if(imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
		}

		if(backgroundBitmap != null)
		{
			BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
			setBackgroundDrawable(bitmapDrawable);
		}

		LayoutParams params;

		params = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		params.addRule(ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		titleBar.setId(1);
		addView(titleBar, params);

		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.leftMargin = ShareData.getRealPixel(10);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		titleBar.addView(backButton);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(ALIGN_PARENT_TOP);
		// The header is placed by a top margin from the parent top, not relative to the title bar.
		params.topMargin = UtilsIni.getScaledSize(140);
		headLayout = new LinearLayout(getContext());
		// This id lets formLayout anchor itself with the BELOW rule further down.
		headLayout.setId(2);
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(headLayout, params);

		{
			// The square frame stacks the avatar and the loading image at the same size, so the
			// spinner overlays the avatar.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(headIconSize, headIconSize);
			headIconFrame = new FrameLayout(getContext());
			headLayout.addView(headIconFrame, p);

			FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			headIcon = new RoundedImageView(getContext());
			headIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			headIcon.setCornerRadius(50f);
			headIcon.setImageResource(R.drawable.login_user_default_pic);
			headIcon.setOval(true);
			headIcon.setOnClickListener(clickListener);
			headIcon.setOnTouchListener(touchListener);
			headIconFrame.addView(headIcon, pp);

			pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			headLoading = new ImageView(getContext());
			// Hidden until uploadHeadIcon shows it and starts the rotation.
			headLoading.setVisibility(GONE);
			headLoading.setImageResource(R.drawable.register_head_loading);
			headIconFrame.addView(headLoading, pp);

			p = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = UtilsIni.getScaledSize(15);
			headTipText = new TextView(getContext());
			headTipText.setGravity(Gravity.CENTER);
			headTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			// ARGB white with alpha 0x7f, which is 127 of 255, so about half transparent. The same
			// value is used for the hint colours.
			headTipText.setTextColor(0x7fffffff);
			headTipText.setText("设置头像");
			headLayout.addView(headTipText, p);
		}

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = UtilsIni.getScaledSize(71);
		params.rightMargin = UtilsIni.getScaledSize(71);
		params.addRule(BELOW, headLayout.getId());
		params.addRule(CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getScaledSize(47);
		formLayout = new LinearLayout(getContext());
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		addView(formLayout, params);

		{
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getScaledSize(100));
			nickRow = new RelativeLayout(getContext());
			formLayout.addView(nickRow, p);

			{
				{
					LayoutParams pp;
					pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					nickIcon = new ImageView(getContext());
					nickIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					nickIcon.setImageResource(R.drawable.login_nick_name);
					nickRow.addView(nickIcon, pp);
					// The id is set after addView. RelativeLayout resolves rules at layout time,
					// so the RIGHT_OF 1000 rule on nickEdit still finds this icon.
					nickIcon.setId(1000);
				}

				{
					LayoutParams pp;
					pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					pp.addRule(RIGHT_OF, 1000);
					pp.leftMargin = UtilsIni.getScaledSize(60);
					nickEdit = new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
					nickEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					nickEdit.setBackgroundColor(Color.TRANSPARENT);
					nickEdit.setPadding(0, 0, UtilsIni.getScaledSize(5), 0);
					nickEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
					nickEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
					nickEdit.setHintTextColor(0x7fffffff);
					nickEdit.setHint("昵称");
					nickEdit.setSingleLine();
					nickEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					nickEdit.setCursorDrawable(R.drawable.color_cursor);
					// Blanks are disallowed and input stops at 16, and violations are reported
					// through the listener below.
					nickEdit.setAllowBlank(false);
					nickEdit.setMaxLengthLimit(16); //8个汉字
					nickEdit.setOnCustomLimitListener(new EditTextWithDel.OnCustomLimitListener()
					{
						@Override
						public void onCustomLimit(int type, String content)
						{
							// Type 1 shows the no-spaces toast and type 2 shows the length toast.
							// Any other type is ignored.
							if (type == 1)
							{
								Toast.makeText(RegisterLoginInfoPage.this.getContext(), "昵称不能含空格", Toast.LENGTH_SHORT).show();
							}
							else if (type == 2)
							{
								Toast.makeText(RegisterLoginInfoPage.this.getContext(), "昵称不能超过16字符(8个汉字)!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					// On focus loss all compound drawables, including the delete icon, are
					// removed. showDelete brings the icon back when focus returns.
					nickEdit.setOnFocusChangeListener(new OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if (!hasFocus)
							{
								if (v instanceof EditTextWithDel)
								{
									((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								}
							}
							else
							{
								if (v instanceof EditTextWithDel)
								{
									((EditTextWithDel) v).showDelete();
								}
							}
						}
					});
					nickRow.addView(nickEdit, pp);
				}

				{
					LayoutParams pp;
					// A 1-pixel underline pinned to the bottom of the row. The password row
					// repeats this below.
					pp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
					pp.addRule(ALIGN_PARENT_BOTTOM);
					nickLine = new ImageView(getContext());
					nickLine.setScaleType(ImageView.ScaleType.FIT_XY);
					nickLine.setImageResource(R.drawable.login_edit_bottom_line);
					nickRow.addView(nickLine, pp);
				}
			}

			p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getScaledSize(100));
			pwdRow = new RelativeLayout(getContext());
			formLayout.addView(pwdRow, p);

			{
				{
					LayoutParams pp;
					pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					pwdIcon = new ImageView(getContext());
					pwdIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					pwdIcon.setImageResource(R.drawable.login_edit_psw);
					pwdRow.addView(pwdIcon, pp);
					// Like 1000 for the nickname icon, this id is the RIGHT_OF anchor for pwdEdit
					// within its own row.
					pwdIcon.setId(1001);
				}

				{
					LayoutParams pp;
					pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					pp.addRule(RIGHT_OF, 1001);
					pp.leftMargin = UtilsIni.getScaledSize(60);
					pwdEdit = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
					pwdEdit.setPadding(0, 0, UtilsIni.getScaledSize(30), 0);
					pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
					pwdEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
					pwdEdit.setHintTextColor(0x7fffffff);
					pwdEdit.setHint("请输入密码");
					pwdEdit.setCursorDrawable(R.drawable.color_cursor);
					pwdRow.addView(pwdEdit, pp);
					// The input cap of 20 matches the upper bound that validateInput checks.
					pwdEdit.setMaxLengthLimit(20);
					pwdEdit.addTextChangedListener(null);
					pwdEdit.setOnCustomLimitListener(new PasswordEditext.OnCustomLimitListener()
					{
						@Override
						public void onCustomLimit(int type, String msg)
						{
							// Only type 2 is handled: the keyboard is hidden and a dialog states
							// the 8 to 20 length rule. Other types are ignored.
							if (type == 2)
							{
								Utils.hideInput(RegisterLoginInfoPage.this.getContext(), RegisterLoginInfoPage.this.getApplicationWindowToken());
								CustomDialog dlg = new CustomDialog(RegisterLoginInfoPage.this.getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "密码长度应为8-20位！", null, "确定", null);
								MainActivity.instance.showOverlayPage(dlg);
							}
						}
					});
				}

				{
					LayoutParams pp;
					pp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
					pp.addRule(ALIGN_PARENT_BOTTOM);
					pwdLine = new ImageView(getContext());
					pwdLine.setScaleType(ImageView.ScaleType.FIT_XY);
					pwdLine.setImageResource(R.drawable.login_edit_bottom_line);
					pwdRow.addView(pwdLine, pp);
				}
			}

			p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			p.topMargin = UtilsIni.getScaledSize(70);
			finishButton = new TextView(getContext());
			finishButton.setGravity(Gravity.CENTER);
			finishButton.setText("完成");
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
			finishButton.setTextColor(0xfff5808e);
			normalBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
			hoverBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
			// Combines the normal and hover backgrounds into one drawable that switches on press.
			finishButton.setBackgroundDrawable(UtilsIni.createPressedDrawable(getContext(), normalBg, hoverBg));
			finishButton.setOnClickListener(clickListener);
			formLayout.addView(finishButton, p);
		}
		ThirdStatistics.onPageStart(context,"设置信息");
	}

	/**
	 * A null or empty country code leaves the current value. For example, setLoginInfo(p, t, null)
	 * keeps "86".
	 */
	public void setLoginInfo(String phone, String code,String contryCode)
	{
		phoneNum = phone;
		verifyToken = code;
		if (!TextUtils.isEmpty(contryCode))
		{
			this.countryCode = contryCode;
		}
	}

	/**
	 * Checks run in order: nickname, password, avatar with session, then network. The first
	 * failure shows a dialog or toast and returns false; only when all pass does it call
	 * submitRegister and return true. The nickname is trimmed and all spaces removed, so " Tom Lee
	 * " becomes "TomLee".
	 */
	private boolean validateInput()
	{
		//校验输入是否合法
		String nickName = nickEdit.getText().toString().trim().replace(" ", "");
		if (nickName.length() == 0)
		{
			CustomDialog dlg = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "昵称不能为空！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dlg);
			// Clearing the field removes input that was only spaces.
			nickEdit.setText("");
			return false;
		}

		String pwd = pwdEdit.getText().toString();
		// The password is neither trimmed nor stripped, so spaces count toward its length.
		if (pwd.length() == 0)
		{
			CustomDialog dlg = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "密码不能为空！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dlg);
			pwdEdit.setText("");
			return false;
		}
		else if (pwd.length() < 8 || pwd.length() > 20)
		{
			// Length 7 fails, 8 and 20 pass, and 21 fails.
			CustomDialog dlg = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "密码长度应为8-20位！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dlg);
			return false;
		}

		// The session fields are filled only by the login on the upload thread. A failed or
		// skipped login therefore also shows the avatar message.
		if(!avatarUploaded || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(sessionSecret))
		{
			CustomDialog dlg = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "头像不能为空！", null, "确定", null);
			MainActivity.instance.showOverlayPage(dlg);
			return false;
		}

		// When there is no network, a toast is shown and all entered state is kept, so tapping
		// finish again retries.
		if (NetWorkUtils.isNetworkAvailable(getContext()))
		{
			// 提交注册信息
			submitRegister(accessToken,pwd,nickName);
		}
		else
		{
			ToastUtils.show(getContext(), "无网络连接");
			return false;
		}
		return true;
	}

	public void openPhotoPicker()
	{
		// Registers chooseImageListener before showing the picker, so a choice leads to the edit
		// page. The overlay is tagged with the picker's simple class name.
		PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
		photoPickerPage.setOnChooseListener(chooseImageListener);
		photoPickerPage.setMode(0);
		photoPickerPage.refreshImagePage();

		MainActivity.instance.showOverlayPageTagged(photoPickerPage, photoPickerPage.getClass().getSimpleName());
	}

	/**
	 * 上传头像
	 */
	private void uploadHeadIcon(final String phone, final String verifyToken, final String code, final String imgPath)
	{
		// Runs on the main thread: it sets the busy flag and shows the spinning overlay, then does
		// the network work on uploadThread. The code argument receives countryCode from
		// backClickListener and is the first argument of the login call.
		uploadingHead = true;

		headIcon.setBorderWidth(0f);
		headLoading.setVisibility(VISIBLE);
		SlibTransAnimation.startRotation(headLoading, 400L, null);

		uploadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if((TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(userId)))
				{
					// A blocking login call, which is why it runs off the main thread. It is
					// skipped once a session exists, so a retried upload reuses the same session.
					final LoginInfo info = LoginBiz.loginByVerifyCodeDefault(code, phone, verifyToken);
					if (info != null)
					{
						LoginInfo loginInfo = info;
						PLog.verbose(tag, loginInfo.toString());
						// Success needs mCode 0 and a non-empty token. Otherwise the server's
						// notice is shown and the page is closed on the main thread.
						if (loginInfo.mCode == 0 && !TextUtils.isEmpty(loginInfo.accessToken))
						{
							accessToken = loginInfo.accessToken;
							userId = info.userId;
							sessionKey = info.sessionKey;
							sessionSecret = info.sessionSecret;
						}
						else
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									ToastUtils.show(getContext(), info.mNotice);
									MainActivity.instance.closePage(RegisterLoginInfoPage.this);
								}
							});
							return;
						}
					}
					else
					{
						// A null result shows a network error and hides the spinner. The page
						// stays open, so picking an image again retries.
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								hideHeadLoading();
								ToastUtils.showError(getContext(), "上传头像失败，网络异常");
							}
						});
						return;
					}
				}
				//上传头像
				String thumb = LoginBiz.uploadAvatarThumbDefault(getContext(), userId, accessToken, imgPath);
				// An empty thumbnail URL counts as an upload failure.
				if(!TextUtils.isEmpty(thumb))
				{
					tempImagePath = imgPath;//保存图片地址，推出界面时删除
					// The old URL is read before headImageUrl is overwritten, so loadHeadImage can
					// evict its cache entry.
					final String oldImageUrl = headImageUrl;
					headImageUrl = thumb;
					String cachePathFor = ImageLoaderConfig.cachePathFor(headImageUrl);
					// Copies the local image into the cache path computed for the new URL.
					FileUtils.copyFile(imgPath, cachePathFor);
					avatarUploaded = true;

					// View changes must run on the main thread, so they are posted through
					// mainHandler.
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							loadHeadImage(oldImageUrl,headImageUrl);
							hideHeadLoading();
						}
					});
				}
				else
				{
					// 上传失败，提示重新上传

					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							hideHeadLoading();
							// On failure the chosen image file is deleted and a dialog asks the
							// user to upload again.
							FileUtils.deleteFile(imgPath);
							CustomDialog dlg = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "上传头像失败!\r\n请重新上传。", null, "确定", null);
							MainActivity.instance.showOverlayPage(dlg);
						}
					});
				}
			}
		});
		uploadThread.start();
	}

	/**
	 * Only onBackResult acts: it starts the upload whatever uploadSuccess says, using the values
	 * stored by setLoginInfo. The other two callbacks are empty.
	 */
	private OnBackClickListener backClickListener = new OnBackClickListener()
	{
		@Override
		public void onBackResultDetailed(boolean success, String imgPath, String extra) { }

		@Override
		public void onBackResult(boolean uploadSuccess, String imgPath)
		{
			uploadHeadIcon(phoneNum, verifyToken, countryCode, imgPath);
		}

		@Override
		public void onBackClick() { }
	};

	/**
	 * Shows the default avatar on failure or an empty URI, caches in memory and on disk, and
	 * decodes as RGB_565. The loader is resumed before use. The old disk entry is evicted only
	 * when the URLs differ ignoring case, and the listener overrides only call super.
	 */
	public void loadHeadImage(final String oldImageUrl, final String newImageUrl)
	{
		DisplayImageOptions options  = new DisplayImageOptions.Builder()
				.showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic))
				.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		if(imageLoader != null)
		{
			imageLoader.resume();
			if(!TextUtils.isEmpty(oldImageUrl) && !oldImageUrl.equalsIgnoreCase(newImageUrl))
			{
				//删除旧的头像缓存
				imageLoader.getDiscCache().remove(oldImageUrl);
			}
			imageLoader.displayImage(newImageUrl, headIcon,options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					super.onLoadingCancelled(imageUri, view);
				}
			});
		}
	}

	/**
	 * Clears uploadingHead, cancels any rotation and hides the overlay. Every call in this class
	 * is posted through mainHandler, so it runs on the main thread.
	 */
	public void hideHeadLoading()
	{
		uploadingHead = false;

		Animation animation = headLoading.getAnimation();
		if (animation != null)
		{
			animation.cancel();
			headLoading.setAnimation(null);
		}
		headLoading.setVisibility(GONE);
	}

	/**
	 * Kept so onClose can interrupt the upload. mainHandler below is bound to the main looper and
	 * carries every view update from that thread.
	 */
	private Thread uploadThread = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 提交注册信息给服务器
	 */
	private void submitRegister(final String headImage, final String pwd, final String nickName)
	{
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.setMessage("请稍后...");
		loadingDialog.show();

		// Sends userId, the token, the uploaded thumbnail URL, the nickname and the password, with
		// mainHandler for the callback.
		LoginBiz.setUserProfileAsync(userId, headImage, headImageUrl, nickName, pwd, mainHandler, new RequestCallback()
		{
			@Override
			public void callback(Object o)
			{
				handleResult((BaseResponseInfo)o);
			}

			public void handleResult(BaseResponseInfo obj)
			{
				// The loading dialog is dismissed on every result before anything else runs.
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				String msg = null;
				if(obj != null)
				{
					if(obj.mCode == 0)
					{
						//注册成功
						String oldHeadIcon = Configure.getPocoHeadIcon();
						String newHeadIcon = headImageUrl;
						// The previously saved head icon is evicted from the disk cache when it
						// differs from the new URL, ignoring case.
						if(!TextUtils.isEmpty(oldHeadIcon) && !oldHeadIcon.equalsIgnoreCase(newHeadIcon))
						{
							//删除旧的头像缓存
							imageLoader.getDiscCache().remove(oldHeadIcon);
						}
						// With all three session fields present, the session is saved and the page
						// closes. Otherwise a HomeLoginPage opens with the phone number filled in,
						// so the user can log in there.
						if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionKey) && !TextUtils.isEmpty(sessionSecret))
						{
							//登陆自动登录
							Configure.setPocoUid(userId);
							Configure.setPocoPsw(pwd);
							// The token goes to the access-token setter, sessionKey to the
							// refresh-token setter and sessionSecret to the expire-time setter.
							Configure.setPocoAccessToken(headImage);
							Configure.setPocoRefreshToken(sessionKey);
							Configure.setPocoExpireTime(sessionSecret);
							Configure.setPocoPhone(phoneNum);
							Configure.setPocoArea(countryCode);
							Configure.setPocoHeadIcon(newHeadIcon);

							Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());
							// saveConfig runs after every setter so the full set is written
							// together.
							Configure.saveConfig(getContext());

							//登陆成功
							if(loginListener != null)
							{
								loginListener.onLoginSuccess();
							}
							
							UserIntegralManager.getInstance(getContext()).incomeByAction(UserIntegralManager.IncomeActionId.UseMobilePhoneRegister);
							//统计
							TongJi.trackEvent("首页/登录/手机号登录");

							//登录任务大厅
							if (MissionHelper.isLoginPending)
							{
								// When a mission-hall login is pending, the success event is
								// posted and the page closes 500 ms later. Otherwise it closes at
								// once.
								EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										MainActivity.instance.closePage(RegisterLoginInfoPage.this);
									}
								},500);
							}
							else
							{
								MainActivity.instance.closePage(RegisterLoginInfoPage.this);
							}
						}
						else
						{
							//跳转登陆界面登陆
							HomeLoginPage homeLoginPage = new HomeLoginPage(getContext());
							// The same login listener is passed on, so a later login on that page
							// still reaches the caller.
							homeLoginPage.setOnLoginListener(loginListener);
							homeLoginPage.setPhoneNum(phoneNum);
							MainActivity.instance.showOverlayPage(homeLoginPage);
							MainActivity.instance.closePage(RegisterLoginInfoPage.this);
						}
						return;
					}
					else
					{
						msg = obj.mNotice;
					}
				}
				else
				{
					msg = "注册失败，网络异常";
				}

				// A server notice or the network message is shown as a toast, and the page stays
				// open for another try.
				ToastUtils.show(getContext(), msg);
			}
		});
	}

	public void setOnLoginListener(OnShareLoginListener l)
	{
		this.loginListener = l;
	}

	/**
	 * Sets the field to null after recycling, so later copy expressions and onClose skip it.
	 */
	private void recycleHeadBitmap()
	{
		if(null != backgroundBitmap && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * True only between a back press during a pending mission-hall login and the delayed
	 * re-dispatch below.
	 */
	private boolean exiting = false;
	/**
	 * With no pending mission-hall login, this returns exiting, which is false unless a delayed
	 * exit is still waiting. With one pending, it posts the failure event and returns true to
	 * consume this press. After 500 ms it clears exiting and calls onBackPressed again.
	 */
	@Override
	public boolean handleBack()
	{
		if (MissionHelper.isLoginPending)
		{
			exiting = true;
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					exiting = false;
					MainActivity.instance.onBackPressed();
				}
			},500);
		}
		return exiting;
	}

	/**
	 * Interrupts any running upload thread, deletes the uploaded temporary image, recycles the
	 * background if still held, and reports the page end.
	 */
	@Override
	public void onClose()
	{
		if (uploadThread != null && !uploadThread.isInterrupted())
		{
			uploadThread.interrupt();
			uploadThread = null;
		}

		//删除上传产生的图片
		if (tempImagePath != null)
		{
			FileUtils.deleteFile(tempImagePath);
		}
		if(null != backgroundBitmap && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		ThirdStatistics.onPageEnd(context,"设置信息");
	}

	@Override
	public void onRestore()
	{

	}
	  //ACTIVITY 生命周期
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent)
	{
		// Every activity callback here does nothing and returns false.
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int i, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int i, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}
}
