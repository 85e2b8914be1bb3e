/*
 * Builds a web page view entirely in code: a title bar with back and close buttons, a thin load
 * progress bar, and a WebView that fills the remaining space. WebViewImpl routes navigation: links
 * on the app's custom scheme go to handleUrl, wrapped links go to an external browser, and
 * everything else loads normally, while ChromeClient drives the progress bar. Both handleUrl and
 * the close button use ownerFlag to decide between closing this page inside MainActivity and
 * finishing the whole activity. Most IPage lifecycle hooks do nothing, except that destruction
 * releases the WebView and an activity result can answer uploadCallback.
 */
package cn.garmevio.pageAbout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class IEPage extends RelativeLayout implements IPage
{
	// Pending upload callback; onActivityResult_2 answers it once for request code 1 and then
	// clears it, so it is never answered twice.
	public ValueCallback<Uri> uploadCallback;

	private WebView webView;
	private TextView titleView;
	private ImageView titleImage;
	private ImageButton backButton;
	private ImageButton nextButton;
	private ProgressBar progressBar;
	// False means the page sits in MainActivity's page stack and closes through closePage; true
	// means the page owns its activity and closes by finishing it.
	private boolean ownerFlag = false;
	// Set by casting the constructor's Context, so the page can only be built from a MainActivity;
	// any other context throws ClassCastException.
	private MainActivity mainActivity;
	// Public so DownloadRunnable can dismiss it and null it on the main thread after a download
	// finishes.
	public ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	public IEPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public IEPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public IEPage(Context context)
	{
		super(context);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(final Context context)
	{
		mainActivity = (MainActivity)context;

		// The vertical root stacks the title bar, the progress bar and the WebView in that order.
		LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(0xffffffff);
		this.addView(ll, fl);

		{
			LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout rl = new RelativeLayout(context);
			ll.addView(rl, fll);
			rl.setId(11);

			RelativeLayout.LayoutParams mlines_rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ImageView back_bg = new ImageView(context);
			back_bg.setScaleType(ImageView.ScaleType.FIT_XY);
			back_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.example_bg)));
			rl.addView(back_bg, mlines_rl);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);

			backButton = new ImageButton(context);
			backButton.setButtonImage(R.drawable.exampleback_out, R.drawable.exampleback_over);
			rl.addView(backButton, rlp);

			backButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Back steps through web history first; only when there is none does it fall
					// back to the activity's own back handling.
					if(webView.canGoBack())
					{
						webView.goBack();
					}
					else
					{
						((Activity)context).onBackPressed();
					}
				}
			});
			// Must stay 12, because the title image's RIGHT_OF rule below refers to this id.
			backButton.setId(12);

			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.RIGHT_OF, 12);
			rlp2.leftMargin = Utils.getPixelSize(1);
			titleImage = new ImageView(context);
			titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
			rl.addView(titleImage, rlp2);
			titleImage.setImageResource(R.drawable.page_titile_bg);

			RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView = new TextView(context);
			titleView.setTextColor(0xffffffff);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// setText passes through this filter, so page titles longer than 10 characters are cut
			// to 10.
			titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			rl.addView(titleView, rlp3);

			RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp4.rightMargin = Utils.getScaledPixelSize(10);
			nextButton = new ImageButton(context);
			nextButton.setBackgroundResource(R.drawable.next_a);
			rl.addView(nextButton, rlp4);
			nextButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Same close rule as in handleUrl: close the page inside MainActivity unless
					// this page owns its activity.
					if(!ownerFlag)
					{
						mainActivity.closePage(IEPage.this);
					}
					else
					{
						((Activity)context).finish();
					}
				}
			});
			nextButton.setId(14);
			nextButton.setVisibility(View.GONE);
		}

		{
			LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScaledPixelSize(5));
			// The horizontal style gives a determinate bar, and setMax(100) matches the 0–100
			// scale that onProgressChanged reports.
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
			progressBar.setMinimumHeight(3);
			progressBar.setId(13);
			ll.addView(progressBar, fll);
			progressBar.setVisibility(View.GONE);
		}

		{
			LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// A weight of 1 lets the WebView take whatever vertical space the title bar and the
			// progress bar leave.
			fll.weight = 1;
			webView = new WebView(context);
			WebSettings ws = webView.getSettings();
			// The app cache and the databases live in private app directories; the cache is capped
			// at 1024*1024*20 = 20,971,520 bytes.
			ws.setAppCachePath(getContext().getDir("iecache", Context.MODE_PRIVATE).getPath());
			ws.setAppCacheMaxSize(1024 * 1024 * 20);
			ws.setAllowFileAccess(true);
			ws.setAppCacheEnabled(true);
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setGeolocationEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			ws.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
			ws.setDatabaseEnabled(true);
			ws.setSaveFormData(true);
			ws.setSavePassword(true);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			Utils.setLayerTypeByName(webView, "LAYER_TYPE_SOFTWARE");

			webView.setWebViewClient(new WebViewImpl());
			webView.setWebChromeClient(new ChromeClient());
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			ll.addView(webView, fll);
			webView.setVerticalScrollBarEnabled(false);
			// Downloads are not handled in the page; the link is handed to openInBrowser, which
			// ignores anything that is not http or https.
			webView.setDownloadListener(new DownloadListener()
			{
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
				{
					openInBrowser(url);
				}
			});
		}
	}

	// Opens only http and https URLs in an external app through ACTION_VIEW with
	// CATEGORY_BROWSABLE; a URL with no scheme or any other scheme is dropped silently. The scheme
	// is lower-cased with Locale.ROOT, so "HTTPS" matches whatever the device locale is.
	private void openInBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if(scheme == null)
		{
			return;
		}
		scheme = scheme.toLowerCase(Locale.ROOT);
		if(scheme.equals("http") || scheme.equals("https"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			getContext().startActivity(intent);
		}
	}

	public WebView getWebView()
	{
		return webView;
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setOwnerFlag(boolean flag)
	{
		ownerFlag = flag;
	}
	
	private void handleUrl(String str)
	{
		if(str != null)
		{
			String action = null;
			ArrayList<String> params = new ArrayList<String>();

			int s = str.indexOf("://");
			if(s != -1)
			{
				// The action ends at the first '/' or '?' after the scheme, else at the link's end.
				int e = str.indexOf("/", s + 3);
				int q = str.indexOf("?", s + 3);
				if(e == -1 || (q != -1 && q < e))
				{
					e = q;
				}
				if(e == -1)
				{
					e = str.length();
				}
				action = str.substring(s + 3, e);
			}

			// The query starts at the first '?' anywhere in the link; pairs are split on '&' and
			// kept as they are, with no URL-decoding.
			s = str.indexOf("?");
			if(s != -1)
			{
				String tmp = str.substring(s + 1);
				if(tmp != null)
				{
					String[] ss = tmp.split("&");
					for(int i = 0; i < ss.length; i++)
					{
						params.add(ss[i]);
					}
				}
			}

			if(action != null && mainActivity != null)
			{
				// Every action other than bind and share closes the page at once, before the share
				// parameters are read.
				if(!(action.equals("action_bindpoco") || action.equals("action_share")))
				{
					if(!ownerFlag)
					{
						mainActivity.closePage(this);
					}
					else
					{
						((Activity)getContext()).finish();
					}
				}

				if(action.equals("action_share"))
				{
					if(params.size() > 0)
					{
						String txt = null;
						String link = null;
						String img = null;

						// share parameters are read but not passed on
						for(int i = 0; i < params.size(); i++)
						{
							// Only pairs that split into exactly two parts count: "k=" gives one
							// part and "k=a=b" gives three, so both are skipped.
							String[] ss = params.get(i).split("=");
							if(ss.length == 2)
							{
								if(ss[0].equals("shareplatform"))
								{
									String tmp = ss[1];
								}
								else if(ss[0].equals("sharetxt"))
								{
									txt = ss[1];
								}
								else if(ss[0].equals("sharelink"))
								{
									link = ss[1];
								}
								else if(ss[0].equals("shareimg"))
								{
									img = ss[1];
								}
							}
						}
					}
				}
			}
		}
	}

	// Fetches url into path with a blocking GET and returns true on HTTP 200, even when the write
	// is skipped. An existing file whose length equals Content-Length counts as already present: a
	// 2048-byte file with a length of 2048 returns true without reading the body. A missing length
	// is -1, which never equals a file's length, so the file is rewritten. Any exception,
	// including network use on the main thread, is logged and gives false.
	public boolean downloadFile(final String url, final String path)
	{
		boolean result = false;

		if(url != null && path != null)
		{
			File file = new File(path);
			long currSize = 0;

			boolean isHas = false;
			if(file.exists())
			{
				isHas = true;
				currSize = file.length();
			}

			try
			{
				URL connectURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.connect();
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					int size = conn.getContentLength();
					if(!isHas || currSize != size)
					{
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						byte[] buffer = new byte[1024 * 10];
						int readNum = 0;
						// FileOutputStream(path) truncates the file, so a size mismatch overwrites
						// the old file instead of appending to it.
						FileOutputStream fos = new FileOutputStream(path);

						while((readNum = is.read(buffer, 0, buffer.length)) != -1)
						{
							fos.write(buffer, 0, readNum);
						}

						fos.close();
						baos.close();
						is.close();
					}
					result = true;
				}
			}
			catch(Exception e)
			{
				PLog.verbose(e.getMessage());
			}
		}

		return result;
	}

	// Returns true when back was used up by stepping through WebView history, and false so the
	// host handles it.
	@Override
	public boolean handleBack()
	{
		boolean flag = false;
		if(webView.canGoBack())
		{
			webView.goBack();
			flag = true;
		}
		return flag;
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

	// Releases the WebView through onClose and returns false, leaving the host's own destroy
	// handling to run.
	@Override
	public boolean onActivityDestroyed()
	{
		onClose();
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

	// For request code 1, answers the pending uploadCallback with the picked Uri, or with null
	// when the result is not RESULT_OK or has no data. Returns true only when a callback was
	// answered.
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		if(requestCode == 1)
		{
			if(uploadCallback != null)
			{
				Uri uri = null;

				if(data != null && resultCode == Activity.RESULT_OK)
				{
					uri = data.getData();
				}

				uploadCallback.onReceiveValue(uri);
				uploadCallback = null;

				result = true;
			}
		}
		return result;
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
	public void onRestore()
	{
	}

	// Nulling webView makes repeated calls do nothing, for example from onActivityDestroyed after
	// an earlier close; onPageFinished checks for null for the same reason.
	@Override
	public void onClose()
	{
		if(webView != null)
		{
			webView.stopLoading();
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
	}

	private class WebViewImpl extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			PLog.verbose("shouldOverrideUrlLoading:" + url);

			// Returning true stops the WebView from loading the URL itself; custom links are
			// handled here and all others get the default decision.
			boolean result = true;
			if(url.startsWith("photomixer://") || url.startsWith("photomixer://"))
			{
				handleUrl(url);
			}
			else if(url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url="))
			{
				String tmp = url.substring("userotherbrowser://url=".length());
				try
				{
					openInBrowser(tmp);
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Repeats the same routing for links that reach page start, so a custom link is still
			// acted on from this callback.
			if(url.startsWith("photomixer://") || url.startsWith("photomixer://"))
			{
				handleUrl(url);
			}
			else if(url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url="))
			{
				String tmp = url.substring("userotherbrowser://url=".length());
				try
				{
					openInBrowser(tmp);
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// webView is null after onClose, so a destroyed page skips the focus request.
			if(webView != null)
			{
				webView.requestFocus();
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			PLog.verbose("onReceivedError:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class ChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// The bar is visible only while loading: below 100 it shows the percentage, and at 100
			// it hides.
			if(newProgress < 100)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}

		/**
		 * The JavaScript dialog hooks only log the message and then keep the default
		 * WebChromeClient behaviour.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			PLog.verbose("onJsAlert:" + message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			PLog.verbose("onJsConfirm:" + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			PLog.verbose("onJsPrompt:" + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
		{
			PLog.verbose("onJsBeforeUnload:" + message);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout()
		{
			PLog.verbose("onJsTimeout");
			return super.onJsTimeout();
		}
	}

}
