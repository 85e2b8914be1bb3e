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
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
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
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Editing page that hosts one BasePage chosen by pageType: 16385 casts it to PolygonPage and 16387
 * to JionPage. It owns the base color and texture bars, the text input overlay and the save
 * callback that writes the result.
 */
public class BusinessPuzzlesPage extends FrameLayout implements IPage {
    public static int defaultTextState = 0;
    public static int defaultSelectState = 0;
    public static int pageType2 = 16385;
    // 基础颜色按钮列表
    private ArrayList<CircleButtonV2> colorButtons;
    private LinearLayout bottomBarLayout;
    private LinearLayout backgroundLayout;
    // 纹理按钮列表
    private ArrayList<CircleButtonV2> colorButtons2;
    /**
     * Per-color texture tables, read as [color row][texture id - 1]; row 0 also serves the custom
     * color. Texture id 0 has no column because it means no texture, so texture id 3 reads column
     * 2.
     */
    private float[][] floatValues;
    /**
     * Same layout as floatValues, holding the blend mode name passed to the render task.
     */
    private String[][] stringValues;
    // 自定义颜色的十六进制值
    private String customColorHex;
    private boolean applyTextOnLoad;
    private Bitmap backgroundBitmap2;
    private RelativeLayoutX contentLayout;
    // 取消按钮
    private ImageViewX backButton;
    private TextView titleText;
    // 完成按钮
    private ImageViewX confirmButton;
    private BasePage currentPage;
    // 文字输入区域
    private RelativeLayout textInputLayout;
    private WatermatkEditText textEditor;
    private PolygonTemplate template;
    private FrameLayout bottomFrame;
    // 类名
    private String className = this.getClass().getName();
    private final int pageId = 1024;
    // 上下文
    private Context context = null;
    private int canvasWidth = 2048;
    private int canvasHeight = 768;
    private int colorIndex = 1795;
    private boolean initialized = false;
    /**
     * Index into template.textInfos of the text being edited.
     */
    private int textIndex = -2;
    /**
     * True while a save runs; back is ignored until onSaveFinished resets it.
     */
    public boolean isSaving = false;
    /**
     * Index of the checked base color button, with -1 meaning the custom color in customColorHex.
     */
    private int selectedColorIndex = -1;
    /**
     * Id of the checked texture button; 0 and -1 mean no texture.
     */
    private int selectedColorIndex2 = -1;
    // 基础颜色按钮的普通状态图标
    private int[] colorImageIds = new int[]{cn.garmevio.jane.R.drawable.choose_bg_color_image1, cn.garmevio.jane.R.drawable.choose_bg_color_image2, cn.garmevio.jane.R.drawable.choose_bg_color_image3, cn.garmevio.jane.R.drawable.choose_bg_color_image4, cn.garmevio.jane.R.drawable.choose_bg_color_image5, cn.garmevio.jane.R.drawable.choose_bg_color_image6, cn.garmevio.jane.R.drawable.choose_bg_color_image7, cn.garmevio.jane.R.drawable.choose_bg_color_image8, cn.garmevio.jane.R.drawable.choose_bg_color_image9, cn.garmevio.jane.R.drawable.choose_bg_color_image10, cn.garmevio.jane.R.drawable.choose_bg_color_image11, cn.garmevio.jane.R.drawable.choose_bg_color_image12, cn.garmevio.jane.R.drawable.choose_bg_color_image13, cn.garmevio.jane.R.drawable.choose_bg_color_image14, cn.garmevio.jane.R.drawable.choose_bg_color_image15, cn.garmevio.jane.R.drawable.choose_bg_color_image16, cn.garmevio.jane.R.drawable.choose_bg_color_image17};
    // 基础颜色按钮的选中状态图标
    private int[] colorHoverDrawables = new int[]{cn.garmevio.jane.R.drawable.choose_bg_color_image1_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image2_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image3_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image4_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image5_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image6_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image7_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image8_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image9_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image10_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image11_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image12_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image13_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image14_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image15_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image16_hover, cn.garmevio.jane.R.drawable.choose_bg_color_image17_hover};
    /** 背景纹理按钮图片 */
    private int[] textureDrawables = new int[]{cn.garmevio.jane.R.drawable.choose_bg_none, cn.garmevio.jane.R.drawable.choose_bg_wenli1, cn.garmevio.jane.R.drawable.choose_bg_wenli2, cn.garmevio.jane.R.drawable.choose_bg_wenli3, cn.garmevio.jane.R.drawable.choose_bg_wenli4, cn.garmevio.jane.R.drawable.choose_bg_wenli5, cn.garmevio.jane.R.drawable.choose_bg_wenli6, cn.garmevio.jane.R.drawable.choose_bg_wenli7, cn.garmevio.jane.R.drawable.choose_bg_wenli8, cn.garmevio.jane.R.drawable.choose_bg_wenli9, cn.garmevio.jane.R.drawable.choose_bg_wenli10, cn.garmevio.jane.R.drawable.choose_bg_wenli11, cn.garmevio.jane.R.drawable.choose_bg_wenli12, cn.garmevio.jane.R.drawable.choose_bg_wenli13, cn.garmevio.jane.R.drawable.choose_bg_wenli14, cn.garmevio.jane.R.drawable.choose_bg_wenli15, cn.garmevio.jane.R.drawable.choose_bg_wenli16, cn.garmevio.jane.R.drawable.choose_bg_wenli17, cn.garmevio.jane.R.drawable.choose_bg_wenli18, cn.garmevio.jane.R.drawable.choose_bg_wenli19};
    /** 背景纹理按钮图片选中状态 */
    private int[] textureHoverDrawables = new int[]{cn.garmevio.jane.R.drawable.choose_bg_none_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli1_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli2_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli3_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli4_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli5_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli6_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli7_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli8_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli9_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli10_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli11_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli12_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli13_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli14_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli15_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli16_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli17_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli18_hover, cn.garmevio.jane.R.drawable.choose_bg_wenli19_hover};
    /** 预设背景颜色 */
    private int[] colorPalette = new int[]{-1, -1380892, -1558, -70684, -1710342, -2297858, -4923423, -2692124, -793405, -535085, -410941, -6237978, -3096361, -1264477, -1263489, -1200696, -16777216};
    /** 纹理图片，第一项表示无纹理 */
    private int[] textureDrawableIds = new int[]{-1, cn.garmevio.jane.R.drawable.wenli01, cn.garmevio.jane.R.drawable.wenli02, cn.garmevio.jane.R.drawable.wenli03, cn.garmevio.jane.R.drawable.wenli04, cn.garmevio.jane.R.drawable.wenli05, cn.garmevio.jane.R.drawable.wenli06, cn.garmevio.jane.R.drawable.wenli07, cn.garmevio.jane.R.drawable.wenli08, cn.garmevio.jane.R.drawable.wenli09, cn.garmevio.jane.R.drawable.wenli10, cn.garmevio.jane.R.drawable.wenli11, cn.garmevio.jane.R.drawable.wenli12, cn.garmevio.jane.R.drawable.wenli13, cn.garmevio.jane.R.drawable.wenli14, cn.garmevio.jane.R.drawable.wenli15, cn.garmevio.jane.R.drawable.wenli16, cn.garmevio.jane.R.drawable.wenli17, cn.garmevio.jane.R.drawable.wenli18, cn.garmevio.jane.R.drawable.wenli19};

