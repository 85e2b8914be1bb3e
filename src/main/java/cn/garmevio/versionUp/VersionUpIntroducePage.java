package cn.garmevio.versionUp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomWebview;
import cn.garmevio.widget.PageAnimationFrameLayout;

/**
 * 版本升级简拼教程首页
 */
public class VersionUpIntroducePage extends PageAnimationFrameLayout implements IPage {

    private final String TAG = "VersionUpIntroducePage";
    private ImageButton backButton, shareButton;
    private CustomWebview webView;
    private LinearLayout noNetLayout;
    private Bitmap background;
    private String url; // 简拼教程链接
    private ShareManager2 shareManager;
    private VersionUpWindow shareWindow;
    private Context context;
    private TextView titleView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first share-action URL, so the detail statistics page is started once and ended
     * in onClose only if it was started.
     */
    private boolean detailPageStarted = false;

    /**
     * Builds the whole UI and starts loading right away. bmp may be null or recycled, and then a
     * drawable resource is used instead. The statistics page started here is ended in onClose.
     */
    public VersionUpIntroducePage(Context context, String url, Bitmap bmp) {
        super(context);
        this.url = url;
        this.background = bmp;
        this.context = context;
        runSlideOut();

        ThirdStatistics.onPageStart(this.context, "简拼教程首页");
    }

