/*
 * A ScrollView whose single child can be dragged past the top or bottom edge and springs back on
 * release. onLayout records the child's laid-out bounds. While an edge is reached,
 * dispatchTouchEvent shifts the child by half the finger travel; on up or cancel it relayouts the
 * child at the recorded bounds behind a 300 ms slide. Every event is then handed on to ScrollView,
 * so normal scrolling still works.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {

    private View contentView; // 包裹整个布局的孩子

    // 初始位置
    private Rect contentRect = new Rect();

    // 是否在顶端、底端
    private boolean atTop = false;
    private boolean atBottom = false;

    // 记录触摸点
    private float touchStrartY;
    // 是否拉动过
    private boolean pulled = false;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 获取 ScrollView 包裹的第一个子布局
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    // 获取拉动时候的初始位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // contentView 不是空就记录位置
        if (contentView != null) {
            contentRect.set(contentView.getLeft(), contentView.getTop(),
                    contentView.getRight(), contentView.getBottom());
        }
    }

    // 触摸事件完成初始位置的复原位置
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The edge checks need the child, so without one the events go straight to ScrollView.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 判断是否是 最顶端
                atTop = isAtTop();
                atBottom = isAtBottom();

                //记录 初始位置
                touchStrartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否是移动
                if (atTop || atBottom) {
                    int currentPosition = (int) (ev.getY() - touchStrartY); // 移动的位置
                    boolean needMove = false; // 是否要移动
                    if (atTop && currentPosition > 0) {
                        // 顶部而且还可以向下移动
                        needMove = true;
                    }
                    if (atBottom && currentPosition < 0) {
                        // 底部而且还可以向上移动
                        needMove = true;
                    }
                    // Content no taller than the view counts as both edges, so it can be pulled
                    // either way.
                    if (atBottom && atTop) {
                        needMove = true;
                    }

                    if (needMove) {
                        // 移动重新刷新contentView
                        int offset = (int) ((ev.getY() - touchStrartY) * 0.5f);
                        contentView
                                .layout(contentRect.left,
                                        contentRect.top + offset,
                                        contentRect.right,
                                        contentRect.bottom + offset);
                        pulled = true;
                    }
                } else {
                    // While the view is away from both edges, the start point keeps following the
                    // finger, so a pull that begins when scrolling hits an edge mid-gesture starts
                    // at zero offset.
                    touchStrartY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 恢复原位的动画
                if (pulled) {
                    // The child is laid out back at rest at once, while the animation starts from
                    // its old displacement and slides to zero, so it appears to glide back.
                    TranslateAnimation anim = new TranslateAnimation(0, 0,
                            contentView.getTop() - contentRect.top, 0);
                    anim.setDuration(300);
                    // 复原动画结束之后复原记录值
                    contentView.startAnimation(anim);
                    contentView.layout(contentRect.left, contentRect.top,
                            contentRect.right, contentRect.bottom);
                    atTop = false;
                    atBottom = false;
                    pulled = false;
                }
                break;
        }
        // 需要让Scrollview本身继续处理Touch事件，否则无法滚动了
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否在顶端
     */
    private boolean isAtTop() {
        // True at scroll 0, or when the viewport's bottom lies past the end of the content.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 判断是否在底端
     */
    private boolean isAtBottom() {
        // With content 2000 tall, view 800 and scrollY 1200, 2000 <= 2000 holds, so this is the
        // bottom.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
