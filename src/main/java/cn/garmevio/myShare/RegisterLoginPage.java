/*
 * A full-screen view builds a phone sign-up or phone-binding form in code: a country picker row, a
 * phone field with a "+code" prefix, a verification-code field with a send button, a confirm
 * button, an agreement link and an optional promotion view. Tapping the send button runs
 * sendVerifyCode and starts a 60-second countdown; tapping confirm runs checkVerifyCode, and on
 * success goToNextPage opens the next step and closes this page. The flags countryCode,
 * canSendCode and withHead are shared by the click handler, the timer and the request callbacks.
 * Callers must set withHead, tokenInfo, bindCallback and the login listener before verification
 * succeeds, because goToNextPage reads them then. onClose cancels the pending request and the
 * timer, and nulls the timer so that late results are dropped.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.TokenInfo;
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
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;

import org.greenrobot.eventbus.EventBus;

public class RegisterLoginPage extends RelativeLayout implements IPage{
	private Context context;
	private final String TAG = RegisterLoginPage.class.getSimpleName();
	/**
	 * Optional backdrop bitmap. It is drawn behind the page, handed to the country picker, copied
	 * for each following page, and recycled in onClose.
	 */
	private Bitmap background;
	private RelativeLayout titleBar;
	private ImageView backButton;
	private TextView tipView;

	private LinearLayout formLayout;
	/**
	 * Height of the title bar. The tip text and the form are placed below it through the bar's id
	 * 1.
	 */
	private int topHeight = UtilsIni.scaleHeight(74);
	private RelativeLayout countryRow;
	private TextView countryLabel;
	private RelativeLayout countryButton;
	private TextView countryNameText;
	private ImageView countryArrow;
	/**
	 * Measured pixel width of the "国家/地区" label. It is reused as the width of the phone prefix
	 * column and the code icon column, so that all three input rows start at the same x.
	 */
	private int labelWidth;
	private RelativeLayout phoneRow;
	private RelativeLayout phonePrefixLayout;
	private ImageView phoneIcon;
	private TextView phoneCodeText;
	private EditTextWithDel phoneInput;
	private ImageView phoneBottomLine;
	private RelativeLayout codeRow;
	private RelativeLayout codeIconLayout;
	private ImageView codeIcon;
	private EditTextWithDel codeInput;
	private ImageView codeCursorIcon;
	private TextView getCodeButton;
	private ImageView codeBottomLine;
	private TextView okButton;
	private TextView userAgreementText;
	/**
	 * Dialing code without the "+". It starts as "86", countryListener replaces it, and it goes
	 * with both requests and to the next page.
	 */
	private String countryCode = "86";
	/**
	 * Created fresh for each code check and cleared by dismissLoadingDialog, so at most one is
	 * kept.
	 */
	protected LoadingDialogV1 loadingDialog = null;
	/**
	 * Drawables for the confirm button. The text watchers rebuild its selector from them on every
	 * edit.
	 */
	private Drawable enabledButtonBg;
	private Drawable disabledButtonBg;
	private ChooseCountryAreaCodePage countryAreaPage;
	/**
	 * savedPhone and savedCode are filled only after the server accepts the code. goToNextPage
	 * forwards them.
	 */
	private String savedPhone;
	private String savedCode;
	private OnShareLoginListener loginListener;
	/**
	 * Passed to both VerifyCodeHelper calls along with their callbacks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True selects the "bind_mobile" request purpose and the SetPswPage next step. False selects
	 * "register" and RegisterLoginInfoPage.
	 */
	private boolean withHead = false;
	/**
	 * Forwarded only on the withHead path to SetPswPage.setAccountInfo.
	 */
	private TokenInfo tokenInfo;
	private BindCallback bindCallback;

	/**
	 * The two XML-style constructors leave background null, so initView draws no backdrop.
	 */
	public RegisterLoginPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public RegisterLoginPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);

	}

	/**
	 * background is assigned before initView because initView reads it to set the page background.
	 */
	public RegisterLoginPage(Context context, Bitmap bitmap)
	{
		super(context);
		background = bitmap;
		initView(context);

	}



	public void initView(Context context){
		this.context =context;
		// Opens the "创建账号" statistics page; onClose closes it with onPageEnd under the same name.
		ThirdStatistics.onPageStart(this.context,"创建账号");
		// A recycled bitmap cannot be drawn, so the backdrop is skipped in that case as well as
		// when it is null.
		if (background != null && !background.isRecycled()){
			setBackgroundDrawable(new BitmapDrawable(background));
		}
		LayoutParams lpWidget = new LayoutParams(LayoutParams.MATCH_PARENT, topHeight);
		lpWidget.addRule(ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		// Id 1 anchors the BELOW rules of tipView and formLayout.
		titleBar.setId(1);

		addView(titleBar, lpWidget);

		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(ALIGN_PARENT_LEFT);
		lp1.addRule(CENTER_VERTICAL);
		lp1.leftMargin = ShareData.scaleSize(10);

		backButton.setLayoutParams(lp1);
		// backButton, countryButton and getCodeButton share one click listener and one
		// alpha-on-touch listener, which tell them apart by view identity.
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchAlphaListener);

		titleBar.addView(backButton);

		LayoutParams lpWidget7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpWidget7.addRule(CENTER_HORIZONTAL);
		lpWidget7.topMargin = Utils.dpToPx(7.0f);
		lpWidget7.addRule(BELOW, 1);
		tipView = new TextView(getContext());
		tipView.setTextColor(Color.WHITE);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		addView(tipView,lpWidget7);


		LayoutParams lp2=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin=UtilsIni.scaleSize(95);
		lp2.rightMargin=UtilsIni.scaleSize(95);
		lp2.addRule(BELOW,1);
		lp2.addRule(CENTER_HORIZONTAL);
		lp2.topMargin=UtilsIni.scaleSize(91);
		formLayout=new LinearLayout(getContext());
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		// Id 2 lets userAgreementText sit BELOW the whole form.
		formLayout.setId(2);
		addView(formLayout, lp2);
		//国家
		LinearLayout.LayoutParams lp20=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		countryRow= new RelativeLayout(getContext());
		formLayout.addView(countryRow, lp20);

		LayoutParams lp21=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp21.addRule(ALIGN_PARENT_LEFT);
		lp21.addRule(CENTER_VERTICAL);
		countryLabel=new TextView(getContext());
		countryRow.addView(countryLabel, lp21);
		countryLabel.setText("国家/地区");
		countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.5f);
		countryLabel.setTextColor(0xffffffff);
		countryLabel.setId(1001);
		// Measured from the label's own paint and text, so the width follows the sp text size on
		// each device.
		labelWidth=Utils.getTextWidth(countryLabel, "国家/地区");

		LayoutParams lp22 =new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// RIGHT_OF makes the picker fill the space after the label, with a 60-unit scaled gap.
		lp22.addRule(RIGHT_OF, countryLabel.getId());
		lp22.addRule(CENTER_VERTICAL);
		lp22.leftMargin=UtilsIni.scaleSize(60);
		countryButton= new RelativeLayout(getContext());
		countryRow.addView(countryButton, lp22);
		countryButton.setId(1002);
		countryButton.setOnClickListener(clickListener);
		countryButton.setOnTouchListener(touchAlphaListener);

		LayoutParams lp220=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp220.addRule(ALIGN_PARENT_LEFT);
		lp220.addRule(CENTER_VERTICAL);
		countryNameText= new TextView(getContext());
		countryButton.addView(countryNameText,lp220);
		countryNameText.setText("中国");
		countryNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.5f);
		countryNameText.setSingleLine();
		countryNameText.setTextColor(0xffffffff);

		LayoutParams lp221=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp221.addRule(ALIGN_PARENT_RIGHT);
		lp221.addRule(CENTER_VERTICAL);
		lp221.rightMargin=UtilsIni.scaleSize(10);
		countryArrow=new ImageView(getContext());
		countryButton.addView(countryArrow, lp221);
		countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

		// The 1-pixel height makes this view a divider line along the row's bottom.
		LayoutParams lp222 =new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp222.addRule(ALIGN_PARENT_BOTTOM);
		View countrySplit= new View(getContext());
		countryRow.addView(countrySplit,lp222);
		countrySplit.setBackgroundResource(R.drawable.login_edit_bottom_line);

		//手机号

		LinearLayout.LayoutParams lp30=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		phoneRow =new RelativeLayout(getContext());
		formLayout.addView(phoneRow, lp30);

		LayoutParams lp31=new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		phonePrefixLayout=new RelativeLayout(getContext());
		phoneRow.addView(phonePrefixLayout, lp31);
		// This view reuses id 1002, which countryButton also has. RelativeLayout rules resolve
		// only among siblings in the same parent, so phoneInput's RIGHT_OF 1002 refers to this
		// prefix column.
		phonePrefixLayout.setId(1002);

		LayoutParams lp30_1=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp30_1.addRule(CENTER_VERTICAL);
		lp30_1.addRule(ALIGN_PARENT_LEFT);
		phoneIcon=new ImageView(getContext());
		phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		phoneIcon.setImageResource(R.drawable.login_user_phone);
		phonePrefixLayout.addView(phoneIcon, lp30_1);
		phoneIcon.setId(1000);

		LayoutParams lp30_2=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp30_2.addRule(ALIGN_PARENT_RIGHT);
		lp30_2.addRule(CENTER_VERTICAL);
		phoneCodeText=new TextView(getContext());
		phonePrefixLayout.addView(phoneCodeText, lp30_2);
		// Shows the default "+86" until a country is picked.
		phoneCodeText.setText("+"+countryCode);
		phoneCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		phoneCodeText.setTextColor(0xffffffff);

		LayoutParams lp31_1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp31_1.leftMargin=UtilsIni.scaleSize(60);
		lp31_1.addRule(RIGHT_OF,1002);
		phoneInput=new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
		phoneInput.setGravity(Gravity.CENTER|Gravity.LEFT);
		phoneInput.setBackgroundColor(0x00000000);
		phoneInput.setPadding(0,0,UtilsIni.scaleSize(5),0);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		phoneInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		phoneInput.setHintTextColor(0x7fffffff);
		phoneInput.setHint("请输入手机号码");
		phoneInput.setSingleLine();
		// Number input type, so the keyboard offers digits. The spaces removed on submit would
		// come from pasted or preset text.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setCursorDrawable(R.drawable.color_cursor);
		phoneRow.addView(phoneInput, lp31_1);


		// Shows the delete icon only while the field has focus. On blur it clears all compound
		// drawables, which removes that icon.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				if(b){
					if(view instanceof EditTextWithDel){
						((EditTextWithDel) view).showDeleteIcon();
					}
				}else{
					if(view instanceof EditTextWithDel){
						((EditTextWithDel) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
			}
		});
		// Keeps okButton enabled only while both fields are non-empty. For example, phone
		// "13800138000" with an empty code leaves it disabled. The null checks matter because
		// codeInput and okButton are created later in initView.
		phoneInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				if(okButton != null && codeInput != null){
					if(charSequence.toString().length() > 0 && codeInput.getText().toString().length() > 0){
						okButton.setEnabled(true);
						// The enabled case pairs the two drawables in the selector. The disabled
						// case passes disabledButtonBg for both arguments.
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), enabledButtonBg,disabledButtonBg));
					}else{
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), disabledButtonBg,disabledButtonBg));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// afterTextChanged repeats the same check with the final text, so the button state
				// matches the field after every edit.
				Log.d("LoginPage", "centerTelInput.afterTextChanged");
				if(okButton != null && codeInput != null){
					if(editable.toString().length() > 0 && codeInput.getText().toString().length() > 0){
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), enabledButtonBg,disabledButtonBg));
					}else{
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), disabledButtonBg,disabledButtonBg));
					}
				}
			}
		});
		LayoutParams lp32 =new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp32.addRule(ALIGN_PARENT_BOTTOM);
		phoneBottomLine= new ImageView(getContext());
		phoneBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
		phoneBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
		phoneRow.addView(phoneBottomLine,lp32);

		//验证码
		LinearLayout.LayoutParams lp40=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
		// The bottom margin separates the code row from the confirm button below it.
		lp40.bottomMargin = UtilsIni.scaleSize(60);
		codeRow =new RelativeLayout(getContext());
		formLayout.addView(codeRow, lp40);

		LayoutParams lp41=new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		codeIconLayout=new RelativeLayout(getContext());
		codeRow.addView(codeIconLayout, lp41);
		codeIconLayout.setId(1003);

		LinearLayout.LayoutParams lp40_1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		codeIcon=new ImageView(getContext());
		codeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		codeIcon.setImageResource(R.drawable.login_identifying_code);
		codeIconLayout.addView(codeIcon, lp40_1);

		LayoutParams lp41_1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The rules fit the input between siblings in codeRow: RIGHT_OF 1003 is the icon column
		// and LEFT_OF 1002 is codeCursorIcon. The row reads [icon][input][cursor image][send
		// button].
		lp41_1.addRule(RIGHT_OF,1003);
		lp41_1.leftMargin = UtilsIni.scaleSize(60);
		lp41_1.addRule(LEFT_OF,1002);
		codeInput = new EditTextWithDel(getContext(), -1, R.drawable.login_edit_delete);
		codeInput.setGravity(Gravity.CENTER|Gravity.LEFT);
		codeInput.setBackgroundColor(0x00000000);
		codeInput.setPadding(0,0,UtilsIni.scaleSize(5),0);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		codeInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		codeInput.setHintTextColor(0x7fffffff);
		codeInput.setHint("验证码");
		codeInput.setSingleLine();
		// Caps the code at six characters through EditTextWithDel's own limit.
		codeInput.setMaxLengthLimit(6);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setCursorDrawable(R.drawable.color_cursor);
		codeRow.addView(codeInput, lp41_1);
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				if(b){
					if(view instanceof EditTextWithDel){
						((EditTextWithDel) view).showDeleteIcon();
					}
				}else{
					if(view instanceof EditTextWithDel){
						((EditTextWithDel) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
			}
		});
		// Mirrors the phone watcher with the roles swapped: the new text is the code and the phone
		// is read from phoneInput.
		codeInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

				if(okButton != null && phoneInput != null){
					if(phoneInput.getText().toString().length() > 0 && charSequence.toString().length() > 0){
						Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(true);");
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), enabledButtonBg,disabledButtonBg));
					}else{
						Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(false);");
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), disabledButtonBg,disabledButtonBg));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if(okButton != null && phoneInput != null){
					if(phoneInput.getText().toString().length() > 0 && editable.toString().length() > 0){
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), enabledButtonBg,disabledButtonBg));
					}else{
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(), disabledButtonBg,disabledButtonBg));
					}
				}
			}
		});



		LayoutParams lp41_2=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// LEFT_OF 1001 attaches this image to getCodeButton, and its own id 1002 is the right
		// boundary that codeInput stops at.
		lp41_2.addRule(LEFT_OF,1001);
		lp41_2.addRule(CENTER_VERTICAL);
		lp41_2.rightMargin=UtilsIni.scaleSize(17);
		codeCursorIcon=new ImageView(getContext());
		codeCursorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		codeCursorIcon.setImageResource(R.drawable.login_edit_text_cursor);
		codeCursorIcon.setId(1002);
		codeRow.addView(codeCursorIcon, lp41_2);

		LayoutParams lp42_1=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp42_1.addRule(ALIGN_PARENT_RIGHT);
		lp42_1.addRule(CENTER_VERTICAL);
		getCodeButton=new TextView(getContext());
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextColor(Color.rgb(255, 255, 255));
		getCodeButton.setText("获取验证码");
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		// Id 1001 is unique within codeRow, so codeCursorIcon's LEFT_OF rule finds it.
		getCodeButton.setId(1001);
		getCodeButton.setOnClickListener(clickListener);
		getCodeButton.setOnTouchListener(touchAlphaListener);
		codeRow.addView(getCodeButton,lp42_1);

		LayoutParams lp43=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp43.addRule(ALIGN_PARENT_BOTTOM);
		codeBottomLine= new ImageView(getContext());
		codeBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
		codeBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
		codeRow.addView(codeBottomLine,lp43);

		LinearLayout.LayoutParams lp50 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		okButton = new TextView(getContext());
		okButton.setGravity(Gravity.CENTER);
		okButton.setText("确定");
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
		okButton.setTextColor(0xfff5808e);
		// Starts disabled because both fields are empty. The first edit in either field replaces
		// its background through the watchers.
		okButton.setEnabled(false);

		enabledButtonBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		disabledButtonBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		okButton.setBackgroundDrawable(UtilsIni.makeSelector(getContext(),enabledButtonBg,disabledButtonBg));
		okButton.setOnClickListener(clickListener);
		formLayout.addView(okButton,lp50);

		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp6.addRule(CENTER_HORIZONTAL);
		// BELOW 2 places the agreement link under the whole form, whatever height the form takes.
		lp6.addRule(BELOW,2);
		lp6.topMargin = Utils.scalePx(30);
		userAgreementText= new TextView(getContext());
		userAgreementText.setTextColor(Color.WHITE);
		userAgreementText.setText("注册即表示同意《美人信息用户协议》");
		userAgreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		userAgreementText.setPadding(Utils.dpToPx(5.0f),Utils.dpToPx(5.0f),Utils.dpToPx(5.0f),Utils.dpToPx(5.0f));
		userAgreementText.setOnClickListener(clickListener);

		addView(userAgreementText,lp6);

		LayoutParams lp7 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp7.addRule(CENTER_HORIZONTAL);
		lp7.addRule(ALIGN_PARENT_BOTTOM);
		PromotionAppView promotionAppView = new PromotionAppView(getContext());
		// Configure.isPromotionEnabled alone decides whether the promotion view is visible or
		// GONE. The view is always added.
		if(Configure.isPromotionEnabled()){
			promotionAppView.setVisibility(VISIBLE);
		}else{
			promotionAppView.setVisibility(GONE);
		}
		addView(promotionAppView,lp7);

	}


	/**
	 * Must be set before a code is sent or checked, because both requests read withHead to pick
	 * their purpose string.
	 */
	public void setWithHead(boolean withHead)
	{
		this.withHead = withHead;
	}

	public TokenInfo getTokenInfo()
	{
		return tokenInfo;
	}

	public void setTokenInfo(TokenInfo tokenInfo)
	{
		this.tokenInfo = tokenInfo;
	}

	public void setOnLoginListener(OnShareLoginListener listener){
		this.loginListener = listener;
	}

	/**
	 * A non-empty tip also changes showLoginConflictDialog's message to one that offers logging
	 * out of the current account.
	 */
	public void setTipTv(String tip){
		if(this.tipView != null){
			this.tipView.setText(tip);
		}
	}
	public void setTipTv(int tipID){
		if(this.tipView != null){
			this.tipView.setText(tipID);
		}
	}

	/**
	 * Setting text fires phoneInput's watcher, so okButton updates as if the user had typed.
	 */
	public void setPhoneNum(String phoneNum){
		phoneInput.setText(phoneNum);
	}



	/**
	 * Updates the field and the visible "+code" prefix together. RegisterLoginPage.this is needed
	 * because the countryCode parameter shadows the field.
	 */
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener(){

		@Override
		public void onCountryAreaCodeSelected(String countryName, String countryCode) {
			countryNameText.setText(countryName);
			RegisterLoginPage.this.countryCode = countryCode;
			phoneCodeText.setText("+" + countryCode);
		}
	};
	/**
	 * Dims the pressed view to half alpha on ACTION_DOWN and restores it on ACTION_UP. Returning
	 * false lets the click listener still receive the tap.
	 */
	private OnTouchListener touchAlphaListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
				// 修改透明度
				if (v == backButton) {
					backButton.setAlpha(0.5f);
				} else if (v == countryButton) {
					countryButton.setAlpha(0.5f);
				}
				else if(v==getCodeButton){
					getCodeButton.setAlpha(0.5f);
				}
			} else if ((event.getAction() == MotionEvent.ACTION_UP)) {
				// 恢复透明度
				if (v == backButton) {
					backButton.setAlpha(1f);

				} else if (v == countryButton) {
					countryButton.setAlpha(1f);
				}
				else if(v==getCodeButton){
					getCodeButton.setAlpha(1f);
				}
			}


			return false;
		}
	};
	/**
	 * Dispatches by identity on the tapped view. NoDoubleClickListener delivers taps through
	 * onNoDoubleClick.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			if (v == backButton) {
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());

				MainActivity.instance.onBackPressed();


			} else if (v == countryButton) {
				// A new picker is created on each tap. It gets this page's background itself, not
				// a copy.
				countryAreaPage=new ChooseCountryAreaCodePage(getContext(),background);
				countryAreaPage.setCountryAreaCodeListener(countryListener);
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				MainActivity.instance.showOverlayPage(countryAreaPage);

			} else if (v == okButton) {
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				// Trims the ends and strips inner spaces, so " 138 0013 8000 " becomes
				// "13800138000". A blank result shows a dialog instead of sending a request.
				String phoneNum = phoneInput.getText().toString().trim();
				phoneNum = phoneNum.replace(" ","");
				if(phoneNum.length() == 0){
					// The current screen is captured as the dialog's backdrop, which requires the
					// context to be an Activity because of the cast.
					Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) getContext());
					CustomDialog dialog=new CustomDialog(getContext(),bitmap,"请输入手机号！",null,"确定",null);
					MainActivity.instance.showOverlayPage(dialog);
				}else{
					String code = codeInput.getText().toString();
					// The code is not trimmed. An empty code only shows a toast and sends nothing.
					if(code.length() == 0){
						Toast toast=Toast.makeText(getContext(),"请填写验证码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
						toast.show();
					}else{
						checkVerifyCode(phoneNum,code,countryCode);
					}
				}

			}
			else if(v == getCodeButton){
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				// canSendCode blocks taps during a request and during the countdown.
				if(canSendCode){
					String phoneNum = phoneInput.getText().toString().trim();
					phoneNum = phoneNum.replace(" ","");
					if(phoneNum.length() == 0){
						Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) getContext());
						CustomDialog dialog=new CustomDialog(getContext(),bitmap,"请输入手机号！",null,"确定",null);
						MainActivity.instance.showOverlayPage(dialog);
					}else{
						// Cleared before the request starts, so a second tap while it is in flight
						// does nothing. The callback or the conflict dialog sets it back.
						canSendCode = false;
						getCodeButton.setFocusable(false);
						sendVerifyCode(phoneNum,countryCode);
					}
				}

			}


			else if(v == userAgreementText){
				Utils.hideKeyboard(getContext(),getApplicationWindowToken());
				UserAgreePage userAgreePage = new UserAgreePage(getContext());
				MainActivity.instance.showOverlayPageTagged(userAgreePage,UserAgreePage.class.getSimpleName());
			}
		}

	};

	/**
	 * False from the moment a send starts until the request fails, the countdown finishes, or the
	 * user cancels the conflict dialog.
	 */
	private boolean canSendCode = true;
	/**
	 * Runs for 60 s and ticks each second. With 45000 ms left, the label reads "45s重新获取". onClose
	 * cancels it and nulls it, which checkVerifyCode uses as its closed marker.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
		@Override
		public void onTick(long l)
		{
			canSendCode = false;
			getCodeButton.setText(l/1000+"s重新获取");
		}

		@Override
		public void onFinish()
		{
			canSendCode = true;
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新获取");
		}
	};
	/**
	 * Held so that onClose can cancel a send still in flight. The callback clears it when the
	 * request completes.
	 */
	private RequestTask verifyTask = null;
	//region http
	//获取验证码
	private void sendVerifyCode(String phoneNum,String countryCode){
		Utils.hideKeyboard(getContext(), getApplicationWindowToken());
		getCodeButton.setText("正在获取...");
		verifyTask = VerifyCodeHelper.createVerifyCodeTask(countryCode,phoneNum,withHead ? "bind_mobile" : "register", handler, new RequestCallback() {
			@Override
			public void callback(Object obj) {
				verifyTask = null;
				String text = null;
				if(obj!=null){
					VerifyCodeInfo info=(VerifyCodeInfo) obj;
					if(info.mCode==0){
						text = "验证码发送成功";
						// The timer is null after onClose, so a success that arrives late still
						// toasts but starts no countdown.
						if(countDownTimer != null){
							countDownTimer.start();
						}
					}else if(info.mCode==10100){
						showLoginConflictDialog();
						// canSendCode stays false here until the user picks an option in the
						// conflict dialog.
						return;
					}else{
						text=info.mNotice;
						getCodeButton.setText("重新获取");
						canSendCode = true;
					}
				}else{
					text="获取验证码失败，网络异常";
					getCodeButton.setText("重新获取");
					canSendCode = true;
				}

				ToastUtils.show(getContext(), text);
			}
		});
	}

	/**
	 * Handles a phone number that already has an account. Cancel restores the send button. Login
	 * logs out, opens HomeLoginPage with the phone number prefilled and the same listeners, and
	 * closes this page.
	 */
	private void showLoginConflictDialog()
	{
		Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) getContext());
		String content = "该手机号码已注册美人通行证";
		// A non-empty tip, set by setTipTv, selects the longer message that asks the user to log
		// out and sign in with that number.
		if(tipView != null && tipView.getText().length() > 0){
			content = "该手机号码已注册美人通\n行证,是否退出当前账户，\n使用该手机号码登录?";
		}
		CustomDialog dialog = new CustomDialog(getContext(), bitmap, content, "取消", "登录", new CustomDialog.Listener()
		{
			@Override
			public void onLeftClick()
			{
				getCodeButton.setText("获取验证码");
				canSendCode = true;
			}

			@Override
			public void onRightClick()
			{
				Configure.logout(getContext());
				String phoneNum = phoneInput.getText().toString();
				// onClose recycles this page's background, so the login page receives its own
				// mutable ARGB_8888 copy, or null when there is no backdrop.
				HomeLoginPage loginPage = new HomeLoginPage(getContext(),background != null ? background.copy(Bitmap.Config.ARGB_8888,true): null);
				loginPage.setOnLoginListener(loginListener);
				loginPage.setBindCallback(bindCallback);
				loginPage.setPhoneNum(phoneNum);

				MainActivity.instance.showOverlayPage(loginPage);
				MainActivity.instance.closePage(RegisterLoginPage.this);
			}
		});
		MainActivity.instance.showOverlayPage(dialog);
	}

	//检查验证码
	private void checkVerifyCode(final String phoneNum,final String code,String countryCode) {
		dismissLoadingDialog();

		loadingDialog = new LoadingDialogV1(getContext());

		loadingDialog.setMessage("请稍后...");
		loadingDialog.show();

		VerifyCodeHelper.fetchVerifyCodeAsync(countryCode,phoneNum, code,withHead ? "bind_mobile" : "register", handler, new RequestCallback() {
			@Override
			public void callback(Object obj) {

				dismissLoadingDialog();
				// onClose nulls the timer, so a result that arrives after the page closes is dropped.
				if(countDownTimer == null){
					return;
				}
				String text = "";
				if(obj!=null){
					VerifyCodeInfo info=(VerifyCodeInfo) obj;
					if(info.mCode==0){
						savedPhone = phoneNum;
						savedCode = code;
						goToNextPage();
						return;
					}else{
						// The server's notice is shown as the toast, and the user stays on the
						// page to retry.
						text=info.mNotice;

					}
				}else{
					text="校验失败,网络异常";
				}

				ToastUtils.show(getContext(), text);
			}
		});
	}

	/**
	 * Safe to call repeatedly. Nulling the field makes a second call do nothing.
	 */
	private void dismissLoadingDialog()
	{
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * withHead leads to SetPswPage, which receives tokenInfo and bindCallback. Otherwise
	 * RegisterLoginInfoPage receives the login listener. Each page gets its own background copy
	 * and is tagged with its simple class name, and then this page is closed.
	 */
	private void goToNextPage(){
		if(withHead){
			SetPswPage setPswPage = new SetPswPage(getContext(),background != null ? background.copy(Bitmap.Config.ARGB_8888,true): null);
			setPswPage.setAccountInfo(savedPhone,savedCode,countryCode,tokenInfo);
			setPswPage.setBindCallback(bindCallback);
			MainActivity.instance.showOverlayPageTagged(setPswPage,SetPswPage.class.getSimpleName());
			MainActivity.instance.closePage(this);
		}else{
			RegisterLoginInfoPage page = new RegisterLoginInfoPage(getContext(),background != null ? background.copy(Bitmap.Config.ARGB_8888,true): null);
			page.setLoginInfo(savedPhone,savedCode,countryCode);
			page.setOnLoginListener(loginListener);
			MainActivity.instance.showOverlayPageTagged(page, RegisterLoginInfoPage.class.getSimpleName());
			MainActivity.instance.closePage(this);
		}

	}
	//endregion
	public void setBindCallback(BindCallback bindCallback)
	{
		this.bindCallback = bindCallback;
	}

	@Override
	public void onRestore()
	{

	}

	/**
	 * True during the 500 ms after a pending mission login was failed. Back presses in that window
	 * are reported as handled.
	 */
	private boolean handlingBack = false;
	@Override
	public boolean handleBack()
	{
		// With a mission login pending, back posts MissionHallLoginEvent.FAIL and consumes this
		// press. 500 ms later it clears the flag and replays onBackPressed. Otherwise the result
		// is handlingBack, which is true only inside that window.
		if (MissionHelper.isLoginPending) {
			handlingBack = true;
			EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					handlingBack = false;
					MainActivity.instance.onBackPressed();
				}
			}, 500);
		}
		return handlingBack;
	}

	/**
	 * The activity hooks below all return false, leaving each event to the host.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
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
	 * Cancels the in-flight send and the countdown and nulls the timer, so a checkVerifyCode
	 * result that arrives afterwards is ignored. It also recycles the backdrop bitmap and ends the
	 * statistics page started in initView.
	 */
	@Override
	public void onClose()
	{
		if(verifyTask!=null){
			verifyTask.cancel();
		}
		verifyTask = null;
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		countDownTimer = null;
		if(background != null && !background.isRecycled()){
			background.recycle();
			background = null;
		}
		ThirdStatistics.onPageEnd(context,"创建账号");
	}
}
