/*
 * Runs the overlay for a template locked behind a share: a first view on a sliding layer shows the
 * preview and close button, a second view rises from the bottom, and an uploading panel can
 * replace both. Slide animations move between these views; their end handlers post short delayed
 * tasks on handler that clear the busy flag handleBack sets, so back presses are swallowed
 * mid-transition. downloadStyleRes starts or reattaches a StyleResDownLoad kept on templatePreview
 * and drives a spinner on the preview image.
 */
package cn.garmevio.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

/**
 *
 * 模板分享锁
 */

public class UnlockSharePage extends RelativeLayout implements IPage {
    /**
     * Read by downloadStyleRes for the network check, the toast and the new StyleResDownLoad.
     */
    private Context context;
    String logTag = getClass().getName();

    TemplatePreview templatePreview;   //分享哪里来的模板信息参数
    previewDic previewInfo;

    private RelativeLayout slideLayer;
    private RelativeLayout firstView;  // 第一个界面
    private RelativeLayout secondView; // 第二个界面

    ImageButton unlockBgButton;  // unlock_bg  透明button
    ImageView unlockPreview;  // 预览图 unlock_preview
    ImageView loadingImage;  //显示loading表情图

    ImageView backButton;  //关闭

    ImageButton secondButton;  // 返回第一个界面
    private ImageButton secondCloseButton;

    private RelativeLayout uploadingLayout;
    private ImageView uploadingIcon;   //显示loading表情图
    private TextView uploadingText;  // 分享中...


    int unlockState;       //1.锁状态已解除      2. 锁状态未解除

    /**
     * Invoked with backButton or secondButton as the clicked view; cleared when handleBack lets
     * the page close.
     */
    private View.OnClickListener backCallback;

    /**
     * Runs the short delayed tasks after slide-out animations and the preview loader's view
     * updates.
     */
    Handler handler;
    /**
     * Set by the close button; when the first view finishes sliding out, the page leaves instead
     * of showing the second view.
     */
    boolean exitRequested;

    /**
     * Optional outside listener; each download event is forwarded to it after the page updates its
     * own views.
     */
    private StyleResDownLoad.DownCallback downCallback;
    private Bitmap screenBitmap;
    /**
     * Set by handleBack and cleared only in the delayed tasks at the end of exitFirstView2 and
     * exitSecondView; while true, back presses are swallowed.
     */
    private boolean busy;

    protected UnlockSharePage() {
        super(null);
    }


    /**
     * @return  返回各分享页面的提示文案
     */
    private String getTip() {
        // Used when previewInfo is null, so the tip then takes the WeiChatFriends wording.
        String platform = "WeiChatFriends";
        if (previewInfo != null) {
            platform = previewInfo.getPreviewLock();
        }

        // Comparing from the literal keeps a null lock value from throwing; null or unrecognised
        // keys fall to the generic last message, while for example "appComment" asks for a
        // five-star store rating instead of a share.
        if ("WeiChat".equals(platform)) {
            return "分享到" + "微信好友" + '\n' + "就能激活这个模板哦";
        } else if ("WeiChatFriends".equals(platform)) {
            return "分享到" + "微信朋友圈" + '\n' + "就能激活这个模板哦";
        } else if ("Sina".equals(platform)) {
            return "分享到" + "新浪微博" + '\n' + "就能激活这个模板哦";
        } else if ("QQSpace".equals(platform)) {
            return "分享到" + "QQ空间" + '\n' + "就能激活这个模板哦";
        } else if ("Poco".equals(platform)) {
            return "分享到" + "POCO" + '\n' + "就能激活这个模板哦";
        } else if ("Instagram".equals(platform)) {
            return "分享到" + "Instagram" + '\n' + "就能激活这个模板哦";
        } else if ("appComment".equals(platform)) {
            return "到应用市场给个五星评价" + '\n' + "就能激活这个模板哦";
        } else {
            return "分享到" + "微博" + '\n' + "就能激活这个模板哦";
        }
    }

