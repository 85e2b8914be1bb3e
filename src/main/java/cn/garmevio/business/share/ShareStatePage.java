/*
 * Uploads the content being shared while showing a full-screen percentage display, then passes the
 * result to a platform share and shows success or failure. startShare stores every share
 * parameter, builds the views and starts the upload. The upload callback reports progress, reads a
 * result message, link and show id from the server reply, and picks the URL that shareToPlatform
 * hands to ShareManager2. The failure paths and the platform-share result end in onShareSuccess or
 * onShareFail, which swap the progress display for a result icon and text and close the page after
 * a delay through backClickListener. canBack decides through handleBack whether the back key is
 * consumed; the progress and result methods use views that initViews creates, so startShare must
 * run before them.
 */
package cn.garmevio.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享完后弹出的成功与失败的页面
 *
 */
public class ShareStatePage extends RelativeLayout implements IPage {
    /**
     * Context from the constructor, used for the network check, toasts, resource lookup, the
     * upload and the share manager; the view builders use getContext() instead.
     */
    private Context context = null;

    /**
     * Key of the business entry; BusinessResource turns it into the upload flag and into the two
     * statistics codes reported on success.
     */
    private String shareId = null;
    private int sourceId = -1;
    /**
     * Platform code from the caller; startUpload maps it to the label sent with the upload, and
     * shareToPlatform uses it to choose title, text and link and as the ShareManager2 share type.
     */
    private int platform = -1;

    private boolean inProgress = false;

    /**
     * Read by handleBack: while false the back key is consumed. showProgress clears it for the
     * upload; the result handlers and onUploadFinished set it again.
     */
    private boolean canBack = false;

    private String shareContent = null;
    private String shareImage = null;
    private String shareText = null;
    private String shareUrl = null;

    private Bitmap shareBitmap = null;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructed
     * the page.
     */
    private Handler handler = new Handler();

    /**
     * Id of a running progress timer, or -1 when none; both result handlers cancel it and reset it
     * to -1.
     */
    private int timerId = -1;

    /**
     * Chooses the reply-handling branch in onSuccess and, when true, makes setScreen ignore the
     * bitmap. It is set by startShare, so setScreen called earlier sees false.
     */
    private boolean isVideo = false;
    private String shareTag = null;

    /**
     * Notified through onCancel when the page framework calls onClose.
     */
    private ShareEditTextPage.OperatorListener closeListener = null;

    /**
     * Sent with the upload; a show_id field in the server reply replaces it.
     */
    private int showId = -1;
    /**
     * Fallback URL for a successful reply that carries no share_img_link; when it is null or empty
     * that case becomes a failure.
     */
    private String defaultLink = null;
    /**
     * For non-video shares, "img" shares defaultImageUrl without checking the reply and "link"
     * needs a successful reply; shareToPlatform sets title, text and link only when the type is
     * non-null and not "img".
     */
    private String shareType = null;
    private String defaultImageUrl = null;

