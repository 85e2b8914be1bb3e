/*
 * A RelativeLayout that shows its children as pressed while it is touched and reports a release
 * inside its bounds as one click. onLayout refreshes the list of direct children after every
 * layout. onTouchEvent toggles their pressed state on down, up and cancel, and the listener set
 * with setOnAllClickListener receives the click.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 实现 按下 效果的 相对布局
 */
@Deprecated
public class PressRelativeLayout extends RelativeLayout {

    //按下状态的 ArrayList
    private ArrayList<View> pressedViews = new ArrayList<>();
    private OnAllClickListener clickListener;


    public PressRelativeLayout(Context context) {
        super(context,null);
    }

    public PressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs,0);

    }

    public PressRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 获得所有的子View
     */
    private void collectChildViews(){

        pressedViews.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            pressedViews.add(getChildAt(i));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt after each layout, so children added or removed later are covered once the next
        // layout runs.
        collectChildViews();
    }


    public void setOnAllClickListener(OnAllClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 事件处理
     * @param event 事件
     * @return 是否响应事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                for (View view : pressedViews) { view.setPressed(true);}
                break;
            case MotionEvent.ACTION_UP:
                for (View view : pressedViews) { view.setPressed(false); }

                //判断是否 执行event
                if(  event.getX() <=  this.getWidth()
                        && event.getY() < this.getHeight()
                        && event.getX() >= 0
                        && event.getY() >= 0){
                    //执行点击事件
                    if(clickListener != null)clickListener.onAllClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (View view : pressedViews) { view.setPressed(false); }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        // Returning true claims the gesture, so the up and cancel events that clear the pressed
        // state arrive here.
        return true;
    }


    /**
     * 点击事件监听器
     */
    public interface OnAllClickListener{
        void onAllClick();
    }

}