    // 每种颜色下各纹理的数值参数
    private String[] numericRows = new String[]{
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
            "0.16,0.21,0.11,0.25,0.2,0.23,0.18,0.15,0.17,0.23,0.25,0.25,0.26,0.2,0.18,0.2,0.22,0.13,0.15"};

    // 每种颜色下各纹理的混合模式
    private String[] blendModeNames = new String[]{
            "\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0,\u53e0\u52a0",
            "\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38,\u6b63\u5e38"};

    // 每种颜色下各纹理对应的颜色值
    private String[] colorHexList = new String[]{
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
            "dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc"};

    private Bitmap bgBitmap = null;
    private Bitmap cachedBitmapB = null;
    // 底部栏背景图
    private Bitmap backgroundBitmap = null;
    // 页面类型（16385: 拼图页, 16387: 拼接页）
    private int pageType = -1;
    private boolean isInitialized = true;
    private ProgressDialog progressDialog = null;
    private boolean isBusy = false;

    /**
     * 纹理按钮回调，颜色取当前选中的基础颜色
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        // Handles a tap on a texture button. An already checked button triggers no new render, but
        // the selection bookkeeping below still runs.
        @Override
        public void onClick(View v, boolean isCheck) {
            if (v instanceof CircleButtonV2) {
                CircleButtonV2 group = (CircleButtonV2) v;
                int id = group.getId();
                if (!group.isChecked()) {
                    group.setCheck(true);
                    // Ids 0 and -1 both mean no texture. The render then gets texture -1, an empty
                    // blend name and alpha 0, so only the base color is drawn.
                    if (id != 0 && id != -1) {
                        String blendName;
                        int textureResId;
                        int baseColor;
                        float alphaValue;
                        // selectedColorIndex -1 means the custom color, which has no row of its
                        // own and borrows row 0 of the tables.
                        if (selectedColorIndex == -1) {
                            // 6 位色值补上不透明的 alpha
                            baseColor = (customColorHex.length() == 8 ? Integer.parseInt(customColorHex, 16) : (0xff) << 24 | Integer.parseInt(customColorHex, 16));
                            textureResId = textureDrawableIds[id];
                            blendName = stringValues[0][id - 1];
                            alphaValue = floatValues[0][id - 1];
                        } else {
                            baseColor = colorPalette[selectedColorIndex];
                            textureResId = textureDrawableIds[id];
                            // The companion hex for this color and texture comes from the same
                            // column as the blend and alpha values, and is passed to
                            // changeAllColor before rendering.
                            String colorHexStr = colorHexList[selectedColorIndex].split(",")[id - 1];
                            changeAllColor(colorHexStr, false);
                            blendName = stringValues[selectedColorIndex][id - 1];
                            alphaValue = floatValues[selectedColorIndex][id - 1];
                        }
                        // Cancels the running render so a slower earlier selection cannot finish
                        // after this one and overwrite it; cancel(true) also interrupts it.
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        // Without a current page nothing is rendered, but the button and selection
                        // state below are still updated.
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(textureResId, baseColor, blendName, alphaValue, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                        }
                    } else {
                        int baseColor;
                        if (selectedColorIndex == -1) {
                            baseColor = (customColorHex.length() == 8 ? Integer.parseInt(customColorHex, 16) : (0xff) << 24 | Integer.parseInt(customColorHex, 16));
                        } else {
                            baseColor = colorPalette[selectedColorIndex];
                            // With no texture the first entry of the color row is used. This split
                            // also accepts the full-width comma U+FF0C as a separator.
                            String colorHexStr = colorHexList[selectedColorIndex].split("(\uff0c)|(,)")[0];
                            changeAllColor(colorHexStr, false);
                        }
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(-1, baseColor, "", 0.0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                        }
                    }
                }
                // Unchecks the previous texture button unless it is the one just tapped. This
                // relies on a button's id equalling its index in colorButtons2.
                if (selectedColorIndex2 != -1) {
                    if (selectedColorIndex2 != id) {
                        CircleButtonV2 lastGroup = colorButtons2.get(selectedColorIndex2);
                        lastGroup.setCheck(false);
                    }
                }
                // The chosen texture is also written to the static TextTempInfo.
                selectedColorIndex2 = id;
                cn.garmevio.puzzle.TextTempInfo.selectedTexture = selectedColorIndex2;
            }
        }
    };

    /**
     * 基础颜色按钮回调，纹理取当前选中的纹理
     */
    private CircleButtonV2.OnCkickInterface colorClickListener2 = new CircleButtonV2.OnCkickInterface() {
        // Handles a tap on a base color button. When a texture is selected it is re-applied with
        // the new color; otherwise only the plain color is rendered.
        @Override
        public void onClick(View v, boolean isCheck) {
            if (v instanceof CircleButtonV2) {
                CircleButtonV2 group = (CircleButtonV2) v;
                int id = group.getId();
                // A checked button normally does nothing, except when its id equals bgIndex.
                // bgIndex is then reset to -1, so the forced re-apply happens only once.
                if (!group.isChecked() || id == bgIndex) {
                    group.setCheck(true);
                    bgIndex = -1;
                    if (selectedColorIndex2 != 0 && selectedColorIndex2 != -1) {
                        int targetColor;
                        String hexList;
                        if (id == -1) {
                            targetColor = (customColorHex.length() == 8 ? Integer.parseInt(customColorHex, 16) : (0xff) << 24 | Integer.parseInt(customColorHex, 16));
                            hexList = colorHexList[0];
                        } else {
                            targetColor = colorPalette[id];
                            hexList = colorHexList[id];
                        }
                        // Column selectedColorIndex2 - 1 matches the texture, e.g. texture 5 with
                        // color 2 reads entry 4 of colorHexList[2].
                        String targetHex = hexList.split(",")[selectedColorIndex2 - 1];
                        changeAllColor(targetHex, false);
                        // 自定义颜色沿用第一行的纹理参数
                        int row = id == -1 ? 0 : id;
                        int textureResId = textureDrawableIds[selectedColorIndex2];
                        String blendName = stringValues[row][selectedColorIndex2 - 1];
                        float alphaValue = floatValues[row][selectedColorIndex2 - 1];
                        // Only an unfinished render is cancelled; a finished task is simply
                        // replaced.
                        if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                            colorTask.cancel(true);
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(textureResId, targetColor, blendName, alphaValue, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                        }
                    } else {
                        int targetColor;
                        if (id == -1) {
                            targetColor = (customColorHex.length() == 8 ? Integer.parseInt(customColorHex, 16) : (0xff) << 24 | Integer.parseInt(customColorHex, 16));
                            String hexList = colorHexList[0];
                        } else {
                            targetColor = colorPalette[id];
                            String singleColorHex = colorHexList[id].split("(,)|(\uff0c)")[0];
                            changeAllColor(singleColorHex, false);
                        }
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null) {
                            colorTask.execute(-1, targetColor, "", 0.0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                        }
                    }
                }
                // Same uncheck rule as for textures. The custom color, -1, has no button in
                // colorButtons and is skipped.
                if (selectedColorIndex != -1) {
                    if (selectedColorIndex != id) {
                        CircleButtonV2 lastGroup = colorButtons.get(selectedColorIndex);
                        lastGroup.setCheck(false);
                    }
                }
                selectedColorIndex = id;
                cn.garmevio.puzzle.TextTempInfo.selectedColor = selectedColorIndex;
                cn.garmevio.puzzle.TextTempInfo.bgIndex = bgIndex;
            }
        }
    };

