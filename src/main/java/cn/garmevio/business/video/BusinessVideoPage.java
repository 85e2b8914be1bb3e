/*
 * Turns a set of photos into a templated 640×640 video. The photos are rotated, scaled and
 * centre-cropped to files. A template folder's numbered cover images and per-frame layer data are
 * loaded, and a background thread feeds each frame's layers to PFVideoWrap. In preview it draws
 * about every 33 ms through a PGLImageView while the template audio loops; after a save tap it
 * renders offscreen and hands frames to PocoVideo, which muxes them with the audio into an mp4.
 * The two threads share frameIndex and the renderState, loopState, exportMode and stopped flags,
 * and uiHandler messages carry progress and completion back to the views.
 */
package cn.garmevio.business.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.share.ShareEditDialog;
import cn.garmevio.business.share.ShareEditTextPage;
import cn.garmevio.business.share.ShareStatePage;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pgles.PBufferRenderer;
import cn.garmevio.pgles.PFVideoWrap;
import cn.garmevio.pgles.PGLImageView;
import cn.garmevio.pgles.PGLRenderer;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.video.PocoVideo;
import cn.garmevio.widget.AlertDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every IPage hook here returns false. Leaving the page by the back button, the home dialog,
 * handleBack or onActivityDestroyed runs the same core teardown: close the render gate or end the
 * loop, delete the crop folder, release the player and release the wake lock.
 */
public class BusinessVideoPage extends RelativeLayout implements IPage
{
    /**
     * Maps a frame number to a map from layer key to that layer's SDLDatas, built by one of the
     * SDLCountUtils.buildSequence methods in loadTemplate. The render loop looks it up by
     * frameIndex * frameStep; in preview, a frame with no entry ends the run through
     * finishMessage.
     */
    public HashMap<Integer, HashMap<String, SDLDatas>> frameDatas;
    /**
     * Maps a frame number to the ordered layer keys for that frame. A key's position in the list
     * fixes its layer slot in the render loop. The list size is the base from which the title,
     * text, overlay and cover slots are counted.
     */
    public HashMap<Integer, ArrayList<String>> frameKeys;
    /**
     * Paths of the template's numbered cover images, listed up to the first missing file. Its size
     * bounds the sequence: rendering stops once frameIndex reaches it, and export progress is
     * frameIndex divided by this size.
     */
    public List<String> coverImagePaths;
    /**
     * Null for Template001 and Template003. When it holds paths and the frame's grid file exists,
     * the grid takes layer 0 and every other layer of that frame moves up by one.
     */
    public List<String> gridImagePaths;
    /**
     * Folder path plus the first .aac name that findFileBySuffix returns. The same file is played
     * in preview and muxed into the exported mp4.
     */
    public String audioPath;
    /**
     * Both are set in startExport from one base name: the raw stream written frame by frame, and
     * the mp4 it is muxed into. handleBack and onActivityDestroyed delete them unless
     * deleteTempFiles has been cleared.
     */
    String h264Path;
    String videoPath;
    String indexText;
    /**
     * One path per input photo, in input order, filled by cropImages. An entry is null when
     * saveBitmap could not write that crop.
     */
    public String[] cutPhotoPaths;
    /**
     * Template folder. Its last path segment picks the template in loadTemplate and startExport,
     * and it holds the audio file and the image sequences.
     */
    public String folderPath;
    private String resourceId;
    private RelativeLayout topBar;
    private ImageButton backButton;
    private LinearLayout savedLayout;
    private ImageView saveIcon;
    private TextView savedText;
    private ImageButton homeButton;
    private FrameLayout bottomBar;
    private LinearLayout saveLayout;
    private ImageButton saveButton;
    private LinearLayout shareRow;
    private ImageButton friendsButton;
    private ImageButton weixinButton;
    private ImageButton weiboButton;
    private ImageButton qzoneButton;
    private ImageButton extraShareButton;
    private RelativeLayout videoContainer;
    private RelativeLayout overlayLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout percentLayout;
    private TextView percentText;
    private TextView percentSignText;
    private ImageView progressBarView;
    private ImageButton startButton;

    private ImageView progressImageView;
    private PGLImageView glImageView;
    /**
     * Message codes for uiHandler, compared against msg.what. The export-finished message uses the
     * literal 54321 instead of a field.
     */
    private int progressMessage = 65537;
    private int finishMessage = 65538;
    private int hideMessage = 65539;
    /**
     * Fixed height of the top bar; the video area and blur layer are laid out below it.
     */
    private int topBarHeight = ShareData.scalePixel(74);
    private ImageView bigBackground;
    private MediaPlayer mediaPlayer;
    private boolean resumed = false;
    /**
     * The render thread starts an export only while this is 0. startExport raises it on that same
     * thread, and the export-finished message puts it back to 0.
     */
    int startCount = 0;
    /**
     * Offscreen 640×640 renderer, made anew by each startExport. During export the render loop
     * reads its pixel buffer for every frame it encodes.
     */
    PBufferRenderer bufferRenderer = null;
    private boolean exporting = false;
    /**
     * Set whenever a playing MediaPlayer is stopped. playMusic then calls prepare() on the
     * existing player before start(), because a stopped MediaPlayer must be prepared again before
     * it can start.
     */
    private boolean audioPaused = false;
    private boolean recording = false;
    private boolean finished = false;
    /**
     * Set when a preview run reaches its end, so the next playMusic builds a new player rather
     * than re-preparing the old one.
     */
    private boolean audioReset = false;
    PowerManager powerManager = null;
    /**
     * Full wake lock, acquired in init and again on every resume, each time without a timeout.
     * releaseWakeLock releases it repeatedly until it is no longer held, which balances all those
     * acquires.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * Only the first preview frame drawn schedules hideMessage. Nothing sets this back to true, so
     * later runs and the redraw after an export schedule nothing.
     */
    private boolean firstFrame = true;
    /**
     * Lets the save tap take effect once. It is cleared at the first tap and never set again, so a
     * page exports at most one video.
     */
    private boolean canStartRecord = true;
    /**
     * Progress ring images, 49 entries. The progress handler maps a percent to an index as length
     * * percent / 100. So 25% picks index 12, which is business_video_progress_15, and 100% gives
     * 49, which is clamped to the last entry.
     */
    private int[] progressDrawables = {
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
     * Stays true until the final frame is written, so leaving the page before then deletes the
     * partial .h264 and .mp4. After a finished export the mp4 is kept.
     */
    private boolean deleteTempFiles = true;

    /**
     * The three constructors differ only in what they pass to the superclass. Each keeps the
     * context for later PFVideoWrap instances and makes the first one. The field initialisers,
     * including renderThread and uiHandler, have already run by this point. The page shows nothing
     * until init is called.
     */
    public BusinessVideoPage(Context context) {
        super(context);
        this.context = context;
        videoWrap = new PFVideoWrap(context);
    }

    public BusinessVideoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        videoWrap = new PFVideoWrap(context);
    }