    public ShareStatePage(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets back-key permission directly; showProgress and the result handlers overwrite it later.
     */
    public void setmIsCanBack(boolean canBack)
    {
        this.canBack = canBack;
    }

    /**
     * 设置背景
     *
     */
    public void setScreen(Bitmap bm) {
        // Video shares keep their current background, and a null drawable from Utils also leaves
        // the background unchanged.
        if (!isVideo) {
            Drawable bg = Utils.bitmapToDrawable(bm);
            if (bg != null) {
                setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * Every argument is stored before initViews and startUpload, because the upload callbacks and
     * shareToPlatform read these fields. Each call also creates a new TimerFactory and adds a
     * fresh set of child views to this layout, so calling it again adds a second set.
     */
    public void startShare(String shareId, int sourceId, int platform, int showId,
                           String shareType, String shareContent, String shareTag, String shareImage,
                           String shareText, String shareUrl, boolean isVideo,
                           ShareEditTextPage.OperatorListener closeListener) {
        this.shareId = shareId;
        this.sourceId = sourceId;
        this.platform = platform;
        this.showId = showId;
        this.shareType = shareType;
        this.shareContent = shareContent;
        this.shareTag = shareTag;
        this.shareImage = shareImage;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.isVideo = isVideo;
        this.closeListener = closeListener;

        timerFactory = new TimerFactory();
        initViews();
        startUpload();
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // With no network the failure display is shown and nothing is uploaded; otherwise
        // showProgress blocks the back key and sets the first frame before the request starts.
        inProgress = false;

        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "无网络连接，分享失败", Toast.LENGTH_SHORT).show();
            onShareFail();
        } else {
            showProgress();

            String msmPlatform = "";
            // Maps the platform code to the label sent with the upload; any code not listed here,
            // including the initial -1, falls through to the last label.
            if (platform == 10000) {
                msmPlatform = "weixin";
            } else if (platform == 10001) {
                msmPlatform = "friend";
            } else if (platform == 10004) {
                msmPlatform = "qzone";
            } else if (platform == 1006) {
                msmPlatform = "poco";
            } else {
                msmPlatform = "sina";
            }

            // Business name for this share key, sent to the upload as its flag.
            String flag = BusinessResource.getInstance(context).getBusinessName(shareId);

            // onProgress drives the percentage, onSuccess decides the share URL, onResponse turns
            // a non-200 status into failure, onError always fails, and onFinish calls
            // onUploadFinished.
            HttpCallBack httpCallBack = new HttpCallBack() {
                @Override
                public void onProgress(long totalSize, long size) {
                    // Passes the byte counts through unchanged; updateProgress turns them into a
                    // percentage and a frame index.
                    updateProgress(totalSize, size);
                }

                @Override
                public void onSuccess(String t) {

                    // Both stay null when the reply is null, has no Result object or fails to
                    // parse; the video and link branches then fail while the img branch still
                    // shares.
                    String resultMsg = null;
                    String share_img_link = null;
                    PLog.verbose("SSCC", "返回消息" + t);
                    if (t != null) {
                        try {
                            // Reads Result.ResultMessage, Result.share_img_link and Result.show_id
                            // in that order; a JSONException stops at the failing field and keeps
                            // the values read before it.
                            JSONObject resultObj = new JSONObject(t);
                            if (resultObj.has("Result")) {
                                JSONObject jObject12 = resultObj.getJSONObject("Result");
                                if (jObject12.has("ResultMessage")) {
                                    resultMsg = jObject12.getString(
                                            "ResultMessage");
                                    PLog.verbose("SSCC", "返回resultMsg=>" + resultMsg);
                                }
                                if (jObject12.has("share_img_link")) {
                                    share_img_link = jObject12.getString("share_img_link");
                                }
                                if (jObject12.has("show_id")) {
                                    // Replaces the show id given to startShare; the upload request
                                    // itself was built with the earlier value.
                                    showId = jObject12.getInt("show_id");
                                    PLog.verbose("SSCC", "返回mShowId=>" + showId);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Video shares need the message "success". A returned link becomes shareUrl
                    // and is shared at once; with no link, a non-empty defaultLink becomes
                    // shareUrl, and with neither the share fails.
                    if (isVideo) {
                        PLog.verbose("SSCC", "isVideo = " + isVideo);
                        if (resultMsg != null && resultMsg.equals("success")) {
                            if (share_img_link == null || share_img_link.equals("")) {
                                if (defaultLink == null || defaultLink.equals("")) {
                                    PLog.verbose("SSMM", "link服务器返回分享链接错误");
                                    onShareFail();
                                } else {
                                    shareUrl = defaultLink;
                                    PLog.verbose("SSMM", "link网络默认分享链接" + shareUrl);
                                }
                            } else {
                                shareUrl = share_img_link;
                                PLog.verbose("SSMM", "link服务器返回分享链接" + share_img_link);
                                shareToPlatform();
                            }
                        } else {
                            PLog.verbose("SSCC", "   ShareFail(); " + isVideo);
                            onShareFail();
                        }
                    } else {
                        // Image shares ignore the reply and use defaultImageUrl. Link shares need
                        // "success" and then share the returned link or, failing that, the default
                        // link. A null or other type runs neither branch.
                        if (shareType != null && shareType.equals("img")) {
                            shareUrl = defaultImageUrl;
                            PLog.verbose("SSMM", "img分享defaultUrl" + defaultImageUrl);
                            shareToPlatform();
                        } else if (shareType != null && shareType.equals("link")) {
                            if (resultMsg != null && resultMsg.equals("success")) {
                                if (share_img_link == null || share_img_link.equals("")) {
                                    if (defaultLink == null || defaultLink.equals("")) {
                                        PLog.verbose("SSMM", "link服务器返回分享链接错误");
                                        PLog.verbose("SSCC", "   ShareFail(); " + isVideo);
                                        onShareFail();
                                    } else {
                                        shareUrl = defaultLink;
                                        PLog.verbose("SSMM", "link网络默认分享链接" + shareUrl);
                                        shareToPlatform();
                                    }
                                } else {
                                    shareUrl = share_img_link;
                                    PLog.verbose("SSMM", "link服务器返回分享链接" + share_img_link);
                                    shareToPlatform();
                                }
                            } else {
                                onShareFail();
                            }
                        }
                    }
                }

                @Override
                public void onResponse(int status, String response_str) {
                    PLog.verbose("", "UPLOAD_END1111111 onSuccess");
                    // Only a status other than 200 acts here; a 200 leaves the outcome to the
                    // other callbacks.
                    if (status != 200) {
                        onShareFail();
                    }
                }

                @Override
                public void onError(Throwable error, int errorNo, String strMsg) {

                    PLog.verbose(className, "UPLoAD_FAIL");
                    onShareFail();
                }

                @Override
                public void onFinish() {
                    PLog.verbose(className, "UPLOAD_END");
                    // Re-enables the back key and clears inProgress once the upload ends.
                    onUploadFinished();
                }
            };

            // shareText goes to the UploadMedia constructor; the remaining stored fields and the
            // callback above go to upload.
            UploadMedia uploadMedia = new UploadMedia(shareText);
            uploadMedia.upload(context, showId, msmPlatform, shareImage, flag, shareContent,
                    shareTag, isVideo, httpCallBack);
        }
    }

    /**
     * Created on the first platform share and kept so onActivityResult_2 can forward activity
     * results to its helpers.
     */
    ShareManager2 shareManager = null;

    private void shareToPlatform() {
        MainActivity.instance.onBackPressed();
        if (null == shareManager) {
            shareManager = new ShareManager2(context);
        }
        // The whole shareText is the default title and the body text is empty; only platform 10000
        // can replace them with tagged parts of shareText.
        String title = shareText;
        String content = "";
        if (platform == 10000) {
            // Runs when either a complete title pair or a complete description pair is present;
            // each pair is then checked on its own. Example:
            // "<title>Hi</title><description>Look</description>" gives title "Hi" (substring 7 to
            // 9) and content "Look" (substring 30 to 34).
            if (shareText != null && ((shareText.contains("<title>") && shareText.contains("</title>")) || (shareText.contains("<description>") && shareText.contains("</description>")))) {
                int titleStart = shareText.indexOf("<title>");
                int titleEnd = shareText.indexOf("</title>");
                // indexOf finds the first occurrence of each tag, and an end tag placed before its
                // start tag leaves the default instead of letting substring throw.
                if (titleStart != -1 && titleStart <= titleEnd) {
                    title = shareText.substring(titleStart + "<title>".length(), titleEnd);
                }
                PLog.verbose(className, "title = " + shareText);

                int contentStart = shareText.indexOf("<description>");
                int contentEnd = shareText.indexOf("</description>");
                if (contentStart != -1 && contentStart <= contentEnd) {
                    content = shareText.substring(contentStart + "<description>".length(), contentEnd);
                }
                PLog.verbose(className, "content = " + content);
            }
        }
        // The type must be non-null and not "img" for text and link to be set. Platforms 10000 and
        // 10001 get the parsed title and content, 10004 a fixed title with the parsed title as
        // text, and 1005 the raw shareText with a fixed tag text.
        if (shareType != null && !shareType.equals("img")) {
            if (platform == 10000 || platform == 10001) {
                shareManager.setShareTitle(title).setShareText(content).setShareLink(shareUrl);
            } else if (platform == 10004) {
                shareManager.setShareTitle("来自简拼的分享").setShareText(title).setShareLink(shareUrl);
            } else if (1005 == platform) {
                shareManager.setShareTitle(shareText).setShareText("  #简拼#  ").setShareLink(shareUrl);
            }
        }
        // Every share sets the platform code as share type, passes shareContent as the image and
        // registers shareCallback before share() starts it.
        shareManager.setShareType(platform).setShareImage(shareContent)
                .setShareCallback(shareCallback).share();
    }

    /**
     * Maps the platform result onto the result display, then sets the static
     * ShareManager2.shareCallback to null after handling it.
     */
    private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback() {
        @Override
        public void onSuccess() {
            onShareSuccess();
            ShareManager2.shareCallback = null;
        }

        @Override
        public void onFailure() {
            onShareFail();
            ShareManager2.shareCallback = null;
        }
    };

    /*计时推进进度显示*/
    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // Each tick adds one to the shown percentage while the progress view is visible and
            // stops at 99. Integer.parseInt needs percentText to hold only digits, which initViews
            // and updateProgress keep. Example: with 49 frames, 50 percent gives index 50 * 49 /
            // 100 = 24.
            if (progressLayout != null && progressLayout.getVisibility() == VISIBLE) {
                int progress = Integer.parseInt(percentText.getText().toString());
                if (progress < 99) {
                    int value = Math.min(progress + 1, 100);
                    percentText.setText("" + value);
                    int idx = value * progressFrames.length / 100;
                    if (idx >= progressFrames.length) {
                        idx = progressFrames.length - 1;
                    }
                    stateIcon.setImageResource(progressFrames[idx]);
                }
            }
        }
    };

    /**
     * 分享成功回调函数
     */
    public void onShareSuccess() {
        canBack = true;
        // Cancels any running timer so it cannot change the percentage after the result appears.
        if (timerId != -1) {
            TimerFactory.cancelTimer(timerId);
            timerId = -1;
        }

        PLog.verbose(className, "----ShareSuccess()");
        // Statistics codes are reported only on the success path.
        reportShareStats();
        progressLayout.setVisibility(GONE);
        stateIcon.setImageResource(R.drawable.share_state_success);
        stateIcon.setVisibility(VISIBLE);
        stateText.setVisibility(VISIBLE);
        stateText.setText("分享成功！");

        // Lets a tap on the status area close the page early through backClickListener, which
        // initViews attached to it.
        stateLayout.setClickable(true);
        inProgress = true;
        // Closes after 1.5 seconds through the same listener as a tap; if a tap already ran it,
        // the field is null and this close is skipped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (backClickListener != null) {
                    backClickListener.onClick(stateLayout);
                }
            }
        }, 1500);
    }

