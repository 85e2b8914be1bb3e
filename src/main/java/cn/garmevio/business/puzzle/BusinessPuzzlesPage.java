/*
 * Builds and runs the collage editing screen: a top bar with back and confirm buttons, a content
 * area that hosts either a PolygonPage (page type 16385, 0x4001) or a JionPage (16387, 0x4003), a
 * text-input overlay, a slide-up panel of background colour and texture buttons, and a prompt
 * layer. The entry methods setImages, startWithImages, setTempleData and applyStyle pick the page
 * type from the style's theme and set up the colour and texture selection. They then call
 * setSelectPage, which builds the sub-page and hands it the pictures, a colour map and
 * saveCallback. Colour and texture taps start ColorAndWenliTask, which mixes texture, colour and
 * mask off the main thread and passes the bitmaps to the sub-page's applyParams. The selection is
 * mirrored into static TextTempInfo fields so a later session can copy it back, and loadDraft
 * restores it from DraftBoxData. Screen captures used as panel and editor backgrounds are owned
 * here and freed by recycleBitmaps.
 */
package cn.garmevio.business.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import android.util.AttributeSet;
import cn.garmevio.jane.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView.ScaleType;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.MemoryTextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.inputmethod.InputMethodManager;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.image.filter;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.FileUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import android.view.KeyEvent;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Constant;
import cn.garmevio.utils.ScreenCutUtils;

public class BusinessPuzzlesPage extends FrameLayout implements IPage {
    /**
     * Top bar height in pixels, set by parseTemplateData to ShareData.getRealPixel(90); initViews
     * uses it as the bar's height and as the content area's top margin. Being static, every
     * instance reads the value the latest constructor wrote.
     */
    public static int defaultTextState = 0;
    public static int defaultSelectState = 0;

    /**
     * Page type used for the next build and for save: 16385 (0x4001) makes setSelectPage host a
     * PolygonPage and 16387 (0x4003) a JionPage. The entry methods set it from the style theme and
     * loadDraft sets it from the draft name. It is static, so buildMaskedBitmap and save see
     * whatever value any instance set last.
     */
    public static int pageType2 = 16385;

    /**
     * Colour buttons, one per entry of colorImageIds (17); each button's id equals its index here,
     * which is also its index into colorValues, colorHexList, floatValues and stringValues.
     */
    private ArrayList<CircleButtonV2> colorButtons;
    /**
     * Holds the button most recently created by the colour loop in initViews; the list keeps all
     * of them.
     */
    private CircleButtonV2 colorButton;
    private LinearLayout colorBarLayout;
    private ImageView exitImage;
    private LinearLayout backgroundLayout;
    private LinearLayout colorRowOne;
    private LinearLayout colorRowTwo;
    private LinearLayout colorRowThree;
    private LinearLayout bottomBarLayout;
    private ElasticHorizontalScrollView colorScrollView;
    /**
     * Texture buttons, one per textureDrawables entry (20). Id 0 is the no-texture button; id n
     * from 1 to 19 reads column n − 1 of the colour tables and textureDrawableIds[n].
     */
    private ArrayList<CircleButtonV2> colorButtons2;
    /**
     * Effect strengths parsed from numericRows: the row is the colour button index and the column
     * is texture id − 1, giving 17 rows of 19 values.
     */
    private float[][] floatValues;
    /**
     * Effect names parsed from blendModeNames with the same row and column layout as floatValues;
     * a cell is passed unchanged as the effect string to makeMix and to the sub-page.
     */
    private String[][] stringValues;
    /**
     * The style's own background colour as hex text of 6 or 8 digits. It is the background
     * whenever no preset colour is chosen (selectedColorIndex is -1); 8 digits keep their alpha
     * byte and other lengths are made opaque. It reaches save, TextTempInfo.selectedFont and
     * drafts unchanged.
     */
    private String customColorHex;
    /**
     * Number of source pictures; as a string it is the key that picks the mask path from the
     * style's maskFgPic, e.g. 3 pictures read key "3".
     */
    private int imageCount;
    /**
     * True when setTempleData or startWithImages started the page, false after applyStyle or
     * setImages. When true, setSelectPage calls makeImage rather than makePolygonImage, and the
     * load listeners restore the remembered text blocks.
     */
    private boolean isFromDraft;
    /**
     * Mask image path chosen from maskFgPic, or null; ColorAndWenliTask hands it to
     * buildMaskedBitmap, which yields no mask bitmap while it is null.
     */
    private String currentPath;
    private RelativeLayout previewLayout;
    private TextView previewText;
    private TextView previewCancelText;
    private TextView hintView;
    /**
     * Page background decoded in initViews; kept so it can be recycled once onClose has detached
     * it.
     */
    private Bitmap backgroundBitmap2;
    private RelativeLayout previewCancelButton;
    private RelativeLayout panelLayout;
    ImageView photoView;
    FrameLayout canvasFrame;
    /**
     * Per-image layout and effect state rebuilt by loadDraft and passed on to makePolygonImage
     * through applyStyle.
     */
    private PolygonImageInfoV2[] imageInfos;
    private Bitmap bottomBitmap;
    private RelativeLayoutX contentLayout;
    private ImageViewX backButton;
    private TextView titleText;
    private ImageViewX confirmButton;
    private FrameLayout bottomLayout;
    /**
     * The hosted editor view, a PolygonPage when pageType is 16385 and a JionPage when it is
     * 16387; many handlers cast it by pageType, so the two must agree. setSelectPage replaces it
     * and onClose clears it.
     */
    private BasePage currentPage;
    /**
     * Source pictures with their rotations, handed to the sub-page when it is built.
     */
    private RotationImg[] rotationImages;
    private RelativeLayout textInputLayout;
    private WatermatkEditText textEditor;
    /**
     * Template being edited. Its textInfos list is indexed by textIndex in every text callback,
     * and changeAllColor walks all of its blocks, so those paths need it non-null.
     */
    private PolygonTemplate template;
    private FrameLayout bottomFrame;

    /**
     * Tag under which every XqBitmapManager allocation of this page is registered, so onClose can
     * release them together.
     */
    private String className = this.getClass().getName();
    private final int pageId = 1024;
    private Context context = null;

    /**
     * Caps used by getPhotoSize: canvasWidth for themes 0, 1, 2 and 4, and canvasHeight for theme
     * 3.
     */
    private int canvasWidth = 2048, canvasHeight = 768;//画布宽,高默认
    private int heightLimit = 1795;
    private boolean initialized = false;
    /**
     * Index into template.textInfos of the block being edited, set by showTextEditor; the starting
     * -2 matches no block, so the input callbacks expect showTextEditor to have run first.
     */
    private int textIndex = -2;
    /**
     * True from save until saveCallback.onFinished; while set, save does nothing and the back
     * button is ignored.
     */
    public boolean isSaving = false;
    /**
     * Checked colour button index, or -1 when the custom colour customColorHex is the background.
     */
    private int selectedColorIndex = -1;
    /**
     * Checked texture button index: -1 when none, 0 for the no-texture button, 1 to 19 for a
     * texture.
     */
    private int selectedColorIndex2 = -1;

    /**
     * Normal-state images of the colour buttons; index-aligned with colorHoverDrawables,
     * colorValues, colorHexList and the rows of numericRows and blendModeNames, so all must keep
     * 17 entries in the same order.
     */
    private int[] colorImageIds = new int[]{
            cn.garmevio.jane.R.drawable.choose_bg_color_image1, cn.garmevio.jane.R.drawable.choose_bg_color_image2,
            cn.garmevio.jane.R.drawable.choose_bg_color_image3, cn.garmevio.jane.R.drawable.choose_bg_color_image4,
            cn.garmevio.jane.R.drawable.choose_bg_color_image5, cn.garmevio.jane.R.drawable.choose_bg_color_image6,
            cn.garmevio.jane.R.drawable.choose_bg_color_image7, cn.garmevio.jane.R.drawable.choose_bg_color_image8,
            cn.garmevio.jane.R.drawable.choose_bg_color_image9, cn.garmevio.jane.R.drawable.choose_bg_color_image10,
            cn.garmevio.jane.R.drawable.choose_bg_color_image11, cn.garmevio.jane.R.drawable.choose_bg_color_image12,
            cn.garmevio.jane.R.drawable.choose_bg_color_image13, cn.garmevio.jane.R.drawable.choose_bg_color_image14,
            cn.garmevio.jane.R.drawable.choose_bg_color_image15, cn.garmevio.jane.R.drawable.choose_bg_color_image16,
            cn.garmevio.jane.R.drawable.choose_bg_color_image17
    };

    private int[] colorHoverDrawables = new int[]{
            cn.garmevio.jane.R.drawable.choose_bg_color_image1_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image2_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image3_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image4_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image5_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image6_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image7_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image8_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image9_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image10_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image11_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image12_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image13_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image14_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image15_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image16_hover,
            cn.garmevio.jane.R.drawable.choose_bg_color_image17_hover
    };

    /**
     * Images of the texture strip buttons, paired by index with textureHoverDrawables and
     * textureDrawableIds; entry 0 is the no-texture button.
     */
    private int[] textureDrawables = new int[]{
            cn.garmevio.jane.R.drawable.choose_bg_none, cn.garmevio.jane.R.drawable.choose_bg_wenli1,
            cn.garmevio.jane.R.drawable.choose_bg_wenli2, cn.garmevio.jane.R.drawable.choose_bg_wenli3,
            cn.garmevio.jane.R.drawable.choose_bg_wenli4, cn.garmevio.jane.R.drawable.choose_bg_wenli5,
            cn.garmevio.jane.R.drawable.choose_bg_wenli6, cn.garmevio.jane.R.drawable.choose_bg_wenli7,
            cn.garmevio.jane.R.drawable.choose_bg_wenli8, cn.garmevio.jane.R.drawable.choose_bg_wenli9,
            cn.garmevio.jane.R.drawable.choose_bg_wenli10, cn.garmevio.jane.R.drawable.choose_bg_wenli11,
            cn.garmevio.jane.R.drawable.choose_bg_wenli12, cn.garmevio.jane.R.drawable.choose_bg_wenli13,
            cn.garmevio.jane.R.drawable.choose_bg_wenli14, cn.garmevio.jane.R.drawable.choose_bg_wenli15,
            cn.garmevio.jane.R.drawable.choose_bg_wenli16, cn.garmevio.jane.R.drawable.choose_bg_wenli17,
            cn.garmevio.jane.R.drawable.choose_bg_wenli18, cn.garmevio.jane.R.drawable.choose_bg_wenli19
    };

    private int[] textureHoverDrawables = new int[]{
            cn.garmevio.jane.R.drawable.choose_bg_none_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli1_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli2_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli3_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli4_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli5_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli6_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli7_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli8_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli9_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli10_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli11_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli12_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli13_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli14_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli15_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli16_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli17_hover,
            cn.garmevio.jane.R.drawable.choose_bg_wenli18_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli19_hover
    };

    /**
     * ARGB background colour for each colour button. applyStyleColors compares a style's parsed
     * bgcolor with these values to decide which button to check.
     */
    private int[] colorValues = new int[]{
            -1, -1380892, -1558, -70684, -1710342, -2297858, -4923423, -2692124, -793405, -535085, -410941,
            -6237978, -3096361, -1264477, -1263489, -1200696, -16777216
    };

    /**
     * Texture resource mixed for each texture button. Entry 0 is -1, which ColorAndWenliTask and
     * buildColorMap treat as no texture.
     */
    private int[] textureDrawableIds = new int[]{
            -1,
            cn.garmevio.jane.R.drawable.wenli01,
            cn.garmevio.jane.R.drawable.wenli02,
            cn.garmevio.jane.R.drawable.wenli03,
            cn.garmevio.jane.R.drawable.wenli04,
            cn.garmevio.jane.R.drawable.wenli05,
            cn.garmevio.jane.R.drawable.wenli06,
            cn.garmevio.jane.R.drawable.wenli07,
            cn.garmevio.jane.R.drawable.wenli08,
            cn.garmevio.jane.R.drawable.wenli09,
            cn.garmevio.jane.R.drawable.wenli10,
            cn.garmevio.jane.R.drawable.wenli11,
            cn.garmevio.jane.R.drawable.wenli12,
            cn.garmevio.jane.R.drawable.wenli13,
            cn.garmevio.jane.R.drawable.wenli14,
            cn.garmevio.jane.R.drawable.wenli15,
            cn.garmevio.jane.R.drawable.wenli16,
            cn.garmevio.jane.R.drawable.wenli17,
            cn.garmevio.jane.R.drawable.wenli18,
            cn.garmevio.jane.R.drawable.wenli19
    };

