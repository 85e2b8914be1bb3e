/*
 * Singleton that launches a share into another app and reports each outcome to one static listener
 * as a code and message. share checks that the app is installed, that its version code reaches 17
 * and that data is set; startShare then builds an explicit ACTION_SEND intent with text, image
 * Uri, app key and caller package and starts it for a result. handleResult later relays cancel or
 * success after a delay.
 */
package com.garnefen.cn.circlesdk;

import BaseDataType.CircleMultiInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

/**
 * ICIRCLEAPI实现类
 */

public class CircleApi implements ICIRCLEAPI {

	/**
	 * Private so instances come only from getInstance; appKey is fixed here for the instance's
	 * whole life.
	 */
	private CircleApi(Context context, int appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/** APP KEY，可以根据KEY来区分不同的APP分享 */
	int appKey = -1;

	private static CircleApi instance = null;

	/**
	 * Only the first call creates the instance. Every call updates the context; later appKey
	 * arguments are ignored.
	 */
	public static synchronized CircleApi getInstance(Context context,
			int appKey) {
		if (instance == null) {
			instance = new CircleApi(context, appKey);
		} else {
			instance.context = context;
		}

		return instance;
	}

	/**
	 * activityContext must be an Activity and is finished first. Backtype 1 reports cancel and 0
	 * reports success, each after 800 ms. Other values report nothing.
	 */
	@Override
	public void handleResult(Intent intent, Context activityContext) {
		((Activity) activityContext).finish();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			int backType = bundle.getInt("backtype");
			if (backType == 1 && listener != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onCallBack(1, "取消分享");
					}
				}, 800);
			}
			if (backType == 0 && listener != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onCallBack(0, "分享成功");
					}
				}, 800);
			}
		}
	}

	final String circlePackageName = "com.garnefen.circle";
	final String circleActivityClass = "com.garnefen.circle.XAlien";

	Context context;

	CircleMultiInfo shareInfo = null;

	@Override
	public boolean share() {
		// True once startShare is called, even if startShare then reports an invalid Uri, key or
		// missing image instead of launching.
		boolean sent = false;
		if (isCircleInstalled()) {
			if (isVersionSupported()) {
				if (shareInfo != null) {
					startShare();
					sent = true;
				} else {
					if (listener != null) {
						listener.onCallBack(codeMissingData, "缺少分享数据");
					}
				}
			} else {
				if (listener != null) {
					listener.onCallBack(codeVersionNotSupported, "当前版本在一起不支持分享");
				}
			}
		} else {
			if (listener != null) {
				listener.onCallBack(codeNotInstalled, "没有安装在一起");
			}
		}
		return sent;
	}

	@Override
	public void setShareInfo(CircleMultiInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * Codes passed to the listener: 10000 means the share activity was started, and each of the
	 * rest names why no share happened.
	 */
	final int codeStartShare = 10000;
	final int codeNotInstalled = 10001;
	final int codeMissingData = 10002;
	final int codeInvalidAppKey = 10003;
	final int codeVersionNotSupported = 10004;
	final int codeNoImage = 10005;
	final int codeInvalidUri = 10006;

	private void startShare() {

		try {
			Intent intent = new Intent();
			intent.setClassName(circlePackageName, circleActivityClass);

			intent.setAction(Intent.ACTION_SEND);

			intent.setType("image/*");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (shareInfo.getText() != null)
				intent.putExtra("circle.share.text", shareInfo.getText().text);

			// A Uri without a scheme stops the share; an absent image leaves noImage true, so the
			// no-image code is reported later.
			if (shareInfo.getImage() != null && shareInfo.getImage().imageUri != null) {
				if (isValidUri(shareInfo.getImage().imageUri)) {
					noImage = false;
					intent.putExtra("circle.share.imgpath",
							shareInfo.getImage().imageUri);
				} else {
					if (listener != null)
						listener.onCallBack(codeInvalidUri, "Uri不合法");

					return;
				}
			}

			// appKey never changes after construction, so once a positive key clears invalidAppKey
			// it stays cleared.
			if (appKey > 0) {
				invalidAppKey = false;
				intent.putExtra("circle.share.appname", appKey);
			}

			if (invalidAppKey) {
				if (listener != null)
					listener.onCallBack(codeInvalidAppKey, "APPKEY不合法");
			} else {
				intent.putExtra("circle.share.time", System.currentTimeMillis());
				intent.putExtra("circle.share.packagename",
						this.getAppPackageName());

				if (!noImage) {
					// Reset before launching so the next share must supply a valid image again.
					noImage = true;

					((Activity) context).startActivityForResult(intent, 291);

					if (listener != null)
						listener.onCallBack(codeStartShare, "启动分享");

				} else {
					if (listener != null)
						listener.onCallBack(codeNoImage, "没有添加要分享的图片");
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-Activity context or a missing target activity, only
			// shows a toast; the listener is not told.
			Toast.makeText(context, "启动分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	boolean noImage = true;
	boolean invalidAppKey = true;

	private boolean isValidUri(Uri uri) {
		if (uri.getScheme() != null)
			return true;

		return false;
	}

	public String getAppPackageName() {
		return context.getPackageName();
	}

	/**
	 * Bound to the Looper of the thread that creates the first instance, which must have one;
	 * delayed results run there.
	 */
	Handler handler = new Handler();

	private boolean isVersionSupported() {
		// An absent package gives version 0 here, though share checks installation first.
		return (getCircleVersionCode() >= 17);
	}

	private int getCircleVersionCode() {
		int circleVersion = 0;
		try {
			circleVersion = context.getPackageManager()
					.getPackageInfo("com.garnefen.circle", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return circleVersion;
	}

	private boolean isCircleInstalled() {
		boolean installed = true;
		try {
			synchronized (CircleApi.class) {
				context.getPackageManager().getPackageInfo("com.garnefen.circle", 1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Static and shared across calls; every callback site checks it for null, so reporting is
	 * optional.
	 */
	private static OnCallBackListener listener;

	public static void setOnCallBackListener(
			OnCallBackListener mOnCallBackListener) {
		listener = mOnCallBackListener;
	}

	public static interface OnCallBackListener {
		void onCallBack(int code, String info);
	}
}