    public BusinessVideoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        videoWrap = new PFVideoWrap(context);
    }

    /**
     * Needs at least one image, since cutPhotoPaths[0] is read. Order matters: the resource id
     * gives the share title, and the photos are cropped before initViews because loadTemplate
     * hands cutPhotoPaths to the sequence builder. initViews ends by starting the render thread,
     * so init may run only once.
     */
    public void init(RotationImg[] datas, String resourceId, String oriPath) {
        this.resourceId = resourceId;
        if (resourceId != null) {
            shareTitle = BusinessResource.getInstance(getContext()).getShareTitle(resourceId);
        }
        this.folderPath = oriPath;
        cutPhotoPaths = cropImages(datas);
        if (cutPhotoPaths == null) {
        }
        // The first crop is the image handed to the share screens and dialog.
        firstImagePath = cutPhotoPaths[0];
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps screen and CPU on through preview and export. It is acquired
        // without a timeout, so every exit path calls releaseWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.acquire();
        initViews();
        reportInitStats();
    }

    /**
     * Reports the edit-page statistics of the resource, once per init.
     */
    private void reportInitStats() {
        reportStat(BusinessResource.getInstance(getContext()).getEditShowTj(resourceId));
        reportStat(BusinessResource.getInstance(getContext()).getEditShowTjUrl(resourceId));
    }

    /**
     * Reports the save statistics; called from the export-finished message once an export is
     * complete.
     */
    private void reportStartStats() {
        reportStat(BusinessResource.getInstance(getContext()).getTjSave(resourceId));
        reportStat(BusinessResource.getInstance(getContext()).getTrackSave(resourceId));
    }

    /**
     * Null or empty values are skipped. A value containing "http" is counted as a URL hit and any
     * other value is sent as a named event, so one resource field can hold either kind.
     */
    private void reportStat(String url) {
        if (url == null || url.length() <= 0 || url.equals("")) {
            return;
        } else {
            if (url.contains("http")) {
                TongJi.addHttpCount(url);
            } else {
                TongJi.trackSimpleEvent(url);
            }
        }
    }

    /**
     * Makes one square crop per photo, at most 640 pixels a side. It decodes with inSampleSize =
     * longer side / 640 and scales so the longer side becomes 640. It then rotates, cuts a centre
     * square of the shorter side and writes it to the cutphotos folder. Example: a 4000×3000 photo
     * gives inSampleSize 6, which the decoder rounds down to a power of two, 4, so 1000×750 is
     * decoded; ratio 0.64 makes it 640×480, and the crop is 480×480.
     */
    private String[] cropImages(RotationImg[] datas) {
        String[] cutPhotos = new String[datas.length];
        for (int i = 0; i < datas.length; i++) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            String ori = datas[i].pic;
            BitmapFactory.decodeFile(ori, opt);
            opt.inJustDecodeBounds = false;
            // For photos whose longer side is under 640 this is 0, which the decoder treats as 1,
            // so the full image is decoded.
            opt.inSampleSize = Math.max(opt.outWidth, opt.outHeight) / 640;
            Bitmap bitmap = BitmapFactory.decodeFile(ori, opt);
            Matrix matrix = new Matrix();
            // Integer division drops the remainder: 135 becomes 1, then 90 degrees; negative
            // rotations round toward zero.
            int degree = datas[i].rotation / 90;
            degree *= 90;
            float ratio;
            // 640/width is the larger ratio exactly when the width is the shorter side, so the
            // smaller ratio is always taken and the longer side ends at 640. A 750×1000 portrait
            // gives ratios 0.853 and 0.64; 0.64 is taken, giving 480×640.
            if ((640f / bitmap.getWidth()) > (640f / bitmap.getHeight())) {
                ratio = (640f / bitmap.getHeight());
            } else {
                ratio = (640f / bitmap.getWidth());
            }
            matrix.postScale(ratio, ratio);
            matrix.postRotate(degree);
            // The scale is applied before the rotation, so for 90 or 270 degrees the output has
            // the scaled width and height swapped.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The square side is the shorter side of the rotated bitmap; equal sides take the else
            // branch with the same result.
            int x = 0, y = 0;
            if (rotated.getWidth() > rotated.getHeight()) {
                y = rotated.getHeight();
                x = y;
            } else {
                x = rotated.getWidth();
                y = x;
            }
            Bitmap cutBitmap = BitmapFactoryUtils.cutBitmapByMode(rotated, BitmapFactoryUtils.BimapCutMode.CENTER, x, y, Bitmap.Config.ARGB_8888);
            recycleBitmap(bitmap);
            recycleBitmap(rotated);
            // saveBitmap gives each crop a fresh timestamped name, so repeated runs add files.
            // clearCutPhotos deletes the whole folder when the page is left and at app start.
            String bp = saveBitmap(Utils.getSdcardPath() + "/PocoJane/appdata/cutphotos", cutBitmap);
            recycleBitmap(cutBitmap);
            cutPhotos[i] = bp;
        }
        return cutPhotos;
    }

    /**
     * Skips null and already recycled bitmaps, so passing the same object twice does no harm.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Builds the page: a top bar (id 101) and a bottom bar (id 102), with the video container and
     * the hidden blur layer between them. Children of videoContainer stack in the order they are
     * added. So the overlay with its start button sits above the GL view, which sits above the
     * progress views and the larger background frame. It ends by loading the template and starting
     * renderThread; a Thread cannot be started twice.
     */
    public void initViews() {
        setBackgroundResource(R.drawable.puzzle_bg);
        topBar = new RelativeLayout(getContext());
        Bitmap topBarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill);
        BitmapDrawable topbarDrawable = new BitmapDrawable(getResources(), topBarBmp);
        topbarDrawable.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(topbarDrawable);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        relativeLayoutParams.addRule(ALIGN_PARENT_TOP);
        topBar.setId(101);
        addView(topBar, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_PARENT_LEFT);
        relativeLayoutParams.leftMargin = ShareData.scalePixel(10);
        relativeLayoutParams.topMargin = ShareData.scalePixel(3);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setOnClickListener(clickListener);
        topBar.addView(backButton, relativeLayoutParams);

        savedLayout = new LinearLayout(getContext());
        savedLayout.setGravity(Gravity.CENTER);
        // The saved label stays hidden until the export-finished message shows it.
        savedLayout.setVisibility(GONE);
        savedLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        savedLayout.setLayoutParams(linearLayoutParams);
        topBar.addView(savedLayout);

        saveIcon = new ImageView(getContext());
        saveIcon.setId(1);
        saveIcon.setImageResource(R.drawable.shareview_save_over);
        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_PARENT_LEFT);
        relativeLayoutParams.rightMargin = Utils.getRealPixel(20);
        saveIcon.setLayoutParams(relativeLayoutParams);
        savedLayout.addView(saveIcon);
        savedText = new TextView(getContext());
        savedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        savedText.setTextColor(0xffffffff);
        savedText.setText("已保存");
        relativeLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        savedText.setLayoutParams(relativeLayoutParams);
        savedLayout.addView(savedText);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        relativeLayoutParams.rightMargin = ShareData.scalePixel(15);
        relativeLayoutParams.topMargin = ShareData.scalePixel(3);
        homeButton = new ImageButton(getContext());
        homeButton.setButtonImage(R.drawable.shareview_home_normal, R.drawable.shareview_home_highlight);
        homeButton.setOnClickListener(clickListener);
        topBar.addView(homeButton, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(164));
        relativeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar = new FrameLayout(getContext());
        bottomBar.setId(102);
        addView(bottomBar, relativeLayoutParams);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        saveLayout = new LinearLayout(getContext());
        saveLayout.setOrientation(LinearLayout.VERTICAL);
        // The whole save column is the click target; clickListener matches on saveLayout.
        saveLayout.setOnClickListener(clickListener);
        bottomBar.addView(saveLayout, frameLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveButton = new ImageButton(getContext());
        saveButton.setButtonImage(R.drawable.business_save, R.drawable.business_save_hover);
        saveLayout.addView(saveButton, linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        TextView saveText = new TextView(getContext());
        saveText.setText("保存");
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        saveText.setTextColor(0xffffffff);
        saveLayout.addView(saveText, linearLayoutParams);

        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shareRow = new LinearLayout(getContext());
        frameLayoutParams.leftMargin = Utils.getRealPixel(20);
        frameLayoutParams.rightMargin = Utils.getRealPixel(20);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        // The share row starts hidden. After an export it is animated in while the save column is
        // animated away.
        shareRow.setVisibility(GONE);
        bottomBar.addView(shareRow, frameLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = Utils.getRealPixel(14);
        linearLayoutParams.rightMargin = Utils.getRealPixel(14);
        linearLayoutParams.weight = 1;
        friendsButton = new ImageButton(getContext());
        friendsButton.setOnClickListener(clickListener);
        friendsButton.setOnLongClickListener(longClickListener);
        friendsButton.setButtonImage(R.drawable.friends, R.drawable.friendshover);
        shareRow.addView(friendsButton, linearLayoutParams);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = Utils.getRealPixel(14);
        linearLayoutParams.rightMargin = Utils.getRealPixel(14);
        linearLayoutParams.weight = 1;
        weixinButton = new ImageButton(getContext());
        weixinButton.setOnClickListener(clickListener);
        weixinButton.setOnLongClickListener(longClickListener);
        weixinButton.setButtonImage(R.drawable.weixin, R.drawable.weixinhover);
        shareRow.addView(weixinButton, linearLayoutParams);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = Utils.getRealPixel(14);
        linearLayoutParams.rightMargin = Utils.getRealPixel(14);
        linearLayoutParams.weight = 1;
        weiboButton = new ImageButton(getContext());
        weiboButton.setOnClickListener(clickListener);
        weiboButton.setOnLongClickListener(longClickListener);
        weiboButton.setButtonImage(R.drawable.weibo, R.drawable.weibohover);
        shareRow.addView(weiboButton, linearLayoutParams);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        linearLayoutParams.leftMargin = Utils.getRealPixel(14);
        linearLayoutParams.rightMargin = Utils.getRealPixel(14);
        qzoneButton = new ImageButton(getContext());
        qzoneButton.setOnClickListener(clickListener);
        qzoneButton.setOnLongClickListener(longClickListener);
        qzoneButton.setButtonImage(R.drawable.qzone, R.drawable.qzonehover);
        shareRow.addView(qzoneButton, linearLayoutParams);

        // Fills the space between the two bars through the BELOW 101 and ABOVE 102 rules.
        // blurLayout uses the same rules, so it covers exactly the video area.
        relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(BELOW, 101);
        relativeLayoutParams.addRule(ABOVE, 102);
        videoContainer = new RelativeLayout(getContext());
        addView(videoContainer, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(BELOW, 101);
        relativeLayoutParams.addRule(ABOVE, 102);
        blurLayout = new RelativeLayout(getContext());
        blurLayout.setVisibility(GONE);
        addView(blurLayout, relativeLayoutParams);

        // At 0.83 of the screen width this frame is slightly larger than the 0.78-wide video and
        // overlay, so it shows as a border around them. It stays hidden until hideMessage or the
        // end of an export.
        relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.83f), (int) (Utils.getScreenWidth() * 0.83f));
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        bigBackground = new ImageView(getContext());
        bigBackground.setBackgroundResource(R.drawable.big_bg);
        bigBackground.setVisibility(GONE);
        bigBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoContainer.addView(bigBackground, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        progressLayout = new RelativeLayout(getContext());
        progressLayout.setVisibility(GONE);
        videoContainer.addView(progressLayout, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        progressBarView = new ImageView(getContext());
        progressLayout.addView(progressBarView, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        progressImageView = new ImageView(getContext());
        progressLayout.addView(progressImageView, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        percentLayout = new RelativeLayout(getContext());
        progressLayout.addView(percentLayout, relativeLayoutParams);
        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_PARENT_TOP);
        relativeLayoutParams.addRule(ALIGN_PARENT_LEFT);
        Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "Fonts/CODE Light.otf");
        percentText = new TextView(getContext());
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
        percentText.setTextColor(0xffffffff);
        percentText.setTypeface(fontFace);
        percentText.setText("0");
        percentText.setTypeface(Painter.loadTypeface(getContext(), "CODE Light.otf", false));
        percentText.setIncludeFontPadding(false);
        // saveIcon also has id 1, but RelativeLayout rules look up ids among siblings. The
        // RIGHT_OF and ALIGN_BOTTOM rules inside percentLayout therefore resolve to percentText.
        percentText.setId(1);
        percentLayout.addView(percentText, relativeLayoutParams);
        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_BOTTOM, 1);
        relativeLayoutParams.addRule(RIGHT_OF, 1);
        relativeLayoutParams.bottomMargin = Utils.getRealPixel(30);
        relativeLayoutParams.leftMargin = Utils.getRealPixel(4);
        percentSignText = new TextView(getContext());
        percentSignText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        percentSignText.setTextColor(0xffffffff);
        percentSignText.setTypeface(fontFace);
        percentSignText.setText("%");
        percentSignText.setIncludeFontPadding(false);
        percentLayout.addView(percentSignText, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        glImageView = new PGLImageView(getContext());
        glImageView.setKeepScreenOn(true);
        glImageView.setFilter(videoWrap);
        glImageView.setOnClickListener(clickListener);
        // exportMode is still 0 during init, so the GL view is added here. The save tap removes
        // it, and the export-finished message adds a new one.
        if (exportMode == 0) {
            videoContainer.addView(glImageView, relativeLayoutParams);
        }

        // The overlay covers the GL view with the page background and the start button until it is
        // tapped. hideMessage later clears its background so the first frame shows through, with
        // the button still on top.
        relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        overlayLayout = new RelativeLayout(getContext());
        overlayLayout.setVisibility(VISIBLE);
        overlayLayout.setBackgroundResource(R.drawable.puzzle_bg);
        overlayLayout.setOnClickListener(clickListener);
        videoContainer.addView(overlayLayout, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        startButton = new ImageButton(getContext());
        startButton.setButtonImage(R.drawable.video_start, R.drawable.video_starthover);
        overlayLayout.addView(startButton, relativeLayoutParams);
        // Both suffix arguments are .aac, so any file ending in .aac qualifies.
        audioPath = folderPath + "/" + findFileBySuffix(folderPath + "/", ".aac", ".aac");
        // auto is false, so no music starts here; audio begins only when the overlay is tapped.
        loadTemplate(folderPath, false, cutPhotoPaths);
        frameKeys = SDLCountUtils.getKeysByFrame();
        // renderState 1 with loopState 0 lets the thread through its wait exactly once. It renders
        // frame 0, sets loopState to 1, and on the next pass waits until renderState drops to 0.
        // That single frame is the still picture behind the start button.
        loopState = 0;
        renderState = 1;
        renderThread.start();
    }

    /**
     * Returns the first entry of File.list that ends with either suffix. File.list gives no
     * guaranteed order, so with several matches any one of them may be picked.
     */
    private String findFileBySuffix(String path, final String suffix, final String suffix1) {
        String aacName = null;
        FilenameFilter filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(suffix) || filename.endsWith(suffix1)) {
                    return true;
                }
                return false;
            }
        };
        String[] list = new File(path).list(filenameFilter);
        aacName = list[0];
        return aacName;
    }

    /**
     * Each known name sets the duration and frame rate used to list its cover images, plus grid
     * images for Template002 and Template004, and picks the sequence builder. Template004 at 20
     * fps for 20 s lists up to 400 covers and 66 grid images; Template001 at 30 fps for 15.7 s
     * lists up to 471. An unknown name leaves all three fields as they were. With auto true the
     * template's audio starts too.
     */
    private void loadTemplate(String folderPath, boolean auto, String[] cropImages) {
        // Takes the last path segment: ".../Template003" gives "Template003", while a trailing
        // slash would give an empty name that matches no template.
        String templateName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());
        if (templateName.equals("Template001")) {
            gridImagePaths = null;
            coverImagePaths = listImages(15.7f, 30, folderPath + "/Cover Images/sc", true);
            frameDatas = SDLCountUtils.buildSequence15s(folderPath, cropImages);
            if (auto) {
                playMusic(getContext(), mediaPlayer, -1, audioPath);
            }
        } else if (templateName.equals("Template003")) {
            gridImagePaths = null;
            coverImagePaths = listImages(15.3f, 30, folderPath + "/Cover Images/xn", true);
            frameDatas = SDLCountUtils.buildSequence15b(folderPath, cropImages);
            if (auto) {
                playMusic(getContext(), mediaPlayer, -1, audioPath);
            }
        } else if (templateName.equals("Template002")) {
            coverImagePaths = listImages(19.9f, 30, folderPath + "/Cover Images/lw", true);
            gridImagePaths = listImages(3.2f, 30, folderPath + "/Grids/lm", true);
            frameDatas = SDLCountUtils.buildSequence19s(folderPath, cropImages);
            if (auto) {
                playMusic(getContext(), mediaPlayer, -1, audioPath);
            }
        } else if (templateName.equals("Template004")) {
            coverImagePaths = listImages(20f, 20, folderPath + "/Cover Images/wz", true);
            gridImagePaths = listImages(3.3f, 20, folderPath + "/Grids/gz", true);
            frameDatas = SDLCountUtils.buildSequence20s(folderPath, cropImages);
            if (auto) {
                playMusic(getContext(), mediaPlayer, -1, audioPath);
            }
        }
    }

    /**
     * Names used for the crop files, ending in .ing.
     */
    public static String createTempName(Context context) {
        return createTimestampName(context, ".ing");
    }

    /**
     * With a context the name is "JA", a 14-digit yyyyMMddHHmmss local time, four random digits,
     * "-00-000000" and the suffix. With a null context it is only the time, the digits and the
     * suffix. Names made in the same second differ only in the random digits.
     */
    public static String createTimestampName(Context context, String suffix) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // A value from 0 to 9999 is left-padded to four digits: 7 becomes "0007" and 42 becomes
        // "0042".
        int random = (int) (Math.random() * 10000);
        int randomLen = 4;
        String randomS = String.format("%d", random);
        if (randomS.length() < 4) {
            String str = "0000";
            randomLen = randomS.length();
            randomS = str.substring(randomLen) + randomS;
        }
        if(context == null) {
            return dateFormat.format(date) + randomS + suffix;
        }else{
            return "JA" + dateFormat.format(date) + randomS + "-00-000000" + suffix;
        }
    }
    /**
     * Creates the folder if needed and writes the bitmap at quality 100 under a temp name. Returns
     * the full path, or null when the bitmap is null or writeBitmapToFile reports a non-zero
     * result.
     */
    public String saveBitmap(String filePath, Bitmap bitmap) {

        String fileName;
        if (bitmap != null) {
            String tempName = createTempName(this.getContext());
            String dataDir = Utils.getSdcardPath();
            File dirLocal = new File(filePath);
            if (!dirLocal.exists()) {
                dirLocal.mkdirs();
            }
            fileName = filePath + "/" + tempName;
            if (ImageUtils2Java.writeBitmapToFile(bitmap, 100, fileName) != 0) {
                fileName = null;
            }
        } else {
            fileName = null;
        }
        return fileName;
    }

    /**
     * Multiplier between frameIndex and the frame number used for every lookup. It starts at 1 and
     * renderFrame sets it to 1, so the frame number equals frameIndex.
     */
    int frameStep = 1;
    /**
     * Next frame to render. It is written by the render thread and by the UI thread (the save tap,
     * the overlay tap after a finish, renderFrame), with no lock.
     */
    int frameIndex = 0;
    /**
     * Render gate: while this is 1 and loopState is 1, the thread stays in its sleep loop; 0 lets
     * frames flow.
     */
    int renderState = 0;
    int savedRenderState = 0;
    /**
     * Setting this to 0 lets the thread pass the gate once more even while renderState is 1. The
     * thread sets it back to 1 after the gate, so pausing still renders one last frame.
     */
    int loopState = 1;
    /**
     * 0 for preview, drawing to the GL view with a 33 ms sleep per pass; 1 for export, encoding
     * offscreen with no sleep.
     */
    int exportMode = 0;
    /**
     * Per-frame layer flags. Each complete pass sets them while placing layers and clears all six
     * just before placing the cover, so none carries over into the next frame.
     */
    boolean hasTitle = false;
    boolean hasText = false;
    boolean hasGrid = false;
    boolean hasOverlay = false;
    boolean lastFrameFlag = false;
    boolean hasExtraAction = false;
    /**
     * Once true, the outer render loop ends after its current pass.
     */
    boolean stopped = false;
    /**
     * Replaced in startExport and in the export-finished message. The render thread reads the
     * field afresh at each call, so it works with whichever instance is current.
     */
    PFVideoWrap videoWrap;
    /**
     * Each pass may start a pending export, then waits at the gate. It then places the layers of
     * frame frameIndex into videoWrap and preloads the next three covers. Finally it draws or
     * encodes the frame and advances frameIndex. Layer slots count upward: grid at 0, then the
     * keys, title, text, overlay and cover. Example with three keys, a grid and one named key:
     * grid 0, keys 1 to 3, title 4, cover 5.
     */
    Thread renderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                //startCount防止重复开始导出
                if (startCount == 0 && exportMode == 1) {
                    // Runs on this thread, so the offscreen renderer and encoder exist before this
                    // pass renders its first export frame.
                    startExport(folderPath);
                }
                // The body runs at least once, so in preview every pass sleeps 33 ms even with the
                // gate open. In export there is no sleep and an open gate passes straight through.
                // An interrupt from the UI thread cuts a sleep short.
                do {
                    try {
                        if (exportMode == 0) {//导出模式停止休眠
                            Thread.sleep(33); //控制帧率
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (renderState == 1 && loopState == 1);
                loopState = 1; //loopState==0：暂停示例之后人为停止的预览渲染


                long currentTime = System.currentTimeMillis();

                float[] colorScales = {1.0f, 1.0f, 1.0f, 0.0f};

                float scale = 1.0f;
                String fontName = null;
                String tagImagePath = null;
                // Three nested checks decide whether the frame exists: sequence data, keys, and an
                // existing cover file. If any fails in preview, finishMessage is sent and
                // frameIndex does not advance, so the pass repeats until pausePreview closes the
                // gate. The finished flag keeps the handler from pausing more than once.
                if (frameDatas.get(frameIndex * frameStep) != null) {
                    if (frameKeys.get(frameIndex * frameStep) != null) {
                        ArrayList<String> keys = frameKeys.get(frameIndex * frameStep);
                        //检查文件合法性
                        boolean isComplete = false;
                        // A cover index at or past the end leaves isComplete false; that is the
                        // normal end of a sequence. A listed cover whose file no longer exists
                        // also rewinds frameIndex to 0.
                        if (frameIndex * frameStep < coverImagePaths.size()) {
                            File coverFile = new File(coverImagePaths.get(frameIndex * frameStep));
                            if (coverFile.exists()) {
                                isComplete = true;
                            } else {
                                frameIndex = 0;
                            }
                        }
                        if (isComplete) {
                            // The grid applies only when its file for this frame exists. Past the
                            // end of the grid list, hasGrid keeps the false it was reset to at the
                            // end of the previous pass.
                            if (gridImagePaths != null && gridImagePaths.size() > 0) {
                                if (frameIndex * frameStep < gridImagePaths.size()) {
                                    File gridFile = new File(gridImagePaths.get(frameIndex * frameStep));
                                    hasGrid = gridFile.exists();
                                }
                                if (hasGrid && frameIndex * frameStep < gridImagePaths.size()) {
                                    videoWrap.setActionParams(gridImagePaths.get(frameIndex * frameStep), 0, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                            , null, colorScales, 0, null);
                                }
                            }
                            // This first pass over the keys places each key's own layer and
                            // records the frame-wide flags used by the passes after it.
                            for (int i = 0; i < keys.size(); i++) {
                                SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                                if (sdlData != null) {

                                    boolean needHide = sdlData.hidden;
                                    boolean needExtras = sdlData.muted;
                                    boolean hasTextFlag = sdlData.hasText;

                                    // Of the keys with hidden set, the last one supplies the
                                    // overlay's font name, scale and tag image, since later keys
                                    // overwrite them.
                                    if (needHide) {
                                        hasOverlay = true;
                                        scale = sdlData.scale;
                                        fontName = sdlData.fontName;
                                        tagImagePath = sdlData.tag;
                                    }
                                    // A muted key is not placed with setActionParams; it goes to
                                    // setActionList below, together with its path.
                                    if (needExtras) {
                                        hasExtraAction = true;
                                        String musicPath = sdlData.path;
                                    }
                                    if (hasTextFlag) {
                                        lastFrameFlag = true;
                                    }
                                    // The arrays hold one value per action, but only entry 0 of
                                    // each is passed on, so each key layer is drawn with its first
                                    // action.
                                    ArrayList<ActionData> actions = sdlData.actions;
                                    float[] action_scales = new float[actions.size()];
                                    boolean[] enables = new boolean[actions.size()];
                                    boolean[] flipYs = new boolean[actions.size()];
                                    float[] maskLargeCoeffs = new float[actions.size()];
                                    ArrayList<float[]> maskColors = new ArrayList<>();
                                    ArrayList<float[]> maskPoints = new ArrayList<>();
                                    ArrayList<float[]> maskRenderPoints = new ArrayList<>();
                                    ArrayList<float[]> translates = new ArrayList<>();
                                    ArrayList<float[]> moddedScales = new ArrayList<>();
                                    //设置默认值
                                    for (int j = 0; j < actions.size(); j++) {
                                        maskLargeCoeffs[j] = 0.0f;
                                        float[] tempColors = {1.0f, 1.0f, 1.0f, 0.0f};
                                        maskColors.add(tempColors);
                                    }
                                    // A colorChange replaces the default colour {1, 1, 1, 0} and
                                    // the mask coefficient 0 for that action only.
                                    for (int j = 0; j < actions.size(); j++) {
                                        maskPoints.add(actions.get(j).maskPoint);
                                        maskRenderPoints.add(actions.get(j).maskRenderPoint);
                                        translates.add(actions.get(j).translate);
                                        action_scales[j] = actions.get(j).scale;
                                        moddedScales.add(actions.get(j).moddedScale);
                                        enables[j] = actions.get(j).enabled;
                                        flipYs[j] = actions.get(j).flipY;
                                        //蒙版渐变
                                        if (actions.get(j).colorChange != null) {
                                            maskLargeCoeffs[j] = actions.get(j).colorChange.alpha;
                                            String color = actions.get(j).colorChange.colorValue;
                                            maskColors.set(j, actions.get(j).colorChange.getColorFloats());
                                        }
                                    }
                                    // A key's slot is its position in the list, one higher when a
                                    // grid occupies slot 0.
                                    int finalLayerIndex = i;
                                    if (hasGrid) {
                                        finalLayerIndex = i + 1;
                                    }
                                    // Places every key except the last. The last key is placed
                                    // here too, unless some key up to it has hasText set.
                                    if (!lastFrameFlag || (lastFrameFlag && i < keys.size() - 1)) {
                                        if (!needExtras) {
                                            videoWrap.setActionParams(keys.get(i), finalLayerIndex, action_scales[0], "", moddedScales.get(0), flipYs[0], maskRenderPoints.get(0), false, null, enables[0]
                                                    , maskPoints.get(0), maskColors.get(0), maskLargeCoeffs[0], null);
                                        }
                                    }
                                    // Once hasText has been seen, the last key is lifted above the
                                    // cover. Its slot is keys.size() plus one for each of grid,
                                    // overlay and extra actions, and the cover moves down by one.
                                    // Example: three keys and a grid, nothing else, put keys 1 and
                                    // 2 in slots 1 and 2, the cover in 3 and the last key in 4.
                                    if (lastFrameFlag && i == keys.size() - 1) {
                                        if (!needExtras) {
                                            finalLayerIndex = keys.size();
                                            if (hasGrid) {
                                                finalLayerIndex = finalLayerIndex + 1;
                                            }
                                            if (hasOverlay) {
                                                finalLayerIndex = finalLayerIndex + 1;
                                            }
                                            if (hasExtraAction) {
                                                finalLayerIndex = finalLayerIndex + 1;
                                            }
                                            videoWrap.setActionParams(keys.get(i), finalLayerIndex, action_scales[0], "", moddedScales.get(0), flipYs[0], maskRenderPoints.get(0), false, null, enables[0]
                                                    , maskPoints.get(0), maskColors.get(0), maskLargeCoeffs[0], null);
                                        }
                                    }
                                    // Muted keys take their normal slot but are passed as a list
                                    // of six actions, one per layerIndex 0 to 5. A slot with no
                                    // matching action holds a new ActionData. When several actions
                                    // share a layerIndex the later one wins, and actions outside 0
                                    // to 5 are left out.
                                    if (needExtras) {
                                        finalLayerIndex = i;
                                        if (hasGrid) {
                                            finalLayerIndex = finalLayerIndex + 1;
                                        }
                                        ArrayList<ActionData> actionsList = new ArrayList<>();
                                        for (int j = 0; j < 6; j++) {
                                            ActionData actionData = new ActionData();
                                            actionsList.add(actionData);
                                        }
                                        for (int j = 0; j < 6; j++) {
                                            for (int m = 0; m < sdlData.actions.size(); m++) {
                                                if (sdlData.actions.get(m).layerIndex == j) {
                                                    actionsList.set(j, sdlData.actions.get(m));
                                                }
                                            }
                                        }
                                        videoWrap.setActionList(keys.get(i), sdlData.path, finalLayerIndex, actionsList);
                                    }
                                }
                            }
                            // Only the first key with a name becomes the title, placed in the slot
                            // just above the key layers.
                            for (int i = 0; i < keys.size(); i++) {
                                SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                                if (sdlData == null || sdlData.name == null) {
                                    continue;
                                }
                                String hashString = sdlData.name;
                                int finalLayerIndex = keys.size();
                                if (hasGrid) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                videoWrap.setActionParams(hashString, finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                        , null, colorScales, 0, null);
                                hasTitle = true;
                                break;
                            }
                            // Only the first key with text is drawn as text. It goes in the slot
                            // after the keys, moved up one more if any key of this frame has a
                            // name.
                            for (int i = 0; i < keys.size(); i++) {
                                SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                                if (sdlData == null || sdlData.text == null) {
                                    continue;
                                }
                                float textX = sdlData.text.x;

                                SDLTextData sdlTextData = sdlData.text;

                                int finalLayerIndex = keys.size();

                                boolean isNamed = false;
                                for (int j = 0; j < keys.size(); j++) {
                                    // Keys of this frame whose data is missing count as unnamed.
                                    SDLDatas sdlData2 = frameDatas.get(frameIndex * frameStep).get(keys.get(j));
                                    if (sdlData2 != null && sdlData2.name != null) {
                                        isNamed = true;
                                    }
                                }
                                if (isNamed) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                if (hasGrid) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                hasText = true;
                                videoWrap.setActionParams("", finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                        , null, colorScales, 0, sdlTextData);
                                break;
                            }
                            // The overlay goes above title and text. When hasText has been seen it
                            // is placed one slot lower, as the cover is, so it always sits
                            // directly below the cover.
                            if (hasOverlay) {
                                int finalLayerIndex = keys.size();

                                if (hasTitle) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                if (hasText) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                if (hasGrid) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                if (lastFrameFlag) {
                                    videoWrap.setActionParams(fontName, finalLayerIndex - 1, scale, tagImagePath, new float[]{0, 0}, false, null, false, null, false
                                            , null, colorScales, 0, null);
                                } else {
                                    videoWrap.setActionParams(fontName, finalLayerIndex, scale, tagImagePath, new float[]{0, 0}, false, null, false, null, false
                                            , null, colorScales, 0, null);
                                }
                            }
                            // The cover goes on top: keys.size() plus one for each of title, text,
                            // grid and overlay, minus one when hasText was seen. Each flag is
                            // cleared as it is counted, readying the next frame.
                            int finalLayerIndex = keys.size();
                            if (hasTitle) {
                                finalLayerIndex = finalLayerIndex + 1;
                                hasTitle = false;
                            }
                            if (hasText) {
                                finalLayerIndex = finalLayerIndex + 1;
                                hasText = false;
                            }
                            if (hasGrid) {
                                finalLayerIndex = finalLayerIndex + 1;
                                hasGrid = false;
                            }
                            if (hasOverlay) {
                                finalLayerIndex = finalLayerIndex + 1;
                                hasOverlay = false;
                            }
                            if (lastFrameFlag) {
                                finalLayerIndex = finalLayerIndex - 1;
                                lastFrameFlag = false;
                            }
                            if (hasExtraAction) {
                                hasExtraAction = false;
                            }
                            videoWrap.setActionParams(coverImagePaths.get(frameIndex * frameStep), finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                    , null, colorScales, 0, null);
                            // Preloads the next three covers only while all three exist. With 400
                            // covers, frames 397 to 399 trigger no preload.
                            if ((frameIndex + 3) * frameStep < coverImagePaths.size()) {
                                String srcsPaths[] = {coverImagePaths.get((frameIndex + 1) * frameStep), coverImagePaths.get((frameIndex + 2) * frameStep)
                                        , coverImagePaths.get((frameIndex + 3) * frameStep)};
                                int indices[] = {-1, -1, -1};
                                videoWrap.preload(srcsPaths, indices);
                            }
                            // The frame is shown or encoded only once hasPendingFrame() reports true.
                            // frameIndex advances either way, so a frame that is not ready is
                            // skipped, not retried.
                            videoWrap.frameData.nextFrame();
                            if (videoWrap.frameData.hasPendingFrame()) {
                                // Encodes only while an export is active. Otherwise, including any
                                // pass after the export has ended, the frame goes to the GL view.
                                if (exportMode == 1 && exporting) {
                                    IntBuffer intBuffer = bufferRenderer.getPixelBuffer();
                                    // The frame at index size - 2 is the last one encoded. With
                                    // 400 covers, frames 0 to 397 are written normally and frame
                                    // 398 closes the file.
                                    if (frameIndex * frameStep < coverImagePaths.size() - 2) {
                                        // Percent of the sequence done, truncated and capped at
                                        // 99, so 100 is reported only with the closing frame;
                                        // frame 200 of 400 reports 50.
                                        int finalLayerIndex1 = (int) (((double) frameIndex * (double) frameStep / (double) coverImagePaths.size()) * 100);
                                        if (finalLayerIndex1 > 99) {
                                            finalLayerIndex1 = 99;
                                        }
                                        Message message = new Message();
                                        message.what = progressMessage;
                                        message.obj = finalLayerIndex1;
                                        uiHandler.sendMessage(message);
                                        writeFrame(intBuffer, false);
                                    } else {
                                        Message message = new Message();
                                        message.what = progressMessage;
                                        message.obj = 100;
                                        uiHandler.sendMessage(message);
                                        // On this final frame writeFrame also muxes the audio,
                                        // deletes the raw stream and posts the export-finished
                                        // message.
                                        writeFrame(intBuffer, true);
                                    }
                                } else {
                                    // Asks the GL view to draw the frame just prepared in
                                    // videoWrap.
                                    glImageView.requestRender();
                                    if (firstFrame) {
                                        uiHandler.sendEmptyMessageDelayed(hideMessage, 1000);
                                        firstFrame = false;
                                    }
                                }
                            }
                            // Advances after every complete frame, whether or not it was drawn or
                            // encoded.
                            frameIndex++;
                        } else {//视频完成，循环结束
                            // In export nothing is sent here; only writeFrame's closing frame ends
                            // an export.
                            if (exportMode == 0) {
                                uiHandler.sendEmptyMessage(finishMessage);
                            }
                        }
                    } else {
                        if (exportMode == 0) {
                            uiHandler.sendEmptyMessage(finishMessage);
                        }
                    }
                } else {
                    if (exportMode == 0) {
                        uiHandler.sendEmptyMessage(finishMessage);
                    }
                }
            }
        }
    });
    /**
     * Formats frame numbers as four digits: 7 becomes 0007.
     */
    NumberFormat frameNumberFormat = new DecimalFormat("0000");

    /**
     * Lists absolutePath + number + ".img" for numbers 1 up to round(duration * frameRate),
     * stopping at the first missing file, so a gap cuts the list short. absolutePath ends in a
     * name prefix, not a slash: "Cover Images/sc" with 1 gives "Cover Images/sc0001.img". 15.3 s
     * at 30 fps gives a limit of 459.
     */
    private ArrayList<String> listImages(float duration, int frameRate, String absolutePath, boolean fourDigits) {
        int indexLimit = Math.round(duration * (float) frameRate);
        String imagePath;
        ArrayList<String> srcsPath = new ArrayList<>();
        for (int i = 1; i <= indexLimit; i++) {
            if (fourDigits) {
                indexText = frameNumberFormat.format(i);
            } else {
                indexText = i + "";
            }
            imagePath = absolutePath + indexText + ".img";
            File fileImage = new File(imagePath);
            if (fileImage.exists()) {
                srcsPath.add(imagePath);
            } else {
                break;
            }
        }
        return srcsPath;
    }

    /**
     * Repeats one pass of the render thread on the calling thread for frame 0, without the gate or
     * the sleep. The export-finished message calls it on the UI thread to put the first frame on
     * the new GL view. When the frame is complete, frameIndex is left at 1.
     */
    private void renderFrame() {
        frameIndex = 0;
        frameStep = 1;
        long currentTime = System.currentTimeMillis();
        float[] colorScales = {1.0f, 1.0f, 1.0f, 0.0f};

        float scale = 1.0f;
        String fontName = null;
        String tagImagePath = null;
        if (frameDatas.get(frameIndex * frameStep) != null) {
            if (frameKeys.get(frameIndex * frameStep) != null) {
                ArrayList<String> keys = frameKeys.get(frameIndex * frameStep);
                //检查文件合法性
                boolean isComplete = false;
                if (frameIndex * frameStep < coverImagePaths.size()) {
                    File coverFile = new File(coverImagePaths.get(frameIndex * frameStep));
                    if (coverFile.exists()) {
                        isComplete = true;
                    } else {
                        frameIndex = 0;
                    }
                }
                if (isComplete) {
                    if (gridImagePaths != null && gridImagePaths.size() > 0) {
                        if (frameIndex * frameStep < gridImagePaths.size()) {
                            File gridFile = new File(gridImagePaths.get(frameIndex * frameStep));
                            hasGrid = gridFile.exists();
                        }
                        if (hasGrid && frameIndex * frameStep < gridImagePaths.size()) {
                            videoWrap.setActionParams(gridImagePaths.get(frameIndex * frameStep), 0, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                    , null, colorScales, 0, null);
                        }
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                        if (sdlData != null) {

                            boolean needHide = sdlData.hidden;
                            boolean needExtras = sdlData.muted;
                            boolean hasTextFlag = sdlData.hasText;

                            if (needHide) {
                                hasOverlay = true;
                                scale = sdlData.scale;
                                fontName = sdlData.fontName;
                                tagImagePath = sdlData.tag;
                            }
                            if (needExtras) {
                                hasExtraAction = true;
                                String musicPath = sdlData.path;
                            }
                            if (hasTextFlag) {
                                lastFrameFlag = true;
                            }
                            ArrayList<ActionData> actions = sdlData.actions;
                            float[] action_scales = new float[actions.size()];
                            boolean[] enables = new boolean[actions.size()];
                            boolean[] flipYs = new boolean[actions.size()];
                            float[] maskLargeCoeffs = new float[actions.size()];
                            ArrayList<float[]> maskColors = new ArrayList<>();
                            ArrayList<float[]> maskPoints = new ArrayList<>();
                            ArrayList<float[]> maskRenderPoints = new ArrayList<>();
                            ArrayList<float[]> translates = new ArrayList<>();
                            ArrayList<float[]> moddedScales = new ArrayList<>();
                            //设置默认值
                            for (int j = 0; j < actions.size(); j++) {
                                maskLargeCoeffs[j] = 0.0f;
                                float[] tempColors = {1.0f, 1.0f, 1.0f, 0.0f};
                                maskColors.add(tempColors);
                            }
                            for (int j = 0; j < actions.size(); j++) {
                                maskPoints.add(actions.get(j).maskPoint);
                                maskRenderPoints.add(actions.get(j).maskRenderPoint);
                                translates.add(actions.get(j).translate);
                                action_scales[j] = actions.get(j).scale;
                                moddedScales.add(actions.get(j).moddedScale);
                                enables[j] = actions.get(j).enabled;
                                flipYs[j] = actions.get(j).flipY;
                                //蒙版渐变
                                if (actions.get(j).colorChange != null) {
                                    maskLargeCoeffs[j] = actions.get(j).colorChange.alpha;
                                    String color = actions.get(j).colorChange.colorValue;
                                    maskColors.set(j, actions.get(j).colorChange.getColorFloats());
                                }
                            }
                            int finalLayerIndex = i;
                            if (hasGrid) {
                                finalLayerIndex = i + 1;
                            }
                            if (!lastFrameFlag || (lastFrameFlag && i < keys.size() - 1)) {
                                if (!needExtras) {
                                    videoWrap.setActionParams(keys.get(i), finalLayerIndex, action_scales[0], "", moddedScales.get(0), flipYs[0], maskRenderPoints.get(0), false, null, enables[0]
                                            , maskPoints.get(0), maskColors.get(0), maskLargeCoeffs[0], null);
                                }
                            }
                            if (lastFrameFlag && i == keys.size() - 1) {
                                if (!needExtras) {
                                    finalLayerIndex = keys.size();
                                    if (hasGrid) {
                                        finalLayerIndex = finalLayerIndex + 1;
                                    }
                                    if (hasOverlay) {
                                        finalLayerIndex = finalLayerIndex + 1;
                                    }
                                    if (hasExtraAction) {
                                        finalLayerIndex = finalLayerIndex + 1;
                                    }
                                    videoWrap.setActionParams(keys.get(i), finalLayerIndex, action_scales[0], "", moddedScales.get(0), flipYs[0], maskRenderPoints.get(0), false, null, enables[0]
                                            , maskPoints.get(0), maskColors.get(0), maskLargeCoeffs[0], null);
                                }
                            }
                            if (needExtras) {
                                finalLayerIndex = i;
                                if (hasGrid) {
                                    finalLayerIndex = finalLayerIndex + 1;
                                }
                                ArrayList<ActionData> actionsList = new ArrayList<>();
                                for (int j = 0; j < 6; j++) {
                                    ActionData actionData = new ActionData();
                                    actionsList.add(actionData);
                                }
                                for (int j = 0; j < 6; j++) {
                                    for (int m = 0; m < sdlData.actions.size(); m++) {
                                        if (sdlData.actions.get(m).layerIndex == j) {
                                            actionsList.set(j, sdlData.actions.get(m));
                                        }
                                    }
                                }
                                videoWrap.setActionList(keys.get(i), sdlData.path, finalLayerIndex, actionsList);
                            }
                        }
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                        if (sdlData == null || sdlData.name == null) {
                            continue;
                        }
                        String hashString = sdlData.name;
                        int finalLayerIndex = keys.size();
                        if (hasGrid) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        videoWrap.setActionParams(hashString, finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                , null, colorScales, 0, null);
                        hasTitle = true;
                        break;
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        SDLDatas sdlData = frameDatas.get(frameIndex * frameStep).get(keys.get(i));
                        if (sdlData == null || sdlData.text == null) {
                            continue;
                        }
                        float textX = sdlData.text.x;

                        SDLTextData sdlTextData = sdlData.text;

                        int finalLayerIndex = keys.size();

                        boolean isNamed = false;
                        for (int j = 0; j < keys.size(); j++) {
                            SDLDatas sdlData2 = frameDatas.get(frameIndex * frameStep).get(keys.get(j));
                            if (sdlData2 != null && sdlData2.name != null) {
                                isNamed = true;
                            }
                        }
                        if (isNamed) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        if (hasGrid) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        hasText = true;
                        videoWrap.setActionParams("", finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                                , null, colorScales, 0, sdlTextData);
                        break;
                    }
                    if (hasOverlay) {
                        int finalLayerIndex = keys.size();

                        if (hasTitle) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        if (hasText) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        if (hasGrid) {
                            finalLayerIndex = finalLayerIndex + 1;
                        }
                        if (lastFrameFlag) {
                            videoWrap.setActionParams(fontName, finalLayerIndex - 1, scale, tagImagePath, new float[]{0, 0}, false, null, false, null, false
                                    , null, colorScales, 0, null);
                        } else {
                            videoWrap.setActionParams(fontName, finalLayerIndex, scale, tagImagePath, new float[]{0, 0}, false, null, false, null, false
                                    , null, colorScales, 0, null);
                        }
                    }
                    // Same cover slot rule and flag reset as the render thread; both threads work
                    // on these same flag fields.
                    int finalLayerIndex = keys.size();
                    if (hasTitle) {
                        finalLayerIndex = finalLayerIndex + 1;
                        hasTitle = false;
                    }
                    if (hasText) {
                        finalLayerIndex = finalLayerIndex + 1;
                        hasText = false;
                    }
                    if (hasGrid) {
                        finalLayerIndex = finalLayerIndex + 1;
                        hasGrid = false;
                    }
                    if (hasOverlay) {
                        finalLayerIndex = finalLayerIndex + 1;
                        hasOverlay = false;
                    }
                    if (lastFrameFlag) {
                        finalLayerIndex = finalLayerIndex - 1;
                        lastFrameFlag = false;
                    }
                    if (hasExtraAction) {
                        hasExtraAction = false;
                    }
                    videoWrap.setActionParams(coverImagePaths.get(frameIndex * frameStep), finalLayerIndex, 1.0f, "", new float[]{0, 0}, false, null, false, null, false
                            , null, colorScales, 0, null);
                    if ((frameIndex + 3) * frameStep < coverImagePaths.size()) {
                        String srcsPaths[] = {coverImagePaths.get((frameIndex + 1) * frameStep), coverImagePaths.get((frameIndex + 2) * frameStep)
                                , coverImagePaths.get((frameIndex + 3) * frameStep)};
                        int indices[] = {-1, -1, -1};
                        videoWrap.preload(srcsPaths, indices);
                    }
                    videoWrap.frameData.nextFrame();
                    // When called from the export-finished message, exportMode is already 0, so a
                    // ready frame is drawn rather than encoded. hideMessage is scheduled only if
                    // no preview frame was drawn before.
                    if (videoWrap.frameData.hasPendingFrame()) {
                        if (exportMode == 1 && exporting) {
                            IntBuffer intBuffer = bufferRenderer.getPixelBuffer();
                            if (frameIndex * frameStep < coverImagePaths.size() - 2) {
                                int finalLayerIndex1 = (int) (((double) frameIndex * (double) frameStep / (double) coverImagePaths.size()) * 100);
                                if (finalLayerIndex1 > 99) {
                                    finalLayerIndex1 = 99;
                                }
                                Message message = new Message();
                                message.what = progressMessage;
                                message.obj = finalLayerIndex1;
                                uiHandler.sendMessage(message);
                                writeFrame(intBuffer, false);
                            } else {
                                Message message = new Message();
                                message.what = progressMessage;
                                message.obj = 100;
                                uiHandler.sendMessage(message);
                                writeFrame(intBuffer, true);
                            }
                        } else {
                            glImageView.requestRender();
                            if (firstFrame) {
                                uiHandler.sendEmptyMessageDelayed(hideMessage, 1000);
                                firstFrame = false;
                            }
                        }
                    }
                    frameIndex++;
                } else {//视频完成，循环结束
                    if (exportMode == 0) {
                        uiHandler.sendEmptyMessage(finishMessage);
                    }
                }
            } else {
                if (exportMode == 0) {
                    uiHandler.sendEmptyMessage(finishMessage);
                }
            }
        } else {
            if (exportMode == 0) {
                uiHandler.sendEmptyMessage(finishMessage);
            }
        }
    }

    /**
     * There are three ways to a playing player. After a finished run (audioReset) a new one is
     * made. After a stop (audioPaused) the old one is prepared again, since a stopped MediaPlayer
     * must be prepared before it can start. Otherwise a new one is made. The completion listener
     * restarts playback and turns on looping, so the track repeats for as long as preview runs.
     */
    private void playMusic(Context context, MediaPlayer player, int resId, String path) {
        if (audioReset) {
            audioReset = false;
            mediaPlayer = createPlayer(context, player, resId, path);
        } else {
            if (audioPaused && mediaPlayer != null) {
                try {
                    mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioPaused = false;
            } else {
                mediaPlayer = createPlayer(context, player, resId, path);
            }
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    /**
     * With a null path the raw resource resId is played, otherwise the file at path. A passed-in
     * player is reset and reused; a null one is replaced by a new MediaPlayer. Any caught failure
     * releases the player and returns null. playMusic passes resId -1 together with a path, so
     * only the path branch is reached from there.
     */
    private MediaPlayer createPlayer(Context context, MediaPlayer player, int resId, String path) {
        if (path == null) {
            AssetFileDescriptor assetdec = null;
            try {
                assetdec = context.getResources().openRawResourceFd(resId);
                if (assetdec == null)
                    return null;
                if (player == null) {
                    player = new MediaPlayer();
                }
                player.reset();
                player.setDataSource(assetdec.getFileDescriptor(), assetdec.getStartOffset(), assetdec.getLength());
                // The descriptor may be closed once setDataSource has returned, since the player
                // holds its own reference.
                assetdec.close();
                player.prepare();
                return player;
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                if (assetdec != null) {
                    try {
                        assetdec.close();
                    } catch (IOException e1) {
                    }
                }
                releasePlayer(player);
            }
        } else {
            try {
                if (player == null) {
                    player = new MediaPlayer();
                }
                player.reset();
                player.setDataSource(path);
                player.prepare();
                return player;
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                releasePlayer(player);
            }
        }
        return null;
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back does much what handleBack does, without deleting temp files here, then asks
            // MainActivity to go back.
            if (v == backButton) {
                renderState = 1;
                overlayLayout.setBackgroundResource(R.drawable.puzzle_bg);
                bigBackground.setVisibility(GONE);
                stopped = true;
                clearCutPhotos();
                stopPlayback();
                releaseWakeLock();
                MainActivity.instance.onBackPressed();
            } else if (v == saveLayout) {
                // The save tap switches the render thread from preview to export. It stops the
                // music, interrupts the thread's sleep, removes the GL view and overlay, shows the
                // progress ring, and opens the gate with exportMode 1. The thread's next pass sees
                // startCount 0 and calls startExport.
                if (canStartRecord) {
                    recording = true;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            audioPaused = true;
                        }
                    }
                    // The interrupt cuts the current 33 ms sleep short; the thread catches and
                    // prints the InterruptedException and carries on.
                    renderThread.interrupt();
                    PFVideoWrap.loadState = 1;
                    glImageView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    renderState = 0;
                    frameIndex = 0;
                    // The preview views are removed, not hidden; the export-finished message
                    // builds new ones.
                    videoContainer.removeView(glImageView);
                    videoContainer.removeView(overlayLayout);
                    startButton.setVisibility(GONE);
                    progressLayout.setVisibility(VISIBLE);
                    bigBackground.setVisibility(GONE);
                    exportMode = 1;
                    PFVideoWrap.sequenceState = 1;
                    renderState = 0;
                    Thread.yield();
                    canStartRecord = false;
                }
            } else if (v == friendsButton) {
                share(10001);
            } else if (v == weixinButton) {
                share(10000);
            } else if (v == weiboButton) {
                share(1005);
            } else if (v == qzoneButton) {
                share(10004);
            } else if (v == extraShareButton) {
                share(1006);
            } else if (v == overlayLayout) {
                overlayLayout.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.GONE);
                if (needReload) {
                    if (finished) {
                        frameIndex = 0;
                        finished = false;
                    }
                    stopped = false;
                    renderState = 0;
                    needReload = false;
                    // loadTemplate rebuilds the cover list and frame data and, with auto true,
                    // calls playMusic; frameKeys is not rebuilt here.
                    loadTemplate(folderPath, true, cutPhotoPaths);
                }
            } else if (v == glImageView) {
                // Tapping the running video pauses it and shows the overlay with its start button.
                pausePreview();
            } else if (v == homeButton) {
                // Asks for confirmation first. The first button has no listener. The second stops
                // playback and the render loop, deletes the crops, releases the wake lock and goes
                // back to the home screen. Temp video files are not deleted on this path.
                new AlertDialog(BusinessVideoPage.this.getContext())
                        .setMessageText("真的回到首页吗？")
                        .addButton("取消", null)
                        .addButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopPlayback();
                                stopped = true;
                                clearCutPhotos();
                                releaseWakeLock();
                                MainActivity.instance.backToHome();
                            }
                        }).show();
            }
        }
    };
    /**
     * Returning false leaves the long press unconsumed, so the button's normal click still follows
     * it.
     */
    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the page. The render
     * thread and writeFrame post to it, so all view changes happen on that one thread.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Export finished, posted by writeFrame with the final frame. Puts the page back into
            // preview: a fresh PFVideoWrap and a GL view in continuous mode, and a new overlay
            // with a start button but no placeholder background. It shows the saved label and
            // background frame, redraws frame 0, and swaps the save column for the share row.
            if (msg.what == 54321) {
                renderThread.interrupt();
                // Replaced before the new GL view takes it as its filter, so preview does not go
                // on with the instance the export rendered with.
                videoWrap = new PFVideoWrap(context);
                renderState = 1;
                exportMode = 0;
                PFVideoWrap.sequenceState = -1;
                progressLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                glImageView = new PGLImageView(getContext());
                glImageView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                glImageView.setFilter(videoWrap);
                glImageView.setOnClickListener(clickListener);
                videoContainer.addView(glImageView, relativeLayoutParams);
                relativeLayoutParams = new LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                overlayLayout = new RelativeLayout(getContext());
                overlayLayout.setOnClickListener(clickListener);
                videoContainer.addView(overlayLayout, relativeLayoutParams);
                relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                startButton = new ImageButton(getContext());
                startButton.setButtonImage(R.drawable.video_start, R.drawable.video_starthover);
                overlayLayout.addView(startButton, relativeLayoutParams);
                savedLayout.setVisibility(VISIBLE);
                bigBackground.setVisibility(VISIBLE);
                // With startCount back at 0, the thread would start another export only if
                // exportMode became 1 again.
                startCount = 0;
                renderFrame();
                audioPaused = false;
                Thread.yield();

                reportStartStats();

                // loopState 0 with renderState 1 gives the render thread one more pass before it
                // waits at the gate; needReload makes the next start tap reload and play.
                loopState = 0;
                needReload = true;
                // The save column is set GONE once its hide animation ends, and the share row is
                // shown in its place.
                SlibTransAnimation.hideWithAnimation(saveLayout, 250, 0, 1.5f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        saveLayout.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                SlibTransAnimation.showWithAnimation(shareRow, 250, 250, null);
            }
            // Updates the ring and the number. Below 100 the number follows the percent; 100 is
            // set explicitly together with the last ring image.
            if (msg.what == progressMessage) {
                int percent = (int) msg.obj;
                if (percent < 100) {
                    percentText.setText(percent + "");
                }
                // Integer maths, then clamped to the array: 49 * 50 / 100 gives index 24.
                int imageIndex = progressDrawables.length * percent / 100;
                if (imageIndex >= progressDrawables.length) {
                    imageIndex = progressDrawables.length - 1;
                }
                progressBarView.setBackgroundResource(progressDrawables[imageIndex]);
                if (percent == 100) {
                    percentText.setText("100");
                    progressBarView.setBackgroundResource(progressDrawables[progressDrawables.length - 1]);
                }
            }
            // Preview reached the end. The finished flag absorbs the repeat messages the render
            // thread sends until the gate closes. audioReset makes the next start build a new
            // player, and the next start tap rewinds to frame 0.
            if (msg.what == finishMessage && !finished) {
                finished = true;
                audioReset = true;
                pausePreview();
            }
            if (msg.what == hideMessage) {
                // Arrives one second after the first frame is drawn. Only then is the overlay's
                // placeholder background removed and the frame behind it shown.
                overlayLayout.setBackgroundDrawable(null);
                bigBackground.setVisibility(VISIBLE);
            }
        }
    };
    /**
     * Set by every constructor; used to make new PFVideoWrap instances after the page is built.
     */
    Context context;

    /**
     * Called on the render thread when exportMode is 1 and startCount is 0. It picks the
     * template's frame rate, replaces videoWrap and wraps a 640×640 offscreen renderer around it.
     * It then creates empty .mp4 and .h264 files under appdata/video with a VIDEO name and opens
     * the encoder on the .h264 file.
     */
    void startExport(String folderPath) {

        String templateName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());

        // 20 for Template004 and 30 for every other name, matching the frame rates loadTemplate
        // lists the covers at.
        int fps = 30;

        if (templateName.equals("Template001")) {
            fps = 30;
        } else if (templateName.equals("Template003")) {
            fps = 30;
        } else if (templateName.equals("Template002")) {
            fps = 30;
        } else if (templateName.equals("Template004")) {
            fps = 20;
        }
        // exporting stays true until the last frame is written. The render loop encodes only while
        // both exporting and exportMode == 1 hold.
        exporting = true;
        this.startCount++;
        // The preview instance is destroyed before a new one is made for export.
        videoWrap.destroy();
        savedRenderState = renderState;
        renderState = 0;
        // The save tap opens the render gate before it sets exportMode, so preview passes may
        // have moved on from the frame 0 it set; the export starts there all the same.
        frameIndex = 0;
        videoWrap = new PFVideoWrap(this.context);
        // Export frames are 640×640, the size also passed to the encoder and the largest side
        // cropImages produces.
        bufferRenderer = new PBufferRenderer(640, 640);
        PFVideoWrap.sequenceState = 1;
        PGLRenderer renderer = new PGLRenderer(videoWrap);
        String mp4Name = createVideoName(getContext());
        String pathMp4File = Utils.getSdcardPath() + "/PocoJane/appdata/video/" + mp4Name;
        mp4Path = pathMp4File + ".mp4";
        File fileDir = new File(Utils.getSdcardPath() + "/PocoJane/appdata/video/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File sdCardDir = Environment.getExternalStorageDirectory();
        h264Path = pathMp4File + ".h264";

        videoPath = mp4Path;
        try {
            // Both files are created empty; the encoder fills the .h264 and muxermp4 writes the
            // .mp4. An IOException here is only printed and the export goes on.
            new File(videoPath).createNewFile();
            File h264file = new File(h264Path);
            h264file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // fps must match the rate the covers were listed at, so the video keeps the sequence's
        // length: 400 covers at 20 fps play for about 20 s.
        PocoVideo.videowriteinit(h264Path, 1000000, fps, 640, 640);

        bufferRenderer.setRenderer(renderer);
        System.out.println("haha");
    }

    /**
     * The random part is 0 to 99 padded to four digits, so its first two digits are always 0: 7
     * becomes 0007 and 42 becomes 0042.
     */
    public static String createVideoName(Context context) {

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        int random = (int) (Math.random() * 100);
        int randomLen = 4;
        String randomS = String.format("%d", random);
        if (randomS.length() < 4) {
            String str = "0000";
            randomLen = randomS.length();
            randomS = str.substring(randomLen) + randomS;
        }

        if (context == null) {
            return dateFormat.format(date) + randomS;
        } else {
            return "VIDEO" + dateFormat.format(date) + randomS + "-00-000000";
        }
    }

    /**
     * Runs on the render thread. It hands the frame's pixel array to PocoVideo.vwf. On the last
     * frame it also muxes the .h264 with audioPath into videoPath and deletes the .h264. It then
     * has the media scanner index the mp4, clears recording, exporting and deleteTempFiles, and
     * posts the export-finished message.
     */
    void writeFrame(IntBuffer intBuffer, boolean isLast) {
        if (isLast) {
            PocoVideo.vwf(intBuffer.array(), true);
            PocoVideo.muxermp4(videoPath, h264Path, audioPath);
            File deleteFile = new File(h264Path);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
            // The media scan adds the mp4 to the device's media store, so gallery apps can list
            // it.
            MediaScannerConnection.scanFile(getContext(), new String[]{videoPath}, null, null);
            recording = false;
            exporting = false;
            deleteTempFiles = false;
            uiHandler.sendEmptyMessage(54321);
        } else {
            PocoVideo.vwf(intBuffer.array(), false);
        }
    }

    /**
     * Run at app start: crops left over from an earlier run are removed before any video is made.
     */
    public static void prepareResources() {
        clearCutPhotos();
    }

    /**
     * Deletes the whole cutphotos folder; static so that app start can clear it too.
     */
    public static void clearCutPhotos() {
        File file = new File(Utils.getSdcardPath() + "/PocoJane/appdata/cutphotos/");
        if (file.exists()) {
            Utils.deleteDir(file);
        }
    }

    /**
     * Share title from the resource, replaced by any non-empty text edited in a share screen.
     */
    private String shareTitle = null;
    private String firstImagePath;

    /**
     * Deletes the temp .h264 and .mp4 unless an export has finished. It then closes the gate, ends
     * the render loop and stops playback, deletes the crops and releases the wake lock.
     */
    @Override
    public boolean handleBack() {
        if (deleteTempFiles) {
            if (h264Path != null) {
                File deleteFile = new File(h264Path);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
            if (videoPath != null) {
                File deleteFile = new File(videoPath);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        }
        renderState = 1;
        startButton.setVisibility(GONE);
        overlayLayout.setVisibility(VISIBLE);
        overlayLayout.setBackgroundResource(R.drawable.puzzle_bg);
        bigBackground.setVisibility(GONE);
        stopped = true;
        clearCutPhotos();
        stopPlayback();
        releaseWakeLock();
        return false;
    }

    /**
     * Path of the exported mp4, set in startExport and handed to the share screens.
     */
    private String mp4Path;

    /**
     * Same cleanup as handleBack. videoPath is checked through h264Path because startExport sets
     * both in one call.
     */
    @Override
    public boolean onActivityDestroyed() {
        if (deleteTempFiles) {
            if (h264Path != null) {
                File deleteFile = new File(h264Path);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                File deleteFile1 = new File(videoPath);
                if (deleteFile1.exists()) {
                    deleteFile1.delete();
                }
            }
        }
        stopped = true;
        clearCutPhotos();
        stopPlayback();
        releaseWakeLock();
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    private String className = this.getClass().getName();

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    /**
     * needReload makes the next start tap reload the template and restart music. The wake lock is
     * acquired again after onActivityPaused released it.
     */
    @Override
    public boolean onActivityResumed() {
        resumed = true;
        needReload = true;
        wakeLock.acquire();
        return false;
    }

    /**
     * During an export the gate stays open, so encoding goes on in the background. In preview the
     * gate closes after one more pass. Music stops, the wake lock is released and the overlay is
     * shown, so preview resumes only with a start tap.
     */
    @Override
    public boolean onActivityPaused() {
        loopState = 0;
        if (recording) {
            renderState = 0;
        } else {
            renderState = 1;
        }
        needReload = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                audioPaused = true;
            }
        }
        releaseWakeLock();
        overlayLayout.setVisibility(VISIBLE);
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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

    @Override
    public void onClose() {

    }

    @Override
    public void onRestore() {

    }

    boolean needReload = true;

    /**
     * Releases the player and sets the static PFVideoWrap.loadState to 1. The GL view is switched
     * to drawing only on request.
     */
    private void stopPlayback() {
        needReload = true;
        releasePlayer(mediaPlayer);
        if (videoWrap != null) {
            PFVideoWrap.loadState = 1;
        }
        glImageView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        overlayLayout.setVisibility(VISIBLE);
    }

    /**
     * loopState 0 with renderState 1 lets one more frame through, then the thread waits. Music is
     * stopped only while the loop has not been told to end.
     */
    private void pausePreview() {
        loopState = 0;
        renderState = 1;
        needReload = true;
        if (!stopped) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    audioPaused = true;
                }
            }
        }
        overlayLayout.setVisibility(VISIBLE);
    }

    /**
     * Loops because each acquire adds a hold; releasing until isHeld is false drops them all.
     */
    private void releaseWakeLock() {
        while (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Frees the native player; System.gc() then requests a collection.
     */
    public void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ShareEditDialog shareDialog = null;

    /**
     * Shows a backdrop and opens a share screen for the given id. The update endpoint is chosen
     * only when mShareRecordID is 0 or more. The share URL comes from shareUrlMap for that id,
     * else from the resource. Ids other than 10001 and 10000 open a full-screen ShareEditDialog,
     * replacing any open one. 10001 and 10000 open a ShareStatePage over the page: 10001 with the
     * resource's friends text, 10000 with a title and description built from the resource.
     */
    private void share(int id) {
        String shareURL = "http://www1.vendor.example/topic/interface/app_post_business_add.php";
        if (mShareRecordID >= 0) {
            shareURL = "http://www1.vendor.example/topic/interface/app_post_business_update.php";
        }
        if (shareURL == null || !URLUtil.isNetworkUrl(shareURL)) {
            return;
        }

        String shortURL = shareUrlMap.get(id);
        if (!TextUtils.isEmpty(shortURL)) {
            this.shareUrl = shortURL;
        } else {
            this.shareUrl = BusinessResource.getInstance(getContext()).getShareUrl(resourceId);
        }

        String shareResult = BusinessResource.getInstance(getContext()).getShareResult(resourceId);

        PLog.verbose("SSCC", "mShareURL=>" + shareUrl);
        PLog.verbose("SSCC", "mShareResult=>" + shareResult);

        // The backdrop also pauses the preview, so music and rendering stop while sharing.
        showBlurBackground();
        if (id != 10001
                && id != 10000) {
            if (shareDialog != null) {
                shareDialog.dismiss();
                shareDialog = null;
            }

            shareDialog = new ShareEditDialog(getContext(), resourceId, cn.pocoapp.R.style.dialog, null, shareId,
                    id, mShareRecordID, shareResult, firstImagePath, mp4Path, shareURL, shareTitle, this.shareUrl, true, shareOperatorListener);
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            shareDialog.show();
        } else {
            if (10001 == id) {
                String shareText = BusinessResource.getInstance(getContext()).getFriendsText(resourceId);

                ShareStatePage pageasd = new ShareStatePage(getContext());
                if (pageasd != null) {
                    pageasd.startShare(resourceId, shareId,
                            id, mShareRecordID, shareResult, this.firstImagePath, mp4Path,
                            shareURL, shareText, this.shareUrl, true, shareOperatorListener);
                    pageasd.setScreen(null);
                    MainActivity.instance.showOverlayPage(pageasd);
                }
            } else if (10000 == id) {
                String weixin_desc = BusinessResource.getInstance(getContext()).getWeixinDesc(resourceId);
                String weixin_title = BusinessResource.getInstance(getContext()).getWeixinTitle(resourceId);
                // Title and description are wrapped in <title> and <description> tags in one
                // string for ShareStatePage.
                String shareText = "<title>" + weixin_title + "</title><description>" + weixin_desc + "</description>";
                PLog.verbose("aawx", "weixin_title=>" + weixin_title);
                PLog.verbose("aawx", "weixin_desc=>" + weixin_desc);
                PLog.verbose("aawx", "shareText=>" + shareText);
                ShareStatePage pageasd = new ShareStatePage(getContext());
                if (pageasd != null) {
                    pageasd.startShare(resourceId, shareId,
                            id, mShareRecordID, shareResult, this.firstImagePath, mp4Path,
                            shareURL, shareText, this.shareUrl, true, shareOperatorListener);
                    pageasd.setScreen(null);
                    MainActivity.instance.showOverlayPage(pageasd);
                }
            }
        }
    }

    /**
     * Pauses like pausePreview, but stops music even after stopped is set. It then fills the video
     * area with the page background stretched to the page size. Example: a 1080×1920 page and a
     * 540×960 bitmap give a scale of 2 on each axis. If scaling yields no bitmap, the unscaled one
     * is used.
     */
    public void showBlurBackground() {
        loopState = 0;
        renderState = 1;
        needReload = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                audioPaused = true;
            }
        }

        blurLayout.setVisibility(View.VISIBLE);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_bg);
        Bitmap scaledBmp = null;
        if (bmp != null) {
            int width = getWidth();
            int height = getHeight();
            float scaleWidth = ((float) width) / bmp.getWidth();
            float scaleHeight = ((float) height) / bmp.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scaleWidth, scaleHeight);
            scaledBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, false);
        }
        if (scaledBmp != null) {
            blurBitmap = scaledBmp;
        } else {
            blurBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_bg);
        }
        BitmapDrawable drawable = new BitmapDrawable(blurBitmap);
        blurLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Removes and recycles the backdrop bitmap. renderState stays 1, so rendering resumes only
     * through a start tap.
     */
    public void hideBlurBackground() {
        blurLayout.setBackgroundDrawable(null);
        if (blurBitmap != null) {
            if (!blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }
        blurLayout.setVisibility(View.GONE);
        renderState = 1;
    }

    /**
     * shareId and mShareRecordID are passed to the share screens; neither changes from -1 in this
     * class.
     */
    private int shareId = -1;
    private int mShareRecordID = -1;
    /**
     * Per-id short share URLs that share prefers over the resource's share URL.
     */
    private HashMap<Integer, String> shareUrlMap = new HashMap<>();

    /**
     * Callbacks from the share screens. Sending only dismisses the dialog and leaves the backdrop;
     * cancelling also removes the backdrop. An edited non-empty text becomes the title for later
     * dialogs.
     */
    private ShareEditTextPage.OperatorListener shareOperatorListener = new ShareEditTextPage.OperatorListener() {
        @Override
        public void onSend() {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onCancel() {
            hideBlurBackground();
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onTextEdited(String mText) {
            if (!TextUtils.isEmpty(mText)) {
                shareTitle = mText;
            }
        }

    };

    /**
     * Share URL last chosen by share, passed on to the share screens.
     */
    private String shareUrl = null;

    /**
     * Covers the video area while a share screen is open; hideBlurBackground recycles its bitmap.
     */
    private RelativeLayout blurLayout;
    private Bitmap blurBitmap = null;
}