    /**
     *
     * @param tp  模板信息
     * @param iv  预览图
     */
    final void downloadStyleRes(final TemplatePreview tp, final ImageView iv, final boolean start) {
        // One callback per call; it drives the spinner on iv, mirrors events to downCallback and
        // is either handed to a new download or swapped into the running one.
        final StyleResDownLoad.DownCallback callback = new StyleResDownLoad.DownCallback() {
            @Override
            public void onStart() {
                PLog.verbose("StyleResDownLoad111", "start()");
                iv.setImageResource(R.drawable.choosepreviewloadinganimation);

                AnimationSet animationSet = new AnimationSet(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                rotateAnimation.setDuration(800);
                // 1000 repeats after the first 800 ms turn give 1001 turns, about 800 seconds,
                // unless success or failure clears it first.
                rotateAnimation.setRepeatCount(1000);
                animationSet.addAnimation(rotateAnimation);
                iv.startAnimation(animationSet);

                if (downCallback != null) downCallback.onStart();
            }

            @Override
            public void onSuccess() {
                PLog.verbose("StyleResDownLoad111", "success()");
                PLog.verbose("StyleResDownLoad111", " " + templatePreview.toString());
                iv.clearAnimation();
                iv.setVisibility(View.INVISIBLE);
                // Passes backButton as the clicked view, the same call handleBack makes while the
                // first view is showing.
                if (backCallback != null) {
                    backCallback.onClick(backButton);
                }

                if (downCallback != null) downCallback.onSuccess();

                // Detaches and forgets the finished task, so a later start request can create a
                // new one.
                if(templatePreview.mStyleResDownLoad != null) {
                    templatePreview.mStyleResDownLoad.setCallback(null);
                    templatePreview.mStyleResDownLoad = null;
                }
            }

            @Override
            public void onFailure() {
                PLog.verbose("StyleResDownLoad111", "fail()");
                iv.clearAnimation();
                // mStyleResDownLoad is left set here, so a later call with start true creates no
                // new task while it remains.
                iv.setImageResource(R.drawable.choosepreviewdownbutton);
                if (downCallback != null) downCallback.onFailure();
            }
        };

        // Only two cases act: start with no task queued creates one, and start false with a task
        // queued reattaches; the other two combinations do nothing.
        if(start && templatePreview.mStyleResDownLoad == null)  //开始下载
        {
            // With no network no task is created and mStyleResDownLoad stays null, so the next
            // click can try again.
            if(!NetWorkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context,"无网络连接,无法下载！",Toast.LENGTH_LONG).show();
            }
            else {
                PLog.verbose(logTag,"创建新的下载任务并添加到队列");
                templatePreview.mStyleResDownLoad = new StyleResDownLoad(context,tp,callback);
            }
        }
        else if(!start && templatePreview.mStyleResDownLoad != null)   //已在下载队列中，更新回调
        {
            PLog.verbose(logTag,"该下载任务在下载队列中  " +
                    "更新回调监听即可");
            templatePreview.mStyleResDownLoad.setCallback(callback);
            // Called directly so the new view shows the spinner and downCallback hears onStart
            // right away.
            callback.onStart();
        }
    }


    /**
     * Shows the panel that replaces both views after exitSecondView(false); it only sets views and
     * starts no upload.
     */
    private void showUploading() {
        //显示uploading 页面
        uploadingLayout.setVisibility(VISIBLE);

        //显示loading图片
        uploadingIcon.setImageResource(R.drawable.share_state_uploading);
        uploadingText.setText("分享中...");
    }


