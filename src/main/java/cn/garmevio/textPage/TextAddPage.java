/*
 * Shows a photo scaled by a given factor between a top bar and a bottom bar, lets the user add and
 * edit text items on it, then draws the texts into a freshly decoded copy of the image and saves
 * it as a new photo. init must be called first: loadBitmap decodes and scales the picture and
 * decides whether it is taller than the space between the bars, and initView builds every view
 * from those results around a TextAddLayout that holds the photo and the texts. Selecting a text
 * may first shift that layout with an animation; then two screenshots are handed to the
 * WaterAddEditText overlay and the keyboard is shown, and the input listener pushes each edit back
 * into textLayout.content. Saving decodes and draws on a worker thread, writes the file on the
 * main thread, passes the new path and scale to the previous page and goes back.
 */
package cn.garmevio.textPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Constant;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

/**
 * 编辑照片文本页面
 * 思路：
 * 1、加载照片并按比例缩放。
 * 2、在缩放好的照片上，提供可拖动文本功能。
 * 3、完成添加文本后，将可拖动文本，绘制到图片里，并且生成新的图片。
 */
public class TextAddPage extends FrameLayout implements IPage {

    private String tag = this.getClass().getName();
    //页头部
    private RelativeLayout topBar;        //定义头部声明变量
    private ImageButton backBtn;            //头部返回按钮
    private TextView titleText;                //文本
    private ImageButton saveBtn;            //保存
    //主体layout
    private FrameLayout photoLayout;
    //原图宽高
    private int originalHeight;
    /**
     * Full-size dimensions of the decoded file, taken before scaling; save() passes them to
     * MyBitmapFactoryV2.getMaxImageSize to choose the decode size of the final image.
     */
    private int originalWidth;
    //照片bitmap
    private Bitmap photoBitmap;
    /**
     * Assigned on the save worker thread and recycled inside saveBitmap once written.
     */
    private Bitmap resultBitmap;              //最终生成图片
    //底部布局
    private ImageButton addTextBtn;                //添加文本
    private TextView addTextLabel;
    //文本显示编辑模块
    private RelativeLayout inputLayout;
    private WaterAddEditText editText;
    //顶部栏高度
    private int topBarHeight = 0;
    //底部
    private int bottomBarHeight = 0;
    //照片区域底部预留高度
    private int photoBottomSpace = 0;
    //缩放后照片宽高
    private int photoWidth;
    /**
     * Size of the scaled photo; both stay 0 when decoding fails, and they size the TextAddLayout
     * and place new default texts.
     */
    private int photoHeight;
    //照片是否超过总体高度
    private boolean isOverHeight = false;
    private TextAddLayout textLayout;
    private String imagePath;
    /**
     * Not used for drawing here; it is handed back to the previous page together with the saved
     * path.
     */
    private float scaleLevel;
    /**
     * Set by saveBitmap to the written file, or to null when writing fails; save() reads it to
     * choose the success or failure branch.
     */
    private String savedPath;
    private ImageButton downBtn;

    /**
     * At most one dialog is kept: save() dismisses any earlier one before showing a new one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Both snapshots are taken in showInput and live until releaseSnapshots recycles them, which
     * happens after the restore animation, before saving, after a failed save and on close.
     */
    private Bitmap bottomSnapshot = null;
    private Bitmap screenSnapshot = null;        //屏幕快照