    /**
     * One row per colour button and one comma-separated strength per texture (19 cells);
     * parseTemplateData turns this into floatValues and takes its column count from the first row.
     */
    private String[] numericRows = {
            "0.1,0.1,0.05,0.18,0.13,0.14,0.1,0.08,0.1,0.14,0.18,0.18,0.15,0.12,0.08,0.14,0.07,0.05,0.09",
            "0.6,0.6,0.25,0.98,0.7,0.8,0.7,0.35,0.5,0.8,0.99,0.95,0.9,0.9,0.5,0.8,0.4,0.25,0.47",
            "0.1,0.1,0.05,0.18,0.12,0.13,0.1,0.07,0.09,0.14,0.18,0.18,0.15,0.12,0.08,0.14,0.07,0.05,0.08",
            "0.65,0.65,0.27,0.99,0.74,0.85,0.7,0.4,0.6,0.99,0.99,0.99,0.99,0.9,0.6,0.99,0.45,0.3,0.47",
            "0.43,0.5,0.22,0.88,0.65,0.8,0.45,0.4,0.6,0.99,0.99,0.95,0.99,0.8,0.45,0.85,0.4,0.3,0.47",
            "0.6,0.7,0.26,0.99,0.76,0.89,0.65,0.5,0.7,0.99,0.99,0.99,0.99,0.95,0.55,0.9,0.45,0.4,0.55",
            "0.28,0.35,0.13,0.53,0.42,0.48,0.3,0.25,0.3,0.5,0.6,0.4,0.5,0.4,0.25,0.45,0.2,0.2,0.3",
            "0.46,0.45,0.23,0.8,0.6,0.7,0.4,0.3,0.45,0.8,0.9,0.65,0.8,0.6,0.4,0.7,0.32,0.2,0.35",
            "0.4,0.47,0.2,0.7,0.6,0.68,0.4,0.3,0.44,0.75,0.9,0.65,0.8,0.65,0.32,0.6,0.3,0.2,0.35",
            "0.32,0.38,0.15,0.65,0.43,0.5,0.3,0.3,0.4,0.6,0.7,0.5,0.65,0.55,0.3,0.5,0.23,0.2,0.35",
            "0.23,0.29,0.1,0.5,0.32,0.36,0.2,0.16,0.23,0.4,0.5,0.4,0.45,0.3,0.2,0.3,0.15,0.12,0.2",
            "0.22,0.3,0.09,0.5,0.32,0.36,0.2,0.2,0.23,0.4,0.5,0.4,0.4,0.3,0.2,0.3,0.15,0.12,0.23",
            "0.22,0.25,0.09,0.47,0.3,0.36,0.2,0.2,0.23,0.4,0.5,0.4,0.4,0.3,0.15,0.3,0.15,0.12,0.23",
            "0.18,0.25,0.08,0.42,0.27,0.3,0.2,0.16,0.2,0.3,0.4,0.25,0.35,0.25,0.15,0.3,0.12,0.1,0.18",
            "0.18,0.25,0.08,0.42,0.27,0.3,0.15,0.16,0.2,0.3,0.4,0.25,0.35,0.25,0.15,0.3,0.12,0.1,0.18",
            "0.18,0.25,0.08,0.42,0.27,0.3,0.15,0.16,0.2,0.3,0.4,0.25,0.35,0.2,0.13,0.25,0.12,0.1,0.18",
            "0.16,0.21,0.11,0.25,0.2,0.23,0.18,0.15,0.17,0.23,0.25,0.25,0.26,0.2,0.18,0.2,0.22,0.13,0.15"
    };
    /**
     * Effect name table in the same layout as numericRows, parsed into stringValues.
     */
    private String[] blendModeNames = {
            "正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
            "正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常"
    };

    /**
     * Text colour per colour button and texture, as 6-digit hex. Cell t − 1 goes to changeAllColor
     * for texture t, and cell 0 is used when no texture is chosen; e.g. colour 3 with texture 5
     * uses the fifth cell of row 3.
     */
    private String[] colorHexList = {
            "717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171",
            "a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965",
            "a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965",
            "82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f",
            "806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92",
            "0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446",
            "0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446",
            "44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4",
            "c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400",
            "c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b",
            "6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c",
            "3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c",
            "806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92",
            "5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239",
            "5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239",
            "6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c",
            "dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc"
    };

    /**
     * Captures shown behind the text editor: bgBitmap is the strip of bottom bar and panel,
     * cachedBitmapB the whole screen. showTextEditor creates them and recycleBitmaps frees them.
     */
    private Bitmap bgBitmap = null;
    private Bitmap cachedBitmapB = null;
    /**
     * Capture of the lower 38 % of the screen used as the colour panel background; each new
     * capture recycles the previous one first.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Type of the sub-page that setSelectPage actually built; click, back and text handlers cast
     * currentPage by this value rather than by pageType2.
     */
    private int pageType = -1;
    private boolean isPuzzlesMode = true;
    private ProgressDialog progressDialog = null;
    /**
     * True while the colour panel is shown: set before it slides in and cleared once it has slid
     * out, so handleBack closes the panel before anything else.
     */
    private boolean isAnimating = false;

    /**
     * Handles taps on the texture strip. A tap on an unchecked texture checks it, works out
     * colour, texture resource and effect from the current colour choice and starts
     * ColorAndWenliTask; a tap on the already checked texture only records the index again.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View sender, boolean state) {
            if (sender instanceof CircleButtonV2) {
                CircleButtonV2 s = (CircleButtonV2) sender;
                int index = s.getId();
                if (!s.isChecked()) {
                    s.setCheck(true);

                    // Index 0 is the no-texture button and takes the else branch, which sends
                    // texture -1 and an empty effect. For texture t the colour's row supplies cell
                    // t − 1: e.g. texture 3 with colour 2 sends textureDrawableIds[3],
                    // colorValues[2], stringValues[2][2] and floatValues[2][2], and
                    // colorHexList[2] cell 2 becomes the text colour.
                    if (index != 0 && index != -1) {

                        String numeric;
                        int wenliImage;
                        int colorInt;
                        float alpha;
                        // With no preset colour, row 0 of the tables supplies the effect and the
                        // text colour is left as it is; a preset colour also recolours every text
                        // block through changeAllColor.
                        if (selectedColorIndex == -1) {
                            // An 8-digit hex is parsed as a long and cast to int so its own alpha
                            // byte is kept; Integer.parseInt would throw for values above
                            // 7fffffff. Any other length is parsed as an int and forced opaque.
                            // For example, "80ff0000" gives 0x80ff0000 (-2130771968 as int), while
                            // "ff0000" gives 0xff0000 | 0xff000000 = 0xffff0000. A style with
                            // no colour leaves customColorHex null, which gives 0 (transparent).
                            colorInt = customColorHex == null ? 0 : customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                            wenliImage = textureDrawableIds[index];
                            numeric = stringValues[0][index - 1];
                            alpha = floatValues[0][index - 1];
                        } else {
                            colorInt = colorValues[selectedColorIndex];
                            wenliImage = textureDrawableIds[index];
                            String colorHex = colorHexList[selectedColorIndex].split(",")[index - 1];
                            changeAllColor(colorHex, false);
                            numeric = stringValues[selectedColorIndex][index - 1];
                            alpha = floatValues[selectedColorIndex][index - 1];
                        }

                        // Cancelling the running task keeps its onPostExecute, and so its older
                        // bitmaps, from reaching the sub-page after this newer choice.
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        // The output size comes from the sub-page's view size (the fifth and sixth
                        // task arguments), so nothing is rendered until a sub-page exists.
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(Integer.valueOf(wenliImage), Integer.valueOf(colorInt), numeric, Float.valueOf(alpha),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }

                    } else {

                        int colorInt;
                        if (selectedColorIndex == -1) {
                            colorInt = customColorHex == null ? 0 : customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                        } else {
                            colorInt = colorValues[selectedColorIndex];
                            // The pattern splits on ASCII or full-width commas; cell 0 is the text
                            // colour used without a texture.
                            String colorHex = colorHexList[selectedColorIndex].split("(，)|(,)")[0];
                            changeAllColor(colorHex, false);
                        }

                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(Integer.valueOf(-1), Integer.valueOf(colorInt), "", Float.valueOf(0.0f),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }
                    }
                }

                // Gives radio behaviour: the earlier texture is unchecked and the tapped index
                // becomes current even when it was already checked. TextTempInfo.editIndex keeps
                // the value for a later session.
                if (selectedColorIndex2 != -1 && selectedColorIndex2 != index) {
                    colorButtons2.get(selectedColorIndex2).setCheck(false);
                }
                selectedColorIndex2 = index;
                TextTempInfo.editIndex = selectedColorIndex2;
            }
        }
    };

    /**
     * Handles taps on the colour buttons. A tap takes effect when the button is unchecked, or once
     * when it is the button that matched the style's own colour (bgIndex); bgIndex is then set to
     * -1, so later taps on a checked button are ignored.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener2 = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View sender, boolean state) {
            if (sender instanceof CircleButtonV2) {
                CircleButtonV2 s = (CircleButtonV2) sender;
                int index = s.getId();
                if (!s.isChecked() || index == bgIndex) {
                    s.setCheck(true);
                    bgIndex = -1;
                    // With a texture chosen, the new colour is mixed with it: e.g. colour 4 with
                    // texture 2 sends colorValues[4], textureDrawableIds[2], stringValues[4][1]
                    // and floatValues[4][1], and colorHexList[4] cell 1 becomes the text colour.
                    // Without one, the colour is sent alone with texture -1.
                    if (selectedColorIndex2 != 0 && selectedColorIndex2 != -1) {
                        int colorInt;
                        String colorsetString;
                        if (index == -1) {
                            colorInt = customColorHex == null ? 0 : customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                            colorsetString = colorHexList[0];
                        } else {
                            colorInt = colorValues[index];
                            colorsetString = colorHexList[index];
                        }

                        String colorHex = colorsetString.split(",")[selectedColorIndex2 - 1];
                        changeAllColor(colorHex, false);
                        int wenliImage = textureDrawableIds[selectedColorIndex2];
                        // the custom color (-1) uses the first row of texture values
                        int row = index == -1 ? 0 : index;
                        String numeric = stringValues[row][selectedColorIndex2 - 1];
                        float alpha = floatValues[row][selectedColorIndex2 - 1];

                        // Only an unfinished task is cancelled; the field is replaced either way.
                        if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                            colorTask.cancel(true);
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {//选择样式
                            colorTask.execute(Integer.valueOf(wenliImage), Integer.valueOf(colorInt), numeric, Float.valueOf(alpha),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }
                    } else {

                        int colorInt;
                        if (index == -1) {
                            colorInt = customColorHex == null ? 0 : customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                            String colorsetString = colorHexList[0];
                        } else {
                            colorInt = colorValues[index];
                            String colorHex = colorHexList[index].split("(,)|(，)")[0];
                            changeAllColor(colorHex, false);
                        }
                        if (colorTask != null) {
                            //若任务此时没结束,则取消
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {//选择颜色
                            colorTask.execute(Integer.valueOf(-1), Integer.valueOf(colorInt), "", Float.valueOf(0.0f),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }
                    }
                }

                // Unchecks the previous colour and records the new one. TextTempInfo.styleIndex
                // receives bgIndex, which is -1 after any tap that took effect.
                if (selectedColorIndex != -1 && selectedColorIndex != index) {
                    colorButtons.get(selectedColorIndex).setCheck(false);
                }
                selectedColorIndex = index;
                TextTempInfo.selectedIndex = selectedColorIndex;
                TextTempInfo.styleIndex = bgIndex;
            }
        }
    };

    /**
     * At most one live task: every new colour or texture choice cancels the previous one before
     * starting its own.
     */
    private ColorAndWenliTask colorTask = null;

    /**
     * Receives the text editor's events. Every write goes to template.textInfos.get(textIndex)
     * together with a change flag, followed by currentPage.refresh() so the sub-page redraws the
     * block.
     */
    OnInputListener inputListener = new OnInputListener() {
        // Called when editing ends: commits the final text, hides the overlay and lets the
        // sub-page undo the shift it made for the editor. The editor's background captures are
        // cleared before recycleBitmaps frees them, so the editor no longer refers to recycled
        // bitmaps.
        @Override
        public void onStart() {
            //结束
            String textContent = textEditor.getTextString();//获取编辑框文字
            hideKeyboard();
            textInputLayout.setVisibility(GONE);
            // Empty text is stored like any other, so a cleared block keeps "" and handleBack
            // later does not remember it.
            if (TextUtils.equals(textContent, "")) {
                //设置文字
                template.textInfos.get(textIndex).saveStr = textContent;
                //改变了文字
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refresh();

            } else {
                //设置文字
                template.textInfos.get(textIndex).saveStr = textContent;
                //改变了文字
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refresh();

            }

            // A JionPage is told to end editing only when isJionReady, the last
            // isScrollBeyondBottom result from onTextClick, is true.
            if (pageType == 16385) {
                ((PolygonPage) currentPage).endTextEdit();
            } else if (pageType == 16387 && isJionReady) {
                ((JionPage) currentPage).endTextEdit();
            }
            textEditor.setBackgroundBitmap(null, null);
            recycleBitmaps();

        }

        // Live typing: shows the overlay, marks the block as edited and stores each change at once
        // so the board follows the keyboard input.
        @Override
        public void onTextChanged(String s) {
            textInputLayout.setVisibility(VISIBLE);

            if (template != null) {
                //记录编辑框修改
                template.textInfos.get(textIndex).isTextChenged = true;
                if (TextUtils.equals(s, "")) {
                    template.textInfos.get(textIndex).saveStr = s;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refresh();

                } else {
                    template.textInfos.get(textIndex).saveStr = s;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refresh();

                }

            }

        }

        // Only hides the keyboard; the overlay stays until onStart or a tap outside the editor.
        @Override
        public void onFinish() {
            hideKeyboard();

        }

        // Size change; isSizeChenged is copied into MemoryTextInfo by handleBack, and loadDraft
        // sets it for every restored block.
        @Override
        public void onSizeChanged(float DefaultSize) {
            template.textInfos.get(textIndex).DefaultSize = DefaultSize;
            template.textInfos.get(textIndex).mChangSize = true;
            template.textInfos.get(textIndex).isSizeChenged = true;
            hideKeyboard();
            currentPage.refresh();

        }

        // Font change, with downFont recording the flag passed by the editor; both are also
        // restored from drafts.
        @Override
        public void onTextConfirmed(String Font, boolean downFont) {
            template.textInfos.get(textIndex).Font = Font;
            template.textInfos.get(textIndex).downFont = downFont;
            template.textInfos.get(textIndex).mChangFont = true;
            hideKeyboard();
            currentPage.refresh();

        }

        // A user-picked text colour sets isTextColorChanged, which stops buildColorMap from
        // replacing the text colour with a palette colour until changeAllColor clears it again.
        @Override
        public void onHint(String colorString) {
            template.textInfos.get(textIndex).FontColor = colorString;
            template.textInfos.get(textIndex).mChangeColor = true;
            isTextColorChanged = true;
            TextTempInfo.isEditing = isTextColorChanged;
            currentPage.refresh();

        }

        // Reopens the keyboard when the editor cancels one of its own panels.
        @Override
        public void onCancel() {
            showKeyboard();
        }

        @Override
        public void onKeyboardVisibility(boolean b) {
            //未用到
        }
    };


