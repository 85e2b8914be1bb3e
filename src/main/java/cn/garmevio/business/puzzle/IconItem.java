/*
 * List cell that shows one ListItemInfo and ties it to a font download. setItemInfo stores the
 * info and, if the item's TemplatePreview already holds a FontsResDonLoad, swaps in a callback
 * that updates this cell; in normal mode it also creates a downloader when the info is both edited
 * and visible and none exists yet. It then maps flags to views: isEnabled to the check mark, the
 * need-down and selected flags to preview opacity, isChecked to the download prompt and isLoaded
 * to the progress bar. In font mode it shows the title in the typeface named by the subtitle
 * instead.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.jane.R;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class IconItem extends FrameLayout {
    private String tag = getClass().getName();

    private TextView fontNameView;

    private TextView sizeView;

    public ImageView fontPreview;

    public ProgressBar progressBar;

    private ImageView downIcon;

    private TextView statusView;

    private ImageView checkIcon;

    private ListItemInfo itemInfo;

    /**
     * mode starts at 0, so setItemInfo takes the modeNormal branch unless mode is changed.
     */
    private int modeNormal = 0;
    private int modeFont = 1;
    private int mode;

    /**
     * Like debug mode, turns on the red debug text with the preview's tracking id and thumb.
     */
    private boolean needDownFont = false;

    private View.OnClickListener iconClickListener;

    Handler handler = new Handler(Looper.getMainLooper());

    public IconItem(Context context) {
        super(context);
        initViews();
    }

    public IconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IconItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds the cell as cn.garmevio.puzzle.IconItem does: a preview 8.8% of the screen height
     * tall, the check mark at the left, the name beside it, and at the right the prompt text, its
     * icon and a 5 dp progress bar (max 100); the debug text in the middle.
     */
    private void initViews() {
        fontPreview = new ImageView(getContext());
        addView(fontPreview, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.088), Gravity.CENTER_VERTICAL));
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        checkParams.leftMargin = (int) (Utils.getScreenWidth() * 0.026);
        checkIcon = new ImageView(getContext());
        checkIcon.setVisibility(INVISIBLE);
        checkIcon.setImageResource(R.drawable.text_yes);
        addView(checkIcon, checkParams);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nameParams.leftMargin = (int) (Utils.getScreenWidth() * 0.1);
        fontNameView = new TextView(getContext());
        fontNameView.setTextColor(Color.WHITE);
        addView(fontNameView, nameParams);
        LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        statusParams.rightMargin = (int) (Utils.getScreenWidth() * 0.043);
        statusView = new TextView(getContext());
        statusView.setTextColor(0xff61E0C1);
        statusView.setVisibility(GONE);
        addView(statusView, statusParams);
        LayoutParams downParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        downParams.rightMargin = (int) (Utils.getScreenWidth() * 0.15);
        downIcon = new ImageView(getContext());
        downIcon.setVisibility(GONE);
        addView(downIcon, downParams);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ShareData.dpToPx(5), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        barParams.rightMargin = (int) (Utils.getScreenWidth() * 0.043);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progressbar));
        progressBar.setMax(100);
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar, barParams);
        sizeView = new TextView(getContext());
        sizeView.setTextColor(Color.RED);
        addView(sizeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }


    public void setIconClickListener(OnClickListener onClickListener) {
        this.iconClickListener = onClickListener;
    }

    public void setProgress(int progress) {
        // The bar's max is 100, so progress is a percentage.
        progressBar.setProgress(progress);
    }

    public void setBarShow(int type) {
        progressBar.setVisibility(type);
    }

    public void setFontName(String name, String path) {
        fontNameView.setText(name);
        fontNameView.setTypeface(getTypeface(path));
    }

    public Typeface getTypeface(String path) {
        // Two names map to the system default; any other path is loaded from the assets Fonts
        // folder. A null path throws NullPointerException.
        if (path.equals("LiHei Pro") || path.equals("Heiti SC")){
            return Typeface.DEFAULT;
        }else {
            return Typeface.createFromAsset(this.getContext().getAssets(), "Fonts/"+path);
        }
    }

    public void setCheckVisibility(int visibility) {

        checkIcon.setVisibility(visibility);
    }

    public void setDownloadState(boolean needDown, String userName) {
        // needDown shows userName as the prompt next to the download icon; otherwise both become
        // GONE and take no layout space.
        if (needDown) {
            statusView.setVisibility(VISIBLE);
            downIcon.setVisibility(VISIBLE);
            statusView.setText(userName);
            downIcon.setImageResource(R.drawable.downloaderfontyindao);
        } else {
            statusView.setVisibility(GONE);
            downIcon.setVisibility(GONE);
        }
    }

    public void setFontTransparency(int alRate) {
        // ImageView alpha on a 0 to 255 scale: 100 draws the preview at about 39% opacity, 0xff
        // fully opaque.
        fontPreview.setAlpha(alRate);
    }

    public void setItemInfo(final ListItemInfo info) {
        // Debug text is cleared first so a reused cell doesn't keep the previous item's text.
        if (Configure.isDebugMode() || needDownFont) {
            sizeView.setText("");
        }
        // The info object is kept and changed by the callbacks below, so flag changes persist in
        // the list data.
        itemInfo = info;
        // Items without a preview skip the downloader setup in this block.
        if (info.getPreview() != null) {
            final TemplatePreview templatePreview = info.getPreview();
            if (templatePreview.getNeedDown()) {
                if (Configure.isDebugMode() || needDownFont) {
                    sizeView.setText(templatePreview.getFile_tracking_id() + "  " + templatePreview.getThumb_120());
                }
                // Replacing the existing downloader's callback sends its later progress and
                // results to this cell rather than to whichever view set the callback before.
                // Meanwhile the info is marked loaded, selected and unchecked, so below the bar
                // shows and the prompt hides.
                if (templatePreview.mFontsResDonLoad != null) {
                    info.setLoaded(true);
                    info.setSelected(true);
                    info.setChecked(false);
                    templatePreview.mFontsResDonLoad.setCallback(new FontsResDonLoad.DownCallback() {
                        @Override
                        public void onSuccess(String downloadFile) {
                            // Download done: hides prompt, icon and bar, clears every flag,
                            // restores full opacity and records the downloaded file as the
                            // description when it is non-empty.
                            statusView.setVisibility(GONE);
                            downIcon.setVisibility(GONE);
                            progressBar.setVisibility(GONE);
                            info.setLoaded(false);
                            info.setSelected(false);
                            info.setEdited(false);
                            info.setVisible(false);
                            info.setChecked(false);
                            fontPreview.setAlpha(0xff);
                            if (!TextUtils.isEmpty(downloadFile)) {
                                info.setDescription(downloadFile);
                            }
                        }

                        @Override
                        public void onStart() {
                            //文件未下载下是否需要选中？
                            info.setLoaded(true);
                            // Download started: loaded, selected and visible are set and the
                            // prompt flag is cleared.
                            info.setSelected(true);
                            info.setEdited(false);
                            info.setVisible(true);
                            info.setChecked(false);
                        }

                        @Override
                        public void onFail() {
                            // Download failed: prompt and icon return, and checked and edited are
                            // set so the next setItemInfo shows the prompt; visible is cleared, so
                            // that call does not build a new downloader.
                            statusView.setVisibility(VISIBLE);
                            downIcon.setVisibility(VISIBLE);
                            progressBar.setVisibility(GONE);
                            info.setEdited(true);
                            info.setVisible(false);
                            info.setChecked(true);
                            //文件未下载下是否需要选中？
                            info.setLoaded(false);
                            invalidate();
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Only the bar moves; flags are left as they are.
                            progressBar.setProgress(progress);
                        }
                    });
                } else {
                    // No downloader on the preview yet, so selected is cleared.
                    info.setSelected(false);
                }

            } else {
                // No download needed, so selected is cleared.
                info.setSelected(false);
            }
        }

        // isEnabled alone decides the check mark.
        if (info.isEnabled()) {
            setCheckVisibility(VISIBLE);
        } else {
            setCheckVisibility(INVISIBLE);
        }

        //普通
        if (mode == modeNormal) {
            // A downloader is made only when edited and visible are both set and the preview has
            // none; getPreview() must then be non-null, as it is used unguarded.
            if (info.isEdited() && info.isVisible()) {
                if (info.getPreview().mFontsResDonLoad == null) {
                    // These callbacks set the same flags as the ones above; onProgress here also
                    // marks the info loaded, so a rebind during the download keeps the bar
                    // visible.
                    info.getPreview().mFontsResDonLoad = new FontsResDonLoad(info.getPreview(), new FontsResDonLoad.DownCallback() {
                        @Override
                        public void onSuccess(String downloadFile) {
                            statusView.setVisibility(GONE);
                            downIcon.setVisibility(GONE);
                            progressBar.setVisibility(GONE);
                            info.setSelected(false);
                            info.setEdited(false);
                            info.setVisible(false);
                            info.setChecked(false);
                            fontPreview.setAlpha(0xff);
                            info.setLoaded(false);
                            if (!TextUtils.isEmpty(downloadFile)) {
                                info.setDescription(downloadFile);
                            }
                            PLog.verbose("zero5", "下载成功1");
                        }

                        @Override
                        public void onStart() {
                            //文件未下载下是否需要选中？
                            PLog.verbose("zero5", "回调start1");
                            info.setLoaded(true);
                            info.setSelected(true);
                            info.setEdited(false);
                            info.setVisible(true);
                            info.setChecked(false);
                        }

                        @Override
                        public void onFail() {
                            statusView.setVisibility(VISIBLE);
                            downIcon.setVisibility(VISIBLE);
                            info.setChecked(true);
                            progressBar.setVisibility(GONE);
                            //文件未下载下是否需要选中？
                            info.setLoaded(false);
                            info.setEdited(true);
                            info.setVisible(false);
                            PLog.verbose("zero5", "下载失败1");
                            invalidate();
                        }

                        @Override
                        public void onProgress(int progress) {
                            PLog.verbose("zero5", "下载中1");
                            info.setLoaded(true);
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
            if (info.getPreview() != null) {
                // A preview that needs no download never shows the prompt.
                if (!info.getPreview().getNeedDown()) {
                    info.setChecked(false);
                }
                // Logged under labels that read selected as downloading, checked as prompt shown
                // and edited as font needed.
                PLog.verbose("zero6", "info.getTemplatePreview().getNeedDown()=>" + info.getPreview().getNeedDown());
                PLog.verbose("zero6", "info.isDowning()=>" + info.isSelected());
                PLog.verbose("zero6", "info.isDownTextShow()=>" + info.isChecked());
                PLog.verbose("zero6", "info.isNeedDownFont()=>" + info.isEdited());
            }
            if (info.getPreview() != null) {
                // Dimmed to alpha 100 while the font still needs downloading or is in progress;
                // otherwise fully opaque with the bar hidden, as also for an item with no preview.
                if (info.getPreview().getNeedDown() || info.isSelected()) {
                    setFontTransparency(100);
                } else {
                    setFontTransparency(0xff);
                    progressBar.setVisibility(GONE);
                }
            } else {
                setFontTransparency(0xff);
                progressBar.setVisibility(GONE);
            }
            // isChecked drives the prompt, with the item's name as its text.
            setDownloadState(info.isChecked(), info.getName());
            if (info.isLoaded()) {
                // 0 is View.VISIBLE and 8 is View.GONE.
                setBarShow(0);
            } else {
                setBarShow(8);
            }
        } else if (mode == modeFont) {
            // The subtitle names the typeface passed to getTypeface; the title is the text shown.
            setFontName(info.getTitle(), info.getSubtitle());
            // Scale -1 derives the size from the width: width 40 gives size 20, in scaled pixels,
            // the unit of setTextSize(float).
            if (info.getScale() == -1) {
                fontNameView.setTextSize(info.getWidth() / 2.0F);
            } else {
                fontNameView.setTextSize(info.getScale());
            }
        }



    }

}
