/*
 * Wraps a WebView in a FrameLayout and adds fullscreen handling for HTML5 video. Init creates the
 * WebView with script, DOM storage, database, cache and geolocation enabled, and the public
 * methods pass calls through to it, doing nothing once ClearAll has released it.
 * VideoWebChromeClient shows fullscreen video by forcing landscape, hiding the WebView and adding
 * the video view to this frame, and reverses each step when the video is hidden.
 * setWebChromeClient links the client back to this frame, which its show and hide methods need.
 * onBack and ClearAll both end fullscreen through the client before doing their own work.
 */
package cn.garmevio.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class VideoWebView extends FrameLayout
{
	public WebView m_webView;
	protected VideoWebChromeClient m_webChromeClient;
	protected VideoWebViewClient m_webViewClient;


	public VideoWebView(Context context)
	{
		super(context);
		Init();
	}

	public VideoWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public VideoWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	/**
	 * The cache and the geolocation database live in private app directories named by the
	 * constants below; the app cache is limited to 1024 * 1024 * 20 = 20,971,520 bytes.
	 */
	protected void Init()
	{
		m_webView = new WebView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(params);
		addView(m_webView);

		WebSettings webSettings = m_webView.getSettings();
		webSettings.setAppCachePath(getContext().getDir(WEB_CACHE_FILE_NAME, Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath(getContext().getDir(GPS_DB_FILE_NAME, Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20L);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	public void setWebViewClient(VideoWebViewClient webViewClient)
	{
		if(m_webView != null)
		{
			m_webViewClient = webViewClient;
			m_webView.setWebViewClient(m_webViewClient);
		}
	}

	/**
	 * The client must not be null; it receives a reference to this frame here, which
	 * onShowCustomView uses to change orientation and add the video view.
	 */
	public void setWebChromeClient(VideoWebChromeClient webChromeClient)
	{
		if(m_webView != null)
		{
			m_webChromeClient = webChromeClient;
			m_webChromeClient.SetVideoWebView(this);
			m_webView.setWebChromeClient(m_webChromeClient);
		}
	}

	public void setDownloadListener(DownloadListener l)
	{
		if(m_webView != null)
		{
			m_webView.setDownloadListener(l);
		}
	}

	public void setRequestedOrientation(int orientation)
	{
		Context context = getContext();
		if(context instanceof Activity)
		{
			((Activity)context).setRequestedOrientation(orientation);
		}
	}

	/**
	 * Falls back to portrait when the context is not an Activity, and setRequestedOrientation does
	 * nothing in that case.
	 */
	public int getRequestedOrientation()
	{
		Context context = getContext();
		if(context instanceof Activity)
		{
			return ((Activity)context).getRequestedOrientation();
		}

		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public void loadUrl(String url)
	{
		if(m_webView != null)
		{
			m_webView.loadUrl(url);
		}
	}

	public boolean canGoBack()
	{
		if(m_webView != null)
		{
			return m_webView.canGoBack();
		}
		return false;
	}

	public void goBack()
	{
		if(m_webView != null)
		{
			// Loading is stopped first so the page being fetched does not keep loading once the
			// view has gone back.
			m_webView.stopLoading();
			m_webView.goBack();
		}
	}

	public boolean onBack()
	{
		boolean ret = false;

		//全屏时返回键将视频退出
		if(m_webView != null)
		{
			// A hidden WebView means fullscreen video is showing; closing it and returning true
			// lets the caller consume the back press.
			if(m_webView.getVisibility() == View.GONE)
			{
				if(m_webChromeClient != null)
				{
					m_webChromeClient.onHideCustomView();
				}
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Ends fullscreen, loads a blank page, then after 1000 ms destroys the WebView, nulls the
	 * field and removes all children; from then on every passthrough method does nothing.
	 */
	public void ClearAll()
	{
		//退出全屏视频并停止加载，稍后销毁WebView
		if(m_webView != null) {
			if(m_webChromeClient != null)
			{
				m_webChromeClient.onHideCustomView();
			}
			m_webView.stopLoading();
			m_webView.loadUrl("about:blank");	//让当前正在加载的网页停掉,不再继续获取数据
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again because a second ClearAll call posts a second runnable that
					// finds the field already null.
					if(m_webView != null) {
						m_webView.stopLoading();
						m_webView.destroyDrawingCache();
						m_webView.destroy();
						m_webView = null;

						removeAllViews();
					}
				}
			}, 1000);
		}
	}

	public static final String WEB_CACHE_FILE_NAME = "ie_cache";
	public static final String GPS_DB_FILE_NAME = "gps_db";



	/**
	 * m_videoView is non-null exactly while fullscreen video is shown, and m_appOrientation holds
	 * the orientation to restore afterwards.
	 */
	public static class VideoWebChromeClient extends WebChromeClient
	{
		protected VideoWebView m_fr;
		public void SetVideoWebView(VideoWebView fr)
		{
			m_fr = fr;
		}
		protected View m_videoView;
		protected Bitmap m_logo;
		protected ProgressBar m_loading;
		protected CustomViewCallback m_cb;
		protected int m_appOrientation;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if(m_videoView != null)
			{
				// A second fullscreen request while one is showing is declined at once through its
				// callback.
				callback.onCustomViewHidden();
			}
			else
			{
				//强制横屏
				m_appOrientation = m_fr.getRequestedOrientation();
				// The current orientation is saved before landscape is forced, so onHideCustomView
				// can restore it.
				if(m_appOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					m_fr.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				//隐藏webView
				if(m_fr.m_webView != null)
				{
					m_fr.m_webView.setVisibility(View.GONE);
				}

				//显示视屏控件
				m_videoView = view;
				m_cb = callback;
				if(m_videoView != null)
				{
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					m_videoView.setLayoutParams(params);
					m_fr.addView(m_videoView);
				}
			}
		}

		@Override
		public void onHideCustomView()
		{
			// Does nothing when no video is showing, so calls from onBack or ClearAll outside
			// fullscreen have no effect.
			if(m_videoView != null)
			{
				//恢复显示方向
				if(m_appOrientation != m_fr.getRequestedOrientation())
				{
					m_fr.setRequestedOrientation(m_appOrientation);
				}

				//移除视屏控件
				m_fr.removeView(m_videoView);
				m_videoView = null;
				// The callback is told once and then cleared, so a later hide does not notify it
				// again.
				if(m_cb != null)
				{
					m_cb.onCustomViewHidden();
					m_cb = null;
				}

				//显示webView
				if(m_fr.m_webView != null)
				{
					m_fr.m_webView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Adds nothing to WebViewClient; it is the type that setWebViewClient accepts.
	 */
	public static class VideoWebViewClient extends WebViewClient
	{

	}



}