    /**
     * 第一个页面由顶部动画移入
     */
    final void showFirstViewFromTop() {

        AnimationSet animationSet = new AnimationSet(true);

        slideLayer.setVisibility(VISIBLE);
        // Starts the layer its own height plus its top offset higher, so its bottom edge begins at
        // the screen's top. Example: top 200 and height 800 give a start offset of -1000, drawing
        // it from -800 to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                -slideLayer.getHeight() - slideLayer.getTop(), 0);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close button becomes clickable only once the layer has fully arrived.
                backButton.setClickable(true);
            }
        });

        slideLayer.startAnimation(animationSet);
    }

    /**
     * Slides the layer down by the screen height minus its top, so its top edge ends at the screen
     * bottom; with a 1920 screen and top 200 it moves 1720.
     */
    public void exitFirstView2() {
        PLog.verbose(logTag, "exitFirstView()");
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                0, Utils.getScreenHeight() - slideLayer.getTop());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PLog.verbose(logTag, "exitFirstView()--onAnimationEnd");
                // Hides the first view so handleBack no longer routes back presses to it.
                firstView.setVisibility(INVISIBLE);
                // After 50 ms this clears busy, then either hands the back press to the activity
                // when exitRequested is set or brings in the second view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        if (exitRequested) {
                            PLog.verbose(logTag, "exitFirstView()--调用onBackPressed()");
                            MainActivity.instance.onBackPressed();
                        } else {
                            showSecondView();
                        }
                    }
                }, 50);
            }
        });
        slideLayer.startAnimation(animationSet);
    }

    public void showFirstView() {
        //由底部动画移入，显示第一个界面
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Utils.getScreenHeight() - slideLayer.getTop(), 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);

        firstView.setVisibility(VISIBLE);
        // The close button stays hidden until the slide ends, so it can't be tapped mid-animation.
        backButton.setVisibility(INVISIBLE);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backButton.setVisibility(VISIBLE);
            }
        });

        slideLayer.startAnimation(animationSet);
    }


    private void showSecondView() {
        AnimationSet animationSet = new AnimationSet(true);
        //显示第二页面底部
        secondView.setVisibility(VISIBLE);
        secondButton.setClickable(true);
        secondCloseButton.setClickable(true);
        // An offset equal to its own height starts it just below where it rests.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, secondView.getHeight(), 0);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        secondView.startAnimation(animationSet);
    }

    /**
     * showFirst true returns to the first view; false hides both views and shows the uploading
     * panel instead.
     */
    public void exitSecondView(final boolean showFirst) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, secondView.getHeight());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                secondView.setVisibility(INVISIBLE);
                secondButton.setClickable(false);
                secondCloseButton.setClickable(false);
                // After 20 ms this clears busy before picking the next view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        if (showFirst) {
                            showFirstView();
                        } else {
                            firstView.setVisibility(INVISIBLE);
                            secondView.setVisibility(INVISIBLE);
                            secondButton.setClickable(false);
                            secondCloseButton.setClickable(false);
                            showUploading();
                        }
                    }
                }, 20);
            }
        });

        secondView.startAnimation(animationSet);
    }


    /**
     * No cleanup on close; the screen bitmap is recycled only through handleBack.
     */
    @Override
    public void onClose() {

    }


    /**
     * This and the other activity hooks below return false and do at most a log line.
     */
    @Override
    public boolean onActivityResumed() {
        PLog.verbose(logTag, "  跳转返回     onActivityResumed ---  ");
        return false;
    }

    @Override
    public boolean onActivityPaused() {

        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean handleBack() {
        // A back press during a transition is swallowed; otherwise busy is set until a slide-out
        // task clears it.
        if(busy)
        {
            return true;
        }
        else
        {
            busy = true;
        }
        // A null backCallback skips both view cases, so the page falls to the final branch even
        // with a view showing.
        if (backCallback != null && firstView != null && firstView.getVisibility() == VISIBLE){
            PLog.verbose(logTag, "mFirstView.getVisibility() == VISIBLE");
            backCallback.onClick(backButton);
        } else if (backCallback != null && secondView != null && secondView.getVisibility() == VISIBLE){
            PLog.verbose(logTag, "mSecView.getVisibility() == VISIBLE");
            backCallback.onClick(secondButton);
        } else {
            PLog.verbose("StyleResDownLoad", "返回上一页之前，回调置空");
            // Detaches the page's listener but leaves any running download in place on
            // templatePreview.
            if (templatePreview.mStyleResDownLoad != null) {
                templatePreview.mStyleResDownLoad.setCallback(null);
            }
            backCallback = null;
            recycleScreenBitmap();
            // False only here, after the listener, back callback and bitmap are dropped; the two
            // handled cases and the busy case return true.
            return false;
        }
        return true;
    }

    private void recycleScreenBitmap() {
        // Nulling after recycle makes a second call do nothing.
        if(screenBitmap!=null) {
            if (screenBitmap != null && !screenBitmap.isRecycled()) {
                screenBitmap.recycle();
                screenBitmap = null;
            }
            PLog.verbose(logTag,"recycledScreenBmp()");
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        PLog.verbose(logTag, "  跳转返回      onActivityResult ---  ");
        return false;
    }

    @Override
    public void onRestore() {

    }
}
