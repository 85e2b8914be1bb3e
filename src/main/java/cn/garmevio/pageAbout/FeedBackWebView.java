/*
 * Shows a web page, with JavaScript enabled, inside a ScrollView so the page can be shifted up
 * while the soft keyboard is open. A touch listener treats a short tap in the lower half of the
 * screen as a tap on an input field. 300 ms later it either hides the keyboard and scrolls back,
 * or scrolls by the tap's distance below mid-screen and shows the keyboard. scrollOffset records
 * the current shift, and both onKeyDown and handleBack undo it on back before anything else.
 * setLoadUrl loads the page after construction.
 */
package cn.garmevio.pageAbout;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

public class FeedBackWebView extends RelativeLayout implements IPage
{

	private Context context = null;
	private WebView webView = null;
	
	private ScrollView scrollView;
	private Handler handler;
	private InputMethodManager inputMethodManager;
	/**
	 * The shift last applied for the keyboard, or 0 when there is none; a nonzero value makes back
	 * scroll instead of leaving.
	 */
	private int scrollOffset = 0;
	
	public FeedBackWebView(Context context)
	{
		super(context);
		this.context = context;
		initWebView();
	}
	
	private void initWebView(){
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		handler = new Handler();
		CustomWebView customWebView = new CustomWebView(getContext());
		scrollView = customWebView.getScrollView();
		webView = customWebView.getWebView();
		addView(customWebView);
		webView.setOnTouchListener(new OnTouchListener() {

			private float downY;
			private float upY;
			private int scrollDelta = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					upY = event.getY();
					// Distance of the release point below mid-screen. With a screen height of
					// 1280, a tap at y=900 gives 260 and is handled, while a tap at y=500 gives
					// -140 and is ignored.
					scrollDelta = (int)  (upY - Utils.getScreenHeight()/2);
					// Movement under 10 real pixels counts as a tap; anything longer is treated as
					// scrolling and left alone.
					if(Math.abs(upY - downY) < Utils.getRealPixel(10)){
						if(scrollDelta > 0){
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// A true result means the keyboard was shown and is now
									// hidden, so the view scrolls to -scrollOffset; otherwise the
									// view scrolls by the tap distance and the keyboard is
									// requested.
									if(inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0)){
										Log.i("aaa", "-------隐藏键盘");
										if(scrollOffset != 0){
											scrollView.scrollTo(0, -scrollOffset);
										}
										// Zeroing scrollDelta in the hide path makes scrollOffset
										// become 0 below, recording that no shift remains.
										scrollDelta = 0;
									}else{
										Log.i("aaa", "-------弹出键盘");
										scrollView.scrollTo(0, scrollDelta);
										inputMethodManager.showSoftInput(webView,0);
									}
									scrollOffset = scrollDelta;
								}
							}, 300);
						}
					}
					break;
				}
				// Returning false lets the WebView still receive the touch, so the tapped field
				// gets focus.
				return false;
			}
		});
	}
	
	public void setLoadUrl(String url)
	{
		// A null or empty URL is ignored and the current page stays.
		if(url != null && !url.isEmpty()){
			webView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back while the page is shifted, scrolling back and clearing the offset;
		// otherwise the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && scrollOffset != 0){
			Log.i("aaa", "-------隐藏键盘");
			scrollView.scrollTo(0, -scrollOffset);
			scrollOffset = 0;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/** Url页面的UI控件*/
	class CustomWebView extends RelativeLayout{
		
		private WebView webView = null;
		private ScrollView scrollView = null;
		private Context context;
		public CustomWebView(Context context) {
			super(context);
			this.context = context;
			initLayout();
		}
		
		private void initLayout() {
			RelativeLayout.LayoutParams params;
			
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollView = new ScrollView(getContext());
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setVerticalScrollBarEnabled(false);
			
			scrollView.setFadingEdgeLength(0);
			addView(scrollView,params);
			
			LinearLayout rootLayout = new  LinearLayout(getContext());
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(rootLayout,params);
			
			LinearLayout.LayoutParams params2;
			params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 1.5f));
			webView = new WebView(context);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// JavaScript
			webSettings.setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			
			rootLayout.addView(webView,params2);	
		}
		
		public ScrollView getScrollView() {
			return scrollView;
		}

		public WebView getWebView() {
			return webView;
		}

	}
	
	@Override
	public boolean handleBack() {
		// The WebView holds focus, so back arrives here; undo the keyboard shift first.
		if(scrollOffset != 0){
			scrollView.scrollTo(0, -scrollOffset);
			scrollOffset = 0;
			return true;
		}
		return false;
	}

	/**
	 * The remaining IPage hooks do nothing here and all return false.
	 */
	@Override
	public void onRestore() {}

	@Override
	public void onClose() { }

	@Override
	public boolean onActivityStopped() {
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
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent result) {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

}
