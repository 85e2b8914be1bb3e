/*
 * Shows an about panel that opens by sliding the two halves of a screenshot apart to reveal a
 * centred content column, and closes by sliding them back together. setScreenBmp must be called
 * first: it records statistics, then initViews builds the content, splits and frees the
 * screenshot, and starts the enter animation. All clicks go through one shared listener, which
 * routes to back navigation, sharing, the embedded settings panel, or a tap counter on the app
 * icon that toggles debug mode. Back works in two passes: the first starts the exit animation,
 * whose end sets exitReady and sends back again; the second frees the bitmaps and returns false.
 */
package cn.garmevio.pageAbout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainAdBusyDownLoad;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageShare.ShareButtonsPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

public class AboutPage extends RelativeLayout implements IPage
{
	private AboutPage selfPage;
	private FrameLayout container;
	private String logTag = this.getClass().getName();
	private Context context = null;
	private Bitmap screenBitmap = null;
	private Bitmap leftBitmap = null;
	private Bitmap rightBitmap = null;
	private Drawable leftDrawable = null;
	private Drawable rightDrawable = null;
	private ImageView leftImage = null;
	private RelativeLayout contentLayout = null;
	private ImageView rightImage = null;
	private ImageButton appIconButton = null;
	private ImageView appNameImage = null;
	private TextView versionText = null;
	private ImageView descriptionImage = null;
	private ImageButton shareFriendButton = null;
	private TextView shareFriendText = null;
	private TextView settingLabel;
	private ImageButton settingButton;
	private Handler uiHandler = new Handler();
	
	/**
	 * Width of the margin on each side of the content column, and the number of pixels of each
	 * screenshot half left on screen after the enter animation. With a 720 px screen and
	 * sideOffset 70, the column is 580 wide and each 360 px half slides 290 px outward.
	 */
	private int sideOffset = Utils.getRealPixel(70);
	/**
	 * Vertical spacing unit for the content layout; it is static, so it is computed once for all
	 * instances.
	 */
	private static int baseUnit = Utils.getRealPixel(50);
	private SettingPage settingPage;
	private Handler spareHandler = new Handler();
	
	public AboutPage(Context context)
	{
		super(context);
		this.context = context;
	}
	
    /**
     * Takes the screenshot whose two halves slide aside to reveal the page, then builds the views.
     */
	public void setScreenBmp(Bitmap screenBitmap)
	{	
		// Held only until initViews splits it; recycleScreenBitmap then frees it and sets the
		// field to null.
		this.screenBitmap  = screenBitmap; 
		{
			TongJi.trackEvent("关于");
			ThirdStatistics.onPageStart(context , "关于页");
		}
		// Views are built here rather than in the constructor because the sliding halves need the
		// screenshot, which only arrives through this call.
		initViews();
	}


