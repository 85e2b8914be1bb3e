/*
 * Lays a set of photos into the polygon cells of a PolygonTemplate inside an Android View. The
 * cells sit between a tiled texture or plain colour and a background below, and a foreground,
 * overlay, variable-foreground, text, watermark, QR-code, header and card layers above. Setting
 * the template and images fills imageInfos. A size change sets bounds and starts a load thread
 * that runs refreshBitmaps under lock; it decodes the layers, then starts a loader thread for each
 * cell's photo and effect bitmap, and handler2 messages redraw on the main thread.
 * dispatchTouchEvent hit-tests the polygons to pan, pinch, swap and report taps, and renderPuzzle
 * redraws everything from the source files at output size.
 */
package cn.garmevio.business.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.ImgEffect;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.image.filter;
import cn.garmevio.utils.ArrayListToDeepClone;
import java.io.IOException;
import java.io.InputStream;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Time2StringUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import cn.garmevio.cardpage.CardResource;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.graphics.Region;

/**
 * Several threads touch these fields: the main thread, the load thread started by startLoading and
 * the loader thread started by refreshBitmaps. refreshBitmaps finishes the layers and sets
 * bitmapsReady before the per-cell loader begins, and bitmapCache is only changed while holding
 * its own monitor.
 */
public class PolygonPuzzlesView extends View
{
    private final int anchorMode = 1000;

