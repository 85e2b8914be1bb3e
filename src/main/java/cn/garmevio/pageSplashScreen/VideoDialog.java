/*
 * Shows a full-screen, undimmed dialog that plays a video advertisement and reports taps and
 * playback outcomes to one DialogClickCallBack as integer codes. onCreate builds the views: a
 * VideoSurface near the bottom playing the advertisement's jump URL, plus either a skip area or a
 * back icon chosen by ad type. The surface's completion and error events are mapped onto the same
 * callback, and an error also resets the ad's play count. show refuses to open without usable
 * content, dismiss releases the player, and the back key is swallowed.
 */
package cn.garmevio.pageSplashScreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.jane.AdvertisementView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

public class VideoDialog extends Dialog {
	private LinearLayout skipLayout;
	private ImageView backIcon;
	private RelativeLayout rootLayout;
	private DialogClickCallBack clickCallBack;
	private Context context;
	private VideoSurface videoSurface;
	private int adType = -1;
	private AdvertisementInfo advertisement;

	/**
	 * Each of the three views reports its own code; with no callback, taps are ignored.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			if(v == videoSurface){
				if(clickCallBack != null){
					clickCallBack.onDialogClick(0x3333);
				}
			}else if(v == skipLayout){
				if(clickCallBack != null){
					clickCallBack.onDialogClick(0x2222);
				}
			}else if(v == backIcon){
				if(clickCallBack != null){
					clickCallBack.onDialogClick(0x4444);
				}
			}
		}
	};

	private VideoSurface.OnVideoListener videoListener = new VideoSurface.OnVideoListener() {
		@Override
		public void onVideoEvent(int eventType, String msg) {
			// 25891：播放完成，25892：播放出错，25890：开始播放
			if(eventType == 25891 || eventType == 25892){
				if(clickCallBack != null){
					clickCallBack.onDialogClick(0x2222);
				}
				if(eventType == 25892){
					AdvertisementUtils.resetAdPlayCount(advertisement);
				}
			}else if(eventType == 25890){
				Log.d("AdvertisementUtils", "PLAY_BEGIN");
			}
		}
	};


	public VideoDialog(Context context, AdvertisementInfo advertisementInfo, int adType, DialogClickCallBack dialogClickCallBack) {
		super(context, R.style.video_dialog_style);
		this.context = context;
		clickCallBack = dialogClickCallBack;
		this.adType = adType;
		advertisement = advertisementInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				Utils.getScreenW(), Utils.getScreenH());
		getWindow().setDimAmount(0);
		getWindow().setWindowAnimations(R.style.video_dialog_anim);
		setContentView(rootLayout, layoutParams);
		setCanceledOnTouchOutside(false);

		// advertisement is non-null here, since show returns early without it and onCreate runs on
		// the first show; its jump URL is what the surface plays.
		videoSurface = new VideoSurface(context, videoListener, advertisement.getJumpUrl());
		videoSurface.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(720), Utils.getRealPixel(1048));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin derives from a base of 232 adjusted with the navigation bar height.
		params.bottomMargin = Utils.getAdjustedPixel(232, AdvertisementView.getNavigationBarHeight(MainActivity.instance));
		rootLayout.addView(videoSurface, params);

		skipLayout = new LinearLayout(context);
		skipLayout.setOnClickListener(clickListener);
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(50));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, Utils.getRealPixel(24), Utils.getRealPixel(104));
		rootLayout.addView(skipLayout, params);

		backIcon = new ImageView(context);
		backIcon.setImageResource(R.drawable.ad_back_icon);
		backIcon.setOnClickListener(clickListener);
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel(66), Utils.getRealPixel(66));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(Utils.getRealPixel(30),Utils.getRealPixel(30),0,0);
		rootLayout.addView(backIcon,params);

		// Types 4136 and 4134 show the back icon in place of the skip area; any other type,
		// including the default -1, shows skip.
		if(adType == 4136 || adType == 4134) {
			backIcon.setVisibility(View.VISIBLE);
			skipLayout.setVisibility(View.GONE);
		}else {
			backIcon.setVisibility(View.GONE);
			skipLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		// A null advertisement, empty content or the content "test" stops the dialog from showing
		// at all.
		if(advertisement == null || TextUtils.isEmpty(advertisement.getContent()) || advertisement.getContent().equals("test")){
			return;
		}
		Log.d("AdvertisementUtils", "video is show");
		super.show();
	}

	@Override
	public void dismiss() {
		// videoSurface stays null if the dialog never showed, because onCreate creates it.
		if(videoSurface != null){
			videoSurface.release();
		}
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving goes through the skip or back views or playback
		// events.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static interface DialogClickCallBack{
		public void onDialogClick(int type);
	}
}