    /** 加载UI*/
    private void runSlideOut() {
        // A recycled bitmap cannot be drawn, so it is checked before being wrapped as the
        // background.
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(Utils.bitmapToDrawable(background));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);//背景
        }

        View rootView = View.inflate(getContext(), R.layout.version_up_introduce_page, null);
        addView(rootView);

        titleView = (TextView) findViewById(R.id.version_up_introduce_title_tv);
        titleView.setOnClickListener(noDoubleClickListener);

        backButton = (ImageButton) findViewById(R.id.version_up_introduce_back);
        backButton.setOnClickListener(noDoubleClickListener);

        shareButton = (ImageButton) findViewById(R.id.version_up_introduce_share_imgbtn);
        shareButton.setOnClickListener(noDoubleClickListener);
        // Starts hidden and is shown only when the page sends action_shareButtonHidden with
        // isHidden=no.
        shareButton.setVisibility(View.GONE);

        // 加载网页
        webView = (CustomWebview) findViewById(R.id.version_up_introduce_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // On screens 720 pixels wide or narrower, the default font size is raised to 50.
        if (Utils.getScreenWidth() <= 720) {
            webView.getSettings().setDefaultFontSize(50);
        }
        webView.setWebViewClient(webViewClient);

        // 进度条
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.version_up_introduce_pb);
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                titleView.setText(s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again with that value, so a
                // later navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            // Alerts and confirms are only logged, and the default WebChromeClient handling
            // decides the result.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.v("bbbbbbbbbbbbbbbbbb","onJsAlert: " + url);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.v("bbbbbbbbbbbbbbbbbb","onJsConfirm: " + url);
                return super.onJsConfirm(view, url, message, result);
            }
        });

        // 下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the WebView but opened as an ACTION_VIEW intent.
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an
                // Activity.
                if (Utils.hasBrowser(context)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 没网UI
        noNetLayout = (LinearLayout) findViewById(R.id.version_up_introduce_no_net);
        // Network is checked once while building. When offline, no URL is loaded at all, and
        // nothing in this class loads url later.
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            webView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            webView.loadUrl(url);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("jane://action_share/?")) {

                if (!detailPageStarted) {
                    ThirdStatistics.onPageStart(context, "简拼教程详情");
                    detailPageStarted = true;
                }

                if (shareManager == null) {
                    shareManager = new ShareManager2(context);
                }
                // A new callback is set for every share URL, and both outcomes clear the static
                // ShareManager2.shareCallback after showing a toast.
                shareManager.setShareCallback(new ShareManager2.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showToast(context, "分享成功!");
                        ShareManager2.shareCallback = null;
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(context, "分享失败!");
                        ShareManager2.shareCallback = null;
                    }
                }).handleShareUrl(url);
            } else if (url.contains("jane://action_shareButtonHidden/")) {//显示或隐藏分享按钮

                // Only the exact text isHidden=no shows the button. Any other value, or no value,
                // hides it.
                if (url.contains("isHidden=no")) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is also set from the finished page, in addition to onReceivedTitle.
            super.onPageFinished(view, url);
            titleView.setText(view.getTitle());
        }
    };

    /**
     * Called only when handleBack has nothing left to consume, meaning the overlay is closed and
     * the web history is exhausted.
     */
    public interface GoBackListener {
        void onGoBack();
    }

    private GoBackListener goBackListener = null;

    public void setGoBackListener(GoBackListener listener) {
        goBackListener = listener;
    }

    private String lastUrl = null;

    /**
     * 调用分享功能
     */
    private void sharePlatform(int type) {

        if (type == 10004) { // QQ空间
            webView.loadUrl("javascript:shareQzone()");

        } else if (type == 10000) { // 微信好友
            webView.loadUrl("javascript:shareHaoyou()");

        } else if (type == 10001) { // 微信朋友圈
            webView.loadUrl("javascript:shareQuan()");

        } else if (type == 1005) { // 新浪微博
            webView.loadUrl("javascript:sharewb()");
        }
    }

    /**
     * Position 0 copies the link, -1 is cancel, and any other value is treated as a platform code.
     * The popup is hidden after every item, including cancel.
     */
    private VersionUpWindow.VersionWindowClickListener windowClickListener = new VersionUpWindow.VersionWindowClickListener() {
        @Override
        public void onItemClick(int position) {

            if (position == 0) { // 复制链接
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // An existing query is extended with '&': "...?id=3" becomes "...?id=3&is_share=1".
                // Without a query, '?' starts one.
                String pageUrl = webView.getUrl();
                cmb.setText(pageUrl + (pageUrl != null && pageUrl.contains("?") ? "&" : "?") + "is_share=1");
                ToastUtils.showToast(context, "链接已复制");
            } else if (position != -1) { // 分享平台，-1为取消
                sharePlatform(position);
            }
            hideSharePopup();
        }
    };

    /**
     * The title view is also registered here, but it matches neither branch, so clicking it does
     * nothing.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                TongJi.trackEvent("首页左上角返回按钮");
                MainActivity.instance.onBackPressed();
            } else if (v == shareButton) {
                TongJi.trackEvent("分享按钮");
                showSharePopup();
            }
        }
    };

    /**********************************
     *
     * 分享
     *
     **********************************/
    private void showSharePopup() {

        // Creates and adds the overlay only once; calling again while it exists does nothing. The
        // window animates its own panel in from its constructor.
        if (shareWindow == null) {
            shareWindow = new VersionUpWindow(context);
            shareWindow.setOnWindowClickListener(windowClickListener);
            addView(shareWindow);
        }
    }

    private void hideSharePopup() {

        // The window is removed and the reference cleared, so the next showSharePopup builds a
        // fresh one.
        if (shareWindow != null && shareWindow.isShown()) {
            TongJi.trackEvent("取消分享");
            shareWindow.hideWithAnimation();
            removeView(shareWindow);
            shareWindow = null;
        }
    }

    /**
     * Returns true when the back press was consumed. The order is: close the overlay, else go back
     * in the web history, else return false and notify goBackListener.
     */
    @Override
    public boolean handleBack() {

        boolean flag = true;

        if (shareWindow != null && shareWindow.isShown()) {
            hideSharePopup();
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                // The share button is hidden after going back, so the previous page must request
                // it again through action_shareButtonHidden.
                if (shareButton.getVisibility() == View.VISIBLE) {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                flag = false;
            }

            if (!flag && goBackListener != null) {
                goBackListener.onGoBack();
            }
        }

        return flag;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
        // The background is detached before the bitmap is recycled, so the view does not keep
        // drawing a recycled bitmap. The WebView is destroyed and must not be used after this.
        setBackgroundDrawable(null);
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        if (webView != null) {
            webView.onPause();
            webView.destroy();
        }
        ThirdStatistics.onPageEnd(context, "简拼教程首页");
        if (detailPageStarted) {
            ThirdStatistics.onPageEnd(context, "简拼教程详情");
            detailPageStarted = false;
        }
    }

    /**
     * These activity hooks return false, leaving the event to the caller.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Hides the keyboard 500 ms after resume, on the main-thread handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(context, getApplicationWindowToken());
            }
        }, 500);
        return false;
    }

    @Override
    public boolean onActivityPaused() {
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

    /**
     * Forwards the activity result to the object from shareManager.getQzoneBlog() when a share
     * manager exists, and still returns false.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        if (shareManager != null && shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

}