    /**
     * Only this constructor switches the view to a software layer; the two attribute constructors
     * keep the default layer type.
     */
    public TextAddPage(Context context) {
        super(context);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public TextAddPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextAddPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private StyleBean styleBean;//风格包
    /**
     * Bound to the main looper so that runnables posted from the save worker thread touch views on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean shiftAnimated = false;//拼图超过最大容器高度，下移动画结束状态标志

    /**
     * 初始化
     *
     * @param path      图片路径
     * @param selfLevel 缩放比例
     * @param bean      风格包
     */
    public void init(String path, float selfLevel, StyleBean bean) {
        this.imagePath = path;
        this.scaleLevel = selfLevel;
        this.styleBean = bean;
        // loadBitmap has to run before initView, which reads photoWidth, photoHeight, isOverHeight
        // and photoBottomSpace that loadBitmap fills in.
        loadBitmap(path, selfLevel);
        initView();
    }

    private void loadBitmap(String path, float level) {
        // ShareData must be initialised before scaleSize and screenHeight are read below.
        ShareData.init(getContext());
        topBarHeight = ShareData.scaleSize(74);
        bottomBarHeight = ShareData.scaleSize(83);

        // RGB_565 stores two bytes per pixel and no alpha, which halves the memory of the
        // full-size decode compared with ARGB_8888.
        Bitmap tempBitmap = MyBitmapFactoryV2.decodeFileWithConfig(path, Bitmap.Config.RGB_565);
        if (tempBitmap != null) {
            originalHeight = tempBitmap.getHeight();
            originalWidth = tempBitmap.getWidth();
            Matrix matrix = new Matrix();
            // The same factor is applied to both axes, so a 2000x3000 file at level 0.5 becomes a
            // 1000x1500 display bitmap.
            matrix.setScale(level, level);
            photoBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
        }
        // Only the scaled copy is kept for display; the full decode is recycled unless it is that copy (level 1).
        if (tempBitmap != null && tempBitmap != photoBitmap && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
        if (photoBitmap != null) {
            photoWidth = photoBitmap.getWidth();
            photoHeight = photoBitmap.getHeight();

            // Example: with a 1280-pixel screen, a 100-pixel top bar and a 110-pixel bottom bar
            // the limit is 1070, so a 1200-pixel-high scaled photo sets isOverHeight and the photo
            // area then reaches under the bottom bar.
            if (photoBitmap.getHeight() > ShareData.screenHeight - topBarHeight - bottomBarHeight) {
                isOverHeight = true;
                photoBottomSpace = 0;
            } else {
                isOverHeight = false;
                photoBottomSpace = bottomBarHeight;
            }
        }
    }

    private void initView() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        setBackgroundResource(R.drawable.puzzle_bg);

        //初始化顶部layout
        topBar = new RelativeLayout(getContext());
        // The bar background is tiled horizontally so it fills any screen width.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        topBar.setLayoutParams(params);
        addView(topBar);

        //返回按钮
        backBtn = new ImageButton(getContext());
        backBtn.setButtonImage(R.drawable.topbarback, R.drawable.topbarbackhover);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.leftMargin = ShareData.scaleSize(10);
        params1.topMargin = ShareData.scaleSize(3);
        backBtn.setLayoutParams(params1);
        topBar.addView(backBtn);
        // All buttons share one listener, which tells them apart by identity and applies a common
        // click delay.
        backBtn.setOnClickListener(clickListener);

        //文本
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(Color.WHITE);
        titleText.setText("文本");
        RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        temp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(temp);
        topBar.addView(titleText);

        //保存按钮
        saveBtn = new ImageButton(getContext());
        saveBtn.setButtonImage(R.drawable.topbarsave, R.drawable.topbarsavehover);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.rightMargin = ShareData.scaleSize(15);
        params2.topMargin = ShareData.scaleSize(3);
        saveBtn.setLayoutParams(params2);
        topBar.addView(saveBtn);
        saveBtn.setOnClickListener(clickListener);

        //照片layout  总的高度减去底部布局高度
        photoLayout = new FrameLayout(getContext());
        // Height example: when the photo fits, the area is screenHeight minus both bars; when it
        // is over height, photoBottomSpace is 0 and the area runs from below the top bar to the
        // bottom of the screen.
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ShareData.screenWidth, ShareData.screenHeight - topBarHeight - photoBottomSpace);
        params4.gravity = Gravity.LEFT | Gravity.TOP;
        params4.topMargin = topBarHeight;
        if (!isOverHeight) {
            params4.bottomMargin = bottomBarHeight;
        }
        photoLayout.setLayoutParams(params4);
        // Inserted at index 0 so that it is drawn first and the top and bottom bars, added as
        // later children, stay on top of the photo.
        addView(photoLayout, 0);

        //底部layout
        FrameLayout.LayoutParams temp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        temp2.gravity = Gravity.BOTTOM;
        temp2.bottomMargin = Utils.toPixel(10);
        FrameLayout bottomFm = new FrameLayout(getContext());
        addView(bottomFm, temp2);
        RelativeLayout.LayoutParams temp1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        RelativeLayout bottom = new RelativeLayout(getContext());
        bottomFm.addView(bottom, temp1);
        //文本向下按钮
        RelativeLayout.LayoutParams temp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        temp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downBtn = new ImageButton(getContext());

        // The down button is offered only when the photo is taller than the area between the bars;
        // TextAddLayout can later change its visibility through setVisibilty.
        if (isOverHeight) {
            downBtn.setVisibility(View.VISIBLE);

        } else {
            downBtn.setVisibility(View.GONE);

        }
        downBtn.setButtonImage(R.drawable.puzzlesplicechoosebg, R.drawable.photosplicechoosebg);
        // downBtn and addTextBtn are both centred horizontally in the same RelativeLayout, so they
        // overlap; addTextBtn is added later and is drawn over it.
        bottom.addView(downBtn, temp5);
        downBtn.setOnClickListener(clickListener);


        //添加文本
        RelativeLayout.LayoutParams temp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        temp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addTextBtn = new ImageButton(getContext());
        // The id 1 is what the BELOW rule for the label refers to, so changing one requires
        // changing the other.
        addTextBtn.setId(1);
        addTextBtn.setButtonImage(R.drawable.shareview_word_normal, R.drawable.shareview_word_highlight);
        bottom.addView(addTextBtn, temp3);
        addTextBtn.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams temp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        temp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        temp4.addRule(RelativeLayout.BELOW, 1);


        addTextLabel = new TextView(getContext());
        addTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        addTextLabel.setTextColor(Color.WHITE);
        addTextLabel.setText("添加文本");

        addTextLabel.setOnClickListener(clickListener);
        bottom.addView(addTextLabel, temp4);


        //输入布局
        FrameLayout.LayoutParams temp6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        inputLayout = new RelativeLayout(getContext());
        // The overlay covers the whole page; a tap on it outside the edit box reaches
        // clickListener and closes the input.
        inputLayout.setOnClickListener(clickListener);
        inputLayout.setVisibility(GONE);
        addView(inputLayout, temp6);
        RelativeLayout.LayoutParams temp7 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The edit box sits at the bottom of the overlay, just above where the soft keyboard
        // appears.
        temp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editText = new WaterAddEditText(getContext());
        editText.setId(1001);
        editText.setOnInputListener(inputListener);


        inputLayout.addView(editText, temp7);

        //初始化中间容器
        RelativeLayout.LayoutParams temp8 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout receives the scaled bitmap and its size, so text positions are in
        // scaled-photo coordinates until save() draws them on a larger decode.
        textLayout = new TextAddLayout(getContext(), photoWidth, photoHeight, photoBitmap, imagePath, isOverHeight);
        textLayout.setCallback(new TextAddLayout.ControlCallback() {
            @Override
            public void onTextSelected(final TextInfo info) {
                TongJi.trackEvent("拼图制作/进入编辑文字");
                // A zero ratio means no shift is needed and the input opens at once.
                final float secondOffset = textLayout.getOffsetRatio();
                if (secondOffset != 0.0f) { //拼图超过最大容器高度，需要下移动画
                    if (isOverHeight) { //判断动画是否需要执行过
                        // For an over-height photo the layout is animated only if it reports it
                        // can scroll by the offset; otherwise the scroll view is moved directly
                        // and the input opens without animation.
                        shiftAnimated = textLayout.canScrollBy(secondOffset);
                        if (shiftAnimated) {
                            startShiftAnimation(secondOffset, info);
                        } else {
                            textLayout.setScollViewY(secondOffset);
                            showInput(info);
                        }

                    } else {
                        // When the photo fits on screen a non-zero offset always goes through the
                        // shift animation.
                        startShiftAnimation(secondOffset, info);
                    }
                } else {
                    showInput(info);
                }

            }

            @Override
            public void onClick() {
                // A tap on the photo area closes the input overlay and the keyboard but leaves the
                // text as it is.
                inputLayout.setVisibility(GONE);
                hideKeyboard();
            }

            @Override
            public void setVisibilty(int visibility) {
                downBtn.setVisibility(visibility);
            }
        });

        // refresh runs before the layout is attached to photoLayout.
        textLayout.refresh();
        photoLayout.addView(textLayout, temp8);

    }