    /**
     * The single render in flight for the color and texture bars; each new selection cancels it
     * before starting another.
     */
    private ColorAndWenliTask colorTask = null;

    /**
     * 文本输入控制
     */
    OnInputListener inputListener = new OnInputListener() {
        // Commits the editor text to the text at textIndex, closes the input area and ends text
        // editing on the current page. textIndex must be a valid index into template.textInfos and
        // template must be set, or this throws.
        @Override
        public void onStart() {
            String text = textEditor.getTextString();
            hideKeyboard();
            textInputLayout.setVisibility(View.GONE);
            if (TextUtils.equals(text, "")) {
                template.textInfos.get(textIndex).saveStr = text;
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refreshText();
            } else {
                template.textInfos.get(textIndex).saveStr = text;
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refreshText();
            }

            // Only these two page types have a text editing mode, and JionPage must additionally
            // be ready.
            if (pageType == 16385) {
                ((PolygonPage) currentPage).finishTextEdit();
            } else if (pageType == 16387 && isJionReady) {
                ((JionPage) currentPage).finishTextEditing();
            }

            // The editor lets go of its bitmaps before recycleBitmaps runs, so it never keeps a
            // reference to recycled bitmaps.
            textEditor.setBitmaps((Bitmap) null, (Bitmap) null);
            recycleBitmaps();
        }

        // Called on every text change. It marks the text as changed, shows it live and forces the
        // input area visible. Unlike the other callbacks it leaves the text untouched while
        // template is still null.
        @Override
        public void onTextChanged(String newTemp) {
            textInputLayout.setVisibility(View.VISIBLE);

            if (template != null) {
                template.textInfos.get(textIndex).isTextChenged = true;
                if (TextUtils.equals(newTemp, "")) {
                    template.textInfos.get(textIndex).saveStr = newTemp;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refreshText();
                } else {
                    template.textInfos.get(textIndex).saveStr = newTemp;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refreshText();
                }
            }
        }

        @Override
        public void onFinish() {
            hideKeyboard();
        }

        // Each property callback sets the flag for the property it changed before calling
        // refreshText.
        @Override
        public void onSizeChanged(float size) {
            template.textInfos.get(textIndex).DefaultSize = size;
            template.textInfos.get(textIndex).mChangSize = true;
            template.textInfos.get(textIndex).isSizeChenged = true;
            hideKeyboard();
            currentPage.refreshText();
        }

        /**
         * 选字体
         */
        @Override
        public void onTextConfirmed(String font, boolean isDownFont) {
            template.textInfos.get(textIndex).Font = font;
            template.textInfos.get(textIndex).downFont = isDownFont;
            template.textInfos.get(textIndex).mChangFont = true;
            hideKeyboard();
            currentPage.refreshText();
        }

        /**
         * 选颜色
         */
        @Override
        public void onHint(String hintColor) {
            // A text color choice is also recorded in the static TextTempInfo.textColorChanged.
            template.textInfos.get(textIndex).FontColor = hintColor;
            template.textInfos.get(textIndex).mChangeColor = true;
            isTextColorChanged = true;
            cn.garmevio.puzzle.TextTempInfo.textColorChanged = isTextColorChanged;
            currentPage.refreshText();
        }

        @Override
        public void onCancel() {
            showKeyboard();
        }

        @Override
        public void onKeyboardVisibility(boolean isOpen) {
        }
    };

    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Processing and confirmed state are read from the concrete page selected by pageType;
            // any other type counts as neither.
            boolean isConfirmed;
            boolean isProcessing;
            if (pageType == 16385) {
                isConfirmed = ((PolygonPage) currentPage).isConfirmed();
                isProcessing = ((PolygonPage) currentPage).isProcessing();
            } else if (pageType == 16387) {
                isConfirmed = ((JionPage) currentPage).isConfirmed();
                isProcessing = ((JionPage) currentPage).isProcessing();
            } else {
                isProcessing = false;
                isConfirmed = false;
            }

