/*
 * A WebView that logs its vertical scroll range under the tag "mywebview" each time the range is
 * computed, and returns the platform value unchanged.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class CustomWebview extends WebView {

	public CustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public CustomWebview(Context context) {
		super(context);
	}

	@Override
	protected int computeVerticalScrollRange() {
		int range= super.computeVerticalScrollRange();
		Log.i("mywebview", "computeVerticalScrollRange"+range);
		return range;
	}	

    
}
