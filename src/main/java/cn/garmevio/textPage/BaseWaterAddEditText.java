/*
 * Builds an Android text-editing panel: a header row with a multi-line input field and delete,
 * save, translate and show buttons, and below it a tab bar over a fixed-height area holding a font
 * list, a size list and a color bar, with only the font list visible at first. The constructor
 * reads the offered colors from a JSON asset, builds every view, then calls the subclass hook
 * initSubclass, so subclasses start from a fully built panel. reloadTemplates fills fontItems from
 * template previews, keeps one item per file tracking id, settles download state from the disk and
 * refreshes FontAdapter, whose rows load thumbnails through the shared Universal Image Loader
 * instance. Typed text flows through the TextWatcher to the OnInputListener, and a picked color is
 * written into the selected text of the polygon template. Header and tab views share one debounced
 * onClick, which here acts only on the translate button.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.IconItem;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleTextColorBarLayout;
import cn.garmevio.puzzle.info.FontColorICONinfo;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply initSubclass. The view is the click listener for nearly every child it
 * creates, so all those clicks share the 400 ms debounce in onClick.
 */
public abstract class BaseWaterAddEditText extends LinearLayout implements OnClickListener {
    protected PuzzleTextColorBarLayout colorBar;
    /**
     * Circle buttons read back from colorBar after it is built; the color callback indexes this
     * list by the same position as colorValues, so it must hold at least one button per offered
     * color.
     */
    protected ArrayList<CircleButtonV2> colorButtons;
    /**
     * Last color button picked; only the color callback in initViews assigns it.
     */
    protected CircleButtonV2 selectedColorButton;
    protected LinearLayout fontLayout;
    protected LinearLayout colorLayout;
    protected LinearLayout sizeLayout;
    protected LinearLayout fontInnerLayout;
    protected LinearLayout colorInnerLayout;
    protected LinearLayout sizeInnerLayout;
    protected LinearLayout inputBox;
    protected ImageView dividerView;
    protected LinearLayout bottomPanel;
    protected Bitmap sourceBitmap;
    /**
     * Holds the ListItemInfo most recently built by addFontItem; each call replaces it.
     */
    protected ListItemInfo tempItem;
    protected String currentTitle;
    protected PolygonTemplate polygonTemplate;
    protected OnInputListener inputListener;
    protected ImageView fontIcon;
    protected ImageView colorIcon;
    protected ImageView sizeIcon;
    protected TextView fontText;
    protected TextView colorText;
    protected TextView sizeText;
    protected ListView fontList;
    protected ListView sizeList;
    /**
     * Index into polygonTemplate.textInfos whose FontColor the color bar writes.
     */
    protected int selectedTextIndex;
    protected LinearLayout listContainer;
    protected LinearLayout tabBar;
    protected ImageView bottomLine;
    protected ImageView topLine;
    /**
     * Row view most recently bound by either adapter; both getView methods overwrite it on every
     * call, so it refers to the current row only while that row is being bound.
     */
    protected IconItem currentIconItem;
    protected int unusedIndexY;
    protected int unusedIndexZ;
    public boolean enabled;
    protected ImageButton deleteButton;
    protected ImageButton saveButton;
    protected EditText inputEdit;
    protected ImageButton inputButton;
    protected ImageButton showButton;
    /**
     * The three selected indexes start at -1, meaning nothing is chosen; the adapters compare row
     * positions against them to mark a row checked.
     */
    protected int selectedColorIndex = -1;
    protected int selectedFontIndex = -1;
    protected int selectedSizeIndex = -1;
    /**
     * Together with waitingDownload, names the one font row whose next FontAdapter bind marks its
     * download as finished.
     */
    protected int waitingIndex = -1;
    protected boolean waitingDownload = false;
    /**
     * barHeight is the tab bar height and listHeight the list area height; the constructor may
     * shrink listHeight on a 480x800 screen, and bottomPanel is sized to their sum plus one pixel
     * for bottomLine.
     */
    protected int barHeight = Constant.marginSmallest;
    protected int listHeight = Constant.marginLarge;
    protected FontAdapter fontAdapter = null;
    protected SizeAdapter sizeAdapter = null;
    /**
     * Last text passed on by the watcher or set through setText.
     */
    public String text;
    /**
     * Created in initViews; setText switches its tag between two direction strings.
     */
    private ImageButton translateButton;

