/*
 * Hosts a full-screen template editor: a top bar with back and OK buttons, a container for one
 * LongPage, and overlays for template text, watermark text and a background color and texture
 * panel. Templates arrive through loadTemplate, loadDraft or thumbListener, pass checkImages and
 * loadPuzzleData, and reach showPuzzle, which turns the current selection into a mix map for
 * LongPage.loadPuzzleData. The selection (selColorIndex, selTextureIndex, highColorIndex,
 * firstColorHex, fontColorChanged) is mirrored into static TextTempInfo fields so that a later
 * entry can restore it. A Timer auto-saves drafts, and the OK button opens SaveBtnsPage, which
 * routes to a draft save, a timeline upload or a local image save.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pageTimeline.TimelineManager;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.ColorRGBStringArrayInfo;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.TextFilterUtils;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.textPage.WaterAddEditText;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.KeyBoardWatcher;
import cn.garmevio.utils.SDCardUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;
import cn.garmevio.widget.CustomDialog;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PuzzlesPage extends FrameLayout implements IPage {

    //静态变量
    public static int topBarHeight = 0; //顶部栏高度，构造时赋值
    /**
     * Static, so every instance reads the same mode. Most branches in this class only test whether
     * it equals 16388. It is overwritten from the template theme through PuzzleMode.getModeFlag in
     * loadPuzzleData, loadTemplate and the delayed thumbnail handler, so a branch reads whatever
     * mode the last loaded template set.
     */
    public static int puzzleMode = 16385;

    /**
     * The runtime class name. onClose passes it to XqBitmapManager.releaseByTag, and it also
     * serves as the log tag for PLog and Log output.
     */
    private String tag = getClass().getName();
    /**
     * Set in the constructor and set to null in onActivityDestroyed and onClose. Code that uses
     * it, such as the screen capture behind the OK button and onImageProcessed, therefore depends
     * on the page still being open.
     */
    private Context mContext = null;//该界面的父类

    //首层
    private Bitmap bgBitmap;
    private RelativeLayoutX topBar;
    private ImageViewX backBtn;
    private TextView titleText;
    private ImageViewX okBtn;

    private FrameLayout pageContainer;
    /**
     * Stays null until the first showPuzzle call, which creates a LongPage; later calls reuse that
     * object. Most methods cast it to LongPage, the only subtype this class creates, and onClose
     * sets it back to null.
     */
    private BasePage basePage;

    /**
     * Holds the rotation images of the loaded template. It is assigned by loadPuzzleData and
     * loadTemplate, and after a manual draft save its length is passed to DraftListPage2.
     */
    private RotationImg[] rotationImgs;

    private RelativeLayoutX textEditLayout;
    private WatermatkEditText textEditText;
    private RelativeLayoutX waterEditLayout;
    private WaterAddEditText waterEditText;

    /**
     * Index into curTemplate.textInfos for the text being edited. openTextEditor sets it after a
     * bounds check, and every textInputListener callback indexes with it.
     */
    private int textIndex = -2;
    /**
     * Makes saveImage run once per attempt. The back button does nothing while it is true. The
     * pageCallback outcome and the timeline callbacks clear it, and the SaveBtnsPage listener
     * clears it just before the timeline and local save paths.
     */
    public boolean isSaving = false;

    /**
     * The template whose texts or colors are being edited. It is set by openTextEditor,
     * showColorPanel, loadPuzzleData and loadTemplate. handleBack copies its edited texts into
     * TextTempInfo and then sets it to null.
     */
    private PolygonTemplate curTemplate;
    private FrameLayout colorPanelMask;
    private ArrayList<CircleButtonV2> colorButtons;
    /**
     * A value of -1 means no color button is chosen; the background then comes from firstColorHex.
     * Otherwise it indexes colorButtons, colorValues, fontColors and textureEffects alike.
     */
    private int selColorIndex = -1;	//选择的颜色的BtnId
    /**
     * Both 0 and -1 mean a plain color with no texture image, because initColorData stores -1 as
     * textureResIds[0]. Any other value indexes textureButtons and textureResIds.
     */
    private int selTextureIndex = -1; //选择的质感的BtnId

    private LinearLayout closeBarLayout;
    private ImageView closeArrowView;
    private LinearLayout colorPanel;
    private PuzzleColorBarLayout colorBarLayout;     //颜色列表View
    private ElasticHorizontalScrollView textureScrollView;
    private ArrayList<CircleButtonV2> textureButtons;//质感背景

    private List<SelectAlphaInfo> alphaInfos;        //包含 选择色的不透明度参数
    private BgColorICONinfo colorInfo;      //可选色
    private List<TextureICONinfo> textureInfos;    //可选质感

    private Bitmap screenBitmap = null;    //当前首页截屏
    private Bitmap blurBitmap = null;    //模糊图
    private Bitmap colorPanelBgBitmap = null;    //背景颜色界面的模糊背景

    /**
     * saveDraft clears it on entry. onDraftSaved re-arms it, and so does saveDraft when storage is
     * short, so a timer tick that arrives while a save is running returns at once.
     */
    private boolean canSaveDraft = true;   //防止重复触发保存草稿
    /**
     * Both draft-writing threads in saveDraft synchronize on this, so two writeDraft runs never
     * overlap even if a manual save starts during an auto-save.
     */
    private final Object draftLock = new Object();
    KeyBoardWatcher keyBoardWatcher = null;   //键盘弹起/隐藏监听器

    /**
     * Recreated by each startDraftTimer call. It is cancelled on pause, on close, when a manual
     * draft save starts, and before the restart that follows a failed image save.
     */
    private Timer draftTimer = null;            //定时保存草稿
    private Task draftTask = null;

    /**
     * On show, the editor list frame height becomes the keyboard height minus
     * Constant.keyboardOffset; a keyboard of 800 px with an offset of 100 gives 700. On hide, the
     * height returns to Constant.defaultListHeight. Both editors are updated together so that
     * switching between them keeps the same layout, and the two callbacks swap which of the text
     * part and the input part is visible.
     */
    private KeyBoardWatcher.KeyBoardWatcherListener keyBoardListener = new KeyBoardWatcher.KeyBoardWatcherListener() {
        @Override
        public void onKeyboardShow(boolean isVisible, int keyBoardHeight) {
            Constant.keyboardListHeight = keyBoardHeight - Constant.keyboardOffset;
            textEditText.setListFrameHeight(Constant.keyboardListHeight);
            waterEditText.setListFrameHeight(Constant.keyboardListHeight);
            textEditText.setTextVisible(View.VISIBLE);
            textEditText.setInputVisible(View.GONE);

            waterEditText.setTextVisible(View.VISIBLE);
            waterEditText.setInputVisible(View.GONE);
        }

        @Override
        public void onKeyboardHide(boolean isVisible) {
            Constant.keyboardListHeight = Constant.defaultListHeight;
            textEditText.setListFrameHeight(Constant.keyboardListHeight);
            waterEditText.setListFrameHeight(Constant.keyboardListHeight);
            textEditText.setTextVisible(View.GONE);
            textEditText.setInputVisible(View.VISIBLE);

            waterEditText.setTextVisible(View.GONE);
            waterEditText.setInputVisible(View.VISIBLE);
        }

        @Override
        public void onKeyboardChange() {

        }
    };
    /**
     * Set by the exit dialog's left button before it calls onBackPressed again. With the flag set,
     * the mode-16388 branch of handleBack does nothing and returns false, so the second back press
     * leaves the page instead of reopening the dialog.
     */
    private boolean exitConfirmed = false;

    //--------------------------------颜色按钮部分---------------------------------------------------
    private int[] colorIcons; //可选颜色Icon
    /**
     * colorIcons, colorSelectedIcons and colorValues share one index with the color buttons.
     * initColorData sizes all three to colorCount, the number of entries before the first "vip"
     * entry.
     */
    private int[] colorSelectedIcons; //选中颜色Icon
    private int colorCount;  //可选颜色数量
    //--------------------------------------------------------------
    private int[] textureIcons;	//质感
    private int[] textureSelectedIcons;	//质感选中后的Icon
    private int textureCount;	//质感数量
    /**
     * Opaque ARGB values built in initColorData. buildStyleMixData compares them against the
     * template's parsed bgcolor to find a matching button.
     */
    private int[] colorValues;		//颜色背景的颜色  可选颜色
    private int[] textureResIds;	//质感背景
    /**
     * Indexed by color index, not texture index: the listeners and buildMixData look up
     * textureEffects[selColorIndex], or index 0 when no color is chosen.
     */
    private String[] textureEffects;	//质感的参数
    /**
     * Also indexed by color index. initColorData fills it from its own source list, so its length
     * can differ from colorCount.
     */
    private String[] fontColors; //修改文字字体的颜色

    /**
     * The template's own background hex, taken from style.bgcolor in buildStyleMixData or restored
     * from a draft. parseColor turns it into the background whenever no color button is selected.
     */
    private String firstColorHex;

    /**
     * True when the page was built from a template rather than a draft. Together with
     * TextTempInfo.isFirstEnter, it makes showPuzzle choose buildStyleMixData over buildMixData.
     */
    private boolean fromStyleBean;

    //选质感
    private CircleButtonV2.OnCkickInterface textureClickListener = new CircleButtonV2.OnCkickInterface() {
        // Texture button handler. A tap on a button that is already checked only records the
        // selection again. Any other tap cancels the running ColorAndWenliTask before starting a
        // new one, so only the latest choice is applied.
        @Override
        public void onClick(View v, boolean check) {
            if (v instanceof CircleButtonV2) {
                CircleButtonV2 tmp = ((CircleButtonV2) v);
                int id = tmp.getId();

                if (!tmp.isChecked()) {
                    tmp.setCheck(true);
                    if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                        colorTask.cancel(true);
                    }
                    colorTask = null;

                    // Ids 0 and -1 have no texture image, so they take the plain-color branch
                    // below. The arguments to execute go in the order texture resource,
                    // background, effect string, alpha, width, height, which matches what
                    // applyColorAndTexture reads from params 0 to 3.
                    if ((id != 0 && id != -1)) {
                        int colorBg;
                        float effAlpha;
                        int wenliIndex;
                        String effStr;
                        // With no color chosen, the background comes from firstColorHex, and the
                        // effect and alpha come from color index 0. With a chosen color, all text
                        // font colors switch to that color's font color without a page refresh.
                        if (selColorIndex == -1) {
                            colorBg = parseColor(firstColorHex);
                            wenliIndex = textureResIds[id];
                            effStr = textureEffects[0];
                            effAlpha = WenliUtils.findAlpha(colorInfo, textureInfos, alphaInfos, 0, id);
                        } else {
                            colorBg = colorValues[selColorIndex];
                            wenliIndex = textureResIds[id];
                            String fontColor = fontColors[selColorIndex];
                            changeAllColor(fontColor, false);
                            effStr = textureEffects[selColorIndex];
                            effAlpha = WenliUtils.findAlpha(colorInfo, textureInfos, alphaInfos, selColorIndex, id);
                        }
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();

                        if (colorTask != null && basePage != null) {
                            // The task starts only when basePage exists. The view width and height
                            // are passed along, but applyColorAndTexture reads only the first four
                            // parameters.
                            colorTask.execute(wenliIndex, colorBg, effStr, effAlpha, basePage.getViewUIWidth(), basePage.getViewUIHeight());
                        }
                    } else {
                        int colorBg;
                        if (selColorIndex == -1) {
                            colorBg = parseColor(firstColorHex);
                        } else {
                            colorBg = colorValues[selColorIndex];
                            String fontColor = fontColors[selColorIndex];
                            changeAllColor(fontColor, false);
                        }
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();

                        if (colorTask != null && basePage != null) {
                            // Plain-color case: texture -1, an empty effect string and alpha 0 are
                            // sent with the background color.
                            colorTask.execute(-1, colorBg, "", 0.0F, basePage.getViewUIWidth(), basePage.getViewUIHeight());
                        }
                    }
                }
                // Unchecks the previously selected texture button so that only one stays checked.
                // The id is then stored in TextTempInfo.textureIndex so that a later entry can
                // restore it.
                if (selTextureIndex != -1 && selTextureIndex != id) {
                    textureButtons.get(selTextureIndex).setCheck(false);
                }

                selTextureIndex = id;
                TextTempInfo.textureIndex = selTextureIndex;
            }
        }
    };
    //选颜色
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        // Color button handler. It mirrors the texture handler but keeps the current texture: a
        // texture other than 0 or -1 is reapplied over the new color.
        @Override
        public void onClick(View v, boolean check) {
            if (v instanceof CircleButtonV2) {
                CircleButtonV2 tmp = ((CircleButtonV2) v);
                int id = tmp.getId();
                // A tap on a checked button still applies its color when the id equals
                // highColorIndex, the button that buildStyleMixData pre-checked for the template's
                // own color. highColorIndex is then reset to -1, so later taps on checked buttons
                // are ignored.
                if (!tmp.isChecked() || id == highColorIndex) {
                    tmp.setCheck(true);
                    if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                        colorTask.cancel(true);
                    }
                    colorTask = null;
                    highColorIndex = -1;

                    // Example: tapping color 3 while texture 2 is selected sends textureResIds[2],
                    // colorValues[3], textureEffects[3] and findAlpha(..., 3, 2) to the task.
                    if (selTextureIndex != 0 && selTextureIndex != -1) {
                        int colorBg;
                        String fontColor;
                        if (id == -1) {//id==-1是刚进页面时，记录上次颜色值
                            colorBg = parseColor(firstColorHex);
                            fontColor = fontColors[0];
                        } else {
                            colorBg = colorValues[id];
                            fontColor = fontColors[id];
                        }
                        changeAllColor(fontColor, false);
                        int wenliIndex = textureResIds[selTextureIndex];
                        // An id of -1 is mapped to index 0 for the effect string and alpha
                        // lookups, the same fallback the texture handler uses when no color is
                        // chosen.
                        String effStr = textureEffects[id == -1 ? 0 : id];
                        float effAlpha = WenliUtils.findAlpha(colorInfo, textureInfos, alphaInfos, id == -1 ? 0 : id, selTextureIndex);

                        if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                            colorTask.cancel(true);
                        }
                        colorTask = new ColorAndWenliTask();

                        if (colorTask != null && basePage != null) {
                            colorTask.execute(wenliIndex, colorBg, effStr, effAlpha, basePage.getViewUIWidth(), basePage.getViewUIHeight());
                        }
                    } else {
                        // No texture selected: only the background color changes. For id -1 the
                        // text font colors are left unchanged.
                        int colorBg;
                        String fontColor = null;
                        if (id == -1) {//id==-1是刚进页面时，记录上次颜色值
                            colorBg = parseColor(firstColorHex);
                            fontColor = fontColors[0];

                        } else {
                            colorBg = colorValues[id];
                            fontColor = fontColors[id];
                            changeAllColor(fontColor, false);
                        }
                        if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && basePage != null) {
                            colorTask.execute(-1, colorBg, "", 0.0F, basePage.getViewUIWidth(), basePage.getViewUIHeight());

                        }
                    }
                }
                // Unchecks the previously selected color button. The selection is then mirrored
                // into TextTempInfo; lastColorIndex receives highColorIndex, which is -1 after any
                // tap that was applied.
                if (selColorIndex != -1 && selColorIndex != id) {
                    colorButtons.get(selColorIndex).setCheck(false);
                }

                selColorIndex = id;
                TextTempInfo.colorIndex = selColorIndex;

                TextTempInfo.lastColorIndex = highColorIndex;
            }
        }
    };
    /**
     * Holds at most one color or texture task. Each new selection cancels the previous one with
     * cancel(true) before replacing it, and onClose cancels whatever is still pending.
     */
    private ColorAndWenliTask colorTask = null;

    /**
     * Runs on the Timer's own thread. It starts an auto-save only when both
     * DraftBoxData.autoSaveEnabled and DraftBoxData.hasEdited are set, so an untouched template is
     * not saved.
     */
    public class Task extends TimerTask {
        @Override
        public void run() {
            if (DraftBoxData.autoSaveEnabled && DraftBoxData.hasEdited) {
                saveDraft(true);
            }
        }
    }

    /**
     * 启动定时保存草稿
     */
    public void startDraftTimer(int seconds) {
        // Cancels any earlier timer first, so repeated calls from showPuzzle, onActivityResumed or
        // a failed save never leave two timers running. The first tick comes after seconds × 1000
        // ms and then every 20000 ms; for 20 that means 20 s, 40 s, 60 s and so on.
        if (draftTimer != null) {
            draftTimer.cancel();

            draftTimer = null;
        }
        if (draftTask != null) {
            draftTask.cancel();

            draftTask = null;
        }

        draftTimer = new Timer();
        // stopDraftTimer does not clear this flag. Only cancelling the timer stops the ticks, and
        // the new Task is not kept in draftTask.
        DraftBoxData.autoSaveEnabled = true;
        draftTimer.schedule(new Task(), seconds * 1000, 20000L);
    }

    /**
     * Runs the color and texture change off the UI thread. There is no onPostExecute, so the
     * result is discarded and LongPage has to redraw itself.
     */
    private class ColorAndWenliTask extends AsyncTask<Object, Void, Object> {
        //后台执行比较耗时的操作
        @Override
        protected Object doInBackground(Object... params) {

            return applyColorAndTexture(params);
        }

        /**
         * Expects params[0] to be a boxed Integer texture resource, params[1] an Integer ARGB
         * background, params[2] a String effect and params[3] a Float alpha; a 0.0F literal
         * autoboxes to Float. Nothing happens unless basePage is a LongPage, and the method
         * returns null.
         */
        protected HashMap<String, Bitmap> applyColorAndTexture(Object... params) {
            if (basePage instanceof LongPage) {

                //画中画切换质感
                ((LongPage) basePage).applyTextStyle(((Integer) params[1]).intValue(), ((Integer) params[0]).intValue(), (String) params[2], ((Float) params[3]).floatValue());
            }

            return null;
        }
    }

    /**
     * 停止定时保存草稿
     */
    public void stopDraftTimer() {
        // Only cancels and drops the timer. DraftBoxData.autoSaveEnabled keeps its value until the
        // next startDraftTimer sets it again.
        if (draftTimer != null) {
            draftTimer.cancel();
            draftTimer = null;
        }
        if (draftTask != null) {
            draftTask.cancel();
            draftTask = null;
        }
    }

    /**
     * The order matters: initColorData must run before initView, because initColorPanel builds its
     * buttons from the icon arrays. The keyboard watcher comes last, because its listener touches
     * the edit texts that initView creates.
     */
    public PuzzlesPage(Context context) {
        super(context);

        mContext = context;
        //统计
        ThirdStatistics.onPageStart(mContext, "编辑界面首页");
        initColorData();
        initView();

        keyBoardWatcher = new KeyBoardWatcher(getContext());
        keyBoardWatcher.addListener(keyBoardListener);
    }

    private void initColorData() {
        // The cast requires this page to be constructed with an Activity context. topBarHeight is
        // a static field, so every instance shares the scaled value of 90.
        ShareData.init((Activity) getContext());

        topBarHeight = Utils.scalePx(90);
        alphaInfos = WenliUtils.loadSelectAlphaList(getContext(), "Wenli/color_texture_alpha.json");
        colorInfo = WenliUtils.loadBgColorInfo(getContext(), "Wenli/new_JNEColorInfo.json");
        textureInfos = WenliUtils.loadTextureList(getContext(), "Wenli/new_JNETextureInfo.json");
        // If any of the three JSON files fails to load, the method returns here and leaves the
        // color and texture arrays unset.
        if (alphaInfos == null || colorInfo == null || textureInfos == null) {
            return;
        }
        //颜色，数到第一个vip为止
        colorCount = 0;
        if (colorInfo != null) {
            Iterator<ColorRGBStringArrayInfo> iterator = colorInfo.getColorRGBStringArray().iterator();
            while (iterator.hasNext() && !"vip".equals(iterator.next().getLock())) {
                this.colorCount += 1;
            }
        }
        this.colorIcons = new int[this.colorCount];
        this.colorSelectedIcons = new int[this.colorCount];
        this.colorValues = new int[this.colorCount];
        if (colorInfo != null) {
            for (int textureIndex = 0; ; textureIndex++) {
                if (textureIndex >= this.colorCount) {
                    break;
                }
                this.colorIcons[textureIndex] = WenliUtils.getDrawableId(getContext().getResources(), colorInfo.getColorRGBStringArray().get(textureIndex).getColorIcon(), MainActivity.instance.getPackageName());
                this.colorSelectedIcons[textureIndex] = WenliUtils.getDrawableId(getContext().getResources(), colorInfo.getColorRGBStringArray().get(textureIndex).getColorHgihlightIcon(), MainActivity.instance.getPackageName());
                // Adds 0xff000000 to the parsed RGB hex to get an opaque color. For example,
                // "ff0000" gives 0xffff0000, which is -65536 after the cast to int. The hex is
                // expected to hold six digits.
                int colorValue = (int) (Long.parseLong("ff000000", 16) + Long.parseLong(colorInfo.getColorRGBStringArray().get(textureIndex).getColorRGBString(), 16));
                this.colorValues[textureIndex] = colorValue;
            }
        }
        //质感，数到第一个vip为止
        textureCount = 0;
        if (textureInfos != null) {
            Iterator<TextureICONinfo> iterator = textureInfos.iterator();
            while (iterator.hasNext() && !"vip".equals(iterator.next().getLock())) {
                this.textureCount += 1;
            }
        }
        this.textureIcons = new int[this.textureCount];
        this.textureSelectedIcons = new int[this.textureCount];
        this.textureResIds = new int[this.textureCount];

        for (int textureIndex = 0; textureIndex < textureCount; textureIndex++) {
            textureIcons[textureIndex] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(textureIndex).getTextureIcon(), MainActivity.instance.getPackageName());
            textureSelectedIcons[textureIndex] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(textureIndex).getTextureHighlightIcon(), MainActivity.instance.getPackageName());
            // Texture 0 stores -1 instead of a drawable id. The listeners and buildMixData treat
            // id 0 and id -1 as the plain-color case.
            if (textureIndex == 0) {
                this.textureResIds[0] = -1;
            } else {
                textureResIds[textureIndex] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(textureIndex).getTextureImageName(), MainActivity.instance.getPackageName());
            }

        }
        //字体颜色
        fontColors = new String[colorInfo.getColorFontColorArray().size()];
        for (int i = 0; i < colorInfo.getColorFontColorArray().size(); i++) {
            fontColors[i] = colorInfo.getColorFontColorArray().get(i);
        }
        //质感参数
        textureEffects = new String[colorInfo.getColorTextureBlendModeArray().size()];
        for (int i = 0; i < colorInfo.getColorTextureBlendModeArray().size(); i++) {
            textureEffects[i] = colorInfo.getColorTextureBlendModeArray().get(i);
        }
    }

    private void initView() {
        // Automatic recycling is turned off while the page is open. onClose releases by tag and
        // then calls clearAll.
        XqBitmapManager.setAutoRecycle(false);

        TongJi.trackEvent("拼图制作");
        // The decoded bitmap is kept in bgBitmap so that onClose can recycle it.
        setBackgroundDrawable(new BitmapDrawable(this.bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_bg)));
        initTopBar();
        pageContainer = new FrameLayout(getContext());
        // The container fills the screen below the top bar: its height is the screen height minus
        // topBarHeight, and its top margin equals the bar height.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ShareData.screenWidth, ShareData.screenHeight - PuzzlesPage.topBarHeight);
        frameParams.gravity = (Gravity.TOP | Gravity.LEFT);
        frameParams.topMargin = PuzzlesPage.topBarHeight;
        pageContainer.setLayoutParams(frameParams);
        addView(pageContainer);
        // The order of addView sets the z-order. The top bar and the container come first, then
        // the two edit overlays, then the color panel mask on top of everything.
        initEditLayouts();
        initColorPanel();
    }

    /**
     * Builds the bar and wires both buttons to clickListener, which tells them apart by object
     * identity rather than by id.
     */
    private void initTopBar() {
        FrameLayout.LayoutParams frameParams = null;
        RelativeLayout.LayoutParams relativeParams = null;
        this.topBar = new RelativeLayoutX(getContext());
        BitmapDrawable topBarBg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        topBarBg.setTileModeX(Shader.TileMode.REPEAT);
        this.topBar.setBackgroundDrawable(topBarBg);
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, PuzzlesPage.topBarHeight);
        frameParams.gravity = (Gravity.TOP | Gravity.LEFT);
        this.topBar.setLayoutParams(frameParams);
        addView(this.topBar);
        this.backBtn = new ImageViewX(getContext());
        this.backBtn.setImageResource(R.drawable.puzzles_cancel_btn);
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = ShareData.getRealPixel(3);
        this.backBtn.setLayoutParams(relativeParams);
        this.topBar.addView(this.backBtn);
        this.backBtn.setOnClickListener(clickListener);
        this.titleText = new TextView(getContext());
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        this.titleText.setTextColor(Color.WHITE);
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeParams.leftMargin = ShareData.getRealPixel(103);
        this.titleText.setLayoutParams(relativeParams);
        this.titleText.setText("Jane/简·拼");
        this.topBar.addView(this.titleText);
        this.okBtn = new ImageViewX(getContext());
        this.okBtn.setId(101);
        this.okBtn.setImageResource(R.drawable.puzzles_ok_btn);
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.okBtn.setLayoutParams(relativeParams);
        this.okBtn.setPadding(Utils.scalePx(30), Utils.scalePx(3), Utils.scalePx(15), Utils.scalePx(3));
        this.topBar.addView(this.okBtn);
        this.okBtn.setOnClickListener(clickListener);
    }

    /**
     * Each editor sits at the bottom of a full-screen, initially hidden layout. The layout itself
     * gets clickListener, so a tap outside the editor closes it through the matching branch.
     */
    private void initEditLayouts() {
        FrameLayout.LayoutParams frameParams = null;
        RelativeLayout.LayoutParams relativeParams = null;
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.textEditLayout = new RelativeLayoutX(getContext());
        this.textEditLayout.setOnClickListener(this.clickListener);
        this.textEditLayout.setVisibility(View.GONE);
        addView(this.textEditLayout, frameParams);
//------------------------------------------------
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.textEditText = new WatermatkEditText(getContext());
        this.textEditText.setId(1001);
        this.textEditText.setOnInputListener(textInputListener);
        this.textEditLayout.addView(this.textEditText, relativeParams);
//------------------------------------------------
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.waterEditLayout = new RelativeLayoutX(getContext());
        this.waterEditLayout.setOnClickListener(this.clickListener);
        this.waterEditLayout.setVisibility(View.GONE);
        addView(this.waterEditLayout, frameParams);
//------------------------------------------------
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.waterEditText = new WaterAddEditText(getContext());
        this.waterEditText.setId(10012);
        this.waterEditText.setOnInputListener(waterInputListener);
        this.waterEditLayout.addView(this.waterEditText, relativeParams);
    }

    /**
     * The mask covers the whole page, and a tap on it hides the panel. The panel is anchored at
     * the bottom of the mask and stacks the header images, the close bar, the color bar and the
     * texture strip.
     */
    private void initColorPanel() {
        this.colorPanelMask = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.colorPanelMask.setVisibility(View.GONE);
        this.colorPanelMask.setOnClickListener(clickListener);
        addView(this.colorPanelMask, frameParams);
//------------------------------------------------------------------------------
        this.colorPanel = new LinearLayout(getContext());
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.BOTTOM;
        this.colorPanel.setOrientation(LinearLayout.VERTICAL);
        this.colorPanel.setVisibility(View.GONE);
        this.colorPanelMask.addView(this.colorPanel, frameParams);
        ImageView panelImage = new ImageView(getContext());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        panelImage.setImageResource(R.drawable.choose_bgcolor_top);
        panelImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.colorPanel.addView(panelImage, linearParams);
        this.closeBarLayout = new LinearLayout(getContext());
        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        this.closeBarLayout.setOrientation(LinearLayout.VERTICAL);
        this.colorPanel.addView(this.closeBarLayout, linearParams);
        this.closeBarLayout.setOnClickListener(this.clickListener);
        this.closeArrowView = new ImageView(getContext());
        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.closeArrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.closeArrowView.setImageResource(R.drawable.exit_back_down);
        this.closeBarLayout.addView(this.closeArrowView, linearParams);
        panelImage = new ImageView(this.getContext());
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panelImage.setImageResource(R.drawable.choose_bg_color_center);
        panelImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.colorPanel.addView(panelImage, linearParams);
        colorBarLayout = new PuzzleColorBarLayout(getContext(), colorIcons, colorSelectedIcons, colorClickListener);
        colorBarLayout.setOrientation(LinearLayout.VERTICAL);
        // The color bar has a fixed height of scalePx(314).
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePx(314));
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        this.colorPanel.addView(colorBarLayout, linearParams);
        // colorClickListener uses each button's id as an index into colorValues and fontColors, so
        // PuzzleColorBarLayout must give every button its position as its id.
        colorButtons = colorBarLayout.getCirColorBts();

        panelImage = new ImageView(getContext());
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        panelImage.setScaleType(ImageView.ScaleType.FIT_XY);
        panelImage.setImageResource(R.drawable.choose_bg_color_down);
        this.colorPanel.addView(panelImage, linearParams);

        this.textureScrollView = new ElasticHorizontalScrollView(getContext());
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.textureScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        this.textureScrollView.setHorizontalScrollBarEnabled(false);
        this.colorPanel.addView(this.textureScrollView, linearParams);

        LinearLayout textureContainer = new LinearLayout(getContext());

        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.textureScrollView.addView((View) textureContainer, linearParams);
        this.textureScrollView.setInnerView((View) textureContainer);

        textureButtons = new ArrayList<CircleButtonV2>();
        for (int i = 0; i < textureIcons.length; i++) {
            // Every texture button is square, one seventh of the screen width. The first and last
            // buttons get half a button as outer margin; a 1080 px screen gives 154 px buttons and
            // 77 px margins.
            linearParams = new LinearLayout.LayoutParams(Utils.getScreenW() / 7, Utils.getScreenW() / 7);
            CircleButtonV2 textureButton = new CircleButtonV2(getContext(), textureIcons[i], textureSelectedIcons[i]);
            // The id equals the position, which textureClickListener uses as an index into
            // textureResIds and textureButtons.
            textureButton.setId(i);
            textureButtons.add(textureButton);
            if (i == 0) {
                linearParams.leftMargin = Utils.getScreenW() / 7 / 2;
            } else if (i == textureIcons.length - 1) {
                linearParams.rightMargin = Utils.getScreenW() / 7 / 2;
            }
            textureButton.setOnclickInterface(this.textureClickListener);
            textureContainer.addView(textureButton, linearParams);
        }
    }

    /**
     * Tries each step in priority order and returns true when it consumed the back press: color
     * panel, effect panel, text editor, watermark editor, then the exit dialog in mode 16388.
     * Otherwise it stores curTemplate's edited texts in TextTempInfo and returns false, so the
     * activity goes back.
     */
    @Override
    public boolean handleBack() {
        boolean flag = false;
        TextTempInfo.colorChanged = false;
        boolean effectPanelShowing = ((LongPage) basePage).isEffectPanelShowing();
        if (colorPanelShowing) {//收起颜色面板
            if (this.colorPanel.getVisibility() == View.VISIBLE) {
                // The panel slides out over 100 ms. colorPanelShowing is cleared only when the
                // animation ends, and the bitmaps are released in a later handler post, after the
                // mask is hidden.
                SlibTransAnimation.slideOutToBottom(this.colorPanel, 100L, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PuzzlesPage.this.colorPanelShowing = false;
                        PuzzlesPage.this.colorPanelMask.setVisibility(View.GONE);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PuzzlesPage.this.releaseBitmaps();
                            }
                        });
                    }
                });
            }
            flag = true;
        } else if (effectPanelShowing) {//特效菜单
            ((LongPage) basePage).hideEffectPanel();
            flag = true;
        } else if (this.textEditLayout.getVisibility() == View.VISIBLE) {//文字编辑状态
            // Closing the text editor reverses openTextEditor: it scrolls back if the page was
            // shifted for the text, detaches the background bitmaps before releasing them, and
            // hides the keyboard.
            textEditLayout.setVisibility(View.GONE);
            if (isScrolledForText) {
                ((LongPage) basePage).slideToSelectedText();
            }
            textEditText.setBackgroundBitmap((Bitmap) null, (Bitmap) null);
            textEditText.clearState();
            releaseBitmaps();
            hideKeyboard();
            flag = true;
        } else if (this.waterEditLayout.getVisibility() == View.VISIBLE) {//水印编辑状态
            waterEditLayout.setVisibility(View.GONE);
            // A watermark left with empty text is deleted rather than kept as a blank watermark.
            if ("".equals(waterEditText.getTextString()) && ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.deleteSelected();
            }
            ((LongPage) basePage).slideBack();
            waterEditText.setBackgroundImage((Bitmap) null, (Bitmap) null);
            waterEditText.enabled = false;
            releaseBitmaps();
            hideKeyboard();
            flag = true;
        } else if (PuzzlesPage.puzzleMode == 16388) {
            //画中画返回键弹框
            if (!exitConfirmed) {
                TongJi.trackEvent("左上返回按钮");
                Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) getContext());
                // The dialog's background is a capture of the current screen. onLeftClick resets
                // every static selection, draft and label state, deletes the temporary draft
                // folder, and calls onBackPressed again, which ends here with exitConfirmed set.
                final CustomDialog tempDialog = new CustomDialog(getContext(), bitmap, "模板尚未保存，是否退出？", "取消", "退出", new CustomDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        exitConfirmed = true;
                        TextTempInfo.memoryTexts.clear();
                        TextTempInfo.editedItems.clear();
                        TextTempInfo.waterTexts.clear();
                        TextTempInfo.lastWater = null;
                        TextTempInfo.colorIndex = -1;
                        TextTempInfo.textureIndex = -1;
                        TextTempInfo.lastColorIndex = -1;
                        TextTempInfo.firstColorHex = null;
                        TextTempInfo.colorChanged = false;
                        TextTempInfo.isFirstEnter = true;
                        TextTempInfo.waterColor = null;
                        DraftBoxData.isDraft = false;
                        DraftBoxData.draftName = null;
                        DrawLabelHelper.getInstance().clearLabels();
                        String tempPath = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
                        File tempFile = new File(tempPath);
                        // The temporary draft folder is deleted only when it exists and has a
                        // length greater than zero.
                        if (tempFile.exists() && tempFile.length() > 0) {
                            FileUtils.deleteFolder(tempPath);
                        }
                        MainActivity.instance.onBackPressed();
                    }

                    @Override
                    public void onRightClick() {

                    }
                });
                MainActivity.instance.showOverlayPage(tempDialog);
                flag = true;
            }
        } else if (curTemplate != null) {
            TextTempInfo.waterColor = curTemplate.waterColor;
            if (basePage != null) {
                TextTempInfo.lastWater = ((LongPage) basePage).puzzlesFrame.puzzleView.getSelectedTextInfo();
            }
            TextTempInfo.memoryTexts.clear();
            int length = curTemplate.textInfos.size();
            for (int i = 0; i < length; i++) {

                String auto = curTemplate.textInfos.get(i).autoStr;
                String save = curTemplate.textInfos.get(i).saveStr;

                String saveTextAlign = curTemplate.textInfos.get(i).saveTextAlign;
                String font = curTemplate.textInfos.get(i).Font;
                String fontColor = curTemplate.textInfos.get(i).FontColor;
                float DefaultSize = curTemplate.textInfos.get(i).DefaultSize;
                boolean isSizeChenged = curTemplate.textInfos.get(i).isSizeChenged;
                // A text counts as edited only when saveStr is non-null, non-empty and differs
                // from autoStr. With autoStr "Title", a saveStr of "Title" is skipped and "Trip"
                // is kept. User-name texts go to TextTempInfo.userName instead of memoryTexts.
                if (save != null && !auto.equals(save) && !save.equals("")) {
                    MemoryTextInfo tempInfo = new MemoryTextInfo();
                    tempInfo.text = save;
                    tempInfo.textAlign = saveTextAlign;
                    tempInfo.font = font;
                    tempInfo.fontColor = fontColor;
                    tempInfo.fontSize = DefaultSize;
                    tempInfo.isSizeChanged = isSizeChenged;
                    Boolean str = curTemplate.textInfos.get(i).isUserName;
                    if (save != null && !auto.equals(save) && !save.equals("")) {
                        if (str) {
                            if (DraftBoxData.isDraft) {
                                if (save != TextTempInfo.draftUserName) {
                                    TextTempInfo.userName = save;
                                    TextTempInfo.draftUserName = save;
                                }
                            } else {
                                TextTempInfo.userName = save;
                            }
                        } else {
                            TextTempInfo.memoryTexts.add(tempInfo);
                        }
                    }
                }
            }
            // Collects every card's selected options in order. TextTempInfo.cardCheckCount ends up
            // holding the checkCount of the last card.
            if (curTemplate.cardDatas != null && curTemplate.cardDatas.size() > 0) {
                ArrayList<List<CardInfo>> itemDatas = new ArrayList<List<CardInfo>>();
                for (int m = 0; m < curTemplate.cardDatas.size(); m++) {
                    PolygonCardData data = curTemplate.cardDatas.get(m);
                    TextTempInfo.cardCheckCount = data.checkCount;
                    itemDatas.add(data.selOptionKey);
                }
                if (itemDatas != null && itemDatas.size() > 0) {
                    TextTempInfo.selCardInfos = itemDatas;
                }
            }
            curTemplate = null;
        }
        return flag;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    /**
     * The draft timer is stopped while the activity is paused and restarted in onActivityResumed.
     */
    @Override
    public boolean onActivityPaused() {
        stopDraftTimer();
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        mContext = null;
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Auto-saving resumes with its first tick after 20 s. When the page has content, the
        // watermark border is shown again before the redraw.
        startDraftTimer(20);
        if (((LongPage) basePage).puzzlesFrame.puzzleView != null) {
            if (((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas().size() > 0) {
                if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                    ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.hideBorder = false;
                }
            }
            ((LongPage) basePage).puzzlesFrame.puzzleView.invalidate();
        }

        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void onClose() {
        // Teardown order: the timer stops first, so no auto-save thread starts while views are
        // being removed. Next come the background bitmap, the container, the pending color task
        // and the screenshots, and only then is basePage dropped.
        stopDraftTimer();
        DraftBoxData.hasEdited = false;
        ModelManageUtils.cachePath = "";
        textEditText.clearState();
        // The background drawable is cleared before bgBitmap is recycled, so the view no longer
        // refers to it.
        setBackgroundDrawable(null);

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (this.pageContainer != null) {
            this.pageContainer.removeAllViews();
        }

        if (colorTask != null) {
            colorTask.cancel(true);
            colorTask = null;
        }
        if (basePage != null) {
            basePage.checkState();
        }

        // releaseBitmaps runs while basePage is still set, and it needs textEditText, which still
        // exists at this point.
        releaseBitmaps();
        basePage = null;
        XqBitmapManager.releaseByTag(tag, true);
        System.gc();

        if (textEditLayout != null) {
            textEditLayout.setOnClickListener(null);
        }
        if (waterEditLayout != null) {
            waterEditLayout.setOnClickListener(null);
        }
        if (textEditText != null) {
            textEditText.setOnInputListener(null);
            PLog.verbose(tag, "置空mOnInputListener");
        }
        textInputListener = null;
        // ThirdStatistics.onPageEnd uses mContext here, before it is set to null further down.
        ThirdStatistics.onPageEnd(mContext, "编辑界面首页");
        LeakWatcher.getRefWatcher(getContext()).watch(this);

        if (keyBoardWatcher != null) {
            keyBoardWatcher.removeListener(null);

            keyBoardWatcher.destroy();
        }
        keyBoardListener = null;
        if (thumbListener != null) {
            thumbListener = null;
        }
        if (pageCallback != null) {
            pageCallback = null;
        }

        mContext = null;
        //释放有cardbitmap的集合
        if (MainActivity.instance.getPageParams(6) != null && MainActivity.instance.getPageParams(6).length == 20) {
            Object[] params = MainActivity.instance.getPageParams(6);
            if (params[19] != null && params[19] instanceof ArrayList) {
                ArrayList<PuzzleData> list = (ArrayList<PuzzleData>) params[19];
                for (int i = 0; i < list.size(); i++) {
                    PuzzleData puzzleData = list.get(i);
                    if (puzzleData.mTemplateInfo != null) {
                        if (puzzleData.mTemplateInfo.mPolygonImageInfos != null) {
                            for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonImageInfos.length; j++) {
                                puzzleData.mTemplateInfo.mPolygonImageInfos[j].mainBitmap = null;
                                puzzleData.mTemplateInfo.mPolygonImageInfos[j].effectBitmap = null;
                                puzzleData.mTemplateInfo.mPolygonImageInfos[j].mixBitmap = null;
                            }
                        }

                        if (puzzleData.mTemplateInfo.mPolygonWaterInfo != null) {
                            puzzleData.mTemplateInfo.mPolygonWaterInfo.cachedBitmap = null;
                        }
                        if (puzzleData.mTemplateInfo.mPolygonVarFgInfos != null) {
                            for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonVarFgInfos.length; j++) {
                                puzzleData.mTemplateInfo.mPolygonVarFgInfos[j].cachedBitmap = null;
                            }
                        }
                        if (puzzleData.mTemplateInfo.mPolygonQrcodeInfos != null) {
                            for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonQrcodeInfos.length; j++) {
                                puzzleData.mTemplateInfo.mPolygonQrcodeInfos[j].bitmap = null;
                            }
                        }
                        if (puzzleData.mTemplateInfo.mPolygonCardInfos != null) {
                            for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonCardInfos.length; j++) {
                                if (puzzleData.mTemplateInfo.mPolygonCardInfos[j].cardBitmaps != null) {
                                    puzzleData.mTemplateInfo.mPolygonCardInfos[j].cardBitmaps.clear();
                                }
                                puzzleData.mTemplateInfo.mPolygonCardInfos[j].cardBitmaps = null;
                            }
                        }
                        if (puzzleData.mTemplateInfo.mPolygonHeaderInfo != null) {
                            puzzleData.mTemplateInfo.mPolygonHeaderInfo.headerBitmap = null;
                        }
                        puzzleData.mTemplateInfo.bgPicBitmap = null;
                        puzzleData.mTemplateInfo.framePicBitmap = null;
                        puzzleData.mTemplateInfo.bgBitmap = null;
                    }
                }
            }
        }
        XqBitmapManager.clearAll();
    }

    @Override
    public void onRestore() {

    }

    /**
     * Text editor callbacks. They write into curTemplate.textInfos[textIndex] and call onResetPage
     * so LongPage redraws, so they rely on openTextEditor having set curTemplate and textIndex.
     */
    OnInputListener textInputListener = new OnInputListener() {
        @Override
        public void onStart() {
            // Commits the edited text, including an empty one, marks the text as changed, and
            // closes the editor the same way a tap outside it does.
            String words = textEditText.getTextString();

            hideKeyboard();
            textEditLayout.setVisibility(View.GONE);

            if (TextUtils.equals(words, "")) {
                curTemplate.textInfos.get(textIndex).saveStr = words;
                curTemplate.textInfos.get(textIndex).mChangText = true;
                basePage.onResetPage();
            } else {
                curTemplate.textInfos.get(textIndex).saveStr = words;
                curTemplate.textInfos.get(textIndex).mChangText = true;
                basePage.onResetPage();
            }
            if (isScrolledForText) {
                ((LongPage) basePage).slideToSelectedText();
            }
            textEditText.setBackgroundBitmap((Bitmap) null, (Bitmap) null);
            textEditText.clearState();
            releaseBitmaps();
        }

        @Override
        public void onTextChanged(String words) {
            textEditLayout.setVisibility(View.VISIBLE);
            // This callback checks curTemplate and the upper bound of textIndex before writing. It
            // also marks isTextChenged so the text counts as edited by the user.
            if (curTemplate != null && textIndex < curTemplate.textInfos.size()) {
                curTemplate.textInfos.get(textIndex).isTextChenged = true;
                if (TextUtils.equals(words, "")) {
                    curTemplate.textInfos.get(textIndex).saveStr = words;
                    curTemplate.textInfos.get(textIndex).mChangText = true;
                    basePage.onResetPage();
                } else {
                    curTemplate.textInfos.get(textIndex).saveStr = words;
                    curTemplate.textInfos.get(textIndex).mChangText = true;
                    basePage.onResetPage();
                }
            }
        }

        @Override
        public void onFinish() {
            hideKeyboard();
        }

        @Override
        public void onSizeChanged(float defSize) {
            // A new size sets three flags: DefaultSize for drawing, mChangSize for the next
            // redraw, and isSizeChenged, which handleBack copies into MemoryTextInfo.
            curTemplate.textInfos.get(textIndex).DefaultSize = defSize;
            curTemplate.textInfos.get(textIndex).mChangSize = true;
            curTemplate.textInfos.get(textIndex).isSizeChenged = true;
            hideKeyboard();
            basePage.onResetPage();
        }

        @Override
        public void onTextConfirmed(String font, boolean isDown) {
            // Stores the chosen font and whether it is a downloaded font, then redraws.
            curTemplate.textInfos.get(textIndex).Font = font;
            curTemplate.textInfos.get(textIndex).downFont = isDown;
            curTemplate.textInfos.get(textIndex).mChangFont = true;
            hideKeyboard();
            basePage.onResetPage();
        }

        @Override
        public void onHint(String color) {
            // A per-text color choice sets fontColorChanged, which makes buildMixData stop
            // overriding font colors from the palette. changeAllColor clears the flag again.
            curTemplate.textInfos.get(textIndex).FontColor = color;
            curTemplate.textInfos.get(textIndex).mChangeColor = true;
            fontColorChanged = true;
            TextTempInfo.colorChanged = fontColorChanged;
            basePage.onResetPage();
        }

        @Override
        public void onKeyboardVisibility(boolean isvisable) {

        }

        @Override
        public void onCancel() {
            showKeyboard();
        }
    };

    /**
     * Watermark editor callbacks. Each one acts on puzzleView.addTextInfo, the selected watermark,
     * and skips the change when it is null.
     */
    OnInputListener waterInputListener = new OnInputListener() {
        @Override
        public void onStart() {
            // Commits the text to the watermark, deletes the watermark if the text is empty, then
            // hides the keyboard and editor and slides the page back.
            String words = waterEditText.getTextString();
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setText(words);

            }
            if ("".equals(words) && ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.deleteSelected();

            }
            hideKeyboard();
            waterEditLayout.setVisibility(View.GONE);
            ((LongPage) basePage).slideBack();
        }

        @Override
        public void onTextChanged(String words) {
            waterEditLayout.setVisibility(View.VISIBLE);
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setText(words);
            }
        }

        @Override
        public void onFinish() {
            hideKeyboard();
        }

        @Override
        public void onSizeChanged(float size) {
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setDefaultSize(size);
            }
            hideKeyboard();
        }

        @Override
        public void onTextConfirmed(String font, boolean isDown) {
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setFont(font);
            }
            hideKeyboard();
        }

        @Override
        public void onHint(String color) {
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setColor(color);
            }
        }

        @Override
        public void onKeyboardVisibility(boolean isvisable) {
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.setTextVisible(isvisable);
            }
        }

        @Override
        public void onCancel() {//显示键盘
            showKeyboard();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Kept inside the listener. It blocks a second OK press for 3500 ms, which stops double
        // taps from opening two save pages.
        private boolean canClickSave = true;

        @Override
        public void onClick(final View v) {
            List<PuzzleData> tempList = null;
            if (v == backBtn) {
                // Back is ignored while a save is running, and it needs an initialized basePage.
                if (!isSaving) {
                    if (basePage != null && basePage.initialized) {

                        if (!(basePage instanceof LongPage) && basePage.checkState()) {
                            if (PuzzlesPage.this.curTemplate != null) {
                                for (int i = 0; i < PuzzlesPage.this.curTemplate.textInfos.size(); i++) {
                                    PuzzlesPage.this.curTemplate.textInfos.get(i).paint = null;
                                    PuzzlesPage.this.curTemplate.textInfos.get(i).start_x.clear();
                                    PuzzlesPage.this.curTemplate.textInfos.get(i).start_y = -1.0F;
                                }
                            }
                            releaseBitmaps();
                        }
                        MainActivity.instance.onBackPressed();
                    }
                    TongJi.trackEvent("拼图制作/左上角返回按钮");
                }

            } else if (v == okBtn) {
                if (canClickSave) {
                    canClickSave = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (v != null) {
                                canClickSave = true;
                            }
                        }
                    }, 3500L); //3.5秒之内不可重复点击
                    if (PuzzlesPage.this.curTemplate != null) {
                        int tempId = PuzzlesPage.this.curTemplate.id;
                    }
                    // savedTexts is rebuilt on every OK press. In mode 16388 the texts come from
                    // every page's template; otherwise they come from curTemplate in the loop
                    // below. The timeline upload sends these texts.
                    TextTempInfo.savedTexts.clear();
                    if (basePage != null && ((LongPage) basePage).puzzlesFrame != null) {
                        tempList = ((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas();
                    }
                    if (puzzleMode == 16388) {
                        for (int i = 0; i < tempList.size(); i++) {
                            int tempId = tempList.get(0).mPolygonTemplate.id;
                            for (int j = 0; j < tempList.get(i).mPolygonTemplate.textInfos.size(); j++) {
                                String textSave = tempList.get(i).mPolygonTemplate.textInfos.get(j).saveStr;
                                String textss = tempList.get(i).mPolygonTemplate.textInfos.get(j).autoStr;
                                if (textSave != null && !textss.equals(textSave) && !textSave.equals("")) {
                                    TextTempInfo.savedTexts.add(textSave);
                                }
                            }
                        }
                    }
                    // Stores the same remembered state as handleBack, so that returning from the
                    // save page restores the user's texts and user name.
                    if (PuzzlesPage.this.curTemplate != null) {
                        TextTempInfo.waterColor = PuzzlesPage.this.curTemplate.waterColor;
                        if (basePage != null) {
                            TextTempInfo.lastWater = ((LongPage) basePage).puzzlesFrame.puzzleView.getSelectedTextInfo();
                        }
                        TextTempInfo.memoryTexts.clear();
                        int count = PuzzlesPage.this.curTemplate.textInfos.size();
                        for (int i = 0; i < count; i++) {
                            String auto = PuzzlesPage.this.curTemplate.textInfos.get(i).autoStr;
                            String save = PuzzlesPage.this.curTemplate.textInfos.get(i).saveStr;
                            if (save != null && !auto.equals(save) && !save.equals("") && PuzzlesPage.puzzleMode != 16388) {
                                TextTempInfo.savedTexts.add(save);
                            }
                            Boolean str = PuzzlesPage.this.curTemplate.textInfos.get(i).isUserName;
                            if (save != null && !auto.equals(save) && !save.equals("")) {
                                if (str) {
                                    if (DraftBoxData.isDraft) {//判断是否存在草稿箱里面  存在的话,数据刷新数据
                                        if (save != TextTempInfo.draftUserName) {
                                            TextTempInfo.userName = save;
                                            TextTempInfo.draftUserName = save;
                                        }
                                    } else {
                                        TextTempInfo.userName = save;
                                    }
                                }
                            }
                        }
                    }
                    // The screen is captured after the text collection, and it becomes the
                    // background of the SaveBtnsPage overlay, whose listener handles the three
                    // save choices.
                    Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) mContext);
                    SaveBtnsPage mSaveBtnsPage = new SaveBtnsPage(mContext, bitmap, saveBtnsListener);
                    MainActivity.instance.showOverlayPage(mSaveBtnsPage);
                }

            } else if (v == colorPanelMask || v == closeBarLayout) {
                // A tap on the mask or on the close bar slides the panel out.
                hideColorPanel();
            } else if (v == textEditLayout) {
                textEditLayout.setVisibility(View.GONE);
                if (isScrolledForText) {
                    ((LongPage) basePage).slideToSelectedText();
                }
                textEditText.setBackgroundBitmap((Bitmap) null, (Bitmap) null);
                textEditText.clearState();
                releaseBitmaps();
                hideKeyboard();
            } else if (v == waterEditLayout) {
                waterEditLayout.setVisibility(View.GONE);
                ((LongPage) basePage).slideBack();
                if ("".equals(waterEditText.getTextString()) && ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                    ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.deleteSelected();
                }

                waterEditText.setBackgroundImage((Bitmap) null, (Bitmap) null);
                waterEditText.enabled = false;
                releaseBitmaps();
                hideKeyboard();
            }
        }
    };
    private SaveBtnsPage.Listener saveBtnsListener = new SaveBtnsPage.Listener() {
        @Override
        public void onDraftSave() {//保存至草稿箱
            // canSaveDraft is forced back to true so that a manual save proceeds even if the guard
            // was left false. sendToTimeline is set to false so canProceed reports a non-timeline
            // save.
            canSaveDraft = true;
            sendToTimeline = false;
            saveDraft(false);

        }

        @Override
        public void onTimelineSave() {//保存至Timeline
            // The flag is read back through pageCallback.canProceed. isSaving is cleared so that
            // saveImage runs.
            sendToTimeline = true;
            isSaving = false;

            saveToTimeline();
        }

        @Override
        public void onLocalSave() {
            try {
                sendToTimeline = false;
                isSaving = false;

                saveImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Lets the draft list ask this page to refresh basePage.
     */
    private DraftListPage2.ReloadAsynchPicListener reloadListener = new DraftListPage2.ReloadAsynchPicListener() {
        @Override
        public void onReload() {
            basePage.refreshPage();
        }
    };
    /**
     * Bound to the main looper, so posts from animation callbacks and the OK button's re-enable
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when opening the text editor required a scroll. Closing the editor uses it to call
     * slideToSelectedText.
     */
    private boolean isScrolledForText = false;//是否按照气泡位置整体上移

    /**
     * The panel background is a fresh screenshot, and the previous one is recycled first. If the
     * capture fails, a tiled resource texture is used instead. Then the panel opens for the given
     * template.
     */
    private LongPage.ColorBarCallback colorBarCallback = new LongPage.ColorBarCallback() {
        @Override
        public void onColorSelected(PolygonTemplate temp) {
            BitmapUtils.recycleBitmap(colorPanelBgBitmap);
            colorPanelBgBitmap = ScreenCutUtils.captureScreen(getContext());
            if (colorPanelBgBitmap != null && !colorPanelBgBitmap.isRecycled()) {
                colorPanel.setBackgroundDrawable(Utils.bitmapToDrawable(colorPanelBgBitmap));
            } else {
                colorPanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
                BitmapDrawable bgDraw = new BitmapDrawable(colorPanelBgBitmap);
                bgDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                colorPanel.setBackgroundDrawable(bgDraw);
            }
            showColorPanel(temp);

        }
    };

    /**
     * 颜色面板是否显示
     */
    private boolean colorPanelShowing = false;
//-----------------------------------------------------------------------------
    private BasePage.Callback pageCallback = new BasePage.Callback() {
        @Override
        public String onImageProcessed(Bitmap bitmap, String name) {
            // Saves each processed bitmap through BitmapUtils and returns the path that it
            // reports.
            return BitmapUtils.saveBitmap(mContext, bitmap, name);
        }

        @Override
        public void onStateChanged(boolean success) {
            // Both outcomes close the save page. Success removes the auto-save folder. Failure
            // restarts auto-saving and shows a long toast.
            isSaving = false;

            // Closes the SaveBtnsPage overlay with a back press after resetCanGoBack, so the back
            // press is not blocked.
            IPage topPage = MainActivity.instance.getTopPage();

            if ((topPage instanceof SaveBtnsPage)) {
                ((SaveBtnsPage) topPage).resetCanGoBack();
            }
            MainActivity.instance.onBackPressed();
            if (success) {
                FileUtils.deleteFolder(FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
            } else {
                stopDraftTimer();
                startDraftTimer(20);
                Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public boolean canProceed() {
            // True only on the timeline path, since onTimelineSave sets it and the draft and local
            // paths clear it.
            return sendToTimeline;
        }

        @Override
        public void onResult(String path) {
            // The theme number falls back to 7 when no styleBean is set. Only the image bounds are
            // decoded, which gives the width and height for the upload without loading the pixels.
            int themeNum = styleBean == null ? 7 : ModelTheme.getThemeType(styleBean.templatePreview.getTheme().intValue());
            String locationIndex = DrawLabelHelper.getInstance().getLabelsString();

            BitmapFactory.Options options = new BitmapFactory.Options();
            //inJustDecodeBounds 为 true 时不加载图片内容，只取宽高
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            Log.e(tag, "正在上传至timeline...");
            // Builds a JSON array by hand. File.pathSeparator is ":" on Android and separates key
            // from value, and JSONObject.quote escapes each text. A single saved text Hi gives
            // [{"text":"Hi"}].
            StringBuilder content = new StringBuilder();  //以json数组形式存放所有文字
            content.append("[");
            for (int i = 0; i < TextTempInfo.savedTexts.size(); i++) {
                if (i != 0) {
                    content.append(",");
                }
                content.append(
                        "{" + "\"text\"" + File.pathSeparator + JSONObject.quote(TextTempInfo.savedTexts.get(i)) + "}");
            }
            for (TextInfo temp : TextTempInfo.waterTexts) {
                // The comma goes in only once an entry follows the opening bracket; "[" alone has
                // length 1, so the check fails for the first entry.
                if (content.toString().length() > 2) {
                    content.append(",");
                }
                content.append(
                        "{" + "\"text\"" + File.pathSeparator + JSONObject.quote(temp.text) + "}");
            }
            // Card values come only from the first page's template, and empty values are skipped.
            PolygonCardInfo[] cardinfo = ((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas().get(0).mTemplateInfo.mPolygonCardInfos;
            if (cardinfo != null) {
                for (PolygonCardInfo oneInfo : cardinfo) {
                    for (CardInfo cardOneInfo : oneInfo.cardData.selOptionKey) {
                        //跳过空值
                        if (cardOneInfo.itemValue != null && !cardOneInfo.itemValue.isEmpty()) {
                            if (content.toString().length() > 2) {
                                content.append(",");
                            }
                            content.append(
                                    "{" + "\"text\"" + File.pathSeparator + JSONObject.quote(cardOneInfo.itemValue) + "}");
                        }
                    }
                }
            }
            content.append("]");
            TimelineManager.getInstance(getContext()).uploadTimeline(path,
                    themeNum, content.toString(), options.outWidth, options.outHeight, locationIndex, new TimelineManager.TLListener() {
                        @Override
                        public void onProgress2(int percent) {
                            // Maps upload progress onto the range 30 to 80 of the save page bar: 0
                            // shows 30, 50 shows 55 and 100 shows 80. onSuccess2 then sets 100.
                            IPage topPage = MainActivity.instance.getTopPage();

                            if ((topPage instanceof SaveBtnsPage)) {
                                ((SaveBtnsPage) topPage).setLoaingPercent(percent / 2 + 30);
                            }
                        }

                        @Override
                        public void onSuccess2() {
                            // On success, all the static editing state is reset just as the exit
                            // dialog resets it, the temporary draft is deleted, and the cached
                            // bitmaps are cleared before the user center opens.
                            isSaving = false;
                            IPage topPage = MainActivity.instance.getTopPage();

                            if ((topPage instanceof SaveBtnsPage)) {
                                ((SaveBtnsPage) topPage).setLoaingPercent(100);
                            }
                            Log.e(tag, "上传成功");
                            MainActivity.instance.clearImages();
                            TextTempInfo.memoryTexts.clear();
                            TextTempInfo.editedItems.clear();
                            TextTempInfo.waterTexts.clear();
                            TextTempInfo.lastWater = null;    //清空上次编辑留存的水印对象

                            /**清空上一次的颜色和选择*/
                            TextTempInfo.colorIndex = -1;    //记录上次选择的颜色
                            TextTempInfo.textureIndex = -1;    //记录上次选择的质感
                            TextTempInfo.lastColorIndex = -1;    //记录上次的颜色
                            TextTempInfo.firstColorHex = null; //第一次进入该页面的颜色值
                            TextTempInfo.colorChanged = false;
                            TextTempInfo.isFirstEnter = true;    //标记 选择的模板第一次进入编辑界面

                            /**清空背景色*/
                            TextTempInfo.waterColor = null;
                            DraftBoxData.isDraft = false;
                            DraftBoxData.draftName = null; // 直接置空
                            DrawLabelHelper.getInstance().clearLabels();

                            String tempPath = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";

                            File tempFile = new File(tempPath);
                            if (tempFile.exists() && tempFile.length() > 0) {
                                FileUtils.deleteFolder(tempPath);
                            }

                            if (basePage != null) {
                                basePage.checkState();
                            }
                            XqBitmapManager.clearAll();
                            // The user's timeline opens with the new entry.
                            MainActivity.instance.openUserCenter();
                        }

                        @Override
                        public void onFailure2(int event) {
                            isSaving = false;
                            IPage topPage = MainActivity.instance.getTopPage();

                            if ((topPage instanceof SaveBtnsPage)) {
                                SaveBtnsPage mSaveBtnsPage = (SaveBtnsPage) topPage;
                                // Failure event -1 shows the login-expired state; any other event
                                // shows the generic save failure.
                                if (event == -1) {
                                    mSaveBtnsPage.showLoginExpired();
                                } else {
                                    mSaveBtnsPage.showSaveFailed();
                                }
                            }
                        }
                    });
        }
    };

    /**
     * 修改全部文字颜色
     */
    public void changeAllColor(String background, boolean refresh) {
        ((LongPage) basePage).puzzlesFrame.puzzleView.setChangeAllColor(background);
        // Stores the color as the watermark color. fontColorChanged is then cleared, so the next
        // buildMixData may again choose palette font colors.
        TextTempInfo.waterColor = background;

        if (refresh) {
            basePage.onResetPage();
        }
        fontColorChanged = false;

        TextTempInfo.colorChanged = fontColorChanged;

    }

    /**
     * Used for the upload theme number in onResult and for the template's bgcolor in
     * buildStyleMixData.
     */
    private StyleBean styleBean = null;
    /**
     * buildStyleMixData passes it once as "isSetTemple" and then clears it.
     */
    private boolean isSetTemplate = false;
    /**
     * The draft and local save paths clear it, and the timeline path sets it.
     */
    private boolean sendToTimeline = false;
    /**
     * Index of the palette button whose value matches the template's bgcolor, or -1.
     * colorClickListener and buildMixData use it.
     */
    private int highColorIndex = -1;
    /**
     * Set by a per-text color change and cleared by changeAllColor. It is stored in drafts and
     * handed to saveImageAndFinish.
     */
    private boolean fontColorChanged = false;
    /**
     * Swaps the current template for a tapped thumbnail. A draft thumbnail is loaded through
     * loadDraft; any other thumbnail is turned into a new PuzzleData after a 500 ms delay and
     * passed to showPuzzle.
     */
    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
        @Override
        public void onPreviewClick(TemplatePreview tp, final StyleBean sb) {
            //进入编辑界面，直接清空imgbitmap,释放掉曾经选择的图片
            MainActivity.instance.clearImages();

            Constant.startPage = 1;
            if (sb != null && sb.templatePreview != null) {

                ModelManageUtils.cachePath = sb.templatePreview.getFile_tracking_id();
                if (basePage == null) {
                    // When no page exists yet, the style is placed into page params slot 5 at
                    // index 4.
                    Object[] params = MainActivity.instance.getPageParams(5);
                    if (params != null && params.length > 4) {
                        params[4] = sb;
                    }
                }
                XqBitmapManager.clearAll();
                TemplatePreviewDatas.clearOtherStyleBeans(sb.templatePreview);
            }

            if (sb != null && sb.templatePreview != null && sb.templatePreview.draft != null && DraftBoxData.isDraft) {
                TextTempInfo.lastWater = null;
                if (basePage != null) {
                    ((LongPage) basePage).puzzlesFrame.puzzleView.setSelectedTextInfo(null);
                }
                DraftBoxData.draftName = sb.templatePreview.draft.name;
                loadDraft(sb, DraftBoxData.draftName, false);
                sb.templatePreview.draft = null;
                TextTempInfo.fromDraft = true;
            } else {
                TextTempInfo.fromDraft = false;
                Object[] buf = MainActivity.instance.getPageParams(6);
                // The saved previews in slot 6, indexes 9 to 13, are cleared only when the array
                // has at least 14 entries and indexes 9 to 11 are all set.
                if (buf != null && buf.length >= 14 && buf[9] != null && buf[10] != null && buf[11] != null)//加载新数据后，把之前保存的预览重置
                {
                    buf[9] = null;
                    buf[10] = null;
                    buf[11] = null;
                    buf[12] = null;
                    buf[13] = null;
                }

                TextTempInfo.isFirstEnter = true;
                Handler h = new Handler();
                // new Handler() is bound to the calling thread's looper, and this callback is
                // expected to run on the UI thread.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int puzzleType = PuzzlesPage.puzzleMode;
                        if (sb.templatePreview != null) {
                            puzzleType = PuzzleMode.getModeFlag(sb.templatePreview.getTheme().intValue());
                        }
                        PuzzleData puzzleData = new PuzzleData();
                        puzzleData.styleBean = sb;
                        PuzzleData beReplaceData = ((LongPage) basePage).puzzlesFrame.puzzleView.getBeReplacedPuzzleData();
                        PuzzleData replacePuzzleData = ((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas().get(0);
                        // This branch tests the mode of the previous template, since puzzleMode is
                        // reassigned only afterwards. Every mode-16388 path ends with
                        // replacePuzzleData equal to beReplaceData, while other modes keep the
                        // first page's picture count.
                        if (PuzzlesPage.puzzleMode == 16388) {
                            if (beReplaceData == null) {//底部换一换（自动匹配）
                                puzzleData.mPicNumber = StyleBean2PolygonTemplate.getMinPageIndex(puzzleData.styleBean);
                                replacePuzzleData = beReplaceData;
                            } else {
                                if (replacePuzzleData != null) {//长按换一换
                                    puzzleData.mPicNumber = StyleBean2PolygonTemplate.getMinPageIndex(puzzleData.styleBean);
                                    replacePuzzleData = beReplaceData;
                                } else {
                                    replacePuzzleData = beReplaceData;
                                }
                            }
                        } else {
                            puzzleData.mPicNumber = replacePuzzleData.mPicNumber;
                        }
                        puzzleMode = puzzleType;
                        // New slots start with empty pictures and are then filled from the
                        // replaced page up to the shorter length. Three new slots over five old
                        // copies three; four new over two old leaves two slots empty.
                        puzzleData.mRotationImg = new RotationImg[puzzleData.mPicNumber];
                        for (int i = 0; i < puzzleData.mPicNumber; i++) {
                            puzzleData.mRotationImg[i] = new RotationImg();
                            puzzleData.mRotationImg[i].pic = "";
                            puzzleData.mRotationImg[i].rotation = 0;
                        }

                        if (basePage != null && replacePuzzleData != null) {
                            for (int i = 0; i < puzzleData.mRotationImg.length && i < replacePuzzleData.mRotationImg.length; i++) {
                                puzzleData.mRotationImg[i] = replacePuzzleData.mRotationImg[i];
                            }
                        }
                        fromStyleBean = true;

                        styleBean = sb;
                        // Outside mode 16388 the stored selection is reset and isFirstEnter is
                        // set, so showPuzzle uses buildStyleMixData. In mode 16388 the current
                        // colors carry over through buildMixData.
                        if (puzzleMode != 16388) {
                            /**
                             * 换一换 第一次进页面,记录选择的默认颜色
                             */
                            TextTempInfo.colorIndex = -1;
                            TextTempInfo.textureIndex = -1;
                            TextTempInfo.lastColorIndex = -1;
                            TextTempInfo.firstColorHex = null;
                            TextTempInfo.colorChanged = false;
                            TextTempInfo.isFirstEnter = true;
                        } else {
                            TextTempInfo.isFirstEnter = false;
                        }
                        isSetTemplate = true;

                        showPuzzle(puzzleData, puzzleMode, null);
                        if (basePage != null) {
                            // After a page has been added, the scroll to the bottom is posted so
                            // it runs after the new page has been laid out, and then the flag is
                            // cleared.
                            if (basePage instanceof LongPage && ((LongPage) basePage).puzzlesFrame.addingPage) {
                                Handler mhandler = new Handler(Looper.getMainLooper());
                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((LongPage) basePage).puzzlesFrame.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        ((LongPage) basePage).puzzlesFrame.addingPage = false;
                                    }
                                });
                            }
                        }
                    }

                }, 500L);
            }
        }

        @Override
        public void onDelete(TemplatePreview preview, ThumbInfo thumbInfo) {
        }

        @Override
        public void onFavourite(TemplatePreview preview) {
        }

        @Override
        public void onCopy(TemplatePreview preview) {
        }
    };

    /**
     * 返回按钮换成美化页的取消图标
     */
    public void useBeautyCancelButton() {
        backBtn.setImageResource(R.drawable.puzzles_beauty_cancel_btn);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // Posted so that it runs after the current view changes. SHOW_FORCED asks for the keyboard
        // even without a user tap in an input field.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Also posted, so the keyboard hides after the editor layout changes in the same call.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    /**
     * 保存timeline
     */
    private void saveToTimeline() {
        // The timeline path reuses saveImage. The upload itself happens later in
        // pageCallback.onResult, once canProceed has returned true.
        try {
            saveImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes drafts on a background thread. Auto-saves go under tempDraft/ and are not added to
     * saveDataList. A manual save becomes a real draft and then shows the draft list.
     */
    private void saveDraft(final boolean isAutoSave) {
        if (!canSaveDraft) {
            return;
        }
        canSaveDraft = false;

        // An auto-save first deletes the previous temporary draft, so only the newest auto-save is
        // kept on disk.
        if (isAutoSave) {

            final String path = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
            File tempFile = new File(path);
            if (tempFile.exists() && tempFile.length() > 0) {
                FileUtils.deleteFolder(path);
            }

        }
        if (!DraftBoxData.isDraft) {
            // A first save needs free storage above Constant.maxImageCount. Otherwise the guard is
            // re-armed and nothing is written.
            if (SDCardUtils.getAvailableSize() > Constant.maxImageCount) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (draftLock) {
                        String path = "";
                        if (isAutoSave) {
                            path = "tempDraft/";
                        } else {
                            DraftBoxData.isDraft = true;
                            DraftBoxData.needRefresh = true;
                            stopDraftTimer();
                        }

                        // draftName is replaced with a freshly generated name here, for auto-saves
                        // as well.
                        String draftName = DraftBoxData.draftName = DraftBoxUtils.generateRandomDraftName();
                        writeDraft(isAutoSave, draftName, path);
                        if (isAutoSave) {
                            // writeDraft appended an entry to saveDataList, and the auto-save
                            // removes it again so temporary saves stay out of the list.
                            if ((DraftBoxData.saveDataList.size() - 1) >= 0) {
                                DraftBoxData.saveDataList.remove(DraftBoxData.saveDataList.size() - 1);
                            }
                        }
                        onDraftSaved(isAutoSave);
                        }
                    }
                }).start();
            } else {
                canSaveDraft = true;
            }
        } else {
            // The page is already a draft. A new copy is written under a random name; a manual
            // save then deletes the old draft folder and adopts the new name, so the draft moves
            // instead of being duplicated.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (draftLock) {
                    String path = "";
                    if (isAutoSave) {
                        path = "tempDraft/";
                    } else {
                        DraftBoxData.needRefresh = true;
                        stopDraftTimer();
                    }

                    String randomName = DraftBoxUtils.generateRandomDraftName();  //随机生成命名

                    if (((LongPage) basePage).puzzlesFrame != null) {
                        writeDraft(isAutoSave, randomName, path);
                        if (!isAutoSave) {

                            String originPath = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + DraftBoxData.draftName + File.separator;
                            DraftBoxUtils.deleteDraft(DraftBoxData.draftName, originPath);
                        }
                        if (!isAutoSave) {
                            DraftBoxData.isDraft = true;
                            DraftBoxData.draftName = randomName;
                        }
                        if (isAutoSave) {
                            DraftBoxData.saveDataList.remove(DraftBoxData.saveDataList.size() - 1);
                        }
                    }
                    onDraftSaved(isAutoSave);
                    }
                }
            }).start();
        }

    }

    /**
     * Called on the save thread. An auto-save only re-arms canSaveDraft. A manual save stores the
     * draft order, then on the UI thread closes the save page, clears the temporary draft and
     * opens the draft list.
     */
    public void onDraftSaved(boolean isSendTime) {
        if (isSendTime) {
            canSaveDraft = true;

            return;
        } else {
            DraftBoxUtils.saveDraftOrder();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IPage topPage = MainActivity.instance.getTopPage();

                    if ((topPage instanceof SaveBtnsPage)) {
                        ((SaveBtnsPage) topPage).resetCanGoBack();
                    }
                    MainActivity.instance.onBackPressed();
                    DraftListPage2 draftListPage = new DraftListPage2(PuzzlesPage.this.mContext, rotationImgs.length, false, thumbListener);
                    draftListPage.setReloadAsynchPicListener(reloadListener);
                    canSaveDraft = true;

                    DraftBoxData.isSaving = false;

                    String path = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
                    FileUtils.deleteFolder(path);
                    MainActivity.instance.showOverlayPage(draftListPage);
                }
            });
        }
    }

    /**
     * Builds one LongTemplateDraftData per page, each in its own random subfolder, and writes its
     * JSON file. It then appends a SaveDatas record and writes the fonts, backgrounds, labels, the
     * preview for manual saves and the data JSON under path + nameStr.
     */
    private void writeDraft(boolean isSendTime, String nameStr, String path) {
        List<PuzzleData> pd = null;
        if (basePage == null) {
            return;
        }
        if (((LongPage) basePage).puzzlesFrame == null) {
            return;
        }

        pd = ((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas();
        ArrayList<LongTemplateDraftData> longTemplateDraftDatas = new ArrayList<LongTemplateDraftData>();
        for (int i = 0; i < pd.size(); i++) {
            LongTemplateDraftData tempLongTemplateDraftData = new LongTemplateDraftData();
            tempLongTemplateDraftData.smallFolderName = DraftBoxUtils.generateRandomDraftName();
            tempLongTemplateDraftData.jsonID = pd.get(i).styleBean.templatePreview.getFile_tracking_id();

            tempLongTemplateDraftData.mRotationImg = pd.get(i).mRotationImg;

            tempLongTemplateDraftData.mTemplateInfoDraft.mTemplate = pd.get(i).mTemplateInfo.mTemplate;
            tempLongTemplateDraftData.mTemplateInfoDraft.mPolygonImageInfos = pd.get(i).mTemplateInfo.mPolygonImageInfos;
            tempLongTemplateDraftData.mTemplateInfoDraft.mPolygonWaterInfo = pd.get(i).mTemplateInfo.mPolygonWaterInfo;
            tempLongTemplateDraftData.mTemplateInfoDraft.mPolygonVarFgInfos = pd.get(i).mTemplateInfo.mPolygonVarFgInfos;
            tempLongTemplateDraftData.mTemplateInfoDraft.mDrawTextInfo = pd.get(i).mTemplateInfo.mDrawTextInfo;
            tempLongTemplateDraftData.mTemplateInfoDraft.cardInfoIsShow = pd.get(i).mTemplateInfo.cardInfoIsShow;


            // Removes the text selection highlight, and for manual saves hides the watermark
            // border, so the preview captured later shows neither.
            if (((LongPage) basePage).puzzlesFrame.puzzleView.getSelectedTextInfo() != null && ((LongPage) basePage).puzzlesFrame.puzzleView.getSelectedTextInfo().isSelected) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.getSelectedTextInfo().isSelected = false;
            }
            if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null && !((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.hideBorder && !isSendTime) {
                ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.hideBorder = true;
            }

            longTemplateDraftDatas.add(tempLongTemplateDraftData);

        }
        for (int i = 0; i < longTemplateDraftDatas.size(); i++) {

            String randomName = longTemplateDraftDatas.get(i).smallFolderName;
            // The folder layout is DraftBox/<path><nameStr>/<subfolder>/, where path is
            // "tempDraft/" for auto-saves and empty for manual saves.
            String jsonPath = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + path + nameStr + "/" + randomName + File.separator;
            if (!isSendTime) {
                // Image files are copied through renameRotationImgToImg while the old paths are
                // still in place; the loops below then rewrite those paths to point into the draft
                // folder.
                for (int j = 0; j < longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos.length; j++) {
                    DraftBoxUtils.renameRotationImgToImg(longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img, getContext(), jsonPath);
                }

                //图片路径改为草稿目录下的 .img 文件
                for (int j = 0; j < longTemplateDraftDatas.get(i).mRotationImg.length; j++) {
                    if (longTemplateDraftDatas.get(i).mRotationImg[j].pic != null && !longTemplateDraftDatas.get(i).mRotationImg[j].pic.equals("")) {
                        int index1 = longTemplateDraftDatas.get(i).mRotationImg[j].pic.lastIndexOf('/');
                        int index2 = longTemplateDraftDatas.get(i).mRotationImg[j].pic.lastIndexOf('.');
                        // Keeps the file name and swaps the extension: "/sdcard/DCIM/a.jpg"
                        // becomes "a.img" inside the subfolder. When the last dot comes before the
                        // last slash, as in "/x.y/photo", the path is left unchanged.
                        if (index1 < index2) {
                            String name_1 = longTemplateDraftDatas.get(i).mRotationImg[j].pic.substring(index1 + 1, index2) + ".img";
                            longTemplateDraftDatas.get(i).mRotationImg[j].pic
                                    = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + path + nameStr + File.separator + longTemplateDraftDatas.get(i).smallFolderName + File.separator + name_1;
                        }
                    }
                }

                for (int j = 0; j < longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos.length; j++) {
                    if (longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic != null && !longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.equals("")) {
                        int index1 = longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.lastIndexOf('/');
                        int index2 = longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.lastIndexOf('.');
                        if (index1 < index2) {
                            String name_1 = longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.substring(index1 + 1, index2) + ".img";
                            longTemplateDraftDatas.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic
                                    = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + path + nameStr + File.separator + longTemplateDraftDatas.get(i).smallFolderName + File.separator + name_1;
                        }
                    }
                }
            }

            DraftBoxUtils.saveLongTemplateDraft(longTemplateDraftDatas.get(i), jsonPath + randomName + ".json");
        }


        // The selection is stored in unrelated-looking fields: pageCount holds selColorIndex,
        // layoutType selTextureIndex, version highColorIndex, path firstColorHex and locked
        // fontColorChanged. loadDraft passes them back to loadPuzzleData in this same order.
        DraftBoxData.SaveDatas sd = new DraftBoxData.SaveDatas();
        sd.modified = true;
        sd.id = nameStr;

        sd.pageCount = selColorIndex;
        sd.layoutType = selTextureIndex;
        sd.version = highColorIndex;
        sd.path = firstColorHex;
        sd.locked = fontColorChanged;

        // The preview path leaves out the tempDraft prefix, so even for auto-saves it points into
        // the regular draft folder.
        sd.title = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + nameStr + File.separator + "templateJoinDraftImg.img";
        sd.templates = longTemplateDraftDatas;

        DraftBoxData.saveDataList.add(sd);

        if (longTemplateDraftDatas.size() > 0 && longTemplateDraftDatas.get(0) != null) {
            // Page params slot 5, index 0, gets the first page's images with their new draft paths
            // and rotations.
            Object[] params = MainActivity.instance.getPageParams(5);
            if (params != null) {
                params[0] = null;
                ImageStore.ImageInfo[] info = new ImageStore.ImageInfo[longTemplateDraftDatas.get(0).mRotationImg.length];
                for (int i = 0; i < longTemplateDraftDatas.get(0).mRotationImg.length; i++) {
                    info[i] = new ImageStore.ImageInfo();
                    info[i].path = longTemplateDraftDatas.get(0).mRotationImg[i].pic;
                    info[i].rotation = longTemplateDraftDatas.get(0).mRotationImg[i].rotation;
                }
                params[0] = info;
            }
        }

        //path + nameStr 为该次生成的草稿路径
        ((LongPage) basePage).puzzlesFrame.setFontPath(path + nameStr);
        ((LongPage) basePage).puzzlesFrame.setBackgroundPath(path + nameStr);
        try {
            DrawLabelHelper.getInstance().saveLabels(path + nameStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only manual saves mark the draft as being edited and capture a preview image.
        if (!isSendTime) {
            DraftBoxData.isEditing = true;
            ((LongPage) basePage).captureAndCallback(nameStr, FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + nameStr + "/" + "templateJoinDraftImg.img");
        }
        String loadImgPath = FileUtils.getSDPath() + "PocoJane/appdata/DraftBox/" + path + nameStr + "/" + "templateJoinDraftData.json";
        DraftBoxUtils.saveDraftDataJson(nameStr, loadImgPath);
    }

    public void saveImage() throws RemoteException {
        // A second call while saving does nothing. The color selection goes to saveImageAndFinish,
        // whose result arrives through pageCallback.
        if (!isSaving) {
            isSaving = true;

            if (basePage != null && basePage.initialized) {
                releaseBitmaps();
                String nameStr = DraftBoxUtils.generateRandomDraftName();
                ((LongPage) basePage).puzzlesFrame.setFontPath(nameStr);
                ((LongPage) basePage).saveImageAndFinish(selColorIndex, selTextureIndex, highColorIndex, firstColorHex, fontColorChanged);

                // The stored selection is reset after the save has started, and colorChanged is
                // set to true in this reset.
                TextTempInfo.colorIndex = -1;
                TextTempInfo.textureIndex = -1;
                TextTempInfo.lastColorIndex = -1;
                TextTempInfo.firstColorHex = null;
                TextTempInfo.colorChanged = true;
                TextTempInfo.isFirstEnter = true;
            }
            TongJi.trackEvent("拼图制作/右上角保存按钮");
        }
    }

    /**
     * Restores a draft. When change is true it reads from tempDraft/. The current format converts
     * every stored page and loads each with its saved selection; the older format is read through
     * OldDraftDoxUtils and its static draft fields.
     */
    public void loadDraft(StyleBean temp, String title, boolean change) {
        String tempRoot = "tempDraft/";
        String normalRoot = "";

        DraftBoxData.SaveDatas sd = DraftBoxUtils.loadDraftSaveDatas(title, change ? tempRoot : normalRoot);
        if (sd != null && sd.modified) {

            if (basePage != null && (basePage instanceof LongPage)) {
                if (((LongPage) basePage).puzzlesFrame.puzzleView != null) {
                    /**置空 选择和换一张使用*/
                    ((LongPage) basePage).puzzlesFrame.puzzleView.setSelectedImage(null, null);
                    ((LongPage) basePage).puzzlesFrame.puzzleView.setReplacePuzzleData(null);
                }
            }
            List<PuzzleData> pd = new ArrayList<PuzzleData>();
            for (int i = 0; i < sd.templates.size(); i++) {
                PuzzleData data = DraftBoxUtils.toPuzzleData(getContext(), sd.templates.get(i));
                pd.add(data);
            }
            // Slot 5 receives the first page's images and style, as writeDraft stores them.
            Object[] params = MainActivity.instance.getPageParams(5);
            if (params != null) {
                params[0] = null;
                ImageStore.ImageInfo[] info = new ImageStore.ImageInfo[pd.get(0).mRotationImg.length];
                for (int j = 0; j < pd.get(0).mRotationImg.length; j++) {
                    info[j] = new ImageStore.ImageInfo();
                    info[j].path = pd.get(0).mRotationImg[j].pic;
                    info[j].rotation = pd.get(0).mRotationImg[j].rotation;
                }
                params[0] = info;
                params[4] = pd.get(0).styleBean;
            }

            // Constant.startPage is set to the number of restored pages.
            pd.get(0).mPicNumber = pd.get(0).mRotationImg.length;
            Constant.startPage = pd.size();
            // Each page goes through loadPuzzleData, so curTemplate, the mode and the selection
            // end up from the last page. Only the first call creates the LongPage.
            for (PuzzleData data : pd) {
                //草稿箱读取时，让PolygonTemplate中的标识值保持不变
                data.mPolygonTemplate.isEffDefault = false;
                loadPuzzleData(data, sd.pageCount, sd.layoutType, sd.version, sd.path, sd.locked);

            }
        } else {
            //读取老版本草稿数据
            styleBean = temp;
            fromStyleBean = false;
            clearSelection();
            PuzzleData oreaintData = OldDraftDoxUtils.loadPuzzleData(getContext(), temp, title, change);

            Object[] params = MainActivity.instance.getPageParams(5);
            if (params != null && oreaintData != null) {
                params[0] = null;
                ImageStore.ImageInfo[] info = new ImageStore.ImageInfo[oreaintData.mRotationImg.length];
                for (int j = 0; j < oreaintData.mRotationImg.length; j++) {
                    info[j] = new ImageStore.ImageInfo();
                    info[j].path = oreaintData.mRotationImg[j].pic;
                    info[j].rotation = oreaintData.mRotationImg[j].rotation;
                }
                params[0] = info;
                params[4] = oreaintData.styleBean;
            }

            if (oreaintData != null) {
                oreaintData.mPicNumber = oreaintData.mRotationImg.length;
            }
            loadPuzzleData(oreaintData,
                    OldDraftDoxUtils.draftCanvasWidth, OldDraftDoxUtils.draftCanvasHeight, OldDraftDoxUtils.draftStyleId, OldDraftDoxUtils.draftMemo,
                    OldDraftDoxUtils.draftFlag);
        }

    }

    /**
     * Unchecks the selected color and texture buttons and resets both indexes to -1.
     */
    public void clearSelection() {
        if (selColorIndex != -1) {
            colorButtons.get(selColorIndex).setCheck(false);
            selColorIndex = -1;
        }
        if (selTextureIndex != -1) {
            textureButtons.get(selTextureIndex).setCheck(false);
            selTextureIndex = -1;
        }
    }

    //-----------------------------------------------------------------------------
    private void showPuzzle(PuzzleData puzzleData, int mode, PolygonImageInfo[] piInfo) {
        // A first entry from a template takes its colors from the style; any other load rebuilds
        // them from the current selection fields.
        HashMap<String, Object> mixData = null;
        if (fromStyleBean && TextTempInfo.isFirstEnter) {
            mixData = buildStyleMixData(styleBean);
        } else {
            mixData = buildMixData(selColorIndex, selTextureIndex, highColorIndex, firstColorHex);
        }
        // The LongPage is created once. Later calls only change the mode and load new data into
        // it, so the callbacks below are registered a single time.
        if (basePage == null) {
            this.pageContainer.removeAllViews();

            basePage = null;

            System.gc();
            LongPage longPage = new LongPage(getContext());
            basePage = longPage;
            longPage.setColorBarCallBackListener(colorBarCallback);
            longPage.setmSelectListener(thumbListener);

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            basePage.setLayoutParams(frameParams);
            this.pageContainer.addView(basePage);
            ((LongPage) basePage).setJpOpenETListener(new BasePage.OpenJpETInterface() {
                @Override
                public void onPolygonSelected(final int index, final PolygonTemplate template, final Rect textSize) {
                    TongJi.trackEvent("拼图制作/进入编辑文字");
                    //不是已经打开编辑文字的情况下，才会弹出键盘
                    if (PuzzlesPage.this.textEditLayout.getVisibility() == View.GONE) {

                        // Screenshots from a previous edit are recycled before openTextEditor
                        // captures new ones.
                        if (screenBitmap != null && !screenBitmap.isRecycled()) {
                            screenBitmap.recycle();
                            screenBitmap = null;
                        }
                        if (blurBitmap != null && !blurBitmap.isRecycled()) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }

                        // The offset is a fraction of the frame height; 0.25 on a 1600 px frame
                        // asks for 400 px. If the frame can scroll that far, it animates up and
                        // opens the editor after the animation; otherwise the scroll position is
                        // set directly.
                        float tempResult = ((LongPage) basePage).computeTextOffset();
                        if (tempResult != 0) {
                            isScrolledForText = ((LongPage) basePage).puzzlesFrame.canScrollBy((int) (((LongPage) basePage).puzzlesFrame.getHeight() * tempResult));
                            if (isScrolledForText) {
                                SlibTransAnimation.translateUp(((LongPage) basePage).puzzlesFrame, 200L, new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                openTextEditor(template, index, textSize);
                                            }
                                        });
                                    }
                                }, tempResult);
                            } else {
                                ((LongPage) basePage).puzzlesFrame.setScollViewY((int) (((LongPage) basePage).puzzlesFrame.getHeight() * tempResult));
                                openTextEditor(template, index, textSize);
                            }
                        } else {
                            openTextEditor(template, index, textSize);
                        }


                    }

                }

                @Override
                public void onTextSelected(final TextInfo info, final ShapeEx shape, final int index) {
                    // For a watermark, a nonzero offset animates the frame up first and opens the
                    // editor when the animation ends.
                    float tempResult = ((LongPage) basePage).computeShapeOffset(index, shape);

                    if (tempResult != 0) {
                        SlibTransAnimation.translateUp(((LongPage) basePage).puzzlesFrame, 200L, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                openWaterEditor(info);
                            }
                        }, tempResult);
                    } else {
                        openWaterEditor(info);
                    }
                }

                /**
                 * 记录当前模板已修改的文字
                 */
                @Override
                public void onReady() {
                    // Each edited, non-user-name text replaces the memoryTexts entry with the same
                    // textAlign, or is appended. A "center" text therefore replaces the earlier
                    // "center" entry instead of adding a second one.
                    if (curTemplate != null) {
                        TextTempInfo.waterColor = null;
                        int count = PuzzlesPage.this.curTemplate.textInfos.size();
                        for (int i = 0; i < count; i++) {
                            String auto = PuzzlesPage.this.curTemplate.textInfos.get(i).autoStr;
                            String save = PuzzlesPage.this.curTemplate.textInfos.get(i).saveStr;
                            String saveTextAlign = PuzzlesPage.this.curTemplate.textInfos.get(i).saveTextAlign;
                            MemoryTextInfo tempInfo = new MemoryTextInfo();
                            tempInfo.text = save;
                            tempInfo.textAlign = saveTextAlign;

                            Boolean str = PuzzlesPage.this.curTemplate.textInfos.get(i).isUserName;
                            if (save != null && !auto.equals(save) && !save.equals("")) {
                                if (str) {
                                    if (DraftBoxData.isDraft) {//判断是否存在草稿箱里面  存在的话,数据刷新数据
                                        if (save != TextTempInfo.draftUserName) {
                                            TextTempInfo.userName = save;
                                            TextTempInfo.draftUserName = save;
                                        }
                                    } else {
                                        TextTempInfo.userName = save;
                                    }
                                } else {
                                    for (int j = 0; j < TextTempInfo.memoryTexts.size(); j++) {
                                        if (TextTempInfo.memoryTexts.get(j).textAlign.equals(saveTextAlign)) {
                                            TextTempInfo.memoryTexts.remove(j);
                                            break;
                                        }
                                    }
                                    TextTempInfo.memoryTexts.add(tempInfo);
                                }
                            }
                        }
                    }
                }
            });
        }
        // A template load closes any open text editor and the keyboard.
        if (fromStyleBean) {
            textEditLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
        ((LongPage) basePage).setPuzzleMode(puzzleMode);
        ((LongPage) basePage).loadPuzzleData(puzzleData, mixData, pageCallback);

        // The first auto-save tick comes after 50 s when Constant.longDraftDelay is set, otherwise
        // after 20 s.
        if (Constant.longDraftDelay) {
            startDraftTimer(50);

        } else {
            startDraftTimer(20);
        }
    }

    private void openTextEditor(PolygonTemplate template, final int index, Rect textSize) {
        // Nothing opens unless the template has a text at index. The screenshots taken here become
        // the editor's background and are released when the editor closes.
        if (template != null && template.textInfos != null && index >= 0 && index < template.textInfos.size()) {
            curTemplate = template;
            screenBitmap = ScreenCutUtils.getScreenShot(getContext());
            blurBitmap = ScreenCutUtils.getBlurScreenShot(getContext());
            textIndex = index;
            String data = null;
            // An already edited text is shown as it stands. Otherwise the template's default text
            // is filtered and also set as the source text, and the cursor goes to the end.
            if (template.textInfos.get(index).saveStr != null) {
                data = template.textInfos.get(index).saveStr;
            } else {
                data = TextFilterUtils.filterText(template.textInfos.get(index).autoStr);
                textEditText.setSourceText(data);
            }

            textEditText.setTemplate(template);
            textEditText.setText(data);
            textEditText.setCursor(data.length());
            textEditText.setSelectIndex(index);
            textEditText.refreshListItems(template, textSize);
            textEditText.setInputVisible(View.GONE);
            textEditText.focusAndSelectText();
            showKeyboard();
            textEditLayout.setVisibility(View.VISIBLE);
            textEditText.setTextVisible(View.VISIBLE);
            textEditText.setBackgroundBitmap(screenBitmap, blurBitmap);
            textEditText.startEdit();

            textEditText.updateSelectedItems(template, textSize);
        }
    }

    /**
     * Posted to the main handler so it runs after the triggering callback or animation. The
     * watermark border is shown while editing.
     */
    private void openWaterEditor(final TextInfo markText) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                screenBitmap = ScreenCutUtils.getScreenShot(getContext());
                blurBitmap = ScreenCutUtils.getBlurScreenShot(getContext());

                waterEditText.setText(markText.text);
                waterEditText.focusEditText();
                waterEditText.setBackgroundImage(screenBitmap, blurBitmap);
                waterEditLayout.setVisibility(View.VISIBLE);
                waterEditText.reset();
                waterEditText.enabled = true;
                waterEditText.applyTextInfo(markText);
                showKeyboard();
                if (((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo != null) {
                    ((LongPage) basePage).puzzlesFrame.puzzleView.addTextInfo.hideBorder = false;
                }
            }
        });

    }

    /**
     * Like the color panel path in handleBack: the panel slides out over 100 ms, and the state,
     * bitmaps and mask are cleared only when the animation ends.
     */
    private void hideColorPanel() {
        if (colorPanel.getVisibility() == View.VISIBLE) {
            SlibTransAnimation.slideOutToBottom(this.colorPanel, 100L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    colorPanelShowing = false;
                    releaseBitmaps();
                    colorPanelMask.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The mask and colorPanelShowing are set at once, so handleBack can close the panel during its
     * slide-in.
     */
    private void showColorPanel(PolygonTemplate temp) {
        curTemplate = temp;
        this.colorPanelMask.setVisibility(View.VISIBLE);
        colorPanelShowing = true;
        if (colorPanel.getVisibility() == View.GONE) {
            SlibTransAnimation.slideInFromBottom(this.colorPanel, 100L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    /**
     * 根据颜色的Hex获取到int值的颜色
     */
    public int parseColor(String colorHex) {
        // Eight characters are read as full ARGB; any other length gets alpha ff added. "80ff0000"
        // gives 0x80ff0000, "00ff00" gives 0xff00ff00, and null or empty gives 0. Non-hex text
        // throws NumberFormatException.
        return colorHex != null && !colorHex.isEmpty() ? colorHex.length() == 8 ? (int) Long.parseLong(colorHex, 16) : 0xff << 24 | Integer.parseInt(colorHex, 16) : 0;
    }

    /**
     * Re-checks the buttons for the given indexes and derives the background, texture, effect,
     * alpha and font color for LongPage. With color 2 and texture 3 it gives colorValues[2],
     * textureResIds[3], textureEffects[2] and findAlpha(..., 2, 3).
     */
    private HashMap<String, Object> buildMixData(int index_color, int index_wenli, int index_high, String path_high) {
        for (int i = 0; i < colorButtons.size(); i++) {
            colorButtons.get(i).setCheck(false);
        }
        for (int i = 0; i < textureButtons.size(); i++) {
            textureButtons.get(i).setCheck(false);
        }

        int colorBg = parseColor(path_high);
        if (index_color != -1) {
            CircleButtonV2 tmpBtn = colorButtons.get(index_color);
            if (!tmpBtn.isChecked()) {
                tmpBtn.setCheck(true);
            }
        }
        if (index_wenli != -1) {
            CircleButtonV2 tmpBtn = textureButtons.get(index_wenli);
            if (!tmpBtn.isChecked()) {
                tmpBtn.setCheck(true);
            }
        }
        int wenliIndex = 0;
        String fontColor = null;
        String effStr = null;
        float effAlpha = -1.0f;
        // Without a texture, wenliIndex is -1. Without a color, the background stays as parsed
        // from path_high.
        if (index_wenli == 0 || index_wenli == -1) {
            if (index_color == -1) {
                wenliIndex = -1;
            } else {
                colorBg = colorValues[index_color];
                wenliIndex = -1;
                // A palette font color is applied only when the user has not set text colors and
                // the color is not the template's own color (index_high). Otherwise fontColor
                // stays null.
                if (!fontColorChanged && index_color != index_high) {
                    fontColor = fontColors[index_color];
                }
            }
        }
        if (index_wenli != 0 && index_wenli != -1) {
            if (index_color == -1) {
                effStr = textureEffects[0];
                effAlpha = WenliUtils.findAlpha(colorInfo, textureInfos, alphaInfos, 0, index_wenli);
            } else {
                colorBg = colorValues[index_color];
                if (!fontColorChanged && index_color != index_high) {
                    fontColor = fontColors[index_color];
                }

                effStr = textureEffects[index_color];
                effAlpha = WenliUtils.findAlpha(colorInfo, textureInfos, alphaInfos, index_color, index_wenli);
            }

            wenliIndex = textureResIds[index_wenli];
        }
        HashMap<String, Object> listMap = new HashMap<String, Object>();
        listMap.put("wenliIndex", wenliIndex);
        listMap.put("colorBg", colorBg);
        listMap.put("effAlpha", effAlpha);
        listMap.put("effStr", effStr);
        listMap.put("fontColor", fontColor);//首次进入时可能为null
        // Saved card selections are included only when loading from a template that is not on its
        // first entry.
        if (fromStyleBean && !TextTempInfo.isFirstEnter) {
            if (TextTempInfo.selCardInfos != null && TextTempInfo.selCardInfos.size() > 0) {
                listMap.put("selCardInfo", TextTempInfo.selCardInfos);
            }
        }
        if (TextTempInfo.headPic != null) {
            listMap.put("headPic", TextTempInfo.headPic);
        }
        if (TextTempInfo.qrcodePic != null) {
            listMap.put("qrcodePic", TextTempInfo.qrcodePic);
        }

        return listMap;
    }


    /**
     * For a first entry, the selection is reset to the template's own colors. The bgcolor is
     * matched against the palette and the texture is set to 0, except in mode 16388 when pages
     * already exist, where the current selection is kept.
     */
    private HashMap<String, Object> buildStyleMixData(StyleBean style) {
        if (basePage == null || puzzleMode != 16388 || ((LongPage) basePage).puzzlesFrame.puzzleView.getPuzzleDatas().size() < 1) {
            if (selColorIndex != -1) {
                CircleButtonV2 tmp = colorButtons.get(selColorIndex);

                selColorIndex = -1;
                tmp.setCheck(false);
            }
            for (int i = 0; i < colorButtons.size(); i++) {
                colorButtons.get(i).setCheck(false);
            }

            if (style.bgcolor != null && !style.bgcolor.equals("none")) {
                String path = style.bgcolor;
                int color = parseColor(path);
                // An exact match after parseColor is required: bgcolor "ff0000" becomes 0xffff0000
                // and selects the button with that value, which is also remembered as
                // highColorIndex.
                for (int i = 0; i < colorValues.length; i++) {
                    if (color == colorValues[i]) {
                        selColorIndex = i;
                        highColorIndex = i;
                        break;
                    }
                }
                // firstColorHex takes the template's hex even when no palette button matches, so
                // that color is still used as the background.
                firstColorHex = path;
                if (selColorIndex != -1) {
                    colorButtons.get(selColorIndex).setCheck(true);
                }
            }

            if (selTextureIndex != -1) {
                CircleButtonV2 tmp = textureButtons.get(selTextureIndex);
                selTextureIndex = -1;
                tmp.setCheck(false);
            }
            for (int i = 0; i < textureButtons.size(); i++) {
                textureButtons.get(i).setCheck(false);
            }
            selTextureIndex = 0;
            textureButtons.get(selTextureIndex).setCheck(true);

            if (colorTask != null) {
                colorTask.cancel(true);
                colorTask = null;
            }
        }

        // After this, isFirstEnter is false, so the next showPuzzle call uses buildMixData with
        // the selection stored here.
        TextTempInfo.colorIndex = selColorIndex;
        TextTempInfo.textureIndex = selTextureIndex;
        TextTempInfo.lastColorIndex = highColorIndex;
        TextTempInfo.firstColorHex = firstColorHex;
        TextTempInfo.colorChanged = false;
        TextTempInfo.isFirstEnter = false;
        HashMap<String, Object> listMap = new HashMap<String, Object>();
        if (TextTempInfo.selCardInfos != null && TextTempInfo.selCardInfos.size() > 0) {
            listMap.put("selCardInfo", TextTempInfo.selCardInfos);
        }
        if (TextTempInfo.headPic != null) {
            listMap.put("headPic", TextTempInfo.headPic);
        }
        if (TextTempInfo.qrcodePic != null) {
            listMap.put("qrcodePic", TextTempInfo.qrcodePic);
        }
        listMap.put("isSetTemple", isSetTemplate);
        isSetTemplate = false;
        return listMap;
    }

    /**
     * Loads a page with a given selection after checkImages passes. The header picture is the
     * first existing saved share-head file, or the default drawable. The selection and mode are
     * stored before showPuzzle runs.
     */
    public void loadPuzzleData(PuzzleData puzzleData, int index_color, int index_wenli, int index_high, String path_high, boolean colorChanged) {
        if (checkImages(puzzleData)) {
            puzzleMode = PuzzleMode.getModeFlag(puzzleData.styleBean.templatePreview.getTheme());

            rotationImgs = puzzleData.mRotationImg;
            styleBean = puzzleData.styleBean;

            //获取头像
            File headPicfile = new File(FileUtils.getSDPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
            File headSinafile = new File(FileUtils.getSDPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
            File headQzonefile = new File(FileUtils.getSDPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");


            if (puzzleData.mPolygonTemplate != null) {
                if (headPicfile.exists()) {
                    puzzleData.mPolygonTemplate.header_pic = headPicfile.getPath();
                } else if (headSinafile.exists()) {
                    puzzleData.mPolygonTemplate.header_pic = headSinafile.getPath();
                } else if (headQzonefile.exists()) {
                    puzzleData.mPolygonTemplate.header_pic = headQzonefile.getPath();
                } else {
                    puzzleData.mPolygonTemplate.header_pic = R.drawable.default_user_header;

                }
            }
            curTemplate = puzzleData.mPolygonTemplate;


            this.selColorIndex = index_color;
            this.selTextureIndex = index_wenli;
            this.highColorIndex = index_high;
            this.firstColorHex = path_high;
            // fontColorChanged is only ever set to true here and is never cleared, while
            // TextTempInfo.colorChanged takes the passed value as it is.
            if (colorChanged) {
                this.fontColorChanged = colorChanged;
            }

            TextTempInfo.colorIndex = index_color;    //记录上次选择的颜色值
            TextTempInfo.textureIndex = index_wenli;    //记录上次选择的质感
            TextTempInfo.lastColorIndex = index_high;//记录上次选择的颜色
            TextTempInfo.firstColorHex = this.firstColorHex;
            TextTempInfo.colorChanged = colorChanged;
            TextTempInfo.isFirstEnter = false;

            this.fromStyleBean = false;

            puzzleData.mPicNumber = puzzleData.mRotationImg.length;
            showPuzzle(puzzleData, puzzleMode, puzzleData.mTemplateInfo.mPolygonImageInfos);

            PLog.verbose("startby", "setImage() --OK");


        }
    }

    /**
     * Returns true when every needed picture path is usable. Null data or null images send the
     * user home with a toast. A missing style returns false silently. An empty path counts as a
     * blank slot, while a null path or a missing file fails.
     */
    private boolean checkImages(PuzzleData puzzleData) {
        boolean imagesOk = false;
        if ((puzzleData == null) || (puzzleData.mRotationImg == null)) {
            Toast.makeText(getContext(), "图片不存在，返回主页!", Toast.LENGTH_LONG).show();
            MainActivity.instance.backToHome();
        } else if ((puzzleData.styleBean == null) || (puzzleData.styleBean.templatePreview == null)) {
            return false;
        } else {
            int i = puzzleData.mRotationImg.length;

            // A picture count of 0 or below defaults to the number of images, and only the first
            // min(count, images) paths are checked.
            puzzleData.mPicNumber = puzzleData.mPicNumber > 0 ? puzzleData.mPicNumber : i;

            for (int j = 0; (j < i) && j < puzzleData.mPicNumber; j++) {
                if (puzzleData.mRotationImg[j].pic == null) {
                    Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();

                    MainActivity.instance.backToHome();
                    return false;
                }

                boolean picExists = new File(puzzleData.mRotationImg[j].pic).exists();
                if ((!puzzleData.mRotationImg[j].pic.equals("")) && (!picExists)) {
                    Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();

                    MainActivity.instance.backToHome();
                    return false;
                }
            }

            imagesOk = true;
        }

        return imagesOk;
    }

    /**
     * Entry point for a template chosen elsewhere. It records the cache path, may mark the data as
     * a temporary draft, and then either restores the draft or shows the template with the stored
     * selection.
     */
    public void loadTemplate(PuzzleData puzzleData, boolean useTempDraft) {
        TemplatePreviewDatas.clearOtherStyleBeans(puzzleData.styleBean.templatePreview);

        if (checkImages(puzzleData)) {

            if (puzzleData.styleBean != null && puzzleData.styleBean.templatePreview != null) {
                ModelManageUtils.cachePath = puzzleData.styleBean.templatePreview.getFile_tracking_id();
            }
            if (useTempDraft) {
                DraftBoxData.isDraft = true;
            }
            // A draft is loaded only on the first entry with isDraft set. The selection is then
            // copied back from TextTempInfo, which loadPuzzleData filled.
            if ((puzzleData.styleBean.templatePreview.draft != null) && TextTempInfo.isFirstEnter && DraftBoxData.isDraft) {
                DraftBoxData.draftName = puzzleData.styleBean.templatePreview.draft.name;
                loadDraft(puzzleData.styleBean, puzzleData.styleBean.templatePreview.draft.name, useTempDraft);

                this.selColorIndex = TextTempInfo.colorIndex;
                this.selTextureIndex = TextTempInfo.textureIndex;
                highColorIndex = TextTempInfo.lastColorIndex;
                firstColorHex = TextTempInfo.firstColorHex;
                fontColorChanged = TextTempInfo.colorChanged;
                puzzleData.styleBean.templatePreview.draft = null;
                TextTempInfo.fromDraft = true;
            } else {
                TextTempInfo.fromDraft = false;
                puzzleMode = PuzzleMode.getModeFlag(puzzleData.styleBean.templatePreview.getTheme());//获取模板使用风格信息
                styleBean = puzzleData.styleBean;
                rotationImgs = puzzleData.mRotationImg;// 模板图片设置
                fromStyleBean = true;
                // When this is not the first entry, the earlier selection comes back from
                // TextTempInfo before showPuzzle builds the mix map.
                if (!TextTempInfo.isFirstEnter) {
                    this.selColorIndex = TextTempInfo.colorIndex;
                    this.selTextureIndex = TextTempInfo.textureIndex;
                    highColorIndex = TextTempInfo.lastColorIndex;
                    firstColorHex = TextTempInfo.firstColorHex;
                    fontColorChanged = TextTempInfo.colorChanged;

                }

                showPuzzle(puzzleData, puzzleMode, null);// 设置图片实现拼图
            }
            curTemplate = puzzleData.mPolygonTemplate;
        }
    }

    //以下是按键监听
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key events are not handled here; back presses go through handleBack.
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    //释放截图和背景
    private void releaseBitmaps() {
        // Recycles the screenshot, blur and panel background bitmaps, clears the panel background
        // and empties the text editor list. The next editor or panel opening captures new bitmaps.
        BitmapUtils.recycleBitmap(screenBitmap);
        BitmapUtils.recycleBitmap(blurBitmap);
        BitmapUtils.recycleBitmap(colorPanelBgBitmap);
        if (colorPanel != null) {
            colorPanel.setBackgroundDrawable(null);
        }
        textEditText.refreshListItems((PolygonTemplate) null, (Rect) null);
    }
}
