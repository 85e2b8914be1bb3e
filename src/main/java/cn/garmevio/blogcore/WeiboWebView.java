/*
 * A WebView subclass whose nested clients forward page events to a WeiboWebViewCallback. The
 * callback can cancel a page at its start, and page finish, errors and progress are reported to
 * it. Each client's webView field must be set, and that view's callback must be non-null, before
 * loading begins, because every handler dereferences webView.callback.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView
{
	protected WeiboWebViewCallback callback;
	
	public class WeiboWebViewClient extends WebViewClient
	{
		WeiboWebView webView;
		
		/**
		 * 由回调决定是否拦截该url，拦截时停止加载。
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			// Interception happens at page start, so loading has already begun when stopLoading
			// runs. In that case the superclass handler is skipped.
			if(webView.callback.shouldOverrideUrl(url))
			{
				view.stopLoading();
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			webView.callback.onPageFinished2(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// onError receives only the code. The description and failing URL go only to super.
			webView.callback.onError(errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	public class WeiboChromeClient extends WebChromeClient
	{
		WeiboWebView webView;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			webView.callback.onProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	
	public interface WeiboWebViewCallback
	{
		boolean shouldOverrideUrl(String url);
		void onPageFinished2(String url);
		void onError(int errorCode);
		void onProgress(int newProgress);
	}

	public WeiboWebView(Context context)
	{
		super(context);
	}

	public WeiboWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public WeiboWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
}
