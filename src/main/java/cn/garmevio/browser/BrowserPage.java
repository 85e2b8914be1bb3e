package cn.garmevio.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

/**
 * The in-app browser: a title bar with back and close, and a web view whose jane:// links go to
 * UserAction (share, square login, jump protocol).
 */
public class BrowserPage extends RelativeLayout implements IPage
{
	private VideoWebView webView;
	private RelativeLayout topBar;
	private TextView backButton;
	private TextView closeButton;
	private TextView titleText;
	private UserAction userAction;
	private boolean closing;

	public BrowserPage(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		userAction = new UserAction(context);

		topBar = new RelativeLayout(context);
		topBar.setId(1);
		topBar.setBackgroundColor(0xff333333);
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90)));

		backButton = makeButton(context, "返回");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topBar.addView(backButton, lp);

		closeButton = makeButton(context, "关闭");
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topBar.addView(closeButton, lp);

		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setSingleLine();
		titleText.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(titleText, lp);

		webView = new VideoWebView(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(webView, lp);
		webView.setWebViewClient(new VideoWebView.VideoWebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return userAction.dealAction(url, view);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				titleText.setText(view.getTitle());
			}
		});
		VideoWebView.VideoWebChromeClient chromeClient = new VideoWebView.VideoWebChromeClient();
		chromeClient.SetVideoWebView(webView);
		webView.setWebChromeClient(chromeClient);
	}

	private TextView makeButton(Context context, String text)
	{
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(Utils.getRealPixel(24), 0, Utils.getRealPixel(24), 0);
		button.setOnClickListener(clickListener);
		return button;
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				MainActivity.instance.onBackPressed();
			}
			else if(v == closeButton)
			{
				closing = true;
				MainActivity.instance.onBackPressed();
			}
		}
	};

	/**
	 * Shows the page over the given background and opens the url.
	 */
	public void setPageData(Bitmap background, String url)
	{
		if(background != null)
		{
			setBackgroundDrawable(Utils.bitmapToDrawable(background));
		}
		if(url != null)
		{
			webView.loadUrl(url);
		}
	}

	/**
	 * 1: the web page brings its own title, so the bar is hidden; 0: the bar shows.
	 */
	public void setOpenType(int openType)
	{
		topBar.setVisibility(openType == 1 ? View.GONE : View.VISIBLE);
	}

	public void hideCloseBtn()
	{
		closeButton.setVisibility(View.GONE);
	}

	public static void removeCookies(Context context)
	{
		CookieManager.getInstance().removeAllCookies(null);
	}

	@Override
	public boolean handleBack()
	{
		if(!closing && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onClose()
	{
		webView.ClearAll();
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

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
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keycode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