    /**
     * Shared click handler for the back and confirm buttons, the text overlay, the panel frame and
     * its collapse bar. It first asks the sub-page for its effect and busy state; for any other
     * page type both are false.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isInEffect;
            boolean isReady;
            if (pageType == 16385) {
                isInEffect = ((PolygonPage) currentPage).isInEffectMode();//是否滤镜
                isReady = ((PolygonPage) currentPage).isBoardReady();//正在应用贴纸、模板、字体
            } else if (pageType == 16387) {
                isInEffect = ((JionPage) currentPage).isInAnimation();
                isReady = ((JionPage) currentPage).isFrameReady();
            } else {
                isReady = false;
                isInEffect = false;
            }

            // Back is ignored while saving. In effect mode it goes straight to the activity;
            // otherwise it waits for a ready, valid sub-page, drops each text block's cached paint
            // and line positions so they are rebuilt on the next entry, and frees the captures
            // before leaving.
            if (v == backButton) {//返回键

                if (!isSaving) {
                    if (!isInEffect) {
                        if (currentPage != null && currentPage.ready && currentPage.isValid()) {
                            if (template != null) {
                                for (int i = 0; i < template.textInfos.size(); i++) {
                                    template.textInfos.get(i).paint = null;
                                    template.textInfos.get(i).start_x.clear();
                                    template.textInfos.get(i).start_y = -1f;
                                }
                            }
                            recycleBitmaps();
                            MainActivity.instance.onBackPressed();
                        }
                    } else {
                        MainActivity.instance.onBackPressed();
                    }
                    TongJi.trackEvent("拼图制作/左上角返回按钮");
                }
            } else if (v == confirmButton) {
                // Saving starts only while the sub-page's isBoardReady or isFrameReady returns
                // false.
                if (!isReady) {
                    save();
                }
            } else if (v != bottomFrame && v != bottomBarLayout) {
                if (v == textInputLayout) {
                    textInputLayout.setVisibility(GONE);
                    if (pageType == 16385) {
                        ((PolygonPage) currentPage).endTextEdit();
                    } else if (pageType == 16387 && isJionReady) {
                        ((JionPage) currentPage).endTextEdit();
                    }
                    textEditor.setBackgroundBitmap(null, null);
                    recycleBitmaps();
                    hideKeyboard();
                }
            } else {
                hideWenliPanel();
            }

        }
    };

    /**
     * Posts work to the main thread, used to act after animation callbacks have returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Result of the last isScrollBeyondBottom check in onTextClick; it decides whether the
     * JionPage is told to end or undo its text layout.
     */
    private boolean isJionReady = false;
    /**
     * Read once at construction, so formatText's day and month reflect when the page was created,
     * not when a block is edited.
     */
    Calendar calendar = Calendar.getInstance();
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;
    private int currentYear = calendar.get(Calendar.YEAR);

