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

public class BusinessPuzzlesPage extends FrameLayout implements IPage {
    public static int defaultTextState = 0;
    public static int defaultSelectState = 0;

    public static int pageType2 = 16385;

    private ArrayList<CircleButtonV2> colorButtons;
    private CircleButtonV2 colorButton;
    private LinearLayout colorBarLayout;
    private ImageView exitImage;
    private LinearLayout backgroundLayout;
    private LinearLayout colorRowOne;
    private LinearLayout colorRowTwo;
    private LinearLayout colorRowThree;
    private LinearLayout bottomBarLayout;
    private ElasticHorizontalScrollView colorScrollView;
    private ArrayList<CircleButtonV2> colorButtons2;
    private float[][] floatValues;
    private String[][] stringValues;
    private String customColorHex;
    private int imageCount;
    private boolean isFromDraft;
    private String currentPath;
    private RelativeLayout previewLayout;
    private TextView previewText;
    private TextView previewCancelText;
    private TextView hintView;
    private Bitmap backgroundBitmap2;
    private RelativeLayout previewCancelButton;
    private RelativeLayout panelLayout;
    ImageView photoView;
    FrameLayout canvasFrame;
    private PolygonImageInfoV2[] imageInfos;
    private Bitmap bottomBitmap;
    private RelativeLayoutX contentLayout;
    private ImageViewX backButton;
    private TextView titleText;
    private ImageViewX confirmButton;
    private FrameLayout bottomLayout;
    private BasePage currentPage;
    private RotationImg[] rotationImages;
    private RelativeLayout textInputLayout;
    private WatermatkEditText textEditor;
    private PolygonTemplate template;
    private FrameLayout bottomFrame;

    private String className = this.getClass().getName();
    private final int pageId = 1024;
    private Context context = null;

    private int canvasWidth = 2048, canvasHeight = 768;//画布宽,高默认
    private int heightLimit = 1795;
    private boolean initialized = false;
    /**
     * The value -2 is not a valid list index. The input callbacks call
     * template.textInfos.get(textIndex), so textIndex must point at a real text entry before
     * editing starts.
     */
    private int textIndex = -2;
    public boolean isSaving = false;
    /**
     * -1 in either index means nothing is selected. For the color index, -1 means the custom color
     * taken from customColorHex.
     */
    private int selectedColorIndex = -1;
    private int selectedColorIndex2 = -1;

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
     * Holds 17 color values, parallel to colorImageIds, colorHoverDrawables and the rows of
     * colorHexList, numericRows and blendModeNames. Index i must mean the same color in all of
     * them.
     */
    private int[] colorValues = new int[]{
            -1, -1380892, -1558, -70684, -1710342, -2297858, -4923423, -2692124, -793405, -535085, -410941,
            -6237978, -3096361, -1264477, -1263489, -1200696, -16777216
    };

