/*
 * Connects the mission-hall library to the host app. The constructor installs share, bind-phone
 * and login listeners on the HallCallBack singleton, and these open the app's share activity and
 * its login overlay pages. openMissionHall and openWallet start the library's screens with a
 * blurred, shrunken screenshot as background. Opening a login or bind page records the requesting
 * target in pendingTarget and the kind of request in pendingAction. The MissionHallLoginEvent that
 * EventBus delivers later makes resumePendingAction reopen the matching screen and reset
 * pendingAction. The EventBus handlers fire only between registerEventBus and unregisterEventBus,
 * and unregistering also removes the three listeners.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import cn.garmevio.EventBusEvent.MissionHallLoginEvent;
import cn.garmevio.config.Configure;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.Utils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionJumpTask;
import com.elnenor.missionhall.model.interact_gz.MissionTojiEvent;
import com.elnenor.missionhall.model.missioninfo.normalbean.MissionHallShareValue;
import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.ImageUtils;
import com.commit451.nativestackblur.NativeStackBlur;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionHelper {
	/**
	 * Used to start activities and build overlay pages. resumePendingAction, openMissionHall and
	 * openWallet cast it to Activity for the slide transition, so it has to be an Activity.
	 */
	private Context context;
	private final String appName = "jane";
	//区分开启登录页面的动作
	private int pendingAction = -1;//LoginEvent handle
	/**
	 * pendingAction holds one of these three codes, or -1 when no request is waiting on a login
	 * result; resumePendingAction sets it back to -1 after acting.
	 */
	private final int actionLogin = 1;//认证处理
	private final int actionBindMobile = 2;//绑定手机处理
	private final int actionWallet = 3;//钱包处理
	/**
	 * Target string from the library. resumePendingAction compares it with
	 * "mission_info_activity", "mission_hall_activity" and "mission_wallet_activity"; openWallet
	 * leaves it unchanged.
	 */
	private String pendingTarget;//记录界面业务类型，如mission_info_activity

	/**
	 * Static, so every instance shares it: set true when a login or bind page is shown and cleared
	 * when any MissionHallLoginEvent arrives.
	 */
	public static boolean isLoginPending = false;//判断是否开启了登录页面
	public MissionHelper(Context context){
		this.context = context;
		// Listeners are installed at once, so library requests reach this helper even before
		// registerEventBus is called.
		registerCallbacks();
	}

	private boolean logEnabled = false;

	/**
	 * 调用者需要妥善处理登入与反注册
	 */
	public void registerEventBus() {
		// The isRegistered check keeps repeated calls from registering twice, which EventBus
		// rejects with an exception. The listeners are reinstalled because unregisterEventBus
		// cleared them.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
			registerCallbacks();
		}
	}

	/**
	 * Listeners are cleared only when the helper was registered, so a helper that never called
	 * registerEventBus keeps the ones its constructor installed.
	 */
	public void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
			HallCallBack.getInstance().setOnShareMissionHallListener(null);
			HallCallBack.getInstance().setOnBindMolileListener(null);
			HallCallBack.getInstance().setOnLoginListener(null);
		}
	}

	/**
	 * 设置开发环境
	 *
	 * @param enable
	 */
	public static void setDebugMode(boolean enable) {
		HttpConstant.setUseTestServer(enable);
	}

	/**
	 * Runs on the main thread because resuming starts activities. isLoginPending is cleared before
	 * the switch, so it is cleared for every event value; only SUCCSS and FAIL resume, passing
	 * true or false as isBind.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void login(MissionHallLoginEvent event) {
		isLoginPending = false;
		switch (event) {
			case SUCCSS:
				if (logEnabled)
					Log.d("MissionHelper", "MissionHallLoginEvent:成功");
				resumePendingAction(pendingTarget, true);
				break;
			case FAIL:
				if (logEnabled)
					Log.d("MissionHelper", "MissionHallLoginEvent:失败");
				resumePendingAction(pendingTarget, false);
				break;
		}
	}

	/**
	 * Only non-empty jump links are passed on. When the jump protocol reports the link as handled,
	 * the helper unregisters, which also drops the three HallCallBack listeners; a link it does
	 * not know returns false and keeps the registration.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void openPage(MissionJumpTask task) {
		if (task != null && !TextUtils.isEmpty(task.jumpLink)) {
			PocoJumpProtocol protocol = new PocoJumpProtocol(context);
			if (protocol.handleJumpUrl(task.jumpLink)) unregisterEventBus();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void missionToji(MissionTojiEvent event) {
		if (event != null && !TextUtils.isEmpty(event.content)) {
			TongJi.trackEvent(event.content);
		}
	}

	private void registerCallbacks() {
		HallCallBack.getInstance().setOnShareMissionHallListener(new HallCallBack.OnShareMissionHallListenter() {
			@Override
			public void onShare(Context context, MissionHallShareValue missionHallShareValue) {
				MissionHallShareValue.SocialNetwork type = missionHallShareValue.getSocialNetwork();
				String title = missionHallShareValue.getShareTitle();
				String content = missionHallShareValue.getShareContent();
				String imgUrl = missionHallShareValue.getShareImgUrl();
				String linkUrl = missionHallShareValue.getShareLinkUrl();

				// The callback's context is cast to Activity because the share screen is started
				// for result with request code 1232.
				Activity activity = (Activity) context;
				Intent intent = new Intent(activity, AssitActivity.class);
				intent.putExtra("shareTitle", title);
				intent.putExtra("shareContent", content);
				// The image extra is a fixed file path under external storage, not the image URL
				// from the share value.
				intent.putExtra("shareImgUrl", new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/missionHall/shareIcon.png").getAbsolutePath());
				intent.putExtra("shareLinkUrl", linkUrl);
				intent.putExtra("type", socialNetworkToType(missionHallShareValue.getSocialNetwork()));
				activity.startActivityForResult(intent, 1232);
			}
		});
		HallCallBack.getInstance().setOnBindMolileListener(new HallCallBack.OnBindMobileListener() {
			@Override
			public void onBindMobile(String target) {
				isLoginPending = true;//开启登录页面起，至关闭页面后释放
				pendingTarget = target;
				pendingAction = actionBindMobile;
				Bitmap bitmap = Utils.getScreenBitmap(context);
				final RegisterLoginPage page = new RegisterLoginPage(MissionHelper.this.context, bitmap);
				page.setTipTv("请绑定手机号码并用手机号码登录");
				page.setWithHead(true);//带头部标题
				// The token pair of the account currently stored in Configure is handed to the
				// page, so the phone is bound to that account.
				TokenInfo tokenInfo = new TokenInfo();
				tokenInfo.token = Configure.getPocoUid2();
				tokenInfo.tokenSecret = Configure.getPocoAccessToken();
				page.setTokenInfo(tokenInfo);
				page.setBindCallback(new BindCallback() {
					@Override
					public void onBindSuccess() {
						// After binding, user info is refreshed and the RelateMobilePhone points
						// action is credited.
						UserInfoManager.getUserInfo();
						UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.RelateMobilePhone);
						if (logEnabled)
							Log.d("MissionHelper", "绑定手机成功回调");
					}

					@Override
					public void onMobileLoginSuccess() {
						// The update listener is set before updateUserInfo starts, so the
						// completion callback cannot be missed.
						UserInfoLoader.getInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
							@Override
							public void onUpdated() {
								UserInfoManager.getUserInfo();
								if (logEnabled)
									Log.d("MissionHelper", "绑定手机登录成功回调");
							}
						});
						UserInfoLoader infoLoader = UserInfoLoader.getInstance();
						infoLoader.updateUserInfo(Configure.getPocoUid2(), Configure.getPocoAccessToken());
					}
				});
				MainActivity.instance.showOverlayPage(page);
			}
		});
		HallCallBack.getInstance().setOnLoginListener(new HallCallBack.OnLoginListener() {
			@Override
			public void onLogin(String target) {
				isLoginPending = true;
				pendingTarget = target;
				pendingAction = actionLogin;
				Bitmap bitmap = Utils.getScreenBitmap(context);
				HomeLoginPage page = new HomeLoginPage(MissionHelper.this.context, bitmap);
				// These callbacks only log; the pending action resumes when the
				// MissionHallLoginEvent arrives through EventBus.
				page.setOnLoginListener(new OnShareLoginListener() {
					@Override
					public void onLoginSuccess() {
						if (logEnabled)
							Log.d("MissionHelper", "登录成功回调");
					}

					@Override
					public void onCancel() {
						if (logEnabled)
							Log.d("MissionHelper", "登录取消回调");
					}
				});
				MainActivity.instance.showOverlayPage(page);
			}
		});
	}

	/**
	 * 接着完成之前的动作
	 *
	 * @param target
	 * @param isBind
	 */
	private void resumePendingAction(String target, boolean isBind) {
		// Runs on the outcome of a login or bind page. Each pendingAction branch reopens a screen
		// only for a known target, so an unknown target or -1 starts nothing. Example:
		// actionBindMobile with target "mission_wallet_activity" and isBind false starts
		// WalletActivity with mission_bindmobile_success false and the current user id in a nested
		// bundle.
		if (pendingAction == actionLogin) {
			if(TextUtils.equals("mission_info_activity", target)) {
				Intent intent = new Intent(this.context, MissionInfoActivity.class);
				intent.putExtra("gz_start_misson_activity_from_login_intent_key", Configure.getPocoUid2());
				this.context.startActivity(intent);
				((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				RecordOperate.appendRecord("登录-->任务详情", true);
			}
			if(TextUtils.equals("mission_hall_activity", target)) {
				Intent intent = new Intent(this.context, HallActivity.class);
				intent.putExtra("gz_start_misson_activity_from_login_intent_key", Configure.getPocoUid2());
				this.context.startActivity(intent);
				((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				RecordOperate.appendRecord("登录-->任务详情", true);
			}
		}
		if (pendingAction == actionBindMobile) {
			if (TextUtils.equals(target, "mission_info_activity")) {//点击任务详情发起绑定
				Bundle bundle = new Bundle();
				bundle.putBoolean("mission_bindmobile_success", isBind);
				bundle.putString("mission_bindmobile_userId", Configure.getPocoUid2());
				Intent intent = new Intent(this.context, MissionInfoActivity.class);
				intent.putExtra("gz_start_misson_activity_from_bindmobile_intent_key", bundle);
				this.context.startActivity(intent);
				((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				RecordOperate.appendRecord("绑定手机-->任务大厅", true);
			}
			if (TextUtils.equals(target, "mission_wallet_activity")) {//点击我的钱包发起绑定
				Bundle bundle = new Bundle();
				bundle.putBoolean("mission_bindmobile_success", isBind);
				bundle.putString("mission_bindmobile_userId", Configure.getPocoUid2());
				Intent intent = new Intent(this.context, WalletActivity.class);
				intent.putExtra("gz_start_misson_activity_from_bindmobile_intent_key", bundle);
				this.context.startActivity(intent);
				((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				RecordOperate.appendRecord("绑定手机-->钱包", true);
			}
		}
		// The wallet is reopened only on success; a failed login opens nothing.
		if (pendingAction == actionWallet) {
			if (isBind) {//登录成功
				openWallet(MainActivity.instance);
			}
		}
		//恢复监听
		registerEventBus();
		// Cleared last, so a later login event without a new request matches no branch.
		pendingAction = -1;
	}

	/**
	 * Maps the four known networks to the numeric codes passed as the share activity's "type"
	 * extra; any other value, null included, gives -1.
	 */
	private int socialNetworkToType(MissionHallShareValue.SocialNetwork type) {
		if (type == MissionHallShareValue.SocialNetwork.WEIBO) {
			return 1005;
		} else if (type == MissionHallShareValue.SocialNetwork.QQ) {
			return 10005;
		} else if (type == MissionHallShareValue.SocialNetwork.WECHAT) {
			return 10000;
		} else if (type == MissionHallShareValue.SocialNetwork.WECHAT_MOMENT) {
			return 10001;
		}
		return -1;
	}

	public void openMissionHall(Activity activity) {
		// Registering first lets the hall's jump, statistics and login events reach this helper
		// while the hall is open.
		registerEventBus();
		Bundle bundle = new Bundle();
		bundle.putString("appName", appName);
		bundle.putString("userId", Configure.getPocoUid2());
		bundle.putParcelable("background", captureBlurredBackground(activity));
		Intent intent = new Intent(activity, HallActivity.class);
		intent.putExtra("data", bundle);
		// A failed start is only printed; the transition and the operation record still run.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		RecordOperate.appendRecord("任务大厅", true);
	}

	/**
	 * With no stored user id, a login page is shown instead and pendingAction becomes
	 * actionWallet, so a successful MissionHallLoginEvent calls openWallet again. Otherwise the
	 * wallet opens like openMissionHall, with the same data bundle.
	 */
	public void openWallet(Activity activity) {
		String userId = Configure.getPocoUid2();
		if (TextUtils.isEmpty(userId)) {//未登录
			isLoginPending = true;
			registerEventBus();
			pendingAction = actionWallet;
			Bitmap bitmap = Utils.getScreenBitmap(context);
			HomeLoginPage page = new HomeLoginPage(MissionHelper.this.context, bitmap);
			MainActivity.instance.showOverlayPage(page);
		} else {
			registerEventBus();
			Bundle bundle = new Bundle();
			bundle.putString("appName", appName);
			bundle.putString("userId", Configure.getPocoUid2());
			bundle.putParcelable("background", captureBlurredBackground(activity));
			Intent intent = new Intent(activity, WalletActivity.class);
			intent.putExtra("data", bundle);
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((Activity) this.context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			RecordOperate.appendRecord("钱包", true);
		}

	}

	/**
	 * Reads the decor view's drawing cache, blurs it with radius 100 and scales the result to a
	 * tenth of the display size, e.g. 1080 by 1920 pixels gives 108 by 192. Blur and scale run
	 * before the cache is disabled and destroyed, because they read the cache bitmap.
	 */
	private Bitmap captureBlurredBackground(Activity activity) {
		View test = activity.getWindow().getDecorView();
		test.setDrawingCacheEnabled(true);
		test.buildDrawingCache(true);
		Bitmap tempDrawingCache = test.getDrawingCache();
		Bitmap scaleBitmap = ImageUtils.scaleBitmap(NativeStackBlur.process(tempDrawingCache, 100), activity.getResources().getDisplayMetrics().widthPixels / 10,
				activity.getResources().getDisplayMetrics().heightPixels / 10, true);

		test.setDrawingCacheEnabled(false);
		test.destroyDrawingCache();
		return scaleBitmap;
	}
}
