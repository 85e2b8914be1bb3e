/*
 * Shows a template over a screenshot of the screen below it. From the template's detail panel, the
 * user moves to an unlock panel, where the template is unlocked by sharing to a platform, by an
 * app-market review or by spending credit, and then its resources are downloaded. Construction
 * runs setTemplate and initViews, which read the template's first preview entry, pick the share
 * type, and either show the lock button or attach to a running download. The backToClose flag is
 * shared by the click listener, the animations and handleBack, and decides whether leaving the
 * detail panel closes the page or reveals the unlock panel. A share starts in unlockByShare and
 * ends in onShareSuccess or onShareFail, reached through UnlockShareCallback, the three-second
 * timeout message on the handler, or onActivityResumed; success stores the unlocked state and
 * starts the download.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.anim.SimpleAnimationListener;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageModelList.OpenCloseListener;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ResourceStringUtil;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.percent.PercentRelativeLayout;

import java.io.File;
import java.util.List;

/**
 * As an IPage it is driven by the host through handleBack and the onActivity callbacks; every view
 * field is filled by initViews during construction, before any listener or posted step can run.
 */
public class UnlockSharePage extends RelativeLayout implements IPage {
    /**
     * Context given at construction; used for toasts, inflating, network checks, the share manager
     * and the market intent.
     */
    private Context context;
    // 解锁功能页状态信息布局
    private LinearLayout stateLayout;
    /**
     * Status block shown while a share is pending and after it succeeds; showSharingState picks
     * its icon and text.
     */
    private ImageView stateImage;
    private TextView stateText;
    // 模板解锁面板的根布局
    private PercentRelativeLayout unlockLayout;
    // 解锁面板下载/解锁按钮
    private RelativeLayout downloadLayout;
    /**
     * The icon inside downloadLayout; it is made non-clickable so taps reach downloadLayout, and
     * it doubles as the spinner that startResDownload rotates during a download.
     */
    private ImageButton downloadButton;
    // 解锁分享面板
    private LinearLayout shareRootLayout;
    /**
     * Tapping unlockShareLayout starts the share path; shareTipsText names the platform the
     * template's lock asks for.
     */
    private RelativeLayout unlockShareLayout;
    private TextView shareTipsText;
    // 解锁积分面板
    private LinearLayout integralRootLayout;
    /**
     * Tapping unlockIntegralLayout starts the credit path; integralText shows the balance or a
     * login prompt and is shaken when the balance is under 60.
     */
    private RelativeLayout unlockIntegralLayout;
    private TextView integralText;
    // 模板详情面板布局
    private PercentRelativeLayout infoLayout;
    /**
     * Hidden while a share state is shown, and not clickable until the enter animation ends.
     */
    private ImageButton backButton;
    /**
     * loadingImage spins until the preview bitmap is set; the share button ignores taps until it
     * is GONE.
     */
    private ImageView templateImage, loadingImage;
    private TextView titleText, descText, fontTipsText;
    // 从模板详情页传递过来的需要解锁或下载的模板的相关信息
    private TemplatePreview template;
    /**
     * First preview entry of the template's resource list, or null when there is none; its lock
     * field drives shareType and the lock button, and onShareSuccess writes "none" into it.
     */
    private previewDic previewInfo;
    // 要分享的类型
    private int shareType = -1;
    // 模板所需字库是否需要下载
    private boolean needFontDown;
    //传递过来的屏幕截图
    private Bitmap screenBitmap;
    //字库文件下载大小提示
    private String fontSizeText = "3.2M";
    //模板资源下载接口
    private StyleResDownLoad.DownCallback2 downCallback;
    // 开/闭页面监听
    private OpenCloseListener openCloseListener;
    /**
     * Bound to the thread that built the page; it carries the share timeout (what 33), the delayed
     * animation and panel steps, and the UI updates posted from the preview-loading thread, and it
     * is also handed to the credit request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 33:// 分享超时
                    // After onActivityPaused has run the timeout does nothing, leaving the outcome
                    // to the share callback or to onActivityResumed.
                    if (!paused) {
                        // shareFinished still false means no callback arrived within the delay;
                        // the share counts as failed and the callback is detached so a late result
                        // cannot also run.
                        if (!shareFinished) {
                            onShareFail();
                            if (shareManager != null) {
                                shareManager.setShareCallback(null);
                            }
                            shareCallback = null;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * NEED_UNLOCK until the template is unlocked by share or credit, or is found not to be locked;
     * NEED_DOWNLOAD makes the main button start the download and changes how a finished download
     * treats the icon.
     */
    private int unlockState = UnlockSharePage.NEED_UNLOCK;
    private static final int NEED_UNLOCK = 1;
    private static final int NEED_DOWNLOAD = 2;
    // BACK键常量记录
    private boolean backToClose = true;
    // 分享成功/失败的标志位
    private boolean shareSucceeded = false;
    // 分享回调是否已返回
    private boolean shareFinished;
    /**
     * Set by onActivityPaused and read by the share timeout.
     */
    private boolean paused = false;
    // 是否是应用评论
    private boolean isAppComment = false;
    // 是否已打开应用市场页面
    private boolean marketOpened = false;
    // 解锁按钮事件监听
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id for the four clickable areas; the same listener is called
            // directly with backButton when a download succeeds, and it is set to null in
            // handleBack.
            switch (v.getId()) {
                //解锁页下载按钮事件监听
                case R.id.unlock_share_page_rl_download_or_unlock:
                    // A locked template moves on only when its preview image file exists locally
                    // or the unlock is an app review; backToClose false makes playExitAnim end in
                    // showUnlockPanel instead of closing.
                    if (unlockState == UnlockSharePage.NEED_UNLOCK) {
                        if ((previewInfo != null && FileUtils.fileExists(previewInfo.getPreviewImage())) || shareType == 1008) {
                            backToClose = false;
                            playExitAnim();
                        }
                    } else if (unlockState == UnlockSharePage.NEED_DOWNLOAD) {
                        // Already unlocked: down=true creates a download task only if the template
                        // has none, so repeated taps do not start a second one.
                        backToClose = false;
                        Log.d("UnlockSharePage", "onClick: mUnlockState == NEED_DOWNLOAD");
                        startResDownload(template, downloadButton, true);
                    }
                    break;
                // 解锁页返回按钮事件监听
                case R.id.unlock_share_page_ib_back:
                    // With backToClose set, the detail panel slides out and handleBack detaches
                    // the page; backToClose stays true, so the end of the animation then calls the
                    // activity's onBackPressed.
                    if (backToClose) {
                        playExitAnim();
                        handleBack();
                    } else {
                        // Otherwise the unlock panel is showing, so it slides away and the detail
                        // panel returns.
                        backToClose = true;
                        hideUnlockPanel(true);
                    }
                    break;
                //解锁页通过分享来解锁
                case R.id.unlock_share_page_rl_unlock_share:
                    // Taps are ignored while the preview is still loading; with network and a
                    // known shareType, the unlock panel hides and, through hideUnlockPanel(false),
                    // unlockByShare runs after the animation.
                    if (loadingImage.getVisibility() == View.GONE) {
                        if (!NetWorkUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            if (shareType != -1) {
                                hideUnlockPanel(false);
                            }
                        }
                    }
                    break;
                // 解锁页通过积分来解锁
                case R.id.unlock_share_page_rl_unlock_integral:
                    // Without a login, a login overlay is shown over a background built from a
                    // capture of this page; after login the credit tap is replayed with
                    // callOnClick, which then takes the logged-in branch.
                    if (!Configure.refreshPocoLogin()) {
                        Bitmap blurBitmap = Utils.getBackgroundBitmap(ScreenCutUtils.captureView(UnlockSharePage.this));
                        HomeLoginPage loginPage = new HomeLoginPage(getContext(), blurBitmap);
                        loginPage.setOnLoginListener(new OnShareLoginListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onLoginSuccess() {
                                unlockIntegralLayout.callOnClick();
                                integralText.setVisibility(View.GONE);
                            }
                        });
                        MainActivity.instance.showOverlayPageTagged(loginPage, HomeLoginPage.class.getSimpleName());
                    } else {
                        // A balance under 60 shakes the message instead of sending a request; an
                        // empty balance string skips this check and the request is sent.
                        if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().mCredit) && Integer.parseInt(UserInfoManager.getUserInfo().mCredit) < 60) {
                            SlibTransAnimation.shake(integralText, 1000, null);
                        } else {
                            if (!creditRequesting) {
                                // Sends the current user's id and access token with the template's
                                // tracking id; the result arrives in callback and is cast to
                                // CreditConsumerInfo.
                                CreditRequest.requestCreditConsumeAsync(handler, new RequestCallback() {
                                    @Override
                                    public void callback(Object object) {
                                        handleCreditResult((CreditConsumerInfo) object);
                                    }

                                    // Code 0 means the credit was spent: the returned balance is
                                    // saved and the page goes straight to NEED_DOWNLOAD, with the
                                    // detail panel back and the download started; a null result
                                    // only clears creditRequesting.
                                    public void handleCreditResult(CreditConsumerInfo info) {
                                        creditRequesting = false;
                                        if (info != null && info.mCode == 0) {
                                            Log.d("UnlockSharePage", "callback: the credit consumer info -> " + info.toString());
                                            // The stored balance is replaced only when the
                                            // response carries a non-empty value.
                                            if (!info.integral.isEmpty()) {
                                                Configure.setPocoIntegral(String.valueOf(info.integral));
                                                Configure.saveConfig(context);
                                            }
                                            TongJi.trackEvent("模板解锁/积分免解锁");
                                            // 积分解锁成功，直接开始下载
                                            downloadButton.setImageResource(R.drawable.choosepreviewloadinganimation);
                                            unlockState = NEED_DOWNLOAD;
                                            unlockLayout.setVisibility(View.INVISIBLE);
                                            infoLayout.setVisibility(View.VISIBLE);
                                            // From here, back or a finished download closes the
                                            // page instead of returning to the unlock panel.
                                            backToClose = true;
                                            startResDownload(template, downloadButton, true);
                                        } else {
                                            if (info != null) {
                                                // A failed response shows its own message, or a
                                                // default one when the message is empty.
                                                Toast.makeText(context, TextUtils.isEmpty(info.mMsg) ? "积分解锁失败" : info.mMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }, UserInfoManager.getUserInfo().userId, UserInfoManager.getUserInfo().accessToken, 1048, new String[]{"jianpin", "JNETemplate", template.getFile_tracking_id()});
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Cleared when a credit result is handled; the request is sent only while it is false.
     */
    private boolean creditRequesting = false;// 积分解锁的请求状态变量, 防止解锁系统同时响应两次请求
    // 分享回调
    private ShareManager2 shareManager;
    /**
     * A non-null value marks a share whose result has not been handled yet; each outcome sets it
     * to null, and unlockByShare creates a new one when needed.
     */
    private UnlockShareCallback shareCallback = new UnlockShareCallback();

    /**
     * Builds the whole view tree at once through setTemplate. downCallback is assigned first
     * because setTemplate can attach to a running download and call its onStart, which forwards to
     * downCallback, before the constructor returns.
     */
    public UnlockSharePage(Context context, TemplatePreview template, Bitmap bmp, StyleResDownLoad.DownCallback2 downCallback) {
        super(context);
        this.context = context;
        this.downCallback = downCallback;
        setTemplate(template, bmp);
    }

    public UnlockSharePage(Context context, TemplatePreview template, Bitmap bmp, StyleResDownLoad.DownCallback2 downCallback, OpenCloseListener openCloseListener) {
        this(context, template, bmp, downCallback);
        // Assigned after the views are built, which is early enough because onPageOpen fires only
        // when the posted enter animation ends.
        this.openCloseListener = openCloseListener;
    }

    /**
     * 传入需要解锁的相关信息
     *
     * @param inInfo 需要解锁的模板预览页信息
     * @param bmp    当前主界面底层屏幕的截图
     */
    public void setTemplate(TemplatePreview inInfo, Bitmap bmp) {
        // template must not be null, since its resource list is read below without a check.
        // needFontDown is cleared so a template without a font id shows no font hint.
        template = inInfo;
        this.needFontDown = false;
        //字库
        if (template != null && (template.getNeedFontId() != null) && !template.getNeedFontId().trim().isEmpty()) {
            // The required font's own preview record tells whether it still needs downloading and
            // gives its size for the hint.
            TemplatePreview dbTemp = TemplatePreviewUtils.findFontPreview(template.getNeedFontId());
            if (dbTemp != null) {
                // The size below becomes megabytes with one decimal. Integer-dividing bytes by
                // 1024 gives kilobytes, dividing by 102.4 gives tenths of a megabyte, and rounding
                // then dividing by 10 leaves one decimal. For 3355443 bytes: 3276, then 31.99,
                // rounded to 32, giving "3.2M". Without a font record the default "3.2M" stays.
                this.needFontDown = dbTemp.getNeedDown();
                //保留小数点后一位小数
                fontSizeText = (float) Math.round(dbTemp.getSize().intValue() / 1024 / 102.4f) / 10 + "M";
            }
        }

        screenBitmap = bmp;
        // Only the first resource entry's preview data is used; an empty list or an entry without
        // preview data leaves previewInfo unchanged.
        List<res_arr> datas = template.getRes_arr();
        if (datas != null && datas.size() > 0) {
            if (datas.get(0).getPreviewDic() != null) {
                this.previewInfo = datas.get(0).getPreviewDic();
            }
        }
        // Views are built after template, screenBitmap and previewInfo are set, because initViews
        // reads all three.
        initViews();
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        // The screenshot becomes the page background, so the page appears over the screen it was
        // opened from; with no screenshot a fixed background is used.
        if (screenBitmap != null) {
            Drawable bg = Utils.bitmapToDrawable(screenBitmap);
            if (bg != null) {
                setBackgroundDrawable(bg);
            }
        } else {
            setBackgroundResource(R.drawable.listpage_bg);
        }
        addView(inflate(context, R.layout.unlock_share_page, null));
        //详情页返回按钮
        backButton = (ImageButton) findViewById(R.id.unlock_share_page_ib_back);
        backButton.setOnClickListener(clickListener);
        // Back stays inert until playEnterAnim ends, so it cannot start the exit animation while
        // the detail panel is still sliding in.
        backButton.setClickable(false);
        // 详情页详细信息
        infoLayout = (PercentRelativeLayout) findViewById(R.id.unlock_share_page_percent_rl_info);
        templateImage = (ImageView) findViewById(R.id.unlock_share_page_iv_template);
        titleText = (TextView) findViewById(R.id.unlock_share_page_tv_template_title);
        if (previewInfo != null) {
            titleText.setText(previewInfo.getPreviewTitle());
        }
        descText = (TextView) findViewById(R.id.unlock_share_page_tv_template_desc);
        if (previewInfo != null) {
            descText.setText(previewInfo.getPreviewDescriptions());
        }
        fontTipsText = (TextView) findViewById(R.id.unlock_share_page_tv_font_tips);
        if (needFontDown) {
            fontTipsText.setVisibility(View.VISIBLE);
            fontTipsText.setText(ResourceStringUtil.getString(context, R.string.unlock_share_page_font_tips, fontSizeText));
        }
        // 下载/解锁按钮
        downloadLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_rl_download_or_unlock);
        downloadLayout.setOnClickListener(clickListener);
        downloadButton = (ImageButton) findViewById(R.id.unlock_share_page_ib_download_or_unlock);
        downloadButton.setClickable(false);
        // The template counts as locked only when the template switch is on and its lock field
        // holds something other than "none"; otherwise it is treated as unlocked.
        if (Configure.isTemplateSwitchOn() && (previewInfo != null) && (previewInfo.getPreviewLock() != null) && !previewInfo.getPreviewLock().isEmpty() && !previewInfo.getPreviewLock().equals("none")) {
            downloadButton.setImageResource(R.drawable.choosepreviewlockbutton);
            unlockState = UnlockSharePage.NEED_UNLOCK;
        } else {
            downloadButton.setImageResource(R.drawable.choosepreviewdownbutton_2);
            // down=false only rejoins a download task already attached to the template, calling
            // onStart so the spinner shows; with no task, the plain download icon stays until the
            // button is tapped.
            startResDownload(template, downloadButton, false);
            unlockState = UnlockSharePage.NEED_DOWNLOAD;
        }
        loadingImage = (ImageView) findViewById(R.id.unlock_share_page_iv_loading);
        // 解锁页主布局
        unlockLayout = (PercentRelativeLayout) findViewById(R.id.unlock_share_page_percent_rl_unlock);
        // 分享根布局
        shareRootLayout = (LinearLayout) findViewById(R.id.unlock_share_page_ll_share_root);
        unlockShareLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_rl_unlock_share);
        unlockShareLayout.setOnClickListener(clickListener);
        shareTipsText = (TextView) findViewById(R.id.unlock_share_page_tv_share_tips);
        // getShareTips also sets shareType and isAppComment, which the share button and
        // unlockByShare depend on.
        shareTipsText.setText(getShareTips());
        // 积分根布局
        integralRootLayout = (LinearLayout) findViewById(R.id.unlock_share_page_ll_integral_root);
        unlockIntegralLayout = (RelativeLayout) findViewById(R.id.unlock_share_page_rl_unlock_integral);
        unlockIntegralLayout.setOnClickListener(clickListener);
        integralText = (TextView) findViewById(R.id.unlock_share_page_tv_integral);
        // Logged-in users see their balance or the under-60 notice, matching the threshold used
        // when the credit area is tapped; an empty balance counts as 0.
        if (Configure.refreshPocoLogin()) {
            //积分解锁设置积分的时候判断是否登录
            String str = UserInfoManager.getUserInfo().mCredit;
            int value = 0;
            if (str != null && !str.isEmpty()) {
                value = Integer.parseInt(str);
            }

            if (value < 60) {
                integralText.setText("你目前的积分余额不足60！");
            } else {
                integralText.setText("你目前的积分余额为：" + value);
            }
        } else {
            integralText.setText("您还未登录哦！");
        }
        // 分享状态详情
        stateLayout = (LinearLayout) findViewById(R.id.unlock_share_page_ll_state);
        stateImage = (ImageView) findViewById(R.id.unlock_share_page_iv_state);
        stateText = (TextView) findViewById(R.id.unlock_share_page_tv_state);
        //显示动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a short delay rather than run directly, so a layout pass can give
                // infoLayout the height and top that the enter animation reads.
                playEnterAnim();
            }
        }, 4);
        // 显示模板列表预览图
        loadPreviewImage();
    }

    /**
     * 显示模板列表预览图
     */
    private void loadPreviewImage() {
        if (previewInfo != null) {
            if (previewInfo.getPreviewImage() != null) {
                //圆形加载动画实现
                loadingImage.setVisibility(View.VISIBLE);
                // Spins the loading image around its centre without end, one turn per 800 ms,
                // until the bitmap arrives.
                RotateAnimation rotateAnim = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setDuration(800);
                rotateAnim.setRepeatCount(-1);
                loadingImage.startAnimation(rotateAnim);
                // Download and decoding run on a separate thread; only the view changes are posted
                // back through the handler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A remote preview is first saved next to the style json. On success, the
                        // local path is written into previewInfo and the template is saved with
                        // its resources, so the stored record points at the local file.
                        if (previewInfo.getPreviewImage().startsWith("http")) {
                            // For a preview ending in "/cover.jpg" the saved file is "cover.img" under
                            // the style json path; without a dot in the last segment the whole name is used.
                            int nameStart = previewInfo.getPreviewImage().lastIndexOf(File.separator) + 1;
                            int nameEnd = previewInfo.getPreviewImage().lastIndexOf(".");
                            String imgName = previewInfo.getPreviewImage().substring(nameStart, nameEnd < nameStart ? previewInfo.getPreviewImage().length() : nameEnd) + ".img";
                            Log.d("UnlockSharePage", "run: the template image url -> " + (template.getStyleJsonPath() + imgName));
                            // If the download fails, the preview path stays the remote address and
                            // is passed to loadBitmap as it is.
                            if (DownloadUtils.downloadToFilePath(previewInfo.getPreviewImage(), template.getStyleJsonPath() + imgName)) {
                                previewInfo.setPreviewImage(template.getStyleJsonPath() + imgName);
                                TemplatePreviewUtils.saveTemplatePreviewWithResources(template);
                            }
                        }
                        Bitmap bitmap = BitmapFactoryUtils.loadBitmap(context, previewInfo.getPreviewImage(), 1, Bitmap.Config.ARGB_8888, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingImage.clearAnimation();
                                loadingImage.setVisibility(View.GONE);
                                if (templateImage != null)
                                    templateImage.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 根据模板预览信息中的解锁字段来设置分享类型shareType, 并返回解锁提示文字
     */
    private String getShareTips() {
        // Maps the lock field to a share type and a tip, falling back to the moments share when
        // previewInfo is null. For example, "Sina" gives shareType 1005. "none", an unknown value
        // or a null lock reaches the last branch, which keeps shareType at -1, so the share button
        // does nothing while a tip is still shown.
        String str = "WeiChatFriends";
        shareType = -1;
        if (previewInfo != null)
            str = previewInfo.getPreviewLock();
        if ("WeiChat".equals(str)) {
            str = "分享到" + "微信好友" + "就能激活这个模板哦";
            shareType = 10000;
        } else if ("WeiChatFriends".equals(str)) {
            str = "分享到" + "微信朋友圈" + "就能激活这个模板哦";
            shareType = 10001;
        } else if ("Sina".equals(str)) {
            str = "分享到" + "新浪微博" + "就能激活这个模板哦";
            shareType = 1005;
        } else if ("QQSpace".equals(str)) {
            str = "分享到" + "QQ空间" + "就能激活这个模板哦";
            shareType = 10004;
        } else if ("Poco".equals(str)) {
            str = "分享到" + "POCO" + "就能激活这个模板哦";
            shareType = 1007;
        } else if ("Instagram".equals(str)) {
            str = "分享到" + "Instagram" + "就能激活这个模板哦";
            shareType = 1009;
        } else if ("appComment".equals(str)) {
            // A review unlock uses shareType 1008 and sets isAppComment, which sends unlockByShare
            // to the market page and lets onActivityResumed count the return as success.
            str = "到应用市场给个五星评价" + "就能激活这个模板哦";
            shareType = 1008;
            isAppComment = true;
        } else {
            shareType = -1;
            str = "分享到" + "微博" + "就能激活这个模板哦";
        }
        return str;
    }

    /**
     * 打开市场页面进行好评
     */
    private void openMarketPage() {
        // Any failure to start the market activity, such as no app handling the market link, is
        // handled as a failed unlock; marketOpened is set only once the activity has started.
        try {
            Uri uri = Uri.parse("market://details?id=cn.garmevio.jane");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(intent);
            marketOpened = true;
        } catch (Exception e) {
            onShareFail();
        }

    }

    /**
     * Builds a download callback that drives the spinner and forwards every event to downCallback,
     * then acts on down. true creates a new task for the template when none is attached and the
     * network is up; false reattaches to an existing task. down true with a task already attached,
     * or down false with none, does nothing.
     */
    private void startResDownload(final TemplatePreview preview, final ImageView imageView, boolean down) {
        StyleResDownLoad.DownCallback2 callback = new StyleResDownLoad.DownCallback2() {
            @Override
            public void onStart(TemplatePreview inTempInfo) {
                Log.d("UnlockSharePage", "start: download res");
                imageView.setImageResource(R.drawable.choosepreviewloadinganimation);
                AnimationSet set = new AnimationSet(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(800);
                // 1000 repeats of 800 ms keep the icon turning through a long download; onSuccess
                // and onFailure stop it.
                rotateAnimation.setRepeatCount(1000);
                set.addAnimation(rotateAnimation);
                imageView.startAnimation(set);
                if (downCallback != null) {
                    downCallback.onStart(inTempInfo);
                }
            }

            @Override
            public void onSuccess(TemplatePreview inTempInfo) {
                Log.d("UnlockSharePage", "success: download res success and the template info -> " + template.toString());
                imageView.clearAnimation();
                // When unlockState is not NEED_DOWNLOAD the icon is hidden; otherwise backToClose
                // is set, so the simulated back tap that follows closes the page.
                if (unlockState != UnlockSharePage.NEED_DOWNLOAD) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    backToClose = true;
                }
                template.setNeedDown(false);
                template.setDownedSuccess(true);
                // Tapping back in code closes the page or restores the detail panel after the
                // download; clickListener is null once handleBack has run, which keeps this from
                // acting on a closed page.
                if (clickListener != null) {
                    clickListener.onClick(backButton);
                }
                if (downCallback != null) {
                    downCallback.onSuccess(inTempInfo);
                }
                // The finished task is detached and dropped from the template, so a later
                // down=true call creates a new one.
                if (template.mStyleResDownLoad != null) {
                    template.mStyleResDownLoad.setCallback2(null);
                    template.mStyleResDownLoad = null;
                }
            }

            @Override
            public void onFailure(TemplatePreview inTempInfo) {
                Log.d("UnlockSharePage", "fail: dowanload res fail");
                imageView.clearAnimation();
                // A failed download stops the spinner and puts the download icon back.
                imageView.setImageResource(R.drawable.choosepreviewdownbutton_2);
                if (downCallback != null) {
                    downCallback.onFailure(inTempInfo);
                }
            }
        };
        if (down && template.mStyleResDownLoad == null) {
            // Without network only a toast is shown and no task is created.
            if (!NetWorkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
            } else {
                Log.d("UnlockSharePage", "download: res download task -> 创建新的下载任务并添加到队列");
                // The task is stored on the template, where later calls and handleBack find it.
                template.mStyleResDownLoad = new StyleResDownLoad(context, preview, callback);
            }
        } else if (!down && template.mStyleResDownLoad != null) {
            Log.d("UnlockSharePage", "download: res download task -> 该下载任务在下载队列中,更新回调监听即可");
            template.mStyleResDownLoad.setCallback2(callback);
            // onStart is called here so the spinner and downCallback reflect the running task at
            // once.
            callback.onStart(template);
        }
    }

    /**
     * 显示分享状态的界面
     *
     * @param isShowing   true显示分享中的图片和文字, false显示解锁成功的图片和文字
     * @param displayIsOn 分享状态界面开关
     */
    private void showSharingState(boolean isShowing, boolean displayIsOn) {
        // isShowing picks the pending or the unlocked look, and displayIsOn shows or hides the
        // block; either way back is hidden until onShareFail or the post-success step shows it
        // again.
        if (isShowing) {
            stateImage.setImageResource(R.drawable.share_state_uploading);
            stateText.setText("分享中...");
        } else {
            stateImage.setImageResource(R.drawable.choosepreviewunlockersuccessed);
            stateText.setText("你已经成功解锁当前模板！");
        }
        if (displayIsOn) {
            stateLayout.setVisibility(View.VISIBLE);
        } else {
            stateLayout.setVisibility(View.GONE);
        }
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 领取分享通道图文，开始分享
     */
    private void unlockByShare() {
        // Does nothing when shareType is -1. Share text, link and image come from previewInfo, or
        // stay empty when it is null.
        if (shareType != -1) {
            String text = "";
            String url = "";
            String img = "";
            if (previewInfo != null) {
                text = previewInfo.getShareText();
                url = previewInfo.getSharelink();
                img = previewInfo.getPreviewImage();
            }

            // A missing or empty preview file is replaced by a bundled default image:
            // copyAssetToSdcard is called and the default path on the sdcard is used as the share
            // image.
            if (img == null || !new File(img).exists() || new File(img).length() <= 0) {
                AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/Resource/NewStyle/preview_default.img", "Resource/ShareIcon/preview_default.img");
                img = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/NewStyle/preview_default.img";
            }
            // Created on the first share and reused for later attempts.
            if (shareManager == null) {
                shareManager = new ShareManager2(this.context);
            }
            // Sina gets a fixed title plus the share text, the two WeChat types use the share text
            // as title, and other types set only the type.
            if (shareType == 1005) {
                shareManager.setShareType(shareType).setShareTitle("#简拼#").setShareText(text);
            } else if (shareType == 10001 || shareType == 10000) {
                shareManager.setShareType(shareType).setShareTitle(text);
            } else {
                shareManager.setShareType(shareType);
            }
            // If the platform app is not installed, the status block is hidden and the unlock
            // panel comes back, so another way can be chosen.
            if (shareManager.checkPlatformInstalled(shareType)) {
                showSharingState(true, true);
                if (isAppComment) {
                    // For a review the market page opens instead of a share and no timeout is
                    // armed; onActivityResumed settles the result.
                    openMarketPage();
                } else {
                    if (shareCallback == null) {
                        shareCallback = new UnlockShareCallback();
                    }
                    // shareFinished is reset before sharing and the timeout is armed after it, so
                    // the timeout acts only if no callback arrives within 3000 ms and the activity
                    // was not paused.
                    shareFinished = false;
                    shareManager.setShareLink(url).setShareImage(img).setShareCallback(shareCallback).share();
                    handler.sendEmptyMessageDelayed(33, 3000);
                }
            } else {
                Log.d("UnlockSharePage", "unlockByShare: the mBackToClose = " + backToClose);
                stateLayout.setVisibility(View.INVISIBLE);
                unlockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs a non-null previewInfo, which it updates. The lock is set to "none" and saved through
     * the DAO, so the stored preview record no longer counts as locked; the success state shows
     * for a while before the download starts.
     */
    public void onShareSuccess() {
        shareSucceeded = true;
        Log.d("UnlockSharePage", "shareSuccess: unlock success");
        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");
        // 更新数据库
        previewInfo.setPreviewLock("none");
        DblibUtils.getDaoSession().getPreviewDicDao().update(previewInfo);
        showSharingState(false, true);
        downloadButton.setImageResource(R.drawable.choosepreviewloadinganimation);
        int delay = 2000;
        // Instagram and review unlocks switch after 100 ms instead of 2000 ms.
        if (1009 == shareType || 1008 == shareType) {
            delay = 100;
        }
        // 显示分享成功的图片和文字一段时间后切换到下载页面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("UnlockSharePage", "run: 2000ms后切换为下载旋转状态");
                stateLayout.setVisibility(View.INVISIBLE);
                // Switches to the download state: the detail panel returns with back visible and
                // the download starts.
                unlockState = UnlockSharePage.NEED_DOWNLOAD;
                infoLayout.setVisibility(View.VISIBLE);
                // 离开详情页后返回会直接关闭当前页面
                backToClose = true;
                backButton.setVisibility(View.VISIBLE);
                startResDownload(template, downloadButton, true);
            }
        }, delay);
    }

    public void onShareFail() {
        // Only review unlocks show a toast; every failure hides the status block and brings back
        // the unlock panel with back visible.
        if (isAppComment) {
            Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
        }
        shareSucceeded = false;
        Log.d("UnlockSharePage", "shareFail: share fail");
        stateLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        unlockLayout.setVisibility(View.VISIBLE);
    }

    // 以模板详情页从上飞入动画(调用时，需要将详情布局打开)
    private void playEnterAnim() {
        // Slides the detail panel down from just above the screen in 500 ms. It starts at -(height
        // + top): with top 200 and height 800 it starts 1000 px up. The end of the slide notifies
        // openCloseListener and enables back.
        infoLayout.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -infoLayout.getHeight() - infoLayout.getTop(), TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        set.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (openCloseListener != null) {
                    openCloseListener.onPageOpen();
                }
                backButton.setClickable(true);
            }
        });
        infoLayout.startAnimation(set);
    }

    // 模板详情页向下飞出动画, 结束后关闭页面或显示解锁面板
    public void playExitAnim() {
        // Slides the detail panel down by the screen height minus its top, which moves it past the
        // bottom edge, in 300 ms. It is then hidden, and 40 ms later backToClose, as it is at that
        // moment, chooses between closing through the activity's back handling and showing the
        // unlock panel.
        Log.d("UnlockSharePage", "templateViewExitAnim: called");
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, Utils.getScreenHeight() - infoLayout.getTop());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("UnlockSharePage", "onAnimationEnd: the Template View Exit Anim end...");
                infoLayout.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backToClose) {
                            Log.d("UnlockSharePage", "run: templateViewExitAnim() -> 调用onBackPressed()");
                            MainActivity.instance.onBackPressed();
                        } else {
                            showUnlockPanel();
                        }
                    }
                }, 40);
            }
        });
        infoLayout.startAnimation(animationSet);
    }

    /**
     * Reverse of playExitAnim: the detail panel rises from below the bottom edge back to rest in
     * 300 ms, with back hidden until it lands.
     */
    public void playTemplateEnterAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        // ABSOLUTE is 0, so passing it as the x value with 0 as the x type leaves x unchanged;
        // only y moves.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                TranslateAnimation.ABSOLUTE, 0, 0, TranslateAnimation.ABSOLUTE, Utils.getScreenHeight() - infoLayout.getTop(), TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);
        infoLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                backButton.setVisibility(View.VISIBLE);
            }
        });
        infoLayout.startAnimation(animationSet);
    }

    /**
     * 显示解锁面板
     */
    private void showUnlockPanel() {
        // The share block drops in from above and the credit block rises from below at the same
        // time, each in 400 ms.
        unlockLayout.setVisibility(View.VISIBLE);
        animateShareRootIn();
        animateIntegralRootIn();
    }

    private void animateShareRootIn() {
        unlockLayout.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -Utils.getScreenHeight(), TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new LinearInterpolator());
        set.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new SimpleAnimationListener());
        shareRootLayout.startAnimation(set);
    }

    private void animateIntegralRootIn() {
        unlockLayout.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, Utils.getScreenHeight(), TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new LinearInterpolator());
        set.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new SimpleAnimationListener());
        integralRootLayout.startAnimation(set);
    }

    /**
     * 同时隐藏解锁面板(解锁分享面板和积分解锁面板)
     */
    public void hideUnlockPanel(final boolean restore) {
        // Slides the unlock panel down by its own height in 300 ms and hides it. After 20 ms,
        // restore true sets backToClose and brings the detail panel back; restore false keeps both
        // panels hidden and starts the share.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, unlockLayout.getHeight());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        set.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                unlockLayout.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (restore) {
                            backToClose = true;
                            playTemplateEnterAnim();
                        } else {
                            infoLayout.setVisibility(View.INVISIBLE);
                            unlockLayout.setVisibility(View.INVISIBLE);
                            unlockByShare();
                        }
                    }
                }, 20);
            }
        });
        unlockLayout.startAnimation(set);
    }

    /**
     * Returns false when the page may close, meaning back was meant to close or a share has
     * succeeded. In that case openCloseListener is told once and cleared, a running download is
     * handed back to downCallback, and clickListener is dropped. Otherwise back is consumed by
     * hiding the unlock panel and restoring the detail panel, and true is returned.
     */
    @Override
    public boolean handleBack() {
        boolean result = true;
        if (backToClose || shareSucceeded) {
            if (openCloseListener != null) {
                openCloseListener.onPageClose();
                openCloseListener = null;
            }
            PLog.verbose("StyleResDownLoad", "返回上一页之前，回调置空");
            // Detaches from the download task so it does not call into a closed page; the opener's
            // callback still hears the end of the download.
            if (template.mStyleResDownLoad != null) {
                template.mStyleResDownLoad.setCallback(null);
                template.mStyleResDownLoad.setCallback2(downCallback);
            }
            // Dropping clickListener keeps a later download success from simulating a back tap on
            // this page.
            clickListener = null;
            result = false;
        } else {
            backToClose = true;
            hideUnlockPanel(true);
        }
        return result;
    }

    /**
     * Recycles the screenshot once; a bitmap that is already recycled or cleared is skipped.
     */
    private void recycleScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
            Log.d("UnlockSharePage", "recycledScreenBmp: screen bitmap are recycled");
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Runs when the page closes: the screenshot given at construction is recycled and the page
        // is handed to LeakWatcher.
        recycleScreenBitmap();
        LeakWatcher.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Hides the soft keyboard 50 ms after resuming.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(context, getApplicationWindowToken());
            }
        }, 50);
        // The market returns no result, so for a review unlock any return from the market page counts
        // as success. For other shares, a callback still set means the share never reported back,
        // so it is treated as a failure.
        if (isAppComment) {
            if (marketOpened) {
                marketOpened = false;
                onShareSuccess();
            }
        } else {
            if (shareCallback != null) {
                onShareFail();
                shareCallback = null;
            }
        }
        // When back should close, the detail panel is shown and the unlock panel hidden; otherwise
        // the detail panel is hidden if the unlock panel is on screen.
        if (backToClose) {
            infoLayout.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.INVISIBLE);
        } else {
            if (unlockLayout.getVisibility() == View.VISIBLE) {
                infoLayout.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        // Records that the activity has been paused, which turns off the share timeout.
        if (!paused) {
            paused = true;
        }
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        // Detaches the share callback and removes any pending timeout, so neither reaches the page
        // after the activity is destroyed.
        if (shareManager != null) {
            shareManager.setShareCallback(null);
        }
        handler.removeMessages(33);
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    // 分享回调
    private class UnlockShareCallback implements ShareManager2.ShareCallback {
        /**
         * Both outcomes set shareFinished so a pending timeout finds the share settled. Both then
         * detach from shareManager and clear shareCallback, so onActivityResumed does not also
         * count the share as failed.
         */
        @Override
        public void onSuccess() {
            shareFinished = true;
            onShareSuccess();
            if (shareManager != null) {
                shareManager.setShareCallback(null);
            }
            shareCallback = null;
        }

        @Override
        public void onFailure() {
            shareFinished = true;
            onShareFail();
            if (shareManager != null) {
                shareManager.setShareCallback(null);
            }
            shareCallback = null;

        }

    }

}