    /**
     * Reacts to every edit of inputEdit; only afterTextChanged does work, and it also runs for
     * programmatic setText calls, such as the blank-text steps in the translate callbacks.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content = editable.toString();
            // The public text field is updated only while a listener is attached; without one,
            // only the delete button visibility changes.
            if (inputListener != null) {
                text = content;
                inputListener.onTextChanged(content);
            }
            // The delete button shows for any non-empty text, a single space included, and hides
            // only when the field is empty.
            if (!editable.toString().equals("")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds fontItems to fontList; each row is an IconItem of type 0 showing its item's thumbnail.
     */
    public class FontAdapter extends BaseAdapter {

        public FontAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the field at call time, so once reloadTemplates swaps in the filtered list,
            // notifyDataSetChanged makes the list count the new one.
            return fontItems.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int index, View view, ViewGroup group) {

            // A recycled row keeps its IconItem in its tag, so a new IconItem is created only when
            // the ListView has no row to reuse.
            if (view == null) {
                view = new IconItem(getContext(), 0);
                currentIconItem = (IconItem) view;
                view.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) view.getTag();
            }
            // A position past the end of fontItems leaves the row showing whatever it showed
            // before.
            if (fontItems != null && index < fontItems.size()) {
                // Only sets the checked flag; rows other than selectedFontIndex are left as they
                // are.
                if (index == selectedFontIndex) {
                    fontItems.get(index).setChecked(true);
                }
                ListItemInfo itemInfo = fontItems.get(index);
                // Finishes a pending download once: when the waited-for row is flagged as
                // downloading and gets bound, it becomes downloaded, loses its download badge, and
                // waitingDownload is cleared so later binds skip this block.
                if (itemInfo.isDownloading() && waitingDownload && waitingIndex == index) {
                    itemInfo.setDownloaded(true);
                    itemInfo.setShowDownload(false);
                    waitingDownload = false;
                }
                currentIconItem.setItemInfo(itemInfo);
                // The thumbnail is requested on every bind, recycled rows included; loadIconImage
                // clears the old bitmap first so the row never shows another item's image.
                loadIconImage(itemInfo.getThumbUrl(), currentIconItem);
            }

