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
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.TextTempInfo;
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
 * 拼图首页，封装聚图和多边形
 */

public class BusinessPuzzlesPage extends FrameLayout implements IPage {

    public static int sLastIndex = 0;
    public static int sLastType = 0;
    /**
     * 0x00004001 is 16385, the same value pageType is compared with before currentPage is cast to
     * PolygonPage.
     */
    public static int pageType2 = 0x00004001;

    private String className = this.getClass().getName();// IPage 类名字

    private Context context = null; // 本页的上下文对象
    private RelativeLayoutX contentLayout;
    // 标题栏
    private ImageViewX backButton;
    private TextView titleText;
    private ImageViewX confirmButton;
    // 中间效果图布局
    private BasePage currentPage;
    // 底部布局
    private FrameLayout bottomFrame;
    // 底部布局栏
    private LinearLayout bottomBarLayout;
    // 背景布局
    private LinearLayout backgroundLayout;
    // 输入框页面
    private WatermatkEditText textEditor;

    private int canvasWidth = 2048;
    private int canvasHeight = 768;
    private int colorIndex = 1795;
    private boolean initialized = false;
    /**
     * -2 is not a valid index into template.textInfos. Every OnInputListener callback except
     * onTextChanged dereferences template.textInfos.get(textIndex) without a check, so textIndex
     * must hold a real index and template must be set before the editor fires them.
     */
    private int textIndex = -2;
    private final int pageId = 1024;

    public boolean isSaving = false;

    private int selectedColorIndex = -1;
    private int selectedColorIndex2 = -1;

    // 颜色按钮图片
    private int[] colorImageIds = new int[]{
            R.drawable.choose_bg_color_image1,
            R.drawable.choose_bg_color_image2,
            R.drawable.choose_bg_color_image3,
            R.drawable.choose_bg_color_image4,
            R.drawable.choose_bg_color_image5,
            R.drawable.choose_bg_color_image6,
            R.drawable.choose_bg_color_image7,
            R.drawable.choose_bg_color_image8,
            R.drawable.choose_bg_color_image9,
            R.drawable.choose_bg_color_image10,
            R.drawable.choose_bg_color_image11,
            R.drawable.choose_bg_color_image12,
            R.drawable.choose_bg_color_image13,
            R.drawable.choose_bg_color_image14,
            R.drawable.choose_bg_color_image15,
            R.drawable.choose_bg_color_image16,
            R.drawable.choose_bg_color_image17,};

    /**
     * This array must stay the same length and order as colorImageIds, because the two are paired
     * by index.
     */
    private int[] colorHoverDrawables = new int[]{
            R.drawable.choose_bg_color_image1_hover,
            R.drawable.choose_bg_color_image2_hover,
            R.drawable.choose_bg_color_image3_hover,
            R.drawable.choose_bg_color_image4_hover,
            R.drawable.choose_bg_color_image5_hover,
            R.drawable.choose_bg_color_image6_hover,
            R.drawable.choose_bg_color_image7_hover,
            R.drawable.choose_bg_color_image8_hover,
            R.drawable.choose_bg_color_image9_hover,
            R.drawable.choose_bg_color_image10_hover,
            R.drawable.choose_bg_color_image11_hover,
            R.drawable.choose_bg_color_image12_hover,
            R.drawable.choose_bg_color_image13_hover,
            R.drawable.choose_bg_color_image14_hover,
            R.drawable.choose_bg_color_image15_hover,
            R.drawable.choose_bg_color_image16_hover,
            R.drawable.choose_bg_color_image17_hover,};

    private int[] textureDrawables = new int[]{
            R.drawable.choose_bg_none,
            R.drawable.choose_bg_wenli1,
            R.drawable.choose_bg_wenli2,
            R.drawable.choose_bg_wenli3,
            R.drawable.choose_bg_wenli4,
            R.drawable.choose_bg_wenli5,
            R.drawable.choose_bg_wenli6,
            R.drawable.choose_bg_wenli7,
            R.drawable.choose_bg_wenli8,
            R.drawable.choose_bg_wenli9,
            R.drawable.choose_bg_wenli10,
            R.drawable.choose_bg_wenli11,
            R.drawable.choose_bg_wenli12,
            R.drawable.choose_bg_wenli13,
            R.drawable.choose_bg_wenli14,
            R.drawable.choose_bg_wenli15,
            R.drawable.choose_bg_wenli16,
            R.drawable.choose_bg_wenli17,
            R.drawable.choose_bg_wenli18,
            R.drawable.choose_bg_wenli19,
    };

