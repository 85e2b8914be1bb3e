/*
 * Shows a share-status overlay on top of a screenshot, starts a share through ShareManager2, then
 * shows a success or failure state. setScreen must run first, because it builds the views that
 * both result handlers change. Then either setShareParams or startShare starts the share. Results
 * arrive in onShareSuccess and onShareFailed. These either close the page after a delay or, for
 * page type 1007, slide the status block up and reveal an event button that opens a browser page.
 * clickListener is the single closing path. It nulls itself and asks MainActivity.instance to go
 * back, and canGoBack lets handleBack block the back key while startShare is running.
 */
package cn.garmevio.pageShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Hosted as an IPage, whose activity hooks here mostly log and return false.
 */
public class ShareStatePage extends RelativeLayout implements IPage {
    private RelativeLayout rootView;

    private Context mContext = null;

    /**
     * Stays -1 until set. The value 1007 makes onShareSuccess keep the page open, and 4354, 4355
     * and 4356 select presets in updateShareLabels.
     */
    private int pageType = -1;
    private String shareContent = null;
    /**
     * Passed to ShareManager2.setShareType. Channel 1005 also switches this view to a software
     * layer and sets the window hardware-acceleration flag again in handleBack, and channels 1008
     * and 1009 cut the success auto-close delay to 1 ms.
     */
    private int shareChannel = -1;
    private ShareManager2 mShareManager;

    /**
     * Set to false when applyShareParams starts a share and to true once a result is shown.
     */
    private boolean shareFinished = false;
    private String imagePath = null;
    private String shareTitle = null;
    private String shareUrl = null;

    private Bitmap backgroundBitmap = null;

    /**
     * Callbacks that may come from the share thread post UI work here so views are touched on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared while startShare's background share runs and set again by its callbacks, and while
     * it is false handleBack returns true.
     */
    private boolean canGoBack = true;

    private String shareEventName;
    private String shareSuccessEventName;

    private String sharingText = "正在分享...";

    /**
     * Empty by default so that trim() in the click handler always has a string to work on.
     */
    private String topic = "";

    /**
     * Callback used by applyShareParams. onSuccess runs onShareSuccess on whatever thread
     * ShareManager2 calls it from, while onShareFailed posts to the main thread itself. Both
     * outcomes clear the static ShareManager2.shareCallback afterwards.
     */
    private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback() {
        @Override
        public void onSuccess() {
            onShareSuccess();

            ShareManager2.shareCallback = null;
        }

        @Override
        public void onFailure() {
            onShareFailed();

            ShareManager2.shareCallback = null;
        }
    };

    /**
     * Scratch field reused by every init method and by onShareSuccess, and each user assigns it
     * before reading it.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private TextView backText = null;
    private ImageButton backButton;
    private ImageView statusIcon = null;
    private TextView statusText = null;
    private RelativeLayout uploadLayout;
    private RelativeLayout viewEventButton;
    private TextView viewEventText;

    private String TAG = getClass().getName();

    /**
     * Builds no views here; setScreen does that.
     */
    public ShareStatePage(Context context) {
        super(context);
        mContext = context;
        rootView = this;
        mShareManager = new ShareManager2(mContext);
    }

    /**
     * The screenshot becomes the background only if it converts to a non-null drawable, but the
     * views are built either way.
     */
    public void setScreen(Bitmap screen) {
        Drawable drawable = Utils.bitmapToDrawable(screen);
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        initViews();
    }