            if (v == backButton) {
                // Back taps are ignored while a save is running; isSaving is cleared in
                // onSaveFinished.
                if (isSaving) {
                    return;
                }

                // A confirmed page leaves at once. Otherwise the page must be loaded and its
                // onBack must agree. Then every text's cached image and start positions are reset
                // and the bitmaps recycled before leaving.
                if (isConfirmed) {
                    MainActivity.instance.onBackPressed();
                } else if (currentPage != null && currentPage.loaded) {
                    if (currentPage.onBack()) {
                        if (template != null) {
                            for (int i = 0; i < template.textInfos.size(); i++) {
                                template.textInfos.get(i).cachedImage = null;
                                template.textInfos.get(i).start_x.clear();
                                template.textInfos.get(i).start_y = -1.0F;
                            }
                        }

                        recycleBitmaps();

                        MainActivity.instance.onBackPressed();
                    }
                }

                // Tracked for every back tap that gets past the saving check, even when the page
                // refuses to leave.
                TongJi.trackEvent("拼图制作/左上角返回按钮");
            } else if (v == confirmButton) {
                // Confirm is ignored while the page is processing, so a save is not started on top
                // of that work.
                if (!isProcessing) {
                    save();
                }
            } else if (v == bottomFrame || v == bottomBarLayout) {
                // Taps on the bottom area close the texture panel.
                hideWenliPanel();
            } else if (v == textInputLayout) {
                // Tapping outside the editor closes it the same way onStart does, but without
                // writing the editor text into the template.
                textInputLayout.setVisibility(View.GONE);

                if (pageType == 16385) {
                    ((PolygonPage) currentPage).finishTextEdit();
                } else if (pageType == 16387 && isJionReady) {
                    ((JionPage) currentPage).finishTextEditing();
                }

                textEditor.setBitmaps((Bitmap) null, (Bitmap) null);
                recycleBitmaps();

                hideKeyboard();
            }
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isJionReady = false;
    Calendar calendar = Calendar.getInstance();
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 for January. The date is taken once, when
     * the page is created.
     */
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;
    private int currentYear = calendar.get(Calendar.YEAR);

