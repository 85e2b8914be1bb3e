/*
 * Builds one list row as a FrameLayout whose children are created in code for one of two modes
 * chosen at construction: a font row with a preview image, a download hint (text and icon) and a
 * progress bar, or a name row showing a title in a typeface read from assets. Only the constructor
 * that takes a type creates the children, so every setter assumes that constructor was used.
 * setItemInfo binds a ListItemInfo and, in font mode, attaches a FontsResDonLoad callback that
 * writes download state back into the info's flags. Those flags (loaded, selected, edited,
 * visible, checked) then decide transparency, hint and progress bar on each bind.
 */
package cn.garmevio.puzzle;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.jane.R;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public class IconItem extends FrameLayout
{
    /**
     * Compared against TYPE_FONT (0) and TYPE_NAME (1) in initViews and setItemInfo; any other
     * value gets only the shared check, line, hint and progress views.
     */
    private      int         viewType;
    private      int         TYPE_FONT = 0;
    private      int         TYPE_NAME = 1;
    private      String      logTag    = getClass().getName();
    /**
     * Either this or Configure.isDebugMode() creates infoText; setItemInfo tests the same
     * condition before touching it, since infoText is null otherwise.
     */
    private      boolean     debugMode = false;
    private      TextView    infoText;
    /**
     * Public so callers can drive the bar, preview and loading icon directly without going through
     * setItemInfo.
     */
    public       ProgressBar progressBar;
    public       ImageViewX  previewImage;
    public       ImageView   loadingIcon;
    /**
     * The info most recently bound; download callbacks compare against it so a row rebound to
     * other data is not changed by an older download.
     */
    private      ListItemInfo                      itemInfo;
    private      TextView                 nameText;
    private      RelativeLayout textContainer;
    private      RelativeLayout rightContainer;
    private      RelativeLayout middleContainer;
    private      FrameLayout    contentFrame;
    private      LinearLayout   checkContainer;
    private      ImageView   checkIcon;
    private      ImageView   lineImage;
    private      TextView    downloadText;
    private      ImageView   downloadIcon;
    Handler mainHandler=new Handler(Looper.getMainLooper());

    /**
     * Creates no child views; with this constructor and the two AttributeSet ones, the setters
     * find null fields.
     */
    public IconItem(Context context) {
        super(context);
    }

    public IconItem(Context context, int type)
    {
        super(context);
        // Stored before initViews because initViews branches on it.
        this.viewType = type;
        initViews();
    }

    public IconItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IconItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void initViews()
    {
        // Every row part is 8.8% of screen height tall, e.g. a 2000 px screen gives (int)(2000 *
        // 0.088) = 176 px.
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.088));
        contentFrame = new FrameLayout(getContext());
        addView(contentFrame, mainParams);
        // Font mode only: the preview fills the row, and the loading icon sits 15% of screen width
        // from the left, hidden until a caller shows it.
        if (viewType == TYPE_FONT)
        {
            FrameLayout.LayoutParams fontImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.088));
            fontImageParams.gravity = Gravity.CENTER_VERTICAL;
            previewImage = new ImageViewX(getContext());
            contentFrame.addView(previewImage, fontImageParams);

            FrameLayout.LayoutParams loadingIconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            loadingIconParams.gravity = Gravity.CENTER_VERTICAL;
            loadingIconParams.leftMargin = (int) (Utils.getScreenWidth() * 0.15);
            loadingIcon = new ImageView(getContext());
            loadingIcon.setImageResource(R.drawable.typeface_loading);
            loadingIcon.setVisibility(View.GONE);
            contentFrame.addView(loadingIcon, loadingIconParams);
        }
        // LayoutParams here is FrameLayout.LayoutParams, inherited by this class; the MATCH_PARENT
        // taken from RelativeLayout is the same constant.
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.088));
        checkContainer = new LinearLayout(getContext());
        checkContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentFrame.addView(checkContainer, params);

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkParams.leftMargin = (int) (Utils.getScreenWidth() * 0.026);
        checkParams.rightMargin = (int) (Utils.getScreenWidth() * 0.026);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkIcon = new ImageView(getContext());
        // INVISIBLE rather than GONE keeps the icon's space, so the text column does not shift
        // when setCheckVisibility toggles it.
        checkIcon.setVisibility(View.INVISIBLE);
        checkIcon.setId(1);
        checkIcon.setImageResource(R.drawable.text_yes);
        checkContainer.addView(checkIcon, checkParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        middleContainer = new RelativeLayout(getContext());
        checkContainer.addView(middleContainer, textParams);

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineParams.leftMargin = (int) (Utils.getScreenWidth() * 0.02);
        lineImage = new ImageView(getContext());
        lineImage.setId(2);
        lineImage.setImageResource(R.drawable.write_line);
        lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // ImageView.setAlpha(int) takes 0 to 255, so 50 leaves the divider faint.
        lineImage.setAlpha(50);
        middleContainer.addView(lineImage, lineParams);

        RelativeLayout.LayoutParams textRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer = new RelativeLayout(getContext());
        middleContainer.addView(textContainer, textRelativeParams);

        // Name mode adds a white label at the left of textContainer, which is itself vertically
        // centred in the middle column.
        if (viewType == TYPE_NAME)
        {
            textRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameText = new TextView(getContext());
            nameText.setTextColor(Color.WHITE);
            textContainer.addView(nameText, textRelativeParams);
        }
        FrameLayout.LayoutParams rightOFParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rightOFParams.gravity = Gravity.RIGHT;
        textRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContainer = new RelativeLayout(getContext());

        // Hint text sits at the right edge with a 4.3% width margin, hidden until setDownloadHint
        // shows it.
        android.widget.FrameLayout.LayoutParams downParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        downParams.rightMargin = (int) (Utils.getScreenWidth() * 0.043);
        downParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        downloadText = new TextView(getContext());
        downloadText.setId(3);
        downloadText.setTextColor(0xff61E0C1);
        downloadText.setVisibility(GONE);
        contentFrame.addView(downloadText, downParams);

        FrameLayout.LayoutParams downLoadParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downLoadParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // The icon uses a 15% margin, so it sits left of the hint text rather than on top of it.
        downLoadParams.rightMargin = (int) (Utils.getScreenWidth() * 0.15);
        downloadIcon = new ImageView(getContext());
        downloadIcon.setVisibility(View.GONE);
        contentFrame.addView(downloadIcon, downLoadParams);

        // A horizontal bar 5 dp tall that shares the hint text's right margin and so the same
        // slot; max 100 makes download progress a percentage.
        FrameLayout.LayoutParams process = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ShareData.dpToPx(5));
        process.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        process.rightMargin = (int) (Utils.getScreenWidth() * 0.043);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progressbar));
        progressBar.setMax(100);
        progressBar.setVisibility(INVISIBLE);
        contentFrame.addView(progressBar, process);

        // The debug label is made only here; setItemInfo checks the same condition before writing
        // to it.
        if (Configure.isDebugMode() || debugMode) //调试信息
        {
            FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            infoParams.rightMargin = (int) (Utils.getScreenWidth() * 0.043);
            infoParams.gravity = Gravity.CENTER;
            infoText = new TextView(getContext());
            infoText.setTextColor(Color.RED);
            contentFrame.addView(infoText, infoParams);
        }
    }

    public void setProgress(int pro)
    {
        progressBar.setProgress(pro);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a flag.
     */
    public void setBarShow(int isShow)
    {
        progressBar.setVisibility(isShow);
    }

    /**
     * Name mode only, since nameText exists only for TYPE_NAME; fontPath goes through getTypeface.
     */
    public void setNameAndFont(String text, String fontPath)
    {
        nameText.setText(text);
        nameText.setTypeface(getTypeface(fontPath));
    }

    /**
     * Two names map to Typeface.DEFAULT; any other value is read from the assets folder Fonts,
     * e.g. "a.ttf" becomes "Fonts/a.ttf". file must not be null.
     */
    public Typeface getTypeface(String file)
    {
        if (file.equals("LiHei Pro") || file.equals("Heiti SC"))
        {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(getContext().getAssets(), "Fonts" + "/" + file);
    }

    /**
     * Takes a visibility constant; setItemInfo passes VISIBLE or INVISIBLE, both of which keep the
     * icon's space.
     */
    public void setCheckVisibility(int isCheck)
    {
        checkIcon.setVisibility(isCheck);
    }

    /**
     * Shows or hides the hint text and its icon together; the given hint is applied only when showing.
     */
    public void setDownloadHint(boolean show, String hint)
    {
        // When hiding, the last hint text stays set and is simply not shown.
        if (show)
        {
            downloadText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setText(hint);
            downloadIcon.setImageResource(R.drawable.downloaderfontyindao);
        } else
        {
            downloadText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Font mode only; setItemInfo passes 255 for a ready font and 100 for one that still needs or
     * is getting a download.
     */
    public void setFontTransparency(int aplpa)
    {
        previewImage.setAlpha(aplpa);
    }

    /**
     * Rebinds the row to info: it clears the debug label, records info as current, hooks any
     * running download to this row, sets the check icon from isEnabled, and in font mode may start
     * a download before choosing opacity, hint and bar from the flags.
     */
    public    void setItemInfo(final ListItemInfo info)
    {
        if (Configure.isDebugMode() || debugMode) //调试信息
        {
            infoText.setText("");
        }
        // Set before any callback is attached so the itemInfo == info tests inside them see this
        // binding.
        itemInfo = info;
        if(info.getPreview()!=null){
            TemplatePreview preview = info.getPreview();
            if (preview.getNeedDown()) {
                if (Configure.isDebugMode() || debugMode) {
                    infoText.setText(preview.getFile_tracking_id() + "  " + preview.getThumb_120());
                }
                // A download object kept on the preview outlives the row that started it; giving
                // it a callback tied to this row sends its progress and result here, and marking
                // it loaded and selected shows the bar and dims the image further below.
                if(preview.mFontsResDonLoad!=null){
                    info.setLoaded(true);
                    info.setSelected(true);
                    info.setChecked(false);
                    preview.mFontsResDonLoad.setCallback(new FontsResDonLoad.DownCallback() {
                        @Override
                        public void onSuccess(String path) {
                            // Views change only if the row still shows this info; the flags change
                            // either way so the next bind reflects the result.
                            if (itemInfo == info) {
                                downloadText.setVisibility(GONE);
                                downloadIcon.setVisibility(GONE);
                                progressBar.setVisibility(GONE);
                            }
                            info.setLoaded(false);
                            info.setSelected(false);
                            info.setEdited(false);
                            info.setVisible(false);
                            info.setChecked(false);
                            // A null or empty path keeps the previous description.
                            if (!TextUtils.isEmpty(path)) {
                                info.setDescription(path);
                            }
                            if (itemInfo == info) {
                                previewImage.setAlpha(255);
                            }
                        }

                        @Override
                        public void onStart() {
                            info.setLoaded(true);
                            info.setSelected(true);
                            info.setEdited(false);
                            info.setVisible(true);
                            info.setChecked(false);

                        }

                        @Override
                        public void onFail() {
                            if (itemInfo == info) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(GONE);
                            }
                            // After a failure, edited is true but visible is false, so the start
                            // condition in font mode does not hold and no download restarts by
                            // itself; checked makes the next bind show the hint.
                            info.setEdited(true);
                            info.setVisible(false);
                            info.setChecked(true);
                            info.setLoaded(false);
                            // Clearing the object lets a later bind with edited and visible both
                            // true create a fresh download.
                            info.getPreview().mFontsResDonLoad = null;
                            invalidate();
                        }

                        @Override
                        public void onProgress(int pro) {
                            if (itemInfo == info) {
                                progressBar.setProgress(pro);
                            }
                        }
                    });
                }
                else{
                    // Needs a download but none is running, so the item is not treated as in
                    // progress.
                    info.setSelected(false);
                }
            }
            else{
                info.setSelected(false);
            }
        }
        // INVISIBLE when disabled keeps the layout the same as when enabled.
        if (info.isEnabled())
        {
            setCheckVisibility(View.VISIBLE);
        } else
        {
            setCheckVisibility(View.INVISIBLE);
        }
        if (viewType == TYPE_FONT)
        {
            // A download starts only when edited and visible are both true and the preview holds
            // none; getPreview() must be non-null here. The object is stored on the preview so a
            // later bind finds it through the branch above.
            if(info.isEdited() && info.isVisible()){
                if(info.getPreview().mFontsResDonLoad == null) {
                    info.getPreview().mFontsResDonLoad = new FontsResDonLoad(info.getPreview(), new FontsResDonLoad.DownCallback() {
                        @Override
                        public void onSuccess(String path) {
                            if (itemInfo == info) {
                                downloadText.setVisibility(GONE);
                                downloadIcon.setVisibility(GONE);
                                progressBar.setVisibility(GONE);
                            }
                            info.setSelected(false);
                            info.setEdited(false);
                            info.setVisible(false);
                            info.setChecked(false);
                            if (itemInfo == info) {
                                previewImage.setAlpha(255);
                            }
                            info.setLoaded(false);
                            if (!TextUtils.isEmpty(path)) {
                                info.setDescription(path);
                            }
                        }

                        @Override
                        public void onStart() {
                            info.setLoaded(true);
                            info.setSelected(true);
                            info.setEdited(false);
                            info.setVisible(true);
                            info.setChecked(false);
                        }

                        @Override
                        public void onFail() {
                            if (itemInfo == info) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.VISIBLE);
                            }
                            info.setChecked(true);
                            if (itemInfo == info) {
                                progressBar.setVisibility(GONE);
                            }
                            info.setLoaded(false);
                            info.setEdited(true);
                            info.setVisible(false);
                            info.getPreview().mFontsResDonLoad = null;
                            invalidate();
                        }

                        @Override
                        public void onProgress(int pro) {
                            // Setting loaded on each tick makes a rebind during the download show
                            // the bar.
                            info.setLoaded(true);
                            if (itemInfo == info) {
                                progressBar.setProgress(pro);
                            }
                        }
                    });
                }
            }
            // A preview that needs no download never shows the hint.
            if(info.getPreview()!=null && !info.getPreview().getNeedDown()){
                info.setChecked(false);
            }
            if(info.getPreview()!=null) {
                // Full opacity and no bar only when nothing needs downloading and the item is not
                // selected; e.g. needDown false but selected true still gives 100. With no
                // preview, the row is shown as ready.
                if (!info.getPreview().getNeedDown() && !info.isSelected()) {
                    setFontTransparency(255);
                    progressBar.setVisibility(GONE);
                } else {
                    setFontTransparency(100);
                }
            }
            else{
                setFontTransparency(255);
                progressBar.setVisibility(GONE);
            }
            // The hint shows exactly when checked is set, and its text is the item's name.
            setDownloadHint(info.isChecked(), info.getName());
            if(info.isLoaded()) {
                setBarShow(VISIBLE);
            }
            else{
                setBarShow(GONE);
            }
        } else if (viewType == TYPE_NAME)
        {
            setNameAndFont(info.getTitle(), info.getSubtitle());
            // A scale of -1 means size from width: e.g. width 40 gives setTextSize(20f), which
            // TextView treats as sp.
            if (info.getScale() == -1)
            {
                nameText.setTextSize(info.getWidth() / 2.0F);
            } else
            {
                nameText.setTextSize(info.getScale());
            }
        }
    }
}