    /**
     * Offline, this shows a toast and posts a back press so the page closes after the current call
     * returns. Online, it shares as type 1007 on a new thread with its own callback rather than
     * shareCallback, using shareUrl as last set, which may still be null.
     */
    public void startShare(final String path, final String content) {
        if (NetWorkUtils.isConnected(mContext)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set before the share starts so a back press during the upload is consumed by
                    // handleBack.
                    canGoBack = false;
                    pageType = 1007;
                    mShareManager
                            .setShareType(1007)
                            .setShareText(content)
                            .setShareImage(path)
                            .setShareLink(shareUrl)
                            .setShareCallback(new ShareManager2.ShareCallback() {
                                @Override
                                public void onSuccess() {
                                    // Tracks a fixed event before switching to the main thread.
                                    // onShareSuccess then also tracks shareSuccessEventName, which
                                    // only updateShareLabels sets.
                                    TongJi.trackEvent("保存界面/底部分享按钮/分享到poco-成功");
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onShareSuccess();
                                            // Back controls start hidden, so they first appear
                                            // here once the result is known.
                                            backText.setVisibility(View.VISIBLE);
                                            backButton.setVisibility(View.VISIBLE);
                                            canGoBack = true;
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onShareFailed();
                                            backText.setVisibility(View.VISIBLE);
                                            backButton.setVisibility(View.VISIBLE);
                                            canGoBack = true;
                                        }
                                    });
                                }
                            }).share();
                }
            }).start();
        } else {
            ToastUtils.show(mContext, "无网络连接，无法分享");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.instance.onBackPressed();
                }
            });
        }
    }

    /**
     * Storing the parameters also starts the share at once through applyShareParams. setTopic only
     * matters for the event button, so it can be called before or after this.
     */
    public void setShareParams(String content, int pageType, int channel, String path, String title, String url) {
        shareContent = content;
        this.pageType = pageType;
        shareChannel = channel;
        //关闭硬件加速
        if (shareChannel == 1005) {
            // Software rendering stays in effect until the page goes back, where handleBack sets
            // the window flag again for the same channel.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            PLog.verbose(TAG, "----关闭硬件加速成功");
        }
        imagePath = path;
        shareTitle  =title;
        shareUrl = url;
        // Must come last, because applyShareParams reads every field assigned above.
        applyShareParams();
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * updateShareLabels runs first because it can overwrite imagePath, shareTitle and shareUrl.
     * Only non-empty values are then pushed, so an empty value leaves whatever the manager already
     * held. For example, pageType 4355 presets all three fields, so title, link and image are all
     * set.
     */
    private void applyShareParams() {
        shareFinished = false;

        updateShareLabels();

        String content = shareTitle;
        if (!TextUtils.isEmpty(content)) {
            mShareManager.setShareTitle(content);
        }

        if (!TextUtils.isEmpty(shareUrl)) {
            mShareManager.setShareLink(shareUrl);
        }

        if (!TextUtils.isEmpty(imagePath)) {
            mShareManager.setShareImage(imagePath);
        }

        // The manager's share type is the channel code, not pageType.
        mShareManager.setShareType(shareChannel)
                .setShareCallback(shareCallback)
                .share();
    }

    /**
     * Chooses the tracking event names per pageType and clears shareContent. An unlisted pageType,
     * or an unlisted channel under 4354, leaves the event names unchanged, which is null if they
     * were never set.
     */
    private void updateShareLabels() {
        switch (pageType) {
            case 4354:
                shareContent = "";
                switch (shareChannel) {
                    case 1005:
                        shareEventName = "保存界面/底部分享按钮/分享到新浪";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到新浪-成功";
                        break;
                    case 10000:
                        shareEventName = "保存界面/底部分享按钮/分享到微信";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到微信-成功";
                        break;
                    case 10004:
                        shareEventName = "保存界面/底部分享按钮/分享到qq空间";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到qq空间-成功";
                        break;
                    case 10001:
                        shareEventName = "保存界面/底部分享按钮/分享到朋友圈";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到朋友圈-成功";
                        break;
                    case 1009:
                        shareEventName = "保存界面/底部分享按钮/分享到instagram";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到instagram-成功";
                        break;
                    case 1007:
                        shareEventName = "保存界面/底部分享按钮/分享到poco";
                        shareSuccessEventName = "保存界面/底部分享按钮/分享到poco-成功";
                        // Only channel 1007 under page type 4354 overrides the link; the other
                        // channels keep the caller's URL.
                        shareUrl = "http://share.example/app/share.php";
                        break;
                }
                break;
            case 4355:
                shareEventName = "关于/分享给好友";
                shareSuccessEventName = "关于/分享给好友/成功分享";
                shareContent = "";
                // Always uses the bundled picture and copies it from assets only when the file is
                // not yet on storage.
                imagePath = FileUtils.getSdcardPath()+"PocoJane/appdata/ShareAboutPic/about_share_pic.img";
                shareTitle = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
                shareUrl = "http://share.example/app/share.php";
                File temp = new File(imagePath);
                if(temp!=null){
                    if(!temp.exists()){
                        AssertManagerUtils.copyAssetToSdcard(mContext,"PocoJane/appdata/ShareAboutPic/about_share_pic.img","ShareAboutPic/about_share_pic.img");
                    }
                }
                break;
            case 4356:
                shareEventName = "网页/分享给好友";
                shareSuccessEventName = "网页/分享给好友/成功分享";
                shareContent = "";
                // Keeps the caller's image when that file exists. Otherwise it switches to the
                // bundled picture and copies the asset every time this branch is taken.
                if(imagePath==null || new File(imagePath)==null || !new File(imagePath).exists()){
                    imagePath = FileUtils.getSdcardPath()+"PocoJane/appdata/ShareAboutPic/about_share_pic.img";
                    AssertManagerUtils.copyAssetToSdcard(mContext,"PocoJane/appdata/ShareAboutPic/about_share_pic.img","ShareAboutPic/about_share_pic.img");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The root starts non-clickable, and the result handlers make it clickable. Children are added
     * in order: back controls, status block, then the event button above them.
     */
    private void initViews() {
        rootView.setClickable(false);
        initBackButton();
        initUploadViews();
        initViewButton();
    }

    /**
     * Both back controls start GONE and are shown only by the 1007 success path or by startShare's
     * callbacks.
     */
    private void initBackButton() {
        //返回文本
        backText = new TextView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = ShareData.getScaledSize(60);
        layoutParams.topMargin = ShareData.getScaledSize(19);
        backText.setLayoutParams(layoutParams);
        backText.setText("返回");
        backText.setTextSize(17);
        backText.setTextColor(0xFFFFFFFF);
        backText.setVisibility(View.GONE);
        addView(backText);

        //返回键
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = ShareData.getScaledSize(10);
        layoutParams.topMargin = ShareData.getScaledSize(3);
        backButton.setLayoutParams(layoutParams);
        addView(backButton);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * The top margin centres a block made of a 200 icon, a 54 gap and 46 of text, 300 scaled units
     * in all. If scalePx returned its argument unchanged on a 1920-pixel screen, the margin would
     * be (1920 - 300) / 2 = 810.
     */
    private void initUploadViews() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (Utils.getScreenHeight() - Utils.scalePx(200) - Utils.scalePx(46) - Utils.scalePx(54))/2;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uploadLayout = new RelativeLayout(getContext());
        // Ids 1 to 3 let the BELOW rule on the status text point at the icon's id 2.
        uploadLayout.setId(1);
        addView(uploadLayout,layoutParams);

        layoutParams = new LayoutParams(Utils.scalePx(200),Utils.scalePx(200));
        layoutParams.addRule(CENTER_HORIZONTAL);
        statusIcon = new ImageView(mContext);
        statusIcon.setImageResource(R.drawable.share_state_uploading);
        statusIcon.setId(2);
        uploadLayout.addView(statusIcon,layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,Utils.scalePx(46));
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(BELOW,2);
        layoutParams.topMargin = Utils.scalePx(54);
        statusText = new TextView(mContext);
        statusText.setText(sharingText);
        statusText.setTextSize(17);
        statusText.setTextColor(0xffffffff);
        statusText.setId(3);
        uploadLayout.addView(statusText,layoutParams);
    }

    /**
     * The button is anchored to the bottom and stays hidden until showViewButton runs after the
     * slide animation.
     */
    private void initViewButton() {
        layoutParams = new LayoutParams(Utils.scalePx(322),Utils.scalePx(106));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.scalePx(356);
        viewEventButton = new RelativeLayout(getContext());
        viewEventButton.setBackgroundResource(R.drawable.loginweixin_rect);
        viewEventButton.setOnClickListener(clickListener);
        addView(viewEventButton,layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        viewEventText = new TextView(getContext());
        viewEventText.setText("查看活动");
        viewEventText.setGravity(Gravity.CENTER);
        viewEventText.setTextColor(0xB3FFFFFF);
        viewEventText.setTextSize(15);
        viewEventButton.addView(viewEventText,layoutParams);
        viewEventButton.setOnClickListener(clickListener);
        viewEventButton.setVisibility(View.GONE);
        viewEventText.setVisibility(View.GONE);
    }

    //分享成功
    public void onShareSuccess() {
        PLog.verbose(TAG, "----1111 ShareSuccess()");
        TongJi.trackEvent(shareSuccessEventName);
        rootView.setClickable(true);
        statusIcon.setImageResource(R.drawable.share_state_success);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("分享成功！");

        // Success closes after 1500 ms by default, but after only 1 ms for channels 1008 and 1009.
        int time = 1500;
        if (1009 == shareChannel) {
            time = 1;
        }
        if (1008 == shareChannel) {
            time = 1;
        }

        shareFinished = true;
        if (pageType != 1007) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If back was already handled, clickListener is null by now and the delayed
                    // close does nothing, so the page is not popped twice.
                    if (clickListener != null) {
                        clickListener.onClick(rootView);
                    }
                }
            }, time);
        } else {
            backText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            //状态区域原来的上边距
            int height0 = (Utils.getScreenHeight()-Utils.scalePx(200)-Utils.scalePx(46)-Utils.scalePx(54))/2;
            PLog.verbose(TAG,"height0 = "  + height0);

            //状态区域的新上边距，之后从原位置滑动过去
            int height1 = Utils.scalePx(332);
            PLog.verbose(TAG,"height1 = "  + height1);

            // Changes the existing params in place so the block's resting place becomes height1.
            layoutParams = (RelativeLayout.LayoutParams) uploadLayout.getLayoutParams();
            layoutParams.topMargin = height1;

            // The slide starts offset by height0 - min(height0, height1) and ends at zero. For
            // example, height0 = 810 and height1 = 332 start it 478 pixels lower, so it appears to
            // glide up from its old spot. When height1 ≥ height0 the offset is 0 and there is no
            // visible slide.
            slideUploadView(height0-(height1>height0?height0:height1));
        }
    }

    //分享失败
    private void onShareFailed() {
        if (10000 == shareChannel) {
        } else if (10001 == shareChannel) {
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PLog.verbose(TAG, "----ShareFail()");
                rootView.setClickable(true);
                statusIcon.setImageResource(R.drawable.share_state_fail);
                statusIcon.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("分享失败！");
                shareFinished = true;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickListener != null) {
                            clickListener.onClick(rootView);
                        }
                    }
                }, 1500);
            }
        });
    }

    /**
     * A root or back-button click nulls the listener before going back, so pending delayed closes
     * become no-ops. An event-button click opens a browser overlay over a fresh screenshot and
     * needs mContext to be an Activity for the cast.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rootView) {
                PLog.verbose(TAG, "ShareStatePage.OnClickListener");
                clickListener = null;
                MainActivity.instance.onBackPressed();
            } else if(v == backButton){
                clickListener = null;
                MainActivity.instance.onBackPressed();
            }  else if (v == viewEventButton) {
                StringBuffer buffer = new StringBuffer("https://events.example/m.php?r=index/event");
                // For example, the topic " #abc# " becomes "abc" before encoding.
                String tempTopic = topic.trim().replace("#","");
                //标题以gb2312编码
                String encode = tempTopic;
                try {
                    // If gb2312 is unsupported, the exception is only printed and the unencoded
                    // topic is used.
                    encode = URLEncoder.encode(tempTopic, "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append("&title=").append(encode);
                // The access token is appended last so the log line below can cut at its marker.
                buffer.append("&assign_user_id=").append("1");
                buffer.append("&poco_id=").append(Configure.getPocoId());
                buffer.append("&expire_time=").append(Configure.getExpireTime());
                buffer.append("&access_token=").append(Configure.getAccessToken());
                String url = buffer.toString();
                //日志中不输出access_token
                PLog.verbose("pageShare", "url:-----------------"+url.substring(0, url.lastIndexOf("&access_token="))+"---------------");
                BrowserPage browser = new BrowserPage(mContext);
                browser.setPageData(ScreenCutUtils.captureScreen((Activity) mContext), url);
                MainActivity.instance.showOverlayPage(browser);
            }
        }
    };

    /**
     * The offset animates from height to 0 over 800 ms. setFillAfter keeps the end state, and the
     * end callback is what reveals the event button.
     */
    private void slideUploadView(int height){
        TranslateAnimation slideAnimation = new TranslateAnimation(0,0,height,0);
        slideAnimation.setDuration(800);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showViewButton();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideAnimation.setFillAfter(true);
        uploadLayout.startAnimation(slideAnimation);
    }

    /**
     * The shared-interpolator set scales the button from 0 to 1.1 about its centre while fading it
     * in over 800 ms. Without fill-after, the button returns to normal size when the set ends.
     */
    private void showViewButton() {
        viewEventButton.setVisibility(VISIBLE);
        viewEventText.setVisibility(VISIBLE);


        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation anim = new ScaleAnimation(0, 1.1f, 0, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        anim.setFillBefore(true);
        animationSet.addAnimation(anim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(800);
        alphaAnim.setStartOffset(0);
        animationSet.addAnimation(alphaAnim);

        viewEventButton.startAnimation(animationSet);
    }

    @Override
    public void onClose() {
        PLog.verbose(TAG, "----onClose()");
    }

    @Override
    public void onRestore() {
        PLog.verbose(TAG, "----onRestore()");
    }

    /**
     * Returns true to consume the back key while canGoBack is false. Otherwise it nulls
     * clickListener so queued auto-closes do nothing, and returns false.
     */
    @Override
    public boolean handleBack() {

        if (canGoBack) {
            PLog.verbose(TAG, "---111-handleBack()");
            clickListener = null;
            //还原硬件加速
            if (shareChannel == 1005) {
                try {
                    // The flag constant and setFlags are looked up by reflection and getInt(null)
                    // reads the static value. Any failure is only logged and does not stop the
                    // back action.
                    Field field = WindowManager.LayoutParams.class
                            .getField("FLAG_HARDWARE_ACCELERATED");

                    if (field != null) {
                        int Flag_HardwareAccelerated = field.getInt(null);

                        Method method = Window.class.getMethod("setFlags", int.class, int.class);
                        if (method != null) {
                            method.invoke(MainActivity.instance.getWindow(), Flag_HardwareAccelerated, Flag_HardwareAccelerated);
                        }

                    }
                    PLog.verbose(TAG, "----添加硬件加速成功");
                } catch (Exception e) {
                    PLog.verbose(TAG, "----添加硬件加速失败");
                }
            }
            return false;
        }else{
            return true;
        }
    }

    @Override
    public boolean onActivityStopped() {
        PLog.verbose(TAG, "----onActivityStopped");
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        PLog.verbose(TAG, "----onActivityPaused");
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        PLog.verbose(TAG, "----onActivityDestroyed");
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        PLog.verbose(TAG, "----onActivityStarted");
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Hides any open soft keyboard whenever the activity resumes.
        Utils.hideSoftInput(mContext, getApplicationWindowToken());
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the manager's getQzoneBlog() object only when that object
        // exists.
        if (mShareManager.getQzoneBlog() != null) {
            mShareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        // Key events are never handled here and always pass through.
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }
}