    /**
     * Holds 20 entries, parallel to textureDrawables and textureHoverDrawables. Entry 0 is -1 and
     * stands for no texture, so texture k in 1..19 matches column k - 1 of the per-color rows.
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
     * Holds one row per color (17 rows) and one comma-separated value per texture (19 columns).
     * Changing the count of colors or textures means changing every parallel table.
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
     * Each row belongs to the color at the same index. Each column belongs to texture k at
     * position k - 1, and its value is passed to changeAllColor.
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

    private Bitmap bgBitmap = null;
    private Bitmap cachedBitmapB = null;
    private Bitmap backgroundBitmap = null;
    private int pageType = -1;
    private boolean isPuzzlesMode = true;
    private ProgressDialog progressDialog = null;
    private boolean isAnimating = false;

    /**
     * Handles the texture buttons. It reads the current color from selectedColorIndex and records
     * the texture in selectedColorIndex2 and TextTempInfo.editIndex.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View sender, boolean state) {
            if (sender instanceof CircleButtonV2) {
                CircleButtonV2 s = (CircleButtonV2) sender;
                int index = s.getId();
                if (!s.isChecked()) {
                    s.setCheck(true);

                    if (index != 0 && index != -1) {

                        String numeric;
                        int wenliImage;
                        int colorInt;
                        float alpha;
                        if (selectedColorIndex == -1) {
                            // An 8-digit hex is parsed as a long and cast to int so its own alpha
                            // byte is kept; Integer.parseInt would throw for values above
                            // 7fffffff. Any other length is parsed as an int and forced opaque.
                            // For example, "80ff0000" gives 0x80ff0000 (-2130771968 as int), while
                            // "ff0000" gives 0xff0000 | 0xff000000 = 0xffff0000. customColorHex
                            // must be non-null here, because selectedColorIndex -1 means the
                            // custom color.
                            colorInt = customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                            wenliImage = textureDrawableIds[index];
                            // Texture button ids start at 1 because id 0 is the no-texture entry,
                            // so per-texture columns are read at index - 1. Texture button 3 reads
                            // column 2 of the selected color's row.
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

                        // Any pending color or texture task is cancelled before a new one starts,
                        // so an older result cannot land after the newer choice.
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            // Arguments are positional: texture resource, color int, numeric
                            // string, alpha, then the current page's view width and height. If
                            // currentPage is null, nothing is applied, but the button is already
                            // checked.
                            colorTask.execute(Integer.valueOf(wenliImage), Integer.valueOf(colorInt), numeric, Float.valueOf(alpha),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }

                    } else {

                        int colorInt;
                        if (selectedColorIndex == -1) {
                            colorInt = customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                        } else {
                            colorInt = colorValues[selectedColorIndex];
                            // This split accepts both the ASCII comma and the full-width comma.
                            // The split at the texture branch above accepts only the ASCII comma.
                            String colorHex = colorHexList[selectedColorIndex].split("(，)|(,)")[0];
                            changeAllColor(colorHex, false);
                        }

                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            // A plain color is sent with texture -1, an empty numeric string and
                            // alpha 0.
                            colorTask.execute(Integer.valueOf(-1), Integer.valueOf(colorInt), "", Float.valueOf(0.0f),
                                    Integer.valueOf(currentPage.getViewUIWidth()), Integer.valueOf(currentPage.getViewUIHeight()));
                        }
                    }
                }

                // Selection works like radio buttons: the previously checked texture button is
                // unchecked only when another one is chosen. Button ids must equal their positions
                // in colorButtons2, because the id is used as the list index.
                if (selectedColorIndex2 != -1 && selectedColorIndex2 != index) {
                    colorButtons2.get(selectedColorIndex2).setCheck(false);
                }
                selectedColorIndex2 = index;
                TextTempInfo.editIndex = selectedColorIndex2;
            }
        }
    };

    /**
     * Handles the color buttons. It combines the chosen color with the texture already in
     * selectedColorIndex2 and records the color in selectedColorIndex and
     * TextTempInfo.selectedIndex.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener2 = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View sender, boolean state) {
            if (sender instanceof CircleButtonV2) {
                CircleButtonV2 s = (CircleButtonV2) sender;
                int index = s.getId();
                // An already-checked button is applied again only when its id equals bgIndex.
                // bgIndex is then reset to -1, so that re-apply happens once.
                if (!s.isChecked() || index == bgIndex) {
                    s.setCheck(true);
                    bgIndex = -1;
                    // When a real texture is selected (not 0 or -1), the new color is applied
                    // together with that texture. Otherwise only the plain color is applied.
                    if (selectedColorIndex2 != 0 && selectedColorIndex2 != -1) {
                        int colorInt;
                        String colorsetString;
                        if (index == -1) {
                            colorInt = customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
                            colorsetString = colorHexList[0];
                        } else {
                            colorInt = colorValues[index];
                            colorsetString = colorHexList[index];
                        }

                        // The color's row in colorHexList is split, and the column for the
                        // selected texture is taken. The custom color borrows row 0.
                        String colorHex = colorsetString.split(",")[selectedColorIndex2 - 1];
                        changeAllColor(colorHex, false);
                        int wenliImage = textureDrawableIds[selectedColorIndex2];
                        // the custom color (-1) uses the first row of texture values
                        int row = index == -1 ? 0 : index;
                        String numeric = stringValues[row][selectedColorIndex2 - 1];
                        float alpha = floatValues[row][selectedColorIndex2 - 1];

                        // Here the old task is cancelled only if it has not finished yet.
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
                            colorInt = customColorHex.length() == 8 ? (int) Long.parseLong(customColorHex, 16) : Integer.parseInt(customColorHex, 16) | 0xff000000;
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

                if (selectedColorIndex != -1 && selectedColorIndex != index) {
                    colorButtons.get(selectedColorIndex).setCheck(false);
                }
                selectedColorIndex = index;
                TextTempInfo.selectedIndex = selectedColorIndex;
                TextTempInfo.styleIndex = bgIndex;
            }
        }
    };

    private ColorAndWenliTask colorTask = null;

    OnInputListener inputListener = new OnInputListener() {
        @Override
        public void onStart() {
            //结束
            String textContent = textEditor.getTextString();//获取编辑框文字
            hideKeyboard();
            textInputLayout.setVisibility(GONE);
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

            // pageType 16385 implies currentPage is a PolygonPage, and 16387 implies it is a
            // JionPage. A JionPage is only told to end editing once isJionReady is set.
            if (pageType == 16385) {
                ((PolygonPage) currentPage).endTextEdit();
            } else if (pageType == 16387 && isJionReady) {
                ((JionPage) currentPage).endTextEdit();
            }
            // The editor's background is cleared before recycleBitmaps, so the editor is no longer
            // holding a bitmap that gets recycled.
            textEditor.setBackgroundBitmap(null, null);
            recycleBitmaps();

        }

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

        @Override
        public void onFinish() {
            hideKeyboard();

        }

        // The new size is stored along with both change flags, then the page is redrawn.
        @Override
        public void onSizeChanged(float DefaultSize) {
            template.textInfos.get(textIndex).DefaultSize = DefaultSize;
            template.textInfos.get(textIndex).mChangSize = true;
            template.textInfos.get(textIndex).isSizeChenged = true;
            hideKeyboard();
            currentPage.refresh();

        }

        @Override
        public void onTextConfirmed(String Font, boolean downFont) {
            template.textInfos.get(textIndex).Font = Font;
            template.textInfos.get(textIndex).downFont = downFont;
            template.textInfos.get(textIndex).mChangFont = true;
            hideKeyboard();
            currentPage.refresh();

        }

        // The text color change is mirrored into TextTempInfo.isEditing.
        @Override
        public void onHint(String colorString) {
            template.textInfos.get(textIndex).FontColor = colorString;
            template.textInfos.get(textIndex).mChangeColor = true;
            isTextColorChanged = true;
            TextTempInfo.isEditing = isTextColorChanged;
            currentPage.refresh();

        }

        @Override
        public void onCancel() {
            showKeyboard();
        }

        @Override
        public void onKeyboardVisibility(boolean b) {
            //未用到
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isReady is true while a sticker, template or font is being applied. Saving is
            // blocked during that time.
            boolean isInEffect;
            boolean isReady;
            if (pageType == 16385) {
                isInEffect = ((PolygonPage) currentPage).isInEffect();//是否滤镜
                isReady = ((PolygonPage) currentPage).isApplying();//正在应用贴纸、模板、字体
            } else if (pageType == 16387) {
                isInEffect = ((JionPage) currentPage).isInEffect();
                isReady = ((JionPage) currentPage).isApplying();
            } else {
                isReady = false;
                isInEffect = false;
            }

            if (v == backButton) {//返回键

                // Going back is ignored while a save is running.
                if (!isSaving) {
                    if (!isInEffect) {
                        // Outside effect mode, the page is left only when currentPage is ready and
                        // valid. Before leaving, each text entry's cache and start positions are
                        // reset.
                        if (currentPage != null && currentPage.ready && currentPage.isValid()) {
                            if (template != null) {
                                for (int i = 0; i < template.textInfos.size(); i++) {
                                    template.textInfos.get(i).textCache = null;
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
                    // The event is counted on every back tap made while not saving, even when the
                    // page stays.
                    TongJi.add("拼图制作/左上角返回按钮");
                }
            } else if (v == confirmButton) {
                if (!isReady) {
                    save();
                }
            } else if (v != bottomFrame && v != colorBarLayout) {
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

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isJionReady = false;
    Calendar calendar = Calendar.getInstance();
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Calendar months are zero-based, hence the +1. These date fields are read once, when the page
     * is constructed.
     */
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;
    private int currentYear = calendar.get(Calendar.YEAR);