    /**
     * This array must stay the same length and order as textureDrawables, entry 0 being the "none"
     * button.
     */
    private int[] textureHoverDrawables = new int[]{
            R.drawable.choose_bg_none_hover,
            R.drawable.choose_bg_wenli1_hover,
            R.drawable.choose_bg_wenli2_hover,
            R.drawable.choose_bg_wenli3_hover,
            R.drawable.choose_bg_wenli4_hover,
            R.drawable.choose_bg_wenli5_hover,
            R.drawable.choose_bg_wenli6_hover,
            R.drawable.choose_bg_wenli7_hover,
            R.drawable.choose_bg_wenli8_hover,
            R.drawable.choose_bg_wenli9_hover,
            R.drawable.choose_bg_wenli10_hover,
            R.drawable.choose_bg_wenli11_hover,
            R.drawable.choose_bg_wenli12_hover,
            R.drawable.choose_bg_wenli13_hover,
            R.drawable.choose_bg_wenli14_hover,
            R.drawable.choose_bg_wenli15_hover,
            R.drawable.choose_bg_wenli16_hover,
            R.drawable.choose_bg_wenli17_hover,
            R.drawable.choose_bg_wenli18_hover,
            R.drawable.choose_bg_wenli19_hover,
    };

    private int[] colorValues = new int[]{
            -1,// 白色
            -1380892,
            -1558,
            -70684,
            -1710342,
            -2297858,
            -4923423,
            -2692124,
            -793405,
            -535085,
            -410941,
            -6237978,
            -3096361,
            -1264477,
            -1263489,
            -1200696,
            -16777216// 黑色
    };
    /**
     * Index 0 is the sentinel -1, which matches the -1 that the listeners pass as
     * textureDrawableId for "no texture". Real textures sit at 1..19, so this array has one more
     * entry than each row has columns.
     */
    private int[] textureDrawableIds = new int[]{
            -1,// 无纹理
            R.drawable.wenli01,
            R.drawable.wenli02,
            R.drawable.wenli03,
            R.drawable.wenli04,
            R.drawable.wenli05,
            R.drawable.wenli06,
            R.drawable.wenli07,
            R.drawable.wenli08,
            R.drawable.wenli09,
            R.drawable.wenli10,
            R.drawable.wenli11,
            R.drawable.wenli12,
            R.drawable.wenli13,
            R.drawable.wenli14,
            R.drawable.wenli15,
            R.drawable.wenli16,
            R.drawable.wenli17,
            R.drawable.wenli18,
            R.drawable.wenli19,
    };

    /**
     * Each of these 17 rows lines up with colorValues and the color buttons by index. Each row
     * holds 19 comma-separated values, one per texture 1..19, read at column textureIndex - 1.
     * Adding a color or a texture means extending every row and array together.
     */
    private String[] numericRows ={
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
            "0.16,0.21,0.11,0.25,0.2,0.23,0.18,0.15,0.17,0.23,0.25,0.25,0.26,0.2,0.18,0.2,0.22,0.13,0.15",
    };