	private void initViews()
	{		
		this.selfPage = this;
		// Column width is the screen width minus sideOffset on both sides, centred horizontally,
		// so the parked halves cover exactly the side margins.
		RelativeLayout.LayoutParams containerParams= new RelativeLayout.LayoutParams(Utils.getScreenWidth()-sideOffset*2, LayoutParams.MATCH_PARENT);
		container = new FrameLayout(getContext());
		containerParams.addRule(CENTER_HORIZONTAL);
		addView(container,containerParams);
		
		
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundResource(R.drawable.aboutbg);
		container.addView(contentLayout,contentParams);
		// A tap on empty background reaches the contentLayout branch of the listener and closes
		// the page.
		contentLayout.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params;
        
        params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appIconButton = new ImageButton(context);
		appIconButton.setButtonImage(R.drawable.about_app_icon, R.drawable.about_app_icon);
		// Ids 1 to 5 and 9 are anchors for the BELOW and RIGHT_OF rules below, so they must stay
		// distinct within contentLayout.
		appIconButton.setId(1);
		appIconButton.setOnClickListener(clickListener);
		params.topMargin = baseUnit*3;
		contentLayout.addView(appIconButton,params);
		// APP名称
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		appNameImage = new ImageView(context);
		appNameImage.setImageResource(R.drawable.about_app_name);
		params.addRule(RelativeLayout.BELOW,1);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		appNameImage.setId(2);
		params.topMargin = baseUnit;
		contentLayout.addView(appNameImage, params);
		// 版本号
	    params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		versionText = new TextView(context);
		versionText.setText("v" + Utils.getVersionName(getContext()));
		versionText.setTextColor(Color.WHITE);
		versionText.setTextSize(10);
		// The version label sits beside the name image (id 2), with its top edge level with the
		// top of the image.
		params.addRule(RelativeLayout.ALIGN_TOP,2);
		params.addRule(RelativeLayout.RIGHT_OF, 2);
		params.leftMargin = baseUnit/10;
		contentLayout.addView(versionText, params);
		// 描述
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descriptionImage = new ImageView(context);
		descriptionImage.setImageResource(R.drawable.app_description);
		params.addRule(RelativeLayout.BELOW,2);	
		descriptionImage.setId(3);
		params.topMargin=baseUnit;
		contentLayout.addView(descriptionImage, params);
		
	    params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareFriendButton = new ImageButton(context);
		shareFriendButton.setButtonImage(R.drawable.about_sharefriend_normal, R.drawable.about_sharefriend_highlight);
		shareFriendButton.setId(4);
		shareFriendButton.setOnClickListener(clickListener);
		params.addRule(RelativeLayout.BELOW,3);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (int) (baseUnit*1.5);
		contentLayout.addView(shareFriendButton, params);
	    
	    params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareFriendText = new TextView(context);
		shareFriendText.setId(5);
		shareFriendText.setText("分享给好友");
		shareFriendText.setGravity(Gravity.CENTER);
		shareFriendText.setOnClickListener(clickListener);
		shareFriendText.setTextColor(Color.WHITE);
		params.addRule(RelativeLayout.BELOW,4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = baseUnit/4;
		contentLayout.addView(shareFriendText, params);
		
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = baseUnit;
		settingButton = new ImageButton(getContext());
		settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
		settingButton.setId(9);
		settingButton.setOnClickListener(clickListener);
		contentLayout.addView(settingButton, params);
		
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		settingLabel = new TextView(context);
		settingLabel.setText("设置");
		settingLabel.setTextColor(Color.WHITE);
		settingLabel.setOnClickListener(clickListener);
		settingLabel.setGravity(Gravity.CENTER);
		params.addRule(RelativeLayout.BELOW, 9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = baseUnit/4;
		contentLayout.addView(settingLabel, params);
		
		FrameLayout.LayoutParams params0= new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The settings panel shares the container with the content and stays hidden until a
		// settings tap; handleBack checks it before anything else.
		settingPage=new SettingPage(getContext(),null);
		settingPage.setVisibility(View.GONE);
		container.addView(settingPage, params0);
		
		// If the screenshot is missing or has zero size, leftBitmap and rightBitmap stay null and
		// are passed as null to bitmapToDrawable.
		if(screenBitmap != null && screenBitmap.getWidth()>0 && screenBitmap.getHeight()>0)
		{
			int w = screenBitmap.getWidth();
			int h = screenBitmap.getHeight();
			// Integer halving drops a column on odd widths: for w = 721 both halves are 360 wide
			// and column 720 is not copied.
			leftBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, w/2, h);
			rightBitmap = Bitmap.createBitmap(screenBitmap, w/2, 0, w/2, h);
		}
		leftDrawable = Utils.bitmapToDrawable(leftBitmap);
		rightDrawable = Utils.bitmapToDrawable(rightBitmap);
		// Once the screenshot has been split into its two halves, it is no longer needed.
		recycleScreenBitmap();
		// The halves are added after the container, so they draw on top of it and hide the content
		// until they slide away.
		LayoutParams params1 = new LayoutParams(Utils.getScreenWidth()/2, LayoutParams.MATCH_PARENT);		
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		leftImage = new ImageView(context);
		leftImage.setBackgroundDrawable(leftDrawable);
		addView(leftImage, params1);
		LayoutParams params2 = new LayoutParams(Utils.getScreenWidth()/2, LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImage = new ImageView(context);
		rightImage.setBackgroundDrawable(rightDrawable);
		addView(rightImage, params2);
		startEnterAnimation();
	}
	
	/**
	 * One listener serves every clickable view, and the views are told apart by identity.
	 */
	private OnClickListener clickListener = new OnClickListener(){

		// Set when a click triggers back. While it is set, or while the icon counter has reached
		// ten, a click is swallowed and clears the flag, so a second tap during the exit does not
		// send back again.
		boolean busy;	
		public void onClick(View v) {
			if(busy || clickCount>=10)
			{
				busy = false;
				return;
			}
			if(v == appIconButton)
			{
				// Icon taps do not close the page; they feed the debug-mode counter.
				handleSecretClick();
			}
			else if(v==contentLayout)
			{
				busy=true;
				MainActivity.instance.onBackPressed();
			}
			else if(v==shareFriendButton || v==shareFriendText)
			{
				// The current screen is captured and passed to the share page, which is shown as
				// an overlay above this page.
				Bitmap bmp= ScreenCutUtils.captureScreen((Activity) context);
				ShareButtonsPage page = new ShareButtonsPage(context, -1, bmp, null);
				MainActivity.instance.showOverlayPage(page);
			} else if (v==settingLabel||v==settingButton)
			{
				settingPage.setVisibility(View.VISIBLE);
				settingPage.showSetting();
			}
			else
			{
				busy=true;
				MainActivity.instance.onBackPressed();
			}
		}			
	};
	
	private void startEnterAnimation()
	{
		leftImage.setVisibility(View.VISIBLE);
		// Moves from 0 to sideOffset minus half the screen width, which is negative, so the left
		// half moves left. fillAfter keeps both halves at their end positions, because their
		// layout positions never change.
		TranslateAnimation leftTransAni = new TranslateAnimation(0,sideOffset-Utils.getScreenWidth()/2f,0,0);
		leftTransAni.setDuration(300);
		AnimationSet set=new AnimationSet(true);
		set.addAnimation(leftTransAni);
		set.setFillAfter(true);
		leftImage.startAnimation(set);
		// Mirror of the left half: the right half moves right by the same distance.
		TranslateAnimation rightTransAni = new TranslateAnimation(0,Utils.getScreenWidth()/2f-sideOffset,0,0);
		rightTransAni.setDuration(300);
		rightTransAni.setFillAfter(true);
		set=new AnimationSet(true);
		set.addAnimation(rightTransAni);
		rightImage.startAnimation(rightTransAni);
	}
	
	/**
	 * isExiting stops repeated back presses from restarting the exit; exitReady tells the next
	 * handleBack to free resources and let the page close.
	 */
	private boolean isExiting=false;
	private boolean exitReady=false;
    private void startExitAnimation()
	{
		if(isExiting)return;
		isExiting=true;
		// Reverse of the enter motion. The left half runs 310 ms against 300 ms for the right, so
		// its end listener fires only after both halves have met.
		TranslateAnimation leftTransAni = new TranslateAnimation(sideOffset-Utils.getScreenWidth()/2f,0,0,0);
		leftTransAni.setDuration(310);
		AnimationSet set=new AnimationSet(true);
		set.addAnimation(leftTransAni);
		set.setFillAfter(true);
		TranslateAnimation rightTransAni = new TranslateAnimation(Utils.getScreenWidth()/2f-sideOffset,0,0,0);
		rightTransAni.setDuration(300);
		rightTransAni.setFillAfter(true);
		leftTransAni.setAnimationListener(new TranslateAnimation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Settings and share are disabled while the halves close, so neither can open
				// during the exit.
				settingButton.setClickable(false);
				shareFriendButton.setClickable(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		    
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The content is hidden once the halves cover it. The back sent 50 ms later then
				// reaches handleBack with exitReady true, which returns false.
				contentLayout.setVisibility(GONE);
				uiHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						exitReady=true;
						MainActivity.instance.onBackPressed();	
					}
				}, 50);
				
			}			   
        });		   
		leftImage.startAnimation(set);
		set=new AnimationSet(true);
		set.addAnimation(rightTransAni);
		rightImage.startAnimation(rightTransAni);
		
	}
	private int clickCount = 0;
	private final int invalidId = -1;
	/**
	 * 0 means idle, a positive value is the time of the last icon tap, and -1 suppresses the
	 * idle-close timer until switchDebugMode resets it to 0 after 5 s.
	 */
	private long lastClickTime = 0;
	// 点击图标10次切换调试模式
	private void handleSecretClick(){
		// The tenth tap opens the password dialog in normal mode, or switches straight back in
		// debug mode. Each earlier tap arms a timer that closes the page if no tap follows within
		// 800 ms. Example: taps at t=0 and t=500; the check at 800 sees a gap of 300 and does
		// nothing, and the check at 1300 sees 800 and closes the page.
		this.clickCount ++;
		if(clickCount == 10){
			if(!Configure.isDebugMode()){
				this.showPasswordDialog();
			}else{
				this.switchDebugMode();
			}
		}else{
			// While lastClickTime is -1 (the 5 s after a switch), taps count but do not arm the
			// close timer, and timers already pending skip their check because it requires a
			// positive value.
			if(lastClickTime >= 0){
				lastClickTime = System.currentTimeMillis();
				this.uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(lastClickTime > 0){
							long currentTime = System.currentTimeMillis();
							// Closing is simulated as a background click, so it goes through the
							// same busy handling as a real tap.
							if(clickListener != null && contentLayout != null && currentTime-lastClickTime >= 800){
								clickListener.onClick(contentLayout);
							}
						}
					}
				}, 800);
			}
		}
	}
	
	private EditText passwordInput = null;
	public void showPasswordDialog() {
		// The EditText is reused across dialogs until Cancel or a correct entry sets it to null.
		if(this.passwordInput == null){
			this.passwordInput = new EditText(context);
		}
		this.passwordInput.setHint("请输入密码");
		// Because the dialog cannot be cancelled, only its buttons close it. Until one of them
		// resets clickCount, the count stays at 10 and the listener swallows all other clicks.
		final AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("正常模式跳轉到調試模式")
			.setView(passwordInput)
			.setCancelable(false)
			.setPositiveButton("确定", null)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clickCount = 0;
					passwordInput = null;
				}
			})
			.show();
		
		// The positive button's listener is replaced after show(), so a wrong entry leaves the
		// dialog open instead of dismissing it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is lowercased and trimmed before the comparison, so letter case and
				// surrounding spaces are ignored.
				String password = passwordInput.getText().toString().toLowerCase().trim();
				if("your_debug_password".equals(password)){
					switchDebugMode();
					clickCount = 0;
					passwordInput = null;
					dialog.dismiss();
				}else{
					passwordInput.setText("");
					passwordInput.setHint("密码错误,请重新输入密码");
				}
			}
		});
	}
	
	private void switchDebugMode() {
		// threadCount is 0 during the switch; only the switch to normal mode sets it back to 4, at
		// the very end.
		Constant.threadCount = 0;
		clickCount = 0;
		TemplatePreviewUtils.clearPreviewCache();
		// Cached style data and object files are removed before the mode flips, so the data parsed
		// and downloaded next starts from empty directories.
		File json = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json");
		json.delete();
		if (FileUtils.isFileExists(FileUtils.getSdcardPath() + "PocoJane/appdata/objs/"))
		{
			FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/objs/");
		}
		if (FileUtils.isFileExists(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/"))
		{
			FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/");
		}
		lastClickTime = -1;
		// The mode flips here, and the branch below reads the new value.
		Configure.setDebugMode(!Configure.isDebugMode());
		MainAdBusyResource.getInstance().setDeleteTemplates(false);
		if(Configure.isDebugMode()){
			String filePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
			if (FileUtils.isFileExists(filePath))
			{
				FileUtils.deleteFile(filePath);
			}
			String fontPath = FileUtils.getSdcardPath() +  "PocoJane/appdata/Fonts/newFontsJsonFile.json";
			if (FileUtils.isFileExists(fontPath))
			{
				FileUtils.deleteFile(fontPath);
			}
			// Only entering debug mode copies this asset to the sdcard before the JSON is parsed
			// again.
			AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "ShareAboutPic/about_share_pic.img");
			// 解析JSON
			ParseJsonUtils.parseDataJson(context);

			MainAdBusyDownLoad.getInstance().setContext(getContext());
			MainAdBusyDownLoad.getInstance().startDownload(true);
			Configure.saveConfig(context);
			MainActivity.instance.onDebugModeChanged(true);
			Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
		}else{
			String filePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
			if(FileUtils.isFileExists(filePath)){
				FileUtils.deleteFile(filePath);
			}
			String fontPath = FileUtils.getSdcardPath() +  "PocoJane/appdata/Fonts/newFontsJsonFile.json";
			if (FileUtils.isFileExists(fontPath))
			{
				FileUtils.deleteFile(fontPath);
			}
			// 解析JSON
			ParseJsonUtils.parseDataJson(context);
			MainAdBusyDownLoad.getInstance().startDownload(true);
			Configure.saveConfig(context);
			MainActivity.instance.onDebugModeChanged(false);
			Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
			Constant.threadCount = 4;
		}
		// The version label is rebuilt after the switch.
		versionText.setText("v" + Utils.getVersionName(getContext()));
		// After 5 s, lastClickTime returns to 0 and icon taps arm the idle-close timer again.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lastClickTime = 0;
			}
		}, 5000);
	}
	
	@Override
	public boolean handleBack() {
		// An open settings panel takes back first; otherwise the first back starts the exit
		// animation and is consumed.
		boolean showingSetting=settingPage.isShowingSetting();
		if(showingSetting){
			return settingPage.closeSetting();
		}else{
			if(!exitReady){
				startExitAnimation();
				return true;
			}else{
				recycleSideBitmaps();
				recycleDrawables();
				// Nulling the listener makes pending icon timers skip their simulated click,
				// because they check it for null.
				clickListener =null;
				return false;
			}	
		}
	}

	private void recycleSideBitmaps()
	{
		PLog.verbose(logTag,"recycleLeftRightBmp");
		if(leftBitmap != null && !leftBitmap.isRecycled()){
			leftBitmap.recycle();
			leftBitmap = null;
			PLog.verbose(logTag,"回收mLeftBmp");
		}
		
		if(rightBitmap != null && !rightBitmap.isRecycled()){
			rightBitmap.recycle();
			rightBitmap = null;
			PLog.verbose(logTag,"回收mRightBmp");
		}
	}
	
	private void recycleScreenBitmap()
	{
		PLog.verbose(logTag,"recycleScreenBmp");
		if(screenBitmap != null && !screenBitmap.isRecycled()){
			screenBitmap.recycle();
			screenBitmap = null;
			PLog.verbose(logTag,"回收mScreenBmp");
		}
	}

	/**
	 * Bitmaps held by the drawables are freed only if not already recycled, so this is harmless
	 * after recycleSideBitmaps even when a drawable holds one of those same bitmaps. Each drawable
	 * is cast to BitmapDrawable.
	 */
	private void recycleDrawables()
	{
		PLog.verbose(logTag,"recycleDrawable");
		if(leftDrawable != null){
			PLog.verbose(logTag,"准备回收mLeftDrawable！=null");
			Bitmap bitmap = ((BitmapDrawable) leftDrawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				PLog.verbose(logTag,"回收mLeftDrawable");
			}
		}

		if(rightDrawable != null){
			PLog.verbose(logTag,"准备回收mRightDrawable！=null");
			Bitmap bitmap = ((BitmapDrawable) rightDrawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				PLog.verbose(logTag,"回收mRightDrawable");
			}
		}
	}
	
	@Override
	public void onRestore() {
		
	}

	@Override
	public void onClose() {
		// The closed page is handed to the leak watcher, and the page-end event pairs with the
		// onPageStart in setScreenBmp.
		LeakWatcher.getRefWatcher(getContext()).watch(this);
		ThirdStatistics.onPageEnd(context , "关于页");
	}

	/**
	 * These activity hooks do nothing here and all return false.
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

}