    private PolygonPage.OnPolyCompleteLoadImage polyLoadListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onLoaded(PolygonTemplate loadedTemplate) {
            // The loaded template replaces the current one before any text template is applied,
            // and applyTextOnLoad decides whether text is applied at all. The cast assumes
            // currentPage is a PolygonPage.
            template = loadedTemplate;
            if (applyTextOnLoad) {
                if (cn.garmevio.puzzle.TextTempInfo.hasSavedText) {
                    ((PolygonPage) currentPage).applyTextTemplate();
                } else {
                    ((PolygonPage) currentPage).applyTextTemplate();
                }
            }
        }
    };

    private JionPage.OnJionCompleteLoadImage jionLoadListener = new JionPage.OnJionCompleteLoadImage() {
        @Override
        public void onLoaded(PolygonTemplate loadedTemplate) {
            // Same as the polygon listener, with currentPage cast to JionPage.
            template = loadedTemplate;
            if (applyTextOnLoad) {
                if (cn.garmevio.puzzle.TextTempInfo.hasSavedText) {
                    ((JionPage) currentPage).applyTextTemplate();
                } else {
                    ((JionPage) currentPage).applyTextTemplate();
                }
            }
        }
    };

    private JionPage.ColorBarCallback jionColorBarCallback = new JionPage.ColorBarCallback() {
        @Override
        public void onTemplateReady(PolygonTemplate readyTemplate) {
            // The previous bar background is recycled before a new one is built, so only one is
            // held at a time.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = createBarBackground();
            // If building the background fails, a default resource image tiled in both directions
            // is used instead.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundLayout.setBackgroundDrawable(Utils.toDrawable(backgroundBitmap));
            } else {
                // 生成失败时使用平铺的默认底图
                backgroundBitmap = BitmapFactory.decodeResource(BusinessPuzzlesPage.this.getResources(),
                        cn.garmevio.jane.R.drawable.uichooseeffectviewbg);
                BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundLayout.setBackgroundDrawable(drawable);
            }
            refreshColorBar(readyTemplate);
        }
    };

    private PolygonPage.ColorBarCallback polyColorBarCallback = new PolygonPage.ColorBarCallback() {
        @Override
        public void onTemplateReady(PolygonTemplate readyTemplate) {
            // Same recycle-then-rebuild as the JionPage callback.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = createBarBackground();
            backgroundLayout.setBackgroundDrawable(Utils.toDrawable(backgroundBitmap));
            refreshColorBar(readyTemplate);
        }
    };

    private boolean isFromDraft = false;

    /**
     * 保存回调
     */
    private BasePage.Callback saveCallback = new BasePage.Callback() {
        @Override
        public String saveBitmap(Bitmap bitmap, String dir) {
            return writeBitmap(bitmap, BusinessPuzzlesPage.pageType2, dir);
        }

        // Writes the bitmap under the save directory plus dir and returns the file path. Returns
        // null when the bitmap is null, the folder cannot be created or encoding fails. After a
        // completed write the bitmap is recycled, so callers must not draw it afterwards. The type
        // argument is not read here.
        public String writeBitmap(Bitmap bitmap, int type, String dir) {
            String result = null;
            String path;
            if (bitmap != null) {
                String fileName = Utils.createFileName(BusinessPuzzlesPage.this.getContext());
                String folder = Utils.getSaveDir() + dir;
                File file = new File(folder);
                if (!file.exists() && !file.mkdirs()) {
                    return result;
                }
                path = folder + "/" + fileName;
                // In draft mode the generated name keeps its stem but the extension becomes .ing,
                // e.g. ".../abc.jpg" becomes ".../abc.ing". The file is written as PNG, which
                // ignores the quality argument. Draft files are never added to the gallery, and a
                // write error returns null before the flag is cleared.
                if (DraftBoxData.isSavingDraft) {
                    try {
                        // 草稿以 .ing 后缀保存为 PNG
                        path = path.substring(0, path.lastIndexOf('.')) + ".ing";
                        FileOutputStream stream = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                        stream.close();
                    } catch (Exception e) {
                        return result;
                    }
                } else if (ImageUtils2Java.saveImage(bitmap, 100, path) == 0) {
                    if (!DraftBoxData.isSavingDraft) {
                        Utils.addToGallery(BusinessPuzzlesPage.this.getContext(), path);
                    }
                    DraftBoxData.isSavingDraft = false;
                } else {
                    path = null;
                }
                // Clears draft mode after every save that gets this far, so the next save is a
                // normal one unless the flag is set again.
                DraftBoxData.isSavingDraft = false;
                bitmap.recycle();
            } else {
                path = null;
            }
            result = path;
            return result;
        }

        @Override
        public void onSaveFinished(boolean success) {
            // Re-enables the back button; a failed save shows a long toast.
            isSaving = false;
            if (!success) {
                Toast.makeText(BusinessPuzzlesPage.this.getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
            }
        }
    };

    private StyleBean styleBean = null;
    /**
     * When a color button's id equals this value, tapping it re-applies the color even if it is
     * already checked; it is reset to -1 after that tap.
     */
    private int bgIndex = -1;
    private boolean isTextColorChanged = false;
    private String currentPath = null;

    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
        @Override
        public void onStyleSelected(TemplatePreview preview, final StyleBean style) {
            // Stores the chosen style in slot 4 of the arguments from getPageArgs(5), but only
            // when that slot exists.
            Object[] args = MainActivity.instance.getPageArgs(5);
            if (args != null && args.length > 4) {
                args[4] = style;
            }
            // Opening from the draft box loads the draft and then clears the style's draft
            // reference, so that draft is loaded only once for this style.
            if (style != null && style.templateInfo != null && style.templateInfo.draft != null && DraftBoxData.openFromDraft) {
                DraftBoxData.draftPath = style.templateInfo.draft.path;
                loadDraft(style, DraftBoxData.draftPath);
                style.templateInfo.draft = null;
            } else {
                // Otherwise the template is applied after 500 ms. new Handler() binds to the
                // calling thread's Looper, so this must run on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTempleData(style);
                    }
                }, 500L);
            }
        }

        @Override
        public void onThumbSelected(TemplatePreview preview, ThumbInfo info) {
        }

        @Override
        public void onPreviewClick(TemplatePreview preview) {
        }

        @Override
        public void onPreviewLongClick(TemplatePreview preview) {
        }
    };

    public BusinessPuzzlesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        parseTemplateData();
        initViews();
    }
}
