/*
 * A full-screen dimmed overlay with a bottom panel of share choices. The panel slides in when the
 * window is created and slides out on hideWithAnimation. Each click reports an int code to
 * VersionWindowClickListener: four platform codes, 0 for copy link, and -1 for the cancel button
 * or a tap on the dimmed background. The root layout uses the same click listener, so a background
 * tap falls into the cancel branch. The share icons dim while pressed.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.AnimUtils;
import cn.garmevio.utils.Utils;

public class VersionUpWindow extends RelativeLayout {

    private Context context;
    private RelativeLayout contentLayout;
    private ImageView shareFriendsView, shareWechatView, shareWeiboView, shareQqView, copyUrlView;
    private Button cancelButton;
    private int selectedIndex = -1;
    private VersionWindowClickListener windowClickListener;

    public VersionUpWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * These codes must match those handled by sharePlatform and windowClickListener in
     * VersionUpIntroducePage. The final else catches both the cancel button and the overlay root.
     */
    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == shareFriendsView) { // 微信朋友圈
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至微信朋友圈");
                    windowClickListener.onItemClick(10001);
                }
            } else if (v == shareWechatView) { // 微信好友
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至微信好友");
                    windowClickListener.onItemClick(10000);
                }
            } else if (v == shareWeiboView) { // 微博
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至新浪微博");
                    windowClickListener.onItemClick(1005);
                }
            } else if (v == shareQqView) { // QQ空间
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至QQ空间");
                    windowClickListener.onItemClick(10004);
                }
            } else if (v == copyUrlView) { // 复制链接
                if (windowClickListener != null) {
                    TongJi.trackEvent("复制链接");
                    windowClickListener.onItemClick(0);
                }
            } else { // 取消分享
                windowClickListener.onItemClick(-1);
            }
        }
    };

    /**
     * Returns false so the click listener still receives the click after the alpha change.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v != null) {
                        v.setAlpha(0.5f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v != null) {
                        v.setAlpha(1.0f);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * The panel is set GONE only in the animation end callback, so it stays visible while it
     * slides out.
     */
    public void hideWithAnimation() {

        AnimUtils.translateView(contentLayout, 0, 1, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimEnd(Animation animation) {
                contentLayout.setVisibility(GONE);
            }
        });
    }

    public void setOnWindowClickListener(VersionWindowClickListener listener) {
        windowClickListener = listener;
    }

    private void initViews() {
        // 外层全屏布局，拦截点击
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // An alpha of 77 out of 255 gives a black layer of about 30% opacity behind the panel.
        setBackgroundColor(Color.argb(77, 0, 0, 0));
        setOnClickListener(itemClickListener);

        // content区
        contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.version_up_window, null);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(230 * 2));
        // An alpha of 230 out of 255 makes the panel about 90% opaque white.
        contentLayout.setBackgroundColor(Color.argb(230, 255, 255, 255));
        contentParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(contentLayout, contentParams);
        // The panel starts GONE and becomes VISIBLE only when the slide-in animation below ends.
        contentLayout.setVisibility(GONE);

        shareFriendsView = (ImageView) contentLayout.findViewById(R.id.share_friends);
        shareWechatView = (ImageView) contentLayout.findViewById(R.id.share_wetchat);
        shareWeiboView = (ImageView) contentLayout.findViewById(R.id.share_weibo);
        shareQqView = (ImageView) contentLayout.findViewById(R.id.share_qq);
        copyUrlView = (ImageView) contentLayout.findViewById(R.id.copy_url);
        cancelButton = (Button) contentLayout.findViewById(R.id.ver_cancel_btn);
        bindListeners();

        AnimUtils.translateView(contentLayout, 0, -1, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimEnd(Animation animation) {
                contentLayout.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The cancel button gets the click listener but not the touch dimming.
     */
    private void bindListeners() {
        shareFriendsView.setOnClickListener(itemClickListener);
        shareWechatView.setOnClickListener(itemClickListener);
        shareWeiboView.setOnClickListener(itemClickListener);
        shareQqView.setOnClickListener(itemClickListener);
        copyUrlView.setOnClickListener(itemClickListener);
        cancelButton.setOnClickListener(itemClickListener);

        shareFriendsView.setOnTouchListener(touchListener);
        shareWechatView.setOnTouchListener(touchListener);
        shareWeiboView.setOnTouchListener(touchListener);
        shareQqView.setOnTouchListener(touchListener);
        copyUrlView.setOnTouchListener(touchListener);
    }

    /**
     * position is a platform code, 0 for copy link, or -1 for cancel.
     */
    public interface VersionWindowClickListener {
        void onItemClick(int position);
    }
}
