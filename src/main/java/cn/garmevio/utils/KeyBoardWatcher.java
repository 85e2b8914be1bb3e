/*
 * Detects the soft keyboard appearing and disappearing in an Activity by watching layout passes of
 * the first child of its content frame. The constructor registers a global layout listener. On
 * every pass it compares the visible window height with the previous one and notifies the
 * registered listeners. destroy clears the listeners and unregisters the layout listener.
 * Listeners are kept in a list without duplicates, and each callback is wrapped so that one
 * throwing listener does not stop the rest.
 */
package cn.garmevio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.garmevio.apiManage.utils.log.PLog;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardWatcher {
    private int keyboardHeight;
    private boolean keyboardShowing;
    private final String tag = KeyBoardWatcher.class.getSimpleName() ;
    private int initialHeight;
    private Context context;
    private List<KeyBoardWatcherListener> listeners = new ArrayList<KeyBoardWatcherListener>();
    private View contentView;
    private ViewTreeObserverLayoutListenter layoutListener = null;
    class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Visible window height from the previous pass. It starts at 0, so the first pass only
         * records a baseline and notifies nobody.
         */
        private int lastUsableHeight;
        // 记录视图的历史高度信息
        private int currentViewHeight = 0;
        private int previousViewHeight = 0;
        public ViewTreeObserverLayoutListenter() {
            initialHeight = UtilsIni.getScreenHeight(context);
        }

        private void checkKeyboardState(View contentView) {
            int usableHeightNow = getUsableHeight(contentView);
            // 在此处获取视图的高度信息
            previousViewHeight = currentViewHeight;
            currentViewHeight = contentView.getHeight();
            // 当视图高度变化时触发事件
            if (previousViewHeight != 0 && currentViewHeight != 0 && previousViewHeight != currentViewHeight) {
                // onKeyboardChange fires on any change in the content view's own height between
                // two passes where both heights are nonzero. It is independent of the show/hide
                // logic below.
                if (listeners!=null && listeners.size()>0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        try {
                            KeyBoardWatcherListener listener = listeners.get(i);
                            if (listener != null)
                                listener.onKeyboardChange();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            PLog.verbose(tag,"usableHeightNow"+usableHeightNow);
            // 可用高度变小视为键盘弹出，变大视为键盘收起
            if (usableHeightNow != lastUsableHeight) {
                if (lastUsableHeight > 0) {
                    if (usableHeightNow < lastUsableHeight) {
                        // The shrink is taken as the keyboard height, e.g. 2000 then 1200 visible
                        // pixels gives 800.
                        keyboardHeight = lastUsableHeight - usableHeightNow;
                        keyboardShowing = true;
                        if (listeners!=null && listeners.size()>0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                try {
                                    KeyBoardWatcherListener listener = listeners.get(i);
                                    if (listener != null)
                                        listener.onKeyboardShow(keyboardShowing, keyboardHeight);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (usableHeightNow > lastUsableHeight) {
                        keyboardShowing = false;
                        if (listeners!=null && listeners.size()>0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                try {
                                    KeyBoardWatcherListener listener = listeners.get(i);
                                    if (listener != null)
                                        listener.onKeyboardHide(keyboardShowing);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Updated only when the height changed, so repeated passes at the same height
                // notify nobody.
                lastUsableHeight = usableHeightNow;
            }
        }

        @Override
        public void onGlobalLayout() {
            checkKeyboardState(contentView);
        }
    }

    public void addListener(KeyBoardWatcherListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyBoardWatcherListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public KeyBoardWatcher(Context context) {
        this.context = context;
        if (context != null) {
            // context must be an Activity or the cast throws ClassCastException. If the content
            // frame has no child yet, no layout listener is registered and nothing is ever
            // reported.
            FrameLayout content = ((Activity) context).findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            if(contentView!=null){
                layoutListener = new ViewTreeObserverLayoutListenter();
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    public void destroy() {
        clearListeners();
        if (contentView != null) {
            // Unregisters the layoutListener instance registered in the constructor; until this
            // runs, the view tree keeps calling it on every layout.
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    private int getUsableHeight(View contentView) {
        Rect r = new Rect();
        // getWindowVisibleDisplayFrame gives the window area not covered by system UI such as the
        // keyboard, and its height serves as the usable height.
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    // The methods carry the names the page's listener implements (they were written under
    // other names here).
    public interface KeyBoardWatcherListener {
        /**
         * onKeyboardHide receives keyboardShowing as false and onKeyboardShow receives it as true;
         * onKeyboardShow also gets the height drop in pixels.
         */
        void onKeyboardHide(boolean keyboardVisible);
        void onKeyboardShow(boolean keyboardVisible, int keyboardHeight);
        void onKeyboardChange();
    }
}