    /**
     * 下移动画
     *
     * @param secondOffset 距离底部第二拼图的偏移量
     * @param info         文本相关信息
     */
    private void startShiftAnimation(final float secondOffset, final TextInfo info) {
        // Moves textLayout by the offset over 200 ms; the input opens only once the movement has
        // finished, so the snapshots capture the shifted position.
        SlibTransAnimation.shiftBy(textLayout, 200L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showInput posts again on its own, so the input opens two main-thread turns after
                // the animation ends.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInput(info);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, secondOffset);
    }

    /**
     * 显示添加文本的区域
     *
     * @param info 文本相关信息
     */
    private void showInput(final TextInfo info) {
        // Posting lets the pending layout pass run before the screenshots are taken.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both screenshots are taken while the overlay is still hidden, so they show the
                // page and not the edit box; the order of the next steps (text, focus, background,
                // then visible, then reset, templates and text info) is kept as it stands.
                bottomSnapshot = getBottomSnapshot();
                screenSnapshot = getScreenSnapshot();
                editText.setText(info.text);
                editText.focusEditText();
                editText.setBackgroundImage(bottomSnapshot, screenSnapshot);
                inputLayout.setVisibility(VISIBLE);
                editText.reset();
                editText.reloadTemplates();
                editText.applyTextInfo(info);
                showKeyboard();
            }
        });

    }


    public void save() {
        // Any dialog from an earlier attempt is dismissed before a new one is shown, so only one
        // is ever on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在保存...");
        progressDialog.show();

        // Decoding the large image and drawing the texts run off the main thread; only the file
        // write and the navigation are posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 重点：计算这次需要的采样率
                int imageSize = MyBitmapFactoryV2.getMaxImageSize(false, originalWidth, originalHeight);
                Bitmap bitmap = MyBitmapFactoryV2.decodeFileScaled(imagePath, imageSize);
                // The texts, placed on the scaled photo, are drawn onto this larger decode; the
                // result is kept in resultBitmap for the main-thread step.
                resultBitmap = textLayout.content.drawTextsOnBitmap(bitmap);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // saveBitmap sets savedPath and recycles resultBitmap, so the bitmap
                        // cannot be used after this call.
                        saveBitmap(imagePath, resultBitmap);
                        if (savedPath != null) {
                            textLayout.content.clearAll();
                            textLayout.content.releaseBitmaps();

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // The slot of the page below (the save page it returns to, rebuilt
                            // from it) receives {savedPath, scaleLevel}. A new two-element array
                            // is made only when nothing was stored there yet.
                            Object[] objs = MainActivity.instance.getPageParams(MainActivity.instance.peekPreviousPageId());
                            if (objs == null) {
                                objs = new Object[2];
                            }
                            objs[0] = savedPath;
                            objs[1] = scaleLevel;
                            MainActivity.instance.savePageParams(MainActivity.instance.peekPreviousPageId(), objs);

                            MainActivity.instance.onBackPressed();

                        } else {
                            // Clearing the flag lets the save button work again after a failed
                            // write.
                            isSaved = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                // The snapshots are released only within the dialog branch, i.e.
                                // when a dialog is still showing.
                                releaseSnapshots();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Writes bitmap as a new file in DCIM/Camera and returns its path, or null when the write
     * fails; the bitmap is recycled whenever it is non-null, and a null bitmap leaves savedPath
     * unchanged.
     */
    public String saveBitmap(String file, Bitmap bitmap) {
        if (bitmap != null) {
            String filename = Utils.makePhotoName(getContext());
            // The Camera folder is created on first use; mkdirs also creates missing parent
            // folders.
            String newPath = Utils.getSdcardPath() + "/DCIM/Camera";
            File cameraDir = new File(newPath);
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            // savedPath is set before writing so that writeImage gets the full target path; the
            // failure branch resets it to null.
            savedPath = newPath + "/" + filename;
            int saveRet = ImageUtils2Java.writeImage(bitmap, 100, savedPath);
            // A return value of 0 is taken as success; any other value counts as a failed write.
            if (saveRet == 0) {
                //删除原文件
                String[] mediaDatas = {file};
                try {
                    // Removes the media store row whose DATA column equals the source path; any
                    // exception is printed and ignored, so the new file is still scanned.
                    getContext().getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", mediaDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scanning adds the new file to the media store so galleries can list it.
                Utils.scanFile(getContext(), savedPath);
            } else {
                savedPath = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return savedPath;
    }

    /**
     * 弹出系统键盘
     */
    private void showKeyboard() {
        // Posted to the view's queue so the keyboard is requested after the pending focus and
        // visibility changes have been applied.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    // SHOW_FORCED asks for the keyboard even though it was not opened by a direct
                    // touch on the edit box.
                    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
    }

    private void hideKeyboard() {
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The page's own window token is used, so this works whichever child has focus.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });

    }

    /**
     * Forwards each change from the edit overlay to the selected text in textLayout.content; every
     * callback except onTextChanged, onHint and onKeyboardVisibility also controls the keyboard.
     */
    OnInputListener inputListener = new OnInputListener() {
        @Override
        public void onStart() {
            String text = editText.getTextString();
            textLayout.content.setText(text);
            if ("".equals(text)) {
                // An empty string removes the selected text instead of keeping an invisible item.
                textLayout.content.removeSelected();//隐藏
            }

            hideKeyboard();
            inputLayout.setVisibility(GONE);
            // Moves the layout back from any shift made when the text was selected; the snapshots
            // are released when that animation ends.
            restoreAnimation();
        }

        @Override
        public void onTextChanged(String str) {
            // Keeps the overlay visible while typing and mirrors each change into the selected
            // text immediately.
            inputLayout.setVisibility(VISIBLE);
            textLayout.content.setText(str);
        }

        @Override
        public void onFinish() {
            hideKeyboard();
        }

        @Override
        public void onSizeChanged(float size) {
            // Changing the size hides the keyboard so the result can be seen on the photo.
            textLayout.content.setSize(size);
            hideKeyboard();
        }

        @Override
        public void onTextConfirmed(String font, boolean isDownload) {
            textLayout.content.setFont(font);
            hideKeyboard();
        }

        @Override
        public void onHint(String color) {
            // Only the colour of the selected text changes; the keyboard is left as it is.
            textLayout.content.setColor(color);
        }

        @Override
        public void onCancel() { //点击输入框后回调
            // Fired when the input box is tapped; it brings the keyboard back.
            showKeyboard();
        }

        @Override
        public void onKeyboardVisibility(boolean visible) {
            // The keyboard's visibility is passed straight to setDownFont.
            textLayout.content.setDownFont(visible);
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        // One flag for all buttons: a click is accepted only if no view of this page was clicked
        // in the last 1500 ms.
        boolean clickAllowed = true;

        @Override
        public void onClick(View view) {
            if (clickAllowed) {
                clickAllowed = false;
                // Example: taps at 0 ms and 800 ms run only the first; a tap at 1600 ms runs again
                // because the flag was reset at 1500 ms.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickAllowed = true;
                    }
                }, 1500);
                if (view == backBtn) {
                    //返回按钮
                    MainActivity.instance.onBackPressed();
                }
                if (view == saveBtn) {

                    //保存按钮
                    if (!isSaved) { //防止重复保存
                        // Releasing the snapshots first frees memory before the large decode in
                        // save().
                        releaseSnapshots();
                        save();
                        // The flag is set after save() returns, but save's failure step is posted
                        // to the main thread, so it always runs later and can reset the flag.
                        isSaved = true;
                    }
                }
                if (view == addTextBtn || view == addTextLabel || view == downBtn) {
                    // 添加文本按钮

                    if (isOverHeight) {
                        // For an over-height photo the new text is placed relative to the current
                        // scroll position so it lands in the visible part; e.g. a scrollY of 900
                        // and a 1200-pixel screen put it at y = 1100.
                        textLayout.content.addText("你好·时光", photoWidth / 6, textLayout.scrollView.getScrollY() + Utils.getScreenHeight() / 6);
                    } else {
                        // Example: a 720x960 scaled photo gets the default text at (120, 160).
                        textLayout.content.addText("你好·时光", photoWidth / 6, photoHeight / 6);
                    }

                    // The layout is redrawn at once so the added text appears without waiting for
                    // another change.
                    textLayout.content.requestRedraw();
                }
                if (view == inputLayout) {
                    //输入布局
                    //如果text为空 让textview隐藏
                    if (editText.getTextString().equals("")) {
                        textLayout.content.removeSelected();
                    }
                    inputLayout.setVisibility(GONE);
                    hideKeyboard();
                    // Closing by tapping outside restores the shift and releases the snapshots, as
                    // onStart does.
                    restoreAnimation();

                }
            }

        }
    };

    private boolean isSaved = false;


    private Bitmap getBottomSnapshot() {
        // Takes a full screenshot and keeps only a strip at its bottom; the full shot is recycled
        // once the strip is cut out.
        Bitmap temp = ScreenCutUtils.takeScreenShot((Activity) getContext());
        // Example: on a 720x1280 screenshot, if marginLarge plus marginSmallest is 100, the strip
        // is 720x100 starting at y = 1180.
        Bitmap tempBgBitmap = Bitmap.createBitmap(temp, 0, temp.getHeight() - Constant.marginLarge - Constant.marginSmallest, temp.getWidth(), Constant.marginLarge + Constant.marginSmallest);

        if (temp != null && !temp.isRecycled()) {
            temp.recycle();
        }
        return tempBgBitmap;
    }


    private Bitmap getScreenSnapshot() {

        // A second full screenshot, kept as a whole for the edit overlay's background.
        return ScreenCutUtils.takeScreenShot((Activity) getContext());
    }


    /**
     * 偏移复位动画，结束后释放快照
     */
    public void restoreAnimation() {
        // The current offset ratio is read so shiftBack undoes the same distance that shiftBy
        // moved.
        float offset = textLayout.getOffsetRatio();
        SlibTransAnimation.shiftBack(textLayout, 200L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshots are released only after the layout is back in place.
                releaseSnapshots();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, offset);

    }

    /**
     * 释放内存
     */
    private void releaseSnapshots() {

        // Each snapshot is recycled only if present and not yet recycled, so calling this more
        // than once does no harm.
        if (bottomSnapshot != null && !bottomSnapshot.isRecycled()) {
            bottomSnapshot.recycle();
            bottomSnapshot = null;
        }
        if (screenSnapshot != null && !screenSnapshot.isRecycled()) {
            screenSnapshot.recycle();
            screenSnapshot = null;
        }
        // The edit box received these snapshots in showInput, so its image cache is cleared along
        // with them.
        editText.clearImageCache();


    }


    /**
     * Each of these lifecycle and key hooks does nothing and returns false.
     */
    @Override
    public boolean handleBack() {

        return false;
    }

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
    public void onClose() {
        // All memory is released when the page is closed.
        release();
    }

    @Override
    public void onRestore() {

    }

    /**
     * 回收内存
     */
    private void release() {
        // Snapshots and the scaled photo are recycled first, then the texts and their bitmaps in
        // textLayout.content are cleared.
        releaseSnapshots();
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        textLayout.content.clearAll();
        textLayout.content.releaseBitmaps();
        // After this, textLayout is null, so release has to be the last call into the page.
        textLayout = null;
        // Every listener set in initView is detached so no callback can reach the released views.
        editText.setOnInputListener(null);
        backBtn.setOnClickListener(null);
        saveBtn.setOnClickListener(null);
        addTextBtn.setOnClickListener(null);
        inputLayout.setOnClickListener(null);
        addTextLabel.setOnClickListener(null);
        downBtn.setOnClickListener(null);
    }


}