    private String[] blendModeNames={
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


    private String[] colorHexList ={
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
            "dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc",
    };

    // 按 [颜色][纹理 - 1] 取值
    private float[][] floatValues;
    private String[][] stringValues;

    // 自定义颜色的十六进制值
    private String customColorHex;
    private boolean isFromDraft;


    // 背景色按钮
    private ArrayList<CircleButtonV2> colorButtons;
    // 纹理按钮
    private ArrayList<CircleButtonV2> colorButtons2;

    private Bitmap tmpBitmap;
    private Bitmap backgroundBitmap = null;
    private Bitmap cachedBitmapB = null;
    private Bitmap bgBitmap = null;

    private int pageType = -1;
    private boolean isInitialized = true;
    private ProgressDialog progressDialog = null;
    private boolean isBusy = false;
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View v, boolean can) {
            if (v instanceof CircleButtonV2) {

                CircleButtonV2 btn = (CircleButtonV2) v;
                int idx = btn.getId();
                if (!btn.isChecked()) {
                    btn.setCheck(true);

                    int iColor = 0x000000;
                    String strColorItem;
                    int textureDrawableId;
                    String path;
                    float fowTransparent;
                    // idx 0 and -1 mean "no texture" and take the plain-color branch. Any other
                    // idx is a texture index from 1..19 and is used as textureDrawableIds[idx] and
                    // column idx - 1.
                    if (idx != 0 && idx != -1) {

                        if(selectedColorIndex == -1){
                            // 8 位为 ARGB，否则补上不透明的 alpha
                            if (customColorHex.length() == 8) {
                                // An 8-digit value carries its own alpha. It is parsed as a long
                                // and narrowed because Integer.parseInt rejects values above
                                // 0x7FFFFFFF: "FF112233" is 4279312947, which becomes 0xFF112233
                                // as an int. customColorHex must be non-null whenever the custom
                                // button (selectedColorIndex == -1) is active.
                                iColor = (int) Long.parseLong(customColorHex, 16);
                            } else {
                                // A 6-digit value gets an opaque alpha: "112233" becomes
                                // 0xFF112233.
                                iColor = 0xFF000000 | Integer.parseInt(customColorHex, 16);
                            }
                            textureDrawableId = textureDrawableIds[idx];
                            path = stringValues[0][idx - 1];
                            fowTransparent = floatValues[0][idx - 1];
                        }else {
                            iColor = colorValues[selectedColorIndex];
                            textureDrawableId = textureDrawableIds[idx];
                            strColorItem = colorHexList[selectedColorIndex].split(",")[idx - 1];
                            applyTextColor(strColorItem, false);
                            path = stringValues[selectedColorIndex][idx - 1];
                            fowTransparent = floatValues[selectedColorIndex][idx - 1];
                        }

                        // Any earlier render is cancelled first, so only the most recent
                        // selection's task draws. cancel(true) may interrupt a task that is
                        // already running.
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null)
                            if (currentPage != null) {
                                colorTask.execute(textureDrawableId, iColor,
                                        path, fowTransparent, currentPage.getViewUIWidth(),
                                        currentPage.getViewUIHeight());
                            }
                    } else {

                        if(selectedColorIndex == -1){
                            if (customColorHex.length() == 8) {
                                iColor = (int) Long.parseLong(customColorHex, 16);
                            } else {
                                iColor = 0xFF000000 | Integer.parseInt(customColorHex, 16);
                            }
                        }else {
                            iColor = colorValues[selectedColorIndex];
                            strColorItem = colorHexList[selectedColorIndex];
                            // This split accepts both the ASCII comma and the full-width comma,
                            // while the texture branches split on "," only.
                            String[] hexarray = strColorItem.split("(，)|(,)");
                            applyTextColor(hexarray[0], false);
                        }

                        if(colorTask != null){
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null) {
                            if (currentPage != null) {
                                colorTask.execute(-1, iColor, "", 0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                            }
                        }
                    }
                }
                // Button ids double as positions in colorButtons2, so ids must equal list
                // positions. Only the previously selected texture button is unchecked, and only
                // when a different one was tapped.
                if (selectedColorIndex2 != -1 && selectedColorIndex2 != idx)
                    colorButtons2.get(selectedColorIndex2).setCheck(false);
                selectedColorIndex2 = idx;
                TextTempInfo.editIndex = selectedColorIndex2;
            }
        }
    };

    private CircleButtonV2.OnCkickInterface colorClickListener2 = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View v, boolean can) {
            if (v instanceof CircleButtonV2) {
                CircleButtonV2 btn = (CircleButtonV2) v;
                int idx = btn.getId();
                // An already-checked button still re-applies when its id equals bgIndex. bgIndex
                // is then cleared to -1, so a second tap on the same checked button does nothing
                // until bgIndex is set again.
                if (!btn.isChecked() || idx == bgIndex) {
                    btn.setCheck(true);

                    bgIndex = -1;
                    if (selectedColorIndex2 == 0 || selectedColorIndex2 == -1) {
                        int iColor = 0x000000;
                        String strColorItem;
                        if (idx == -1) {
                            if (customColorHex.length() == 8) {
                                iColor = (int) Long.parseLong(customColorHex, 16);
                            } else {
                                iColor = 0xFF000000 | Integer.parseInt(customColorHex, 16);
                            }
                            // A custom color has no row of its own, so it borrows row 0's text
                            // colors and, below, row 0's texture parameters.
                            strColorItem = colorHexList[0];
                        } else {
                            iColor = colorValues[idx];
                            // With no texture, the first entry of the row gives the text color.
                            strColorItem = colorHexList[idx].split("(,)|(，)")[0];
                            applyTextColor(strColorItem, false);
                        }

                        if(colorTask != null){
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null) {
                            if (currentPage != null) {
                                colorTask.execute(-1,iColor,"",0f,currentPage.getViewUIWidth(),currentPage.getViewUIHeight());
                            }
                        }

                    } else {
                        int iColor = 0x000000;
                        String strColorItem;
                        int textureDrawableId;
                        String path;
                        float fowTransparent;
                        if (idx == -1) {
                            if (customColorHex.length() == 8) {
                                iColor = (int) Long.parseLong(customColorHex, 16);
                            } else {
                                iColor = 0xFF000000 | Integer.parseInt(customColorHex, 16);
                            }
                            strColorItem = colorHexList[0];
                        } else {
                            iColor = colorValues[idx];
                            strColorItem = colorHexList[idx];
                        }

                        // Column selectedColorIndex2 - 1 is used because texture 0 has no column.
                        // With texture 3 and color row 2, this reads the third entry of
                        // colorHexList[2], "a89965". selectedColorIndex2 is 1..19 here, since 0
                        // and -1 take the plain-color branch.
                        strColorItem = strColorItem.split(",")[selectedColorIndex2 - 1];
                        applyTextColor(strColorItem, false);

                        // 自定义颜色使用第 0 行参数
                        int row = idx == -1 ? 0 : idx;
                        textureDrawableId = textureDrawableIds[selectedColorIndex2];
                        path = stringValues[row][selectedColorIndex2 - 1];
                        fowTransparent = floatValues[row][selectedColorIndex2 - 1];
                        // This branch cancels the old task only while it is unfinished. A finished
                        // task is simply replaced.
                        if(colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED){
                            colorTask.cancel(true);
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null) {
                            if (currentPage != null) {
                                colorTask.execute(textureDrawableId, iColor, path, fowTransparent, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                            }
                        }
                    }
                }

                // The same id-equals-position rule applies to colorButtons. The custom button (id
                // -1) is stored as -1, so it is never looked up here later.
                if (selectedColorIndex != -1 && selectedColorIndex != idx)
                    colorButtons.get(selectedColorIndex).setCheck(false);
                selectedColorIndex = idx;
                TextTempInfo.selectedIndex = selectedColorIndex;
                // styleIndex receives bgIndex after any reset above. It therefore stays set only
                // when the tap did not re-apply.
                TextTempInfo.styleIndex = bgIndex;

            }
        }
    };

    private RelativeLayout textInputLayout;
    private ColorAndWenliTask colorTask = null;

    OnInputListener inputListener = new OnInputListener() {

        @Override
        public void onSizeChanged(float size) {
            template.textInfos.get(textIndex).DefaultSize = size;
            template.textInfos.get(textIndex).mChangSize = true;
            template.textInfos.get(textIndex).isSizeChenged = true;
            hideKeyboard();
            currentPage.refreshText();
        }

        @Override
        public void onFontChanged(String str, boolean isDownLoad) {
            template.textInfos.get(textIndex).Font = str;
            template.textInfos.get(textIndex).downFont = isDownLoad;
            template.textInfos.get(textIndex).mChangFont = true;
            hideKeyboard();
            currentPage.refreshText();
        }

        @Override
        public void onFormatChanged(boolean isFormat) {

        }

        @Override
        public void onTextChanged(String text) {

            textInputLayout.setVisibility(View.VISIBLE);

            // Only onTextChanged tolerates a null template. The other callbacks need it set.
            if (template != null) {

                template.textInfos.get(textIndex).isTextChenged = true;

                if (TextUtils.equals(text, "")) {
                    template.textInfos.get(textIndex).saveStr = text;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refreshText();
                } else {

                    template.textInfos.get(textIndex).saveStr = text;
                    template.textInfos.get(textIndex).mChangText = true;
                    currentPage.refreshText();
                }
            }
        }

        @Override
        public void onColorChanged(String textString) {
            // 设置新的文字颜色
            template.textInfos.get(textIndex).FontColor = textString;
            template.textInfos.get(textIndex).mChangeColor = true;
            isTextColorChanged = true;
            TextTempInfo.isEditing = isTextColorChanged;

            currentPage.refreshText();
        }

        @Override
        public void onHideInput() {
            hideKeyboard();
        }

        @Override
        public void onInputDone() {
            final String szText = textEditor.getTextString();
            hideKeyboard();
            textInputLayout.setVisibility(View.GONE);

            if (TextUtils.equals(szText, "")) {
                template.textInfos.get(textIndex).saveStr = szText;
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refreshText();
            } else {

                template.textInfos.get(textIndex).saveStr = szText;
                template.textInfos.get(textIndex).mChangText = true;
                currentPage.refreshText();
            }

            // JionPage ends text editing only once isJionReady is true. PolygonPage ends it
            // unconditionally.
            if(pageType == 16385){
                ((PolygonPage)currentPage).endTextEdit();
            }else if(pageType == 16387 && isJionReady){
                ((JionPage)currentPage).endTextEdit();
            }
            textEditor.setBitmaps(null, null);
            releaseTextCache();
        }

        @Override
        public void onShowInput() {
            showKeyboard();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSingleText = false;
            boolean isDoubleTextShowing = false;

            // The casts require currentPage to be a PolygonPage when pageType is 16385 and a
            // JionPage when it is 16387. While pageType is still -1, neither branch runs and both
            // flags stay false.
            if (pageType == 16385) {
                isSingleText = ((PolygonPage) currentPage).canBackDirectly();
                isDoubleTextShowing = ((PolygonPage) currentPage).isBusy();

            } else if (pageType == 16387) {
                isSingleText = ((JionPage) currentPage).canBackDirectly();
                isDoubleTextShowing = ((JionPage) currentPage).isBusy();

            }
            if (v == backButton) {
                // Back taps are ignored while a save is in progress. The tracking event is also
                // recorded only when not saving.
                if (!isSaving) {
                    if (isSingleText) {
                        MainActivity.instance.onBackPressed();
                    } else {

                        // Leaving is allowed only once the page is ready and agrees to exit.
                        // Per-text bitmaps and start positions are then cleared, so the template's
                        // text layout is recomputed next time.
                        if (currentPage != null && currentPage.isReady) {
                            if (currentPage.canExit()) {
                                if (template != null) {
                                    for (int i = 0; i < template.textInfos.size(); i++) {
                                        template.textInfos.get(i).textBitmap = null;
                                        template.textInfos.get(i).start_x.clear();
                                        template.textInfos.get(i).start_y = -1;
                                    }
                                }

                                releaseTextCache();
                                MainActivity.instance.onBackPressed();
                            }
                        }
                    }
                    TongJi.trackEvent("拼图制作/左上角返回按钮");
                }

            } else if (v == confirmButton) {
                // Saving is refused while the page reports itself busy.
                if (!isDoubleTextShowing) {
                    saveImage();
                }

            } else if (v == bottomFrame || v == bottomBarLayout) {
                onBottomBarClick();

            } else if (v == textInputLayout) {

                textInputLayout.setVisibility(View.GONE);
                if(pageType == 16385){
                    ((PolygonPage)currentPage).endTextEdit();
                }else if(pageType == 16387 && isJionReady){
                    ((JionPage)currentPage).endTextEdit();
                }

                textEditor.setBitmaps(null, null);
                releaseTextCache();
                hideKeyboard();
            }
        }
    };

    /**
     * Work posted here runs on the UI thread, whichever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isJionReady = false;

    Calendar calendar = Calendar.getInstance();
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Calendar.MONTH is zero-based, so January becomes 1. The date is captured once, when the page
     * is constructed.
     */
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;
    private int currentYear = calendar.get(Calendar.YEAR);

    private PolygonPage.OnPolyCompleteLoadImage polyLoadListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onComplete(PolygonTemplate template1) {
            template = template1;
            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((PolygonPage) currentPage).loadDraft();
                } else {
                    ((PolygonPage) currentPage).loadDraft();
                }

            }
        }
    };

    private JionPage.OnJionCompleteLoadImage jionLoadListener = new JionPage.OnJionCompleteLoadImage() {
        @Override
        public void onComplete(PolygonTemplate template1) {
            template = template1;
            if (isFromDraft) {
                if (TextTempInfo.isEnabled) {
                    ((JionPage) currentPage).loadDraft();
                } else {
                    ((JionPage) currentPage).loadDraft();
                }

            }
        }
    };

    private PolygonPage.ColorBarCallback polyColorBarCallback = new PolygonPage.ColorBarCallback() {
        @Override
        public void onColorBarReady(PolygonTemplate template1) {

            // The previous capture is recycled before being replaced, so repeated color-bar
            // callbacks do not keep old bitmaps alive.
            if (backgroundBitmap != null && (!backgroundBitmap.isRecycled())) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = captureBottom38Portion();
            backgroundLayout.setBackgroundDrawable(Utils.toDrawable(backgroundBitmap));

            showWenliPanel(template1);
        }
    };

    private JionPage.ColorBarCallback jionColorBarCallback = new JionPage.ColorBarCallback() {
        @Override
        public void onColorBarReady(PolygonTemplate template1) {

            if (backgroundBitmap != null && (!backgroundBitmap.isRecycled())) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = captureBottom38Portion();
            // If the capture fails, the background falls back to a resource bitmap tiled in both
            // directions.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundLayout.setBackgroundDrawable(Utils.toDrawable(backgroundBitmap));
            } else {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
                BitmapDrawable defaulDrawable = new BitmapDrawable(backgroundBitmap);
                defaulDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundLayout.setBackgroundDrawable(defaulDrawable);
            }

            showWenliPanel(template1);
        }
    };

    private boolean isAnimating = false;

    private BasePage.Callback saveCallback = new BasePage.Callback() {
        @Override
        public String onSave(Bitmap bmp, String path) {
            // The static pageType2 is passed through, not the instance's pageType.
            return saveBitmap(bmp, pageType2, path);

        }

        public String saveBitmap(Bitmap bmp, int pageType2, String father_folder_name) {
            if (bmp != null) {
                String path;
                String time = Utils.getSaveFileName(getContext());
                String create_path = Utils.getSavePath() + father_folder_name;
                File child_file = new File(create_path);
                if (!child_file.exists() && !child_file.mkdirs()) {
                    return null;
                }
                path = create_path + "/" + time;
                if (DraftBoxData.isEditing) {
                    try {
                        // In draft-editing mode the extension is swapped for ".ing": ".../123.jpg"
                        // becomes ".../123.ing". A name without '.' makes substring throw, and the
                        // catch below turns that into a null return.
                        path = path.substring(0, path.lastIndexOf('.')) + ".ing";
                        FileOutputStream fos = new FileOutputStream(path);
                        // For PNG the quality argument has no effect, because Android writes PNG
                        // losslessly.
                        bmp.compress(Bitmap.CompressFormat.PNG, 95, fos);
                        fos.close();
                    } catch (Exception e) {
                        return null;
                    }

                } else {
                    // writeBitmap returns 0 on success. Any other value yields a null path, and
                    // the media scan is skipped.
                    int ret = ImageUtils2Java.writeBitmap(bmp, 100, path);
                    if (0 != ret) {
                        path = null;
                    } else {
                        if (!DraftBoxData.isEditing) {
                            Utils.scanFile(getContext(), path);
                        }

                        DraftBoxData.isEditing = false;
                    }
                }
                // From here on bmp is recycled whatever writeBitmap returned, so nothing may draw
                // it after onSave. The early null returns above leave it unrecycled.
                bmp.recycle();
                // The draft flag is reset after every save that reaches this point, so only one
                // save at a time takes the ".ing" route.
                DraftBoxData.isEditing = false;
                return path;
            }
            return null;
        }

        @Override
        public void onSaveResult(boolean isOk) {
            isSaving = false;
            if (!isOk) {
                Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
            }
        }
    };
    private StyleBean styleBean = null;
    private int bgIndex = -1;
    private boolean isTextColorChanged = false;
    private String currentPath = null;

    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
        @Override
        public void onItemClick(TemplatePreview info) {
        }

        @Override
        public void onItemLongClick(TemplatePreview info) {
        }

        @Override
        public void onStyleLoaded(TemplatePreview preview, StyleBean tempBean) {
            Object[] info = MainActivity.instance.getPageParams(5);
            if (info != null) {
                if (info.length >= 4) {
                    info[4] = tempBean;
                }
            }
            // The draft is applied only when the style carries one and a draft save is in
            // progress. Clearing draft afterwards makes the next load of the same bean take the
            // delayed setTempleData path instead.
            if (tempBean != null && (tempBean.styleInfo != null) && tempBean.styleInfo.draft != null && DraftBoxData.isSaving) {


                DraftBoxData.currentDraftId = tempBean.styleInfo.draft.id;
                applyStyle(tempBean, DraftBoxData.currentDraftId);
                tempBean.styleInfo.draft = null;
            } else {
                // new Handler() binds to the calling thread's Looper, so this callback must arrive
                // on a thread that has one. setTempleData runs 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTempleData(tempBean);
                    }
                }, 500);
            }
        }

        @Override
        public void onThumbLoaded(TemplatePreview info, ThumbInfo thumbInfo) {
        }
    };

    private PolygonTemplate template;

    public BusinessPuzzlesPage(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        initData();
        initView();
    }
}
