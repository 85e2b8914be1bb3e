/*
 * Downloads one template resource archive for a business video, shows its progress as a large
 * percent number over a thin bar, and reports the extracted file to a caller. startDownload builds
 * the views, fills a DownLoadTask from the preview's first resource entry and queues it with
 * MutilDownloader. The task's callbacks then drive everything: onProgress updates the display,
 * onFileSaved looks for the extracted "Template" entry and reports success or error, and onError
 * reports failure. The finished flag and timerId are shared between these callbacks, handleBack
 * and onClose.
 */
package cn.garmevio.business.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.http.download.DownLoadTask;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.http.download.MutilDownloader;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

/**
 * 视频资源下载页面
 */
public class BusinessVideoLoadingPage extends RelativeLayout implements IPage {
    private RelativeLayout progressContainer;
    private RelativeLayout percentContainer;
    private TextView percentText;
    private TextView percentSymbol;
    private Bitmap background;
    private ProgressBar progressBar;
    /**
     * Id of the timer that slowly advances the percent after real progress passes 90; -1 means no
     * timer is running.
     */
    private int timerId = -1;
    private TimerFactory timer;
    /**
     * Set once the download has succeeded or failed, and reset by onStart; handleBack reads it.
     */
    private boolean finished = false;

    public BusinessVideoLoadingPage(Context context) {
        super(context);
    }