    private PolygonPage.OnPolyCompleteLoadImage polyLoadListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onLoadComplete(PolygonTemplate template1) {
            template = template1;

            // A draft is applied only after the template has finished loading, and only when the
            // page was opened from a draft.
            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((PolygonPage) currentPage).applyDraft();
                } else {
                    ((PolygonPage) currentPage).applyDraft();
                }
            }

        }
    };

    private JionPage.OnJionCompleteLoadImage jionLoadListener = new JionPage.OnJionCompleteLoadImage() {
        @Override
        public void onLoadComplete(PolygonTemplate template1) {
            template = template1;
            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((JionPage) currentPage).applyDraft();
                } else {
                    ((JionPage) currentPage).applyDraft();
                }
            }

        }
    };

    private JionPage.ColorBarCallback jionColorBarCallback = new JionPage.ColorBarCallback() {
        @Override
        public void onShowColorBar(PolygonTemplate template1) {

            // The previous background is recycled before a new capture replaces it, so only one
            // captured bitmap is held at a time.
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

    private PolygonPage.ColorBarCallback polyColorBarCallback = new PolygonPage.ColorBarCallback() {
        @Override
        public void onShowColorBar(PolygonTemplate template1) {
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

    private BasePage.Callback saveCallback = new BasePage.Callback() {
        @Override
        public String saveBitmap(Bitmap bitmap, String folder) {
            // Saves made through the two-argument form always use pageType2 as the type.
            return saveBitmap(bitmap, BusinessPuzzlesPage.pageType2, folder);
        }

        public String saveBitmap(Bitmap bitmap, int type, String folder) {
            String result = null;
            String path;
            if (bitmap != null) {
                String fileName = Utils.makeFileName(getContext());
                String dir = Utils.getSaveDir() + folder;
                File file = new File(dir);
                // If the folder neither exists nor can be created, the result is null.
                if (!file.exists() && !file.mkdirs()) {
                    return result;
                }
                path = dir + "/" + fileName;
                if (DraftBoxData.saveAsDraft) {
                    try {
                        // A draft is written as PNG with the extension replaced by ".ing", so
                        // "a.jpg" becomes "a.ing". PNG is lossless, so the quality value has no
                        // effect. If the path has no '.', substring throws, the exception is
                        // caught and null is returned.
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
                // saveAsDraft is reset after every attempt with a bitmap, so the draft mode
                // applies to one save only.
                DraftBoxData.saveAsDraft = false;
                // The bitmap is recycled here, so the caller must not use it after saveBitmap
                // returns. A null bitmap gives a null path.
                bitmap.recycle();
            } else {
                path = null;
            }
            result = path;
            return result;
        }

        @Override
        public void onSaveFinish(boolean success) {
            // isSaving is cleared whether the save succeeded or not, which re-enables the back
            // button.
            isSaving = false;
            if (!success) {
                Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
            }
        }
    };

    private StyleBean styleBean = null;
    private int bgIndex = -1;
    private boolean isTextColorChanged = false;
    private String busyKey = null;

    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {

        @Override
        public void onPreviewClick(TemplatePreview tp, final StyleBean styleBean) {
            Object[] args = MainActivity.instance.getPageParams(5);
            // The chosen style is written into slot 4 of the params for page 5, but only when that
            // array has at least five entries.
            if (args != null && args.length > 4) {
                args[4] = styleBean;
            }

            // A style carrying a draft is applied immediately while a draft save is in progress.
            // Its draft reference is then cleared, so the same draft is not applied twice.
            if (styleBean != null && styleBean.templatePreview != null && styleBean.templatePreview.draft != null && DraftBoxData.isSaving) {
                DraftBoxData.currentDraftId = styleBean.templatePreview.draft.id;
                applyStyle(styleBean, DraftBoxData.currentDraftId);
                styleBean.templatePreview.draft = null;
            } else {
                // Otherwise the template is applied after 500 ms. new Handler() binds to the
                // calling thread's looper, so this must be called from a thread that has one.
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
     * Template data is parsed before the views are built.
     */
    public BusinessPuzzlesPage(Context context) {
        super(context);
        this.context = context;
        parseTemplateData();
        initViews();
    }
}