            return view;
        }
    }

    /**
     * Binds sizeItems to sizeList as IconItem rows of type 1, each showing the same sample text in
     * a fixed font at a size that grows with the row position.
     */
    public class SizeAdapter extends BaseAdapter {

        protected SizeAdapter() {
        }

        @Override
        public int getCount() {
            return sizeItems.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = new IconItem(getContext(), 1);
                currentIconItem = (IconItem) view;
                view.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) convertView.getTag();
                view = convertView;
            }
            // Font, sample text and size are written into the ListItemInfo on every bind,
            // overwriting whatever was set before.
            sizeItems.get(position).setFontName("BAUBODN.TTF");
            sizeItems.get(position).setSampleText("你好·时光");
            // Sizes step by 3 from 20: row 0 gets 20, row 1 gets 23, row 4 gets 32.
            sizeItems.get(position).setTextSize(20 + position * 3);
            // As in FontAdapter, only the selected row gets its checked flag set; other rows keep
            // theirs.
            if (position == selectedSizeIndex) {
                sizeItems.get(position).setChecked(true);
            }
            currentIconItem.setItemInfo(sizeItems.get(position));
            return view;
        }
    }

    /**
     * Data behind sizeList and fontList; both start empty, and reloadTemplates replaces fontItems
     * with a new filtered list.
     */
    protected ArrayList<ListItemInfo> sizeItems;
    protected ArrayList<ListItemInfo> fontItems;
    protected ImageLoader imageLoader;
    /**
     * Config that displayOptions was built with; createDisplayOptions rebuilds the options when
     * asked for a different one.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private DisplayImageOptions displayOptions;
    /**
     * Posts work to the main thread; the image loader callbacks and the click debounce both go
     * through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected List<FontColorICONinfo> fontColorInfos;
    /**
     * Parallel arrays, one entry per offered color, filled in the constructor: normal icon id,
     * highlighted icon id and the RGB string written into the template.
     */
    protected int[] colorIconRes;
    protected int[] colorHoverRes;
    protected String[] colorValues;
    protected FrameLayout deleteContainer;

    /**
     * Order matters: the color arrays must exist before initViews hands them to the color bar, and
     * the adapters and item lists must exist before initViews attaches the adapters. initSubclass
     * runs last, once every view is built; subclass field initializers have not run yet at that
     * point, because Java runs them only after this constructor returns.
     */
    public BaseWaterAddEditText(Context context) {
        super(context);
        enabled = true;
        // A null result leaves zero colors offered, and the arrays below are created empty.
        fontColorInfos = WenliUtils.loadFontColorList(getContext(), "Wenli/new_JNEFontColorInfo.json");
        // Only the colors listed before the first "vip" entry are offered
        int bts = 0;
        // The count stops at the first vip entry: if the third entry is locked as vip, the count
        // is 2 and every later entry is skipped, even one that is not vip.
        if(fontColorInfos != null) {
            for (FontColorICONinfo info : fontColorInfos) {
                if (!info.getLock().equals("vip")) {
                    bts++;
                } else {
                    break;
                }
            }
        }
        colorIconRes = new int[bts];
        colorHoverRes = new int[bts];
        colorValues = new String[bts];
        for(int i = 0; i < bts; i++){
            // Icon names from the JSON are looked up as drawable resources by name without their
            // extension; getIdentifier returns 0 when no such drawable exists.
            colorIconRes[i] = getResources().getIdentifier(WenliUtils.stripExtension(fontColorInfos.get(i).getColorIcon()), "drawable", MainActivity.instance.getPackageName());
            colorHoverRes[i] = getResources().getIdentifier(WenliUtils.stripExtension(fontColorInfos.get(i).getColorHgihlightIcon()), "drawable", MainActivity.instance.getPackageName());
            colorValues[i] = fontColorInfos.get(i).getColorRGBString();
        }
        // ImageLoader.getInstance returns a process-wide singleton, so init and resume here act on
        // the same loader every other caller uses.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfig.getLoaderConfig(context));
        imageLoader.resume();
        // On a 480x800 screen the list area becomes about half the screen height minus the tab
        // bar: 800 * 0.514 = 411.2, cut to 411, then barHeight is subtracted.
        if (Utils.sScreenWidth == 480 && Utils.sScreenHeight == 800) {
            listHeight = (int) (Utils.sScreenHeight * 0.514) - barHeight;
        }
        fontAdapter = new FontAdapter();
        sizeAdapter = new SizeAdapter();
        sizeItems = new ArrayList<ListItemInfo>();
        fontItems = new ArrayList<ListItemInfo>();
        initViews(context);
        initSubclass();
    }

    /**
     * Returns the cached options and rebuilds them only on first use or when config differs from
     * the one they were built with. Failed loads show a half-transparent white drawable, images
     * are decoded at power-of-two sample sizes, and results are cached in memory and on disk.
     */
    public DisplayImageOptions createDisplayOptions(Bitmap.Config config) {
        if (displayOptions == null || bitmapConfig != config) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)));
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(config);
            displayOptions = builder.build();
            bitmapConfig = config;
        }
        return displayOptions;

    }

    /**
     * Loads url into the row's preview image; nothing happens when either argument is null.
     * Clearing the spinner and the old bitmap first keeps a recycled row from showing the previous
     * row's image or animation while the new one loads.
     */
    public void loadIconImage(final String url, final IconItem iconItem) {
        if (iconItem != null && url != null) {
            iconItem.loadingIcon.clearAnimation();
            iconItem.loadingIcon.setAnimation(null);
            iconItem.previewImage.setImageBitmap(null);
            // Each callback posts its view changes through mainHandler so they run on the main
            // thread.
            imageLoader.displayImage(url, iconItem.previewImage, createDisplayOptions(Bitmap.Config.ARGB_8888), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Remote images show a spinning loading icon until they arrive
                            if (iconItem.previewImage != null && iconItem.loadingIcon != null && url.startsWith("http")) {
                                iconItem.previewImage.setVisibility(View.GONE);
                                // Spins the loading icon about its centre from 0 to 359 degrees
                                // every 800 ms; a repeat count of -1 repeats without end until the
                                // completion or failure callback calls clearAnimation.
                                RotateAnimation rotate = new RotateAnimation(
                                        0.0f, 359.0f,
                                        Animation.RELATIVE_TO_SELF, (float) 0.5,
                                        Animation.RELATIVE_TO_SELF, (float) 0.5);
                                rotate.setDuration(800);
                                rotate.setRepeatCount(-1);
                                iconItem.loadingIcon.setVisibility(View.VISIBLE);
                                iconItem.loadingIcon.startAnimation(rotate);
                            } else {
                                iconItem.loadingIcon.clearAnimation();
                                iconItem.loadingIcon.setVisibility(View.GONE);
                                iconItem.previewImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the spinner stops and the preview is shown again, now
                            // holding the fail drawable set in createDisplayOptions.
                            if (iconItem.previewImage != null && iconItem.loadingIcon != null) {
                                iconItem.loadingIcon.clearAnimation();
                                iconItem.loadingIcon.setAnimation(null);
                                iconItem.loadingIcon.setVisibility(View.GONE);
                                iconItem.previewImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success the spinner stops and the preview with the loaded bitmap
                            // becomes visible.
                            if (iconItem.previewImage != null && iconItem.loadingIcon != null) {
                                iconItem.loadingIcon.clearAnimation();
                                iconItem.loadingIcon.setAnimation(null);
                                iconItem.loadingIcon.setVisibility(View.GONE);
                                iconItem.previewImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
        }
    }

    /**
     * Builds the whole view tree in order: a top line, the header row, a second line, then
     * bottomPanel with the tab bar, a one-pixel line and the list area. Add order is on-screen
     * order, because each container here is a LinearLayout that stacks children as they are added.
     */
    private void initViews(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLine = new ImageView(getContext());
        topLine.setImageResource(R.drawable.black_line);
        topLine.setScaleType(ScaleType.FIT_XY);
        addView(topLine, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout title = new LinearLayout(getContext());
        // The header row also takes clicks, so taps on its background reach onClick.
        title.setBackgroundResource(cn.garmevio.jane.R.drawable.uitextviewbaraddtexshowbarfenge);
        title.setOnClickListener(this);
        addView(title, params);
        FrameLayout translateContainer = new FrameLayout(getContext());
        // Weight 0 keeps the translate container at its own width; inputBox, added later with
        // weight 1, takes the rest of the row.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        title.addView(translateContainer, params);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.BOTTOM;
        imgParams.bottomMargin = ShareData.dpToPx(6);
        translateButton = new ImageButton(context);
        translateButton.setOnClickListener(this);
        translateButton.setButtonImage(R.drawable.translate_en_to_zh,R.drawable.translate_en_to_zh_hover);
        translateButton.setTag("translate_zh_to_en");
        translateButton.setScaleType(ScaleType.CENTER);
        // The translate button appears only while the configuration switch is on; when GONE it
        // takes no space in the row.
        if(Configure.isTranslateSwitchOn()){
            translateButton.setVisibility(View.VISIBLE);
        } else {
            translateButton.setVisibility(View.GONE);
        }
        translateContainer.addView(translateButton,imgParams);

        // One-pixel wide separators between header sections.
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.bar_splic);
        imageView.setId(12);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        title.addView(imageView, barLp);



        // Weight 1 lets the input box absorb the header width left over by the fixed-width button
        // containers.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = ShareData.dpToPx(12);
        params.topMargin = ShareData.dpToPx(12);
        params.bottomMargin = ShareData.dpToPx(12);
        inputBox = new LinearLayout(context);
        inputBox.setBackgroundResource(cn.garmevio.jane.R.drawable.ft_input_backgound);
        title.addView(inputBox, params);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        inputEdit = new EditText(context);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        inputEdit.setGravity(Gravity.CLIP_VERTICAL);
        inputEdit.setHint("请输入...");
        // Plain text that may span lines, with the keyboard's multi-line action; setMaxLines(3)
        // caps the visible height at three lines while longer text scrolls.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // Because the watcher is attached here, every later setText on this field, including the
        // one in setText, also reaches the listener and the delete button.
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setMaxLines(3);
        inputEdit.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_edittext));
        inputEdit.setCursorVisible(true);
        inputEdit.setPadding(0, 0, 0, 0);
        inputEdit.setOnClickListener(this);
        inputEdit.setEnabled(true);
        inputBox.addView(inputEdit, inputParams);

        // The delete button sits in its own frame, which also listens for clicks, so a tap
        // anywhere in that strip reaches onClick.
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        deleteContainer = new FrameLayout(getContext());
        deleteContainer.setOnClickListener(this);
        inputBox.addView(deleteContainer, deleteParams);

        FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteButton = new ImageButton(context);
        deleteButton.setId(4);
        imgParam.gravity = Gravity.BOTTOM;
        imgParam.leftMargin = ShareData.dpToPx(12);
        imgParam.rightMargin = ShareData.dpToPx(2);
        imgParam.bottomMargin = ShareData.dpToPx(4);
        deleteButton.setButtonImage(R.drawable.text_delect,R.drawable.text_delect_hover);
        deleteButton.setOnClickListener(this);
        deleteContainer.addView(deleteButton, imgParam);

        // The container variable is reused for a new frame that holds the save button.
        translateContainer = new FrameLayout(getContext());
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        title.addView(translateContainer, params);

        imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.BOTTOM;
        imgParams.bottomMargin = ShareData.dpToPx(5);
        saveButton = new ImageButton(context);
        saveButton.setId(13);
        saveButton.setOnClickListener(this);
        saveButton.setButtonImage(R.drawable.text_save,R.drawable.text_save_hover);
        translateContainer.addView(saveButton, imgParams);

        barLp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.bar_splic);
        imageView.setId(12);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        title.addView(imageView, barLp);

        // inputButton and showButton share one frame at the same spot; inputButton starts hidden,
        // so showButton is the one visible at first.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setId(11);
        title.addView(frameLayout, params);

        imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.BOTTOM;
        imgParams.bottomMargin = ShareData.dpToPx(5);
        inputButton = new ImageButton(context);
        inputButton.setVisibility(View.GONE);
        inputButton.setOnClickListener(this);
        inputButton.setButtonImage(R.drawable.text_input, R.drawable.text_input_hovet);
        frameLayout.addView(inputButton, imgParams);

        imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.BOTTOM;
        imgParams.bottomMargin = ShareData.dpToPx(5);
        showButton = new ImageButton(context);
        showButton.setOnClickListener(this);
        showButton.setButtonImage(R.drawable.text_show, R.drawable.text_show_hover);
        frameLayout.addView(showButton, imgParams);



        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLine = new ImageView(getContext());
        topLine.setImageResource(R.drawable.black_line);
        topLine.setScaleType(ScaleType.FIT_XY);
        addView(topLine, params);
        // The panel height is the tab bar plus the list area plus one pixel for bottomLine, so the
        // three children fit exactly.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight + listHeight + 1);
        bottomPanel = new LinearLayout(getContext());
        bottomPanel.setBackgroundResource(cn.garmevio.jane.R.drawable.uichooseeffectviewbg);
        bottomPanel.setOrientation(LinearLayout.VERTICAL);
        addView(bottomPanel, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        tabBar = new LinearLayout(getContext());
        tabBar.setGravity(Gravity.NO_GRAVITY);
        bottomPanel.addView(tabBar, params);
        // Each tab takes weight 1, splitting the bar into three equal columns around the
        // fixed-width dividers.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        fontLayout = new LinearLayout(getContext());
        fontLayout.setGravity(Gravity.CENTER);
        fontLayout.setOnClickListener(this);
        tabBar.addView(fontLayout, params);
        // Dividers are 1 pixel wide and 4.3% of the screen height tall, for example 55 pixels on a
        // screen 1280 pixels high.
        params = new LinearLayout.LayoutParams(1, (int) (Utils.getScreenHeight() * 0.043));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 0;
        dividerView = new ImageView(getContext());
        dividerView.setImageResource(R.drawable.bar_splic);
        dividerView.setScaleType(ScaleType.FIT_XY);
        tabBar.addView(dividerView, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fontInnerLayout = new LinearLayout(getContext());
        fontInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        fontLayout.addView(fontInnerLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        colorLayout = new LinearLayout(getContext());
        colorLayout.setGravity(Gravity.CENTER);
        colorLayout.setOnClickListener(this);
        tabBar.addView(colorLayout, params);
        params = new LinearLayout.LayoutParams(1, (int) (Utils.getScreenHeight() * 0.043));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 0;
        dividerView = new ImageView(getContext());
        dividerView.setImageResource(R.drawable.bar_splic);
        dividerView.setScaleType(ScaleType.FIT_XY);
        tabBar.addView(dividerView, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        colorInnerLayout = new LinearLayout(getContext());
        colorInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        colorLayout.addView(colorInnerLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        sizeLayout = new LinearLayout(getContext());
        sizeLayout.setGravity(Gravity.CENTER);
        sizeLayout.setOnClickListener(this);
        tabBar.addView(sizeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sizeInnerLayout = new LinearLayout(getContext());
        sizeInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        sizeLayout.addView(sizeInnerLayout, params);
        // The icon and label of each tab also send clicks to onClick, so a tap anywhere on a tab
        // reaches it.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fontIcon = new ImageView(context);
        fontIcon.setOnClickListener(this);
        fontIcon.setImageResource(R.drawable.text_font);
        fontInnerLayout.addView(fontIcon, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fontText = new TextView(context);
        fontText.setOnClickListener(this);
        fontText.setTextColor(Color.WHITE);
        fontText.setText("字体");
        fontInnerLayout.addView(fontText, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        colorIcon = new ImageView(context);
        colorIcon.setOnClickListener(this);
        colorIcon.setImageResource(R.drawable.text_color);
        colorInnerLayout.addView(colorIcon, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        colorText = new TextView(context);
        colorText.setOnClickListener(this);
        colorText.setTextColor(Color.WHITE);
        colorText.setText("颜色");
        colorInnerLayout.addView(colorText, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sizeIcon = new ImageView(context);
        sizeIcon.setOnClickListener(this);
        sizeIcon.setImageResource(R.drawable.text_size);
        sizeInnerLayout.addView(sizeIcon, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sizeText = new TextView(context);
        sizeText.setOnClickListener(this);
        sizeText.setTextColor(Color.WHITE);
        sizeText.setText("字号");
        sizeInnerLayout.addView(sizeText, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomLine = new ImageView(context);
        bottomLine.setImageResource(R.drawable.black_line);
        bottomLine.setScaleType(ScaleType.FIT_XY);
        bottomPanel.addView(bottomLine, params);
        // The list area has the fixed height listHeight and stacks fontList, sizeList and
        // colorBar; only fontList starts visible, the other two start GONE.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, listHeight);
        listContainer = new LinearLayout(getContext());
        listContainer.setOnClickListener(null);
        bottomPanel.addView(listContainer, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fontList = new ListView(getContext());
        // A cache color hint of 0 keeps the list background transparent while scrolling, and
        // divider height 0 puts rows flush against each other.
        fontList.setCacheColorHint(0);
        fontList.setDividerHeight(0);
        fontList.setOverScrollMode(OVER_SCROLL_NEVER);
        fontList.setSelector(R.drawable.listview_selector);
        fontList.setAdapter(fontAdapter);
        // FOCUS_BLOCK_DESCENDANTS keeps row children from taking focus, so taps on a row go to the
        // ListView's own item handling.
        fontList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listContainer.addView(fontList, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sizeList = new ListView(getContext());
        sizeList.setCacheColorHint(0);
        sizeList.setOverScrollMode(OVER_SCROLL_NEVER);
        sizeList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        sizeList.setDividerHeight(0);
        sizeList.setSelector(R.drawable.listview_selector);
        sizeList.setVisibility(View.GONE);
        sizeList.setAdapter(sizeAdapter);
        listContainer.addView(sizeList, params);
        // The color bar is 29.1% of the screen height tall, for example 372 pixels on a screen
        // 1280 pixels high.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight() * 0.291));
        params.gravity = Gravity.CENTER_VERTICAL;
        // The callback matches the tapped button by id, so each color button's id must equal its
        // position; that button is checked and every other one unchecked.
        colorBar = new PuzzleTextColorBarLayout(getContext(), colorIconRes, colorHoverRes, new CircleButtonV2.OnCkickInterface() {
            @Override
            public void onClick(View v, boolean isChecked) {
                for(int i = 0; i < colorHoverRes.length; i++){
                    if(v.getId() == i){
                        selectedColorIndex = i;
                        selectedColorButton = colorButtons.get(i);
                        selectedColorButton.setCheck(true);
                        // Writes the chosen RGB string into the selected text of the template, so
                        // selectedTextIndex must be a valid index into textInfos whenever a
                        // template is set.
                        if (polygonTemplate != null) {
                            polygonTemplate.textInfos.get(selectedTextIndex).FontColor = colorValues[i];
                        }
                        if (inputListener != null) {
                            // The listener receives the color string through onHint.
                            inputListener.onHint(colorValues[i]);
                        }
                    } else {
                        colorButtons.get(i).setCheck(false);
                    }
                }

            }
        });
        // Buttons are read back after the bar is built so the callback can check and uncheck them
        // by position.
        colorButtons = colorBar.getCirColorBts();
        colorBar.setOrientation(LinearLayout.VERTICAL);
        colorBar.setVisibility(View.GONE);
        listContainer.addView(colorBar, params);
    }

    /**
     * Rebuilds fontItems from scratch in three passes over template previews, each keeping only
     * previews with at least one resource entry. It then flags items with a pending download,
     * keeps one item per file tracking id, settles each non-asset item's download state from the
     * disk and refreshes fontList.
     */
    public void reloadTemplates() {
        // Resumes the shared loader in case it was paused, so the refreshed thumbnails can load.
        imageLoader.resume();
        if (fontItems != null && fontItems.size() > 0) {
            fontItems.clear();
        }
        List<TemplatePreview> elementsLoad = TemplatePreviewUtils.loadPreviewsByLanguage(true, true);
        if (elementsLoad != null) {
            for (TemplatePreview elementLoad : elementsLoad) {
                if (elementLoad.getRes_arr() != null && elementLoad.getRes_arr().size() > 0) {
                    addFontItem("assets://" + elementLoad.getThumb_120(), elementLoad.getRes_arr().get(0).getInfo(), false, null, false, false, elementLoad);
                }
            }
        }

        List<TemplatePreview> elementsDown = TemplatePreviewUtils.loadPreviewsByLanguage(false, true);
        if (elementsDown != null) {
            for (TemplatePreview elementDown : elementsDown) {
                if (elementDown != null) {
                    if (elementDown.getRes_arr() != null && elementDown.getRes_arr().size() > 0) {
                        Integer size = elementDown.getSize();
                        // Bytes to megabytes with one decimal: for 2621440 bytes, the integer
                        // division by 1024 gives 2560, dividing by 102.4 gives 25.0, rounding
                        // gives 25, and dividing by 10 gives 2.5, shown as 2.5M.
                        float val = Math.round(size / 1024 / 102.4F) / 10f;
                        String temp = val + "M";
                        // Downloadable previews keep their thumbnail URL as given and take both
                        // their download-needed flag and badge flag from getNeedDown.
                        addFontItem(elementDown.getThumb_120(), elementDown.getRes_arr().get(0).getInfo(), true, temp, elementDown.getNeedDown(), elementDown.getNeedDown(), elementDown);
                    }
                }
            }
        }
        List<TemplatePreview> systemsLoad = TemplatePreviewUtils.loadPreviewsByLanguage(true, false);
        if (systemsLoad != null) {
            for (TemplatePreview systemLoad : systemsLoad) {
                if (systemLoad.getRes_arr() != null && systemLoad.getRes_arr().size() > 0) {
                    addFontItem("assets://" + systemLoad.getThumb_120(), systemLoad.getRes_arr().get(0).getInfo(), false, null, false, false, systemLoad);
                }
            }
        }

        if (fontItems != null) {
            // An item counts as downloading when its preview still holds a reference in
            // mFontsResDonLoad; FontAdapter uses this flag to finish a waited-for download.
            for (int i = 0; i < fontItems.size(); i++) {
                if (fontItems.get(i).getPreview() != null) {
                    if (fontItems.get(i).getPreview().mFontsResDonLoad != null) {
                        fontItems.get(i).setDownloading(true);
                    }
                }
            }
            // Keep one item per file tracking id
            ArrayList<ListItemInfo> filterList = new ArrayList<>();
            // Order decides which duplicate stays: the first item with a given id is kept, so
            // items from the first pass win over later ones with the same id. Null items and items
            // without a preview are dropped.
            for (int i = 0; i < fontItems.size(); i++) {
                ListItemInfo item1 = fontItems.get(i);
                if (item1 != null) {
                    TemplatePreview preview1 = item1.getPreview();
                    if (preview1 != null) {
                        boolean same = false;
                        for (int j = 0; j < filterList.size(); j++) {
                            TemplatePreview preview2 = filterList.get(j).getPreview();
                            if (preview2 != null) {
                                if (preview1.getFile_tracking_id().equals(preview2.getFile_tracking_id())) {
                                    same = true;
                                    // down1NoExist is set when the kept item needs a download and
                                    // its file is not usable: download not marked successful, no
                                    // style path, a relative path, or a path to a missing file.
                                    boolean down1NoExist = false;
                                    if (preview2.getNeedDown()) {
                                        if (!preview2.getDownedSuccess()) {
                                            down1NoExist = true;
                                        } else {
                                            if (preview2.getStyleJsonPath() == null) {
                                                down1NoExist = true;
                                            } else {
                                                if (!preview2.getStyleJsonPath().startsWith("/")) {
                                                    down1NoExist = true;
                                                } else {
                                                    File file = new File(preview2.getStyleJsonPath());
                                                    if (!file.exists()) {
                                                        down1NoExist = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // In that case the duplicate's own success flag is cleared
                                    // unless its style path is an absolute path to an existing
                                    // file; the duplicate is still left out of the kept list.
                                    if (down1NoExist) {
                                        if (preview1.getNeedDown()) {
                                            if (preview1.getDownedSuccess()) {
                                                if (preview1.getStyleJsonPath() == null) {
                                                    preview1.setDownedSuccess(false);
                                                } else {
                                                    if (preview1.getStyleJsonPath().startsWith("/")) {
                                                        File file = new File(preview1.getStyleJsonPath());
                                                        if (!file.exists()) {
                                                            preview1.setDownedSuccess(false);
                                                        }
                                                    } else {
                                                        preview1.setDownedSuccess(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Stop at the first match; the kept list holds each id at most
                                    // once, so no second match exists.
                                    break;
                                }
                            }
                        }
                        if (!same) {
                            filterList.add(item1);
                        }
                    }
                }
            }
            fontItems = filterList;
            // Items whose resource file is already on disk need no download
            for(ListItemInfo item : fontItems){
                // Asset items are skipped. For the rest, the file name is the text after the last
                // slash of the resource URL, or the whole URL when it has no slash, appended
                // straight onto the style path, so that path must end with a separator; a URL
                // ending in /fonts/a.ttf checks path + a.ttf.
                if(!item.getPreview().getIsAssert()) {
                    String path = item.getPreview().getStyleJsonPath();
                    String url = item.getResUrl();
                    String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                    // When the file exists the item needs no download, hides its badge, points its
                    // resource path at that file and drops its download reference; otherwise it is
                    // marked as needing a download, with the badge shown.
                    if (FileUtils.isFileExists(path + fileName)) {
                        item.getPreview().setDownedSuccess(false);
                        item.getPreview().setNeedDown(false);
                        item.setNeedDownload(false);
                        item.setShowDownload(false);
                        item.setResPath(path + fileName);
                        item.getPreview().mFontsResDonLoad = null;
                    } else {
                        item.getPreview().setDownedSuccess(true);
                        item.getPreview().setNeedDown(true);
                        item.setNeedDownload(true);
                        item.setShowDownload(true);
                    }
                }
            }
        }
        // Tells fontList to re-read fontItems, which now refers to the filtered list.
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one font row built from a preview; the parameters map in order to thumbnail URL,
     * resource path, online flag, size label, download-needed flag and download badge flag.
     */
    private void addFontItem(String source, String name, boolean action, String size, boolean need, boolean star, TemplatePreview preview) {
        tempItem = new ListItemInfo();
        tempItem.setThumbUrl(source);
        tempItem.setResPath(name);
        tempItem.setOnline(action);
        tempItem.setSizeText(size);
        tempItem.setNeedDownload(need);
        tempItem.setShowDownload(star);
        tempItem.setPreview(preview);
        fontItems.add(tempItem);
    }

    /**
     * Cleared on each accepted click and set again by a delayed post, so clicks within 400 ms of
     * an accepted one are ignored.
     */
    private boolean clickReady = true;
    private String className = getClass().getName();
    @Override
    public void onClick(View v) {
        // Ignore further clicks for 400 ms
        if (clickReady) {
            // The window starts for every accepted click, whichever view sent it, so a tap on any
            // tab or button also blocks the translate button for 400 ms.
            clickReady = false;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickReady = true;
                }
            }, 400);
            // Only the translate button is handled here; it opens the translation page over the
            // main activity with the source bitmap and the current input text.
            if(v == translateButton) {
                TongJi.trackEvent("首页/模板/文字翻译");
                TranslatePage page = new TranslatePage(getContext());
                page.setData(sourceBitmap,this.inputEdit.getText().toString());
                page.setSaveClickListerer(new TranslatePage.OnSaveClickListerer() {
                    @Override
                    public void onBack(String userTxt)
                    {
                        // A null or blank result replaces the field with a single space, focuses
                        // and selects it, then empties it; each setText fires the watcher, so an
                        // attached listener sees the space and then the empty text. Any other
                        // result leaves the current text as it is and only focuses and selects it.
                        boolean isEmpty = false;
                        if ((userTxt == null) || (userTxt.trim().equals(""))) {
                            inputEdit.setText(" ");
                            isEmpty = true;
                        }
                        inputEdit.requestFocus();
                        inputEdit.selectAll();
                        if (isEmpty) {
                            inputEdit.setText("");
                        }
                    }

                    @Override
                    public void onChoose(String userTxt)
                    {
                        // A chosen translation replaces the input text; a null choice changes
                        // nothing. Blank text goes through the same space-then-empty steps as
                        // onBack and ends with an empty field.
                        if (userTxt != null)
                        {
                            boolean isEmpty = false;
                            inputEdit.setText(userTxt);

                            if (userTxt.trim().equals("")) {
                                inputEdit.setText(" ");
                                isEmpty = true;
                            }
                            inputEdit.requestFocus();
                            inputEdit.selectAll();

                            if (isEmpty) {
                                inputEdit.setText("");
                            }
                        }
                    }
                });
                // The page is shown under a tag equal to the page class's simple name.
                MainActivity.instance.showOverlayPageTagged(page,TranslatePage.class.getSimpleName());
            }
        }
    }
    
    /**
     * Sets the field and the public text field, then tags the translate button by whether the text
     * contains Chinese characters. The field's watcher also fires, so an attached listener hears
     * of the change.
     */
    public void setText(String text){
        inputEdit.setText(text);
        this.text = text;
        if(Utils.containsChinese(text)) {
            translateButton.setTag("translate_zh_to_en");
        } else {
            translateButton.setTag("translate_en_to_zh");
        }
    }
    
    /**
     * Clears only the in-memory cache of the shared loader, which every user of that singleton
     * shares; the disk cache is kept.
     */
    public void clearImageCache() {
        imageLoader.clearMemoryCache();
    }

    /**
     * Hook called as the constructor's last step, after every view, adapter and color array
     * exists.
     */
    public abstract void initSubclass();
}