    public BusinessVideoLoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusinessVideoLoadingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a width by height container centred in this view, with a bar 3 real pixels high along
     * its bottom and, in the middle, a large percent number with a small "%" to its right.
     */
    public void initViews(float marginTop, float marginLeft, float width, float height) {
        LayoutParams mainLp = new LayoutParams((int) width, (int) height);
        mainLp.addRule(CENTER_IN_PARENT);
        progressContainer = new RelativeLayout(getContext());
        addView(progressContainer, mainLp);

        LayoutParams progressLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(3));
        progressLp.addRule(ALIGN_PARENT_BOTTOM);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_style));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressContainer.addView(progressBar, progressLp);

        LayoutParams percentInnerContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        percentInnerContainerLp.addRule(CENTER_IN_PARENT);
        percentContainer = new RelativeLayout(getContext());
        progressContainer.addView(percentContainer, percentInnerContainerLp);

        LayoutParams percentTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        percentTextLp.addRule(ALIGN_PARENT_TOP);
        percentTextLp.addRule(ALIGN_PARENT_LEFT);
        // One font loaded from the app assets is shared by both the number and the symbol.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "Fonts/CODE Light.otf");
        percentText = new TextView(getContext());
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
        percentText.setTextColor(0xFFFFFFFF);
        percentText.setTypeface(typeFace);
        // The text must always be a plain integer, because progressListener parses it back with
        // Integer.parseInt.
        percentText.setText("0");
        percentText.setIncludeFontPadding(false);
        // The symbol's ALIGN_BOTTOM and RIGHT_OF rules below refer to this id 1, so changing it
        // means changing those rules too.
        percentText.setId(1);
        percentContainer.addView(percentText, percentTextLp);

        LayoutParams percentSymbolLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        percentSymbolLp.addRule(ALIGN_BOTTOM, 1);
        percentSymbolLp.addRule(RIGHT_OF, 1);
        // This raises the "%" above the number's bottom edge instead of sitting on the baseline.
        percentSymbolLp.bottomMargin = Utils.getRealPixel(30);
        percentSymbolLp.leftMargin = Utils.getRealPixel(4);
        percentSymbol = new TextView(getContext());
        percentSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        percentSymbol.setTextColor(0xFFFFFFFF);
        percentSymbol.setTypeface(typeFace);
        percentSymbol.setText("%");
        percentSymbol.setIncludeFontPadding(false);
        percentContainer.addView(percentSymbol, percentSymbolLp);
    }

    private DownLoadTask downloadTask = null;
    private DownLoaderCallBack downCallback;
    private TemplatePreview preview;
    private String resourceId;

    public DownLoaderCallBack getDownCallback() {
        return downCallback;
    }

    public void setDownCallback(DownLoaderCallBack downCallback) {
        this.downCallback = downCallback;
    }

    private int downloadId = -1;
    /**
     * Runs once real progress has passed 90 and adds 1 per tick to the shown value while it is
     * below 99, so from 90 nine ticks reach 99 and it then holds there until the file is saved or
     * an error arrives.
     */
    private TimerFactory.OnTimerListener progressListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // Ticks do nothing before initViews has run or while the percent group is not visible.
            if (percentContainer != null && percentContainer.getVisibility() == View.VISIBLE) {
                int progress = Integer.parseInt(percentText.getText().toString());
                if (progress < 99) {
                    progress++;
                    if (progress > 100) {
                        progress = 100;
                    }
                    percentText.setText("" + progress);
                    progressBar.setProgress(progress);
                }
            }
        }
    };

    /**
     * Builds the views, then configures and queues a single download; preview must not be null,
     * and each call creates new views and a new task.
     */
    public void startDownload(final TemplatePreview preview, final String resourceId, float marginTop, float marginLeft, float width, float height) {
        this.timer = new TimerFactory();
        initViews(marginTop, marginLeft, width, height);
        this.preview = preview;
        this.resourceId = resourceId;
        // With no resource entries the URL stays empty.
        String url = "";
        if (preview.getRes_arr() != null && preview.getRes_arr().size() > 0) {
            url = preview.getRes_arr().get(0).getInfo();
        }
        // Everything for this resource is stored under a folder named after resourceId on the
        // sdcard path.
        final String saveDir = FileUtils.getSdcardPath() + "PocoJane/appdata/Business/" + resourceId + File.separator;
        downloadTask = new DownLoadTask();
        // The task id combines the resource id and the preview's tracking id, so one resource can
        // hold several tracked files.
        downloadTask.setId(resourceId + "_" + preview.getFile_tracking_id());
        downloadTask.setType(preview.getFile_tracking_id());
        downloadTask.setDownloadUrl(url);
        downloadTask.setDownloadFilePath(saveDir + toImageName(url));
        downloadTask.setUnZip(true);
        // The archive is unzipped into a subfolder named by the tracking id; onFileSaved lists
        // that same folder to find the result.
        downloadTask.setUnZipPath(saveDir + preview.getFile_tracking_id() + File.separator);
        downloadTask.setDownloadState(Integer.valueOf(4));

        HashMap<Integer, Object> headers = new HashMap<Integer, Object>();
        // An empty map is passed as the unzip filter.
        downloadTask.setUnZipFilter(headers);

        downloadTask.addCallBack(new HttpCallBack() {
            @Override
            public void onProgress(long max, long transfer) {
                PLog.verbose("7777", "总共字节==>" + max + "\n" + "已经下载字节数" + transfer);
                // Fraction of bytes received, truncated to a whole percent: 450 of 1000 bytes
                // gives 45.
                int totalProgress = (int) ((double) transfer / max * 100);
                PLog.verbose("6666", "总共下载==>" + (double) transfer / max);
                // Values up to 90 are shown directly; above that, real updates are ignored and the
                // timer takes over.
                if (totalProgress <= 90) {
                    percentText.setText(totalProgress + "");
                    progressBar.setProgress(totalProgress);
                } else if(timerId == -1) {
                    timerId = TimerFactory.startTimer(progressListener, 500);
                }
            }

            @Override
            public void onFileSaved(File file) {
                // The creeping timer is stopped first so it cannot change the display after the
                // result is known.
                if(timerId != -1){
                    TimerFactory.cancelTimer(timerId);
                    timerId = -1;
                }
                finished = true;
                FilenameFilter filenameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Only names starting with "Template" count as the extracted result.
                        if (filename.startsWith("Template")) {
                            return true;
                        }
                        return false;
                    }
                };
                File fileParent = new File(saveDir + BusinessVideoLoadingPage.this.preview.getFile_tracking_id());
                String itemInfo = "";
                // File.list gives no order guarantee, so when several entries match, whichever is
                // listed first is used.
                String[] tempInfo = fileParent.list(filenameFilter);
                if (tempInfo != null && tempInfo.length > 0) {
                    itemInfo = tempInfo[0];
                }
                // Success needs a Template entry that FileUtils.isFileExists also accepts. Anything else is
                // reported as an error.
                if (itemInfo != null && !itemInfo.equals("") && FileUtils.isFileExists(fileParent.getPath() + File.separator + itemInfo)) {
                    // The first resource entry's info is replaced with the extracted entry's name,
                    // so the preview now holds the file name instead of the download URL.
                    if (BusinessVideoLoadingPage.this.preview.getRes_arr() != null && BusinessVideoLoadingPage.this.preview.getRes_arr().size() > 0) {
                        BusinessVideoLoadingPage.this.preview.getRes_arr().get(0).setInfo(itemInfo);
                    }
                    /**
                     * 更新下载状态为已下载
                     */
                    BusinessResource.getInstance(getContext()).saveBusiness(BusinessVideoLoadingPage.this.resourceId);
                    if (downCallback != null) {
                        // The path passed on is saveDir, then the tracking-id folder, then the
                        // entry name.
                        downCallback.onDownloadSuccess(BusinessVideoLoadingPage.this.resourceId, saveDir + BusinessVideoLoadingPage.this.preview.getFile_tracking_id() + File.separator + itemInfo);
                    }
                } else {
                    if (downCallback != null) {
                        downCallback.onDownloadError(new Exception("res change Erro"), -1, "res change Erro");
                    }
                    Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                }
                // On both outcomes the task is removed from the downloader, cancelled and dropped,
                // so onClose finds nothing left to release.
                MutilDownloader.getInstance().removeTask(downloadTask);
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
            }

            @Override
            public void onError(Throwable e, int statusCode, String msg) {
                if(timerId != -1){
                    TimerFactory.cancelTimer(timerId);
                    timerId = -1;
                }
                finished = true;
                MutilDownloader.getInstance().removeTask(downloadTask);
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                if (downCallback != null) {
                    downCallback.onDownloadError(e, statusCode, msg);
                }
                Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // A fresh start clears finished, so back handling is held again while the download
                // runs.
                finished = false;
            }
        });
        // Queues the task; nothing happens until the downloader starts it and calls back.
        downloadId = MutilDownloader.getInstance().addTask(downloadTask);
    }

    /**
     * Takes the part after the last "/" and, unless it ends in .zip or .json, replaces its
     * extension with .img: "a/b/clip.mp4" gives "clip.img", "a/pack.zip" stays "pack.zip", a name
     * with no dot is kept as is, and null gives null.
     */
    public String toImageName(String path) {
        String name = null;
        if (path != null) {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                name = path.substring(index + 1, path.length());
            } else {
                name = path;
            }
            if (!name.endsWith(".zip") && !name.endsWith(".json")) {
                index = name.lastIndexOf(".");
                if (index != -1) {
                    name = name.substring(0, index) + ".img";
                }
            }
        }
        return name;
    }

    /**
     * Receives the download result: a success with the resource id and the extracted file's full
     * path, or a failure.
     */
    public static interface DownLoaderCallBack {
        /**
         * 下载成功的回调
         */
        public void onDownloadSuccess(String resourceId, String videoPath);

        /**
         * 下载错误的回调
         */
        public void onDownloadError(Throwable e, int statusCode, String msg);
    }

    @Override
    public boolean handleBack() {
        if(finished){
            return false;
        }
        return true;
    }

    /**
     * None of the activity hooks below do anything here; each returns false.
     */
    @Override
    public boolean onActivityStopped() {


        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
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
    public void onRestore() {

    }

    @Override
    public void onClose() {
        if (timerId != -1) {
            TimerFactory.cancelTimer(timerId);
            timerId = -1;
        }
        downCallback = null;
        if (downloadTask != null) {
            MutilDownloader.getInstance().removeTask(downloadTask);
            downloadTask.cancel();
            downloadTask = null;
        }
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }
}
