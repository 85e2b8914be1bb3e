/*
 * Plays one video from a path on a SurfaceView 720 by 1048 units, under a corner icon, and reports
 * begin, completion and failure to an OnVideoListener as event codes. The MediaPlayer is made with
 * the views, but setup waits for the surface: surfaceCreated binds listeners, sets display and
 * data source and prepares asynchronously, and the prepared listener then starts playback. A
 * rejected path, a data source IOException, and server-died or unknown player errors report
 * failure instead. release stops and releases the player.
 */
package cn.garmevio.pageSplashScreen;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

import java.io.IOException;

public class VideoSurface extends FrameLayout{
	private final String tag							="VideoSurface";
	private Context context;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private OnVideoListener videoListener;
	private String path;
	/**
	 * Assigned once in initViews and never set to null in this class.
	 */
	private MediaPlayer mPlayer;

	public interface OnVideoListener{
		public void onVideoEvent(int videoEvent, String msg);
	}

	public VideoSurface(Context context, OnVideoListener onVideoListener, String videoPath) {
		super(context);
		this.context = context;
		videoListener = onVideoListener;
		path = videoPath;
		initViews();
	}

	/**
	 * pause or stop can throw in player states that forbid them, such as while preparing; the
	 * exception is printed and release still runs in finally.
	 */
	public void release(){
		if(mPlayer != null){
			try {
				mPlayer.pause();
				mPlayer.stop();
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				mPlayer.release();
			}
		}
	}

	/**
	 * The overlay spans the full width at the video's height, placing the icon 6 units from the
	 * frame's top-right corner.
	 */
	private void initViews() {
		this.setBackgroundColor(0xFFFBBFD1);
		surfaceView = new SurfaceView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.getRealPixel(720), Utils.getRealPixel(1048));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(surfaceView, params);

		RelativeLayout layout = new RelativeLayout(context);
		this.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(1048)));

		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.advert_icon);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.setMargins(0,Utils.getRealPixel(6), Utils.getRealPixel(6), 0);
		layout.addView(iv, params1);

		mPlayer = new MediaPlayer();
		surfaceHolder = surfaceView.getHolder();

		// Playback setup is deferred to surfaceCreated, where the holder passed to setDisplay has
		// a live surface.
		surfaceHolder.addCallback(surfaceCallback);
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 此函数在surfaceview变得可见时被调用
			if (mPlayer != null) {

				// Listeners are bound before prepareAsync so onPrepared is in place when
				// preparation completes.
				bindPlayerListeners();
				// A null, empty or "test" path reports failure (25892) and leaves the player
				// untouched.
				if(path == null || TextUtils.isEmpty(path) || path.equals("test")){
					if(videoListener != null){
						videoListener.onVideoEvent(25892, "MediaPlayer is onFail");
						Log.d(tag, "onFail mPath error");
					}
					return;
				}
				// setDisplay comes before setDataSource so that on a repeated surfaceCreated the
				// new holder is bound before setDataSource throws.
				try {
					mPlayer.setDisplay(holder);
					mPlayer.setDataSource(path);
					mPlayer.prepareAsync();
					Log.d("AdvertisementUtils", "mPlayer.prepareAsync() is success");
				} catch (IllegalStateException e) {
					// The data source is already set; the display above has been rebound to the new holder.
					Log.d(tag, "surfaceCreated again, display rebound");
				} catch (IOException e) {
					e.printStackTrace();
					// This failure code becomes the dialog's skip code plus a play-count reset in
					// VideoDialog.
					if(videoListener != null){
						videoListener.onVideoEvent(25892, "MediaPlayer is onFail");
						Log.d(tag, "onFail setDataSource error");
					}

				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(tag, "surfaceChanged called");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 此函数在surfaceview将要被销毁之前被调用
			Log.v(tag, "surfaceDestroyed called");
		}
	};

	private void bindPlayerListeners(){
		//异步准备完成
		mPlayer.setOnPreparedListener(preparedListener);
		// 播放完成监听
		mPlayer.setOnCompletionListener(completionListener);
		// 播放遇到错误监听
		mPlayer.setOnErrorListener(errorListener);
		// 媒体信息更新时的监听
		mPlayer.setOnInfoListener(infoListener);
		// seek完成监听
		mPlayer.setOnSeekCompleteListener(seekCompleteListener);
		// 视频大小改变监听
		mPlayer.setOnVideoSizeChangedListener(videoSizeListener);
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(tag, "MediaPlayer is onCompletion");
			if(videoListener != null){
				videoListener.onVideoEvent(25891, "MediaPlayer is onCompletion");
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(tag, "onError called");
			// Only server-died and unknown errors report failure; others are just logged.
			// Returning false lets MediaPlayer also call the completion listener, so a failure can
			// be followed by 25891.
			switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.v(tag, "MEDIA_ERROR_SERVER_DIED");
					if(videoListener != null){
						videoListener.onVideoEvent(25892, "MediaPlayer is onFail");
					}
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log.v(tag, "MEDIA_ERROR_UNKNOWN");
					if(videoListener != null){
						videoListener.onVideoEvent(25892, "MediaPlayer is onFail");
					}
					break;
			}
			return false;
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Returning false leaves info events unhandled; none are acted on.
			return false;
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 异步准备完成后开始播放
			if(videoListener != null){
				videoListener.onVideoEvent(25890, "MediaPlayer is begining");
			}
			mPlayer.start();
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(tag, "onSeekComplete called");
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.d(tag, "onVideoSizeChanged called");
		}
	};

}
