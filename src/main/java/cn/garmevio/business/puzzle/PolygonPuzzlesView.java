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

public class PolygonPuzzlesView extends View
{
    private final int anchorMode = 1000;

    public boolean editable = false;
    private final String cacheTag = PolygonPuzzlesView.class.getSimpleName();
    // View尺寸
    public Rect bounds;
    // 选中框的索引
    private int selectedIndex = -1, lastIndex = -1;
    // 图片缓存
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private int currentIndex2 = -1;
    private boolean isDrawing = false;
    public PolygonImageInfoV2[] imageInfos;
    // 当前模板
    private PolygonTemplate template;
    private int margin, baseSize = 2048;
    private float mixScale = 1.0f;
    private boolean bitmapsReady = false;
    private int baseSize2 = 640;
    private int activeIndex = -1;
    private int dragIndex = -1;
    private Handler handler = new Handler();
    private PolygonHeaderInfo headerInfo;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private SignatureInfo[] signatureInfos;
    private PolygonCardInfo[] polygonCardInfos;
    private PolygonVarFgInfo[] varFgInfos;
    private XqBitmap backgroundBitmap = null;
    private XqBitmap backgroundBitmap2 = null;
    private XqBitmap foregroundBitmap = null;
    private XqBitmap frameBitmap = null;
    private Object holderW, holderX;
    private boolean viewReady;
    private String currentText;
    private int timerId;
    // 时间
    Calendar calendar = Calendar.getInstance();
    /**
     * The date is captured once, when the view is built. Calendar.MONTH counts from 0, so January
     * is stored as 1.
     */
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH),
            currentMonth = calendar.get(Calendar.MONTH) + 1,
            currentYear = calendar.get(Calendar.YEAR);
    // 拖动
    private int downX = 0, downY = 0;
    private int moveCount = 0;
    private float pinchStartScale = 0.0f;
    private boolean isDragging = false, isDragging2 = false, isClick = false, isCanDown = true;
    private long downTime = 0, lastHitTime = 0, animStartTime = 0, animTime = 0;
    private int pressX, pivotDx, pivotDy,
            currentIndex, downIndex = -1, dragIndex2 = -1;
    private float startAngle; //起始角度
    private long lastDrawTime = 0;

    private int imageCount = 0;
    // 裁剪回调
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack()
    {
        @Override
        public void onClipped(final Bitmap bitmap)
        {
            if (bitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The full-size crop is written to a fixed path on a worker thread. Each
                        // new clip overwrites the same file.
                        File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        ImageUtils2Java.saveImage(bitmap, 100, file.getPath());
                        // headerInfo must be non-null here. Both path fields are updated together
                        // under its lock, so a reader holding the same lock never sees one path
                        // without the other.
                        synchronized (headerInfo) {
                            headerInfo.data = file.getPath();
                            template.header_pic = file.getPath();
                        }
                        // The worker thread recycles the crop only after it has been saved.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }).start();
                // The old header bitmap is released before it is replaced. The replacement is
                // scaled to clipRect, so clipRect must be set before this callback runs.
                XqBitmapManager.recycleBitmap(headerInfo.bitmap);
                Bitmap small = BitmapFactoryUtils.scaleToFitCenter(bitmap, clipRect.width(), clipRect.height(), Bitmap.Config.RGB_565);
                headerInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, small);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setActive(true);
                }
                invalidate();
            }
        }
    };
    private Rect clipRect;

    private long lastPickTime = 0;
    PhotoPickerPage photoPicker;
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
    {
        @Override
        public void onImagesChosen(String channel, String[] img, StyleBean style)
        {
            Calendar cal = Calendar.getInstance();
            long cur = cal.getTimeInMillis();
            long elapsed = cur - lastPickTime;
            // 1秒内重复选图不处理
            if (elapsed > 1000) {
                lastPickTime = cur;
                if (img != null) {
                    if (img.length > 0) {
                        RotationImg item = new RotationImg();
                        // Only the first chosen image is used, and its rotation is read from the
                        // file before clipping.
                        item.pic = img[0];
                        item.rotation = Utils.getImageRotation(img[0]);
                        ClipPage clipPage = new ClipPage(getContext());
                        // The cast requires this view's context to be an Activity.
                        clipPage.setupPage(ScreenCutUtils.getScreenShot((Activity) getContext()), item, clipCallback);
                        MainActivity.instance.openPage(clipPage);
                    }
                }
            }
        }
    };
    private boolean isLoading = false;
    private int pendingImageIndex = 0;

    private Runnable delayedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadPageAsync(pendingImageIndex);
        }
    };
    private Object lock = new Object();
    private Thread loadThread = null;
    private boolean initialized = false;

    // 25：重绘；26：释放缓存并重新布局
    private Handler handler2 = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 25) {
                // Queued 25s are dropped so a burst of redraw requests collapses into one
                // invalidate.
                removeMessages(25);
                invalidate();
            } else if (msg.what == 26) {
                // The cache is emptied before requestLayout, so the next layout pass rebuilds
                // bitmaps at the new size.
                recycleBitmapCache();
                requestLayout();
            }
        }
    };
    private Thread asyncThread = null;

    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
    {
        @Override
        public void onTimer()
        {
            // The timer leaves edit mode and then cancels itself, so it fires once per start.
            // postInvalidate is used because it can be called from any thread.
            editable = false;
            postInvalidate();
            TimerFactory.cancelTimer(timerId);
        }
    };
    private TimerFactory timerFactory = new TimerFactory();

    private OnInitializeListener initListener;
    private OnItemClickListener itemClickListener;
    private OnTextClickListener textClickListener;
    // --- 接口 ---
    public interface OnTextClickListener
    {
        void onTextClick(int i, PolygonTemplate template, Rect rect);
    }

    public interface OnInitializeListener
    {
        void onInitStart();

        void onInitFinish();
    }

    public interface OnItemClickListener
    {
        void onItemClick(int index);

        void onCardClick(int selectedIndex, int selectedFgIndex, List<CardInfo> cardInfos);

        void onItemDeleted(int index);

        void onItemReplaced(int index);
    }

    private class PolygonHeaderInfo
    {
        Object data;
        XqBitmap bitmap;
        PointF[] polygonPts;
    }

    private class PolygonCardInfo
    {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        List<CardInfo> cardInfos;
        int cardIndex;
        HashMap<String, Integer> indexMap;
        int selectedIndex = 0;
    }

    private class PolygonVarFgInfo
    {
        XqBitmap bitmap;
        PolygonVariableFgData fgData;
    }

    private class SignatureInfo
    {
        PointF[] polygonPts;

        @Override
        public String toString()
        {
            return "SignatureInfo{polygonPts=" + Arrays.toString(polygonPts) + "}";
        }
    }

    private class PolygonQRCodeInfo
    {
        Object data;
        XqBitmap bitmap;
        PointF[] polygonPts;
    }

    private class PolygonWaterInfo
    {
        Object data;
        XqBitmap bitmap;
        PointF[] polygonPts;
    }

    public PolygonPuzzlesView(Context context)
    {
        super(context);
        // Every constructor makes the view clickable and turns the drawing cache off, dropping any
        // cache that already exists.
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
        // The template must be set first. Otherwise the images are ignored and only a log line is
        // written.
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
            // Images beyond the template's polygon count keep null vertices.
            if (template != null && i < template.polygons.size()) {
                info.vertices = template.polygons.get(i);
            }
            // In default-effect mode every image gets the template's default effect and alpha.
            // This only happens when effDefaultIndex is not negative.
            if (template.isEffDefault && template.effDefaultIndex >= 0) {
                info.selectedIndex = template.effDefaultIndex;
                info.layerIndex = template.effAlph;
            }
            imageInfos[i] = info;
        }

        // 如果bounds已经设置，立即开始加载
        if (bounds != null) {
            startLoading(true);
        }
    }

    public void restoreImages(PolygonImageInfoV2[] infos, RotationImg[] landImg, boolean isEffdefault)
    {
        // A null info array falls back to setImages, which always turns default-effect mode on,
        // whatever isEffdefault says. The else branch needs a template, because it dereferences
        // it.
        if (infos == null) {
            setImages(landImg, true);
        } else {
            activeIndex = -1;
            selectedIndex = -1;
            template.isEffDefault = isEffdefault;
            imageCount = infos.length;
            imageInfos = new PolygonImageInfoV2[infos.length];
            // In default-effect mode the new array is left with null entries. Each restored entry
            // copies the field values, but image, vertices and bounds still refer to the caller's
            // objects.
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
                startLoading(false);
            }
        }
    }

    /**
     * This returns null when there are no images. Each returned info is a new object, but image,
     * vertices and bounds refer to the same objects as this view's entries.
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
     * This returns null when no images are set. Otherwise the array holds the same RotationImg
     * objects this view uses.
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
     * effect needs at least as many entries as imageInfos. It is ignored in default-effect mode,
     * where the template's effect wins.
     */
    public void setImagesEffect(ImgEffect[] effect)
    {
        if (imageInfos != null) {
            if (effect != null && !template.isEffDefault) {
                for (int i = 0; i < imageInfos.length; i++) {
                    imageInfos[i].selectedIndex = effect[i].effectIndex;
                    imageInfos[i].layerIndex = effect[i].alpha;
                }
            }
        }
    }

    /**
     * Unlike setTemplate, this remaps each image to the new template's polygons. It also starts
     * loading when bounds exist. Images beyond the new polygon count keep their old vertices.
     */
    public void setTemplate1(PolygonTemplate template)
    {
        if (template != null) {
            activeIndex = -1;
            // Listeners hear about the cleared selection (index -1) only when something was
            // selected.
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
     * This only swaps the template. Image vertices are not updated and nothing is reloaded.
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

    public int getViewUIWidth()
    {
        return bounds != null ? bounds.width() : 0;
    }

    public int getViewUIHeight()
    {
        return bounds != null ? bounds.height() : 0;
    }

    /**
     * This returns null when the index is out of range, bounds is unset or the image has no
     * vertices. Vertices are scaled to the current view width and height before the rectangle is
     * taken.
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
}