    /**
     * Turned on when a tap selects a cell and a listener is set. It goes back off when
     * timerListener fires for the timer started with 150. While it is on, onDraw draws the
     * selected cell inset by 10 dp.
     */
    public boolean editable = false;
    /**
     * Tag under which every bitmap this view creates is registered with XqBitmapManager, so
     * releaseBitmaps can drop them all at once with releaseByTag.
     */
    private final String cacheTag = PolygonPuzzlesView.class.getSimpleName();
    // View尺寸
    public Rect bounds;
    // 选中框的索引
    private int selectedIndex = -1, lastIndex = -1;
    // 图片缓存
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Index of the cell whose sharper crop loadImage last stored in bitmapCache. onDraw recrops
     * the active cell from its preview while this differs from activeIndex. Zooming, rotating and
     * a new touch set it to -1, so the next frame recrops at once instead of showing an outdated
     * crop.
     */
    private int currentIndex2 = -1;
    /**
     * While true, onDraw draws nothing and loadImage discards its result instead of caching it.
     * renderPuzzle sets it to false when it finishes or cannot allocate its output.
     */
    private boolean isDrawing = false;
    /**
     * One entry per photo, indexed like template.polygons. The code uses effectIndex and
     * effectAlpha as the photo's x and y offset inside its cell, selectedIndex as the effect id
     * and layerIndex as the effect blend amount. bitmap is the decoded preview and maskBitmap the
     * effect-processed copy of it.
     */
    public PolygonImageInfoV2[] imageInfos;
    // 当前模板
    private PolygonTemplate template;
    /**
     * margin is subtracted from the preview decode size in loadImageInfo and grows by 10 for each
     * shrink step of the memory loop in refreshBitmaps. baseSize is the reference length for
     * texture tiles: tiles are scaled by the longer view side divided by it, so at 2048 a view
     * whose longer side is 1024 draws them at half size.
     */
    private int margin, baseSize = 2048;
    /**
     * Extra scale for the tiled texture on top of the baseSize ratio. refreshBitmaps sets it to
     * the texture's original width over the mixed bitmap's width; setEffectParams sets it
     * directly.
     */
    private float mixScale = 1.0f;
    /**
     * False while refreshBitmaps rebuilds layers. Until it is true again, onDraw returns early and
     * touches go straight to the superclass.
     */
    private boolean bitmapsReady = false;
    /**
     * Caps the longer side of the crops built by loadImage, ends the shrink loop in
     * refreshBitmaps, and gives the side length of the per-image memory estimate in
     * hasEnoughMemory; setOutputSize changes it.
     */
    private int baseSize2 = 640;
    /**
     * Cell hit at ACTION_DOWN. It receives panning and pinching until the next down, and is -1
     * when the finger landed outside every cell.
     */
    private int activeIndex = -1;
    /**
     * During a one-finger move, this is the cell under the finger when that is not the active
     * cell; otherwise it is -1. onDraw insets and outlines that cell, and draws the overlay at
     * half alpha while this is set.
     */
    private int dragIndex = -1;
    /**
     * Bound to the looper of the thread that constructs the view; scheduleLoad posts
     * delayedRunnable on it.
     */
    private Handler handler = new Handler();
    private PolygonHeaderInfo headerInfo;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private SignatureInfo[] signatureInfos;
    private PolygonCardInfo[] polygonCardInfos;
    private PolygonVarFgInfo[] varFgInfos;
    /**
     * Template background from tempDataA, drawn stretched over bounds above the texture.
     */
    private XqBitmap backgroundBitmap = null;
    /**
     * Tiled texture drawn first; when it is null onDraw fills with template.clrBackground instead.
     */
    private XqBitmap backgroundBitmap2 = null;
    /**
     * Foreground built by makeMaskBitmap or handed in through setOverlayBitmap and
     * setEffectParams. It is drawn at the view origin over the cells, and while it exists the
     * green drag outline is not drawn.
     */
    private XqBitmap foregroundBitmap = null;
    private XqBitmap frameBitmap = null;
    private Object holderW, holderX;
    private boolean viewReady;
    private String currentText;
    /**
     * Id of the running selection timer. It is cancelled before a new one starts, so only the
     * latest tap's timer clears editable.
     */
    private int timerId;
    // 时间
    Calendar calendar = Calendar.getInstance();
    /**
     * Day, month and year taken once when the view is built; adding 1 turns Calendar's 0-based
     * month into 1 to 12.
     */
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH),
            currentMonth = calendar.get(Calendar.MONTH) + 1,
            currentYear = calendar.get(Calendar.YEAR);
    // 拖动
    private int downX = 0, downY = 0;
    /**
     * Finger span when a pinch starts, taken as the larger of the x and y distances between the
     * two pointers. The current span divided by it gives the zoom factor.
     */
    private int moveCount = 0;
    /**
     * The cell's scale when the pinch started; each move multiplies it by the span ratio.
     */
    private float pinchStartScale = 0.0f;
    /**
     * isDragging marks a pinch in progress and isDragging2 a one-finger pan. isClick stays true
     * until a pan moves more than 5 pixels or a second finger lands. isCanDown false limits a tap
     * to selecting an image, skipping the text, card, QR, signature and header checks.
     */
    private boolean isDragging = false, isDragging2 = false, isClick = false, isCanDown = true;
    /**
     * Time of the last accepted tap per target; a tap within 1000 ms of the previous one on the
     * same target is dropped. downTime is for text, lastHitTime for the header and animStartTime
     * for cards.
     */
    private long downTime = 0, lastHitTime = 0, animStartTime = 0, animTime = 0;
    /**
     * pressX holds the y offset taken at the start of a pan or pinch, paired with sampleCount for
     * x. pivotDx and pivotDy place the pinch midpoint relative to the photo's origin, so zooming
     * keeps that point still.
     */
    private int pressX, pivotDx, pivotDy,
            currentIndex, downIndex = -1, dragIndex2 = -1;
    /**
     * Angle from angleBetween, taken when a pinch starts.
     */
    private float startAngle; //起始角度
    /**
     * Time of the last accepted signature tap, for the same 1000 ms filter.
     */
    private long lastDrawTime = 0;

    /**
     * Photo count from the last setImages or restoreImages; hasEnoughMemory uses it to decide
     * whether the crop cache is enabled.
     */
    private int imageCount = 0;
    // 裁剪回调
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack()
    {
        // Receives the crop chosen for the header after openPhotoPicker and ClipPage; a null
        // bitmap changes nothing.
        @Override
        public void onClipped(final Bitmap bitmap)
        {
            if (bitmap != null) {
                // The crop is scaled to clipRect, which must be set before this callback runs,
                // before the worker that recycles it starts.
                Bitmap small = BitmapFactoryUtils.scaleToFitCenter(bitmap, clipRect.width(), clipRect.height(), Bitmap.Config.RGB_565);
                // The full crop is written to a fixed file on a worker thread, and the path is
                // stored in headerInfo and template, so renderPuzzle and a later refreshBitmaps
                // read the new picture. The file is overwritten on every header change, and the
                // crop is recycled after saving.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        ImageUtils2Java.saveImage(bitmap, 100, file.getPath());
                        // headerInfo is non-null here: the header tap that leads to this callback
                        // is only detected after refreshBitmaps has created it from the template's
                        // header fields.
                        synchronized (headerInfo) {
                            headerInfo.data = file.getPath();
                            template.header_pic = file.getPath();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }).start();
                // The old header bitmap is released before it is replaced.
                XqBitmapManager.recycleBitmap(headerInfo.bitmap);
                // The fitted copy becomes the on-screen header at once, while the file may still
                // be being written.
                headerInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, small);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setActive(true);
                }
                invalidate();
            }
        }
    };
    /**
     * Size of the header polygon's bounding box with its origin at 0,0, set by loadHeaderBitmap.
     * The crop callback fits the new picture into it, so the header must have loaded once before a
     * crop arrives.
     */
    private Rect clipRect;

    /**
     * Time of the last accepted picker result.
     */
    private long lastPickTime = 0;
    PhotoPickerPage photoPicker;
    /**
     * Receives paths from the photo picker opened by a header tap. It hands the first one, with
     * its rotation read from the file, to a ClipPage overlay whose result goes to clipCallback.
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
    {
        @Override
        public void onImagesChosen(String channel, String[] img, StyleBean style)
        {
            Calendar cal = Calendar.getInstance();
            long cur = cal.getTimeInMillis();
            // A second result within 1000 ms of the last accepted one is ignored, so one pick
            // opens one clip page.
            long elapsed = cur - lastPickTime;
            // 1秒内重复选图不处理
            if (elapsed > 1000) {
                lastPickTime = cur;
                if (img != null) {
                    if (img.length > 0) {
                        RotationImg item = new RotationImg();
                        item.pic = img[0];
                        item.rotation = Utils.getImageRotation(img[0]);
                        ClipPage clipPage = new ClipPage(getContext());
                        // Taking the screenshot requires the context to be an Activity; the cast
                        // fails otherwise.
                        clipPage.setupPage(ScreenCutUtils.getScreenShot((Activity) getContext()), item, clipCallback);
                        MainActivity.instance.showOverlayPage(clipPage);
                    }
                }
            }
        }
    };
    /**
     * True only inside swapImages; while it is set, setImageEffect recycles the bitmap it is given
     * and ignores it.
     */
    private boolean isLoading = false;
    /**
     * Cell index that the next run of delayedRunnable rebuilds. scheduleLoad overwrites it, so
     * only the latest request survives.
     */
    private int pendingImageIndex = 0;

    /**
     * Each zoom step reposts this with a 500 ms delay and removes the previous post. A burst of
     * zoom taps therefore leads to a single rebuild of the last cell, 500 ms after the final tap.
     */
    private Runnable delayedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadPageAsync(pendingImageIndex);
        }
    };
    /**
     * Every load thread takes this before calling refreshBitmaps, so layer rebuilds never overlap
     * even when startLoading is called several times in a row.
     */
    private Object lock = new Object();
    /**
     * Most recent load thread. It is cleared on the main thread when that load finishes, and
     * interrupted by releaseBitmaps.
     */
    private Thread loadThread = null;
    /**
     * True while AsynchronousLoadPicRunnable decodes photos. Meanwhile onDraw neither reads nor
     * fills bitmapCache and recrops each cell every frame from whatever preview is loaded.
     */
    private boolean initialized = false;

    // 25：重绘；26：释放缓存并重新布局
    private Handler handler2 = new Handler(Looper.getMainLooper())
    {
        // Runs on the main looper, so worker threads send these messages instead of touching the
        // view directly.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 25) {
                // Removing queued 25 messages merges the many redraw requests the loader sends
                // into one invalidate.
                removeMessages(25);
                invalidate();
            } else if (msg.what == 26) {
                // Message 26 comes at the end of a photo load. The old crops are thrown away so
                // cells are recropped from the new previews, and a relayout follows.
                recycleBitmapCache();
                requestLayout();
            }
        }
    };
    /**
     * Thread running AsynchronousLoadPicRunnable; refreshBitmaps starts a new one only when this
     * is null or has finished.
     */
    private Thread asyncThread = null;

    /**
     * Fires once per selection: it clears editable, posts a redraw that works from any thread, and
     * cancels its own timer.
     */
    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
    {
        @Override
        public void onTimer()
        {
            editable = false;
            postInvalidate();
            TimerFactory.cancelTimer(timerId);
        }
    };
    private TimerFactory timerFactory = new TimerFactory();

    /**
     * Notified on the main thread when a load starts and when all photos and effects are decoded.
     * releaseBitmaps drops it, so posts still pending find it null.
     */
    private OnInitializeListener initListener;
    private OnItemClickListener itemClickListener;
    private OnTextClickListener textClickListener;
    // --- 接口 ---
    public interface OnTextClickListener
    {
        /**
         * Receives the text entry index, the template holding that entry, and the view's bounds.
         */
        void onTextClick(int i, PolygonTemplate template, Rect rect);
    }

    public interface OnInitializeListener
    {
        void onInitStart();

        void onInitFinish();
    }

    /**
     * onItemClick gets a cell index, or -1 when the selection is cleared. onCardClick gets the
     * card index, its card_maxCount and the current card list. onItemDeleted gets the QR-code
     * index hit by a tap. onItemReplaced is called on a signature tap, with the QR-code hit index
     * from the same tap.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int index);

        void onCardClick(int selectedIndex, int selectedFgIndex, List<CardInfo> cardInfos);

        void onItemDeleted(int index);

        void onItemReplaced(int index);
    }

    /**
     * Polygon of a signature area in coordinates normalised to the view; only hitTestSignature
     * reads it.
     */
    private class SignatureInfo
    {
        PointF[] polygonPts;

        @Override
        public String toString()
        {
            return "SignatureInfo{polygonPts=" + Arrays.toString(polygonPts) + "}";
        }
    }

    /**
     * Each constructor makes the view clickable and turns off the drawing cache, destroying any
     * cache already built.
     */
    public PolygonPuzzlesView(Context context)
    {
        super(context);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    //图片数据填充
    public void setImages(RotationImg[] images, boolean isEffdefault) {
        // Nothing happens without a template, because vertices come from template.polygons by
        // index. Images beyond the polygon count keep null vertices and are never drawn, hit or
        // rendered.
        if (images == null || template == null) {
            PLog.verbose("startby", "images == null || mTemplate == null");
            return;
        }

        activeIndex = -1;
        selectedIndex = -1;
        template.isEffDefault = isEffdefault;
        imageCount = images.length;
        imageInfos = new PolygonImageInfoV2[images.length];
        for (int i = 0; i < images.length; i++) {
            PolygonImageInfoV2 info = new PolygonImageInfoV2();
            info.image = images[i];
            if (template != null && i < template.polygons.size()) {
                info.vertices = template.polygons.get(i);
            }
            // With a template default effect, every photo starts with effDefaultIndex as its
            // effect id and effAlph as its blend amount.
            if (template.isEffDefault && template.effDefaultIndex >= 0) {
                info.selectedIndex = template.effDefaultIndex;
                info.layerIndex = template.effAlph;
            }
            imageInfos[i] = info;
        }

        // 如果bounds已经设置，立即开始加载
        if (bounds != null) {
            // forceReload is true, so every layer and preview is decoded again and each photo is
            // refitted to its cell.
            startLoading(true);
        }
    }

    /**
     * Rebuilds imageInfos from state saved with getImagesInfo: each cell's image, geometry,
     * offsets, scale, rotation, mirror flag and effect. With null infos it falls back to setImages
     * with landImg, with the default-effect flag forced on.
     */
    public void restoreImages(PolygonImageInfoV2[] infos, RotationImg[] landImg, boolean isEffdefault)
    {
        if (infos == null) {
            setImages(landImg, true);
        } else {
            activeIndex = -1;
            selectedIndex = -1;
            template.isEffDefault = isEffdefault;
            imageCount = infos.length;
            imageInfos = new PolygonImageInfoV2[infos.length];
            // When isEffdefault is true the copy loop is skipped and every slot of the new array
            // stays null.
            if (imageInfos != null && infos != null && !template.isEffDefault) {
                for (int i = 0; i < imageInfos.length; i++) {
                    PolygonImageInfoV2 info = new PolygonImageInfoV2();
                    info.image = infos[i].image;
                    info.vertices = infos[i].vertices;
                    info.bounds = infos[i].bounds;
                    info.selectedIndex = infos[i].selectedIndex;
                    info.layerIndex = infos[i].layerIndex;
                    info.effectIndex = infos[i].effectIndex;
                    info.effectAlpha = infos[i].effectAlpha;
                    info.rotation = infos[i].rotation;
                    info.scale = infos[i].scale;
                    info.borderRatio = infos[i].borderRatio;
                    info.isLocked = infos[i].isLocked;
                    imageInfos[i] = info;
                }
            }
            // 如果bounds已经设置，立即开始加载
            if (bounds != null) {
                // forceReload false keeps the restored scale and offsets: the loader applies the
                // saved rotation to each decoded preview instead of refitting it.
                startLoading(false);
            }
        }
    }

    /**
     * The copies are new objects that share image, vertices and bounds with the live entries and
     * carry no bitmaps. They can be kept after a release and passed back to restoreImages. Returns
     * null when no photos are set.
     */
    public PolygonImageInfoV2[] getImagesInfo()
    {
        if (imageInfos != null && imageInfos.length > 0) {
            PolygonImageInfoV2[] res = new PolygonImageInfoV2[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfoV2 info = new PolygonImageInfoV2();
                info.image = imageInfos[i].image;
                info.vertices = imageInfos[i].vertices;
                info.bounds = imageInfos[i].bounds;

                info.selectedIndex = imageInfos[i].selectedIndex;
                info.layerIndex = imageInfos[i].layerIndex;
                info.effectIndex = imageInfos[i].effectIndex;
                info.effectAlpha = imageInfos[i].effectAlpha;
                info.rotation = imageInfos[i].rotation;
                info.scale = imageInfos[i].scale;
                info.borderRatio = imageInfos[i].borderRatio;
                info.isLocked = imageInfos[i].isLocked;
                res[i] = info;
            }
            return res;
        }
        return null;

    }

    /**
     * Paths and rotations in cell order, or null before any images are set.
     */
    public RotationImg[] getImages()
    {
        RotationImg[] res = null;
        if (imageInfos != null) {
            res = new RotationImg[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                res[i] = imageInfos[i].image;
            }
        }
        return res;
    }

    public void setInitializeListener(OnInitializeListener listener)
    {
        initListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnTextClickListener(OnTextClickListener listener)
    {
        textClickListener = listener;
    }

    /**
     * effect needs at least as many entries as there are cells. The values are only stored and the
     * effect bitmaps are not rebuilt here; nothing changes while the template uses its default
     * effect.
     */
    public void setImagesEffect(ImgEffect[] effect)
    {
        if (imageInfos != null) {
            if (effect != null && !template.isEffDefault) {
                for (int i = 0; i < imageInfos.length; i++) {
                    imageInfos[i].selectedIndex = effect[i].effectIndex;
                    imageInfos[i].layerIndex = effect[i].effectAlph;
                }
            }
        }
    }

    /**
     * Swaps in a template and re-attaches each existing photo to the polygon at the same index.
     * Once bounds are known it reloads everything with forceReload true. A current selection is
     * cleared first and reported as onItemClick(-1).
     */
    public void setTemplate1(PolygonTemplate template)
    {
        if (template != null) {
            activeIndex = -1;
            if (selectedIndex != -1) {
                selectedIndex = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(selectedIndex);
                }
            }
            this.template = template;
            if (imageInfos != null) {
                for (int i = 0; i < imageInfos.length; i++) {
                    if (imageInfos[i] != null && i < this.template.polygons.size()) {
                        imageInfos[i].vertices = this.template.polygons.get(i);
                    }
                }
                // 如果bounds已经设置，立即开始加载
                if (bounds != null) {
                    startLoading(true);
                }
            }
        }
    }

    /**
     * Only replaces the template and clears the selection. Nothing is reloaded, so the caller must
     * follow with setImages or another call that starts loading.
     */
    public void setTemplate(PolygonTemplate template)
    {
        if (template != null) {
            activeIndex = -1;
            if (selectedIndex != -1) {
                selectedIndex = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(selectedIndex);
                }
            }

            this.template = template;
        }
    }

    /**
     * 0 until the first size change has set bounds.
     */
    public int getViewUIWidth()
    {
        return bounds != null ? bounds.width() : 0;
    }

    public int getViewUIHeight()
    {
        return bounds != null ? bounds.height() : 0;
    }

    /**
     * Bounding rectangle of cell i in view pixels. Returns null for a bad index, before layout, or
     * for a polygon without width or height.
     */
    public Rect getImageRect(int i)
    {
        Rect rect = null;
        if (imageInfos != null && bounds != null && i >= 0 && i < imageInfos.length) {
            PolygonImageInfoV2 info = imageInfos[i];
            if (info != null && info.vertices != null) {
                Rect vertexBounds = computeBounds(toScaledPoints(info.vertices, bounds.width(), bounds.height()));
                if (vertexBounds != null) {
                    rect = vertexBounds;
                }
            }
        }
        return rect;
    }

    /**
     * Decided at the start of each load by hasEnoughMemory. When false, bitmapCache stays unused
     * and onDraw recrops every cell on each frame.
     */
    private boolean cacheEnabled;

    private int defaultSize;

    private PolygonCardInfo[] cardInfos;

    /**
     * Template overlay from tempDataB, drawn stretched over bounds after the foreground, at half
     * alpha while a drag target is shown.
     */
    private XqBitmap maskBitmap;

	private int index;


	/**
	 * Template source objects the background and overlay were last decoded from. They are compared
	 * by reference so refreshBitmaps skips decoding an unchanged source; clearing them forces a
	 * decode on the next load.
	 */
	private Object loadedBackgroundSrc, loadedMaskSrc;


    /**
     * Hex string from the last setChangeAllColor call. It is written into a text entry's FontColor
     * when that entry is redrawn for a colour-only change.
     */
    private String colorHex;

    /**
     * Colour parsed by setChangeAllColor and applied to the stored text paint on a colour-only
     * redraw; it keeps its old value when parsing fails.
     */
    private int colorValue;


	/**
	 * x offset taken at the start of a pan or pinch; the move offsets are added to it.
	 */
	private int sampleCount;
	/**
	 * Time of the last accepted QR-code tap, for the 1000 ms filter.
	 */
	private long lastDeleteTime;


	/**
	 * Header picture state: data is a resource id as Integer or a file or asset path as String,
	 * points is the normalised polygon, and bitmap is the decoded picture fitted to clipRect.
	 */
	private class PolygonHeaderInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}


	/**
	 * bitmaps holds one tinted icon per shown row, and state stores the icon width in view pixels
	 * that loadCardInfo computed, where 0 means no icons. textLengths maps each card key to a
	 * character count of its itemValue.
	 */
	private class PolygonCardInfo
	{
		PolygonCardData cardData;
		List<XqBitmap> bitmaps;
		List<cn.garmevio.cardpage.CardInfo> cards;//点选情况数据
		HashMap<String,Integer> textLengths;//文字长度
		int count;//可以放下几个名片
		int state = 0;//有无状态和宽度重要
	}


	/**
	 * Variable foreground: fgData gives the file, the normalised rectangle and the tint colour;
	 * bitmap is the decoded and tinted picture.
	 */
	private class PolygonVarFgInfo
	{
		PolygonVariableFgData fgData;
		XqBitmap bitmap;
	}


	/**
	 * QR-code area: data is a resource id or a path, points is the normalised polygon, and bitmap
	 * is the picture fitted into the polygon's bounds.
	 */
	private class PolygonQRCodeInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}


	/**
	 * Watermark area with the same fields as the QR-code one. Its bitmap is decoded by size only
	 * and stretched into the polygon's bounds when drawn.
	 */
	private class PolygonWaterInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}


    /**
     * Returns the live cached crops in key order, not copies. The array length is the number of
     * cached entries, which can be below the cell count, and the view may recycle these bitmaps on
     * its next reload or release.
     */
    public Bitmap[] getCacheBitmaps()
    {
        Bitmap[] bitmaps = null;
        if(bitmapCache != null)
        {
            int len = bitmapCache.size();
            bitmaps = new Bitmap[len];
            for(int i = 0; i < len; i++)
            {
                bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
            }
        }
        return bitmaps;
    }


    /**
     * Opens the photo picker in mode 0 as an overlay on the main activity. The picked file goes
     * through chooseImageListener and clipCallback and becomes the new header.
     */
    public void openPhotoPicker()
    {
        photoPicker = new PhotoPickerPage(getContext());
        photoPicker.setOnChooseListener(chooseImageListener);
        photoPicker.setMode(0);
        photoPicker.refreshImagePage();
        MainActivity.instance.showOverlayPage(photoPicker);
    }


    /**
     * Replaces the photo in one cell. Its preview, effect bitmap and cached crop are dropped, and
     * the new file is decoded on the calling thread with isInit true, so it is fitted to the cell
     * and its effect rebuilt. With caching on, a sharper crop is then built on a new thread.
     */
    public void setImage(int index, RotationImg image)
    {
        Bitmap bitmap = bitmapCache.get(index);

        if(index < 0 || index >= imageInfos.length)
        {
            return;
        }
        // This first drop runs without the cache lock; the block below repeats it under the lock.
        if(cacheEnabled)
        {
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();//回收 Bitmap图片
                bitmapCache.remove(index);//从缓存中移除
            }
        }
        PolygonImageInfoV2 imageInfo = imageInfos[index];

        if(imageInfo == null)
        {
            return;
        }
        imageInfo.image = image;

        XqBitmapManager.recycleBitmap(imageInfo.bitmap);
        imageInfo.bitmap = null;
        XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
        imageInfo.maskBitmap = null;
        // Re-reads the entry under the lock that loadImage also holds when storing, so a crop
        // stored in between is dropped too.
        synchronized(bitmapCache)
        {
            bitmap = bitmapCache.get(index);
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
                bitmapCache.remove(index);
            }
        }
        loadImageInfo(imageInfo, true, true);
        if(cacheEnabled)
        {
            loadPageAsync(index);
        }
        postInvalidate();
    }


    /**
     * Sets baseSize2; it applies from the next loadImage call and the next load.
     */
    public void setOutputSize(int min)
    {
        baseSize2 = min;
    }


    /**
     * Out-of-range indexes clear the selection to -1. No listener is told, only a redraw follows,
     * and nothing happens before images are set.
     */
    public void setSelected(int index)
    {
        if(imageInfos != null)
        {
            if(index < imageInfos.length && index >= 0)
            {
                selectedIndex = index;
            }
            else
            {
                selectedIndex = -1;
            }
            invalidate();
        }

    }


    public int getSelected()
    {
        return selectedIndex;
    }


    /**
     * Grows the cell's scale by 0.05 about the cell centre, keeping the point under the centre
     * still. Example: a cell 400 wide, x offset -50 and scale 1.0 give deltaX 250. At the new
     * scale 1.05 the shift is 250 × 1.05 − 250 = 12.5, truncated to 12, so the offset becomes -62.
     */
    public void zoomIn(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfoV2 imageInfo = imageInfos[index];
            Rect rect = imageInfo.bounds;
            if(rect != null)
            {
                float oldScale = imageInfo.scale;
                // Distance from the photo's origin to the cell centre, in cell pixels.
                int deltaX = rect.width() / 2 - imageInfo.effectIndex;
                int deltaY = rect.height() / 2 - imageInfo.effectAlpha;

                int dx = imageInfo.effectIndex;
                int dy = imageInfo.effectAlpha;

                // The floor at borderRatio, the cover-fit scale, keeps the photo covering the
                // whole cell.
                imageInfo.scale = (float)(imageInfo.scale + 0.05);
                if(imageInfo.scale < imageInfo.borderRatio)
                {
                    imageInfo.scale = imageInfo.borderRatio;
                }
                imageInfo.effectIndex = dx - (int)((deltaX * imageInfo.scale / oldScale - deltaX));
                imageInfo.effectAlpha = dy - (int)(deltaY * imageInfo.scale / oldScale - deltaY);

            }
            currentIndex2 = -1;
            invalidate();
            if(cacheEnabled)
            {
                // A sharper crop is built 500 ms after the last zoom step; until then onDraw
                // scales the preview.
                scheduleLoad(index, 500);
            }
        }
    }


    /**
     * Same as zoomIn with a step of 0.05 down. The scale never drops below borderRatio: at 1.02
     * with borderRatio 1.0 the step gives 0.97, which is clamped to 1.0. The offsets are then
     * shifted by the same centre-keeping formula.
     */
    public void zoomOut(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfoV2 imageInfo = imageInfos[index];
            Rect rect = imageInfo.bounds;
            if(rect != null)
            {
                float oldScale = imageInfo.scale;
                int deltaX = rect.width() / 2 - imageInfo.effectIndex;
                int deltaY = rect.height() / 2 - imageInfo.effectAlpha;

                int dx = imageInfo.effectIndex;
                int dy = imageInfo.effectAlpha;

                imageInfo.scale = (float)(imageInfo.scale - 0.05);
                if(imageInfo.scale < imageInfo.borderRatio)
                {
                    imageInfo.scale = imageInfo.borderRatio;
                }
                imageInfo.effectIndex = dx - (int)((deltaX * imageInfo.scale / oldScale - deltaX));
                imageInfo.effectAlpha = dy - (int)(deltaY * imageInfo.scale / oldScale - deltaY);
            }
            currentIndex2 = -1;
            invalidate();
            if(cacheEnabled)
            {
                scheduleLoad(index, 500);
            }
        }
    }


    /**
     * Exchanges the photos of two cells: file, effect id, effect amount and rotation move. Each
     * cell keeps its polygon, offsets, scale, bounds and mirror flag. An out-of-range index leaves
     * everything unchanged.
     */
    public void swapImages(int index1, int index2, boolean reload)
    {
        // Set for the whole swap, so setImageEffect calls that arrive in the meantime are
        // discarded.
        isLoading = true;
        if(index1 < 0 || index1 >= imageInfos.length)
        {
            isLoading = false;
            return;
        }
        if(index2 < 0 || index2 >= imageInfos.length)
        {
            isLoading = false;
            return;
        }
        RotationImg tempImage = imageInfos[index1].image;
        int tempLayer = imageInfos[index1].layerIndex;
        int tempSelected = imageInfos[index1].selectedIndex;
        int tempIndex = imageInfos[index1].rotation;

        imageInfos[index1].image = imageInfos[index2].image;
        imageInfos[index1].layerIndex = imageInfos[index2].layerIndex;
        imageInfos[index1].selectedIndex = imageInfos[index2].selectedIndex;
        imageInfos[index1].rotation = imageInfos[index2].rotation;


        imageInfos[index2].image = tempImage;
        imageInfos[index2].layerIndex = tempLayer;
        imageInfos[index2].selectedIndex = tempSelected;
        imageInfos[index2].rotation = tempIndex;

        // The cached crops of both cells no longer match after the swap and are recycled.
        if(cacheEnabled)
        {
            synchronized(bitmapCache)
            {
                Bitmap temp = bitmapCache.get(index1);
                if(temp != null && !temp.isRecycled())
                {
                    temp.recycle();
                    bitmapCache.remove(index1);
                }
                temp = bitmapCache.get(index2);
                if(temp != null && !temp.isRecycled())
                {
                    temp.recycle();
                    bitmapCache.remove(index2);
                }
            }
        }

        // With reload, both files are decoded again on the calling thread with isInit true, which
        // refits the photos and rebuilds effects. Otherwise the previews and effect bitmaps are
        // exchanged as they are and refitted with fitImageToRect, which resets scale and centring
        // to a cover fit.
        if(reload)
        {
            XqBitmapManager.recycleBitmap(imageInfos[index1].bitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index1].maskBitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index2].bitmap);
            XqBitmapManager.recycleBitmap(imageInfos[index2].maskBitmap);

            loadImageInfo(imageInfos[index1], reload, true);
            loadImageInfo(imageInfos[index2], reload, true);
        }
        else
        {
            XqBitmap xqBitmap = imageInfos[index1].bitmap;
            XqBitmap maskB = imageInfos[index1].maskBitmap;

            imageInfos[index1].bitmap = imageInfos[index2].bitmap;
            imageInfos[index1].maskBitmap = imageInfos[index2].maskBitmap;

            imageInfos[index2].bitmap = xqBitmap;
            imageInfos[index2].maskBitmap = maskB;

            fitImageToRect(imageInfos[index1]);
            fitImageToRect(imageInfos[index2]);
        }

        invalidate();
        isLoading = false;

    }


    /**
     * Returns the selected cell's live preview, not a copy, or null when nothing is selected or
     * the preview is not loaded.
     */
    public Bitmap getSelectedImageBitmap()
    {
        if(imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length && imageInfos[selectedIndex].bitmap != null)
        {
            return imageInfos[selectedIndex].bitmap.bitmap;
        }
        return null;
    }


    /**
     * Reads under the imageInfos monitor and expects the cell's preview to be loaded, since bitmap
     * is dereferenced directly.
     */
    public Bitmap getImageBitmap(int index)
    {
        Bitmap bitmap = null;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos)
            {
                bitmap = imageInfos[index].bitmap.bitmap;
            }
        }
        return bitmap;
    }


    /**
     * Source path of the selected cell, or null without a selection.
     */
    public String getSelectedImage()
    {
        if(imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length)
        {
            return imageInfos[selectedIndex].image.pic;
        }
        return null;
    }


    public int getSelectImageEffectIndex()
    {
        return getImageEffectIndex(selectedIndex);
    }


    /**
     * Effect id of the cell, kept in its selectedIndex field; -1 for an invalid index.
     */
    public int getImageEffectIndex(int index)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            return imageInfos[index].selectedIndex;
        }
        return -1;
    }


    public int getSelectImageEffectAlph()
    {
        return getImageEffectAlpha(selectedIndex);
    }


    /**
     * Effect blend amount, kept in layerIndex; 0 for an invalid index.
     */
    public int getImageEffectAlpha(int index)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            return imageInfos[index].layerIndex;
        }
        return 0;
    }


    /**
     * Only the blend amount and the cached crop change; on the next frame onDraw recombines
     * preview and effect bitmap with the new amount.
     */
    public void setImageEffectAlpha(int index, int alph)
    {
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            imageInfos[index].layerIndex = alph;
            if(cacheEnabled)
            {
                synchronized(bitmapCache)
                {
                    Bitmap temp = bitmapCache.get(index);
                    if(temp != null && !temp.isRecycled())
                    {
                        temp.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
        }
        invalidate();
    }


    /**
     * Gives every cell the same effect id and amount and drops their effect bitmaps and cached
     * crops. No effect bitmap is rebuilt here, so cells show the plain photo until new effect
     * bitmaps arrive through setImageEffect or a reload.
     */
    public void setEffectForAll(int index, int alph)
    {
        if((imageInfos != null) && this.imageInfos.length > 0)
        {

            synchronized(imageInfos)
            {
                for(int i = 0; i < imageInfos.length; i++)
                {
                    PolygonImageInfoV2 imageInfo = imageInfos[i];
                    XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
                    imageInfo.maskBitmap = null;
                    if(cacheEnabled)
                    {
                        synchronized(bitmapCache)
                        {
                            Bitmap temp = bitmapCache.get(i);
                            if(temp != null && !temp.isRecycled())
                            {
                                temp.recycle();
                                bitmapCache.remove(i);
                            }
                        }
                    }
                    imageInfo.selectedIndex = index;
                    imageInfo.layerIndex = alph;
                }
            }
            invalidate();
        }
    }


    /**
     * Takes ownership of maskBitmap as the cell's effect bitmap. During a swap it is recycled and
     * nothing else changes. An effectIndex outside MakeMixAndEffect.effects keeps the previous
     * effect id and amount but still replaces the bitmap.
     */
    public void setImageEffect(int index, int effectIndex, int effectAlpha, Bitmap maskBitmap)
    {
        if(isLoading)
        {
            if(maskBitmap != null && !maskBitmap.isRecycled())
            {
                maskBitmap.recycle();
            }
            return;
        }
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos[index])
            {
                XqBitmapManager.recycleBitmap(imageInfos[index].maskBitmap);
                imageInfos[index].maskBitmap = null;
                imageInfos[index].maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, maskBitmap);

                if(imageInfos[index].maskBitmap != null)
                {
                    imageInfos[index].maskBitmap.setActive(true);
                }

                if(effectIndex >= 0 && effectIndex < MakeMixAndEffect.effects.size())
                {
                    imageInfos[index].selectedIndex = effectIndex;
                    imageInfos[index].layerIndex = effectAlpha;
                }
            }
            if(cacheEnabled)
            {
                synchronized(bitmapCache)
                {
                    Bitmap temp = bitmapCache.get(index);
                    if(temp != null && !temp.isRecycled())
                    {
                        temp.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
            invalidate();
        }
    }


    /**
     * Rotates a cell's photo by 90 degrees and refits it; invalid indexes and empty slots are
     * ignored. The cached crop is recycled but stays in the cache map.
     */
    public void refreshImage(int index)
    {
        if(index < 0 || index >= this.imageInfos.length)
        {
            return;
        }
        PolygonImageInfoV2 imageInfo = imageInfos[index];
        if(imageInfo == null)
        {
            return;
        }
        currentIndex2 = -1;
        synchronized(bitmapCache)
        {
            Bitmap temp = bitmapCache.get(index);
            if(temp != null && !temp.isRecycled())
            {
                temp.recycle();
            }
        }
        rotateImages90(imageInfo);
        invalidate();
    }


    /**
     * Replaces the picture of QR-code area index. The bitmap is fitted into the area's bounds at
     * view size as RGB_565 and the original is recycled; if fitting fails, the original itself is
     * kept. A null or recycled bitmap, a bad index or a degenerate polygon changes nothing.
     */
    public void setQRCodeInfo(int index, String data, Bitmap bitmap)
    {
        if(qrCodeInfos != null)
        {
            synchronized(qrCodeInfos)
            {
                if(index < 0 || index >= qrCodeInfos.length)
                {
                    return;
                }
                if(bitmap != null && !bitmap.isRecycled())
                {
                    XqBitmapManager.recycleBitmap(qrCodeInfos[index].bitmap);
                    //缩放图片
                    Point[] scaledPoints = toScaledPoints(qrCodeInfos[index].points, bounds.width(), bounds.height());
                    // Uses bounds, so this must come after the first size change.
                    Rect rect = computeBounds(scaledPoints);
                    if(rect != null)
                    {
                        Bitmap temp = BitmapFactoryUtils
                                .scaleToFitCenter(bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
                        if(temp != null && !temp.isRecycled())
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.cacheBitmap(cacheTag, temp);
                            if(bitmap != null && !bitmap.isRecycled())
                            {
                                bitmap.recycle();
                            }
                        }
                        else
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.cacheBitmap(cacheTag, bitmap);
                        }
                        qrCodeInfos[index].data = data;
                        invalidate();
                    }
                }
            }
        }
    }


    /**
     * Sets the card list of one card area; null restores a deep copy of the template's full option
     * list. Icons and text lengths are then dropped and rebuilt by loadCardInfo before the redraw.
     */
    public void setCardInfo(int index, List<CardInfo> cards)
    {
        if(cardInfos != null)
        {
            synchronized(cardInfos)
            {
                if(index >= 0 && index < cardInfos.length)
                {
                    PolygonCardInfo cardInfo = cardInfos[index];
                    if(cardInfo != null)
                    {
                        if(cards != null)
                        {
                            cardInfo.cards = cards;
                        }
                        else
                        {
                            try
                            {
                                cardInfo.cards = ArrayListToDeepClone.deepClone(cardInfo.cardData.autoOptionKey);
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            // Logs whether the first cloned card equals the template's first card,
                            // using CardInfo.equals; this only writes to the log.
                            if(!cardInfo.cards.get(0).equals(cardInfo.cardData.autoOptionKey.get(0)))
                            {
                                PLog.verbose("UUUU", "回调深度拷贝");
                            }
                            else
                            {
                                PLog.verbose("UUUU", "回调轻度拷贝");
                            }
                        }
                        if(cardInfo.bitmaps != null)
                        {
                            for(int i = 0; i < cardInfo.bitmaps.size(); i++)
                            {
                                XqBitmapManager.recycleBitmap(cardInfo.bitmaps.get(i));
                            }
                            cardInfo.bitmaps.clear();
                            cardInfo.bitmaps = null;
                        }
                        if(cardInfo.textLengths != null)
                        {
                            cardInfo.textLengths.clear();
                            cardInfo.textLengths = null;
                        }
                        // Icons and text lengths are measured again for the new list.
                        loadCardInfo(cardInfo);

                        postInvalidate();
                    }
                }
            }
        }
    }


    /**
     * Takes ownership of bitmap as the foreground and recycles the previous one; the redraw is
     * posted only when isUpdate is true.
     */
    public void setOverlayBitmap(XqBitmap bitmap, boolean isUpdate)
    {
        XqBitmapManager.recycleBitmap(foregroundBitmap);
        foregroundBitmap = bitmap;
        if(isUpdate)
        {
            postInvalidate();
        }
    }


    /**
     * Builds an outputWidth × outputHeight foreground from the template's maskFgPic. The canvas is
     * filled with bkColor, or tiled with mixBitmap, and filter.applyMask then combines it with the
     * mask. Returns null without maskFgPic, when decoding fails, or when either output size is 0.
     */
    public XqBitmap makeMaskBitmap(int bkColor, Bitmap mixBitmap, int outputWidth, int outputHeight)
    {
        XqBitmap mask = null;
        if(template.maskFgPic != null)
        {
            // A mask wider than the view's longer side is shrunk to it before it is scaled to the
            // output size.
            int maxLength = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
            String maskFgPic = template.maskFgPic;
            // Paths under the storage root are read from disk; anything else is treated as an
            // asset name.
            if(maskFgPic.contains(FileUtils.getStorageRootPath()))
            {
                mask = XqBitmapManager.loadFileSized(cacheTag, maskFgPic, bounds.width(), bounds.height());
            }
            else
            {
                AssetManager assetManager = getContext().getAssets();
                try
                {
                    InputStream stream = assetManager.open(maskFgPic);
                    mask = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());

                    if(stream != null)
                    {
                        stream.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(mask != null && mask.bitmap != null)
            {
                if(mask.bitmap.getWidth() > maxLength)
                {
                    Bitmap b = Utils.scaleBitmapToMax(mask.bitmap, maxLength);
                    XqBitmapManager.recycleBitmap(mask);
                    mask = XqBitmapManager.cacheBitmap(cacheTag, b);
                }
            }
        }
        else
        {
            XqBitmapManager.recycleBitmap((XqBitmap)null);
            mask = null;
        }
        XqBitmap outputBitmap = null;
        // Amounts to mask and its bitmap both being present.
        if(mask != null && (mask == null || mask.bitmap != null))
        {
            if(outputWidth != 0 && outputHeight != 0)
            {
                if(mask.bitmap.getWidth() != outputWidth || mask.bitmap.getHeight() != outputHeight)
                {
                    XqBitmap temp = XqBitmapManager.scaleBitmapToSize(cacheTag, mask.bitmap, outputWidth, outputHeight, true);

                    if(temp != null)
                    {
                        XqBitmapManager.recycleBitmap(mask);
                        mask = temp;
                    }
                }
                outputBitmap = XqBitmapManager
                        .createBlankBitmap(cacheTag, outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                if(outputBitmap != null && outputBitmap.bitmap != null)
                {
                    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint
                            .ANTI_ALIAS_FLAG);
                    Canvas canvas = new Canvas(outputBitmap.bitmap);
                    canvas.setDrawFilter(drawFilter);
                    // Without a tile bitmap the canvas is a flat colour; -1 stands for white.
                    if(mixBitmap == null)
                    {
                        canvas.drawColor(bkColor == -1 ? Color.WHITE : bkColor);
                    }
                    else
                    {
                        PLog.verbose("Mask", "循环画Bitmap");
                        int maxLength = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
                        // Tiles use the same scale as onDraw's texture: mixScale × longer side /
                        // baseSize. With 1080 × 1920, baseSize 2048 and mixScale 1, a 200-pixel
                        // tile becomes 187 wide. (1080 + 186) / 187 = 6 columns then cover the
                        // width; rounding up lets the last tile reach the edge.
                        float ratio = maxLength / (float)baseSize;
                        int mixTileWidth = (int)(mixBitmap.getWidth() * mixScale * ratio); // 调节的是背景图平铺的大小(比例)
                        int mixTileHeight = (int)(mixBitmap.getHeight() * mixScale * ratio);
                        int mixNumX = (bounds.width() + mixTileWidth - 1) / mixTileWidth;
                        int mixNumY = (bounds.height() + mixTileHeight - 1) / mixTileHeight;
                        Matrix matrix = new Matrix();
                        for(int k = 0; k < mixNumY; k++)
                        {
                            for(int l = 0; l < mixNumX; l++)
                            {
                                matrix.reset();
                                matrix.setScale(mixScale * ratio, mixScale * ratio);
                                matrix.postTranslate(l * mixTileWidth, k * mixTileHeight);
                                canvas.drawBitmap(mixBitmap, matrix, null);
                            }
                        }
                    }
                    PLog.verbose("Mask", "调用底层");
                    // The result is written into outputBitmap, and the mask is freed after use.
                    filter.applyMask(outputBitmap.bitmap, mask.bitmap);
                    XqBitmapManager.recycleBitmap(mask);
                }
            }
        }
        return outputBitmap;
    }


    /**
     * effParaMap must hold wenliIndex, colorBg, effAlpha and effStr with those types, because each
     * is cast and unboxed; colorBg -2 leaves the background colour unchanged. The values go into
     * the template for renderPuzzle. xqImg becomes the tiled texture and mixResource the
     * foreground, each replacing and recycling the previous one.
     */
    public void setEffectParams(
            HashMap<String,
                    Object> effParaMap,
            Bitmap xqImg,
            float mixScale,
            Bitmap mixResource
                               )
    {
        XqBitmapManager.recycleBitmap(backgroundBitmap2);
        this.mixScale = mixScale;

        if(effParaMap != null && effParaMap.size() > 0)
        {
            int wenliIndex = (int)effParaMap.get("wenliIndex");
            int colorBg = (int)effParaMap.get("colorBg");
            float effAlpha = (float)effParaMap.get("effAlpha");
            String effStr = (String)effParaMap.get("effStr");
            template.wenliIndex = wenliIndex;
            template.mixAlpha = effAlpha;
            template.mixStr = effStr;
            if(colorBg != -2)
            {
                template.clrBackground = colorBg;
            }
        }
        // The texture is cached as given; the mixScale set above controls its tile size.
        backgroundBitmap2 = XqBitmapManager.cacheBitmap(cacheTag, xqImg);
        if(backgroundBitmap2 != null)
        {
            backgroundBitmap2.setActive(true);
        }
        XqBitmapManager.recycleBitmap(foregroundBitmap);
        foregroundBitmap = XqBitmapManager.cacheBitmap(cacheTag, mixResource);
        if(foregroundBitmap != null)
        {
            foregroundBitmap.setActive(true);
        }
        postInvalidate();
    }


    //合成输出图片
    public Bitmap renderPuzzle(int width, boolean recycleOnComplete, boolean useOriginalBackground) {
        // Draws the whole collage into a new ARGB bitmap from the source files, layer by layer in
        // on-screen order. width is the output's longer side, or always its width when
        // useOriginalBackground is set. With recycleOnComplete the preview layers are freed first,
        // and the view must reload before it can draw again. Returns null before layout or images.
        if (bounds == null || imageInfos == null)
            return null;
        Bitmap thumb = null;
        recycleBitmapCache();
        // Preview size per cell, taken before the previews may be freed: cell scale and offsets
        // are relative to these sizes. A cell without a preview keeps 0 × 0 and is skipped below.
        ArrayList<Point> arrayList = new ArrayList<>();
        for (int i = 0; i < imageInfos.length; i++) {
            Point off = new Point();
            PolygonImageInfoV2 info = imageInfos[i];
            if (null != info && null != info.vertices) {
                if (null != info.bitmap && null != info.bitmap.bitmap) {
                    off.x = info.bitmap.bitmap.getWidth();
                    off.y = info.bitmap.bitmap.getHeight();
                    if (recycleOnComplete) {
                        XqBitmapManager.recycleBitmap(info.bitmap);
                        info.bitmap = null;
                    }
                }
            }
            if (null != info && null != info.maskBitmap) {
                if (recycleOnComplete) {
                    XqBitmapManager.recycleBitmap(info.maskBitmap);
                    info.maskBitmap = null;
                }
            }

            arrayList.add(off);
        }
        if (recycleOnComplete) {
            //---------------回收东西
            XqBitmapManager.recycleBitmap(backgroundBitmap);
            // Clearing the source markers makes the next refreshBitmaps decode the background and
            // overlay again.
            backgroundBitmap = null;
            XqBitmapManager.recycleBitmap(maskBitmap);
            maskBitmap = null;
            loadedBackgroundSrc = null;
            loadedMaskSrc = null;
            XqBitmapManager.recycleBitmap(foregroundBitmap);
            foregroundBitmap = null;
            XqBitmapManager.recycleBitmap(backgroundBitmap2);
            backgroundBitmap2 = null;

            if(waterInfos != null && waterInfos.length > 0)
            {
                for (int i = 0; i < waterInfos.length ; i ++) {
                    PolygonWaterInfo waterInfo = waterInfos[i];
                    if(waterInfo != null && waterInfo.bitmap != null)
                    {
                        XqBitmapManager.recycleBitmap(waterInfo.bitmap);
                        waterInfo.bitmap =null;
                    }
                }
            }


            if(qrCodeInfos != null && qrCodeInfos.length > 0)
            {
                for (int i = 0; i < qrCodeInfos.length ; i ++) {
                    PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
                    if(qrCodeInfo != null && qrCodeInfo .bitmap != null)
                    {
                        XqBitmapManager.recycleBitmap(qrCodeInfo.bitmap);
                        qrCodeInfo.bitmap =null;
                    }
                }
            }


            if(cardInfos != null && cardInfos.length > 0)
            {
                for (int i = 0; i < cardInfos.length ; i ++) {
                    PolygonCardInfo cardInfo = cardInfos[i];
                    if(cardInfo != null && cardInfo.bitmaps != null)
                    {
                        for(int k =0 ; k < cardInfo.bitmaps.size();k++ ){
                            XqBitmapManager.recycleBitmap(cardInfo.bitmaps.get(k));
                        }
                        cardInfo.bitmaps.clear();
                    }
                }
            }


            if(varFgInfos != null && varFgInfos.length > 0) {
                for (int i = 0; i < varFgInfos.length; i++) {
                    PolygonVarFgInfo varFgInfo = varFgInfos[i];
                    if (varFgInfo != null && varFgInfo.bitmap != null) {
                        XqBitmapManager.recycleBitmap(varFgInfo.bitmap);
                        varFgInfo.bitmap = null;
                    }
                }
            }
        }
        // w starts at baseSize, but every branch below replaces it. For a 1080 × 1920 view and
        // width 2048, the output is 1152 × 2048, or 2048 × 3640 when useOriginalBackground is set.
        int w = this.baseSize;
        int h;
        //宽度满足就可以
        if (useOriginalBackground) {
            h = (bounds.height() * width) / bounds.width();
            w = width;
        }
        else if (bounds.width() < bounds.height()) {
            w = (width * bounds.width()) / bounds.height();
            h = width;
        } else {
            h = (bounds.height() * width) / bounds.width();
            w = width;
        }

        thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A canvas needs a mutable bitmap, so an immutable result is copied.
        if (!thumb.isMutable()) {
            thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (null == thumb) {
            isDrawing = false;
            return null;
        }

        Canvas canvas = new Canvas(thumb);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Texture branch: the texture is decoded at half the longer output side and mixed with a
        // colour-filled bitmap. The mix is tiled so each tile shows the texture's original width
        // scaled by output size / baseSize.
        if (template.wenliIndex != -1 && template.mixAlpha != -1.0f && template.mixStr != null) {
            int maxSize = h > w ? h : w;
            int reqHeight = maxSize / 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decodes bounds only, to learn the texture's original width.
            BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
            int wenliWith = options.outWidth;

            XqBitmap scaleWenli = XqBitmapManager.loadResourceSizedDefault(cacheTag,getContext(),template.wenliIndex,reqHeight);

            if (scaleWenli != null && scaleWenli.bitmap != null) {
                int bitmapWidth = scaleWenli.bitmap.getWidth();
                int bitmapHeight = scaleWenli.bitmap.getHeight();

                XqBitmap colorMap = createColorBitmap(template.clrBackground,bitmapWidth,bitmapHeight);
                Bitmap mixBitmap = colorMap == null ? null : MakeMixAndEffect.mixBitmap(colorMap.bitmap,scaleWenli.bitmap,0,template.mixStr,template.mixAlpha);
                // The texture and colour bitmaps are released only when the mix returned a
                // different bitmap, so the mixed result is never freed along with them.
                if(scaleWenli!= null && scaleWenli.bitmap != null && !scaleWenli.bitmap.isRecycled() && mixBitmap != null && ! mixBitmap.equals(scaleWenli.bitmap)){
                    XqBitmapManager.releaseBitmap(scaleWenli,true);
                }else
                {
                    XqBitmapManager.releaseBitmap(scaleWenli,false);
                }

                if(colorMap!= null && colorMap.bitmap != null && !colorMap.bitmap.isRecycled() && mixBitmap != null && ! mixBitmap.equals(colorMap.bitmap)){
                    XqBitmapManager.recycleBitmap(colorMap);
                }else
                {
                    XqBitmapManager.releaseBitmap(colorMap,false);
                }

                if (mixBitmap != null && !mixBitmap.isRecycled()) {
                    // A 512-pixel original decoded to 256, with a 2048 output and baseSize 2048,
                    // gives scale 2 and scaleUser 1, so tiles are 512 pixels. The loops round the
                    // tile counts up to cover the edges.
                    float scale = (float) wenliWith / mixBitmap.getWidth();
                    float scaleUser = (float) maxSize / baseSize;
                    int cellWidth = (int) (scale * mixBitmap.getWidth() * scaleUser);
                    int cellHeight = (int) (scale * mixBitmap.getHeight() * scaleUser);
                    int xcount = (w + cellWidth - 1) / cellWidth;
                    int ycount = (h + cellHeight - 1) / cellHeight;
                    Matrix matrix = new Matrix();
                    for (int y = 0; y < ycount; ++y) {
                        for (int x = 0; x < xcount; ++x) {
                            matrix.reset();
                            matrix.setScale(scale * scaleUser, scale * scaleUser);
                            matrix.postTranslate(x * cellWidth, y * cellHeight);
                            canvas.drawBitmap(mixBitmap, matrix, null);
                        }
                    }
                    if (mixBitmap != null && !mixBitmap.isRecycled()) {
                        mixBitmap.recycle();
                    }
                } else {
                    canvas.drawColor(template.clrBackground);
                }
            }
        } else {
            canvas.drawColor(template.clrBackground);
        }


        // Snapshot of the canvas before any cell is drawn, so it holds only the background layers.
        // The mask-foreground step below masks it and draws it over the cells.
        XqBitmap maskFgPic = null;
        if(template.maskFgPic != null){
            maskFgPic = XqBitmapManager.copyBitmapConfig(cacheTag,thumb,Bitmap.Config.ARGB_8888,true);
        }




        if (template.tempDataA != null) {
            XqBitmap scaleTemp = null;
            // restype 0 means tempDataA is a resource id; otherwise it is a path, read from disk
            // under the storage path and as an asset otherwise. The result is stretched over the
            // whole output.
            if (template.restype == 0) {
                scaleTemp = XqBitmapManager.loadResourceSized(cacheTag, getContext(), (int) template.tempDataA, width, width);
            } else {
                String path = (String) template.tempDataA;

                if (path.contains(FileUtils.getStoragePath())) {
                    scaleTemp = XqBitmapManager.loadFileSized(cacheTag, path, width, width);
                } else {
                    AssetManager assetManager = getContext().getAssets();
                    InputStream is;
                    try {
                        is = assetManager.open(path);
                        scaleTemp = XqBitmapManager.decodeStream(cacheTag,is, width, width);
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            if (null != scaleTemp && scaleTemp.bitmap != null && !scaleTemp.bitmap.isRecycled()) {
                canvas.drawBitmap(scaleTemp.bitmap, null, new Rect(0, 0, w, h), null);
                XqBitmapManager.recycleBitmap(scaleTemp);
                scaleTemp = null;
            }
            scaleTemp = null;
        }
        for (int k = 0; k < imageInfos.length; k++) {

            PolygonImageInfoV2 info = imageInfos[k];
            final Point size = arrayList.get(k);
            // Cells without a polygon, a photo or a preview size are left empty.
            if (null == info || null == info.vertices || null == info.image || size.x <= 0 || size.y <= 0)
                continue;
            Point[] poly = toScaledPoints(info.vertices, w, h);
            Rect rc = computeBounds(poly);

            if (null == rc)
                continue;
            // Target size is the preview size times the user scale in view pixels, converted to
            // output pixels per axis. desired is the output width of the scaled photo, snapped to
            // the cell width when within a pixel. The decode size is the larger axis, capped at
            // width. A 500 × 375 preview at scale 1.2, on a 1080 × 1920 view rendered at 1152 ×
            // 2048, gives 640 and 480.
            int targetW = Math.round(size.x * info.scale);
            int targetH = Math.round(size.y * info.scale);
            float base = (float) targetW * w / bounds.width();
            float base2 = (float) targetH * h / bounds.height();
            int scaled;
            int desired;
            if (base < base2) {
                desired = Math.abs(base - rc.width()) < 1.0f ? rc.width() : Math.round(base);
                scaled = Math.round(base2);
            } else {
                desired = Math.round(base);
                scaled = Math.abs(base2 - rc.height()) < 1.0f ? rc.height() : Math.round(base2);
            }
            //按较大的边加载，且不超过输出尺寸
            if (desired > scaled)
                scaled = desired;
            if (scaled > width)
                scaled = width;

            Bitmap  temp = null;
            XqBitmap tempXQBmp = null;
            // The decoded size can differ from the request, so rat below rescales it to desired.
            tempXQBmp = XqBitmapManager.loadFileSized(cacheTag,info.image.pic,scaled,scaled);
            temp = tempXQBmp != null ? tempXQBmp.bitmap : null;
            if ((temp == null)) {
                continue;
            }

            // Orientation is applied in the same order as in the preview loaders: the file's
            // rotation, the mirror for isLocked, then the user's rotation. This makes the output
            // match the screen.
            if(tempXQBmp != null && Math.abs(info.image.rotation % 360)!=0){
                Matrix matrix = new Matrix();
                matrix.setRotate(info.image.rotation % 360);

                XqBitmap tempXqBitmap  = XqBitmapManager.cropBitmap(cacheTag,tempXQBmp.bitmap,0,0,tempXQBmp.bitmap.getWidth(),tempXQBmp.bitmap.getHeight(),matrix,false);

                XqBitmapManager.recycleBitmap(tempXQBmp);
                tempXQBmp = tempXqBitmap;
            }

            if(info.isLocked) {
                Matrix matrix = new Matrix();

                matrix.setScale(-1F, 1F);
                XqBitmap tempXqBitmap  = XqBitmapManager.cropBitmap(cacheTag,tempXQBmp.bitmap,0,0,tempXQBmp.bitmap.getWidth(),tempXQBmp.bitmap.getHeight(),matrix,false);
                XqBitmapManager.recycleBitmap(tempXQBmp);
                tempXQBmp = tempXqBitmap;

            }

            if(tempXQBmp != null&& Math.abs(info.rotation % 360)!=0 && tempXQBmp.bitmap != null){
                Matrix matrix = new Matrix();
                matrix.setRotate(info.rotation % 360);

                XqBitmap tempXqBitmap  = XqBitmapManager.cropBitmap(cacheTag,tempXQBmp.bitmap,0,0,tempXQBmp.bitmap.getWidth(),tempXQBmp.bitmap.getHeight(),matrix,true);
                XqBitmapManager.recycleBitmap(tempXQBmp);
                tempXQBmp = tempXqBitmap;
            }

            Bitmap tempMiddleBitmap = null;
            // Effects apply only to ids above 0. The effect runs on a mutable copy, so the
            // oriented photo is kept for blending.
            if (tempXQBmp != null && tempXQBmp.bitmap != null && info.selectedIndex > 0) {
                tempMiddleBitmap = MakeMixAndEffect.applyEffect(getContext(),tempXQBmp.bitmap.copy(Bitmap.Config.ARGB_8888,true), info.selectedIndex, true);
            }
            // rat maps the decoded width onto desired, and the offsets move from view to output
            // pixels. An x offset of -54 on a 1080-wide view becomes -57 at 1152, since integer
            // division truncates.
            float rat = (float)  desired / tempXQBmp.bitmap.getWidth();
            int preCalculatedX = info.effectIndex * w / bounds.width();
            int preCalulatedY = info.effectAlpha * h / bounds.height();
            // Blends only when an effect bitmap exists and its amount is above 0; otherwise the
            // plain photo is cropped.
            if (tempMiddleBitmap != null && !tempMiddleBitmap.isRecycled() && info.layerIndex > 0) {

                temp = ImageProcessor.blendBitmaps(tempXQBmp.bitmap, tempMiddleBitmap, info.layerIndex, Bitmap.Config.ARGB_8888);

                XqBitmapManager.recycleBitmap(tempXQBmp);
                tempXQBmp = null;
                if(tempMiddleBitmap != null && !tempMiddleBitmap.isRecycled()) {
                    tempMiddleBitmap.recycle();
                    tempMiddleBitmap = null;
                }
                Bitmap tempCrop = cropPolygonBitmap(temp, poly, preCalculatedX, preCalulatedY, info.rotation, rat);
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                    temp = null;
                }
                if (tempCrop != null && !tempCrop.isRecycled()) {
                    // The masked crop is post-processed and stretched into the cell's bounding
                    // rectangle.
                    Bitmap resultBitmap = MakeMixAndEffect.processBitmap(tempCrop);
                    canvas.drawBitmap(resultBitmap, null, rc, null);
                    resultBitmap.recycle();

                }
            }
            else {
                Bitmap tempCrop = cropPolygonBitmap(tempXQBmp.bitmap, poly, preCalculatedX, preCalulatedY, info.rotation, rat);
                XqBitmapManager.recycleBitmap(tempXQBmp);
                tempXQBmp = null;
                if (tempCrop != null && !tempCrop.isRecycled()) {
                    Bitmap resultBitmap = MakeMixAndEffect.processBitmap(tempCrop);
                    canvas.drawBitmap(resultBitmap, null, rc, null);
                    resultBitmap.recycle();

                }
                if (tempMiddleBitmap != null && !tempMiddleBitmap.isRecycled()) {
                    tempMiddleBitmap.recycle();
                    tempMiddleBitmap = null;
                }

            }
        }

        // Header: decoded to its box at output size, scaled to cover the box and centred, then
        // masked to the polygon.
        if(headerInfo !=null && headerInfo.points != null && headerInfo.data !=null) {
            Point[] polygonsPoints = toScaledPoints(headerInfo.points,w,h);
            Rect  headerBounds = computeBounds(polygonsPoints);
            XqBitmap scaledBmp = null;
            if(headerInfo.data instanceof  Integer)
            {
                scaledBmp = XqBitmapManager.loadResourceSized(cacheTag,getContext(),(int)headerInfo.data,headerBounds.width(),headerBounds.height());
            }else if(headerInfo.data instanceof  String){
                String pathBg = (String)headerInfo.data;
                if (pathBg.contains(FileUtils.getStoragePath())) {
                    scaledBmp = XqBitmapManager.loadFileSized(cacheTag,pathBg,headerBounds.width(),headerBounds.height());
                } else {
                    AssetManager assetManager = getContext().getAssets();
                    InputStream is;
                    try {
                        is = assetManager.open(pathBg);
                        scaledBmp = XqBitmapManager.decodeStream(cacheTag,is, headerBounds.width(),headerBounds.height());
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }



            if(scaledBmp !=null && scaledBmp.bitmap!=null && !scaledBmp.bitmap.isRecycled())
            {
                // Polygon shifted to the box origin, because the mask bitmap is only the size of
                // the box.
                Point[] polygonsPoints2 = new Point[polygonsPoints.length];
                for(int k = 0 ; k < polygonsPoints.length ; k++) {
                    polygonsPoints2[k] = new Point(polygonsPoints[k].x - headerBounds.left, polygonsPoints[k].y - headerBounds.top);
                }
                if(polygonsPoints2 != null && polygonsPoints2.length > 0)
                {
                    Bitmap  maskBitmap = Bitmap.createBitmap(headerBounds.width(),headerBounds.height(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(maskBitmap);

                    Path path = buildPolygonPath(polygonsPoints2);
                    Paint markPaint = new Paint();
                    markPaint.setFilterBitmap(true);
                    markPaint.setAntiAlias(true);
                    markPaint.setColor(0xffff0000);
                    maskCanvas.drawPath(path, markPaint);


                    Bitmap drawBmp = null;
                    drawBmp = Bitmap.createBitmap(headerBounds.width(), headerBounds.height(), Bitmap.Config.ARGB_8888);
                    Canvas drawCanvas = new Canvas(drawBmp );
                    drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.drawColor(Color.TRANSPARENT);

                    // Cover scale is the larger of the two ratios. A 400 × 200 picture in a 300 ×
                    // 300 box gives 0.75 and 1.5, so 1.5 is used: the picture becomes 600 × 300
                    // and is shifted -150 to centre it.
                    float scale = headerBounds.width() / (float) scaledBmp.bitmap.getWidth() > headerBounds.height() / (float) scaledBmp.bitmap.getHeight() ?
                            headerBounds.width() / (float) scaledBmp.bitmap.getWidth() :
                            headerBounds.height() / (float) scaledBmp.bitmap.getHeight();

                    Matrix headerMatrix = new Matrix();
                    headerMatrix.postScale(scale, scale);
                    headerMatrix.postTranslate((headerBounds.width() - scale * scaledBmp.bitmap.getWidth()) / 2,
                            (headerBounds.height() - scale * scaledBmp.bitmap.getHeight()) / 2);

                    if(headerMatrix != null)
                    {
                        drawCanvas.drawBitmap(scaledBmp.bitmap, headerMatrix, markPaint);
                        XqBitmapManager.recycleBitmap(scaledBmp);
                        scaledBmp = null;

                        if(maskBitmap != null && !maskBitmap.isRecycled())
                        {
                            // drawBmp is masked by the polygon shape before it is drawn; both
                            // temporary bitmaps are freed on every path.
                            JniUtils.getMaskedBitmap(drawBmp, maskBitmap);

                            maskBitmap.recycle();
                            maskBitmap = null;
                            if(drawBmp != null && !drawBmp.isRecycled())
                            {
                                canvas.drawBitmap(drawBmp, null, headerBounds, null);
                                drawBmp.recycle();
                                drawBmp = null;

                            }
                        }
                    }
                    if(drawBmp != null && !drawBmp.isRecycled()) {
                        drawBmp.recycle();
                        drawBmp = null;
                    }
                    if(maskBitmap != null && !maskBitmap.isRecycled()) {
                        maskBitmap.recycle();
                        maskBitmap = null;
                    }
                }

                XqBitmapManager.recycleBitmap(scaledBmp);
                scaledBmp = null;
            }
        }
        // Mask-foreground layer: the mask picture is scaled to the output and applied to the
        // background snapshot, which is drawn over the cells. The snapshot and the mask are freed
        // on every branch.
        if(template.maskFgPic != null)
        {
            XqBitmap scaledBmp = null;
            String path = template.maskFgPic;

            if (path.contains(FileUtils.getStoragePath())) {
                scaledBmp = XqBitmapManager.loadFileSized(cacheTag, path, width, width);
            } else {
                AssetManager assetManager = getContext().getAssets();
                InputStream is;
                try {
                    is = assetManager.open(path);
                    scaledBmp = XqBitmapManager.decodeStream(cacheTag,is, width, width);
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != scaledBmp && scaledBmp.bitmap != null && !scaledBmp.bitmap.isRecycled()) {

                XqBitmap blackMaskBitmap =  XqBitmapManager.scaleBitmapToSize(cacheTag,scaledBmp.bitmap,w,h,true);

                XqBitmapManager.recycleBitmap(scaledBmp);
                scaledBmp = null;
                if(blackMaskBitmap != null && blackMaskBitmap.bitmap != null && !blackMaskBitmap.bitmap.isRecycled() && maskFgPic !=null && maskFgPic.bitmap != null && !maskFgPic.bitmap.isRecycled())
                {
                    filter.applyMask(maskFgPic.bitmap ,blackMaskBitmap.bitmap);
                    canvas.drawBitmap(maskFgPic.bitmap,0,0,null);

                    XqBitmapManager.recycleBitmap(maskFgPic);
                    maskFgPic = null;
                    XqBitmapManager.recycleBitmap(blackMaskBitmap);
                    blackMaskBitmap = null;
                }else{
                    XqBitmapManager.recycleBitmap(maskFgPic);
                    maskFgPic = null;
                    XqBitmapManager.recycleBitmap(blackMaskBitmap);
                    blackMaskBitmap = null;
                }

            } else {
                XqBitmapManager.recycleBitmap(scaledBmp);
                scaledBmp = null;
                XqBitmapManager.recycleBitmap(maskFgPic);
                maskFgPic = null;
            }
        }


        //----------添加前景图
        if (template.tempDataB != null) {
            // Foreground from tempDataB, loaded the same way as tempDataA, narrowed to width when
            // wider, and stretched over the output.
            XqBitmap scaleTemp = null;
            if (template.restype == 0) {
                scaleTemp = XqBitmapManager.loadResourceSized(cacheTag, getContext(), (int) template.tempDataB, width, width);
            } else {
                String path = (String) template.tempDataB;
                if (path.contains(FileUtils.getStoragePath())) {
                    scaleTemp = XqBitmapManager.loadFileSized(cacheTag, path, width, width);
                } else {
                    AssetManager assetManager = getContext().getAssets();
                    InputStream is;
                    try {
                        is = assetManager.open(path);
                        scaleTemp = XqBitmapManager.decodeStream(cacheTag,is, width, width);
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a picture wider than the output is scaled down, keeping its aspect ratio.
            if (null != scaleTemp && scaleTemp.bitmap !=null && scaleTemp.bitmap.getWidth() > width) {
                Bitmap scaledBitmap = scaleTemp.bitmap;
                scaledBitmap = Utils.scaleBitmapToWidth(scaledBitmap, width);
                if (null != scaledBitmap){
                    XqBitmapManager.recycleBitmap(scaleTemp);
                }
                scaleTemp = XqBitmapManager.cacheBitmap(cacheTag,scaledBitmap);
            }
            if (null != scaleTemp && scaleTemp.bitmap !=null && !scaleTemp.bitmap.isRecycled()) {
                canvas.drawBitmap(scaleTemp.bitmap, null, new Rect(0, 0, w, h), null);

                XqBitmapManager.recycleBitmap(scaleTemp);

                scaleTemp = null;
            }
        }
        //-----------------添加可变前景图
        if(varFgInfos != null && varFgInfos.length > 0)
        {
            // Variable foregrounds keep rectangles of zero width or height, widened to 1 pixel so
            // they still get drawn. A colorInt other than -1 tints the picture first.
            for (int i = 0; i < varFgInfos.length ; i ++) {
                PolygonVarFgInfo varFgInfo = varFgInfos[i];
                if(varFgInfo != null && varFgInfo .fgData != null)
                {
                    if(varFgInfo .fgData.rect_point != null)
                    {
                        Rect rc = computeBoundsRect(toScaledPoints(varFgInfo .fgData.rect_point,w,h),true);
                        //宽高至少为1像素
                        if (rc != null)
                        {
                            if(rc.bottom == rc.top)
                            {
                                rc.bottom = rc.bottom + 1;
                            }
                            if (rc.right == rc.left)
                            {
                                rc.right = rc.right + 1;
                            }
                            XqBitmap globalBmp = null;
                            String path = varFgInfo.fgData.filePath;

                            if (path.contains(FileUtils.getStoragePath())) {
                                globalBmp = XqBitmapManager.loadFileSized(cacheTag, path, rc.width(),rc.height());
                            } else {
                                AssetManager assetManager = getContext().getAssets();
                                InputStream is;
                                try {
                                    is = assetManager.open(path);
                                    globalBmp = XqBitmapManager.decodeStream(cacheTag,is, rc.width(),rc.height());
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            //--------可变前景着色
                            if(globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled()) {
                                if (varFgInfo.fgData.colorInt!= -1) {
                                    Bitmap middleProccessBitmap = MakeMixAndEffect.tintBitmap(globalBmp.bitmap, varFgInfo.fgData.colorInt);
                                    XqBitmapManager.recycleBitmap(globalBmp);
                                    globalBmp = XqBitmapManager.cacheBitmap(cacheTag, middleProccessBitmap);
                                }

                            }
                            if (globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled())
                            {
                                canvas.drawBitmap(globalBmp.bitmap, null,rc, null);

                            }
                            XqBitmapManager.recycleBitmap(globalBmp);
                            globalBmp = null;
                        }
                        rc = null;
                    }
                }
            }
        }

        //------------draw text
        if(template .textInfos.size() > 0) {
            // For each text entry the saved text wins over the automatic one. One fixed value
            // becomes empty text. When the automatic text contains all three characters of either
            // of two marker sets, it is replaced by a fixed value. A time string from
            // Time2StringUtils for the entry's saveTextAlign replaces it and is stored back as
            // autoStr.
            for (int i = 0; i < template.textInfos.size(); i++) {
                String defaultTextName = Painter.getFont(template, i);
                String defaultTextAlign = Painter.getAlignment(template, i);
                String defaultTextValue = null;
                if (Painter.getSaveStr(template, i) != null) {
                    defaultTextValue = Painter.getSaveStr(template, i);
                    if(defaultTextValue.equals("昵称")){
                        defaultTextValue = "";
                    }
                } else {
                    defaultTextValue = Painter.getAutoStr(template, i);
                    if(defaultTextValue.contains("第") && defaultTextValue.contains("6") && defaultTextValue.contains("回"))
                    {
                        String waterString = "\n\n\n\n第6回";
                        defaultTextValue = waterString;
                    }
                    if(defaultTextValue.contains("味") && defaultTextValue.contains("之") && defaultTextValue.contains("选"))
                    {
                        String waterString ="味之选";
                        defaultTextValue = waterString;
                    }
                    if (defaultTextValue.equals("昵称")) {
                        defaultTextValue = "";
                    }
                    String remoteValue = Time2StringUtils.getTimeString(template.textInfos.get(i).saveTextAlign);
                    if(remoteValue != null){
                        defaultTextValue = remoteValue;
                        template.textInfos.get(i).autoStr = defaultTextValue;
                    }
                }
                Painter.getAlignment(template, i);
                int defaultTextSize = Painter.getLayoutHeight(template, i);
                Painter.getLayoutWidth(template, i);
                // fontSize is the entry's maximum font size and defaultTextSize its layout height;
                // together they set the size threshold for hiding text that cannot fit.
                int fontSize = Painter.getMaxFontSize(template, i);
                Painter.getMinFontSize(template, i);
                Painter.getLineSpace(template, i);
                float[] polygonsXCoorArray = {
                        template.textInfos.get(i).polygons[0].x,
                        template.textInfos.get(i).polygons[1].x,
                        template.textInfos.get(i).polygons[2].x,
                        template.textInfos.get(i).polygons[3].x};


                float[] polygonsYCoorArray = {
                        template.textInfos.get(i).polygons[0].y,
                        template.textInfos.get(i).polygons[1].y,
                        template.textInfos.get(i).polygons[2].y,
                        template.textInfos.get(i).polygons[3].y};


                final float xMin = minOf(polygonsXCoorArray);
                final float yMin = minOf(polygonsYCoorArray);
                final float xMax = maxOf(polygonsXCoorArray);
                final float yMax = maxOf(polygonsYCoorArray);

                // The paint is built for the output height relative to the view height.
                Paint textPaint = Painter.createTemplatePaint(getContext(), template, i, h, bounds.height(), defaultTextValue);
                //字体占比的宽度
                float textViewWidth = w * xMax - w * xMin;

                // Distance from the top of the text box to the first baseline.
                float max = -textPaint.ascent();
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                //单行的高度
                float prefixSingleLineHeight = fm.bottom - fm.top;
                // Line spacing is 0.2 × line height when the entry asks for spacing, except for
                // one named font file, which gets none.
                float spaceHeight = 0;
                //行间距(自动)--前缀
                if (Painter.getLineSpace(template, i) != 0) {
                    if (defaultTextName.indexOf("ZpixEX2_EX.ttf") != -1) {
                        spaceHeight = 0;
                    } else {
                        spaceHeight = (float) (prefixSingleLineHeight * 0.2);
                    }
                }
                //字体占比的高度值
                float textViewHeight = h * yMax - h * yMin;
                //字体占比的高度值比单行占比的高度值
                float heightSignal = textViewHeight / (prefixSingleLineHeight + spaceHeight);

                // Lines that fit are area height / (line height + spacing), truncated, but rounded
                // half-up below 1, so a box of at least half a line still shows one line. An area
                // of 30 with 40-pixel lines gives 0.75, so one line; an area of 15 gives 0.375, so
                // none.
                int linesCount;
                if (heightSignal < 1.0f) {
                    linesCount = new BigDecimal(heightSignal + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                } else {
                    linesCount = (int) (heightSignal);
                }
                // A line taller than the box, with a paint larger than half the scaled maximum
                // size, hides the text completely.
                if (prefixSingleLineHeight > textViewHeight) {
                    if (textPaint.getTextSize() > (float) fontSize / defaultTextSize * h * 0.5) {
                        linesCount = 0;
                    }
                }
                //每一行的文字
                StringBuilder builder = new StringBuilder();

                // Wraps character by character using rounded-up widths: a line break ends the
                // line, and a character that overflows ends it and starts the next one. At width
                // 100 with 40-pixel characters, the third character reaches 120, so the first line
                // holds two and the next starts with the third at 40.
                ArrayList<StringBuilder> lines = new ArrayList<>();
                float charWidth = 0;
                float totalWidth = 0;
                int line = 1;
                char prefixChar = 0;
                int lenthPrefix = defaultTextValue.length();
                float[] widthArrayPrefix = new float[lenthPrefix];
                textPaint.getTextWidths(defaultTextValue, widthArrayPrefix);
                for (int j = 0; j < lenthPrefix; ++j) {
                    prefixChar = defaultTextValue.charAt(j);
                    charWidth = (float) Math.ceil(widthArrayPrefix[j]);
                    totalWidth += charWidth;
                    if (totalWidth <= textViewWidth) {
                        if (prefixChar != '\n' && prefixChar != '\r') {
                            builder.append(prefixChar);
                        } else {
                            line++;
                            //记录一行
                            lines.add(builder);
                            builder = new StringBuilder();
                            totalWidth = 0;
                        }
                    }
                    if (totalWidth > textViewWidth) {
                        if (prefixChar == '\n' || prefixChar == '\r') {
                            line++;
                            lines.add(builder);
                            builder = new StringBuilder();
                            totalWidth = 0;
                        } else {
                            line++;
                            //记录一行
                            lines.add(builder);
                            builder = new StringBuilder();
                            builder.append(prefixChar);
                            totalWidth = widthArrayPrefix[j];
                        }
                    }
                }
                // StringBuilder compares by identity and builder is always a fresh object here, so
                // the last line, possibly empty, is always appended.
                if (!lines.contains(builder)) {
                    lines.add(builder);
                }
                float xMinTemp = xMin * w;
                float xMaxTemp = xMax * w;
                float yMinTemp = yMin * h;
                for (int k = 0; k < lines.size(); ++k) {
                    // With a line limit other than 1, up to linesCount lines are drawn, each
                    // aligned within the box; with exactly 1, only the first line is drawn.
                    if (linesCount != 1) {
                        if (k < linesCount) {
                            float space = 0;
                            String strTemp = lines.get(k).toString();
                            int lenthTemp = strTemp.length();
                            float[] widthArray = new float[lenthTemp];
                            textPaint.getTextWidths(strTemp, widthArray);
                            float textWidthSum = 0;
                            for (int x = 0; x < lenthTemp; ++x) {
                                float tmpW = (float) Math.ceil(widthArray[x]);
                                textWidthSum += tmpW;
                            }

                            if (defaultTextAlign.equals("Left")) {
                                space = 0;
                            } else if (defaultTextAlign.equals("Center")) {
                                space = (xMaxTemp - xMinTemp) / 2 - textWidthSum / 2;
                            } else if (defaultTextAlign.equals("Right")) {
                                space = xMaxTemp - xMinTemp - textWidthSum;
                            }
                            // Baseline of line k is box top + ascent + k × (line height +
                            // spacing).
                            canvas.drawText(strTemp, xMinTemp + space, yMinTemp + max + k * prefixSingleLineHeight + k * spaceHeight, textPaint);
                        } else {
                            break;
                        }
                    } else {
                        String strTemp = lines.get(0).toString();
                        float space = 0;
                        int lenthTemp = strTemp.length();
                        float[] widthArray = new float[lenthTemp];
                        textPaint.getTextWidths(strTemp, widthArray);
                        float sum = 0;
                        for (int x = 0; x < lenthTemp; ++x) {
                            float tmpW = (float) Math.ceil(widthArray[x]);
                            sum += tmpW;
                        }
                        float textWidthSum = sum;
                        if (defaultTextAlign.equals("Left")) {
                            space = 0;
                        } else if (defaultTextAlign.equals("Center")) {
                            space = (xMaxTemp - xMinTemp) / 2 - textWidthSum / 2;
                        } else if (defaultTextAlign.equals("Right")) {
                            space = xMaxTemp - xMinTemp - textWidthSum;
                        }
                        canvas.drawText(strTemp, xMinTemp + space, yMinTemp + max, textPaint);
                        break;
                    }
                }
            }
        }
        //------------add water

        if(waterInfos != null)
        {  boolean isColorChanged = false;
            // waterColor is parsed as hex. A valid value tints every watermark; a missing or
            // invalid one leaves them as decoded.
            int colorInt = Color.TRANSPARENT;
            try {
            if(template.waterColor != null )
            {  colorInt = Integer.parseInt(template.waterColor,16);
                isColorChanged = true;
            }
                //---解析colorStr为颜色int值
            }catch (NumberFormatException e)
            { isColorChanged = false;

            }

            for(int i =0 ; i < waterInfos.length;i++) {
                XqBitmap globalBmp = null;
                PolygonWaterInfo waterInfo = waterInfos[i];
                if(waterInfo != null && waterInfo.data != null && waterInfo.points!= null) {

                    Point[] pointsGobal = toScaledPoints(waterInfo.points, w, h);
                    Rect rc = computeBounds(pointsGobal);

                    // Decode size is the longer output side divided by half the watermark count,
                    // at least 1; four watermarks on a 2048 output give 1024.
                    int waterSize = (h > w ? h : w) / (waterInfos.length/2 < 1 ? 1 : waterInfos.length/2);
                    if(waterInfo.data instanceof Integer){
                        globalBmp = XqBitmapManager.loadResourceSizedDefault(cacheTag,getContext(),(int)waterInfo.data, waterSize);
                    }else if (waterInfo.data instanceof String){
                        String path = (String) waterInfo.data;
                        if (path.contains(FileUtils.getStoragePath())) {
                            globalBmp =  XqBitmapManager.loadFile(cacheTag,path, waterSize);
                        } else {
                            AssetManager assetManager = getContext().getAssets();
                            InputStream is;
                            try {
                                is = assetManager.open(path);
                                globalBmp = XqBitmapManager.decodeStreamFixed(cacheTag,is, waterSize);
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    if(globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled() && isColorChanged ) {
                        Bitmap  scaledBmp = MakeMixAndEffect.tintBitmap(globalBmp.bitmap, colorInt);
                        if(scaledBmp != null)
                        {
                            XqBitmapManager.recycleBitmap(globalBmp);
                            globalBmp = XqBitmapManager.cacheBitmap(cacheTag, scaledBmp);
                        }
                    }
                    if(globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled())
                    {
                        // Watermarks are stretched into their polygon's bounding rectangle.
                        canvas.drawBitmap(globalBmp.bitmap, null, rc, null);
                    }
                        XqBitmapManager.recycleBitmap(globalBmp);
                    globalBmp = null;
                }
            }


        }
        //------------add QRCode
        if(qrCodeInfos != null && qrCodeInfos.length > 0) {

            for (int i = 0; i < qrCodeInfos.length; i++) {
                XqBitmap globalBmp = null;
                PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
                if (qrCodeInfo != null && qrCodeInfo.data != null && qrCodeInfo.points != null) {
                    Point[] pointsGobal = toScaledPoints(qrCodeInfo.points, w, h);
                    Rect rcGloabl = computeBounds(pointsGobal);

                    // QR pictures use the watermark count for their decode size, the same rule as
                    // in loadQrCodeBitmap, and are then fitted centrally into their box as
                    // RGB_565.
                    int qrCoderSize = (h > w ? h : w) / (waterInfos == null || waterInfos.length / 2 < 1 ? 1 : waterInfos.length / 2);
                    if (qrCodeInfo.data instanceof Integer) {
                        globalBmp = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), (int) qrCodeInfo.data, qrCoderSize);
                    } else if (qrCodeInfo.data instanceof String) {
                        String path = (String) qrCodeInfo.data;
                        if (path.contains(FileUtils.getStoragePath())) {
                            globalBmp = XqBitmapManager.loadFile(cacheTag, path, qrCoderSize);
                        } else {
                            AssetManager assetManager = getContext().getAssets();
                            InputStream is;
                            try {
                                is = assetManager.open(path);
                                globalBmp = XqBitmapManager.decodeStreamFixed(cacheTag, is, qrCoderSize);
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    if (globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled() && rcGloabl != null) {
                        Bitmap scaled= BitmapFactoryUtils.scaleToFitCenter(globalBmp.bitmap,rcGloabl.width(),rcGloabl.height(), Bitmap.Config.RGB_565);
                        XqBitmapManager.recycleBitmap(globalBmp);
                        globalBmp = XqBitmapManager.cacheBitmap( cacheTag, scaled);
                    }
                    if (globalBmp != null && globalBmp.bitmap != null && !globalBmp.bitmap.isRecycled() && rcGloabl != null) {
                        canvas.drawBitmap(globalBmp.bitmap, null, rcGloabl, null);
                    }

                    XqBitmapManager.recycleBitmap(globalBmp);
                    globalBmp = null;
                }
            }
        }

        // Card rows: the design sizes of 90 for the row, 50 for text, 70 for icons and 20 for the
        // gap scale by output height / standHeight. At standHeight 1920 and height 2048 they
        // become 96, 53, 74 and 21.
        if(cardInfos != null && cardInfos.length > 0)
        {
            for(int i = 0 ; i< cardInfos.length;i++) {
                PolygonCardInfo cardInfo = cardInfos[i];
                if(cardInfo != null && cardInfo.cardData != null && cardInfo.cardData .card_point !=null &&cardInfo.cards != null &&cardInfo.cards.size() > 0 )
                {
                    PolygonCardData cardData = cardInfo.cardData;
                    Point[] cardPoints = toScaledPoints(cardInfo.cardData.card_point, w, h);
                    Rect rc = computeBounds(cardPoints);
                    int cardTextHeight  = (int)(90 * ((float)h/cardData.standHeight));
                    int  itemSize = (int)(50 * ((float)h/cardData.standHeight)) ;
                    int  iconSize = (int)(70 * ((float)h/cardData.standHeight)) ;
                    int  iconMargin = (int)((float)h/cardData.standHeight * 20) ;
                    int  iconMarginTop = (cardTextHeight - iconSize)/2;
                    int  textMarginTop = (cardTextHeight - itemSize)/2;


                    // Icon width measured in view pixels and converted to output pixels. Icons and
                    // text are drawn only when it is above 0 and at least one row fits.
                    int iconWidth = (int)(cardInfo.state * ((float)w / bounds.width()));

                    if(iconWidth > 0 && cardInfo.count > 0)
                    {
                        Matrix matrix = new Matrix();
                        for(int k = 0 ; k < cardInfo.count ; k++)
                        {
                            CardInfo info = cardInfo.cards.get(k);
                            //---先获取icon图
                            PolygonCardData   cardDataFromData = cardInfo.cardData ;
                            Bitmap iconBitmap = null;
                            if (cardDataFromData != null) {
                                String type = cardInfo.cardData.thumbImageType;
                                // Icons are assets named from the card's thumbImageType and each
                                // card's key, then tinted with thumberColor; a missing asset
                                // leaves that row without an icon.
                                String name = "CardIcon/"+type+"_"+info.key +".png";
                                AssetManager assetManager = getContext().getAssets();
                                InputStream is;
                            try {
                                is = assetManager.open(name);
                                XqBitmap scaleBmp = XqBitmapManager.decodeStream(cacheTag,is, iconWidth, iconSize);

                                if(scaleBmp != null && scaleBmp.bitmap !=null && !scaleBmp.bitmap.isRecycled())
                                {
                                                iconBitmap = MakeMixAndEffect.tintBitmap(scaleBmp.bitmap, cardDataFromData.thumberColor);
                                                XqBitmapManager.recycleBitmap(scaleBmp);
                                                scaleBmp = XqBitmapManager.cacheBitmap(cacheTag, iconBitmap );
                                }
                                if(scaleBmp != null && scaleBmp.bitmap !=null && !scaleBmp.bitmap.isRecycled()) {
                                    matrix.reset();
                                    float scale = (float) iconSize / (float) scaleBmp.bitmap.getHeight();
                                    matrix.setScale(scale, scale);
                                    matrix.postTranslate(rc.left, rc.top + cardTextHeight * k + iconMarginTop);

                                    canvas.drawBitmap(scaleBmp.bitmap, matrix, null);
                                    XqBitmapManager.recycleBitmap(scaleBmp);
                                    scaleBmp = null;
                                }
                            }catch(IOException e)
                            {
                            }
                            }
                        }
                        if(cardInfo.textLengths != null) {
                            Paint paint = new Paint();
                            if(cardInfo.cardData != null) {
                                paint.setColor(cardInfo.cardData.textColor);

                            }
                            paint.setTextSize(itemSize);
                            paint.setAntiAlias(true);
                            float max = -paint.ascent();
                            for (int z = 0; z < cardInfo.count; z++) {
                                CardInfo info = cardInfo.cards.get(z);
                                if (info == null || TextUtils.isEmpty(info.itemValue))
                                    continue;
                                // Character counts measured at view size by loadCardInfo are
                                // reused here; each shown card with text has an entry.
                                int key = cardInfo.textLengths.get(info.key);
                                int left = 0;
                                if (iconWidth > 0) {
                                    left = iconWidth + iconMargin;
                                }
                                // Only the first key characters of itemValue are drawn, starting
                                // at the box's left edge plus the icon width and gap.
                                canvas.drawText(info.itemValue, 0, key, Float.valueOf(rc.left + left), Float.valueOf(rc.top + cardTextHeight * z + textMarginTop + max), paint);
                            }
                        }
                    }
                }
            }
        }
        isDrawing = false;

        return thumb;
    }


	/**
	 * True only while the photo loader runs.
	 */
	public boolean isInitialized()
	{
		return this.initialized;
	}


	/**
	 * Stops pending work and frees every bitmap the view holds. The listener is dropped, the load
	 * and loader threads are interrupted, each layer is recycled and nulled, the crop cache is
	 * cleared, and everything under cacheTag is released. template and imageInfos stay in place.
	 */
	public void releaseBitmaps() {
		if (initListener != null) {
			initListener = null;
		}

		// Interruption is cooperative: refreshBitmaps and the loader loops check it between steps,
		// so a thread can still finish the step it is in.
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
			PLog.verbose("666666", "释放线程加载图片");
		}

		if (asyncThread != null && !asyncThread.isInterrupted()) {
			asyncThread.interrupt();
			asyncThread = null;
			PLog.verbose("666666", "释放异步加载图片线程");
		}

		//释放背景图片
		XqBitmapManager.recycleBitmap(backgroundBitmap2);
		backgroundBitmap2 = null;
		XqBitmapManager.recycleBitmap(backgroundBitmap);
		backgroundBitmap = null;
		//释放蒙板图片
		XqBitmapManager.recycleBitmap(maskBitmap);
		maskBitmap = null;
		//释放前景图片
		XqBitmapManager.recycleBitmap(foregroundBitmap);
		foregroundBitmap = null;
		//释放头像图片
		if (headerInfo != null) {
			XqBitmapManager.recycleBitmap(headerInfo.bitmap);
			headerInfo.bitmap = null;
		}
		//释放图片数组的图片
		if (imageInfos != null && imageInfos.length > 0) {
			for (int i = 0; i < imageInfos.length; i++) {
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				XqBitmapManager.recycleBitmap(imageInfo.bitmap);
				imageInfo.bitmap = null;
				XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
				imageInfo.maskBitmap = null;
			}
		}
		if (waterInfos != null && waterInfos.length > 0) {
			for (int i = 0; i < waterInfos.length; i++) {
				PolygonWaterInfo info = waterInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}
		if (qrCodeInfos != null && qrCodeInfos.length > 0) {
			for (int i = 0; i < qrCodeInfos.length; i++) {
				PolygonQRCodeInfo info = qrCodeInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}
		if(cardInfos != null && cardInfos.length > 0){
			for (int i = 0; i < cardInfos.length; i++) {
				PolygonCardInfo info = cardInfos[i];
				if (info != null && info.bitmaps != null) {
					for (int j = 0; j < info.bitmaps.size(); j++) {
						XqBitmapManager.recycleBitmap(info.bitmaps.get(j));
					}
					info.bitmaps.clear();
				}
			}
		}
		if (varFgInfos != null && varFgInfos.length > 0) {
			for (int i = 0; i < varFgInfos.length; i++) {
				PolygonVarFgInfo info = varFgInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}

		recycleBitmapCache();
		if (isDrawingCacheEnabled()) {
			destroyDrawingCache();
		}

		//移除指定tag
		XqBitmapManager.releaseByTag(cacheTag, true);
	}


	/**
	 * Drops only the crop cache and the tiled texture; onDraw then fills with the plain background
	 * colour.
	 */
	public void releaseBackground() {
		recycleBitmapCache();
		XqBitmapManager.recycleBitmap(backgroundBitmap2);
		backgroundBitmap2 = null;
	}


	/**
	 * Recycles every cached crop and empties the map under the cache lock, which loadImage and
	 * onDraw also take.
	 */
	private void recycleBitmapCache() {
		// 实现Bitmap回收逻辑
		synchronized (bitmapCache) {
			for (int i = 0; i < bitmapCache.size(); i++) {
				Bitmap bitmap = bitmapCache.valueAt(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
	}



	/**
	 * Each call starts an untracked thread, which releaseBitmaps cannot interrupt.
	 */
	private void loadPageAsync(final int pageIndex) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadImage(pageIndex);
			}
		}).start();
	}


	/**
	 * 延迟加载方法
	 * 调度图片加载任务
	 * @param pageIndex 需要加载的页面索引
	 * @param delayMs 延迟时间(毫秒)
	 */
	private void scheduleLoad(int pageIndex, int delayMs) {
		pendingImageIndex = pageIndex;  // 记录待加载的图片索引
		handler.removeCallbacks(delayedRunnable);  // 移除之前的延迟任务
		handler.postDelayed(delayedRunnable, delayMs);  // 启动新的延迟任务
	}


	/**
	 * Builds a sharper crop of one cell on a worker thread. The file is decoded at the preview
	 * size times the cell's scale, capped at baseSize2, then oriented, given its effect, rotated,
	 * blended and cropped to the polygon. The result goes into bitmapCache for onDraw. Nothing
	 * happens before the preview exists, because its size is the reference.
	 */
	private void loadImage(int imageIndex) {
		// 检查imageInfos是否为空，以及imageIndex是否在imageInfos的范围内
		if (imageInfos == null || imageIndex < 0 || imageIndex >= imageInfos.length) {
			return;  // 如果imageInfos为空或imageIndex不在范围内，则直接返回
		}

		PolygonImageInfoV2 imageInfo = imageInfos[imageIndex];
		// 检查imageInfo是否为空，以及vertices是否为空
		if (imageInfo == null || imageInfo.vertices == null) {
			return;  // 如果imageInfo为空或vertices为空，则直接返回
		}

		// 检查bitmap和bitmap.bitmap是否为空
		if (imageInfo.bitmap == null || imageInfo.bitmap.bitmap == null) {
			return;  // 如果bitmap或bitmap.bitmap为空，则直接返回
		}

		// Uses bounds, which any loaded preview implies.
		int width = bounds.width();
		int height = bounds.height();

		int bitmapWidth = imageInfo.bitmap.bitmap.getWidth();
		int bitmapHeight = imageInfo.bitmap.bitmap.getHeight();

		Point[] polygonPoints = toScaledPoints(imageInfo.vertices, width, height);
		// Scaled preview size: a 540 × 400 preview at scale 1.5 gives 810 × 600, and the longer
		// side 810 is capped at baseSize2 640.
		int scaledWidth = (int) (imageInfo.scale * bitmapWidth);
		int scaledHeight = (int) (imageInfo.scale * bitmapHeight);
		int maxSize = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;

		if (maxSize > baseSize2) {
			maxSize = baseSize2;
		}

		XqBitmap loadedBitmap = XqBitmapManager.loadFileSized(cacheTag, imageInfo.image.pic, maxSize, maxSize);

		if (loadedBitmap == null || loadedBitmap.bitmap == null) {
			return;  // 如果loadedBitmap或loadedBitmap.bitmap为空，则直接返回
		}

		// 检查实际加载的图片长边是否超过maxSize 20以上
		int actualWidth = loadedBitmap.bitmap.getWidth();
		int actualHeight = loadedBitmap.bitmap.getHeight();
		int actualSize = (actualWidth > actualHeight) ? actualWidth : actualHeight;
		// The 20-pixel tolerance skips an extra resize when the decoder overshoots only slightly.
		if (actualSize > maxSize + 20) {
			// 进行二次缩放
			Bitmap scaledBitmap = Utils.scaleBitmap(loadedBitmap.bitmap, maxSize);
			XqBitmapManager.recycleBitmap(loadedBitmap);
			loadedBitmap = XqBitmapManager.cacheBitmap(cacheTag, scaledBitmap);
		}

		// 处理旋转角度和镜像
		if (loadedBitmap != null && loadedBitmap.bitmap != null
				&& (Math.abs(imageInfo.image.rotation % 360) != 0 || imageInfo.isLocked)) {
			if (Math.abs(imageInfo.image.rotation % 360) != 0) {
				if (loadedBitmap != null && loadedBitmap.bitmap != null) {
					Matrix rotateMatrix = new Matrix();
					rotateMatrix.setRotate(imageInfo.image.rotation % 360);
					XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
							loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
					XqBitmapManager.recycleBitmap(loadedBitmap);
					loadedBitmap = rotatedBitmap;
				}
			}
			if (imageInfo.isLocked) {
				if (loadedBitmap != null && loadedBitmap.bitmap != null) {
					Matrix rotateMatrix = new Matrix();
					rotateMatrix.setScale(-1.0f, 1.0f);
					XqBitmap flippedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
							loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
					XqBitmapManager.recycleBitmap(loadedBitmap);
					loadedBitmap = flippedBitmap;
				}
			}
		}

		// 处理特效
		XqBitmap maskBitmap = null;
		// The effect is built before the user rotation, so both bitmaps get the same rotation
		// below.
		if (loadedBitmap != null && loadedBitmap.bitmap != null && imageInfo.selectedIndex > 0) {
			if (imageInfo.selectedIndex > 0) {
				Bitmap processedBitmap = MakeMixAndEffect.applyEffect(getContext(), loadedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.selectedIndex, true);
				XqBitmapManager.recycleBitmap((XqBitmap) null);
				maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, processedBitmap);
			}
		}

		// 处理图片旋转
		if (loadedBitmap != null && loadedBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0) {
			// User rotation in degrees, reduced modulo 360.
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(imageInfo.rotation % 360);
			XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
					loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
			XqBitmapManager.recycleBitmap(loadedBitmap);
			loadedBitmap = rotatedBitmap;
		}

		// 处理特效图旋转
		if (maskBitmap != null && maskBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0 && maskBitmap != null) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(imageInfo.rotation % 360);
			XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, maskBitmap.bitmap, 0, 0,
					maskBitmap.bitmap.getWidth(), maskBitmap.bitmap.getHeight(), rotateMatrix, false);
			XqBitmapManager.recycleBitmap(maskBitmap);
			maskBitmap = rotatedBitmap;
		}

		if (loadedBitmap != null && loadedBitmap.bitmap != null) {
			Bitmap resultBitmap = null;
			// Maps the decoded width onto the scaled preview width, so the crop uses the same
			// offsets as onDraw; in the example above, 810 / 640 ≈ 1.27.
			float scale = (float) scaledWidth / loadedBitmap.bitmap.getWidth();

			// 混合特效图
			if (maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled() && imageInfo.layerIndex > 0) {
				// Blends only when there is an effect bitmap and its amount is above 0.
				Bitmap layeredBitmap = ImageProcessor.mixBitmaps(loadedBitmap.bitmap, maskBitmap.bitmap, imageInfo.layerIndex, Bitmap.Config.ARGB_8888);
				XqBitmapManager.recycleBitmap(loadedBitmap);
				XqBitmapManager.recycleBitmap(maskBitmap);
				resultBitmap = cropPolygonBitmap(layeredBitmap, polygonPoints, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, scale);
				if (layeredBitmap != null && !layeredBitmap.isRecycled()) {
					layeredBitmap.recycle();
				}
			} else {
				resultBitmap = cropPolygonBitmap(loadedBitmap.bitmap, polygonPoints, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, scale);
				XqBitmapManager.recycleBitmap(loadedBitmap);
			}

			// 缓存结果
			if (!isDrawing) {
				// Setting currentIndex2 tells onDraw this cell's cache entry is current; the
				// replaced crop is recycled.
				synchronized (bitmapCache) {
					currentIndex2 = imageIndex;
					Bitmap oldBitmap = bitmapCache.get(imageIndex);
					if (oldBitmap != null) {
						oldBitmap.recycle();
					}
					bitmapCache.put(imageIndex, resultBitmap);
					postInvalidate();
				}
			}
		}
	}


	// 判断哪个区域被选中
	/**
	 * 点击判定方法
	 * 根据触摸点坐标返回对应图片区域的索引
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回区域索引，-1表示未找到对应区域
	 */
	private int hitTestImage(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有图片区域
		if (imageInfos != null) {  // 检查图片数组是否为空
			for (int i = imageInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonImageInfoV2 imageInfo = imageInfos[i];  // 获取当前图片信息
				if (imageInfo == null || imageInfo.vertices == null || imageInfo.bitmap == null) {
					continue;  // 如果图片信息、顶点坐标或图片为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					// Clipping the path to its bounds turns it into a pixel region, so the
					// containment test follows the polygon edges, not just the box.
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前图片索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}


	/**
	 * 二维码点击判定方法
	 * 检测触摸点是否命中二维码区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回二维码索引，-1表示未找到对应区域
	 */
	private int hitTestQRCode(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有二维码区域
		if (qrCodeInfos != null) {  // 检查二维码数组是否为空
			for (int i = qrCodeInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];  // 获取当前二维码信息
				if (qrCodeInfo == null || qrCodeInfo.points == null) {
					continue;  // 如果二维码信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(qrCodeInfo.points, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前二维码索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}


	/**
	 * 签名点击判定方法
	 * 检测触摸点是否命中签名区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回签名索引，-1表示未找到对应区域
	 */
	private int hitTestSignature(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有签名区域
		if (signatureInfos != null) {  // 检查签名数组是否为空
			for (int i = signatureInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				SignatureInfo signatureInfo = signatureInfos[i];  // 获取当前签名信息
				if (signatureInfo == null || signatureInfo.polygonPts == null) {
					continue;  // 如果签名信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(signatureInfo.polygonPts, bounds.width(), bounds.height());
				PLog.verbose("signature", "pts = " + signatureInfos);
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前签名索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}


	/**
	 * 卡片点击判定方法
	 * 检测触摸点是否命中卡片区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回卡片索引，-1表示未找到对应区域
	 */
	private int hitTestCard(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有卡片区域
		if (cardInfos != null) {  // 检查卡片数组是否为空
			for (int i = cardInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonCardInfo cardInfo = cardInfos[i];  // 获取当前卡片信息
				if (cardInfo == null || cardInfo.cardData == null || cardInfo.cardData.card_point == null) {
					continue;  // 如果卡片信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(cardInfo.cardData.card_point, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前卡片索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}


	/**
	 * 头像点击判定方法
	 * 检测触摸点是否命中头像区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return boolean 返回是否命中头像区域
	 */
	private boolean hitTestHeader(int x, int y) {
		// 检查头像点击
		if (headerInfo == null || headerInfo.points == null || headerInfo.bitmap == null) {  // 检查头像信息、顶点坐标和位图是否为空
			return false;  // 如果头像信息、顶点坐标或位图为空，则返回false
		}
		Point[] polygonPoints = toScaledPoints(headerInfo.points, bounds.width(), bounds.height());  // 获取多边形顶点坐标
		Path polygonPath = buildPolygonPath(polygonPoints);  // 构建多边形路径
		Rect boundsRect = computeBounds(polygonPoints);  // 获取多边形边界
		if (boundsRect != null) {  // 检查边界是否为空
			Region region = new Region();  // 创建Region对象
			region.set(boundsRect);  // 设置区域为边界
			region.setPath(polygonPath, region);  // 设置区域为路径
			if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
				return true;  // 如果在区域内，则返回true
			}
		}
		return false;  // 否则返回false
	}


	/**
	 * Text areas are tested from last to first, so the later entry wins where areas overlap;
	 * template must be set.
	 */
	private int hitTestText(int x, int y){  // 定义私有方法hitTestText，参数为x和y坐标
		// 检查文本点击
		for (int i = template.textInfos.size() - 1; i >= 0; i--) {  // 从后往前遍历文本信息列表
			PointF[] points = template.textInfos.get(i).polygons;  // 获取第i个文本信息的多边形坐标
			if (points != null) {  // 检查多边形坐标是否为空
				Point[] polygonPoints = toScaledPoints(points, bounds.width(), bounds.height());  // 将多边形坐标转换为屏幕坐标
				Path polygonPath = buildPolygonPath(polygonPoints);  // 构建多边形路径
				Rect boundsRect = computeBounds(polygonPoints);  // 计算多边形路径的边界
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置Region的边界
					region.setPath(polygonPath, region);  // 设置Region的路径
					if (region.contains(x, y)) {  // 判断坐标是否在Region内
						return i;  // 如果在Region内，则返回文本信息索引
					}
				}
			}
		}
		return -1;  // 如果没有找到匹配的文本信息，则返回-1
	}


	/**
	 * 更新绘制边界
	 * 设置图片绘制区域并启动加载
	 * @param width 绘制区域宽度
	 * @param height 绘制区域高度
	 */
	private void updateBounds(int width, int height) {
		// bounds always starts at 0,0 with the new size.
		bounds = new Rect(0, 0, width, height);
		if (imageInfos != null) {
			// The template's default-effect flag decides forceReload; with it, every preview is
			// refitted and effects are rebuilt.
			if (template.isEffDefault) {
				startLoading(true);
			} else {
				startLoading(false);
			}
		}
	}


	/**
	 * Starts a new load thread on each call. An earlier thread is only forgotten, not stopped, and
	 * it still finishes before the new one gets the lock, so each load runs to the end, in order.
	 */
	private void startLoading(final boolean ifEffective) {
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.isInterrupted();
			loadThread = null;
		}
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the lock for the whole load keeps two refreshBitmaps calls from touching
				// the layers at once.
				synchronized (lock) {
					// 在主线程通知开始初始化
					Handler mainHandler = new Handler(Looper.getMainLooper());
					if(initListener != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (initListener != null) {
									initListener.onInitStart();
								}
							}
						});
					}
					// The cache decision is made again for each load, using the photo count from
					// the last setImages or restoreImages.
					cacheEnabled = hasEnoughMemory(imageCount);
					refreshBitmaps(ifEffective);
					// Cleared on the main thread once this load is done.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(loadThread != null){
								loadThread = null;
							}
						}
					});
				}
			}
		});
		loadThread.start();
	}



	/**
	 * Estimates each image as a baseSize2 × baseSize2 ARGB bitmap and requires the total to stay
	 * below a quarter of the smaller of the heap limit and the system's available memory. At 640
	 * each image is 1,638,400 bytes, so nine images need more than 58,982,400 bytes available.
	 */
	public boolean hasEnoughMemory(int imageNum) {
		// 获取应用可以获取的最大内存
		long maxMemory = Runtime.getRuntime().maxMemory();

		// 获取系统可用内存
		long systemAvailableMemory = Utils.getAvailableMemory(getContext());

		// 计算可用内存,取两者中较小值
		long availableMemory = Math.min(maxMemory, systemAvailableMemory);

		//计算每张图片的内存, 位图尺寸*ARGB占4字节
		long memoryUsagePerImage = (long) baseSize2 * baseSize2 * 4L;

		long totalMemoryUsage = memoryUsagePerImage * imageNum;

		return availableMemory / 4 > totalMemoryUsage;
	}


	/**
	 * 生成一个背景
	 */
	private XqBitmap createColorBitmap(int color, int width, int height)
	{
		// Fills a new ARGB bitmap of the given size with one colour; returns null when allocation
		// fails.
		XqBitmap result = null;
		result = XqBitmapManager.createBlankBitmap(cacheTag, width, height, Bitmap.Config.ARGB_8888);
		if(result != null && result.bitmap != null)
		{
			Canvas canvas = new Canvas(result.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			result = null;
		}
		return result;
	}


	/**
	 * Rebuilds every layer for the current template and bounds, and runs only when imageInfos is
	 * set and release has not interrupted this load. bitmapsReady stays false while layers are
	 * replaced, and becomes true before the image loader thread is started.
	 */
	private void refreshBitmaps(boolean forceReload){
		if(imageInfos != null && !Thread.currentThread().isInterrupted()) {
			// Old crops are dropped before any layer changes.
			recycleBitmapCache();
			bitmapsReady = false;
			if(template.tempDataA != null) {
				// Comparison is by reference: the same source object skips decoding, while a new
				// object is decoded even when its contents are equal.
				if(loadedBackgroundSrc != template.tempDataA) {
					loadedBackgroundSrc = template.tempDataA;
					// A background wider than the longer view side is shrunk to it after decoding
					// at view size.
					int maxSize = (bounds.width() > bounds.height()) ? bounds.width() : bounds.height();
					if(template.restype == 0) {
						backgroundBitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)template.tempDataA).intValue(), bounds.width(), bounds.height());
					}
					else {
						String path = ((String)template.tempDataA);
						if(path.contains(FileUtils.getRootPath())) {
							backgroundBitmap = XqBitmapManager.loadFileSized(cacheTag, path, bounds.width(), bounds.height());
						}
						else {
							AssetManager am = getContext().getAssets();
							InputStream stream;
							try {
								stream = am.open(path);
								backgroundBitmap = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());
								if(stream != null) {
									stream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if(backgroundBitmap != null) {
						backgroundBitmap.setActive(true);
					}
					if(backgroundBitmap != null && backgroundBitmap.bitmap != null && backgroundBitmap.bitmap.getWidth() > maxSize) {
						Bitmap scaled = Utils.scaleBitmap(backgroundBitmap.bitmap, maxSize);
						XqBitmapManager.recycleBitmap(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.cacheBitmap(cacheTag, scaled);
						if(backgroundBitmap != null) {
							backgroundBitmap.setActive(true);
						}
					}
				}
			}
			else {
				XqBitmapManager.recycleBitmap(backgroundBitmap);
				backgroundBitmap = null;
				loadedBackgroundSrc = null;
			}
			// Texture branch: the texture is decoded at half the longer side, mixed with a colour
			// fill, cached as backgroundBitmap2, and used as the tile source of a rebuilt
			// foreground.
			if(template.wenliIndex != -1 && template.mixAlpha != -1.0f && template.mixStr != null) {
				int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
				XqBitmap colorBitmap;
				XqBitmap textureBitmap;
				Bitmap mixedBitmap;
				maxSize = maxSize / 2;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
				// Holds the texture's original width, not a scale factor; it becomes mixScale
				// below.
				float scale = (float)options.outWidth;
				textureBitmap = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), template.wenliIndex, maxSize);
				if(textureBitmap != null && textureBitmap.bitmap != null) {
					int width = textureBitmap.bitmap.getWidth();
					int height = textureBitmap.bitmap.getHeight();
					colorBitmap = createColorBitmap(template.clrBackground, width, height);
					mixedBitmap = colorBitmap == null ? null : MakeMixAndEffect.mixBitmaps(colorBitmap.bitmap, textureBitmap.bitmap, 0, template.mixStr, template.mixAlpha);
					if(textureBitmap != null && textureBitmap.bitmap != null && !textureBitmap.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(textureBitmap.bitmap)) {
						XqBitmapManager.releaseBitmap(textureBitmap, true);
					}
					else {
						XqBitmapManager.releaseBitmap(textureBitmap, false);
					}
					if(colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled() && mixedBitmap != null && !mixedBitmap.equals(colorBitmap.bitmap)) {
						XqBitmapManager.recycleBitmap(colorBitmap);
					}
					else {
						XqBitmapManager.releaseBitmap(colorBitmap, false);
					}
					XqBitmapManager.recycleBitmap(backgroundBitmap2);

					backgroundBitmap2 = XqBitmapManager.cacheBitmap(cacheTag, mixedBitmap);
					if(backgroundBitmap2 != null) {
						backgroundBitmap2.setActive(true);
						// mixScale restores the original texture width in the tiles: a 512-wide
						// original decoded to 256 gives 2.
						mixScale = scale / mixedBitmap.getWidth();
					}
					// Foreground rebuilt from the mix; it is null when the template has no
					// maskFgPic.
					foregroundBitmap = makeMaskBitmap(template.clrBackground, mixedBitmap, bounds.width(), bounds.height());
				}
			}
			else {
				// Without a texture, the foreground is rebuilt over the plain background colour.
				XqBitmapManager.recycleBitmap(foregroundBitmap);
				foregroundBitmap = makeMaskBitmap(template.clrBackground, null, bounds.width(), bounds.height());
			}
			if(template.tempDataB != null) {
				// Same reference check and decoding as for the background, applied to the overlay
				// from tempDataB.
				if(loadedMaskSrc != template.tempDataB) {
					loadedMaskSrc = template.tempDataB;
					int maxSize = (bounds.width() > bounds.height()) ? bounds.width() : bounds.height();
					if(template.restype == 0) {
						maskBitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)template.tempDataB).intValue(), bounds.width(), bounds.height());
					}
					else {
						String path = ((String)template.tempDataB);
						if(path.contains(FileUtils.getRootPath())) {
							maskBitmap = XqBitmapManager.loadFileSized(cacheTag, path, bounds.width(), bounds.height());
						}
						else {
							AssetManager am = getContext().getAssets();
							InputStream stream;
							try {
								stream = am.open(path);
								maskBitmap = XqBitmapManager.decodeStream(cacheTag, stream, bounds.width(), bounds.height());
								if(stream != null) {
									stream.close();
								}
							} catch (IOException e) {
								PLog.verbose("AssetManager IOException" + e.toString());
							}
						}
					}
					if(maskBitmap != null) {
						maskBitmap.setActive(true);
					}
					if(maskBitmap != null && maskBitmap.bitmap != null && maskBitmap.bitmap.getWidth() > maxSize) {
						Bitmap scaled = Utils.scaleBitmap(maskBitmap.bitmap, maxSize);
						XqBitmapManager.recycleBitmap(maskBitmap);
						maskBitmap = XqBitmapManager.cacheBitmapChecked(cacheTag, scaled, true);
					}
				}
			}
			else {
				XqBitmapManager.recycleBitmap(maskBitmap);
				maskBitmap = null;
				loadedMaskSrc = null;
			}
			// Variable foregrounds are recreated and decoded on every load.
			if(template.variableFgData != null && template.variableFgData.size() > 0) {
				varFgInfos = new PolygonVarFgInfo[template.variableFgData.size()];
				for(int i = 0; i < template.variableFgData.size(); i++) {
					PolygonVariableFgData fgData = template.variableFgData.get(i);
					if(fgData != null) {
						PolygonVarFgInfo info = new PolygonVarFgInfo();
						info.fgData = fgData;
						varFgInfos[i] = info;
						loadVarFgBitmap(info);
					}
				}
			}
			// Header state is recreated from the template on every load.
			if(template.header_pic != null && template.header_point != null) {
				headerInfo = new PolygonHeaderInfo();
				headerInfo.data = template.header_pic;
				headerInfo.points = template.header_point;
				loadHeaderBitmap(headerInfo, forceReload);
			}

			// forceReload frees the previews here; the loader decodes them again.
			if(forceReload) {
				for(int i = 0; i < imageInfos.length; i++) {
					XqBitmapManager.recycleBitmap(imageInfos[i].bitmap);
				}
			}
			// Watermarks are built only when pictures and polygons come in equal numbers.
			if(template.pic_water.size() > 0 && template.water_point.size() == template.pic_water.size()) {
				waterInfos = new PolygonWaterInfo[template.pic_water.size()];
				for(int i = 0; i < template.pic_water.size(); i++) {
					PolygonWaterInfo info = new PolygonWaterInfo();
					info.data = template.pic_water.get(i);
					info.points = template.water_point.get(i);
					waterInfos[i] = info;
					loadWaterBitmap(info, forceReload);
				}
			}
			// QR codes also need equal counts. An area with missing or blank data keeps no bitmap
			// until setQRCodeInfo fills it.
			if((template.qrcode_point.size() > 0) && (template.qrcode_point.size() == template.qrcode_pic.size())) {
				qrCodeInfos = new PolygonQRCodeInfo[template.qrcode_point.size()];
				for(int i = 0; i < template.qrcode_point.size(); i++) {
					PolygonQRCodeInfo info = new PolygonQRCodeInfo();
					info.data = template.qrcode_pic.get(i);
					info.points = template.qrcode_point.get(i);
					qrCodeInfos[i] = info;
					if(info.data != null && !info.data.equals("")) {//有二维码信息
						loadQrCodeBitmap(info, forceReload);
					}
				}
			}
			// Each card area shows the entries of the global CardResource.cardList that match the
			// template's option keys and are marked isSel. With none selected, or with no global
			// list, it gets a deep copy of all options.
			if(template.cardDatas != null && template.cardDatas.size() > 0) {//名片信息
				cardInfos = new PolygonCardInfo[template.cardDatas.size()];
				for(int i = 0; i < template.cardDatas.size(); i++) {
					PolygonCardData cardData = template.cardDatas.get(i);
					PolygonCardInfo info = new PolygonCardInfo();
					if(cardData != null){
						info.cardData = cardData;
						try {
							List<cn.garmevio.cardpage.CardInfo> userCardInfos = new ArrayList<>();
							if(CardResource.cardList != null && cardData.autoOptionKey != null) {
								for(int ic = 0; ic < cardData.autoOptionKey.size(); ic++) {
									cn.garmevio.cardpage.CardInfo oo = cardData.autoOptionKey.get(ic);
									for(int rn = 0; rn < CardResource.cardList.size(); rn++) {
										cn.garmevio.cardpage.CardInfo rcf = CardResource.cardList.get(rn);
										if(oo.key.equals(rcf.key) && rcf.isSel) {//不放isSel也可以,补充判断,用户点的狠
											userCardInfos.add(rcf);
										}
									}
								}
								if(userCardInfos != null && userCardInfos.size() > 0) {//判定下全部都显示效果不好,会撑开名片高度
									info.cards = userCardInfos;
								}
								else {
									info.cards = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);//当用户把小图标都点没的时候
								}
							}
							else {
								info.cards = ArrayListToDeepClone.deepClone(cardData.autoOptionKey);//从自由排版跳转过来,没有选择记录只能取全部
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					cardInfos[i] = info;
					loadCardInfo(info);
				}
			}
			// Set before the photos load, so frames drawn in the meantime show the layers with the
			// cells still empty.
			bitmapsReady = true;
			// Preview decode size is the longer side divided by half the photo count, at least 1.
			// While the estimate reaches XqBitmapManager's limit, the size drops by 10 and margin
			// grows by 10, stopping at baseSize2. With 4 photos on a 1920 view it starts at 960.
			if(imageInfos != null && imageInfos.length > 0) {
				int count = imageInfos.length / 2;
				if(count < 1) {
					count = 1;
				}
				int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
				int itemSize = maxSize / count;
				// 按可用内存逐步缩小每张图的尺寸
				long use = XqBitmapManager.getTotalMemory();
				long limit = XqBitmapManager.getMemoryLimit();
				while(true) {
					// The estimate is the current total plus two ARGB bitmaps per photo at
					// itemSize; at 960 with 4 photos that adds 29,491,200 bytes.
					long remain = use + XqBitmapManager.bytesFor(itemSize, itemSize, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
					if(remain < limit) {
						break;
					}
					margin += 10;
					itemSize -= 10;
					if(itemSize <= baseSize2) {
						break;
					}
				}
			}
			// Only one loader thread runs; later calls while it is still running, or once release
			// has interrupted this load, start none.
			if(!Thread.currentThread().isInterrupted() && (asyncThread == null || !asyncThread.isAlive())) {
				asyncThread = new Thread(new AsynchronousLoadPicRunnable(forceReload));
				asyncThread.start();
			}
			postInvalidate();
		}
	}



	/**
	 * Decodes the header picture to fit its polygon's bounding box, and records that box size in
	 * clipRect for the crop callback. It is skipped when the header is already loaded, unless
	 * forceReload is set.
	 */
	private void loadHeaderBitmap(PolygonHeaderInfo info, boolean forceReload){
		if(info != null && info.points != null && (forceReload || info.bitmap == null)) {
			Point[] points = toScaledPoints(info.points, bounds.width(), bounds.height());
			Point[] convertedPoints = new Point[points.length];
			int minX = 0x7FFFFFF;
			int minY = 0x7FFFFFF;
			for(int i = 0; i < points.length; i++) {
				if(points[i].x < minX) {
					minX = points[i].x;
				}
				if(points[i].y < minY) {
					minY = points[i].y;
				}
			}
			for(int i = 0; i < points.length; i++) {
				convertedPoints[i] = new Point(points[i].x - minX, points[i].y - minY);
			}
			// The points are shifted by their minimum, so clipRect starts at 0,0 and carries only
			// the size.
			clipRect = computeBounds(convertedPoints);
			if(clipRect != null) {
				XqBitmap bitmap = null;
				if(info.data instanceof Integer) {
					bitmap = XqBitmapManager.loadResourceSized(cacheTag, getContext(), ((Integer)info.data).intValue(), clipRect.width(), clipRect.height());
				}else if(info.data instanceof String) {
					String path = (String)info.data;
					if(path.contains(FileUtils.getRootPath())) {
						bitmap = XqBitmapManager.loadFileSized(cacheTag, path, clipRect.width(), clipRect.height());
					}
					else {
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, clipRect.width(), clipRect.height());
							if(stream != null) {
								stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(bitmap != null && bitmap.bitmap != null
						&& !bitmap.bitmap.isRecycled()) {
					// Fitted centrally into the box as RGB_565; the decoded original is then
					// freed.
					Bitmap bmp = BitmapFactoryUtils.scaleToFitCenter(bitmap.bitmap, clipRect.width(), clipRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycleBitmap(bitmap);
					info.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bmp);
					if(info.bitmap != null) {
						info.bitmap.setActive(true);
					}
				}
			}
		}
	}


	/**
	 * Decodes one watermark, using the longer view side divided by half the watermark count as its
	 * size, and tints it when template.waterColor parses as hex. waterInfos must already be
	 * assigned, as refreshBitmaps does before calling this.
	 */
	private void loadWaterBitmap(PolygonWaterInfo info, boolean forceReload){
		if(info != null && info.points != null && (forceReload || info.bitmap == null)) {
			int count = waterInfos.length / 2;
			if(count < 1) {
				count = 1;
			}
			int maxSize = (bounds.height() > bounds.width()) ? bounds.height() : bounds.width();
			int itemSize = maxSize / count;
			XqBitmap bitmap = null;
			if(info.data instanceof Integer) {
				bitmap = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), ((Integer)info.data).intValue(), itemSize);
			}else if(info.data instanceof String) {
				String path = (String)info.data;
				if(path.contains(FileUtils.getRootPath())) {
					bitmap = XqBitmapManager.loadFile(cacheTag, path, itemSize);
				}
				else {
					AssetManager am = getContext().getAssets();
					InputStream stream;
					try {
						stream = am.open(path);
						bitmap = XqBitmapManager.decodeStreamFixed(cacheTag, stream, itemSize);
						if(stream != null) {
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(bitmap != null) {
				bitmap.setActive(true);
			}
			// parsed only records that the colour is valid; the value is parsed again below.
			boolean parsed = false;
			if(template.waterColor != null) {
				try {
					Integer.parseInt(template.waterColor, 16);
					parsed = true;
				} catch (NumberFormatException e) {

				}
			}
			if (bitmap != null && bitmap.bitmap != null
					&& !bitmap.bitmap.isRecycled() && parsed)
			{
				int color = Integer.parseInt(template.waterColor, 16);
				Bitmap src = bitmap.bitmap;
				Bitmap colored = MakeMixAndEffect.tintBitmap(src, color);
				XqBitmapManager.recycleBitmap(bitmap);
				info.bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
				if(info.bitmap != null) {
					info.bitmap.setActive(true);
				}
			}
			else
			{
				info.bitmap = bitmap;
			}
		}
	}


	/**
	 * Decodes a variable foreground at its rectangle's size and tints it unless colorInt is -1; a
	 * zero-size rectangle is widened to 1 pixel first.
	 */
	private void loadVarFgBitmap(PolygonVarFgInfo info){
		if(info != null && info.fgData != null && info.fgData.rect_point != null) {
			Point[] points = toScaledPoints(info.fgData.rect_point, bounds.width(), bounds.height());
			Rect rect = computeBoundsRect(points, true);
			if(rect != null) {
				if(rect.bottom == rect.top) {
					rect.bottom += 1;
				}
				if(rect.left == rect.right) {
					rect.right += 1;
				}
				String path = info.fgData.filePath;
				if(path != null) {
					XqBitmap bitmap = null;
					if(path.contains(FileUtils.getRootPath())) {
						bitmap = XqBitmapManager.loadFileSized(cacheTag, path, rect.width(), rect.height());
					}
					else {
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, rect.width(), rect.height());
							if(stream != null) {
								stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Bitmap src = null;
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && info.fgData.colorInt != -1) {
						src = bitmap.bitmap;
						Bitmap colored = MakeMixAndEffect.tintBitmap(src, info.fgData.colorInt);
						XqBitmapManager.recycleBitmap(bitmap);
						bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
					}
					if(bitmap != null) {
						bitmap.setActive(true);
					}
					info.bitmap = bitmap;
				}
			}
		}
	}


	/**
	 * Fits a card area's rows into the view. Design sizes scale by view height / standHeight, rows
	 * that would pass the bottom are dropped, and card_point is rewritten to the height actually
	 * shown. Icons are decoded at a width proportional to the widest one, and each card's text is
	 * cut to the room left beside the icon.
	 */
	private void loadCardInfo(PolygonCardInfo info){
		if(info != null && info.cardData != null && info.cardData.card_point != null && info.cards != null && info.cards.size() > 0) {
			int cardSize = info.cards.size();
			PolygonCardData cardData = info.cardData;
			Point[] points = toScaledPoints(cardData.card_point, bounds.width(), bounds.height());
			Rect rect = computeBounds(points);

			//定了宽,高,图标尺寸,文字大小可定
			int cardItemHeight = (int) (90.0f * ((float)bounds.height() / cardData.standHeight));
			int itemIconHeight = (int) (70.0f * ((float)bounds.height() / cardData.standHeight));
			int itemTextSize = (int) (50.0f * ((float)bounds.height() / cardData.standHeight));
			int diffW = (int) (20.0f * ((float)bounds.height() / cardData.standHeight));
			int diff = (cardItemHeight - itemIconHeight) / 2 ;
			int bottom = rect.top + cardItemHeight * cardSize;
			// Rows are removed until the last one ends above the view bottom minus half the icon
			// gap. Example: view height 1920, standHeight 1920, top 1500 and 6 cards give 90-pixel
			// rows and a limit of 1910. 6 rows end at 2040, 5 at 1950 and 4 at 1860, so 4 are
			// kept.
			while(bottom > bounds.height() - diff) {
				cardSize--;
				bottom = rect.top + cardItemHeight * cardSize;
			}
			info.count = cardSize;
			int cardTotalHeight = bottom - rect.top;//超出边界要重算
			// Overwrites the template's card_point with the box actually used, so later hit tests
			// and renders use the shortened height.
			cardData.card_point = new PointF[4];
			cardData.card_point[0] = new PointF((float)rect.left / bounds.width(), (float)rect.top / bounds.height());
			cardData.card_point[1] = new PointF((float)rect.right / bounds.width(), (float)rect.top / bounds.height());
			cardData.card_point[2] = new PointF((float)rect.right / bounds.width(), (float)(rect.top + cardTotalHeight) / bounds.height());
			cardData.card_point[3] = new PointF((float)rect.left / bounds.width(), (float)(rect.top + cardTotalHeight) / bounds.height());

			//图标大小可定
			List<Point> pointList = new ArrayList<>();
			// Only the asset headers are read here, to learn each icon's natural size.
			for(int i = 0; i < cardSize; i++){
				cn.garmevio.cardpage.CardInfo cardInfoX = info.cards.get(i);
				if(info.cardData != null){
					String key = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfoX.key + ".png";
					AssetManager am = getContext().getAssets();
					InputStream stream;
					try {
						stream = am.open(key);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(stream, null, options);
						stream.close();
						Point p = new Point();
						p.x = options.outWidth;
						p.y = options.outHeight;
						pointList.add(p);
					} catch (IOException e) {
					}
				}
			}
			// The widest icon sets the width of all icons, scaled to the icon height by its own
			// height; 0 means no icon was loaded.
			Point point = findMaxPoint(pointList);
			int item = point.x;
			if(item != 0){//出现可能不是都有图标
				item = (int)(item * ((float)itemIconHeight / point.y));
			}
			info.state = item;//图标宽大于0有图标
			// Room for text is the box width, minus the icon width and gap when there are icons.
			int textWidth = rect.width();//文字当前背景框宽度
			if(item > 0) {
				textWidth -= (item + diffW);
			}
			if(item > 0 && cardSize > 0) {
				List<XqBitmap> xqBitmaps = new ArrayList<>();
				for(int i = 0; i < cardSize; i++){
					cn.garmevio.cardpage.CardInfo cardInfoX = info.cards.get(i);
					XqBitmap bitmap = null;
					if(info.cardData != null){
						String key = "CardIcon/" + info.cardData.thumbImageType + "_" + cardInfoX.key + ".png";
						AssetManager am = getContext().getAssets();
						InputStream stream;
						try {
							stream = am.open(key);
							bitmap = XqBitmapManager.decodeStream(cacheTag, stream, item, itemIconHeight);
							if(bitmap != null && bitmap.bitmap != null
									&& !bitmap.bitmap.isRecycled() && info.cardData.thumberColor != 0) {
								Bitmap src = bitmap.bitmap;
								Bitmap colored = MakeMixAndEffect.tintBitmap(src, info.cardData.thumberColor);
								XqBitmapManager.recycleBitmap(bitmap);
								bitmap = XqBitmapManager.cacheBitmap(cacheTag, colored);
							}
							if(bitmap != null) {
								bitmap.setActive(true);
							}
						} catch (IOException e) {
						}
					}
					xqBitmaps.add(bitmap);
				}
				info.bitmaps = xqBitmaps;
			}

			//计算文字在当前大小下能能显示多长的文字
			if(info.cards != null && info.cards.size() > 0 && cardSize > 0) {
				Paint paint = new Paint();
				paint.setTextSize(itemTextSize);
				paint.setAntiAlias(true);
				HashMap<String, Integer> map = new HashMap<>();
				for(int i = 0; i < cardSize; i++) {
					cn.garmevio.cardpage.CardInfo cardInfo = info.cards.get(i);
					if(cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue)) {
						String itemValue = cardInfo.itemValue;
						float pixLength = paint.measureText(itemValue);
						// Drops the last character until the measured width fits.
						while(!(pixLength <= textWidth)) {
							itemValue = itemValue.substring(0, itemValue.length() - 1);
							pixLength = paint.measureText(itemValue);
						}
						map.put(cardInfo.key, itemValue.length());/*key值与头像对应*/
					}
				}
				info.textLengths = map;
			}
		}
	}


	/**
	 * Returns the point with the largest x, the first one on ties, or 0,0 for an empty list. A
	 * negative x in the chosen point is set to 0 in place.
	 */
	private Point findMaxPoint(List<Point> pointList){
		Point point;
		if(pointList == null || pointList.size() == 0) {
			point = new Point();
			point.x = 0;
			point.y = 0;
		}
		else {
			point = pointList.get(0);
			for(int i=1; i < pointList.size(); i++) {
				if(pointList.get(i).x > point.x) {
					point = pointList.get(i);
				}
			}
			if(point.x < 0) {
				point.x = 0;
			}
		}
		return point;
	}

    public PolygonTemplate getTemplate()
    {
        return template;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change rebuilds the layers at the new size.
        updateBounds(w, h);
    }

    /**
     * Reference length for texture tiles; it must be set before loading to take effect.
     */
    public void setSize(int size)
    {
        baseSize = size;
    }

////////////////////////////////////////////////////////////////////////////////////////////////
    // Loading
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void loadQrCodeBitmap(PolygonQRCodeInfo qrCodeInfo, boolean reload)
    {
        // With reload false, a picture that is already loaded is kept.
        if(qrCodeInfo == null || qrCodeInfo.points == null || (!reload && qrCodeInfo.bitmap != null)) return;

        // The decode size comes from the longer view side divided by half the water-info count
        // (none counts as 0), with at least 1 column.
        int col = (waterInfos == null ? 0 : waterInfos.length) / 2;
        if(col < 1) col = 1;
        int width = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
        int key = width / col;
        XqBitmap bmp = null;
        if(qrCodeInfo.data instanceof Integer)
        {
            bmp = XqBitmapManager.loadResourceSizedDefault(cacheTag, getContext(), (Integer)qrCodeInfo.data, key);
        }
        else if(qrCodeInfo.data instanceof String)
        {
            String path = (String)qrCodeInfo.data;
            // Paths under the sdcard path are read from disk, others as assets.
            if(path.contains(FileUtils.getSdcardPath()))
            {
                bmp = XqBitmapManager.loadFile(cacheTag, path, key);
            }
            else
            {
                AssetManager am = getContext().getAssets();
                InputStream is = null;
                try
                {
                    is = am.open(path);
                    bmp = XqBitmapManager.decodeStreamFixed(cacheTag, is, key);
                    if(is != null)
                    {
                        is.close();
                        is = null;
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(bmp != null)
        {
            bmp.setActive(true);
        }
        Point[] ps = toScaledPoints(qrCodeInfo.points, bounds.width(), bounds.height());
        Rect r = computeBounds(ps);
        // Fitted centrally into the polygon's box as RGB_565; if that is not possible, the decoded
        // picture is kept as it is.
        if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && r != null)
        {
            Bitmap bm = BitmapFactoryUtils.scaleToFitCenter(bmp.bitmap, r.width(), r.height(), Bitmap.Config.RGB_565);
            XqBitmapManager.recycleBitmap(bmp);
            qrCodeInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bm);
            if(qrCodeInfo.bitmap != null)
            {
                qrCodeInfo.bitmap.setActive(true);
            }
        }
        else
        {
            qrCodeInfo.bitmap = bmp;
        }
    }


    /**
     * Turns a cell's preview and effect bitmap 90 degrees clockwise and refits the preview to
     * cover the stored cell bounds, centred. It adds 90 to rotation, wrapping 360 to 0. The cell
     * bounds must already be set by an isInit load.
     */
    private void rotateImages90(PolygonImageInfoV2 imageInfo)
    {
        if(imageInfo == null || imageInfo.vertices == null) return;
        if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
        {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(90);
            XqBitmap oldBitmap = imageInfo.bitmap;
            XqBitmap bmp = XqBitmapManager.cropBitmap(cacheTag, oldBitmap.bitmap,
                    0,0,oldBitmap.bitmap.getWidth(),oldBitmap.bitmap.getHeight(), rotateMatrix,false);
            imageInfo.bitmap = bmp;
            XqBitmapManager.recycleBitmap(oldBitmap);

            Rect bounds0 = imageInfo.bounds;
            Rect bounds1 = new Rect(0, 0, imageInfo.bitmap.bitmap.getWidth(), imageInfo.bitmap.bitmap.getHeight());

            float src = (float)bounds1.width() / bounds1.height();
            float dst = (float)bounds0.width() / bounds0.height();
            int offsetX = 0;
            int offsetY = 0;
            int scaleWidth = 0;
            int scaleHeight = 0;


            // Cover fit: a 300 × 400 preview in a 400 × 300 cell has ratio 0.75, below 1.33. It is
            // scaled to 400 wide and 533 tall, shifted -116 vertically, and gets scale 400 / 300.
            if(src < dst)
            {
                scaleWidth = bounds0.width();
                scaleHeight = (int)(scaleWidth / src);
                offsetY = (bounds0.height() - scaleHeight) / 2;
            }
            else
            {
                scaleHeight = bounds0.height();
                scaleWidth = (int)(scaleHeight * src);
                offsetX = (bounds0.width() - scaleWidth) / 2;
            }

            // borderRatio becomes the new minimum zoom.
            imageInfo.scale = (Float.valueOf(scaleWidth)/Float.valueOf(imageInfo.bitmap.bitmap.getWidth()));
            imageInfo.borderRatio = imageInfo.scale;
            imageInfo.effectIndex = offsetX;
            imageInfo.effectAlpha = offsetY;
            imageInfo.rotation = imageInfo.rotation + 90;
            if(imageInfo.rotation >= 360) imageInfo.rotation = 0;
        }

        if(imageInfo.maskBitmap != null)
        {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(90);
            XqBitmap oldBitmap = imageInfo.maskBitmap;
            XqBitmap bmp = XqBitmapManager.cropBitmap(cacheTag, oldBitmap.bitmap,
                    0,0,oldBitmap.bitmap.getWidth(),oldBitmap.bitmap.getHeight(), rotateMatrix,false);
            imageInfo.maskBitmap = bmp;
            XqBitmapManager.recycleBitmap(oldBitmap);
        }
    }


    /**
     * Cover fit of a preview to its cell, centred and computed from the vertices. It resets scale,
     * borderRatio and both offsets but leaves rotation and bounds unchanged.
     */
    private void fitImageToRect(PolygonImageInfoV2 imageInfo)
    {
        if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
        {
            Point[] pointsOld = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
            Point[] points = new Point[pointsOld.length];
            int minX = Integer.MAX_VALUE / 16;
            int minY = Integer.MAX_VALUE / 16;
            for(int i = 0; i < pointsOld.length; i++)
            {
                if(pointsOld[i].x < minX)
                {
                    minX = pointsOld[i].x;
                }
                if(pointsOld[i].y < minY)
                {
                    minY = pointsOld[i].y;
                }
            }
            for(int i = 0; i < pointsOld.length; i++)
            {
                points[i] = new Point(pointsOld[i].x - minX, pointsOld[i].y - minY);
            }

            Rect bounds0 = computeBounds(points);
            Rect bounds1 = new Rect(0, 0, imageInfo.bitmap.bitmap.getWidth(), imageInfo.bitmap.bitmap.getHeight());

            float src = (float)bounds1.width() / bounds1.height();
            float dst = (float)bounds0.width() / bounds0.height();
            int offsetX = 0;
            int offsetY = 0;
            int scaleWidth = 0;
            int scaleHeight = 0;


            // An 800 × 400 preview in a 400 × 300 cell has ratio 2, above 1.33. It is scaled to a
            // height of 300, becomes 600 wide, is shifted -100 and gets scale 0.75.
            if(src < dst)
            {
                scaleWidth = bounds0.width();
                scaleHeight = (int)(scaleWidth / src);
                offsetY = (bounds0.height() - scaleHeight) / 2;
                imageInfo.scale = (Float.valueOf(scaleWidth)/Float.valueOf(imageInfo.bitmap.bitmap.getWidth()));
            }
            else
            {
                scaleHeight = bounds0.height();
                scaleWidth = (int)(scaleHeight * src);
                offsetX = (bounds0.width() - scaleWidth) / 2;
                imageInfo.scale = (Float.valueOf(scaleHeight)/Float.valueOf(imageInfo.bitmap.bitmap.getHeight()));
            }
            imageInfo.borderRatio = imageInfo.scale;
            imageInfo.effectIndex = offsetX;
            imageInfo.effectAlpha = offsetY;
        }
    }


    /**
     * Decodes one cell's preview and orients it. With isInit, rotation resets to 0, the cell
     * bounds are stored and the photo is cover-fitted; otherwise the saved rotation is applied and
     * scale and offsets are kept. recalculateScale rebuilds the effect bitmap, always with isInit
     * and otherwise only when it is missing.
     */
    private void loadImageInfo(PolygonImageInfoV2 imageInfo, boolean isInit, boolean recalculateScale)
    {
        if(imageInfo == null || imageInfo.vertices == null) return;
        // Decode size is the longer side divided by half the photo count, at least 1, minus
        // margin; 5 photos on a 1920 view give 960 − margin. The integer division happens before
        // the float conversion.
        int col = (imageInfos.length) / 2;
        if(col < 1) col = 1;
        int width = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
        float w = width / col;
        int w1 = (int)( w - margin);

        // ARGB_8888 preview, shrunk when the decoder returns something larger.
        imageInfo.bitmap = XqBitmapManager.loadFileWithConfig(cacheTag, imageInfo.image.pic, w1, w1, Bitmap.Config.ARGB_8888);

        if(imageInfo.bitmap != null)
        {
            imageInfo.bitmap.setActive(true);
        }
        if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
        {
            if(imageInfo.bitmap.bitmap.getWidth() > w1 || imageInfo.bitmap.bitmap.getHeight() > w1)
            {
                Bitmap bmp = Utils.scaleToFit(imageInfo.bitmap.bitmap, w1);
                if(bmp != null)
                {
                    XqBitmapManager.recycleBitmap(imageInfo.bitmap);
                    imageInfo.bitmap = null;
                    imageInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bmp);
                    if(imageInfo.bitmap != null)
                    {
                        imageInfo.bitmap.setActive(true);
                    }
                }
            }
        }
        //////////////////
        // 旋转的处理
        //////////////////
        if(Math.abs(imageInfo.image.rotation % 360) != 0 && imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
        {
            // The file's own rotation is built into the preview.
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(imageInfo.image.rotation % 360);
            XqBitmap oldBitmap = imageInfo.bitmap;
            XqBitmap bmp = XqBitmapManager.cropBitmap(cacheTag, oldBitmap.bitmap,
                    0,0,oldBitmap.bitmap.getWidth(),oldBitmap.bitmap.getHeight(), rotateMatrix,false);
            imageInfo.bitmap = bmp;
            if(imageInfo.bitmap != null)
            {
                imageInfo.bitmap.setActive(true);
            }
            XqBitmapManager.recycleBitmap(oldBitmap);
        }
////////////
// 镜像的处理
////////////
        if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null && imageInfo.isLocked)
        {
            // isLocked mirrors the preview horizontally.
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setScale(-1, 1);
            XqBitmap oldBitmap = imageInfo.bitmap;
            XqBitmap bmp = XqBitmapManager.cropBitmap(cacheTag, oldBitmap.bitmap,
                    0,0,oldBitmap.bitmap.getWidth(),oldBitmap.bitmap.getHeight(), rotateMatrix,false);
            imageInfo.bitmap = bmp;
            if(imageInfo.bitmap != null)
            {
                imageInfo.bitmap.setActive(true);
            }
            XqBitmapManager.recycleBitmap(oldBitmap);
        }

        if(isInit)
        {
            if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
            {
                // A fresh fit starts without user rotation.
                imageInfo.rotation = 0;
                Point[] ps = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
                Rect r = computeBounds(ps);
                if(r != null)
                {
                    imageInfo.bounds = r;
                    float src = (float)imageInfo.bitmap.bitmap.getWidth() / imageInfo.bitmap.bitmap.getHeight();
                    float dst = (float)r.width() / r.height();
                    int offsetX = 0;
                    int offsetY = 0;
                    int scaleWidth = 0;
                    int scaleHeight = 0;

                    if(src < dst)
                    {
                        scaleWidth = r.width();
                        scaleHeight = (int)(scaleWidth / src);
                        offsetY = (r.height() - scaleHeight) / 2;
                        imageInfo.scale = (Float.valueOf(scaleWidth)/Float.valueOf(imageInfo.bitmap.bitmap.getWidth()));
                    }
                    else
                    {
                        scaleHeight = r.height();
                        scaleWidth = (int)(scaleHeight * src);
                        offsetX = (r.width() - scaleWidth) / 2;
                        imageInfo.scale = (Float.valueOf(scaleHeight)/Float.valueOf(imageInfo.bitmap.bitmap.getHeight()));
                    }
                    imageInfo.borderRatio = imageInfo.scale;
                    imageInfo.effectIndex = offsetX;
                    imageInfo.effectAlpha = offsetY;
                    // Redraws are requested through the main-thread handler because this runs on
                    // worker threads.
                    if(handler2 != null)
                    {
                        handler2.obtainMessage(25).sendToTarget();
                    }
                    if(recalculateScale)
                    {
                        if(imageInfo.selectedIndex > 0)
                        {
                            if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
                            {
                                Bitmap mixBmp = MakeMixAndEffect.makeEffect(getContext(), imageInfo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.selectedIndex, false);
                                XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
                                imageInfo.maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, mixBmp);
                                if(imageInfo.maskBitmap != null)
                                {
                                    imageInfo.maskBitmap.setActive(true);
                                }
                            }
                        }
                        if(handler2 != null)
                        {
                            handler2.obtainMessage(25).sendToTarget();
                        }
                    }
                }
            }
        }
        else
        {
            // A restored cell gets its saved user rotation built into the preview, so its stored
            // offsets still match.
            if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0)
            {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(imageInfo.rotation % 360);
                XqBitmap oldBitmap = imageInfo.bitmap;
                XqBitmap bmp = XqBitmapManager.cropBitmap(cacheTag, oldBitmap.bitmap,
                        0,0,oldBitmap.bitmap.getWidth(),oldBitmap.bitmap.getHeight(), rotateMatrix,false);
                imageInfo.bitmap = bmp;
                if(imageInfo.bitmap != null)
                {
                    imageInfo.bitmap.setActive(true);
                }
                XqBitmapManager.recycleBitmap(oldBitmap);
            }
            if(handler2 != null)
            {
                handler2.obtainMessage(25).sendToTarget();
            }
            if(recalculateScale)
            {
                if(imageInfo.selectedIndex > 0)
                {
                    if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null && imageInfo.maskBitmap == null)
                    {
                        Bitmap mixBmp = MakeMixAndEffect.makeEffect(getContext(), imageInfo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.selectedIndex, false);
                        XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
                        imageInfo.maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, mixBmp);
                        if(imageInfo.maskBitmap != null)
                        {
                            imageInfo.maskBitmap.setActive(true);
                        }
                    }
                }
                if(handler2 != null)
                {
                    handler2.obtainMessage(25).sendToTarget();
                }
            }
        }
    }


    /**
     * Returns a new bitmap the size of the polygon's bounding box, holding src scaled by k and
     * moved by dx, dy, with everything outside the polygon masked away. Returns null for a
     * degenerate polygon or a missing source; the caller owns and recycles the result.
     */
    private Bitmap cropPolygonBitmap(Bitmap src, Point[] polygon, int dx, int dy, int target, float k)
    {
        int minx = Integer.MAX_VALUE / 16;
        int miny = Integer.MAX_VALUE / 16;

        for(int i = 0; i < polygon.length; i++)
        {
            if(polygon[i].x < minx)
            {
                minx = polygon[i].x;
            }
            if(polygon[i].y < miny)
            {
                miny = polygon[i].y;
            }
        }

        // Polygon shifted so its bounding box starts at 0,0.
        Point[] points = new Point[polygon.length];

        for(int i = 0; i < polygon.length; i++)
        {
            points[i] = new Point(polygon[i].x - minx, polygon[i].y - miny);
        }

        Rect bounds = computeBounds(points);

        if(bounds == null) return null;

        // mask of the polygon area
        Bitmap dst = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        // The polygon is filled opaque in dst, which serves as the mask.
        Canvas canvas = new Canvas(dst);
        Path path = buildPolygonPath(points);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        canvas.drawPath(path, paint);

        Bitmap temp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas temp_cs = new Canvas(temp);
        temp_cs.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        temp_cs.drawColor(Color.TRANSPARENT);
        // Scale first, then translate: k 0.5 with dx -20 draws an 800-pixel-wide photo 400 wide,
        // its left edge 20 pixels left of the box.
        Matrix m = new Matrix();
        m.postScale(k, k);
        m.postTranslate(dx, dy);
        if(m != null && src != null && !src.isRecycled())
        {
            temp_cs.drawBitmap(src, m, paint);

            // temp is masked by dst and becomes the result; dst is freed.
            JniUtils.getMaskedBitmap(temp, dst);
            if(dst != null && !dst.isRecycled())
            {
                dst.recycle();
            }
        }
        else
        {
            if(temp != null && !temp.isRecycled())
            {
                temp.recycle();
            }
            if(dst != null && !dst.isRecycled())
            {
                dst.recycle();
            }
            temp = null;
        }

        return temp;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Utils
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Point[] toScaledPoints(PointF[] ps, int widthBase, int heightBase)
    {
        // Maps normalised points to pixels, rounding and clamping into 0..base: 0.25, 1.02 on 1080
        // × 1920 gives 270, 1920. A null input gives null.
        Point[] points = null;
        if(ps != null)
        {
            points = new Point[ps.length];
            for(int i = 0; i < ps.length; i++)
            {
                points[i] = new Point();
                points[i].x = Math.round(ps[i].x * widthBase);
                if(points[i].x < 0)
                {
                    points[i].x = 0;
                }
                if(points[i].x > widthBase)
                {
                    points[i].x = widthBase;
                }
                points[i].y = Math.round(ps[i].y * heightBase);
                if(points[i].y < 0)
                {
                    points[i].y = 0;
                }
                if(points[i].y > heightBase)
                {
                    points[i].y = heightBase;
                }
            }
        }
        return points;
    }


    private Path buildPolygonPath(Point[] polygon)
    {
        Path path = new Path();

        path.moveTo(polygon[0].x, polygon[0].y);

        for(int i = 1; i < polygon.length; i++)
        {
            path.lineTo(polygon[i].x, polygon[i].y);
        }

        // Closes the path back to the first point; at least one point is required.
        path.lineTo(polygon[0].x, polygon[0].y);

        return path;
    }


    /**
     * Strict bounds: null unless the polygon has both width and height.
     */
    private Rect computeBounds(Point[] polygon)
    {
        return computeBoundsRect(polygon, false);
    }


    private Rect computeBoundsRect(Point[] polygon, boolean isFull)
    {
        if(polygon == null)
        {
            return null;
        }
        // Left and top start at a large value and right and bottom at 0, which works because the
        // points are clamped to non-negative coordinates. isFull accepts a box of zero width or
        // height, while strict mode does not; an empty array gives null in both modes.
        Rect r = new Rect(Integer.MAX_VALUE / 16, Integer.MAX_VALUE / 16, 0, 0);
        for(int i = 0; i < polygon.length; i++)
        {
            if(polygon[i].x < r.left)
            {
                r.left = polygon[i].x;
            }
            if(polygon[i].x > r.right)
            {
                r.right = polygon[i].x;
            }
            if(polygon[i].y < r.top)
            {
                r.top = polygon[i].y;
            }
            if(polygon[i].y > r.bottom)
            {
                r.bottom = polygon[i].y;
            }
        }
        if((isFull && (r.left > r.right || r.top > r.bottom)) || (!isFull && (r.left >= r.right || r.top >= r.bottom)))
        {
            r = null;
        }
        return r;
    }


    /**
     * Lays out and draws one text entry on the view. It stores the lines, x starts, baseline, line
     * height, spacing and paint in the entry, so onDraw can redraw it without another layout.
     * Unless the user set a size, the font shrinks in up to three steps until the wrapped lines
     * fit.
     */
    private void drawTextAt(Canvas canvas, int textIndex) {
        Painter.getFontColor(template, textIndex);
        int mc_Size = Painter.getLayoutHeight(template, textIndex);
        Painter.getLayoutWidth(template, textIndex);
        int h_max = Painter.getMaxFontSize(template, textIndex);
        int h_min = Painter.getMinFontSize(template, textIndex);
        Painter.getLineSpace(template, textIndex);
        String fontPath = Painter.getFont(template, textIndex);
        String align = Painter.getAlignment(template, textIndex);


        float a_x[] = new float[4];
        a_x[0] = template.textInfos.get(textIndex).polygons[0].x;
        a_x[1] = template.textInfos.get(textIndex).polygons[1].x;
        a_x[2] = template.textInfos.get(textIndex).polygons[2].x;
        a_x[3] = template.textInfos.get(textIndex).polygons[3].x;
        float x_max = maxOf(a_x);
        float x_min = minOf(a_x);

        float a_y[] = new float[4];
        a_y[0] = template.textInfos.get(textIndex).polygons[0].y;
        a_y[1] = template.textInfos.get(textIndex).polygons[1].y;
        a_y[2] = template.textInfos.get(textIndex).polygons[2].y;
        a_y[3] = template.textInfos.get(textIndex).polygons[3].y;

        float y_max = maxOf(a_y);
        float y_min = minOf(a_y);
        String str = "";

        // Text is chosen as in renderPuzzle, except that the time string comes from
        // Time2StringUtils.formatTime and saved text is used as it is.
        if(Painter.getSaveStr(template, textIndex) != null){
            str = Painter.getSaveStr(template, textIndex);
        }else {
            str = Painter.getAutoStr(template, textIndex);
            String marker_1 = "第";
            String marker_2 = "6";
            String marker_3 = "回";
            if (str.contains(marker_1) && str.contains(marker_2) && str.contains(marker_3)) {
                str = "\n\n\n\n" + "第6回";
            }
            marker_1 = "味";
            marker_2 = "之";
            marker_3 = "选";
            if (str.contains(marker_1) && str.contains(marker_2) && str.contains(marker_3)) {
                str = "味之选";
            }
            String str1 =  Time2StringUtils.formatTime(template.textInfos.get(textIndex).saveTextAlign);
            if(str1 != null){
                template.textInfos.get(textIndex).autoStr = str1;
                str = str1;
            }
        }

        // A new paint is built when none exists or the font, size or colour changed. Otherwise the
        // stored paint is reused, with half of DefaultSize as its size when DefaultSize is set.
        Paint mPaint;
        if (template.textInfos.get(textIndex).paint == null || template.textInfos.get(textIndex).mChangeColor
                || template.textInfos.get(textIndex).mChangFont || template.textInfos.get(textIndex).mChangSize) {
            mPaint = Painter.createTemplatePaint(getContext(), template, textIndex, bounds.height(), bounds.height(), str);
        } else {
            mPaint = template.textInfos.get(textIndex).paint;
            if (template.textInfos.get(textIndex).DefaultSize != -1f)
                mPaint.setTextSize(template.textInfos.get(textIndex).DefaultSize * 0.5f);
        }

        // Maximum font size in view pixels: maxFont / layout height × view height.
        float mFontSizeMax = (float) h_max / mc_Size * bounds.height();

        float maxWidth = x_max * bounds.width() - x_min * bounds.width();
        float mCur_TextHeight = -mPaint.ascent();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float max_Lines = y_max * bounds.height() - y_min * bounds.height();

        float cur_space = 0;
        int mLineCountMax = 0;

        if (Painter.getLineSpace(template, textIndex) != 0)
            if (fontPath.indexOf("ZpixEX2_EX.ttf") != -1)//字体路径 包含 字符串， 返回字符串索引 例如 3
                cur_space = 0;//防止方形字体重叠
            else
                cur_space = (float) (0.2 * textHeight);
        // Lines that fit, with the same half-up rounding below one line as in renderPuzzle.
        mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));


        // Text taller than its box, with a paint above half the maximum size, gets no lines.
        if (textHeight > max_Lines && mPaint.getTextSize() > mFontSizeMax * 0.5) {
            mLineCountMax = 0;
        }

        int step = 3;
        // Each step lowers the size by a third of the range between maximum and minimum. With 60
        // and 30 the paint is tried at 30, 25 and 20, and is left at 15 when 20 still does not
        // fit. DefaultSize keeps the doubled value.
        float h_resid = (mFontSizeMax - (1.0f * h_min / mc_Size * bounds.height())) / step;//文字字号上下限和最大字号

        if (!template.textInfos.get(textIndex).isSizeChenged) {
            mPaint.setTextSize(0.5f * mFontSizeMax);
            for (int y = 0; y < step; y++) {
                fm = mPaint.getFontMetrics();
                textHeight = fm.bottom - fm.top;

                mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));

                float tempLineWidth = 0;
                int mLineCount = 1;

                float[] widths = new float[str.length()];
                mPaint.getTextWidths(str, widths);

                int len = str.length();
                // Counts wrapped lines with the same rules as the layout below.
                for (int i = 0; i < len; i++) {
                    char s1 = str.charAt(i);
                    float item_wid = widths[i];
                    item_wid = (float) Math.ceil(item_wid);
                    tempLineWidth += item_wid;//每行当前宽度
                    if (tempLineWidth <= maxWidth) {
                        if (s1 == '\n' || s1 == '\r') {
                            mLineCount++;//行数加1
                            tempLineWidth = 0;
                        }
                    } else {
                        if (s1 == '\n' || s1 == '\r') {
                            mLineCount++;//行数加1
                            tempLineWidth = 0;
                        } else {
                            mLineCount++;//行数加1
                            tempLineWidth = widths[i];
                        }
                    }
                }
                if (mLineCount <= mLineCountMax) {
                    break;
                } else if (mLineCount > mLineCountMax) {
                    template.textInfos.get(textIndex).DefaultSize = mFontSizeMax - (y + 1) * h_resid;

                    mPaint.setTextSize((mFontSizeMax - (y + 1) * h_resid) * 0.5f);
                    fm = mPaint.getFontMetrics();
                    textHeight = fm.bottom - fm.top;

                    mLineCountMax = max_Lines / (textHeight + cur_space) < 1.0f ? new BigDecimal(max_Lines / (textHeight + cur_space) + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int) (max_Lines / (textHeight + cur_space));

                }
            }
            mCur_TextHeight = -mPaint.ascent();
        }

        StringBuilder sPartBuilder = new StringBuilder();
        List<StringBuilder> text_builder_list = new ArrayList<StringBuilder>();//多行存储

        float[] widths = new float[str.length()];
        mPaint.getTextWidths(str, widths);

        int mLineCount = 1;
        int len = str.length();
        float _tempLineWidth = 0;

        // Same wrapping rules as in renderPuzzle.
        for (int i = 0; i < len; i++) {
            char s1 = str.charAt(i);
            float item_wid = widths[i];
            item_wid = (float) Math.ceil(item_wid);
            _tempLineWidth += item_wid;//每行当前宽度
            if (_tempLineWidth <= maxWidth) {
                if (s1 == '\n' || s1 == '\r') {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    _tempLineWidth = 0;
                } else {
                    sPartBuilder.append(s1);
                }
            } else {
                if (s1 == '\n' || s1 == '\r') {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    _tempLineWidth = 0;
                } else {
                    mLineCount++;//行数加1
                    text_builder_list.add(sPartBuilder);
                    sPartBuilder = new StringBuilder();
                    sPartBuilder.append(s1);
                    _tempLineWidth = widths[i];
                }
            }
        }

        if (!text_builder_list.contains(sPartBuilder)) {
            text_builder_list.add(sPartBuilder);
        }

        float cur_x1 = x_min * bounds.width();
        float cur_x2 = x_max * bounds.width();
        float cur_y1 = y_min * bounds.height();

        // The stored layout is rebuilt from scratch.
        template.textInfos.get(textIndex).TextList.clear();
        template.textInfos.get(textIndex).start_x.clear();

        float start_X = 0;
        // The paint is stored so later frames reuse it.
        template.textInfos.get(textIndex).paint = mPaint;
        template.textInfos.get(textIndex).cur_space = cur_space;

        for (int y = 0; y < text_builder_list.size(); y++) {
            // With a limit of exactly one line, only the first line is kept and oneLine is set, so
            // onDraw also redraws just that one.
            if(mLineCountMax == 1){

                String s2 = text_builder_list.get(0).toString();
                float[] item_wid1 = new float[s2.length()];
                mPaint.getTextWidths(s2, item_wid1);
                float sumWidth = 0.0f;
                for (int ii = 0; ii < s2.length(); ii++) {
                    sumWidth += (float) Math.ceil(item_wid1[ii]);
                }
                if (align.equals("Left")) {
                    start_X = 0;
                } else if (align.equals("Center")) {
                    start_X = (cur_x2 - cur_x1) / 2 - sumWidth / 2;
                } else if (align.equals("Right")) {
                    start_X = cur_x2 - cur_x1 - sumWidth;
                }
                template.textInfos.get(textIndex).TextList.add(s2);
                template.textInfos.get(textIndex).start_x.add(start_X + cur_x1);
                template.textInfos.get(textIndex).start_y = mCur_TextHeight + cur_y1;
                template.textInfos.get(textIndex).mCur_TextHeight = textHeight;
                template.textInfos.get(textIndex).oneLine = true;
                canvas.drawText(s2, start_X + cur_x1, mCur_TextHeight + cur_y1 + y * textHeight + y * cur_space, mPaint);
                break;
            }


            // Lines beyond the limit are dropped.
            if (y < mLineCountMax) {
                String s2 = text_builder_list.get(y).toString();
                float[] item_wid1 = new float[s2.length()];
                mPaint.getTextWidths(s2, item_wid1);
                float sumWidth = 0.0f;

                for (int ii = 0; ii < s2.length(); ii++) {
                    sumWidth += (float) Math.ceil(item_wid1[ii]);
                }

                if (align.equals("Left")) {
                    start_X = 0;
                } else if (align.equals("Center")) {
                    start_X = (cur_x2 - cur_x1) / 2 - sumWidth / 2;
                } else if (align.equals("Right")) {
                    start_X = cur_x2 - cur_x1 - sumWidth;
                }
                template.textInfos.get(textIndex).TextList.add(s2);
                template.textInfos.get(textIndex).start_x.add(start_X + cur_x1);
                template.textInfos.get(textIndex).start_y = mCur_TextHeight + cur_y1;
                template.textInfos.get(textIndex).mCur_TextHeight = textHeight;
                template.textInfos.get(textIndex).oneLine = false;
                canvas.drawText(s2, start_X + cur_x1, mCur_TextHeight + cur_y1 + y * textHeight + y * cur_space, mPaint);
            }
        }
    }


    /**
     * Largest value; the array must not be empty.
     */
    private float maxOf(float[] a_x) {
        float maxVal = a_x[0];
        for (int i = 1; i < a_x.length; i++) {
            if (a_x[i] > maxVal) {
                maxVal = a_x[i];
            }
        }
        return maxVal;
    }



    /**
     * Smallest value; the array must not be empty.
     */
    private float minOf(float[] a_x) {
        float minVal = a_x[0];
        for (int i = 1; i < a_x.length; i++) {
            if (a_x[i] < minVal) {
                minVal = a_x[i];
            }
        }
        return minVal;
    }


    /**
     * Draws the layers in order: texture or colour, background, cells, header, foreground,
     * overlay, variable foregrounds, text, watermarks, QR codes and cards. Nothing is drawn until
     * bounds, images and layers are ready, or while isDrawing is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds == null || imageInfos == null || isDrawing || !bitmapsReady)
            return;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        // Clears to transparent first, so nothing from the previous frame remains under the
        // layers.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // backgroundBitmap2：铺设型图案，没有时绘制纯色背景
        // backgroundBitmap：背景图，在铺设图上绘制
        if(backgroundBitmap2 == null){
            canvas.drawColor(template.clrBackground);
        }else {
            float w = bounds.width(), h = bounds.height();
            w = w > h ? w:h;
            // Tile scale is mixScale × longer side / baseSize. On 1080 × 1920 with baseSize 2048
            // and mixScale 2, a 256-pixel tile becomes 480, so 3 columns and 4 rows cover the
            // view.
            float scale_size = w / baseSize;
            Bitmap patternBg = backgroundBitmap2.bitmap;
            if (patternBg != null) {
                int patternWidth = (int) (patternBg.getWidth()*mixScale*scale_size), patternHeight = (int) (patternBg.getHeight()*mixScale*scale_size);
                int w_size = (bounds.width() + patternWidth - 1) / patternWidth;
                int h_size = (bounds.height() + patternHeight - 1) / patternHeight;
                // 绘制底图
                Matrix matrix = new Matrix();
                for (int l = 0; l < h_size; l++) {
                    for (int i = 0; i < w_size; i++) {
                        matrix.reset();
                        matrix.setScale(mixScale * scale_size, mixScale * scale_size);
                        matrix.postTranslate(i * patternWidth, l * patternHeight);
                        canvas.drawBitmap(patternBg, matrix, null);
                    }
                }
            } else {
                canvas.drawColor(template.clrBackground);
            }
        }

        // 背景图，在铺设型图案之后绘制
        if (backgroundBitmap != null) {
            Bitmap bitmap = backgroundBitmap.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }


        //绘制普通图片
        for (int i = 0; i < imageInfos.length; i++) {
            PolygonImageInfoV2 imageInfo = imageInfos[i];
            // Cells without a preview are skipped.
            if(imageInfo == null || imageInfo.vertices == null || imageInfo.bitmap == null ) continue;
            Point[] vertices = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
            Rect vertexRect = imageInfo.bounds;

            Bitmap maskBitmap = null;

            // The cache is read only when it is enabled and no photo load is running.
            if (cacheEnabled && !initialized) {
                synchronized (bitmapCache) {
                    maskBitmap = bitmapCache.get(i);
                }
            }

            // 缓存中没有或需要刷新时重新裁剪多边形图片
            if ( (activeIndex == i && currentIndex2 != i) || maskBitmap == null) {
                // A cell is recropped when it is the active one and the loader has not refreshed
                // it, or when no crop is cached.
                synchronized (imageInfo) {
                    // The effect bitmap is blended in only when its amount is above 0.
                    if (imageInfo.maskBitmap != null && imageInfo.maskBitmap.bitmap != null && !imageInfo.maskBitmap.bitmap.isRecycled() && imageInfo.layerIndex > 0 && imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
                        Bitmap combinedImage = ImageProcessor.mixBitmap(imageInfo.bitmap.bitmap, imageInfo.maskBitmap.bitmap, imageInfo.layerIndex, Bitmap.Config.ARGB_8888);
                        maskBitmap = cropPolygonBitmap(combinedImage, vertices, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, imageInfo.scale);
                        if (combinedImage != null && !combinedImage.isRecycled()) {
                            combinedImage.recycle();
                            combinedImage = null;
                        }
                    } else {
                        maskBitmap = cropPolygonBitmap(imageInfo.bitmap.bitmap, vertices, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, imageInfo.scale);
                    }
                }

                // New crops are cached under the same conditions.
                if (cacheEnabled && !initialized) {
                    synchronized (bitmapCache) {
                        bitmapCache.put(i, maskBitmap);
                    }
                }
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                Rect targetRect;
                // A drag target, and the selected cell while editable is on, are drawn inset by 10
                // dp as feedback.
                if (dragIndex == i || (selectedIndex == i && editable)) {
                    targetRect = insetRect(vertexRect);
                } else {
                    targetRect = vertexRect;
                }
                try {
                    canvas.drawBitmap(maskBitmap, null, targetRect, null);
                } catch (Exception e) {
                    // 画布操作异常静默处理
                }
            }

            // The green drag outline is drawn only when no foreground covers the cells.
            if (foregroundBitmap == null) {
                if(dragIndex==i){
                    paint.setColor(Color.GREEN);
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    for (int u = 0; u < vertices.length; u++) {
                        if (u != (vertices.length - 1)) {
                            canvas.drawLine(vertices[u].x, vertices[u].y, vertices[u + 1].x, vertices[u + 1].y, paint);
                        }else {
                            canvas.drawLine(vertices[u].x, vertices[u].y, vertices[0].x, vertices[0].y, paint);
                        }
                    }
                }
            }
        }


        //绘制头像
        if (headerInfo != null && headerInfo.points != null && headerInfo.bitmap != null) {
            if (headerInfo.bitmap.bitmap != null) {
                Point[] vertices = toScaledPoints(headerInfo.points, bounds.width(), bounds.height());
                Rect vertexRect = computeBounds(vertices);
                // The header is cropped to its polygon on each frame and freed right after
                // drawing.
                Bitmap cachedBitmap = cropPolygonBitmap(headerInfo.bitmap.bitmap, vertices, 0,0,0,1);
                if(cachedBitmap != null && vertexRect != null) {
                    canvas.drawBitmap(cachedBitmap, null, vertexRect, null);
                    if(cachedBitmap != null && !cachedBitmap.isRecycled()){
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                    }
                }
            }
        }

        if (foregroundBitmap != null) {
            Bitmap bitmap = foregroundBitmap.bitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }
        }

        // 遮罩层，绘制在前景层之后
        if (maskBitmap != null) {
            Bitmap bitmap = maskBitmap.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // The overlay is dimmed to half alpha while a drag target is shown.
                if(dragIndex != -1){
                    paint.setAlpha(128);
                } else {
                    paint.setAlpha(255);
                }
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }

        //绘制免抠图
        if (varFgInfos != null && varFgInfos.length > 0) {
            for (int i1 = 0; i1 < varFgInfos.length; i1++) {
                PolygonVarFgInfo polygonVarFgInfo = varFgInfos[i1];
                if (polygonVarFgInfo != null && polygonVarFgInfo.bitmap != null && polygonVarFgInfo.fgData != null && polygonVarFgInfo.fgData.rect_point != null) {
                    Point[] polygons = toScaledPoints(polygonVarFgInfo.fgData.rect_point, bounds.width(), bounds.height());
                    // Zero-size rectangles are widened to 1 pixel, as in renderPuzzle.
                    Rect vertexRect = computeBoundsRect(polygons, true);
                    if(vertexRect != null && polygonVarFgInfo.bitmap.bitmap != null && !polygonVarFgInfo.bitmap.bitmap.isRecycled()){
                        if(vertexRect.bottom == vertexRect.top) {
                            vertexRect.bottom += 1;
                        }
                        if(vertexRect.right == vertexRect.left) {
                            vertexRect.right += 1;
                        }
                        canvas.drawBitmap(polygonVarFgInfo.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        //绘制文字
        if (template.textInfos.size() > 0) {
            for (int i2 = 0; i2 < template.textInfos.size(); i2 ++) {
                // An entry with no stored starts and start_y -1 has never been laid out. A change
                // of font, size, text or colour lays it out again and clears those flags;
                // otherwise the stored lines are redrawn.
                if(template.textInfos.get(i2).start_x.size() == 0 && template.textInfos.get(i2).start_y == -1) {
                    drawTextAt(canvas, i2);
                }else {
                    if (template.textInfos.get(i2).mChangFont || template.textInfos.get(i2).mChangSize
                            || template.textInfos.get(i2).mChangText || template.textInfos.get(i2).mChangeColor) {
                        drawTextAt(canvas, i2);
                        template.textInfos.get(i2).mChangFont = false;
                        template.textInfos.get(i2).mChangSize = false;
                        template.textInfos.get(i2).mChangText = false;
                        template.textInfos.get(i2).mChangeColor = false;
                    } else {
                        // A colour-only change redraws the stored lines with colorValue and
                        // records colorHex as the entry's colour.
                        if (template.textInfos.get(i2).mJustChangeColor) {
                            if (template.textInfos.get(i2).TextList.size() > 0) {
                                float cur_TextHeight = template.textInfos.get(i2).mCur_TextHeight;
                                float start_y = template.textInfos.get(i2).start_y;
                                Paint paint1 = template.textInfos.get(i2).paint;
                                float cur_TextSpace = template.textInfos.get(i2).cur_space;
                                paint1.setColor(colorValue);
                                template.textInfos.get(i2).FontColor = colorHex;
                                boolean oneLine = template.textInfos.get(i2).oneLine;
                                for (int u = 0; u < template.textInfos.get(i2).TextList.size(); u++) {
                                    String stri = template.textInfos.get(i2).TextList.get(u);
                                    float start_x = template.textInfos.get(i2).start_x.get(u);
                                    canvas.drawText(stri, start_x, cur_TextHeight * u + start_y + cur_TextSpace * u, paint1);
                                    if (oneLine) break;
                                }
                            }
                            template.textInfos.get(i2).mJustChangeColor = false;
                        } else {
                            if (template.textInfos.get(i2).TextList.size() > 0) {
                                float cur_TextHeight = template.textInfos.get(i2).mCur_TextHeight;
                                float start_y = template.textInfos.get(i2).start_y;
                                Paint paint1 = template.textInfos.get(i2).paint;
                                boolean oneLine = template.textInfos.get(i2).oneLine;
                                float cur_TextSpace = template.textInfos.get(i2).cur_space;
                                for (int u = 0; u < template.textInfos.get(i2).TextList.size(); u++) {
                                    String stri = template.textInfos.get(i2).TextList.get(u);
                                    float start_x = template.textInfos.get(i2).start_x.get(u);
                                    canvas.drawText(stri, start_x, cur_TextHeight * u + start_y + cur_TextSpace * u, paint1);
                                    if (oneLine) break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Watermarks and QR codes are stretched into their polygon's box; decoding has already
        // sized them.
        if (waterInfos != null) {
            for (int i2 = 0; i2 < waterInfos.length; i2 ++) {
                PolygonWaterInfo waterData = waterInfos[i2];
                if (waterData == null) continue;
                if (waterData.points == null) continue;
                if (waterData.bitmap == null) continue;
                if (waterData.bitmap.bitmap != null) {
                    Point[] polygons = toScaledPoints(waterData.points, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(polygons);

                    if (waterData.bitmap.bitmap != null) {
                        canvas.drawBitmap(waterData.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        if (qrCodeInfos != null) {
            for (int i2 = 0; i2 < qrCodeInfos.length; i2 ++) {
                PolygonQRCodeInfo qrCodeData = qrCodeInfos[i2];
                if (qrCodeData == null) continue;
                if (qrCodeData.points == null) continue;
                if (qrCodeData.bitmap == null) continue;
                if (qrCodeData.bitmap.bitmap != null) {
                    Point[] polygons = toScaledPoints(qrCodeData.points, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(polygons);
                    if (qrCodeData.bitmap.bitmap != null) {
                        canvas.drawBitmap(qrCodeData.bitmap.bitmap, null, vertexRect, null);
                    }
                }
            }
        }

        if (cardInfos != null) {
            if (cardInfos.length > 0) {
                for (int i2 = 0; i2 < cardInfos.length; i2++) {
                    PolygonCardInfo pmCardInfo = cardInfos[i2];
                    if (pmCardInfo == null) continue;
                    if (pmCardInfo.cardData == null) continue;
                    Point[] vertices = toScaledPoints(pmCardInfo.cardData.card_point, bounds.width(), bounds.height());
                    Rect vertexRect = computeBounds(vertices);

                    // Card sizes scale by view height / standHeight, matching loadCardInfo.
                    int Iwhite_space_W = (int) (90 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Istr_F_SIZE = (int) (50 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Iimg_W = (int) (70 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int Irow_space = (int) (20 * ((float) bounds.height() / pmCardInfo.cardData.standHeight));
                    int pic_row_space = (Iwhite_space_W - Iimg_W) / 2;
                    int str_row_space = (Iwhite_space_W - Istr_F_SIZE) / 2;
                    Matrix marrixConfig = new Matrix();
                    if (pmCardInfo.count > 0) {
                        // Icons are drawn only when there is one bitmap per shown row.
                        if (pmCardInfo.bitmaps != null && pmCardInfo.bitmaps.size() == pmCardInfo.count) {
                            for (int i3 = 0; i3 < pmCardInfo.bitmaps.size(); i3++) {
                                XqBitmap xqBitmap = pmCardInfo.bitmaps.get(i3);
                                if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                                    marrixConfig.reset();
                                    // Both axes use the icon height, so each icon keeps its aspect
                                    // ratio at the row's icon size.
                                    float scalex = (float) Iimg_W / xqBitmap.bitmap.getHeight();
                                    float scaley = (float) Iimg_W / xqBitmap.bitmap.getHeight();
                                    marrixConfig.setScale(scalex, scaley);
                                    marrixConfig.postTranslate(vertexRect.left, vertexRect.top + pic_row_space + Iwhite_space_W * i3);
                                    canvas.drawBitmap(xqBitmap.bitmap, marrixConfig, null);
                                }
                            }
                        }
                    }

                    if (pmCardInfo.count > 0 && pmCardInfo.textLengths != null) {
                        Paint tpaint = new Paint();
                        if (pmCardInfo.cardData != null) {
                            tpaint.setColor(pmCardInfo.cardData.textColor);
                        }
                        tpaint.setTextSize(Istr_F_SIZE);
                        tpaint.setAntiAlias(true); // 抗锯齿
                        float start_Y = -tpaint.ascent();
                        for (int j = 0; j < pmCardInfo.count; j++) {
                            CardInfo cardInfo = pmCardInfo.cards.get(j);
                            if (cardInfo == null || TextUtils.isEmpty(cardInfo.itemValue)) {
                                continue;
                            }
                            // Number of characters that fit, from loadCardInfo. The text starts
                            // after the icon width and gap when there are icons.
                            int i = pmCardInfo.textLengths.get(cardInfo.key);
                            float space_X = 0;
                            if (pmCardInfo.state > 0) {
                                space_X = pmCardInfo.state + Irow_space;
                            }
                            canvas.drawText(cardInfo.itemValue, 0, i, space_X + vertexRect.left, vertexRect.top + Iwhite_space_W * j + str_row_space + start_Y, tpaint);
                        }
                    }
                }
            }
        }

    }



    /**
     * Shrinks the rectangle by 10 dp on each side. Returns null when that leaves no area, or when
     * the input is null.
     */
    public Rect insetRect(Rect networkpath) {
        Rect temprect = null;
        if (networkpath != null) {
            temprect = new Rect();
            temprect.left = networkpath.left + Utils.dpToPx(10);
            temprect.top = networkpath.top + Utils.dpToPx(10);
            temprect.right = networkpath.right - Utils.dpToPx(10);
            temprect.bottom = networkpath.bottom - Utils.dpToPx(10);
            if (temprect.left >= temprect.right || temprect.top >= temprect.bottom) {
                temprect = null;
            }
        }
        return temprect;
    }




	/**
	 * Recolours watermarks, card icons and text, and variable foregrounds. Eight hex digits are
	 * read as ARGB through Long, so values like 80FF0000 fit. Shorter values are made opaque, so
	 * FF0000 gives 0xFFFF0000. A valid value is also stored as template.waterColor.
	 */
	public void setChangeAllColor(String value) {
		int color = 0xffffffff;
		boolean isColor = false;
		colorHex = value;
		if(value != null && !value.equals("")) {
			try {
                if (value.length() == 8) {
                    color = (int) Long.parseLong(value, 16);
                } else {
                    color = Integer.parseInt(value, 16) | 0xff000000;
                }
                isColor = true;
                colorValue = color;
				template.waterColor = value;
			} catch (NumberFormatException e) {

			}
		}

		// Watermarks and cards change only for a valid colour. The variable-foreground loop below
		// has no such check, so after a failed parse it recolours them with the initial opaque
		// white.
		if(waterInfos!=null&&imageInfos.length>0) {
			for (int i = 0; i < waterInfos.length; i++) {
				if (isColor) {
					PolygonWaterInfo waterInfo = waterInfos[i];
					if(waterInfo.bitmap != null && waterInfo.bitmap.bitmap != null && !waterInfo.bitmap.bitmap.isRecycled()) {
						Bitmap temp = MakeMixAndEffect.changeColor(waterInfo.bitmap.bitmap, color);
						XqBitmapManager.recycleBitmap(waterInfo.bitmap);
						waterInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, temp);
						if (waterInfo.bitmap != null) {
							waterInfo.bitmap.setActive(true);
						}
					}
				}
			}
		}

		if(cardInfos != null && cardInfos.length>0){
			for(int i= 0;i <cardInfos.length; i++){
				if(isColor){
					PolygonCardInfo cardInfo = cardInfos[i];
					if(cardInfo != null){
						if(cardInfo.cardData != null) {
							cardInfo.cardData.thumberColor = color;
							cardInfo.cardData.textColor = color;
						}
						if(cardInfo.bitmaps != null && cardInfo.bitmaps.size()>0){
							for(int j= 0; j< cardInfo.bitmaps.size(); j++){
								XqBitmap xqBitmap = cardInfo.bitmaps.get(j);
								if(xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
									Bitmap newXqBitmap = MakeMixAndEffect.changeColor(xqBitmap.bitmap, color);
									// A result identical to the old bitmap stays in place, so a
									// bitmap still in use is not freed.
									if (newXqBitmap != null && !newXqBitmap.isRecycled() && !newXqBitmap.equals(xqBitmap.bitmap)) {
										XqBitmapManager.recycleBitmap(xqBitmap);
										XqBitmap item = XqBitmapManager.cacheBitmap(cacheTag, newXqBitmap);
										if(item != null) {
											item.setActive(true);
										}
										// The new icon replaces the old one at the same position.
										cardInfo.bitmaps.remove(j);
										cardInfo.bitmaps.add(j, item);
									}
								}
							}
						}
					}
				}
			}
		}

		if(varFgInfos != null && varFgInfos.length>0){
			for(int i=0; i<varFgInfos.length; i++){
				PolygonVarFgInfo varFgInfo = varFgInfos[i];
				if(varFgInfo != null){
					if(varFgInfo.fgData != null){
						varFgInfo.fgData.colorInt = color;
						if(varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled()){
							Bitmap bmp = MakeMixAndEffect.changeColor(varFgInfo.bitmap.bitmap, color);
							if(bmp != null && !bmp.isRecycled() && !bmp.equals(varFgInfo.bitmap.bitmap)){
								XqBitmapManager.recycleBitmap(varFgInfo.bitmap);
								varFgInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bmp);
								if(varFgInfo.bitmap != null){
									varFgInfo.bitmap.setActive(true);
								}
							}
						}
					}
				}
			}
		}

	}


	/**
	 * false limits taps to image selection.
	 */
	public void setIsCanDown(boolean b) {
		isCanDown = b;
	}


	/**
	 * Touch handling sits in dispatch, before the view's own touch handling, and the event is
	 * always passed on. Down picks the active cell; one-finger moves pan it and two fingers pinch
	 * it. Up swaps cells after a pan onto another cell, resolves taps on text, cards, QR codes,
	 * signatures, images and the header, and clamps the offsets when the last finger lifts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Until layout, images and layers are ready, events go straight to the superclass.
		if(imageInfos == null || bounds == null || !bitmapsReady)
		{
			return super.dispatchTouchEvent(event);
		}
		int action = event.getAction();
		int upX = (int)event.getX();
		int upY = (int)event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				dragIndex = -1;
				// -1 when the finger is outside every cell; moves then do nothing.
				activeIndex = hitTestImage(upX, upY);
				currentIndex2 = -1;
				invalidate();
				isDragging = false;
				isDragging2 = false;
				isClick = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// After a pan, the cell under the released finger decides a swap. swapImages
				// ignores -1, so a release outside every cell swaps nothing, although the
				// selection is still cleared.
				if(isDragging2){
					int target = hitTestImage(upX, upY);
					if(target != activeIndex)
					{
						selectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(selectedIndex);
						}
						swapImages(activeIndex, target, false);
					}
				}
				if(isClick) {
					// Taps are dispatched with a 1000 ms filter per target. Text has priority over
					// cards, cards over QR codes, and QR codes over image selection; signature and
					// header taps are handled in addition.
					if(isCanDown) {
						lastIndex = selectedIndex;
						selectedIndex = hitTestImage(upX, upY);
						downIndex = hitTestText(upX, upY);
						int cardIndex = hitTestCard(upX, upY);
						int qrCodeIndex = hitTestQRCode(upX, upY);
						int signatureIndex = hitTestSignature(upX, upY);
						PLog.verbose("signature","mSelSignatureIndex = " + signatureIndex);
						if(signatureIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - lastDrawTime;
							if(interval > 1000){
								lastDrawTime = time;
								if (itemClickListener != null) {
									itemClickListener.onItemReplaced(qrCodeIndex);
								}
							}
						}
						if(downIndex != -1) {
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - downTime;
							if(interval > 1000){
								downTime = time;
								// A tap on a text area also re-reports the cell when the same
								// image was selected before.
								if (lastIndex != -1 && selectedIndex != -1) {
									if (lastIndex == selectedIndex) {
										//	选择当前图片
										itemClickListener.onItemClick(selectedIndex);
									}
								}
								//打开文字编辑页
								if(downIndex != -1 && textClickListener != null){
									textClickListener.onTextClick(downIndex, template, bounds);
								}
							}
						}else if(cardIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - animStartTime;
							if(interval > 1000){
								animStartTime = time;
								if(itemClickListener != null) {
									if(cardInfos[cardIndex]!=null&& cardInfos[cardIndex].cardData!=null){
										itemClickListener.onCardClick(cardIndex,cardInfos[cardIndex].cardData.card_maxCount,
												cardInfos[cardIndex].cards);
									}
								}
							}
						}else if(qrCodeIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - lastDeleteTime;
							if(interval > 1000){
								lastDeleteTime = time;
								if(itemClickListener != null) {
									itemClickListener.onItemDeleted(qrCodeIndex);
								}
							}
						}else if(selectedIndex != -1) {
							if (itemClickListener != null) {
								editable = true;
								if (timerId != 0) {
									TimerFactory.cancelTimer(timerId);
								}
								// editable is switched off again when the timer fires.
								timerId = TimerFactory.startTimer(timerListener, 150);
								itemClickListener.onItemClick(selectedIndex);
							}
						}

						long time = Calendar.getInstance().getTimeInMillis();
						long interval = time - lastHitTime;
						if(interval > 1000){
							//判断是否点击了头部
							lastHitTime = time;
							if(hitTestHeader(upX, upY)){
								openPhotoPicker();
							}
						}

					}else{
						// With isCanDown false, a tap only selects the image under it and reports
						// it, -1 included.
						selectedIndex = hitTestImage(upX, upY);
						if (itemClickListener != null) {
							editable = true;
							if (timerId != 0) {
								TimerFactory.cancelTimer(timerId);
							}
							timerId = TimerFactory.startTimer(timerListener, 150);
							itemClickListener.onItemClick(selectedIndex);
						}
					}
				}
				isDragging = false;
				isDragging2 = false;

				if(activeIndex >= 0 && activeIndex < imageInfos.length) {
					// Offsets are clamped only when the last finger lifts, so the photo covers its
					// cell: the x offset stays between cell width − scaled width and 0. In a
					// 400-wide cell with a 500-wide preview at scale 1, offsets stay within
					// -100..0, so 20 becomes 0 and -150 becomes -100.
					if (action == MotionEvent.ACTION_UP) {
						PolygonImageInfoV2 info = imageInfos[activeIndex];
						Rect bounds = info.bounds;
						if(info.effectIndex > 0)
						{
							info.effectIndex = 0;
						}
						if(info.effectIndex < (bounds.width() - info.bitmap.bitmap.getWidth() * info.scale))
						{
							info.effectIndex = (int)(bounds.width() - info.bitmap.bitmap.getWidth() * info.scale);
						}
						if(info.effectAlpha > 0)
						{
							info.effectAlpha = 0;
						}
						if(info.effectAlpha < (bounds.height() - info.bitmap.bitmap.getHeight() * info.scale))
						{
							info.effectAlpha = (int)(bounds.height() - info.bitmap.bitmap.getHeight() * info.scale);
						}
					}
				}

				invalidate();
				isClick = false;
				dragIndex = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				int pointerCount = event.getPointerCount();
				if(activeIndex >= 0 && activeIndex < imageInfos.length) {
					PolygonImageInfoV2 info = imageInfos[activeIndex];
					Rect bounds = info.bounds;
					// One finger: the first move records the start offsets and finger position,
					// and later moves set the offset to the start value plus the finger delta.
					if(pointerCount == 1) { //单手指移动
						dragIndex = -1;
						int target = hitTestImage(upX, upY);
                        if (target != activeIndex) {
                            dragIndex = target;
                        }
						isDragging = false;
						if (isDragging2) {
							int offsetX = upX - downX;
							int offsetY = upY - downY;
							info.effectIndex = sampleCount + offsetX;
							info.effectAlpha = pressX + offsetY;
							// Movement beyond 5 pixels on either axis turns the gesture from a tap
							// into a drag.
							if (Math.abs(offsetX) > 5 || Math.abs(offsetY) > 5) {
								isClick = false;
							}
						}
						if (!isDragging2) {
							sampleCount = info.effectIndex;
							pressX = info.effectAlpha;
							downX = upX;
							downY = upY;
							isDragging2 = true;
						}
					} else {
						// Two or more fingers: the first move records span, scale, offsets and
						// pinch midpoint. Later moves scale by the span ratio and shift the
						// offsets so the midpoint stays in place.
						dragIndex = -1;
						isClick = false;
						isDragging2 = false;
						int x0 = (int) event.getX(0);
						int y0 = (int) event.getY(0);
						int x1 = (int) event.getX(1);
						int y1 = (int) event.getY(1);
						int dx = Math.abs(x0 - x1);
						int dy = Math.abs(y0 - y1);
						int maxVal = dy;
						if(dx > dy) {
							maxVal = dx;
						}
						float angle = angleBetween(x0, y0, x1, y1);
						if (isDragging) {
							// A span of 200 at the start and 300 now turns scale 1.0 into 1.5,
							// floored at borderRatio. With pivotDx 100, the x offset moves 100 ×
							// 1.5 − 100 = 50 to the left.
							info.scale = pinchStartScale * maxVal / moveCount;
							if (info.scale < info.borderRatio) {
								info.scale = info.borderRatio;
							}

							// keep the pinch centre fixed while scaling
							info.effectIndex = sampleCount - (int) (pivotDx * info.scale / pinchStartScale - pivotDx);
							info.effectAlpha = pressX - (int) (pivotDy * info.scale / pinchStartScale - pivotDy);
						}
						if (!isDragging) {
							isDragging = true;
							moveCount = maxVal;
							pinchStartScale = info.scale;
							int topLeftX = (x0 < x1)?x0:x1;
							int topLeftY = (y0 < y1)?y0:y1;
							// Midpoint of the fingers minus the cell's left edge and the photo's x
							// offset, which gives the midpoint's position on the scaled photo.
							pivotDx = dx / 2 + topLeftX - bounds.left - info.effectIndex;
							pivotDy = dy / 2 + topLeftY - bounds.top - info.effectAlpha;
							sampleCount = info.effectIndex;
							pressX = info.effectAlpha;
							startAngle = angle;
						}
					}
					invalidate();
				}
				break;
			// A second finger cancels the drag target and forces a recrop.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dragIndex = -1;
				currentIndex2 = -1;
				invalidate();
				break;
		}
		return super.dispatchTouchEvent(event);
	}


	/**
	 * Angle in radians of the line through the two points, from the acos of the x or y share of
	 * the rounded length, plus pi when y1 lies above y0. For 0,0 and 100,0 the result is 0; equal
	 * points give a zero length and a NaN result.
	 */
	private float angleBetween(int x0, int y0, int x1, int y1) {
		int w = Math.abs((x0 - x1));
		int h = Math.abs((y0 - y1));
		int len = (int) Math.sqrt(w * w + h * h);
		// y of the left-hand point and of the other point
		int leftY, rightY;
		if (x0 < x1) {
			rightY = y1;
			leftY = y0;
		} else {
			rightY = y0;
			leftY = y1;
		}
		float angle;
		if (leftY < rightY) {
			angle = (float) (Math.PI / 2 + Math.acos((double) h / len));
		} else {
			angle = (float) Math.acos((double) w / len);
		}
		return y1 < y0 ? (float) (angle + Math.PI) : angle;
	}


	/**
	 * Redraw request; it must run on the main thread, unlike postInvalidate.
	 */
	public void refresh(){
		invalidate();
	}


	/**
	 * Loader run on asyncThread. It decodes every preview, then builds effect bitmaps for cells
	 * with an effect id above 0, checking for interruption between cells. It finishes with
	 * onInitFinish on the main thread and message 26 to drop the old crops.
	 */
	class AsynchronousLoadPicRunnable implements Runnable
	{
		/**
		 * Carries the load's forceReload and is passed on as isInit, so a forced load refits every
		 * photo.
		 */
		private boolean isEffDefault = false;

		public AsynchronousLoadPicRunnable(boolean isEff){
			isEffDefault = isEff;
		}

		@Override
		public void run()
		{
			// initialized keeps onDraw off the crop cache while the previews change.
			initialized = true;
			for(int i = 0; i < imageInfos.length && !Thread.currentThread().isInterrupted(); i++)
			{
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				loadImageInfo(imageInfo, isEffDefault, false);
			}
			for (int i = 0; i < imageInfos.length && !Thread.currentThread().isInterrupted(); i++) {
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				if (imageInfo == null) /* 如果当前图片已被去掉，则不需要加滤镜 */
					continue;

				// loadImageInfo was called with recalculateScale false, so the effect bitmaps are
				// built in this second pass.
				if (imageInfo.selectedIndex > 0 ) {
					if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
						Bitmap bm = imageInfo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true);
						Bitmap maskBitmap = MakeMixAndEffect.makeEffect(getContext(), bm, imageInfo.selectedIndex, false);
						XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
						imageInfo.maskBitmap = null;
						imageInfo.maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, maskBitmap);
						if (imageInfo.maskBitmap != null) {
							imageInfo.maskBitmap.setActive(true);
							if(handler2!=null){
								handler2.obtainMessage(25).sendToTarget();
							}
						}
					}
				}

			}

			if(initListener != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						if(initListener != null) {
							initListener.onInitFinish();
						}
					}
				});
			}
			// The time is an absolute uptime of 200 ms, already past on a running device, so the
			// message is handled as soon as the queue reaches it.
			handler2.sendEmptyMessageAtTime(26,200);
			initialized = false;
		}
	}


	/**
	 * AsyncTask that builds a foreground with owner.makeMaskBitmap in the background and installs
	 * it with setOverlayBitmap; owner must be set before execute. The parameters index, bitmap,
	 * color and type go to makeMaskBitmap as background colour, tile bitmap, output width and
	 * output height. effDefault decides whether a redraw is posted.
	 */
	private class MaskFgTask extends AsyncTask
	{
		PolygonPuzzlesView owner;
		int index;
		Bitmap bitmap;
		int color;
		int type;
		boolean effDefault;

		@Override
		protected Object doInBackground(Object... params)
		{
			return decodeMask(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			XqBitmap xqBitmap = (XqBitmap)result;
			applyMask(xqBitmap);
		}

		protected XqBitmap decodeMask(Object ... params)
		{
			index = (Integer)params[0];
			bitmap = (Bitmap)params[1];
			color = (Integer)params[2];
			type = (Integer)params[3];
			effDefault = (Boolean)params[4];
			return owner.makeMaskBitmap(index, bitmap, color, type);
		}

		/**
		 * Installs the result, then runs the base onPostExecute.
		 */
		protected void applyMask(XqBitmap xqBitmap)
		{
			owner.setOverlayBitmap(xqBitmap, effDefault);
			super.onPostExecute(xqBitmap);
		}
	}


	/**
	 * Runnable version: it builds the foreground on the running thread and sends a usable result
	 * to handler as message 1, with the XqBitmap as obj. Nothing is sent when building fails;
	 * owner and handler must be set before it runs.
	 */
	class MaskFgTaskRunnble implements Runnable
	{
		PolygonPuzzlesView owner;
		int index;
		Bitmap bitmap;
		int color;
		int type;
		boolean effDefault;
		Handler handler;

		@Override
		public void run()
		{
			XqBitmap xqBitmap = owner.makeMaskBitmap(index, bitmap, color, type);
			if(xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
				handler.obtainMessage(1, xqBitmap).sendToTarget();
			}
		}
	}
}
