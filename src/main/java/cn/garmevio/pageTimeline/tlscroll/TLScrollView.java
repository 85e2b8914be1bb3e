/*
 * A ScrollView that decides on each move event whether to keep the drag from its child, tells a
 * registered listener about every vertical scroll offset and every interception, and slows flings
 * to a quarter of their speed. The Y stored on touch-down in onInterceptTouchEvent is what later
 * move events in the same gesture are compared against.
 */
package cn.garmevio.pageTimeline.tlscroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cn.garmevio.utils.Utils;

public class TLScrollView extends ScrollView{

    /**
     * Optional; while null, scroll and interception notifications are skipped.
     * setScrollYChangeListener replaces it rather than adding a second listener.
     */
    private ScrollYChangeListener scrollYChangeListener;

    public interface ScrollYChangeListener{
        void onScrollYChanged(int scrollY);
        void onInterceptTouch();
    }

    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent, in this view's coordinates; a move
     * whose Y is larger than this is a downward drag.
     */
    float downY;

    public TLScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        System.out.println("TLScrollView dispatchTouchEvent = " + result);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
        }

        // The first child's height, or 0 with no child, feeds the bottom test below, which treats
        // child height minus the Utils screen height plus Utils.toPixels(45) as the largest
        // offset: a 3000 px child, 1920 px screen and 135 px from toPixels give a bottom at 1215.
        int vHeight = 0;
        View child = getChildAt(0);
        if (child != null) {
            vHeight = child.getHeight();
        }
        System.out.println(vHeight + " -- " + (getScrollY()+ Utils.getScreenHeight() - Utils.toPixels(45)));
        // 已在顶部且向下拖动时不拦截
        if(getScrollY() == 0 && result && ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() < 0){
            result = false;
        }
        // 已在底部且向上拖动时不拦截
        if(getScrollY() == vHeight-Utils.getScreenHeight() + Utils.toPixels(45) && result && ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > 0){
            result = false;
        }
        // Notified only when interception still holds after both edge rules have had the chance to
        // clear it.
        if(scrollYChangeListener != null && result){
            scrollYChangeListener.onInterceptTouch();
        }
        System.out.println("TLScrollView onInterceptTouchEvent = " + result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        System.out.println("TLScrollView onTouchEvent = " + result);
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollYChangeListener != null){
            // t is the new vertical scroll offset; the horizontal values are not passed on.
            scrollYChangeListener.onScrollYChanged(t);
        }
    }

    public void setScrollYChangeListener(ScrollYChangeListener listener){
        this.scrollYChangeListener = listener;
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void fling(int velocityY) {
        // Integer division truncates toward zero and keeps the sign, so 8000 becomes 2000 and
        // -8001 becomes -2000.
        super.fling(velocityY / 4);
    }
}