    /**
     * 分享失败回调函数
     */
    public void onShareFail() {
        // Several callbacks here call this method, and more than one can fire for a single share;
        // the flag and timer reset happen at once, while the view changes are posted.
        canBack = true;
        if (timerId != -1) {
            TimerFactory.cancelTimer(timerId);
            timerId = -1;
        }

        // Runs on the handler's looper after the current callback returns, so the views are
        // changed there rather than on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PLog.verbose(className, "----ShareFail()");

                stateLayout.setClickable(true);
                progressLayout.setVisibility(GONE);
                stateIcon.setImageResource(R.drawable.share_state_fail);
                stateIcon.setVisibility(VISIBLE);
                stateText.setVisibility(VISIBLE);
                stateText.setText("分享失败！");

                inProgress = true;
                // Failure stays on screen for 3 seconds before closing, against 1.5 seconds for
                // success; the null check lets only the first pending close call onBackPressed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backClickListener != null) {
                            backClickListener.onClick(stateLayout);
                        }
                    }
                }, 3000);
            }
        });
    }

    /**
     * 默认进度条设置
     */
    public void showProgress() {
        // Needs initViews to have run, since stateIcon is used below.
        inProgress = true;
        canBack = false;
        // Sets the first progress frame as the image, as later frames are set through
        // setImageResource.
        stateIcon.setImageResource(progressFrames[0]);
    }

    /**
     * 进度条进度更新
     *
     */
    public void updateProgress(long totalSize, long size) {
        // Example: 300 of 1200 bytes gives rate 0.25, percent 25 and frame index (int)(0.25 * 49)
        // = 12. A totalSize of 0 makes the rate NaN or infinite, and the int casts turn that into
        // 0 or Integer.MAX_VALUE.
        double rate = ((double) size / (double) totalSize);
        int percent = (int) (rate * 100);
        PLog.verbose("SSCC", "rate=>" + percent);
        percentText.setText("" + percent);
        int idx = (int) (rate * progressFrames.length);
        // A complete upload gives index 49, one past the last element, so it is clamped to the
        // final frame.
        if (idx >= progressFrames.length) {
            idx = progressFrames.length - 1;
        }
        stateIcon.setImageResource(progressFrames[idx]);
    }

    /**
     * Called from onFinish; it changes only the flags and leaves the views as they are.
     */
    public void onUploadFinished() {
        canBack = true;
        inProgress = false;
    }

    private TimerFactory timerFactory;

    /**
     * Animation frames for the progress icon, picked in proportion to the percentage; showProgress
     * starts on the first one.
     */
    private int[] progressFrames = {
            R.drawable.business_video_progress_3,
            R.drawable.business_video_progress_4,
            R.drawable.business_video_progress_5,
            R.drawable.business_video_progress_6,
            R.drawable.business_video_progress_7,
            R.drawable.business_video_progress_8,
            R.drawable.business_video_progress_9,
            R.drawable.business_video_progress_10,
            R.drawable.business_video_progress_11,
            R.drawable.business_video_progress_12,
            R.drawable.business_video_progress_13,
            R.drawable.business_video_progress_14,
            R.drawable.business_video_progress_15,
            R.drawable.business_video_progress_16,
            R.drawable.business_video_progress_17,
            R.drawable.business_video_progress_18,
            R.drawable.business_video_progress_19,
            R.drawable.business_video_progress_20,
            R.drawable.business_video_progress_21,
            R.drawable.business_video_progress_22,
            R.drawable.business_video_progress_23,
            R.drawable.business_video_progress_24,
            R.drawable.business_video_progress_25,
            R.drawable.business_video_progress_26,
            R.drawable.business_video_progress_27,
            R.drawable.business_video_progress_28,
            R.drawable.business_video_progress_29,
            R.drawable.business_video_progress_30,
            R.drawable.business_video_progress_31,
            R.drawable.business_video_progress_32,
            R.drawable.business_video_progress_33,
            R.drawable.business_video_progress_34,
            R.drawable.business_video_progress_35,
            R.drawable.business_video_progress_36,
            R.drawable.business_video_progress_37,
            R.drawable.business_video_progress_38,
            R.drawable.business_video_progress_39,
            R.drawable.business_video_progress_40,
            R.drawable.business_video_progress_41,
            R.drawable.business_video_progress_42,
            R.drawable.business_video_progress_43,
            R.drawable.business_video_progress_44,
            R.drawable.business_video_progress_45,
            R.drawable.business_video_progress_46,
            R.drawable.business_video_progress_47,
            R.drawable.business_video_progress_48,
            R.drawable.business_video_progress_49,
            R.drawable.business_video_progress_49,
            R.drawable.business_video_progress_50
    };

    /**
     * Log tag for this page's messages.
     */
    private String className = getClass().getName();
    /**
     * initViews assigns a new params object before each use, so each child keeps the params it was
     * added with.
     */
    private LayoutParams layoutParams = null;
    private RelativeLayout stateLayout = null;
    private ImageView stateIcon = null;
    private TextView stateText = null;
    /**
     * Holds the percentage number and sign; the result handlers hide it, which also stops the
     * timer listener from advancing.
     */
    private RelativeLayout progressLayout;
    private TextView percentText;
    private TextView percentSign;

    /*初始化布局*/
    private void initViews() {
        // Builds a centered status area (id 20) holding the icon and the percentage group, plus a
        // status text below it. The ids are set by hand because RelativeLayout rules refer to
        // them: the percent sign sits right of id 1 and the status text below id 20.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        stateLayout = new RelativeLayout(context);
        stateLayout.setId(20);
        // setOnClickListener also makes the view clickable, which is why clickable is switched
        // back off after the children are built.
        stateLayout.setOnClickListener(backClickListener);
        addView(stateLayout, layoutParams);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stateIcon = new ImageView(context);
        stateIcon.setId(2);
        stateLayout.addView(stateIcon, layoutParams);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressLayout = new RelativeLayout(getContext());
        stateLayout.addView(progressLayout, params);

        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // createFromAsset throws when the asset file cannot be found, which stops the views from
        // being built.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Fonts/CODE Light.otf");

        percentText = new TextView(getContext());
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
        percentText.setTextColor(0xffffffff);
        // Starts at "0" so the timer's Integer.parseInt finds a number before any progress
        // arrives.
        percentText.setText("0");
        percentText.setTypeface(font);
        percentText.setIncludeFontPadding(false);
        percentText.setId(1);
        progressLayout.addView(percentText, params1);


        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        params2.addRule(RelativeLayout.RIGHT_OF, 1);
        params2.bottomMargin = Utils.scaleSize(20);
        params2.leftMargin = Utils.scaleSize(4);

        percentSign = new TextView(getContext());
        percentSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        percentSign.setTextColor(0xffffffff);
        percentSign.setTypeface(font);
        percentSign.setText("%");
        percentSign.setIncludeFontPadding(false);
        progressLayout.addView(percentSign, params2);

        progressLayout.setVisibility(View.VISIBLE);


        stateLayout.setVisibility(VISIBLE);
        stateLayout.setClickable(false);
        layoutParams = new LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, 20);
        layoutParams.topMargin = Utils.scaleSize(100);
        stateText = new TextView(context);
        stateText.setText("正在分享...");
        stateText.setTextSize(17);
        stateText.setTextColor(0xffffffff);
        addView(stateText, layoutParams);
    }


    /**
     * Acts only on clicks from stateLayout. Clearing the field before onBackPressed makes the
     * delayed closes in the result handlers find null and skip a second close.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == stateLayout) {
                PLog.verbose(className, "ShareStatePage.OnClickListener");
                backClickListener = null;
                MainActivity.instance.onBackPressed();
            }
        }
    };

    /**
     * 上报分享页面统计
     */
    private void reportShareStats() {
        // Both the share stat code and the share tracking code of the business entry are
        // reported, each through sendTrack.
        final String tjShare = BusinessResource.getInstance(getContext()).getTjShare(shareId);
        PLog.verbose("LLLLL", "分享页统计TjShow" + tjShare);
        sendTrack(tjShare);
        final String trackShare = BusinessResource.getInstance(getContext()).getTrackShare(shareId);
        PLog.verbose("LLLLL", "分享页统计TrackShow" + trackShare);
        sendTrack(trackShare);
    }

    /**
     * 根据是否包含http,选择上报方式
     */
    private void sendTrack(String url) {
        // Null or empty codes are skipped; a value containing "http" is counted as a URL hit, and
        // any other value is sent as a simple event name.
        if (url != null && url.length() > 0 && !url.equals("")) {
            if (url.contains("http")) {
                TongJi.addHttpCount(url);
            } else {
                TongJi.trackSimpleEvent(url);
            }
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        PLog.verbose(className, "----onActivityResult");
        // Passes activity results to the Qzone and Sina helpers when a share manager exists, and
        // returns false either way.
        if (shareManager != null && null != shareManager.getQzoneBlog()) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        if (shareManager != null && null != shareManager.getSinaBlog()) {
            shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
        }
        return false;
    }


    /**
     * This and the following lifecycle hooks only log and return false.
     */
    @Override
    public boolean onActivityDestroyed() {
        PLog.verbose(className, "----onActivityDestroyed");
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        PLog.verbose(className, "----onActivityPaused");
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        PLog.verbose(className, "----onActivityResumed");
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        PLog.verbose(className, "----onActivityStarted");
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        PLog.verbose(className, "----onActivityStopped");
        return false;
    }

    @Override
    public boolean handleBack() {
        // Returns true, consuming the back key, while canBack is false during the upload; once it
        // is set, false leaves back handling to the caller.
        if (canBack) {
            PLog.verbose(className, "----handleBack()");
            return false;
        }
        return true;
    }

    /**
     * Key events are passed on without being consumed.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
        PLog.verbose(className, "----onClose()");
        // Calls onCancel on the listener given to startShare whether the share succeeded or
        // failed.
        if (closeListener != null) {
            closeListener.onCancel();
        }
    }

    @Override
    public void onRestore() {
        PLog.verbose(className, "----onRestore()");
    }

}
