/*
 * Builds a phone-and-password login screen entirely in code and runs it as an IPage in the app's
 * page stack, with links to password reset and registration and two third-party sign-in buttons.
 * Each constructor creates a LoginStyle helper and then calls initViews, which builds every child
 * view and attaches the shared clickListener and touchListener. Those listeners find the tapped
 * view by comparing it with the stored fields. A valid phone number, password, country code and
 * country name go to LoginStyle, which also runs the third-party flows. The background bitmap is
 * shared state: it paints the page, copies of it go to dialogs and follow-up pages, and onClose
 * recycles it.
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.CustomDialog;

import org.greenrobot.eventbus.EventBus;

public class HomeLoginPage extends RelativeLayout implements IPage
{
	private Context context = null;

	private RelativeLayout topLayout;
	private ImageButton backButton;
	private ImageView logoView;

	private LinearLayout formLayout;

	private RelativeLayout phoneRow;
	private RelativeLayout countryButton;
	private TextView countryLabel;
	private TextView countryName;
	private ImageView countryArrow;

	/**
	 * Pixel width of the country label text, measured once in initViews. The phone and password
	 * rows reuse it as the width of their icon columns, so the value area of all three rows starts
	 * at the same x position.
	 */
	private int labelWidth;

	private RelativeLayout phoneInputLayout;
	private RelativeLayout countryCodeLayout;
	private ImageView phoneIcon;
	private TextView countryCodeText;
	private EditTextWithDel phoneEdit;
	private ImageView phoneLine;

	private RelativeLayout pswRow;
	private RelativeLayout pswIconLayout;
	private ImageView pswIcon;
	private PasswordEditext pswEdit;
	private ImageView pswLine;

	private TextView loginButton;
	private ChooseCountryAreaCodePage countryPage;
	private Drawable loginBtnBg;
	private Drawable loginBtnBgHover;

	private FrameLayout linksLayout;
	private TextView forgetPswText;
	private TextView registerText;

	private RelativeLayout orLayout;
	private ImageView leftDividerLine;
	private TextView orText;
	private ImageView rightDividerLine;

	private LinearLayout thirdPartyIcons;
	private ImageButton weixinButton;
	private ImageButton sinaButton;

	/**
	 * Field initializers like this one run after the super constructor and before each constructor
	 * body. The value is therefore ready when initViews builds the top bar, and the listener
	 * fields declared further down are also set by then.
	 */
	private int topBarHeight = UtilsIni.scaleHeight(74);
	private OnShareLoginListener loginListener;
	/**
	 * Calling code sent with a phone login. It starts as 86 to match the default country name, and
	 * only countryAreaCodeListener replaces it.
	 */
	private String countryCode = "86";
	/**
	 * Optional page background. When it is null or recycled, initViews uses a solid color instead.
	 * onClose recycles it and clears the field.
	 */
	private Bitmap bgBitmap;
	private LinearLayout thirdPartyLayout;

	public HomeLoginPage(Context context)
	{
		super(context);
		this.context = context;
		// loginStyle is created before initViews, so every click handler wired there can use it.
		// Its declaration lower in the class does not change this order.
		loginStyle = new LoginStyle(getContext(), this);
		initViews();
	}

	/**
	 * The only constructor that takes a background. bgBitmap is assigned before initViews runs,
	 * because initViews reads it to choose between the bitmap and the fallback color.
	 */
	public HomeLoginPage(Context context, Bitmap bmp)
	{
		super(context);
		loginStyle = new LoginStyle(getContext(), this);
		this.bgBitmap = bmp;
		this.context = context;
		initViews();
	}

	public HomeLoginPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loginStyle = new LoginStyle(getContext(), this);
		initViews();
	}

	public HomeLoginPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		loginStyle = new LoginStyle(getContext(), this);
		initViews();
	}

	/**
	 * Creates the whole view tree with addView calls, so a second call would add a second copy of
	 * every child; only the constructors call it. The page-start statistics call made here pairs
	 * with the page-end call in onClose.
	 */
	public void initViews()
	{
		//统计
		ThirdStatistics.onPageStart(context, "登录界面");

		// A recycled bitmap cannot be drawn, so it is checked as well as null.
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
		else
		{
			setBackgroundColor(0xFFF7AFB2);
		}
		// Taps on empty page area reach the final else branch of clickListener, which hides the
		// soft keyboard.
		setOnClickListener(clickListener);

		//顶栏
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		topLayout = new RelativeLayout(getContext());
		// The BELOW rules further down refer to ids 1 and 2. RelativeLayout resolves rule ids only
		// among siblings in the same parent, which is why the rows below can reuse small numbers
		// like 1002.
		topLayout.setId(1);
		addView(topLayout, layoutParams);

		backButton = new ImageButton(getContext());
		backButton.setImages(R.drawable.login_back, R.drawable.login_back_hover);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.leftMargin = ShareData.scaleSize(10);
		backButton.setLayoutParams(layoutParams);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		topLayout.addView(backButton);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.topMargin = Utils.scaleSize(30);
		layoutParams.addRule(BELOW, 1);
		logoView = new ImageView(getContext());
		addView(logoView, layoutParams);
		logoView.setImageResource(R.drawable.login_logo);
		// The form block is placed below this id.
		logoView.setId(2);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UtilsIni.scaleSize(95);
		layoutParams.rightMargin = UtilsIni.scaleSize(95);
		layoutParams.addRule(BELOW, 2);
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.topMargin = UtilsIni.scaleSize(35);
		// The form's 95-unit side margins are repeated in the width of thirdPartyLayout, so both
		// blocks fill the same horizontal column.
		formLayout = new LinearLayout(getContext());
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		addView(formLayout, layoutParams);

		//表单行1:选择国家
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		phoneRow = new RelativeLayout(getContext());
		formLayout.addView(phoneRow, linearParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		RelativeLayout lableWrapper = new RelativeLayout(getContext());
		phoneRow.addView(lableWrapper, layoutParams);
		// countryButton refers to id 1001 through RIGHT_OF, so it starts just after the label.
		lableWrapper.setId(1001);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		countryLabel = new TextView(getContext());
		lableWrapper.addView(countryLabel, layoutParams);
		countryLabel.setText("国家/地区");
		countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryLabel.setTextColor(0xFFFFFFFF);
		// Measured from the same text and size as the label, so the icon columns in the next two
		// rows are exactly as wide as this label.
		labelWidth = Utils.getTextWidth(countryLabel, "国家/地区");

		//选择国家按钮
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RIGHT_OF, 1001);
		layoutParams.addRule(CENTER_VERTICAL);
		// The same 60-unit gap is set on phoneEdit and pswEdit, so all three value columns line
		// up.
		layoutParams.leftMargin = UtilsIni.scaleSize(60);
		countryButton = new RelativeLayout(getContext());
		phoneRow.addView(countryButton, layoutParams);
		countryButton.setId(1002);
		countryButton.setOnClickListener(clickListener);
		countryButton.setOnTouchListener(touchListener);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		countryName = new TextView(getContext());
		countryButton.addView(countryName, layoutParams);
		countryName.setText("中国");
		countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryName.setSingleLine();
		countryName.setTextColor(0xFFFFFFFF);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.rightMargin = UtilsIni.scaleSize(10);
		countryArrow = new ImageView(getContext());
		countryButton.addView(countryArrow, layoutParams);
		countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

		// A one-pixel-high view along the bottom of the row acts as its separator line, like
		// phoneLine and pswLine below.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		View view = new View(getContext());
		phoneRow.addView(view, layoutParams);
		view.setBackgroundResource(R.drawable.login_edit_bottom_line);

		//表单行2:手机号
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		phoneInputLayout = new RelativeLayout(getContext());
		formLayout.addView(phoneInputLayout, linearParams);

		// labelWidth keeps this icon-and-code column as wide as the country label above it.
		layoutParams = new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		countryCodeLayout = new RelativeLayout(getContext());
		phoneInputLayout.addView(countryCodeLayout, layoutParams);
		// Reuses id 1002 from countryButton without clashing: the two sit in different
		// RelativeLayouts, and the RIGHT_OF rule for phoneEdit resolves only within
		// phoneInputLayout.
		countryCodeLayout.setId(1002);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		phoneIcon = new ImageView(getContext());
		phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		phoneIcon.setImageResource(R.drawable.login_user_phone);
		countryCodeLayout.addView(phoneIcon, layoutParams);
		phoneIcon.setId(1000);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(CENTER_VERTICAL);
		countryCodeText = new TextView(getContext());
		countryCodeLayout.addView(countryCodeText, layoutParams);
		// Shows "+86" until a country is picked. countryAreaCodeListener then updates this text
		// together with countryCode.
		countryCodeText.setText("+" + countryCode);
		countryCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryCodeText.setTextColor(0xFFFFFFFF);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = UtilsIni.scaleSize(60);
		layoutParams.addRule(RIGHT_OF, 1002);
		phoneEdit = new EditTextWithDel(getContext(), 0xFFFFFFFF, R.drawable.login_edit_delete);
		phoneEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		phoneEdit.setBackgroundColor(0);
		phoneEdit.setPadding(0, 0, UtilsIni.scaleSize(5), 0);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		phoneEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
		phoneEdit.setHintTextColor(0x7FFFFFFF);
		phoneEdit.setHint("请输入手机号码");
		phoneEdit.setSingleLine();
		// Number-only input from the keyboard. setPhoneNum can still put any text here, which is
		// one reason the login handler strips spaces.
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setCursorDrawable(R.drawable.color_cursor);
		phoneInputLayout.addView(phoneEdit, layoutParams);
		// Losing focus clears all compound drawables, which removes the delete icon. Gaining focus
		// calls showDelIcon to bring it back. The instanceof checks guard the casts in case the
		// listener is put on another view type.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					if(v instanceof EditTextWithDel)
					{
						((EditTextWithDel)v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
				else
				{
					if(v instanceof EditTextWithDel)
					{
						((EditTextWithDel)v).showDelIcon();
					}
				}
			}
		});

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		phoneLine = new ImageView(getContext());
		phoneLine.setScaleType(ImageView.ScaleType.FIT_XY);
		phoneLine.setImageResource(R.drawable.login_edit_bottom_line);
		phoneInputLayout.addView(phoneLine, layoutParams);

		//密码
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		pswRow = new RelativeLayout(getContext());
		formLayout.addView(pswRow, linearParams);

		// Same width as the country label, so the password field lines up with the phone field.
		layoutParams = new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		pswIconLayout = new RelativeLayout(getContext());
		pswRow.addView(pswIconLayout, layoutParams);
		pswIconLayout.setId(1003);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		pswIcon = new ImageView(getContext());
		pswIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		pswIcon.setImageResource(R.drawable.login_lock_psw);
		pswIconLayout.addView(pswIcon, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = UtilsIni.scaleSize(60);
		layoutParams.addRule(RIGHT_OF, 1003);
		pswEdit = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
		pswEdit.setPadding(0, 0, UtilsIni.scaleSize(30), 0);
		pswEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		pswEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
		pswEdit.setHintTextColor(0x7FFFFFFF);
		pswEdit.setHint("请输入密码");
		pswEdit.setCursorDrawable(R.drawable.color_cursor);
		pswRow.addView(pswEdit, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		pswLine = new ImageView(getContext());
		pswLine.setScaleType(ImageView.ScaleType.FIT_XY);
		pswLine.setImageResource(R.drawable.login_edit_bottom_line);
		pswRow.addView(pswLine, layoutParams);

		//登录按钮
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = UtilsIni.scaleSize(60);
		loginButton = new TextView(getContext());
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setText("登录");
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		loginButton.setTextColor(0xFFF5808E);
		loginBtnBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		loginBtnBgHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		// The selector built from the two drawables gives loginButton its pressed look. It is the
		// one tappable view that has no touchListener.
		loginButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), loginBtnBg, loginBtnBgHover));
		loginButton.setOnClickListener(clickListener);
		formLayout.addView(loginButton, linearParams);

		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = UtilsIni.scaleSize(21);
		linksLayout = new FrameLayout(getContext());
		formLayout.addView(linksLayout, linearParams);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		forgetPswText = new TextView(getContext());
		// The larger padding on the outer side (left here, right for registerText) widens the tap
		// area toward the edge of the form.
		forgetPswText.setPadding(UtilsIni.scaleSize(40), UtilsIni.scaleSize(10), UtilsIni.scaleSize(10), UtilsIni.scaleSize(10));
		forgetPswText.setGravity(Gravity.CENTER);
		forgetPswText.setTextColor(Color.rgb(255, 255, 255));
		forgetPswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		forgetPswText.setText("忘记密码?");
		forgetPswText.setOnClickListener(clickListener);
		forgetPswText.setOnTouchListener(touchListener);
		linksLayout.addView(forgetPswText, params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		registerText = new TextView(getContext());
		registerText.setPadding(UtilsIni.scaleSize(10), UtilsIni.scaleSize(10), UtilsIni.scaleSize(40), UtilsIni.scaleSize(10));
		registerText.setGravity(Gravity.CENTER);
		registerText.setTextColor(Color.rgb(255, 255, 255));
		registerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		registerText.setText("创建账号");
		registerText.setOnClickListener(clickListener);
		registerText.setOnTouchListener(touchListener);
		linksLayout.addView(registerText, params);

		// Explicit width: screen width minus twice scaleSize(95). For example, if scaleSize(95)
		// gives 95 px on a 1080 px screen, the block is 1080 - 190 = 890 px wide, the same as the
		// form.
		layoutParams = new LayoutParams(Utils.getScreenWidth() - UtilsIni.scaleSize(95) * 2, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.bottomMargin = UtilsIni.scaleSize(75);
		thirdPartyLayout = new LinearLayout(getContext());
		thirdPartyLayout.setOrientation(LinearLayout.VERTICAL);
		addView(thirdPartyLayout, layoutParams);

		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		orLayout = new RelativeLayout(getContext());
		thirdPartyLayout.addView(orLayout, loginParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_IN_PARENT);
		orText = new TextView(getContext());
		orText.setPadding(UtilsIni.scaleSize(5), 0, UtilsIni.scaleSize(5), 0);
		orText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		orText.setTextColor(Color.argb(200, 255, 255, 255));
		orText.setText("or");
		// Both divider lines anchor to id 10 through LEFT_OF and RIGHT_OF. Each line therefore
		// fills the space between the word and its own side of orLayout.
		orText.setId(10);
		orLayout.addView(orText, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.addRule(LEFT_OF, 10);
		leftDividerLine = new ImageView(getContext());
		leftDividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
		leftDividerLine.setImageResource(R.drawable.login_edit_bottom_line);
		orLayout.addView(leftDividerLine, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.addRule(RIGHT_OF, 10);
		rightDividerLine = new ImageView(getContext());
		rightDividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
		rightDividerLine.setImageResource(R.drawable.login_edit_bottom_line);
		orLayout.addView(rightDividerLine, layoutParams);

		loginParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loginParams.topMargin = UtilsIni.scaleSize(50);
		loginParams.gravity = Gravity.CENTER_HORIZONTAL;
		thirdPartyIcons = new LinearLayout(getContext());
		thirdPartyLayout.addView(thirdPartyIcons, loginParams);

		// Each third-party button is a 60 dp square. Their inner margins, 49 scaled units each,
		// add up to the gap between them.
		loginParams = new LinearLayout.LayoutParams(Utils.dpToPx(60f), Utils.dpToPx(60f));
		loginParams.rightMargin = Utils.scaleSize(49);
		weixinButton = new ImageButton(getContext());
		weixinButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		weixinButton.setImages(R.drawable.login_wexin, R.drawable.login_wexin_hover);
		weixinButton.setOnClickListener(clickListener);
		weixinButton.setOnTouchListener(touchListener);
		thirdPartyIcons.addView(weixinButton, loginParams);

		loginParams = new LinearLayout.LayoutParams(Utils.dpToPx(60f), Utils.dpToPx(60f));
		loginParams.leftMargin = Utils.scaleSize(49);
		sinaButton = new ImageButton(getContext());
		sinaButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sinaButton.setImages(R.drawable.login_sina, R.drawable.login_sina_hover);
		sinaButton.setOnClickListener(clickListener);
		sinaButton.setOnTouchListener(touchListener);
		thirdPartyIcons.addView(sinaButton, loginParams);
	}


	/**
	 * One handler serves every tappable view and the page itself, telling them apart by reference
	 * equality with the fields. Clicks arrive through onNoDoubleClick of NoDoubleClickListener.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			if(v == backButton)
			{
				// Every navigation step in this handler hides the keyboard first.
				hideKeyboard();
				MainActivity.instance.onBackPressed();
			}
			else if(v == countryButton)
			{
				// A new country page is built on each tap. The choice made there comes back
				// through countryAreaCodeListener.
				countryPage = new ChooseCountryAreaCodePage(getContext(), bgBitmap);
				countryPage.setCountryAreaCodeListener(countryAreaCodeListener);
				hideKeyboard();
				MainActivity.instance.showOverlayPage(countryPage);
			}
			else if(v == loginButton)
			{
				hideKeyboard();
				// Spaces are removed anywhere in the number, not only at the ends. For example, "
				// 138 0000 " becomes "1380000". Only an empty result triggers the phone prompt.
				String num = phoneEdit.getText().toString().trim().replace(" ", "");
				if(num.length() == 0)
				{
					// The dialog gets its own copy of the background, or null. Recycling bgBitmap
					// in onClose leaves that copy intact.
					CustomDialog dialog = new CustomDialog(
							getContext(),
							bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
							"请输入手机号码！",
							null,
							"确定",
							null);

					MainActivity.instance.showOverlayPage(dialog);
				}
				else
				{
					// The password is not trimmed, so spaces count as characters. Only an empty
					// string triggers the password prompt.
					String psw = pswEdit.getText().toString();
					if(psw.length() == 0)
					{
						CustomDialog dialog = new CustomDialog(
								getContext(),
								bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
								"请输入密码！",
								null,
								"确定",
								null);

						MainActivity.instance.showOverlayPage(dialog);
					}
					else
					{
						// setBindCallback may be called at any time after construction, so the
						// callback is passed into loginStyle at the moment of login. When it is
						// null, loginStyle is not told anything here.
						if(bindCallback != null)
						{
							loginStyle.setBindCallback(bindCallback);
						}

						// countryCode holds the last code chosen on the country page, or 86 by
						// default. The displayed country name is sent with it.
						loginStyle.loginByPhone(num, psw, countryCode, countryName.getText().toString(), bgBitmap);
					}
				}
			}
			else if(v == forgetPswText)
			{
				TongJi.trackEvent("首页/登录/忘记密码");
				ResetLoginPswPage resetLoginPswPage = new ResetLoginPswPage(getContext(), bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
				// The new page inherits loginListener so it can report to the same caller. This
				// page is closed only after the new one is shown.
				resetLoginPswPage.setOnLoginListener(loginListener);
				MainActivity.instance.showOverlayPageTagged(resetLoginPswPage, ResetLoginPswPage.class.getSimpleName());
				MainActivity.instance.closePage(HomeLoginPage.this);
			}
			else if(v == registerText)
			{
				//注册页面
				TongJi.trackEvent("首页/登录/创建账号");
				RegisterLoginPage registerPage = new RegisterLoginPage(getContext(), bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
				registerPage.setOnLoginListener(loginListener);
				MainActivity.instance.showOverlayPageTagged(registerPage, RegisterLoginPage.class.getSimpleName());
				MainActivity.instance.closePage(HomeLoginPage.this);
			}
			else if(v == weixinButton)
			{
				// Both third-party buttons hand the whole flow to loginStyle. Separately,
				// onActivityResumed passes any non-empty ShareManager2.lastShareUrl to
				// loginStyle.bindWeixin.
				loginStyle.showWeixinAuthDialog();
			}
			else if(v == sinaButton)
			{
				loginStyle.showSinaAuthDialog();
			}
			else
			{
				//收键盘
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
			}
		}
	};

	/**
	 * Dims the touched control to half opacity on ACTION_DOWN and restores full opacity on
	 * ACTION_UP; other actions leave alpha as it is. It returns false, so the view's normal
	 * handling continues and the click still reaches clickListener.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}
				else if(v == countryButton)
				{
					countryButton.setAlpha(0.5f);
				}
				else if(v == forgetPswText)
				{
					forgetPswText.setAlpha(0.5f);
				}
				else if(v == registerText)
				{
					registerText.setAlpha(0.5f);
				}
				else if(v == weixinButton)
				{
					weixinButton.setAlpha(0.5f);
				}
				else if(v == sinaButton)
				{
					sinaButton.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1.0f);
				}
				else if(v == countryButton)
				{
					countryButton.setAlpha(1.0f);
				}
				else if(v == forgetPswText)
				{
					forgetPswText.setAlpha(1.0f);
				}
				else if(v == registerText)
				{
					registerText.setAlpha(1.0f);
				}
				else if(v == weixinButton)
				{
					weixinButton.setAlpha(1.0f);
				}
				else if(v == sinaButton)
				{
					sinaButton.setAlpha(1.0f);
				}
			}
			return false;
		}
	};


	/**
	 * Runs when the country page reports a choice. It updates the country name, the code used for
	 * login and the "+code" label together; for example, code "852" shows "+852".
	 */
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener()
	{
		@Override
		public void onCountryAreaCodeSelected(String name, String code)
		{
			countryName.setText(name);
			countryCode = code;
			countryCodeText.setText("+" + code);

		}
	};

	/**
	 * Kept so the reset and register pages can receive it, and passed to loginStyle at once for
	 * phone and third-party logins.
	 */
	public void setOnLoginListener(OnShareLoginListener loginListener)
	{
		this.loginListener = loginListener;
		loginStyle.setOnLoginListener(loginListener);
	}

	/**
	 * phoneEdit exists once any constructor returns, so this can be called right after
	 * construction.
	 */
	public void setPhoneNum(String phoneNum)
	{
		phoneEdit.setText(phoneNum);
	}


	/**
	 * 收键盘
	 */
	private void hideKeyboard()
	{
		// Uses the window token of this page, so the keyboard closes whichever field has focus.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(HomeLoginPage.this.getApplicationWindowToken(), 0);
	}

	private LoginStyle loginStyle;

	/**
	 * Only stores the callback. It reaches loginStyle when a login passes the empty-field checks.
	 */
	public void setBindCallback(BindCallback bindCallback)
	{
		this.bindCallback = bindCallback;
	}

	private BindCallback bindCallback;

	/**
	 * True only from a back press during a pending login until the 500 ms delayed runnable clears
	 * it. handleBack returns this value.
	 */
	private boolean backHandled = false;

	/**
	 * Every back press tells loginListener the login was cancelled. If
	 * MissionHelper.isLoginPending, a FAIL event goes out on the default EventBus and the method
	 * returns true. 500 ms later, on the main thread, the flag is cleared and onBackPressed runs
	 * again, which calls this method once more. Otherwise the method returns false.
	 */
	@Override
	public boolean handleBack()
	{
		if(loginListener != null)
		{
			loginListener.onCancel();
		}
		if(MissionHelper.isLoginPending)
		{
			backHandled = true;
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					backHandled = false;
					MainActivity.instance.onBackPressed();
				}
			}, 500);
		}
		return backHandled;
	}

	/**
	 * This and the other plain lifecycle callbacks below do nothing and return false.
	 */
	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	/**
	 * Hides the keyboard 100 ms after resume, not at once. A non-empty ShareManager2.lastShareUrl
	 * is passed to loginStyle.bindWeixin and then set to null, so a later resume cannot bind it a
	 * second time. The method returns true only when that happens.
	 */
	@Override
	public boolean onActivityResumed()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 收键盘
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
			}
		}, 100);

		boolean handled = false;
		PLog.verbose("weixin", "WeiXinGetCode: " + ShareManager2.lastShareUrl);
		if(ShareManager2.lastShareUrl != null && ShareManager2.lastShareUrl.length() > 0)
		{
			loginStyle.bindWeixin(ShareManager2.lastShareUrl);
			ShareManager2.lastShareUrl = null;
			handled = true;
		}
		return handled;
	}

	/**
	 * Forwards the result, with the fixed extra argument 28784, to the object from
	 * loginStyle.getSinaBlog when there is one. It returns false in every case.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		if(loginStyle.getSinaBlog() != null)
		{
			loginStyle.getSinaBlog().onActivityResult(requestCode, resultCode, data, 28784);
		}
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Ends the page statistics started in initViews and recycles the background. The copies given
	 * to dialogs and follow-up pages are separate bitmaps and are not affected. The field is set
	 * to null, so later checks in this class treat it as absent.
	 */
	@Override
	public void onClose()
	{
		//统计
		ThirdStatistics.onPageEnd(context, "登录界面");

		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	/**
	 * Nothing is restored; the view tree built in initViews stays as it is.
	 */
	@Override
	public void onRestore()
	{
	}
}
