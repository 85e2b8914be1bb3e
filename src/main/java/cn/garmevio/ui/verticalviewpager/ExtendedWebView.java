/*
 * WebView that reports whether its content can still scroll vertically in a given direction, using
 * its scroll offset, its scroll range and its visible extent.
 */
package cn.garmevio.ui.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canScroll(int direction) {
        int offset = computeVerticalScrollOffset();
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // Downward scrolling stops one pixel early: with a range of 1000, an offset of 999
            // returns false.
            return offset < range - 1;
        }
    }
}
