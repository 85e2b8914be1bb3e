/*
 * Full-screen page for editing the nickname: a translucent title bar with back and confirm buttons
 * sits above a single text field. showEditor sets the background bitmap and the current name, then
 * toggles the soft keyboard. Confirming strips every space, rejects an empty result, and passes
 * the name to EditNickNameCallBack before leaving through MainActivity.instance.onBackPressed.
 * onClose recycles the background and ends the statistics page started in init. The IPage activity
 * hooks do nothing and return false.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PageAnimationFrameLayout;

public class UserNickNamePage extends PageAnimationFrameLayout implements IPage {

	private Bitmap background;
	private RelativeLayout titleBar;
	private ImageView backButton;
	private TextView titleView;
	private TextView confirmButton;
	/**
	 * Title bar height scaled through Utils; the input box is placed below it.
	 */
	private int titleHeight = Utils.toRealPixel(65);
	private int contentHeight = Utils.toRealPixelByWidth(90);
	private EditTextWithDel nickNameEdit;
	private EditNickNameCallBack callBack;

	private Context pageContext;

	public UserNickNamePage(Context context) {
		super(context);
		// init runs after super returns, and by then the clickListener and touchListener field
		// initializers have run, so the listeners attached in init are non-null.
		init(context);
	}

	public UserNickNamePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserNickNamePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.pageContext = context;
		// Default background until showEditor supplies a bitmap.
		this.setBackgroundResource(R.drawable.puzzle_bg);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHeight);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		titleBar = new RelativeLayout(getContext());
		this.addView(titleBar, params);
		// 0x33000000 is black at about 20% opacity (0x33 = 51 of 255).
		titleBar.setBackgroundColor(0x33000000);

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		p2.leftMargin = Utils.toRealPixel(10);

		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		titleBar.addView(backButton, p2);

		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p3.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("修改昵称");
		titleBar.addView(titleView, p3);

		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p4.addRule(RelativeLayout.CENTER_VERTICAL);
		p4.rightMargin = Utils.toRealPixel(36);

		confirmButton = new TextView(getContext());
		confirmButton.setText("完成");
		confirmButton.setTextColor(Color.WHITE);
		// The one-argument setTextSize uses sp, while the title uses dip.
		confirmButton.setTextSize(17);
		confirmButton.setOnClickListener(clickListener);
		confirmButton.setOnTouchListener(touchListener);
		titleBar.addView(confirmButton, p4);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, contentHeight);
		params2.gravity = Gravity.TOP|Gravity.LEFT;
		// The input box starts 40 width-scaled pixels below the title bar.
		params2.topMargin = titleHeight + Utils.toRealPixelByWidth(40);
		FrameLayout inputContainer = new FrameLayout(getContext());
		// White at about 70% opacity (0xb2 = 178 of 255).
		inputContainer.setBackgroundColor(0xb2ffffff);
		this.addView(inputContainer,params2);

		FrameLayout.LayoutParams p5 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		nickNameEdit = new EditTextWithDel(getContext(), -1, R.drawable.title_edit_del);
		nickNameEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nickNameEdit.setBackgroundColor(Color.TRANSPARENT);
		nickNameEdit.setPadding(Utils.toRealPixelByWidth(40), 0, Utils.toRealPixelByWidth(20), 0);
		nickNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		nickNameEdit.setTextColor(0xff333333);
		nickNameEdit.setHintTextColor(0x99535f56);
		nickNameEdit.setHint("请输入昵称");
		nickNameEdit.setCursorDrawable(R.drawable.color_cursor);
		nickNameEdit.requestFocus();
		// The field is set to refuse blank input and to cap length at 16, and the listener below
		// reports violations with toasts.
		nickNameEdit.setAllowBlank(false);
		nickNameEdit.setMaxLengthLimit(16);
		nickNameEdit.setOnCustomLimitListener(new EditTextWithDel.OnCustomLimitListener() {
			@Override
			public void onCustomLimit(int what, String msg) {
				// Code 1 shows the no-spaces toast and code 2 the length toast; any other code
				// shows nothing.
				if(what == 1){ //空格
					Toast.makeText(getContext(),"昵称不能含空格",Toast.LENGTH_SHORT).show();
				}else if(what == 2){// 限制字符
					Toast.makeText(getContext(),"昵称不能超过16字符(8个汉字)!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputContainer.addView(nickNameEdit, p5);
		// Paired with onPageEnd in onClose.
		ThirdStatistics.onPageStart(pageContext,"修改昵称");
	}

	/**
	 * 设置编辑昵称界面的相关数据
	 * 
	 * @param bitmap
	 *            背景图
	 * @param nickName
	 *            原来的昵称
	 */
	public void showEditor(Bitmap bitmap, String nickName) {
		// The processed bitmap is kept and later recycled in onClose; a null or already recycled
		// result falls back to the default background.
		this.background = Utils.processBackground(bitmap);
		if (background == null || background.isRecycled()) {
			this.setBackgroundResource(R.drawable.puzzle_bg);
		} else {
			this.setBackgroundDrawable(new BitmapDrawable(getContext()
					.getResources(), background));
		}
		// A null name shows an empty field and leaves the cursor where it is; otherwise the cursor
		// moves to the end of the text.
		nickNameEdit.setText(nickName == null ? "" : nickName);
		if (nickName != null) {
			nickNameEdit.setSelection(nickNameEdit.getText().length());
		}
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setCallBack(EditNickNameCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean handleBack() {
		// Delegates back handling to startExit from PageAnimationFrameLayout and returns its
		// result.
		return startExit();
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
		// Guarded so that a second onClose, or a bitmap that was never set, does nothing; nulling
		// drops the page's reference.
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
		ThirdStatistics.onPageEnd(pageContext,"修改昵称");
	}

	@Override
	public void onRestore() {

	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backButton){
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// page.
				Utils.hideSoftInput(getContext(),getApplicationWindowToken());
				MainActivity.instance.onBackPressed();
			}else if(v == confirmButton){
				Utils.hideSoftInput(getContext(),getApplicationWindowToken());

				String nickName = nickNameEdit.getText().toString();
				nickName = nickName.trim();
				// Trim strips outer whitespace, then every remaining ASCII space is removed, so "
				// Tom Lee " becomes "TomLee".
				nickName = nickName.replace(" ", "") ;
				// An all-space entry is empty by now, so a toast is shown and the page stays open.
				if (nickName == null || nickName.length() == 0) {
					Toast.makeText(getContext(), "昵称不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (callBack != null) {
					// The callback gets the cleaned name before the page leaves; with no callback
					// the page still closes and the name is not used.
					callBack.onNickNameChanged(nickName);
				}
				MainActivity.instance.onBackPressed();
			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The pressed button is dimmed to half alpha on down and restored on up.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(v == backButton){
					backButton.setAlpha(0.5f);
				}else if(v == confirmButton){
					confirmButton.setAlpha(0.5f);
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(v == backButton){
					backButton.setAlpha(1.0f);
				}else if(v == confirmButton){
					confirmButton.setAlpha(1.0f);
				}
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	public interface EditNickNameCallBack {
		public void onNickNameChanged(String nickName);
	}
}