    /**
     * When the PolygonPage has loaded its template, keeps it and, for pages started by
     * setTempleData or startWithImages, restores the remembered text blocks.
     */
    private PolygonPage.OnPolyCompleteLoadImage polyLoadListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onLoaded(PolygonTemplate template1) {
            template = template1;

            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((PolygonPage) currentPage).restoreTextInfos();
                } else {
                    ((PolygonPage) currentPage).restoreTextInfos();
                }
            }

        }
    };

    /**
     * Same as polyLoadListener, for a JionPage.
     */
    private JionPage.OnJionCompleteLoadImage jionLoadListener = new JionPage.OnJionCompleteLoadImage() {
        @Override
        public void onLoadComplete(PolygonTemplate template1) {
            template = template1;
            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((JionPage) currentPage).applyTextTempInfo();
                } else {
                    ((JionPage) currentPage).applyTextTempInfo();
                }
            }

        }
    };

    /**
     * Opens the colour panel for a JionPage over a capture of the screen's lower 38 %. If the
     * capture fails, a tiled resource is used instead.
     */
    private JionPage.ColorBarCallback jionColorBarCallback = new JionPage.ColorBarCallback() {
        @Override
        public void onColorBarSelected(PolygonTemplate template1) {

            // Only one panel background is held: the previous capture is recycled before a new one
            // is taken.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = captureBottom38Portion();

            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundLayout.setBackgroundDrawable(Utils.bitmapToDrawable(backgroundBitmap));
            } else {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), cn.garmevio.jane.R.drawable.uichooseeffectviewbg);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundLayout.setBackgroundDrawable(bitmapDrawable);

            }
            showWenliPanel(template1);
        }
    };

    /**
     * Opens the colour panel for a PolygonPage with the same capture; here the capture is used as
     * returned.
     */
    private PolygonPage.ColorBarCallback polyColorBarCallback = new PolygonPage.ColorBarCallback() {
        @Override
        public void onColorBarChanged(PolygonTemplate template1) {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = captureBottom38Portion();

            backgroundLayout.setBackgroundDrawable(Utils.bitmapToDrawable(backgroundBitmap));

            showWenliPanel(template1);
        }
    };

    private boolean isBusy = false;

    /**
     * Given to the sub-page when it is built; it writes the final image to disk and ends the save.
     */
    private BasePage.Callback saveCallback = new BasePage.Callback() {
        @Override
        public String processBitmap(Bitmap bitmap, String folder) {
            return saveBitmap(bitmap, BusinessPuzzlesPage.pageType2, folder);
        }

        // Writes the bitmap under the save directory plus folder and returns its path, or null
        // when the folder cannot be made or writing fails. On success saveAsDraft is cleared and
        // the bitmap is recycled, so the caller must not use it afterwards.
        public String saveBitmap(Bitmap bitmap, int type, String folder) {
            String result = null;
            String path;
            if (bitmap != null) {
                String fileName = Utils.makeFileName(getContext());
                String dir = Utils.getSaveDir() + folder;
                File file = new File(dir);
                // mkdirs runs only when the folder is missing, and its failure ends the save with
                // null.
                if (!file.exists() && !file.mkdirs()) {
                    return result;
                }
                path = dir + "/" + fileName;
                // A draft save swaps the extension for ".ing" (e.g. name.jpg becomes name.ing) and
                // writes PNG, whose quality argument has no effect; a normal save goes through
                // writeBitmap, where 0 means success, and then reports the new file through
                // notifyFileAdded.
                if (DraftBoxData.saveAsDraft) {
                    try {
                        path = path.substring(0, path.lastIndexOf('.')) + ".ing";
                        FileOutputStream stream = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                        stream.close();
                    } catch (Exception e) {
                        return result;
                    }
                } else if (ImageUtils2Java.writeBitmap(bitmap, 100, path) == 0) {
                    if (!DraftBoxData.saveAsDraft) {
                        Utils.notifyFileAdded(getContext(), path);
                    }
                    DraftBoxData.saveAsDraft = false;
                } else {
                    path = null;
                }
                DraftBoxData.saveAsDraft = false;
                bitmap.recycle();
            } else {
                path = null;
            }
            result = path;
            return result;
        }

        // Clears isSaving so save works again, and shows a toast when the sub-page reports
        // failure.
        @Override
        public void onFinished(boolean success) {
            isSaving = false;
            if (!success) {
                Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
            }
        }
    };

    private StyleBean styleBean = null;
    /**
     * Colour button whose value equals the style's own bgcolor, set by applyStyleColors or
     * restored from a draft; -1 otherwise.
     */
    private int bgIndex = -1;
    /**
     * True once the user has picked a text colour; buildColorMap then keeps that text colour
     * instead of the palette one.
     */
    private boolean isTextColorChanged = false;
    /**
     * Key passed to setKey; handed to each new sub-page and used to look up the statistics to
     * report.
     */
    private String busyKey = null;

    /**
     * Receives template thumbnail taps from the sub-page.
     */
    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {

        @Override
        public void onPreviewClick(TemplatePreview tp, final StyleBean styleBean) {
            // Puts the chosen style into slot 4 of the activity's page parameters when that slot
            // exists.
            Object[] args = MainActivity.instance.getPageParams(5);
            if (args != null && args.length > 4) {
                args[4] = styleBean;
            }

            // A style that carries a draft while a draft is being edited reopens that draft at
            // once, and the draft link is cleared so it is applied only once; any other style is
            // applied 500 ms later through setTempleData.
            if (styleBean != null && styleBean.templatePreview != null && styleBean.templatePreview.draft != null && DraftBoxData.isSaving) {
                DraftBoxData.currentDraftId = styleBean.templatePreview.draft.name;
                applyStyle(styleBean, DraftBoxData.currentDraftId);
                styleBean.templatePreview.draft = null;
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTempleData(styleBean);
                    }
                }, 500L);
            }

        }

        @Override
        public void onDelete(TemplatePreview tp, ThumbInfo ti) {
        }

        @Override
        public void onCopy(TemplatePreview preview) {
        }

        @Override
        public void onFavourite(TemplatePreview preview) {
        }
    };

    /**
     * parseTemplateData must run before initViews: it sets defaultTextState, the top bar height
     * initViews lays out with, and it needs an Activity context for ShareData.initData.
     */
    public BusinessPuzzlesPage(Context context) {
        super(context);
        this.context = context;
        parseTemplateData();
        initViews();
    }


    public static int sLastIndex = 0;

    public static int sLastType = 0;

    /**
     * Upper bound that getPhotoSize puts on the output side for theme 5.
     */
    private int colorIndex = 1795;


    private Bitmap tmpBitmap;

    private boolean isInitialized = true;

    private boolean applyTextOnLoad;

    /** 预设背景颜色 */
    private int[] colorPalette = new int[]{-1, -1380892, -1558, -70684, -1710342, -2297858, -4923423, -2692124, -793405, -535085, -410941, -6237978, -3096361, -1264477, -1263489, -1200696, -16777216};

	private ElasticHorizontalScrollView scrollView;

	/**
	 * Divisor of the heap size that sets the image budget for themes 0, 1, 2 and 4 in
	 * getPhotoSize.
	 */
	private static final long LAYOUT_PROCESS_RATIO = 20L;

	private           int    selectIndex;


    public BusinessPuzzlesPage(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        parseTemplateData();
        initViews();
    }


    public BusinessPuzzlesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        parseTemplateData();
        initViews();
    }


	/**
	 * Handles back in priority order and returns true when it consumed the press: a shown colour
	 * panel slides out; a sub-page in effect or animation mode closes it; an open text editor
	 * closes; a shown prompt layer closes. Only when none applies does it remember the edited text
	 * blocks in TextTempInfo and return false, leaving the activity to go back.
	 */
	@Override
	public boolean handleBack()
	{
		cn.garmevio.puzzle.TextTempInfo.isEditing = false;
		boolean result = false;
		boolean inTransition = false;
		// 0x04001 and 0x04003 equal 16385 and 16387, the two sub-page types.
		if(pageType == 0x04001)
		{
			PolygonPage can = (PolygonPage)currentPage;
			inTransition = can.isInEffectMode();
		}
		else if(pageType == 0x04003)
		{
			JionPage can = (JionPage)currentPage;
			inTransition = can.isInAnimation();
		}

		// isAnimating stays true for as long as the panel is shown, so this branch covers any open
		// panel, not only one in mid-slide.
		if(isAnimating)
		{
			if(backgroundLayout.getVisibility() == View.VISIBLE)
			{

				SlibTransAnimation.animateHide(backgroundLayout, 100, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						isAnimating = false;
						bottomFrame.setVisibility(View.GONE);
						// 动画结束之后再回收内存
						mainHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								recycleBitmaps();
							}
						});

					}
				});
			}
			result = true;
		}
		else if(inTransition)
		{
			if(pageType == 0x4001)
			{
				((PolygonPage)currentPage).hideEffectMenu();
			}
			else if(pageType == 0x04003)
			{
				((JionPage)currentPage).closeEditPanel();
			}
			result = true;
		}
		else if(textInputLayout.getVisibility() == View.VISIBLE)
		{
			textInputLayout.setVisibility(View.GONE);

			// 模版拼图隐藏键盘恢复之前的状态
			if(pageType == 0x04001)
			{
				((PolygonPage)this.currentPage).animateBoardShift();
			}
			else if(pageType == 0x04003 && isJionReady)
			{
				((JionPage)this.currentPage).animateFrameToText();
			}

			recycleBitmaps();
			textEditor.setBackgroundBitmap((Bitmap)null, (Bitmap)null);
			hideKeyboard();
			result = true;
		}
		else if(previewLayout.getVisibility() == View.VISIBLE)
		{
			isInitialized = true;
			previewLayout.setVisibility(View.GONE);
			recycleBitmaps();
			result = true;
		}
		else
		{
			// Remembers the texts for the next session: the template's waterColor goes to
			// TextTempInfo.lastPath, and each block whose text is non-empty and differs from its
			// default becomes a MemoryTextInfo, e.g. a block with default "Title" and saved "My
			// shop" is kept, while one still saying "Title" is not.
			if(template != null)
			{

				cn.garmevio.puzzle.TextTempInfo.lastPath = template.waterColor;
				cn.garmevio.puzzle.TextTempInfo.memoryTexts.clear();
				int count = template.textInfos.size();
				for(int i = 0; i < count; i++)
				{
					String autoStr = template.textInfos.get(i).autoStr;
					String SaveStr = template.textInfos.get(i).saveStr;
					String saveTextAlign = template.textInfos.get(i).saveTextAlign;
					String Font = template.textInfos.get(i).Font;
					String FontColor = template.textInfos.get(i).FontColor;
					float DefaultSize = template.textInfos.get(i).DefaultSize;
					boolean isSizeChenged = template.textInfos.get(i).isSizeChenged;

					MemoryTextInfo textInfo = new MemoryTextInfo();
					textInfo.text = SaveStr;
					textInfo.textAlign = saveTextAlign;
					textInfo.font = Font;
					textInfo.fontColor = FontColor;
					textInfo.fontSize = DefaultSize;
					textInfo.isSizeChanged = isSizeChenged;
					// The user-name block is not listed; its text goes to TextTempInfo.currentText
					// instead.
					Boolean isUserName = template.textInfos.get(i).isUserName;
					// 用户名单独保存
					if(SaveStr != null && !autoStr.equals(SaveStr) && !SaveStr.equals(""))
					{
						if(isUserName)
						{
							cn.garmevio.puzzle.TextTempInfo.currentText = SaveStr;
						}
						else
						{
							cn.garmevio.puzzle.TextTempInfo.memoryTexts.add(textInfo);
						}
					}
				}
			}

		}
		return result;
	}


	/**
	 * None of the activity lifecycle hooks does work here; each returns false.
	 */
	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}


	@Override
	public boolean onActivityPaused()
	{
		return false;
	}


	@Override
	public boolean onActivityResumed()
	{
		return false;
	}


	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}


	@Override
	public boolean onActivityStarted()
	{
		return false;
	}


	@Override
	public boolean onActivityStopped()
	{
		return false;
	}


	/**
	 * Tears the page down in order: detach and recycle the page background, clear the content
	 * area, cancel the colour task, then free the captures, drop the sub-page and release every
	 * bitmap tagged with className.
	 */
	@Override
	public void onClose()
	{
		this.setBackgroundDrawable(null);

		if(this.backgroundBitmap2 != null && !this.backgroundBitmap2.isRecycled())
		{
			this.backgroundBitmap2.recycle();
			this.backgroundBitmap2 = null;
		}

		if(this.contentLayout != null)
		{
			this.contentLayout.setBackgroundDrawable(null);
		}

		// 先释放自己布局的资源
		if(this.bottomLayout != null)
		{
			this.bottomLayout.removeAllViews();
		}

		// Cancelling before currentPage is nulled keeps applyResult, which calls
		// currentPage.applyParams, from running afterwards.
		if(this.colorTask != null)
		{
			this.colorTask.cancel(true);
			this.colorTask = null;
		}
		// 再释放别的模块的资源
		if(this.currentPage != null)
		{
			this.currentPage.isValid();
		}

		recycleBitmaps();
		this.currentPage = null;

		XqBitmapManager.releaseByTag(this.className, true);

		System.gc();
	}


	@Override
	public void onRestore()
	{
	}


	// 解析模板数据
	private void parseTemplateData()
	{
		// ShareData.initData casts the context to Activity, so the page must be built with an
		// Activity context.
		ShareData.initData((Activity)this.getContext());
		// 顶部栏的高度
		defaultTextState = ShareData.getRealPixel(90);
		// 解析数值表
		String[] qList = numericRows;
		// The matrix width comes from the first row, so no row may have more cells than it. E.g.
		// 17 rows of 19 values give a 17 × 19 matrix, and floatValues[r][t − 1] is the strength
		// for colour r and texture t.
		float[][] floatMatrix = new float[qList.length][qList[0].split("(,)|(，)").length];
		for(int i = 0; i < qList.length; i++)
		{
			String[] qL = qList[i].split("(,)|(，)");
			for(int j = 0; j < qL.length; j++)
			{
				floatMatrix[i][j] = Float.parseFloat(qL[j]);
			}
		}
		this.floatValues = floatMatrix;
		// 解析字符串表
		String[] qList2 = blendModeNames;
		// Effect names use the same split and layout, with cells kept as text.
		String[][] floatMatrixs = new String[qList2.length][qList2[0].split("(,)|(，)").length];
		for(int i = 0; i < qList2.length; i++)
		{
			String[] qL = qList2[i].split("(,)|(，)");
			for(int j = 0; j < qL.length; j++)
			{
				floatMatrixs[i][j] = (qL[j]);
			}
		}
		this.stringValues = floatMatrixs;
	}


	/**
	 * 初始化各个功能模块,把所有的控件和控件事件都初始化
	 */
	private void initViews()
	{
		// Builds the view tree in drawing order: top bar, content area, text overlay, colour panel
		// frame and prompt layer; FrameLayout draws later children over earlier ones, so the
		// overlays cover the editor.
		XqBitmapManager.listAllBitmaps(false);
		TongJi.trackEvent("拼图制作");
		// 顶部导航栏
		{
			// 初始化背景图片,保存一份bitmap以便回收
			this.backgroundBitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_bg);
			// This drawable keeps using backgroundBitmap2, which is why recycleBitmaps leaves that
			// bitmap alone until onClose removes the background.
			this.setBackgroundDrawable(new BitmapDrawable(this.backgroundBitmap2));

			// 顶部栏的背景
			contentLayout = new RelativeLayoutX(this.getContext());
			// The top bar fill is tiled horizontally across the bar's full width.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			contentLayout.setBackgroundDrawable(bitmapDrawable);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, defaultTextState);
			lParams.gravity = Gravity.LEFT | Gravity.TOP;
			this.contentLayout.setLayoutParams(lParams);
			this.addView(contentLayout);

			// 顶部栏各个部件的初始化
			this.backButton = new ImageViewX(this.getContext());
			this.backButton.setImageResource(R.drawable.puzzles_cancel_btn);
			RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			pa.leftMargin = ShareData.getRealPixel(10);
			pa.topMargin = ShareData.getRealPixel(3);
			this.backButton.setLayoutParams(pa);
			this.contentLayout.addView(backButton);
			backButton.setOnClickListener(this.clickListener);

			// 标题
			this.titleText = new TextView(this.getContext());
			this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			this.titleText.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams pa2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa2.addRule(RelativeLayout.CENTER_IN_PARENT);
			pa2.addRule(RelativeLayout.CENTER_VERTICAL);
			this.titleText.setLayoutParams(pa2);
			titleText.setText("Jane/简·拼");
			this.contentLayout.addView(titleText);

			this.confirmButton = new ImageViewX(this.getContext());
			this.confirmButton.setId(101);
			this.confirmButton.setImageResource(R.drawable.puzzles_ok_btn);

			RelativeLayout.LayoutParams pa3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pa3.rightMargin = ShareData.getRealPixel(15);
			pa3.topMargin = ShareData.getRealPixel(3);
			this.confirmButton.setLayoutParams(pa3);
			this.contentLayout.addView(confirmButton);
			this.confirmButton.setOnClickListener(this.clickListener);
		}

		// 顶部栏下方的内容区域
		{
			this.bottomLayout = new FrameLayout(this.getContext());
			// Content area sized to the screen below the top bar; e.g. a 1920 px screen with a 135
			// px bar gives 1785 px, starting 135 px down.
			LayoutParams bParams = new LayoutParams(ShareData.screenWidth, ShareData.screenHeight - defaultTextState);
			bParams.gravity = Gravity.LEFT | Gravity.TOP;
			bParams.topMargin = defaultTextState;
			bottomLayout.setLayoutParams(bParams);
			this.addView(this.bottomLayout);
		}

		LayoutParams uParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 文字输入层
		{
			// Full-screen layer holding the text editor at its bottom; it is clickable, so a tap
			// above the editor ends editing through clickListener.
			textInputLayout = new RelativeLayout(this.getContext());
			textInputLayout.setOnClickListener(this.clickListener);
			textInputLayout.setVisibility(View.GONE);
			this.addView(textInputLayout, uParams);

			RelativeLayout.LayoutParams textInputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textInputParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textEditor = new WatermatkEditText(this.getContext());
			textEditor.setId(1001);
			textEditor.setOnInputListener(this.inputListener);
			textInputLayout.addView(textEditor, textInputParams);
		}

		// 主要用来控制颜色弹窗
		{
			// Full-screen catcher for the colour panel: hidden until showWenliPanel, and a tap on
			// it outside the panel closes the panel.
			bottomFrame = new FrameLayout(this.getContext());
			LayoutParams uParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomFrame.setVisibility(View.GONE);
			bottomFrame.setOnClickListener(this.clickListener);
			this.addView(bottomFrame, uParam);
		}

		// 主要用来显示背景颜色的控件
		{
			// The colour panel itself, stacked top to bottom: top image, collapse bar, centre
			// image with three colour rows, bottom image and the texture strip.
			backgroundLayout = new LinearLayout(this.getContext());
			LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParam.gravity = Gravity.BOTTOM;
			backgroundLayout.setOrientation(LinearLayout.VERTICAL);
			backgroundLayout.setVisibility(View.GONE);
			bottomFrame.addView(backgroundLayout, lParam);

			// 顶部图片
			{
				ImageView topImage = new ImageView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				topImage.setImageResource(R.drawable.choose_bgcolor_top);
				topImage.setScaleType(ScaleType.FIT_XY);
				backgroundLayout.addView(topImage, t);
			}

			// 收起按钮
			{
				bottomBarLayout = new LinearLayout(getContext());
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.CENTER;
				bottomBarLayout.setOrientation(LinearLayout.VERTICAL);
				backgroundLayout.addView(bottomBarLayout, lParams);
				bottomBarLayout.setOnClickListener(this.clickListener);
				{
					exitImage = new ImageView(getContext());
					LinearLayout.LayoutParams pL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					exitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					exitImage.setImageResource(R.drawable.exit_back_down);
					bottomBarLayout.addView(exitImage, pL);
				}
				// 背景颜色的中间的选择按钮部分
				{
					{
						ImageView downImage = new ImageView(getContext());
						LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						downImage.setImageResource(R.drawable.choose_bg_color_center);
						downImage.setScaleType(ScaleType.FIT_XY);
						backgroundLayout.addView(downImage, t);
					}

					colorBarLayout = new LinearLayout(getContext());
					colorBarLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams gParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					gParams.gravity = Gravity.CENTER_VERTICAL;
					// 拦截点击，避免关闭弹窗
					colorBarLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
						}
					});
					backgroundLayout.addView(colorBarLayout, gParams);

					LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams1.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowOne = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowOne, rowParams1);

					LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams2.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowTwo = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowTwo, rowParams2);

					LinearLayout.LayoutParams rowParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams3.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowThree = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowThree, rowParams3);

					// 颜色按钮分三行排列
					LayoutParams buttonParams = new LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
					// Colour buttons are squares one seventh of the screen width, split 6, 5 and 6
					// across the three rows (indexes 0–5, 6–10 and 11–16); each id is the button's
					// index and each uses colorClickListener2.
					colorButtons = new ArrayList<>();
					for(int i = 0; i < colorImageIds.length; i++)
					{
						colorButton = new CircleButtonV2(this.getContext(), colorImageIds[i], colorHoverDrawables[i]);
						colorButton.setId(i);
						colorButtons.add(colorButton);
						if(i >= 0 && i < 6)
						{
							colorRowOne.addView(colorButton, buttonParams);
						}
						else if(i >= 6 && i < 11)
						{
							colorRowTwo.addView(colorButton, buttonParams);
						}
						else if(i >= 11 && i < 17)
						{
							colorRowThree.addView(colorButton, buttonParams);
						}
						colorButton.setOnclickInterface(colorClickListener2);
					}
				}
			}

			// 底部图片
			{
				ImageView downImage = new ImageView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				downImage.setScaleType(ScaleType.FIT_XY);
				downImage.setImageResource(R.drawable.choose_bg_color_down);
				backgroundLayout.addView(downImage, t);
			}

			// 纹理按钮的横向滚动列表
			{
				scrollView = new ElasticHorizontalScrollView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				scrollView.setHorizontalScrollBarEnabled(false);
				backgroundLayout.addView(scrollView, t);
				{
					LinearLayout contentLayout2 = new LinearLayout(getContext());
					LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
					scrollView.addView(contentLayout2, pl2);
					scrollView.setChildLayout(contentLayout2);
					{
						// 纹理按钮根据资源个数生成
						colorButtons2 = new ArrayList<CircleButtonV2>();
						// One texture button per textureDrawables entry, each one seventh of the
						// screen width, with half a button of margin before the first and after
						// the last; e.g. a 1080 px screen gives 154 px buttons and 77 px end
						// margins. All use colorClickListener.
						for(int i = 0; i < textureDrawables.length; i++)
						{
							{
								LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
								CircleButtonV2 dd = new CircleButtonV2(this.getContext(), textureDrawables[i], textureHoverDrawables[i]);
								dd.setId(i);
								colorButtons2.add(dd);
								if(i == 0)
								{
									lParams2.leftMargin = ((Utils.getScreenWidth() / 7) / 2);
								}
								else if(i == textureDrawables.length - 1)
								{
									lParams2.rightMargin = ((Utils.getScreenWidth() / 7) / 2);
								}
								dd.setOnclickInterface(colorClickListener);
								contentLayout2.addView(dd, lParams2);
							}
						}
					}
				}

			}

		}

		// 提示对话框
		{
			// Prompt layer, hidden until needed. Setting even a null click listener makes it
			// clickable, so while shown it takes taps meant for the views beneath.
			LayoutParams pParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			previewLayout = new RelativeLayout(this.getContext());
			previewLayout.setOnClickListener(null);
			previewLayout.setVisibility(View.GONE);
			addView(previewLayout, pParams);
			{
				RelativeLayout.LayoutParams lParamsLayout = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.63));
				lParamsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

				{
					// This local shares the field's name; this.previewLayout is the full-screen
					// layer and this one is the centred box, 81 % of the screen width wide and 63
					// % tall, split into a 48 % message area and a 15 % row of two 40.5 % buttons.
					RelativeLayout previewLayout = new RelativeLayout(getContext());
					this.previewLayout.addView(previewLayout, lParamsLayout);

					{
						RelativeLayout.LayoutParams bg = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.48));
						RelativeLayout previewAddLayout = new RelativeLayout(getContext());
						previewAddLayout.setBackgroundResource(R.drawable.choosepreviewautotextbg);
						previewAddLayout.setId(1001);
						previewLayout.addView(previewAddLayout, bg);
						{
							RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							pp.addRule(RelativeLayout.CENTER_IN_PARENT);
							previewText = new TextView(getContext());
							previewText.setTextColor(Color.WHITE);
							previewAddLayout.addView(previewText, pp);
						}
					}
					{
						RelativeLayout.LayoutParams bg = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.15));
						bg.addRule(RelativeLayout.BELOW, 1001);
						LinearLayout previewCenterLayout = new LinearLayout(getContext());
						previewCenterLayout.setOrientation(LinearLayout.HORIZONTAL);
						previewLayout.addView(previewCenterLayout, bg);
						{
							LinearLayout.LayoutParams bg2 = new LinearLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.405), LayoutParams.MATCH_PARENT);
							previewCancelButton = new RelativeLayout(getContext());
							previewCancelButton.setOnClickListener(this.clickListener);
							previewCancelButton.setBackgroundResource(R.drawable.choosepreviewsharealertviewcancelbg);
							previewCancelButton.setId(1002);
							previewCenterLayout.addView(previewCancelButton, bg2);
							{
								RelativeLayout.LayoutParams bg3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								bg3.addRule(RelativeLayout.CENTER_IN_PARENT);
								previewCancelText = new TextView(getContext());
								previewCancelText.setTextColor(Color.WHITE);
								previewCancelButton.addView(previewCancelText, bg3);
							}
						}
						{
							LinearLayout.LayoutParams bg2 = new LinearLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.405), LayoutParams.MATCH_PARENT);
							panelLayout = new RelativeLayout(getContext());
							panelLayout.setOnClickListener(this.clickListener);
							panelLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewsurebg);
							panelLayout.setId(1003);
							previewCenterLayout.addView(panelLayout, bg2);
							{
								RelativeLayout.LayoutParams bg3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								bg3.addRule(RelativeLayout.CENTER_IN_PARENT);
								hintView = new TextView(getContext());
								hintView.setTextColor(Color.WHITE);
								panelLayout.addView(hintView, bg3);
							}
						}
					}

				}
			}
		}

	}


	/**
	 * Swaps the back button image; it can be called any time after construction.
	 */
	public void setCancelBtnRes()
	{
		backButton.setImageResource(R.drawable.puzzles_beauty_cancel_btn);
		PLog.verbose("startby", "setCanclBtnRes() --OK");
	}


	/**
	 * Builds the background picture: loads the mask at path, sizes it to targetWidth ×
	 * targetHeight, paints an ARGB canvas with either the colour or the texture bitmap and blends
	 * the mask into it. Returns null when path is null, the mask cannot be loaded or a target side
	 * is 0. It runs on ColorAndWenliTask's worker thread.
	 */
	public Bitmap buildMaskedBitmap(String path, int backgroundColor, Bitmap backgroundBitmap, float scale, int targetWidth, int targetHeight)
	{
		XqBitmap maskBitmap = null;

		int lastWidth;
		// Before loading, the sub-page is asked to release its held bitmaps through onRecycle.
		if(path != null)
		{
			this.currentPage.onRecycle();

			lastWidth = targetWidth > targetHeight ? targetWidth : targetHeight;

			// A path under the storage folder is read as a file; any other path is opened from the
			// app's assets.
			if(path.contains(FileUtils.getStoragePath()))
			{
				maskBitmap = XqBitmapManager.loadFileSized(className, path, targetWidth, targetHeight);
			}
			else
			{
				AssetManager manager = getContext().getAssets();
				InputStream inputStream = null;
				try
				{
					inputStream = manager.open(path);
					maskBitmap = XqBitmapManager.decodeStream(className, inputStream, targetWidth, targetHeight);
					if(inputStream != null)
					{
						inputStream.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(maskBitmap != null && maskBitmap.bitmap != null)
			{
				// Masks wider than the longest target side are scaled down first; e.g. for 720 ×
				// 1280 the limit is 1280, so a 2048-wide mask becomes 1280 wide before the exact
				// resize below.
				if(maskBitmap.bitmap.getWidth() > lastWidth)
				{
					Bitmap newBitmap = Utils.scaleBitmap(maskBitmap.bitmap, lastWidth);
					XqBitmapManager.recycleBitmap(maskBitmap);
					maskBitmap = XqBitmapManager.cacheBitmap(className, newBitmap);
				}
			}
		}
		else
		{
			XqBitmapManager.recycleBitmap(null);
			maskBitmap = null;
		}

		Bitmap resultBitmap = null;
		// With no mask there is no result, so a style without a mask path always yields a null
		// mask bitmap.
		if(maskBitmap != null && (maskBitmap == null || maskBitmap.bitmap != null))
		{
			if(targetWidth != 0 && targetHeight != 0)
			{
				if(maskBitmap.bitmap.getWidth() != targetWidth || maskBitmap.bitmap.getHeight() != targetHeight)
				{
					XqBitmap tmp = XqBitmapManager.scaleBitmapToSize(className, maskBitmap.bitmap, targetWidth, targetHeight, true);
					if(tmp != null)
					{
						XqBitmapManager.recycleBitmap(maskBitmap);
						maskBitmap = tmp;
					}
				}

				resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
				if(resultBitmap != null)
				{
					PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
					Canvas canvas = new Canvas(resultBitmap);
					canvas.setDrawFilter(paintFlagsDrawFilter);
					// Without a texture bitmap the canvas is simply filled with the colour.
					if(backgroundBitmap == null || backgroundBitmap.isRecycled())
					{
						canvas.drawColor(backgroundColor == Color.WHITE ? Color.WHITE : backgroundColor);
					}
					else
					{
						// For polygon pages the texture is tiled. d maps a 2048-wide layout to the
						// target's longest side and scale restores the texture's real size, so
						// each tile is texture size × scale × d, and the tile counts round up.
						// E.g. a 256 px texture loaded at half size (scale 2) on a 1024 × 1024
						// target: d = 0.5, tile = 256, 4 × 4 tiles.
						if(pageType2 == 0x4001)
						{
							float d = (targetWidth > targetHeight ? targetWidth : targetHeight)/2048f;

							int paddingWidth = (int)(backgroundBitmap.getWidth() * scale * d);
							int paddingHeight = (int)(backgroundBitmap.getHeight() * scale * d);
							int countWidth = (targetWidth + paddingWidth - 1)/paddingWidth;
							int countHeight = (targetHeight + paddingHeight - 1)/paddingHeight;
							Matrix mtx = new Matrix();
							for(int i = 0; i < countHeight; i++)
							{
								for(int j = 0; j < countWidth; j++)
								{
									mtx.reset();
									mtx.setScale(scale*d, scale*d);
									//移动Matrix
									mtx.postTranslate((float)(j*paddingWidth), (float)(i*paddingHeight));
									canvas.drawBitmap(backgroundBitmap, mtx, null);
								}
							}
						}
						else if(pageType2 == 0x4003)
						{
							// For join pages the texture is drawn once, scaled by targetWidth /
							// 768; e.g. a width of 1536 draws it at twice its size.
							int originWidth = 768;
							float factor = (float)targetWidth/originWidth;
							Matrix mtx = new Matrix();
							mtx.setScale(factor, factor);
							canvas.drawBitmap(backgroundBitmap, mtx, null);
						}
					}
					// maskBlend writes the mask into resultBitmap in place; the mask is released
					// in either branch.
					if(maskBitmap == null || maskBitmap.bitmap == null || resultBitmap == null || resultBitmap.isRecycled())
					{
						XqBitmapManager.recycleBitmap(maskBitmap);
					}
					else
					{
						PLog.verbose("Mask", "调用底层");
						filter.maskBlend(resultBitmap, maskBitmap.bitmap);
						XqBitmapManager.recycleBitmap(maskBitmap);
					}
				}
			}
		}

		return resultBitmap;
	}


	/**
	 * Returns a new ARGB bitmap tagged with className and filled with one colour, or null when the
	 * blank bitmap could not be made; the caller releases it through XqBitmapManager.
	 */
	private XqBitmap buildColorBitmap(int backgroundColor, int targetWidth, int targetHeight)
	{
		XqBitmap backgroundBitmap = XqBitmapManager.createBlankBitmap(className, targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		if(backgroundBitmap != null && backgroundBitmap.bitmap != null)
		{
			Canvas canvas = new Canvas(backgroundBitmap.bitmap);
			PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(paintFlagsDrawFilter);
			canvas.drawColor(backgroundColor);
		}
		else
		{
			backgroundBitmap = null;
		}

		return backgroundBitmap;
	}


	/**
	 * Posted so the keyboard request runs after the current view changes have been handled;
	 * SHOW_FORCED toggles it open.
	 */
	private void showKeyboard()
	{
		this.post(new Runnable()
		{
			public void run()
			{
				InputMethodManager m = (InputMethodManager)BusinessPuzzlesPage.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(m != null)
				{
					m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}


	/**
	 * Hides the keyboard for this page's window, also posted after current work.
	 */
	private void hideKeyboard()
	{
		this.post(new Runnable()
		{
			public void run()
			{
				InputMethodManager inputMethodManager = (InputMethodManager)BusinessPuzzlesPage.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(BusinessPuzzlesPage.this.getWindowToken(), 0);
			}
		});
	}


	public void save()
	{
		// isSaving is set only when the page is ready, so later calls do nothing until the
		// flag is cleared elsewhere.
		if(!this.isSaving)
		{
			if(currentPage != null && currentPage.ready == true)
			{
				this.isSaving = true;
				// The captures are freed before the full-size composition is made.
				recycleBitmaps();

				// The output side is worked out from the heap before setup, which receives it with
				// the full colour and texture selection and the text-colour flag; the sub-page has
				// held saveCallback since it was built, and that callback clears isSaving.
				int maxBitmapSize = getPhotoSize(); //模板合成图尺寸
				if(pageType2 == 0x4001)
				{
					currentPage.setup(maxBitmapSize, selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex, isTextColorChanged, busyKey);
				}
				else if(pageType2 == 0x4003)
				{
					currentPage.setup(maxBitmapSize, selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex, isTextColorChanged, busyKey);
				}
				// Stored colour state is reset after a save, and isEnabled true tells the next
				// startWithImages not to copy it back.
				cn.garmevio.puzzle.TextTempInfo.selectedIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.editIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.styleIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.selectedFont = null;
				cn.garmevio.puzzle.TextTempInfo.isEditing = true;
				cn.garmevio.puzzle.TextTempInfo.isEnabled = true;
			}
			// The statistics event is sent on every call made while not saving, even when the
			// sub-page is not ready.
			TongJi.trackEvent("拼图制作/右上角保存按钮");
		}
	}


	/**
	 * Reopens a saved draft with the given style: picks the page type from the theme (0, 1, 2, 4
	 * and 5 polygon, 3 join; other themes keep the last value), clears both button selections,
	 * restores state with loadDraft, chooses the mask and builds the sub-page with the restored
	 * per-image state.
	 */
	public void applyStyle(StyleBean bean, String id)
	{
		if(bean.templatePreview.getTheme() == 0 ||
				bean.templatePreview.getTheme() == 1 ||
				bean.templatePreview.getTheme() == 2 ||
				bean.templatePreview.getTheme() == 4 ||
				bean.templatePreview.getTheme() == 5)
		{
			pageType2 = 0x4001;
		}
		else if(bean.templatePreview.getTheme() == 3)
		{
			pageType2 = 0x4003;
		}
		this.styleBean = bean;

		isFromDraft = false;

		if(selectedColorIndex != -1)
		{
			CircleButtonV2 btn1 = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			btn1.setCheck(false);
		}
		if(selectedColorIndex2 != -1)
		{
			CircleButtonV2 btn2 = colorButtons2.get(selectedColorIndex2);
			selectedColorIndex2 = -1;
			btn2.setCheck(false);
		}

		// loadDraft may override pageType2 from the draft's own name, and it sets the picture,
		// colour and texture fields used below.
		loadDraft(bean, id);

		imageCount = rotationImages.length;
		currentPath = null;
		if(bean != null && bean.maskFgPic != null)
		{
			// The mask is keyed by picture count; any value that contains "none" means no mask.
			String path = bean.maskFgPic.get("" + imageCount);
			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}

		setSelectPage(pageType2, imageInfos);
		// Slot 0 of the activity's page parameters receives the restored picture list as
		// ImageStore.ImageInfo entries.
		Object[] obj = MainActivity.instance.getPageParams(5);
		if(obj != null)
		{
			obj[0] = null;
			ImageStore.ImageInfo[] datas = new ImageStore.ImageInfo[rotationImages.length];
			for(int i = 0; i < rotationImages.length; ++i)
			{
				datas[i] = new ImageStore.ImageInfo();
				datas[i].path = rotationImages[i].pic;
				datas[i].rotation = rotationImages[i].rotation;
			}
			obj[0] = datas;
		}
	}


	/**
	 * Restores a draft from DraftBoxData.saveDataList: the entry whose id matches, and its first
	 * draft. The id must match an entry, since draftData is read without a null check. Draft
	 * fields are mapped by the code below, not by their names, so whatever writes drafts has to
	 * use the same mapping.
	 */
	private void loadDraft(StyleBean bean, String id)
	{
		DraftBoxData.DraftData draftData = null;
		for(int i = 0; i < DraftBoxData.saveDataList.size(); i++)
		{
			if(DraftBoxData.saveDataList.get(i).id.equals(id))
			{
				draftData = DraftBoxData.saveDataList.get(i).drafts.get(0);
				break;
			}
		}

		// The name picks the page type: "WAG" gives a polygon page and "JOIN" a join page; any
		// other name keeps pageType2.
		String modelID = draftData.cover;
		if(draftData.name.equals("WAG"))
		{
			pageType2 = 0x4001;
		}
		else if(draftData.name.equals("JOIN"))
		{
			pageType2 = 0x4003;
		}

		this.styleBean = bean;

		rotationImages = new RotationImg[draftData.imgs.size()];
		for(int count = 0; count < draftData.imgs.size(); count++)
		{
			int rotation = Integer.parseInt(draftData.imgs.get(count).oriRotation);
			String path = draftData.imgs.get(count).picPath;
			rotationImages[count] = new RotationImg();
			rotationImages[count].rotation = rotation;
			rotationImages[count].pic = path;
		}

		PolygonTemplate polygonTemplate = null;
		// A sub-page is created only to build the template from the style and is then dropped;
		// setSelectPage builds the one that is shown.
		currentPage = null;

		if(pageType2 == 0x4001)
		{
			currentPage = new PolygonPage(getContext());
			((PolygonPage) currentPage).pageCount = draftData.imgs.size();
			polygonTemplate = ((PolygonPage) currentPage).buildTemplate(bean);
		}
		else if(pageType2 == 0x4003)
		{
			currentPage = new JionPage(getContext());
			((JionPage)currentPage).imageCount = draftData.imgs.size();
			polygonTemplate = ((JionPage)currentPage).buildTemplate(bean);
		}
		currentPage = null;
		// One entry per picture; the polygon loop fills entries by template polygon, so the
		// template must have at least as many polygons as the draft has pictures.
		imageInfos = new PolygonImageInfoV2[draftData.imgs.size()];

		for(int i = 0; i < polygonTemplate.polygons.size(); i++)
		{
			imageInfos[i] = new PolygonImageInfoV2();
			imageInfos[i].vertices = polygonTemplate.polygons.get(i);
		}

		// Per-image fields are stored as text and parsed, so a non-numeric value throws
		// NumberFormatException. For example xOffset fills effectIndex, yOffset fills effectAlpha
		// and minScale fills borderRatio.
		for(int count = 0; count < draftData.imgs.size(); count++)
		{
			imageInfos[count].image = new RotationImg();
			String path = draftData.imgs.get(count).picPath;
			imageInfos[count].image.pic = path;
			imageInfos[count].image.rotation = Integer.parseInt(draftData.imgs.get(count).oriRotation);
			// Bounds come from the polygon's vertices turned into points at the draft's width and
			// height.
			Point[] ss = cn.garmevio.puzzle.utils.ShapeUtils.toPoints(imageInfos[count].vertices, draftData.width, draftData.height);
			imageInfos[count].bounds = ShapeUtils.getBoundingRect(ss);
			imageInfos[count].selectedIndex = Integer.parseInt(draftData.imgs.get(count).effectIndex);
			imageInfos[count].layerIndex = draftData.imgs.get(count).effectAlph;
			imageInfos[count].effectIndex = Integer.parseInt(draftData.imgs.get(count).xOffset);
			imageInfos[count].effectAlpha = Integer.parseInt(draftData.imgs.get(count).yOffset);
			imageInfos[count].rotation = Integer.parseInt(draftData.imgs.get(count).rotation);
			imageInfos[count].scale = Float.parseFloat(draftData.imgs.get(count).scale);
			imageInfos[count].borderRatio = Float.parseFloat(draftData.imgs.get(count).minScale);
			// Flags are "1" or "0"; any other value leaves the default.
			if(draftData.imgs.get(count).xinvert.equals("1"))
			{
				imageInfos[count].isLocked = true;
			}
			else if(draftData.imgs.get(count).xinvert.equals("0"))
			{
				imageInfos[count].isLocked = false;
			}
		}

		template = polygonTemplate;
		template.clrBackground = draftData.status;
		template.tempDataA = draftData.musicPath;
		template.tempDataB = draftData.filterName;
		template.pic_Size = Float.parseFloat(draftData.frame);
		template.waterColor = draftData.background;
		if(draftData.sticker.equals("1"))
		{
			template.memoryTextAlign = true;
		}
		else if(draftData.sticker.equals("0"))
		{
			template.memoryTextAlign = false;
		}
		// Text blocks are restored by position, so the template needs at least as many blocks as
		// the draft; each is marked as resized so its saved size is used.
		for(int i = 0; i < draftData.texts.size(); i++)
		{
			template.textInfos.get(i).FontColor = draftData.texts.get(i).fontColor;
			template.textInfos.get(i).Font = draftData.texts.get(i).font;
			template.textInfos.get(i).saveTextAlign = draftData.texts.get(i).textAlign;
			template.textInfos.get(i).lineSpace = Integer.parseInt(draftData.texts.get(i).lineSpace);
			template.textInfos.get(i).saveStr = draftData.texts.get(i).text;
			template.textInfos.get(i).DefaultSize = Float.parseFloat(draftData.texts.get(i).fontSize);
			template.textInfos.get(i).isSizeChenged = true;
			if(draftData.texts.get(i).downFont.equals("1"))
			{
				template.textInfos.get(i).downFont = true;
			}
			else
			{
				template.textInfos.get(i).downFont =false;
			}

		}
		// fontName holds the header picture: a value with a dot is treated as a file path,
		// otherwise the default header resource is used.
		if(draftData.fontName != null)
		{
			if(draftData.fontName.contains("."))
			{
				template.header_pic = draftData.fontName;
			}
			else
			{
				template.header_pic = cn.garmevio.jane.R.drawable.default_user_header;
			}
		}
		if(draftData.sourcePath.equals("1"))
		{
			template.isEffDefault = true;
		}
		else if(draftData.sourcePath.equals("0"))
		{
			template.isEffDefault = false;
		}
		template.effDefaultIndex = Integer.parseInt(draftData.thumbPath);
		template.effAlph = Integer.parseInt(draftData.extra);
		template.maskFgPic = draftData.note;
		// Restores the colour selection: type becomes bgIndex, tag becomes customColorHex,
		// createTime the colour index and updateTime the texture index.
		bgIndex = Integer.parseInt(draftData.type);
		customColorHex = draftData.tag;
		String remark = draftData.remark;
		selectedColorIndex = Integer.parseInt(draftData.createTime);
		selectedColorIndex2 = Integer.parseInt(draftData.updateTime);
		if(remark != null && customColorHex != null)
		{
		}
		if(draftData.category.equals("1"))
		{
			isTextColorChanged = true;
		}
		else if(draftData.category.equals("0"))
		{
			isTextColorChanged = false;
		}

		// Mirrored into TextTempInfo with isEnabled false, the state from which startWithImages
		// copies values back.
		cn.garmevio.puzzle.TextTempInfo.selectedIndex = selectedColorIndex;
		cn.garmevio.puzzle.TextTempInfo.editIndex = selectedColorIndex2;
		cn.garmevio.puzzle.TextTempInfo.styleIndex = bgIndex;
		cn.garmevio.puzzle.TextTempInfo.selectedFont = customColorHex;
		cn.garmevio.puzzle.TextTempInfo.isEditing = isTextColorChanged;
		cn.garmevio.puzzle.TextTempInfo.isEnabled = false;
	}


	/**
	 * Picks the longest side of the saved image from the heap size and the template's shape. The
	 * budget is maxMemory / 20 / 4 for themes 0, 1, 2 and 4 and maxMemory / 24 / 4 for themes 5
	 * and 3; the shape factor multiplies it when at least 1 and divides it when below 1, then the
	 * square root is taken and capped. Any other theme gets 680. It casts currentPage by theme, so
	 * the sub-page must be built.
	 */
	public int getPhotoSize()
	{
		int maxBitmapSize;
		long maxMemory = Runtime.getRuntime().maxMemory();
		if(styleBean.templatePreview.getTheme() == 0 ||
				styleBean.templatePreview.getTheme() == 1 ||
				styleBean.templatePreview.getTheme() == 4 ||
				styleBean.templatePreview.getTheme() == 2)
		{
			// E.g. a 256 MB heap gives 268435456 / 20 / 4 = 3355443; with f = 1 the side is 1831,
			// and with f = 0.5 it is 2590, capped to 2048.
			long size = maxMemory/LAYOUT_PROCESS_RATIO/4;
			float f = ((PolygonPage) currentPage).getPicSize();
			if(f < 1)
			{
				maxBitmapSize = (int)Math.sqrt(size/f);
			}
			else
			{
				maxBitmapSize = (int)Math.sqrt(size*f);
			}
			if(maxBitmapSize > canvasWidth)
			{
				maxBitmapSize = canvasWidth;
			}
		}
		else if(styleBean.templatePreview.getTheme() == 5)
		{
			// E.g. a 256 MB heap gives 2796202; with f = 1 the side is 1672, under the 1795 cap.
			long size = maxMemory/24L/4;
			float f = ((PolygonPage) currentPage).getPicSize();
			if(f < 1)
			{
				maxBitmapSize = (int)Math.sqrt(size/f);
			}
			else
			{
				maxBitmapSize = (int)Math.sqrt(size*f);
			}
			if(maxBitmapSize > colorIndex)
			{
				maxBitmapSize = colorIndex;
			}
		}
		else if(styleBean.templatePreview.getTheme() == 3)
		{
			// For join pages the shape ratio always multiplies, and the side is capped at 768.
			long size = maxMemory/24L/4;
            maxBitmapSize = (int)Math.sqrt(size*((JionPage) currentPage).getSizeRadio());
            if(maxBitmapSize > canvasHeight)
			{
				maxBitmapSize = canvasHeight;
			}
		}
		else
		{
			maxBitmapSize = 680;
		}
		return maxBitmapSize;
	}


	/**
	 * Builds and shows the sub-page for type: works out the colour map, replaces the hosted page,
	 * connects its load, thumbnail, text and colour-panel listeners, and starts it drawing the
	 * pictures with saveCallback.
	 */
	private void setSelectPage(int type, PolygonImageInfoV2[] imgEff)
	{
		pageType = type;

		HashMap<String, Object> buildCaches;
		if(isFromDraft)
		{
			// For a fresh start (isEnabled) the style's own colours are applied and no map is
			// passed; otherwise the map is built from the stored indexes and customColorHex, which
			// must be non-null for buildColorMap.
			if(cn.garmevio.puzzle.TextTempInfo.isEnabled)
			{
				applyStyleColors(styleBean);
				buildCaches = null;
			}
			else
			{
				buildCaches = buildColorMap(selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex);
			}

		}
		else
		{
			buildCaches = buildColorMap(selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex);
		}

		if(type == 0x4001)
		{
			// A new page is built only when there is none or the current one's isValid returns
			// true.
			if(currentPage == null || currentPage.isValid())
			{
				bottomLayout.removeAllViews();
				currentPage = null;
				// The old page is removed and dropped before the new one is allocated.
				System.gc();
				PolygonPage polygonPage1 = new PolygonPage(getContext());
				currentPage = polygonPage1;
				(polygonPage1).setLoadListenter(polyLoadListener);
				polygonPage1.setmSelectListener(thumbListener);
				polygonPage1.setBusyKey(busyKey);
				(polygonPage1).setOpenEditTextListener(new PolygonPage.OpenEditTextInterface()
				{
					@Override
					public void onOpenEditText(final int index, final PolygonTemplate template, final Rect rect)
					{
						TongJi.trackEvent("拼图制作/进入编辑文字");
						// Only opens when the overlay is hidden, so a second tap while editing
						// does nothing. Old captures are freed because showTextEditor takes new
						// ones.
						if(textInputLayout.getVisibility() == GONE)
						{
							if(bgBitmap != null && !bgBitmap.isRecycled())
							{
								bgBitmap.recycle();
								bgBitmap = null;
							}
							if(cachedBitmapB != null && !cachedBitmapB.isRecycled())
							{
								cachedBitmapB.recycle();
								cachedBitmapB = null;
							}
							// A nonzero offset first slides the board for 200 ms and opens the
							// editor on the main handler afterwards, so the screen captures in
							// showTextEditor show the moved board.
							float distance = ((PolygonPage)currentPage).getOffsetRatio();
							if(distance != 0)
							{
								SlibTransAnimation.start(((PolygonPage)currentPage).puzzlesFrame, 200, new Animation.AnimationListener()
								{
									@Override
									public void onAnimationStart(Animation animation)
									{

									}

									@Override
									public void onAnimationEnd(Animation animation)
									{
										mainHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												BusinessPuzzlesPage.this.showTextEditor(template, index, rect);
											}
										});
									}

									@Override
									public void onAnimationRepeat(Animation animation)
									{

									}
								}, distance);
							}
							else
							{
								BusinessPuzzlesPage.this.showTextEditor(template, index, rect);
							}
						}
					}
				});
				polygonPage1.setColorBarCallBackListener(polyColorBarCallback);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				currentPage.setLayoutParams(layoutParams);
				bottomLayout.addView(currentPage);
				if(isFromDraft)
				{
					textInputLayout.setVisibility(GONE);
					hideKeyboard();
					currentPage.makeImage(rotationImages, styleBean, buildCaches, saveCallback);
				}
				else
				{
					currentPage.makePolygonImage(rotationImages, imgEff, styleBean, template, buildCaches, saveCallback);
				}
			}
		}
		else if(type == 0x4003)
		{
			if(currentPage == null || currentPage.isValid())
			{
				bottomLayout.removeAllViews();
				currentPage = null;
				System.gc();
				JionPage jionPage1 = new JionPage(getContext());
				currentPage = jionPage1;
				jionPage1.setColorBarCallBackListener(jionColorBarCallback);
				(jionPage1).setLoadListenter(jionLoadListener);
				jionPage1.setmSelectListener(thumbListener);
				jionPage1.setBusyKey(busyKey);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				currentPage.setLayoutParams(layoutParams);
				bottomLayout.addView(currentPage);
				jionPage1.setJpOpenETListener(new JionPage.OpenJpETInterface()
				{
					@Override
					public void onTextClick(final int index, final PolygonTemplate template, final Rect rect)
					{
						TongJi.trackEvent("拼图制作/进入编辑文字");
						if(textInputLayout.getVisibility() == GONE)
						{
							if(bgBitmap != null && !bgBitmap.isRecycled())
							{
								bgBitmap.recycle();
								bgBitmap = null;
							}
							if(cachedBitmapB != null && !cachedBitmapB.isRecycled())
							{
								cachedBitmapB.recycle();
								cachedBitmapB = null;
							}
							// A zero scale opens the editor directly. Otherwise isScrollBeyondBottom
							// decides between an animated slide and an immediate scrollContentBy
							// before the editor opens.
							float ff = ((JionPage)currentPage).computeTextScale();
							if(ff != 0)
							{
								// The stored result later decides whether onStart ends the
								// JionPage edit and whether handleBack calls animateFrameToText.
								isJionReady = ((JionPage)currentPage).puzzlesFrame.isScrollBeyondBottom((int)(((JionPage)currentPage).puzzlesFrame.getHeight()*ff));
								if(isJionReady)
								{
									SlibTransAnimation.start(((JionPage)currentPage).puzzlesFrame, 200, new Animation.AnimationListener()
									{
										@Override
										public void onAnimationStart(Animation animation)
										{

										}

										@Override
										public void onAnimationEnd(Animation animation)
										{
											mainHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													BusinessPuzzlesPage.this.showTextEditor(template, index, rect);
												}
											});
										}

										@Override
										public void onAnimationRepeat(Animation animation)
										{

										}
									}, ff);
								}
								else
								{
									((JionPage)currentPage).puzzlesFrame.scrollContentBy((int)(((JionPage)currentPage).puzzlesFrame.getHeight()*ff));
									BusinessPuzzlesPage.this.showTextEditor(template, index, rect);
								}
							}
							else
							{
								BusinessPuzzlesPage.this.showTextEditor(template, index, rect);
							}
						}
					}
				});
				if(isFromDraft)
				{
					textInputLayout.setVisibility(GONE);
					hideKeyboard();
					currentPage.makeImage(rotationImages, styleBean, buildCaches, saveCallback);
				}
				else
				{
					currentPage.makePolygonImage(rotationImages, imgEff, styleBean, template, buildCaches, saveCallback);
				}
			}
		}
		PLog.verbose("startby", "SetSelPage(int type,PolygonImageInfo[] imgEff) --OK");
	}


	/**
	 * Opens the text editor for block idx. The captures are taken before the overlay is made
	 * visible, so they show the board and panel rather than the editor; they become the editor's
	 * backgrounds and recycleBitmaps frees them.
	 */
	private void showTextEditor(PolygonTemplate template, int idx, Rect rect)
	{
		bgBitmap = captureBottomPortion();
		cachedBitmapB = captureScreen();
		textIndex = idx;
		String editText;
		// Only a null saved text falls back to the formatted default, so an emptied block reopens
		// empty.
		if(template.textInfos.get(idx).saveStr != null)
		{
			editText = template.textInfos.get(idx).saveStr;
		}
		else
		{
			editText = formatText(template.textInfos.get(idx).autoStr);
		}
		textEditor.setText(editText);
		// The cursor starts at the end of the text.
		textEditor.setCursor(editText.length());
		textEditor.setTemplate(template);
		textEditor.setSelectIndex(idx);
		textEditor.refreshListItems(template, rect);
		textEditor.setInputVisible(GONE);
		textEditor.updateSelectedItems(template, rect);
		textEditor.focusAndSelectText();
		this.template = template;
		showKeyboard();
		textInputLayout.setVisibility(VISIBLE);
		textEditor.setTextVisible(VISIBLE);
		textEditor.setBackgroundBitmap(bgBitmap, cachedBitmapB);
		textEditor.startEdit();
		textEditor.updateSelectedItems(template, rect);
	}


	/**
	 * Turns a block's default text into what the editor first shows. Checks run in order and each
	 * replaces the whole string: text containing 第, 6 and 回 becomes four line breaks and "第6回";
	 * text with 味, 之 and 选 becomes "味之选"; text containing "28" becomes the day of month read at
	 * construction, e.g. "5"; and text with the month placeholder gets the month name read at
	 * construction in front of its year part.
	 */
	private String formatText(String str)
	{
		if(str.contains("第") && str.contains("6") && str.contains("回"))
		{
			str = "\n\n\n\n第6回";
		}
		if(str.contains("味") && str.contains("之") && str.contains("选"))
		{
			str = "味之选";
		}
		if(str.contains("28"))
		{
			str = calendar.get(Calendar.DAY_OF_MONTH) + "";
		}
		if(str.contains("Jan/2015"))
		{
			str = getMonthName(currentMonth) + "/2015";
		}
		return str;
	}


	/**
	 * Maps month 1–12 to its three-letter English name; currentMonth is Calendar.MONTH + 1, so
	 * January reads index 0, "Jan". Values outside 1–12 throw ArrayIndexOutOfBoundsException.
	 */
	private String getMonthName(int month)
	{
		String[] monthNames = {
				"Jan",
				"Feb",
				"Mar",
				"Apr",
				"May",
				"Jun",
				"Jul",
				"Aug",
				"Sep",
				"Oct",
				"Nov",
				"Dec"
		};
		return monthNames[month - 1];
	}


	/**
	 * Slides the colour panel out over 100 ms when it is shown; at the end it clears isAnimating,
	 * frees the captures and hides the catcher frame.
	 */
	private void hideWenliPanel()
	{
		if(backgroundLayout.getVisibility() == VISIBLE)
		{
			SlibTransAnimation.slideOutToBottom(backgroundLayout, 100L, new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
					isAnimating = false;
					recycleBitmaps();
					bottomFrame.setVisibility(GONE);
				}
			});
		}
	}


	private void showWenliPanel(PolygonTemplate template)
	{
		this.template = template;
		bottomFrame.setVisibility(VISIBLE);
		// isAnimating is set before the slide starts, so a back press during the slide also closes
		// the panel; the slide runs only if the panel is hidden.
		isAnimating = true;
		if(backgroundLayout.getVisibility() == GONE)
		{
			SlibTransAnimation.slideInFromBottom(backgroundLayout, 100L, new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
				}
			});
		}
	}


	/**
	 * Switches to another style from the thumbnail list, keeping the current pictures: picks the
	 * page type from the theme, sets isFromDraft, chooses the mask for the current imageCount and
	 * rebuilds the sub-page without per-image state.
	 */
	public void setTempleData(StyleBean styleBean)
	{
		if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1 || styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
		{
			pageType2 = 16385;
		}
		else if(styleBean.templatePreview.getTheme().intValue() == 3)
		{
			pageType2 = 16387;
		}
		this.styleBean = styleBean;
		isFromDraft = true;
		// Stored colour and texture state is wiped only when no draft is being edited. isEnabled
		// tells startWithImages not to restore it.
		if(!DraftBoxData.isSaving)
		{
			TextTempInfo.selectedIndex = -1;
			TextTempInfo.editIndex = -1;
			TextTempInfo.styleIndex = -1;
			TextTempInfo.selectedFont = null;
			TextTempInfo.isEditing = false;
			TextTempInfo.isEnabled = true;
		}
		currentPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			String path = styleBean.maskFgPic.get("" + imageCount);

			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}
		setSelectPage(pageType2, null);
	}


	/**
	 * Builds the map the sub-page reads for its background: wenliIndex, colorBg, effAlpha, effStr
	 * and fontColor, and checks the matching buttons. previousHex seeds colorBg and must be
	 * non-null; previousColor is the style's own colour index, for which the text colour is left
	 * alone.
	 */
	private HashMap<String, Object> buildColorMap(int colorIdx, int textureIdx, int previousColor, String previousHex)
	{
		int wenliIndex = -1;
		int colorBg = 0;
		String effStr = null;
		float effAlpha = -1.0f;
		String fontColor = null;

		// 8 digits keep their alpha byte; e.g. "ffffff" becomes 0xffffffff and "80ffffff" becomes
		// 0x80ffffff.
		if(previousHex.length() == 8)
		{
			colorBg = (int) Long.parseLong(previousHex, 16);
		}
		else
		{
			colorBg = 0xff000000 | Integer.parseInt(previousHex, 16);
		}

		if(colorIdx != -1)
		{
			CircleButtonV2 cb = colorButtons.get(colorIdx);
			if(!cb.isChecked())
			{
				cb.setCheck(true);
			}
		}

		if(textureIdx != -1)
		{
			CircleButtonV2 cb2 = colorButtons2.get(textureIdx);
			if(!cb2.isChecked())
			{
				cb2.setCheck(true);
			}
		}

		// Without a texture, a preset colour replaces colorBg and, unless the user picked a text
		// colour or it is the style's own colour, sets the text colour from cell 0.
		if(textureIdx == 0 || textureIdx == -1)
		{
			if(colorIdx != -1)
			{
				colorBg = colorValues[colorIdx];
				if(!isTextColorChanged && colorIdx != previousColor)
				{
					String[] colorArray = colorHexList[colorIdx].split(",");
					fontColor = colorArray[0];
				}
			}
		}
		else
		{
			// With a texture, the custom colour takes effect values from row 0 and a preset takes
			// them from its own row; e.g. colour 3 with texture 5 gives colorValues[3],
			// stringValues[3][4], floatValues[3][4], text colour colorHexList[3] cell 4 and
			// wenliIndex textureDrawableIds[5].
			if(colorIdx == -1)
			{
				effStr = stringValues[0][textureIdx - 1];
				effAlpha = floatValues[0][textureIdx - 1];
			}
			else
			{
				colorBg = colorValues[colorIdx];
				if(!isTextColorChanged && colorIdx != previousColor)
				{
					fontColor = colorHexList[colorIdx].split("(,)|(，)")[textureIdx - 1];
				}
				effStr = stringValues[colorIdx][textureIdx - 1];
				effAlpha = floatValues[colorIdx][textureIdx - 1];
			}
			wenliIndex = textureDrawableIds[textureIdx];
		}

		HashMap<String, Object> currentPageInfo = new HashMap<>();
		// 0 and -1 both mean no texture; only -1 is passed on.
		if(wenliIndex == 0)
		{
			wenliIndex = -1;
		}
		currentPageInfo.put("wenliIndex", wenliIndex);
		currentPageInfo.put("colorBg", colorBg);
		currentPageInfo.put("effAlpha", effAlpha);
		currentPageInfo.put("effStr", effStr);
		currentPageInfo.put("fontColor", fontColor);
		return currentPageInfo;
	}


	/**
	 * Applies the style's own background to the panel: the colour button whose value equals the
	 * style's bgcolor is checked and becomes both selectedColorIndex and bgIndex, customColorHex
	 * takes the hex, and the texture resets to the no-texture button. Any running colour task is
	 * cancelled. Always returns null, which setSelectPage passes on as the colour map.
	 */
	private HashMap<String, Object> applyStyleColors(StyleBean bean)
	{
		if(selectedColorIndex != -1)
		{
			CircleButtonV2 cb = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			cb.setCheck(false);
		}

		// A null or "none" bgcolor leaves the colour unselected and customColorHex unchanged.
		if(bean.bgcolor != null && !bean.bgcolor.equals("none"))
		{
			String hex = bean.bgcolor;
			int color = 0;
			if(hex.length() == 8)
			{
				color = (int) Long.parseLong(hex, 16);
			}
			else
			{
				color = 0xff000000 | Integer.parseInt(hex, 16);
			}

			// E.g. "ffffff" parses to 0xffffffff, which is -1 and equals colorValues[0], so button
			// 0 is checked; a colour with no match leaves selectedColorIndex at -1 and bgIndex as
			// it was.
			for(int i = 0; i < colorValues.length; i++)
			{
				if(color == colorValues[i])
				{
					selectedColorIndex = i;
					bgIndex = i;
					break;
				}
			}

			customColorHex = hex;
			if(selectedColorIndex != -1)
			{
				CircleButtonV2 cb = colorButtons.get(selectedColorIndex);
				cb.setCheck(true);
			}
		}

		if(selectedColorIndex2 != -1)
		{
			CircleButtonV2 cb2 = colorButtons2.get(selectedColorIndex2);
			selectedColorIndex2 = -1;
			cb2.setCheck(false);
		}

		// The texture always returns to the no-texture button.
		selectedColorIndex2 = 0;
		CircleButtonV2 cb2 = colorButtons2.get(selectedColorIndex2);
		cb2.setCheck(true);

		if(colorTask != null)
		{
			colorTask.cancel(true);
			colorTask = null;
		}

		TextTempInfo.selectedIndex = selectedColorIndex;
		TextTempInfo.editIndex = selectedColorIndex2;
		TextTempInfo.styleIndex = bgIndex;
		TextTempInfo.selectedFont = customColorHex;
		TextTempInfo.isEditing = false;
		// isEnabled false lets the next startWithImages copy these values back.
		TextTempInfo.isEnabled = false;
		return null;
	}


	/**
	 * Starts the editor with explicit pictures, per-image state and colour selection. Every
	 * picture path must exist; otherwise a toast is shown and the activity returns home. It picks
	 * the page type from the theme, sets the template's header picture, stores and mirrors the
	 * selection, picks the mask and builds the sub-page with poly.
	 */
	public void setImages(RotationImg[] infos, PolygonImageInfoV2[] poly, StyleBean styleBean, PolygonTemplate template, int colorIndex, int textureIndex,
			int bgIndex2, String customColorHex2, boolean isChanged2)
	{
		if(infos != null && infos.length > 0)
		{
			int i = 0;
			for(int m = infos.length; i < m; i++)
			{
				if(infos[i].pic == null || (!(new File(infos[i].pic).exists())))
				{
					Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.instance.backToHome();
					return;
				}
			}

			if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1
					|| styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
			{
				pageType2 = 16385;
			}
			else if(styleBean.templatePreview.getTheme().intValue() == 3)
			{
				pageType2 = 16387;
			}
			this.rotationImages = infos;
			this.styleBean = styleBean;
			imageCount = infos.length;
			// The first of three fixed share-head files that exists becomes the header picture;
			// with none, the default header resource is used.
			File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
			File file2 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
			File file3 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");
			if(file.exists())
				template.header_pic = file.getPath();
			else if(file2.exists())
				template.header_pic = file2.getPath();
			else if(file3.exists())
				template.header_pic = file3.getPath();
			else
				template.header_pic = cn.garmevio.jane.R.drawable.default_user_header;

			this.template = template;
			selectedColorIndex = colorIndex;
			selectedColorIndex2 = textureIndex;
			this.bgIndex = bgIndex2;
			this.customColorHex = customColorHex2;
			// Only true is copied, so passing false leaves an earlier true in place.
			if(isChanged2)
			{
				this.isTextColorChanged = isChanged2;
			}
			TextTempInfo.selectedIndex = colorIndex;
			TextTempInfo.editIndex = textureIndex;

			TextTempInfo.styleIndex = bgIndex2;

			TextTempInfo.selectedFont = customColorHex;

			TextTempInfo.isEditing = isChanged2;
			TextTempInfo.isEnabled = false;
			isFromDraft = false;
			currentPath = null;
			if(styleBean != null && styleBean.maskFgPic != null)
			{
				String path = styleBean.maskFgPic.get("" + imageCount);

				if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
				{
					currentPath = path;
				}
			}
			setSelectPage(pageType2, poly);
			// Statistics are reported after the page is built here, but before it in
			// startWithImages.
			reportStatistics();
			PLog.verbose("startby", "setImage() --OK");
		}
		else
		{
			Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.instance.backToHome();
		}
	}


	/**
	 * Must be called before the entry methods: setSelectPage passes the key to the new sub-page
	 * and reportStatistics looks statistics up with it.
	 */
	public void setKey(String key)
	{
		this.busyKey = key;
	}


	/**
	 * Starts the editor with pictures and a style. After checking that every picture exists, it
	 * either reopens the style's pending draft or starts fresh, restoring the stored colour
	 * selection only when TextTempInfo.isEnabled is false.
	 */
	public void startWithImages(RotationImg[] infos, StyleBean styleBean)
	{
		if(infos == null || infos.length <= 0)
		{
			PLog.verbose("startby", "infos == null || infos.length <= 0 ");
			Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.instance.backToHome();
			return;
		}

		for(int i = 0; i < infos.length; i++)
		{
			if(infos[i].pic == null || (!(new File(infos[i].pic).exists())))
			{
				PLog.verbose("startby", "infos[i].pic == null || !(new File(infos[i].pic).exists()");
				Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.backToHome();
				return;
			}
		}

		// A draft is reopened only when the style carries one, TextTempInfo.isEnabled is true and
		// a draft is being edited; the link is cleared afterwards so the draft is applied once.
		if(styleBean.templatePreview.draft != null && TextTempInfo.isEnabled && DraftBoxData.isSaving)
		{
			DraftBoxData.currentDraftKey = styleBean.templatePreview.draft.name;
			// 启动草稿箱
			applyStyle(styleBean, styleBean.templatePreview.draft.name);
			// These read back the values loadDraft stored in TextTempInfo during applyStyle.
			selectedColorIndex = TextTempInfo.selectedIndex;
			selectedColorIndex2 = TextTempInfo.editIndex;
			bgIndex = TextTempInfo.styleIndex;
			customColorHex = TextTempInfo.selectedFont;
			isTextColorChanged = TextTempInfo.isEditing;
			styleBean.templatePreview.draft = null;
			return;
		}

		if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1
				|| styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
		{
			pageType2 = 16385;
		}
		else if(styleBean.templatePreview.getTheme().intValue() == 3)
		{
			pageType2 = 16387;
		}
		this.styleBean = styleBean;
		this.rotationImages = infos;
		imageCount = infos.length;
		isFromDraft = true;
		PLog.verbose("startby", "isStart = true;");
		// isEnabled false means the stored values were written by loadDraft, applyStyleColors or
		// setImages rather than reset by save or setTempleData.
		if(!TextTempInfo.isEnabled)
		{
			selectedColorIndex = TextTempInfo.selectedIndex;
			selectedColorIndex2 = TextTempInfo.editIndex;
			bgIndex = TextTempInfo.styleIndex;
			customColorHex = TextTempInfo.selectedFont;
			isTextColorChanged = TextTempInfo.isEditing;
		}

		currentPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			String path = styleBean.maskFgPic.get("" + imageCount);

			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}
		reportStatistics();
		setSelectPage(pageType2, null);
	}


	/**
	 * Reports two statistics values looked up with busyKey; a null or empty value is skipped.
	 */
	private void reportStatistics()
	{
		String data = BusinessResource.getInstance(getContext()).getEditShowTj(busyKey);
		PLog.verbose("LLLLL", "编辑页统计TjShow" + data);
		reportUrl(data);
		data = BusinessResource.getInstance(getContext()).getEditShowTjUrl(busyKey);
		PLog.verbose("LLLLL", "编辑页统计TjShow" + data);
		reportUrl(data);
	}


	/**
	 * A value containing "http" is counted as a URL hit; any other non-empty value is sent as an
	 * event name.
	 */
	private void reportUrl(String urlValue)
	{
		if(urlValue != null && urlValue.length() > 0 && !urlValue.equals(""))
		{
			if(urlValue.contains("http"))
			{
				TongJi.addHttpCount(urlValue);
			}
			else
			{
				TongJi.trackEvent(urlValue);
			}
		}
	}


	/**
	 * Key hooks leave keys to default handling: both activity hooks return false and the pre-IME
	 * dispatch defers to FrameLayout.
	 */
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}


	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}


	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		return super.dispatchKeyEventPreIme(event);
	}


	/**
	 * Replaces the picture list only; nothing is rebuilt until an entry method runs.
	 */
	public void setRotationImgs(RotationImg[] infos)
	{
		rotationImages = infos;
	}


	/**
	 * Sets one text colour on every text block through the sub-page's puzzle view, flags each
	 * block with mJustChangeColor and records the colour in TextTempInfo.lastPath. currentPage
	 * must match pageType and template must be set; isSave true also starts a draft save.
	 */
	public void changeAllColor(String colorString, boolean isSave)
	{
		if(pageType == 16387)
		{
			JionPage page = (JionPage) currentPage;
			page.puzzlesFrame.puzzleView.setChangeAllColor(colorString);
		}
		else if(pageType == 16385)
		{
			PolygonPage page = (PolygonPage) currentPage;
			page.puzzlesFrame.puzzlesView.setChangeAllColor(colorString);
		}

		for(int i = 0; i < template.textInfos.size(); i++)
		{
			template.textInfos.get(i).mJustChangeColor = true;
		}
		TextTempInfo.lastPath = colorString;
		if(isSave)
		{
			// A draft save is the page's own save with the draft flag set: saveCallback then
			// writes the ".ing" draft instead of a gallery picture.
			DraftBoxData.saveAsDraft = true;
			save();
		}
		// A palette colour replaces any user-picked text colour, so the flag is cleared and later
		// palette choices recolour the text again.
		isTextColorChanged = false;
		TextTempInfo.isEditing = isTextColorChanged;
	}


	/**
	 * Returns a full-screen screenshot owned by the caller; needs an Activity context.
	 */
	private Bitmap captureScreen()
	{
		Bitmap screenBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		return screenBitmap;
	}


	private Bitmap captureBottomPortion()
	{
		Bitmap screenBitmap = null;
		Bitmap resultBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		if(screenBitmap == null)
		{
			resultBitmap = null;
		}
		else
		{
			// 截取屏幕下方的面板区域
			int targetHeight = Constant.bottomBarHeight + Constant.bottomPanelHeight;
			// Crops the bottom strip of bar plus panel height; e.g. a 1920 px screenshot with 500
			// px of bar and panel keeps rows 1420 to 1919. The strip must not be taller than the
			// screenshot. The full screenshot is recycled after cropping.
			resultBitmap = Bitmap.createBitmap(screenBitmap, 0, screenBitmap.getHeight() - targetHeight, screenBitmap.getWidth(),
					Constant.bottomBarHeight + Constant.bottomPanelHeight);

			if(screenBitmap != null && !screenBitmap.isRecycled())
			{
				screenBitmap.recycle();
				screenBitmap = null;
			}
		}
		return resultBitmap;
	}


	private Bitmap captureBottom38Portion()
	{
		Bitmap screenBitmap = null;
		Bitmap resultBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		// Keeps the lower 38 % of the screenshot; e.g. 1920 px gives a 729 px strip starting at
		// row 1191.
		if(screenBitmap == null)
		{
			resultBitmap = null;
		}

		else
		{
			// 截取下方38%的界面
			resultBitmap = Bitmap.createBitmap(screenBitmap, 0, screenBitmap.getHeight() - (int) (screenBitmap.getHeight() * 0.38),
					screenBitmap.getWidth(), (int) (screenBitmap.getHeight() * 0.38));
			if(screenBitmap != null && !screenBitmap.isRecycled())
			{
				screenBitmap.recycle();
				screenBitmap = null;
			}
		}
		return resultBitmap;
	}


	/**
	 * Frees the page's captures; each bitmap is checked and nulled, so repeated calls do nothing
	 * extra.
	 */
	private void recycleBitmaps()
	{
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if(cachedBitmapB != null && !cachedBitmapB.isRecycled())
		{
			cachedBitmapB.recycle();
			cachedBitmapB = null;
		}
		// The panel drawable is detached before backgroundBitmap is recycled, so the panel does
		// not draw a recycled bitmap.
		if(backgroundLayout != null)
		{
			backgroundLayout.setBackgroundDrawable(null);
		}
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		// The page background draws this bitmap until onClose detaches it.
		if(backgroundBitmap2 != null && !backgroundBitmap2.isRecycled() && getBackground() == null)
		{
			backgroundBitmap2.recycle();
			backgroundBitmap2 = null;
		}
		textEditor.refreshListItems((PolygonTemplate) null, (Rect) null);
	}


	/**
	 * Builds background bitmaps off the main thread. Arguments, in order: texture resource id (-1
	 * or 0 for none), background colour, effect name, effect strength, and output width and
	 * height. doInBackground mixes texture and colour and builds the masked picture; onPostExecute
	 * hands both to the sub-page on the main thread. With raw AsyncTask types a wrong argument
	 * order fails only at the casts.
	 */
	private class ColorAndWenliTask extends AsyncTask
	{
		int mWenliIndex = -1, mColorBg = -1;	// 默认纹理和颜色的键值
		/**
		 * Ratio of the texture's real width to its loaded width, 1 when nothing is scaled; e.g. a
		 * 1024 px texture loaded at 512 px gives 2. buildMaskedBitmap uses it to tile the texture
		 * at its real size.
		 */
		float mDefaultEffAlpha = 1.0f; // 纹理缩放系数
		String mEffStr = null;
		float mEffAlpha = -1; // 纹理叠加特效默认的程度

		@Override
		protected Object doInBackground(Object... params)
		{
			return loadBitmaps(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyResult((HashMap<String, Bitmap>) result);
		}

		protected HashMap<String, Bitmap> loadBitmaps(Object... params)
		{
			Bitmap mixBitmap = null;
			mWenliIndex = (Integer) params[0];
			mColorBg = (Integer) params[1];
			mEffStr = (String) params[2];
			mEffAlpha = (Float) params[3];

			int thumX = (Integer) params[4];
			int thumY = (Integer) params[5];

			HashMap<String, Bitmap> bmps = new HashMap<String, Bitmap>();
			// inJustDecodeBounds reads only the texture's real width without allocating pixels.
			// The texture is then loaded sized to half the longest output side; e.g. 1080 × 1440
			// asks for 720.
			if(mWenliIndex != -1 && mWenliIndex != 0)// 有纹理
			{
				// 计算缩放系数
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getContext().getResources(), mWenliIndex, op);
				int originImgWidth = op.outWidth;
				int mixBmpStand = thumX > thumY ? thumX : thumY;
				mixBmpStand = mixBmpStand / 2;

				XqBitmap bitmap = XqBitmapManager.loadResourceSizedDefault(className, getContext(), mWenliIndex, mixBmpStand);

				if(bitmap != null && bitmap.bitmap != null)
				{
					int mixBmpWidth = bitmap.bitmap.getWidth();
					int mixBmpHeight = bitmap.bitmap.getHeight();
					// Guards against a zero width before dividing.
					if(mixBmpWidth != 0 && (float) originImgWidth / mixBmpWidth != 0)
					{
						mDefaultEffAlpha = (float) originImgWidth / mixBmpWidth;
					}
					XqBitmap bitmapColor = buildColorBitmap(mColorBg, mixBmpWidth, mixBmpHeight);
					// makeMix combines the colour layer and the texture with the effect name and
					// strength; each input is then handed back to XqBitmapManager, with a
					// different call when it is the returned bitmap, so the result is not freed
					// here.
					mixBitmap = MakeMixAndEffect.makeMix(bitmapColor.bitmap, bitmap.bitmap, 0, mEffStr, mEffAlpha);
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(bitmap.bitmap))
					{
						XqBitmapManager.releaseBitmap(bitmap, true);
					}
					else
					{
						XqBitmapManager.releaseBitmap(bitmap, false);
					}
					if(bitmapColor != null && bitmapColor.bitmap != null && !bitmapColor.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(bitmapColor.bitmap))
					{
						XqBitmapManager.recycleBitmap(bitmapColor);
					}
					else
					{
						XqBitmapManager.releaseBitmap(bitmapColor, false);
					}
				}
				// The mixed texture, or null when mixing did not run, becomes the background of
				// the masked picture.
				Bitmap maskBitmap = buildMaskedBitmap(currentPath, mColorBg, mixBitmap, mDefaultEffAlpha, thumX, thumY);

				bmps.put("mixBmp", mixBitmap);
				bmps.put("maskBmp", maskBitmap);
			}
			else
			{
				// Without a texture only maskBmp is set, so applyResult passes a null mix bitmap.
				bmps.put("maskBmp", buildMaskedBitmap(currentPath, mColorBg, null, mDefaultEffAlpha, thumX, thumY));
			}

			return bmps;
		}

		/**
		 * Runs on the main thread after the task; packs the task's settings into the keys
		 * buildColorMap uses, without fontColor, and passes them with both bitmaps and the scale
		 * to currentPage.applyParams.
		 */
		protected void applyResult(HashMap<String, Bitmap> result)
		{
			Bitmap mixBmp = result.get("mixBmp");
			Bitmap maskBmp = result.get("maskBmp");
			HashMap<String, Object> currentPageInfo = new HashMap<String, Object>();
			// 0 is turned into -1, as in buildColorMap.
			if(mWenliIndex == 0)
			{
				mWenliIndex = -1;
			}
			currentPageInfo.put("wenliIndex", mWenliIndex);
			currentPageInfo.put("colorBg", mColorBg);
			currentPageInfo.put("effAlpha", mEffAlpha);
			currentPageInfo.put("effStr", mEffStr);
			currentPage.applyParams(currentPageInfo, mixBmp, mDefaultEffAlpha, maskBmp);
			super.onPostExecute(result);
		}
	}
}
