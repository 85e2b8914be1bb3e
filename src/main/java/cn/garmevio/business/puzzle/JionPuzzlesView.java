/*
 * A custom Android view that lays photos into the polygon cells of a PolygonTemplate and stacks
 * them with a tiled texture or colour background, an overlay picture, a mask foreground, a frame,
 * fragment pictures, template text and watermarks. Setting a template or image list leads, once
 * the view has a size, to loadBitmapsAsync, whose thread loads the template layers and then starts
 * AsynchronousLoadPicRunnable to decode each photo and its effect picture. onDraw builds every
 * cell from its PolygonImageInfoV2 state and reuses masked cell bitmaps kept in bitmapCache when
 * memory allows. dispatchTouchEvent moves, pinches, swaps and selects cells by editing that same
 * state. renderBitmap decodes each photo again at output resolution and repeats the layering on an
 * offscreen canvas, optionally recycling the on-screen bitmaps first, and release interrupts the
 * loader threads and frees the bitmaps the view holds.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.ImgEffect;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Time2StringUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class JionPuzzlesView extends View
{
    /**
     * Thread running AsynchronousLoadPicRunnable. loadTemplateBitmaps starts a new one only when
     * this is null or no longer alive, and release interrupts it and sets it to null, so a second
     * layout while photos are still loading does not start a parallel loader.
     */
    private Thread asyncLoadThread;
    /**
     * Divisor applied to the longer view side to get the square decode bound for each photo in
     * loadImageBitmaps. loadTemplateBitmaps sets it: with a heap of at most 128 MB and 8 or more
     * photos it is count + (count - 8), so 10 photos give 12; otherwise it is count / 2, so 6
     * photos give 3; it never goes below 1.
     */
    private int sizeDivisor;
    // 如果内存太小的话，会缩小图片尺寸
    private int sizeReduction;
    //设置基准大小
    private int baseSize =768;
    /**
     * Extra scale for the background tiles in onDraw, multiplied by viewRect width / baseSize. It
     * comes from applyMixEffect or from loadTemplateBitmaps as the texture resource's native width
     * divided by the width of the downsampled mixed texture, so tiles are drawn at native size
     * relative to baseSize.
     */
    private float bgScale = 1.0f;


    /**
     * 移动图片时记录坐标点
     */
    private int dragDownX = 0;
    /**
     * dragDownX and dragDownY hold the finger position of the first one-finger MOVE of a drag;
     * each later move adds its distance from this point to dragOriginX/dragOriginY to place the
     * pressed image.
     */
    private int dragDownY = 0;

    /**
     * 开始缩放时的跨度
     */
    private int pinchBaseSpan = 0;

    /**
     * 开始缩放的比例
     */
    private float pinchBaseScale = 0.0f;
    /**
     * Set on the first two-finger MOVE after it records pinchBaseSpan, pinchBaseScale and the
     * pivot; later two-finger moves scale relative to those values until the finger goes up.
     */
    private boolean isPinching;
    private boolean isDragging;
    /**
     * Set on ACTION_DOWN and cleared when a one-finger drag moves more than 5 px in x or y, or
     * when a second finger arrives; only while it stays true does ACTION_UP count as a tap and run
     * the selection logic.
     */
    private boolean isClickCandidate;

    /**
     * 开始缩放时的基准点
     */
    private int pivotOffsetX;
    /**
     * pivotOffsetX and pivotOffsetY are the pinch midpoint measured from the image's top-left
     * inside its cell at pinch start; keeping this point fixed while scaling makes the zoom centre
     * on the fingers.
     */
    private int pivotOffsetY;
    /**
     * Angle from getAngle recorded when a pinch starts.
     */
    private float gestureAngle;


    /**
     * Chooses the tap branch in dispatchTouchEvent: true makes text boxes take priority and
     * applies the 1000 ms text debounce; false makes every tap select the cell under the finger
     * and ignore text boxes.
     */
    private boolean canDown = true;
    /**
     * 点击后短暂以缩小的区域显示选中的图片
     */
    public boolean clickPending = false;
    /**
     * 滚动中保存时不清理图片
     */
    private boolean scrollMoving = false;


    private final int cacheDelayMs = 1000;
    private final String TAG = JionPuzzlesView.class.getSimpleName();
    /**
     * One entry per photo cell, indexed like template.polygons. Each holds the image source, the
     * decoded bitmap and effect bitmap, the cell bounds in view pixels, and the image's offset
     * (effectIndex, effectAlpha), scale, minimum scale (borderRatio), rotation and mirror flag
     * (isLocked).
     */
    public PolygonImageInfoV2[] imageInfos;
    /**
     * View bounds, set from onSizeChanged; null until the first size change, so loading and layout
     * methods are deferred or skipped until then.
     */
    public Rect viewRect;
    /**
     * Cell chosen by the last tap, or -1 for none; used for the short shrink highlight and the
     * selected-image getters.
     */
    private int selectedIndex = -1;
    /**
     * Selection before the latest tap; a text tap re-notifies the item listener only when this
     * equals the newly hit cell.
     */
    private int previousSelectedIndex = -1;
    /**
     * Masked cell bitmaps keyed by cell index, filled by onDraw and loadImageBitmap. Every access
     * synchronizes on the array itself because loadImageBitmap writes from worker threads. Any
     * change to a cell's image, effect, alpha or mask recycles and removes its entry so onDraw
     * rebuilds it.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
    /**
     * Index of the cell whose cache entry loadImageBitmap rebuilt most recently. onDraw keeps
     * rebuilding the pressed cell every frame until this matches it; touch, zoom and rotation
     * reset it to -1 to force live redraws while the image changes.
     */
    private int cachedIndex = -1;
    /**
     * Becomes true at the end of renderBitmap; from then on loadImageBitmap recycles its result
     * instead of putting it into bitmapCache, and clampImageOffset does nothing.
     */
    private boolean outputReady = false;
    /**
     * False while loadTemplateBitmaps sets up layers and sizes; onDraw draws nothing and touch
     * events pass straight to the superclass until it is true again.
     */
    private boolean layoutReady = false;
    /**
     * Result of hasEnoughMemory for the current image count; when false, onDraw masks every cell
     * again on each frame instead of caching the result.
     */
    private boolean cacheEnabled;
    /**
     * Upper bound on the square decode size used by loadImageBitmap, the floor at which the
     * sizeReduction loop stops shrinking, and the per-image edge in hasEnoughMemory's estimate.
     */
    private int outputSize = 640;
    /**
     * Cell under the finger at ACTION_DOWN, or -1; drags and pinches change this cell's offsets
     * and scale.
     */
    private int pressedIndex = -1;
    /**
     * Cell currently under a one-finger drag when it differs from pressedIndex; onDraw shrinks it
     * and outlines it in green, and it is reset to -1 on every up and down event.
     */
    private int swapDestIndex = -1;
    /**
     * Bound to the thread that builds the view; delayedLoadTask runs on it after postRefresh.
     */
    private Handler handler = new Handler();

    /**
     * Tiled texture drawn first by onDraw, repeated to cover the view.
     */
    private XqBitmap backgroundBitmap = null;
    /**
     * Template overlay picture (template.tempDataA) drawn stretched over the whole view above the
     * background.
     */
    private XqBitmap overlayBitmap = null;
    /**
     * Full-view picture drawn at the origin above the photo cells; while it is present, onDraw
     * skips the green swap outline.
     */
    private XqBitmap foregroundBitmap = null;

    private PolygonTemplate template;
    private OnItemClickListener itemClickListener;
    private OnTextClickListener textClickListener;
    private int textIndex = -1;
    /**
     * Colour parsed by setChangeAllColor; onDraw applies it to a text block's cached paint when
     * only its colour changed.
     */
    private int changeColor = -1;
    /**
     * Colour string last passed to setChangeAllColor, copied into a text block's FontColor when
     * that block is recoloured.
     */
    private String allColorHex;
    /**
     * Placeholder strings that renderBitmap replaces with empty text, so unchanged automatic hints
     * are left out of the saved picture; rebuilt by initExcludedTexts on each render and matched
     * by exact equality.
     */
    private ArrayList<String> excludedTexts;
            /**
             * Time of the last accepted text tap; a text tap within 1000 ms of it is ignored.
             */
            private long lastClickTime=0;
    /**
     * True only for the duration of swapImages; setImageMask recycles an incoming mask instead of
     * storing it while this is set.
     */
    private boolean isSwapping = false;
    /**
     * Id of the running highlight timer, cancelled before a new one starts so only one ends
     * clickPending.
     */
    private int timerId;

    /**
     * Runs 150 ms after a tap: ends the shrink highlight, schedules a redraw from the timer's
     * thread and cancels its own timer.
     */
    private TimerFactory.OnTimerListener clickTimerListener = new TimerFactory.OnTimerListener()
    {
        @Override
        public void onTimer()
        {
            clickPending = false;
            postInvalidate();
            TimerFactory.cancelTimer(timerId);

        }
    };

    /**
     * Cell index that delayedLoadTask will rebuild; postRefresh overwrites it, so only the latest
     * request survives.
     */
    private int pendingIndex = 0;
    /**
     * Rebuilds the cache entry of pendingIndex on a new thread; posted with a delay by
     * postRefresh.
     */
    private Runnable delayedLoadTask = new Runnable()
    {
        @Override
        public void run()
        {
            loadImageAsync(pendingIndex);
        }
    };

    /**
     * Receives the tapped or selected cell index, or -1 when the selection is cleared.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int index);
    }

    /**
     * Receives the tapped text block index together with the template and current view bounds.
     */
    public interface OnTextClickListener
    {
        void onTextClick(int index, PolygonTemplate template, Rect viewRect);
    }

    /**
     * onInitialized is posted to the main thread when a load thread begins; onLoaded is posted
     * after every photo and effect picture of that load has been processed.
     */
    public interface OnInitializeListener
    {
        void onInitialized();
        void onLoaded();
    }

    private OnInitializeListener initializeListener;

    /**
     * All three constructors make the view clickable so it receives touch events, and turn off the
     * drawing cache, destroying an existing one first.
     */
    public JionPuzzlesView(Context context)
    {
        super(context);
        setClickable(true);

        if (this.isDrawingCacheEnabled())
            this.destroyDrawingCache();
        this.setDrawingCacheEnabled(false);
    }

    public JionPuzzlesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);

        if (this.isDrawingCacheEnabled())
            this.destroyDrawingCache();
        this.setDrawingCacheEnabled(false);
    }

    public JionPuzzlesView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setClickable(true);

        if (this.isDrawingCacheEnabled())
            this.destroyDrawingCache();
        this.setDrawingCacheEnabled(false);
    }

    /**
     * Starts a fresh layout from plain image sources: each new info takes the template polygon
     * with the same index, and when initInfo is true and the template names a default effect
     * (effDefaultIndex >= 0) every cell gets that effect and alpha. A template must be set before
     * this call, since template is used before any null test. Loading refits every image to its
     * cell because loadDefault is true.
     */
    public void setRotationImages(RotationImg[] images, boolean initInfo)
    {
        if (images != null) {
            pressedIndex = -1;
            selectedIndex = -1;
            template.isEffDefault=initInfo;
            imageInfos = new PolygonImageInfoV2[images.length];

            for (int i = 0; i < images.length; i++) {
                PolygonImageInfoV2 info = new PolygonImageInfoV2();
                info.image = images[i];
                // Cells beyond the template's polygon count keep null vertices, so the drawing and
                // loading code skips them.
                if(template!=null&&i<template.polygons.size()) {


                    info.vertices = template.polygons.get(i);
                }


                if(template.isEffDefault){
                    if(template.effDefaultIndex>=0){
                        info.selectedIndex=template.effDefaultIndex;
                        info.layerIndex=template.effAlph;
                    }

                }
                imageInfos[i] = info;
            }

            // Before the first size change there is nothing to fit against; onViewSized starts the
            // load later.
            if (viewRect != null) {
                loadBitmapsAsync(true);
            }
        }
    }
//设置图片信息
    public void setImagesInfo(PolygonImageInfoV2[] imageInfosV2, RotationImg[] images, boolean initInfo)
    {
        // Restores a saved layout: every field of each given info goes into a new info object, but
        // vertices, bounds and image are shared references. Loading with loadDefault false keeps
        // the saved offsets, scale and rotation instead of refitting. A null array falls back to
        // setRotationImages with default effects enabled.
        if (imageInfosV2 != null) {
            pressedIndex = -1;
            selectedIndex = -1;
            template.isEffDefault=initInfo;
            this.imageInfos = new PolygonImageInfoV2[imageInfosV2.length];
            if (this.imageInfos != null && imageInfosV2 != null) {
                {
                    for (int i = 0; i < this.imageInfos.length; i++) {
                        PolygonImageInfoV2 info = new PolygonImageInfoV2();
                        info.image = imageInfosV2[i].image;
                        info.vertices = imageInfosV2[i].vertices;
                        info.bounds = imageInfosV2[i].bounds;
                        info.selectedIndex = imageInfosV2[i].selectedIndex;
                        info.layerIndex = imageInfosV2[i].layerIndex;
                        info.effectIndex = imageInfosV2[i].effectIndex;
                        info.effectAlpha = imageInfosV2[i].effectAlpha;
                        info.rotation = imageInfosV2[i].rotation;
                        info.scale = imageInfosV2[i].scale;
                        info.borderRatio = imageInfosV2[i].borderRatio;
                        info.isLocked = imageInfosV2[i].isLocked;
                        this.imageInfos[i] = info;
                    }
                }
            }

            if (viewRect != null) {
                loadBitmapsAsync(false);
            }
        }else{
            setRotationImages(images,true);
        }
    }

    //返回图片当前设置
    public PolygonImageInfoV2[] getImagesInfo()
    {
         // Returns new info objects carrying the current per-cell state, including the live
         // decoded bitmap references and shared bounds; returns null when there are no cells.
         PolygonImageInfoV2[] imagesInfo = null;
        if(imageInfos!=null&&imageInfos.length>0){
            //图片上的信息
            imagesInfo = new PolygonImageInfoV2[imageInfos.length];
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
                imagesInfo[i] = info;
            }
        }
        return imagesInfo;
    }
    //设置图片特效
    public void setImagesEffect(ImgEffect[] effectData){
        // Copies per-cell effect and alpha from effectData by index; does nothing while the
        // template's default effect is in force. effectData needs at least as many entries as
        // there are cells.
        if(imageInfos!=null&&effectData!=null&&!template.isEffDefault) {
            for (int i = 0; i < imageInfos.length; i++) {
                imageInfos[i].selectedIndex=effectData[i].effectIndex;
                imageInfos[i].layerIndex=effectData[i].effectAlph;
            }
        }
    }
    //返回原始数据图片信息
    public RotationImg[] getImages()
    {
        // Returns the image source of each cell in cell order, or null when no images are set.
        RotationImg[] images = null;

        if (imageInfos != null) {
            images = new RotationImg[imageInfos.length];

            for (int i = 0; i < imageInfos.length; i++) {
                images[i] = imageInfos[i].image;
            }
        }

        return images;
    }

    public void setInitializeListener(OnInitializeListener listener)
    {
        initializeListener = listener;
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
     * Installs a new template: clears the press state, clears the selection and tells the item
     * listener -1 only if a cell was selected, then gives each existing cell the polygon with its
     * index. Cells beyond the new polygon count keep their old vertices. A reload with loadDefault
     * true refits every image once the view is sized.
     */
    public void setTemplate(PolygonTemplate template)
    {
        if (template != null) {
            pressedIndex = -1;
            if(selectedIndex!=-1){
                selectedIndex=-1;
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(selectedIndex);
                }

            }
            this.template = template;

            if (imageInfos != null) {
                for (int i = 0; i < imageInfos.length; i++) {
                    PolygonImageInfoV2 info = imageInfos[i];
                    if(info!=null){
                        if(i<this.template.polygons.size()){
                            info.vertices = this.template.polygons.get(i);
                        }

                    }
               
                }

                if (viewRect != null) {
                    loadBitmapsAsync(true);
                }
            }
        }
    }

    /**
     * Bounding rectangle of a cell's polygon in view pixels, or null when the view is unsized, the
     * index is out of range, the cell has no polygon, or the polygon has zero width or height.
     */
    public Rect getPolygonRect(int index)
    {
        if (imageInfos != null && viewRect != null) {
            if (index >= 0 && index < imageInfos.length) {
                PolygonImageInfoV2 info = imageInfos[index];

                if (info != null && info.vertices != null) {
                    Point[] points = scalePoints(info.vertices, viewRect.width(), viewRect.height());
                    Rect rect = getBoundingRect(points);

                    if (rect != null) {
                        return rect;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Turns one cell's photo a quarter turn: drops its cache entry and resets cachedIndex so
     * onDraw rebuilds it, rotates the decoded bitmap and mask, refits and redraws. imageInfos must
     * be set, since its length is read before any null test.
     */
    public void recycleImageBitmap(int index)
    {
        if (index >= 0 && index < imageInfos.length) {
            PolygonImageInfoV2 info = imageInfos[index];

            if (info != null) {
                cachedIndex = -1;
                synchronized (bitmapCache) {
                    Bitmap bitmap = bitmapCache.get(index);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmapCache.remove(index);
                }
                rotateImageBitmaps(info);
                invalidate();
            }
        }
    }

    /**
     * Rotates the decoded photo and its effect bitmap by 90 degrees and refits the photo to cover
     * its cell, centring the overflow. Example: a 400x300 bitmap becomes 300x400; for 200x200
     * bounds the input ratio 0.75 is below 1, so width 200, height 266, y = -33 and scale =
     * 200/300 = 0.667. rotation steps through 0, 90, 180, 270 and back to 0. info.bounds must
     * already be set.
     */
    private void rotateImageBitmaps(PolygonImageInfoV2 info)
    {
        if (info != null && info.vertices != null) {
            if (info.bitmap != null && info.bitmap.bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90f);
                XqBitmap temp = info.bitmap;
                info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                XqBitmapManager.recycleBitmap(temp);

                Rect rect = info.bounds;
                int x = 0;
                int y = 0;
                int width;
                int height;
                float inputRatio = (float)info.bitmap.bitmap.getWidth() / info.bitmap.bitmap.getHeight();
                float rectRatio = (float)rect.width() / rect.height();

                // Cover fit: a narrower image fills the cell width and overflows vertically;
                // otherwise it fills the height and overflows horizontally. The negative half of
                // the overflow becomes the offset so the image is centred.
                if (inputRatio < rectRatio) {
                    width = rect.width();
                    height = (int)(width / inputRatio);
                    y = (rect.height() - height) / 2;
                } else {
                    height = rect.height();
                    width = (int)(height * inputRatio);
                    x = (rect.width() - width) / 2;
                }
                info.scale = (float)width / info.bitmap.bitmap.getWidth();

                // The fitted scale is also the smallest scale zooming and pinching may reach, so
                // the image cannot shrink to leave part of the cell empty.
                info.borderRatio = info.scale;
                info.effectIndex = x;
                info.effectAlpha = y;

                info.rotation += 90;

                if (info.rotation >= 360) {
                    info.rotation = 0;
                }
            }

            // The effect bitmap turns with the photo so the two stay aligned when blended in
            // onDraw.
            if (info.maskBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90f);
                XqBitmap temp = info.maskBitmap;
                info.maskBitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                XqBitmapManager.recycleBitmap(temp);
            }
        }
    }
//设置纹理背景与前景
    public void applyMixEffect(HashMap<String, Object> mixinfo, Bitmap temp,float bgScale1,Bitmap bitmap){
        // Replaces the background texture with temp and the foreground with bitmap, and sets
        // bgScale. When mixinfo has entries it must hold wenliIndex, colorBg, effAlpha and effStr
        // of the cast types, otherwise unboxing throws; colorBg -2 keeps the current background
        // colour.
        XqBitmapManager.recycleBitmap(backgroundBitmap);
        bgScale = bgScale1;
    	if(mixinfo!=null&&mixinfo.size()>0) {
             int wenliIndex = (Integer) mixinfo.get("wenliIndex");
             int colorBg = (Integer) mixinfo.get("colorBg");
             float effAlpha = (Float) mixinfo.get("effAlpha");
             String effStr = (String) mixinfo.get("effStr");
        
             template.wenliIndex = wenliIndex;
             template.mixAlpha = effAlpha;
             template.mixStr = effStr;
             if (colorBg != -2) {
                 template.clrBackground = colorBg;
             }
         
    	} 
        // temp becomes the new tiled background; it is marked active as the other held layers are.
        backgroundBitmap = XqBitmapManager.cacheBitmap(TAG, temp);
        if (backgroundBitmap != null) {
        	backgroundBitmap.setActive(true);
        }
        XqBitmapManager.recycleBitmap(foregroundBitmap);
       foregroundBitmap = XqBitmapManager.cacheBitmap(TAG, bitmap);
  
       if (foregroundBitmap != null) {
       		foregroundBitmap.setActive(true);
       }
         postInvalidate();
    }




    /**
     * Builds a view-sized foreground: fills a blank bitmap with the colour given as index, or with
     * the tiled texture effPic. It is then combined with the template's mask picture through
     * filter.applyMask. The result is null without maskFgPic or with a zero size. The caller owns the
     * returned bitmap.
     */
    public XqBitmap makeMaskBitmap(int index, Bitmap effPic, int maskW, int maxHeight)
    {
        XqBitmap mask_fg = null;
        // Without a mask picture in the template there is no foreground and the method returns
        // null.
        if (template.maskFgPic != null) {
        	
        	int maxWidth = 0;
        	// The longer view side bounds the mask width; a wider decoded mask is scaled down to
        	// it before use.
        	if (viewRect.width() > viewRect.height()){
        		 maxWidth = viewRect.width();
        	}else {
				maxWidth = viewRect.height();
			}
            String picsource = template.maskFgPic;
            // Paths under the storage root load from the file system; any other path is opened
            // from the app assets.
            if(picsource.contains(FileUtils.getStorageRoot())){
            
                mask_fg = XqBitmapManager.loadFileSized(TAG, picsource, viewRect.width(),viewRect.height());
           } else{
            AssetManager am = getContext().getAssets();
            try {
      
                InputStream open = am.open(picsource);
                mask_fg = XqBitmapManager.decodeStream(TAG, open, viewRect.width(), viewRect.height());
               if(open!=null){
            	   open.close();
               }
            } catch (IOException e) {
  
                e.printStackTrace();
            }
                
           }
           if(mask_fg!=null){
        	   if(mask_fg.bitmap!=null){
        		   if(mask_fg.bitmap.getWidth() > maxWidth){
        			   Bitmap newBM = Utils.scaleBitmap(mask_fg.bitmap,maxWidth);  
        			   XqBitmapManager.recycleBitmap(mask_fg);  
        			   mask_fg = XqBitmapManager.cacheBitmap(TAG, newBM);  
        		   }
        	   }
           }
           
        } else {
            XqBitmapManager.recycleBitmap((XqBitmap) null);
            mask_fg = null;
        }
        XqBitmap mask;
        // A mask is made only when the mask picture decoded and both requested sizes are non-zero;
        // otherwise the method returns null.
        if (mask_fg != null && (mask_fg == null || mask_fg.bitmap != null) && maskW != 0 && maxHeight != 0) {
            // The mask picture is stretched to exactly maskW x maxHeight so it lines up pixel for
            // pixel with the blank bitmap it is applied to.
            if (mask_fg.bitmap.getWidth() != maskW || mask_fg.bitmap.getHeight() != maxHeight) {
                XqBitmap temp = XqBitmapManager.scaleBitmapToSize(TAG, mask_fg.bitmap, maskW, maxHeight, true);
                if (temp != null) {
                    XqBitmapManager.recycleBitmap(mask_fg);
                    mask_fg = temp;
                }
            }

            mask = XqBitmapManager.createBlankBitmap(TAG, maskW, maxHeight, Bitmap.Config.ARGB_8888);

            if (mask != null && mask.bitmap != null) {
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                Canvas temp_canvas = new Canvas(mask.bitmap);
                temp_canvas.setDrawFilter(pfd);

                if (effPic == null) {//根据效果给画布填上颜色
                    // With no texture, index -1 fills with white and any other value is used
                    // directly as an ARGB colour.
                    if (index == -1) {
                        temp_canvas.drawColor(Color.WHITE);
                    } else {
                        temp_canvas.drawColor(index);
                    }
                } else {
                    PLog.verbose("Mask", "循环画Bitmap");

                    // Texture scaling keyed to baseSize: for a view 720x1280 and baseSize 768,
                    // realImgHeight = 768*720/1280 = 432 and the tile scale is 720/432 = 1.667;
                    // for a landscape or square view realImgHeight stays 768 and the scale is
                    // width/768.
                    int realImgHeight=baseSize;
                    if(viewRect.width()<viewRect.height()){
                        realImgHeight=baseSize*viewRect.width()/viewRect.height();
                   }
               
                    float bgScale = (float) viewRect.width() / (float) (realImgHeight);
                    Matrix matrix = new Matrix();
                    matrix.setScale(bgScale, bgScale);
                    XqBitmap bg_temp = XqBitmapManager.scaleBitmapMatrix(TAG, effPic, bgScale,matrix, Bitmap.Config.ARGB_8888);
                    if (bg_temp != null && bg_temp.bitmap != null) {
                        int x = 0;
                        int y = 0;

                        // Ceiling division gives how many tiles cover the mask: maskW 720 with 300
                        // px tiles gives (720+299)/300 = 3 columns, the last one clipped by the
                        // canvas.
                        int loopX = (maskW + bg_temp.bitmap.getWidth() - 1) / bg_temp.bitmap.getWidth();
                        int loopY = (maxHeight + bg_temp.bitmap.getHeight() - 1) / bg_temp.bitmap.getHeight();

                        for(y = 0; y < loopY; ++y) {
                            for(x = 0; x < loopX; ++x) {
                                temp_canvas.drawBitmap(bg_temp.bitmap, (float)(bg_temp.bitmap.getWidth() * x), (float)(bg_temp.bitmap.getHeight() * y), (Paint)null);
                            }
                        }

                        XqBitmapManager.recycleBitmap(bg_temp);
                    }
                }
                PLog.verbose("Mask", "调用底层");
                // filter.applyMask combines the filled bitmap with the mask picture in place; the
                // mask picture is recycled afterwards and only the filled bitmap is returned.
                filter.applyMask(mask.bitmap, mask_fg.bitmap);
                XqBitmapManager.recycleBitmap(mask_fg);
            }
        } else {
            mask = null;
        }

        return mask;

    }

    /**
     * Takes the given foreground as the view's own and recycles the previous one; needRefresh
     * schedules a redraw from any thread.
     */
    public void setForegroundBitmap(XqBitmap foregroundBitmap, boolean needRefresh)
    {
        XqBitmapManager.recycleBitmap(this.foregroundBitmap);
        this.foregroundBitmap = foregroundBitmap;

        if (needRefresh) {
            postInvalidate();
        }
    }

    /**
     * Returns the cached masked cell bitmaps in key order, not copies; later edits or recycleCache
     * recycle them, so callers must not keep them.
     */
    public Bitmap[] getCacheBitmaps()
    {
        Bitmap[] bitmaps = null;

        if (bitmapCache != null) {
            int size = bitmapCache.size();
            bitmaps = new Bitmap[size];

            for (int i = 0; i < size; i++) {
                bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
            }
        }

        return bitmaps;
    }

    /**
     * Swaps in a new image source for one cell: drops its cache entry and decoded bitmaps, decodes
     * and refits the new image at once on the calling thread, and when caching is on rebuilds the
     * cache entry on a worker thread. imageInfos must be set.
     */
    public void replaceImage(final int index, RotationImg image)
    {
        Bitmap bitmap = bitmapCache.get(index);

        if (index >= 0 && index < this.imageInfos.length) {
            if (cacheEnabled && bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmapCache.remove(index);
                }
            }

            PolygonImageInfoV2 info = this.imageInfos[index];

            if (info != null) {
                info.image = image;
                XqBitmapManager.recycleBitmap(info.bitmap);
                info.bitmap = null;
                XqBitmapManager.recycleBitmap(info.maskBitmap);
                info.maskBitmap = null;
                synchronized (bitmapCache) {
                    Bitmap tmp=bitmapCache.get(index);
                    if(tmp!=null&&!tmp.isRecycled()){
                        tmp.recycle();
                        bitmapCache.remove(index);
                    }
                    
                }

                prepareImage(info, true);

                if (cacheEnabled) {
                    loadImageAsync(index);
                }

                postInvalidate();
            }
        }
    }

    /**
     * Sets the cap used by loadImageBitmap and the memory estimate; takes effect at the next load
     * or cache rebuild.
     */
    public void setOutputSize(int size)
    {
        outputSize = size;
    }

    /**
     * Out-of-range indices clear the selection; does nothing before images are set.
     */
    public void setSelected(int index)
    {
        if (imageInfos != null) {
            if (index >= imageInfos.length || index < 0) {
                selectedIndex = -1;
            } else {
                selectedIndex = index;
            }

            invalidate();
        }
    }

    public int getSelected()
    {
        return this.selectedIndex;
    }

    /**
     * Zooms a cell's image in by 0.05 while keeping the image point under the cell centre fixed.
     * Example: bounds 200 wide, x offset -20, scale 1.0: offsetX = 100 - (-20) = 120, new scale
     * 1.05, new x = -20 - (int)(120*1.05 - 120) = -26, and (100 + 26)/1.05 = 120 is the same image
     * point as before.
     */
    public void zoomInImage(int index)
    {
        if (index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            Rect rect = info.bounds;

            if (rect != null) {
                float scale = info.scale;
                int offsetX = rect.width() / 2 - info.effectIndex;
                int offsetY = rect.height() / 2 - info.effectAlpha;
                int cx = info.effectIndex;
                int cy = info.effectAlpha;

                info.scale += 0.05;

                if (info.scale < info.borderRatio) {
                    info.scale = info.borderRatio;
                }

                info.effectIndex = cx - (int)(offsetX * info.scale / scale - offsetX);
                info.effectAlpha = cy - (int)(offsetY * info.scale / scale - offsetY);
            }

            // Forces onDraw to mask the cell again instead of using its stale cache entry; the
            // cache entry itself is rebuilt 500 ms later through postRefresh.
            cachedIndex = -1;
            invalidate();

            if (cacheEnabled) {
                postRefresh(index, 500);
            }
        }
    }

    /**
     * Same centre-preserving step as zoomInImage in the other direction, floored at borderRatio so
     * the image keeps covering its cell.
     */
    public void zoomOutImage(int index)
    {
        if (index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            Rect rect = info.bounds;

            if (rect != null) {
                float scale = info.scale;
                int offsetX = rect.width() / 2 - info.effectIndex;
                int offsetY = rect.height() / 2 - info.effectAlpha;
                int cx = info.effectIndex;
                int cy = info.effectAlpha;

                info.scale -= 0.05;

                if (info.scale < info.borderRatio) {
                    info.scale = info.borderRatio;
                }

                info.effectIndex = cx - (int)(offsetX * info.scale / scale - offsetX);
                info.effectAlpha = cy - (int)(offsetY * info.scale / scale - offsetY);
            }

            cachedIndex = -1;
            invalidate();

            if (cacheEnabled) {
                postRefresh(index, 500);
            }
        }
    }

    /**
     * Exchanges image source, effect, effect alpha and rotation between two cells; offsets, scale,
     * bounds and polygons stay with their cells. With needRefresh both photos are decoded again
     * and refitted; otherwise the decoded bitmaps are exchanged and refitted with fitImageToRect.
     * Out-of-range indices leave everything unchanged, and imageInfos must be set.
     */
    public void swapImages(final int srcIndex, final int destIndex, boolean needRefresh)
    {
        isSwapping = true;
        if (srcIndex >= 0 && srcIndex < this.imageInfos.length) {
            if (destIndex >= 0 && destIndex < this.imageInfos.length) {
                RotationImg save = this.imageInfos[srcIndex].image;
                int save1 = this.imageInfos[srcIndex].layerIndex;
                int save2 = this.imageInfos[srcIndex].selectedIndex;
                int save3 = this.imageInfos[srcIndex].rotation;
                this.imageInfos[srcIndex].image = this.imageInfos[destIndex].image;
                this.imageInfos[srcIndex].layerIndex = this.imageInfos[destIndex].layerIndex;
                this.imageInfos[srcIndex].selectedIndex = this.imageInfos[destIndex].selectedIndex;
                this.imageInfos[srcIndex].rotation = this.imageInfos[destIndex].rotation;

                this.imageInfos[destIndex].image = save;
                this.imageInfos[destIndex].layerIndex = save1;
                this.imageInfos[destIndex].selectedIndex = save2;
                this.imageInfos[destIndex].rotation = save3;
                // Both cache entries describe the old pictures, so they are recycled and removed
                // and onDraw builds them again.
                if (cacheEnabled) {
                    synchronized (bitmapCache) {
                        Bitmap tmp;
                        Bitmap bitmap;
                        tmp=bitmapCache.get(srcIndex);
                        if(tmp!=null&&!tmp.isRecycled()){
                            tmp.recycle();
                            bitmapCache.remove(srcIndex);
                        }
                        bitmap =  bitmapCache.get(destIndex);
                        if(bitmap!=null&&!bitmap.isRecycled()){
                            bitmap.recycle();
                                            bitmapCache.remove(destIndex);
                        }
                    }
                }

                if (needRefresh) {
                    XqBitmapManager.recycleBitmap(this.imageInfos[srcIndex].bitmap);
                    XqBitmapManager.recycleBitmap(this.imageInfos[srcIndex].maskBitmap);
                    XqBitmapManager.recycleBitmap(this.imageInfos[destIndex].bitmap);
                    XqBitmapManager.recycleBitmap(this.imageInfos[destIndex].maskBitmap);
                    prepareImage(this.imageInfos[srcIndex],needRefresh);
                    prepareImage(this.imageInfos[destIndex],needRefresh);
                } else {
                    XqBitmap temp = this.imageInfos[srcIndex].bitmap;
                    XqBitmap maskTemp = this.imageInfos[srcIndex].maskBitmap;

                    this.imageInfos[srcIndex].bitmap = this.imageInfos[destIndex].bitmap;
                    this.imageInfos[srcIndex].maskBitmap = this.imageInfos[destIndex].maskBitmap;

                    this.imageInfos[destIndex].bitmap = temp;
                    this.imageInfos[destIndex].maskBitmap = maskTemp;

                    fitImageToRect(this.imageInfos[srcIndex]);
                    fitImageToRect(this.imageInfos[destIndex]);
                }

                invalidate();
            }
        }
        isSwapping = false;
    }

    /**
     * Cover fit like the one in rotateImageBitmaps, with ratioY holding the fitted width and
     * ratioX the fitted height. Example: a 300x600 bitmap in a 200x200 cell has ratio 0.5 < 1, so
     * width 200, height 400, y = -100 and scale = 200/300 = 0.667; x and y become the offsets and
     * the scale becomes the minimum.
     */
    private void fitImageToRect(PolygonImageInfoV2 info)
    {
        if (info.bitmap != null && info.bitmap.bitmap != null) {
            Rect rect = info.bounds;
            int x = 0;
            int y = 0;
            int ratioX;
            int ratioY;
            float inputRatio = (float)info.bitmap.bitmap.getWidth() / info.bitmap.bitmap.getHeight();
            float rectRatio = (float)rect.width() / rect.height();

            if (inputRatio < rectRatio) {
                ratioY = rect.width();
                ratioX = (int)(ratioY / inputRatio);
                y = (rect.height() - ratioX) / 2;
                info.scale = (float)ratioY / info.bitmap.bitmap.getWidth();
            } else {
                ratioX = rect.height();
                ratioY = (int)(ratioX * inputRatio);
                x = (rect.width() - ratioY) / 2;
                info.scale = (float)ratioX / info.bitmap.bitmap.getHeight();
            }

            info.borderRatio = info.scale;
            info.effectIndex = x;
            info.effectAlpha = y;
        }
    }

    /**
     * Returns the live decoded bitmap of the selected cell, or null; it is recycled when the cell
     * is reloaded.
     */
    public Bitmap getSelectedImageBitmap()
    {
        if (imageInfos != null && selectedIndex >= 0 && selectedIndex < imageInfos.length && imageInfos[selectedIndex].bitmap != null) {
            return imageInfos[selectedIndex].bitmap.bitmap;
        }

        return null;
    }

    /**
     * Returns the live decoded bitmap of a cell while holding the lock on the imageInfos array,
     * the lock setAllEffects also takes; requires that cell's bitmap holder to exist.
     */
    public Bitmap getImageBitmap(int index)
    {
        Bitmap temp = null;
        if (imageInfos != null) {
            if (index >= 0 && index < imageInfos.length) {
                synchronized (imageInfos) {
                    temp = imageInfos[index].bitmap.bitmap;
                }
            }
        }
        return temp;
    }

    public int getSelectImageEffectIndex()
    {
        return getEffectIndex(selectedIndex);
    }

    
    /**
     * A cell's effect number (info.selectedIndex), or -1 when the index is out of range or no
     * images are set.
     */
    public int getEffectIndex(int index)
    {
        int value = -1;
        if (imageInfos != null) {
            if (index >= 0 && index < this.imageInfos.length) {
                value = imageInfos[index].selectedIndex;
            }
        }
        return value;
    }

    public int getSelectImageEffectAlph()
    {
        return getEffectAlpha(selectedIndex);
    }

    /**
     * A cell's effect alpha (info.layerIndex), or 0 when the index is out of range or no images
     * are set.
     */
    public int getEffectAlpha(int index)
    {
        int alpha = 0;
        if (imageInfos != null) {
            if (index >= 0 && index < this.imageInfos.length) {
                alpha = this.imageInfos[index].layerIndex;
            }
        }
        return alpha;
    }
    
    /**
     * The first argument is the cell index and the second the new alpha; the cell's cache entry is
     * dropped so the next draw blends with the new alpha.
     */
    public void setEffectAlpha(int effectIndex,int layerIndex){
        if(imageInfos!=null){
            if(effectIndex>=0&&effectIndex<this.imageInfos.length){
                this.imageInfos[effectIndex].layerIndex=layerIndex;
                if(cacheEnabled){
                    synchronized (bitmapCache) {
                        Bitmap tmp=bitmapCache.get(effectIndex);
                        if(tmp!=null&&!tmp.isRecycled()){
                            tmp.recycle();
                           bitmapCache.remove(effectIndex);
                        }
                           
                    }
                }

            }
        }
        invalidate();
    }

    /**
     * Applies one effect and alpha to every cell and drops every effect bitmap and cache entry, so
     * cells draw as plain photos until setImageMask supplies new effect pictures. Runs under the
     * lock on the imageInfos array.
     */
    public void setAllEffects(int effectIndex, int effectAlpha)
    {
        if (this.imageInfos != null && this.imageInfos.length > 0) {
            synchronized (this.imageInfos) {
                for (int i = 0; i < this.imageInfos.length; i++) {
                    PolygonImageInfoV2 info = this.imageInfos[i];
                    XqBitmapManager.recycleBitmap(info.maskBitmap);
                    info.maskBitmap = null;

                    if (this.cacheEnabled) {
                        synchronized (this.bitmapCache) {
                            Bitmap tmp;
                            tmp=bitmapCache.get(i);
                            if(tmp!=null&&!tmp.isRecycled()){
                                tmp.recycle();
                                bitmapCache.remove(i);
                            }
                        }
                    }

                    info.selectedIndex = effectIndex;
                    info.layerIndex = effectAlpha;
                }
            }

           this.invalidate();
        }
    }

    /**
     * Stores a prepared effect bitmap for one cell; effect and alpha are recorded only when
     * effectIndex is inside MakeMixAndEffect.effectList. While a swap is in progress the incoming
     * bitmap is recycled instead, since cell contents are changing hands.
     */
    public void setImageMask(int index, int effectIndex, int effectAlpha, Bitmap temp)
    {
        if (!isSwapping) {
            if (this.imageInfos != null) {
                if (index >= 0 && index < this.imageInfos.length) {
                    synchronized (this.imageInfos[index]) {
                        XqBitmapManager.recycleBitmap(this.imageInfos[index].maskBitmap);
                        this.imageInfos[index].maskBitmap = null;
                        this.imageInfos[index].maskBitmap = XqBitmapManager.cacheBitmap(TAG, temp);
                        if (this.imageInfos[index].maskBitmap != null) {
                            this.imageInfos[index].maskBitmap.setActive(true);
                        }

                        if (effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectList.size()) {
                            this.imageInfos[index].selectedIndex = effectIndex;
                            this.imageInfos[index].layerIndex = effectAlpha;
                        }
                    }

                    if (this.cacheEnabled) {
                        synchronized (this.bitmapCache) {
                            Bitmap tmp;
                            tmp=bitmapCache.get(index);
                            if(tmp!=null&&!tmp.isRecycled()){
                                tmp.recycle();
                                bitmapCache.remove(index);
                            }
                        }
                    }

                    this.invalidate();
                }
            }
        } else if (temp != null && !temp.isRecycled()) {
            temp.recycle();
        }
    }

    /**
     * Image source path of the selected cell, or null when nothing is selected.
     */
    public String getSelectedImage()
    {
        String value = null;
        if (imageInfos != null) {
            if (selectedIndex >= 0 && selectedIndex < imageInfos.length) {
                value = imageInfos[selectedIndex].image.pic;
            }
        }
        return value;
    }

    /**
     * Renders the full layout at maxWidth. While the host is scrolling the on-screen bitmaps are
     * kept so the view can go on drawing; otherwise they are recycled to free memory for the
     * render.
     */
    public Bitmap getCleanBitmap(int maxWidth)
    {
        if (scrollMoving) {
            // 滚动时，不清理图片
            PLog.verbose("MOVE", "不清理图片");
            return renderBitmap(maxWidth, false, false);
        } else {
            PLog.verbose("MOVE", "清理图片");
            return renderBitmap(maxWidth, true, false);
        }
    }
//保存图片
    public Bitmap renderBitmap(int saveWidth, boolean clearBitmap, boolean imageOnly)
    {
        // Builds the output in layer order: background colour or texture, overlay, photos, mask
        // foreground, frame, fragments, text, watermarks. Photos are decoded again from their
        // sources at output size, and offsets and scales are converted from view pixels. Returns
        // null before the view is sized or images are set.
        Bitmap output = null;

        if (viewRect != null && imageInfos != null) {
            // Cached masked cells are view-sized and not used by the render, so they are freed
            // first.
            recycleCache();

            // Keeps each on-screen decode size before the bitmaps may be recycled, because
            // info.scale is relative to that decode and the output size of each photo is derived
            // from it; cells without a decoded bitmap keep 0x0 and are skipped later.
            ArrayList<Point> rawDimensions = new ArrayList<>();

            for (int i = 0; i < imageInfos.length; i++) {
                Point dimension = new Point();

                PolygonImageInfoV2 info = imageInfos[i];

                if (info != null && info.vertices != null && info.bitmap != null && info.bitmap.bitmap != null) {
                    dimension.x = info.bitmap.bitmap.getWidth();
                    dimension.y = info.bitmap.bitmap.getHeight();

                    if (clearBitmap) {
                        XqBitmapManager.recycleBitmap(info.bitmap);
                        info.bitmap = null;
                    }
                }

                if (info != null && info.maskBitmap != null && clearBitmap) {
                    XqBitmapManager.recycleBitmap(info.maskBitmap);
                    info.maskBitmap = null;
                }

                rawDimensions.add(dimension);
            }

            // Dropping background and frame along with their bitmaps makes the next
            // loadTemplateBitmaps load the overlay and frame again, since it reloads only when
            // those markers differ from the template's sources.
            if (clearBitmap) {
                XqBitmapManager.recycleBitmap(overlayBitmap);
                overlayBitmap = null;
                background = null;
                XqBitmapManager.recycleBitmap(frameBitmap);
                frameBitmap = null;
                frame = null;
                XqBitmapManager.recycleBitmap(foregroundBitmap);
                foregroundBitmap = null;
                XqBitmapManager.recycleBitmap(backgroundBitmap);
                backgroundBitmap = null;

                if (waterInfos != null && waterInfos.length > 0) {
                    for (int i = 0; i < waterInfos.length; i++) {
                        PolygonWaterInfo info = waterInfos[i];

                        if (info != null && info.bitmap != null) {
                            XqBitmapManager.recycleBitmap(info.bitmap);
                            info.bitmap = null;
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
            }


            // Output height keeps the view aspect ratio: a 1080x1620 view saved at 720 wide gives
            // 720*1620/1080 = 1080.
            int saveHeight = saveWidth * viewRect.height() / viewRect.width();
            int outputHeight = saveHeight;
            // For imageOnly output of a portrait layout wider than width/height 0.5625, the bitmap
            // is made taller: 720x1080 has ratio 0.667, so outputHeight = 720/0.5625 = 1280, and
            // the 200 px below saveHeight stay transparent apart from the zigzag cut later.
            if (imageOnly) {
                if (saveWidth < saveHeight && (float) saveWidth / saveHeight > 0.5625) {
                    outputHeight = (int) (saveWidth / 0.5625);
                }
            }

            output = Bitmap.createBitmap(saveWidth, outputHeight, Bitmap.Config.ARGB_8888);

            // Canvas needs a mutable bitmap; a copy is taken when the created one is not.
            if (!output.isMutable()) {
                output = output.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (output != null) {
                Canvas temp_canvas = new Canvas(output);
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                temp_canvas.setDrawFilter(pfd);


                // Texture background: the colour and texture are mixed once at reduced size, then
                // tiles are scaled back by colorScale (native width / mixed width) and by
                // saveWidth/baseSize. Example: texture 512 px natively, loaded at 256 gives
                // colorScale 2; saveWidth 1536 with baseSize 768 gives scale 2, so tiles are 1024
                // px and (1536+1023)/1024 = 2 columns are drawn.
                if (template.wenliIndex != -1 && template.mixAlpha != -1.0f &&
                        template.mixStr != null) {
                	 int maxWidth = 0;
                	if (saveWidth > saveHeight){
                		maxWidth = saveWidth;
               	    }else {
						maxWidth = saveHeight;
					}
                	
                	int outWidth = 0;
                	BitmapFactory.Options opts = new BitmapFactory.Options();
                	opts.inJustDecodeBounds = true;
                	// A bounds-only decode reads the texture's native width without allocating
                	// pixels.
                	BitmapFactory.decodeResource(getResources(), template.wenliIndex, opts);
                	outWidth = opts.outWidth;
                	
                    XqBitmap temp1 = XqBitmapManager.loadResourceSizedDefault(TAG, getContext(), template.wenliIndex, maxWidth/2);
                 
                
                    if (temp1 != null && temp1.bitmap != null) {

                        int mw = temp1.bitmap.getWidth();
                        int mh = temp1.bitmap.getHeight();
    					
                        XqBitmap colorBg = createColorBitmap(template.clrBackground, mw, mh);                      
                        Bitmap tempBm = colorBg == null ? null : MakeMixAndEffect.mixBitmaps(colorBg.bitmap, temp1.bitmap, 0, template.mixStr, template.mixAlpha);
                        // The flag passed to releaseBitmap is true only when mixBitmaps returned a
                        // bitmap distinct from this source; when it handed back the source itself,
                        // the flag is false, because tempBm is still drawn below. The colour
                        // bitmap is treated the same way.
                        if(temp1!=null&&temp1.bitmap!=null&&!temp1.bitmap.isRecycled()&&tempBm!=null&&!tempBm.equals(temp1.bitmap)){
                            XqBitmapManager.releaseBitmap(temp1, true);
                        }else{
                            XqBitmapManager.releaseBitmap(temp1, false);
                        }
                        if(colorBg!=null&&colorBg.bitmap!=null&&!colorBg.bitmap.isRecycled()&&tempBm!=null&&!tempBm.equals(colorBg.bitmap)){
                            XqBitmapManager.recycleBitmap(colorBg);
                        }else{
                            XqBitmapManager.releaseBitmap(colorBg, false); 
                        }                  

                       if(tempBm!=null&&!tempBm.isRecycled()){
                    	   float colorScale =( (float)outWidth/tempBm.getWidth());
               		
                    	   float scale = (float)saveWidth/baseSize;
                    	   int mResWidth = (int)(tempBm.getWidth() * colorScale*scale);
                    	   int mResHeight = (int)(tempBm.getHeight() * colorScale*scale);
                    	 
                    		   
                               int countX = (saveWidth+mResWidth-1)/mResWidth;
                               int countY = (saveHeight+mResHeight-1)/mResHeight;
                              
                               Matrix matrix = new Matrix();
                               for (int y = 0; y<countY; ++y)
                               {
                           	for (int x = 0; x<countX; ++x)
                           	{
                           		matrix.reset();
                           		matrix.setScale(colorScale*scale, colorScale*scale);
                           		matrix.postTranslate(x*mResWidth, y*mResHeight);
                           		temp_canvas.drawBitmap(tempBm, matrix, null);
                           	}
                               }
                               if(tempBm!=null&&!tempBm.isRecycled()){
                                   tempBm.recycle();
                               }
                    	   
                       }else{
                           // When mixing produced nothing, the plain background colour is used
                           // instead.
                           temp_canvas.drawColor(template.clrBackground);  
                       }
                       

                    }

                } else {
                    temp_canvas.drawColor(template.clrBackground);
                }

           
               // Copy of the background as drawn so far, taken before any photo is drawn, so it
               // can be masked and laid over the photos further down.
               XqBitmap mask_final = null;
                if (template.maskFgPic != null) {
                	
                	mask_final = XqBitmapManager.copyBitmapConfig(TAG, output, Bitmap.Config.ARGB_8888, true);
                }

                // Overlay picture: restype 0 means tempDataA is a resource id, otherwise a file or
                // asset path; it is decoded within a saveWidth square and stretched over the
                // saveWidth x saveHeight area.
                if (template.tempDataA != null) {
                	
                	 XqBitmap temp1 = null;
                	if (template.restype == 0) {
                		 temp1 = XqBitmapManager.loadResourceSized(TAG, getContext(),
                				 (Integer) template.tempDataA, saveWidth, saveWidth);
                            } else {
                            	String path = (String)template.tempDataA;
                            	if(path.contains(FileUtils.getStorageRoot())){
                  
                          temp1 = XqBitmapManager.loadFileSized(TAG, path, saveWidth, saveWidth);
                        } else{
                            AssetManager am = getContext().getAssets();
                            try {
               
                                InputStream open = am.open(path);
                                temp1 = XqBitmapManager.decodeStream(TAG, open, saveWidth, saveWidth);
                               if(open!=null){
                            	   open.close();
                               }
                            } catch (IOException e) {
               
                                e.printStackTrace();
                            }
                                
                           }
                            }
                	

                    if (temp1 != null && temp1.bitmap != null && !temp1.bitmap.isRecycled()) {
                  
                        temp_canvas.drawBitmap(temp1.bitmap, null, new Rect(0, 0, saveWidth, saveHeight), null);
                        XqBitmapManager.recycleBitmap(temp1);
                    }
                }

                // Each cell is decoded only as large as it will appear in the output. Example:
                // on-screen decode 400x300 at scale 0.5 shows 200x150; with view 720x960 saved at
                // 1440x1920 this gives maxRatio 400 and minRatio 300, so drawWidth 400 and size
                // 400, capped at saveWidth.
                for (int i = 0; i < imageInfos.length; i++) {
                    PolygonImageInfoV2 info = imageInfos[i];
                    Point dimension = rawDimensions.get(i);

                    if (info != null && info.vertices != null && info.image != null) {
                        if (dimension.x > 0 && dimension.y > 0) {
                            Point[] points = scalePoints(info.vertices, saveWidth, saveHeight);
                            Rect rect = getBoundingRect(points);

                            if (rect != null) {
                                int maxWidth = Math.round(info.scale * dimension.x);
                                int maxHeight = Math.round(dimension.y * info.scale);
                                float maxRatio = (float)maxWidth * saveWidth / viewRect.width();
                                float minRatio = (float)maxHeight * saveHeight / viewRect.height();
                                int drawWidth;
                                int size;

                                // The dimension that best matches the cell is snapped to the
                                // cell's own width or height when rounding differs from it by less
                                // than a pixel, so the photo meets the cell edge exactly.
                                if (maxRatio < minRatio) {
                                    if (Math.abs(maxRatio - rect.width()) < 1.0f) {
                                        drawWidth = rect.width();
                                    } else {
                                        drawWidth = Math.round(maxRatio);
                                    }

                                    size = Math.round(minRatio);
                                } else {
                                    drawWidth = Math.round(maxRatio);

                                    if (Math.abs(minRatio - rect.height()) < 1.0f) {
                                        size = rect.height();
                                    } else {
                                        size = Math.round(minRatio);
                                    }
                                }

                                // The decode bound is square, so it uses the larger of the two
                                // required sizes.
                                if (drawWidth > size) {
                                    size = drawWidth;
                                }

                                if (size > saveWidth) {
                                    size = saveWidth;
                                }

                                XqBitmap temp = XqBitmapManager.loadFileSized(TAG, info.image.pic, size, size);

                                if (temp != null && temp.bitmap != null) {
                                    // Transforms run in the same order as the on-screen loaders
                                    // (source rotation, mirror when isLocked, user rotation) so
                                    // the saved picture matches what the view showed.
                                    if (Math.abs(info.image.rotation % 360) != 0) {
                                        Matrix matrix = new Matrix();
                                        matrix.setRotate(info.image.rotation % 360);
                                        XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0,
                                                temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                                        XqBitmapManager.recycleBitmap(temp);
                                        temp = cacheBm;
                                    }

                                    if (info.isLocked) {
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(-1, 1);
                                        XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0,
                                                temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                                        XqBitmapManager.recycleBitmap(temp);
                                        temp = cacheBm;
                                    }

                                    if (temp != null) {
                                        if (Math.abs(info.rotation % 360) != 0) {
                                            if (temp != null && temp.bitmap != null) {
                                                Matrix matrix = new Matrix();
                                                matrix.setRotate(info.rotation % 360);
                                                XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0,
                                                        temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, true);
                                                XqBitmapManager.recycleBitmap(temp);
                                                temp = cacheBm;
                                            }
                                        }
                                    }

                                    Bitmap maskBmp = null;

                                    if (temp != null && temp.bitmap != null) {
                                        // An effect number above 0 means an effect is chosen; its
                                        // picture is made from an RGB_565 copy of the transformed
                                        // photo.
                                        if (info.selectedIndex > 0) {
                                            maskBmp = MakeMixAndEffect.applyEffect(getContext(),
                                                    temp.bitmap.copy(Bitmap.Config.RGB_565, true), info.selectedIndex, true);
                                        }
                                    }

                                    // scale maps the fresh decode to drawWidth output pixels, and
                                    // offsets move from view to output pixels: an x offset of -30
                                    // in a 720 px view becomes -60 at 1440.
                                    float scale = (float)drawWidth / temp.bitmap.getWidth();
                                    int offsetX = info.effectIndex * saveWidth / viewRect.width();
                                    int offsetY = info.effectAlpha * saveHeight / viewRect.height();

                                    // With an effect picture and alpha above 0 the two are blended
                                    // before masking; the plain branch instead passes the masked
                                    // photo through MakeMixAndEffect.addShadow before drawing.
                                    if (maskBmp != null && !maskBmp.isRecycled() && info.layerIndex > 0) {
                                        Bitmap image = ImageProcessor.blendBitmaps(temp.bitmap, maskBmp, info.layerIndex, Bitmap.Config.RGB_565);
                                        XqBitmapManager.recycleBitmap(temp);

                                        if (maskBmp != null && !maskBmp.isRecycled()) {
                                            maskBmp.recycle();
                                        }

                                        Bitmap pic = drawMaskedBitmap(image, points, offsetX, offsetY, info.rotation, scale);

                                        if (image != null && !image.isRecycled()) {
                                            image.recycle();
                                        }

                                        if (pic != null && !pic.isRecycled()) {
                                            temp_canvas.drawBitmap(pic, null, rect, null);
                                            pic.recycle();
                                        }
                                    } else {
                                        Bitmap pic = drawMaskedBitmap(temp.bitmap, points, offsetX, offsetY, info.rotation, scale);
                                        XqBitmapManager.recycleBitmap(temp);

                                        if (pic != null && !pic.isRecycled()) {
                                            Bitmap shadow = MakeMixAndEffect.addShadow(pic);
                                            temp_canvas.drawBitmap(shadow, null, rect, null);
                                            shadow.recycle();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                XqBitmap mask1 = null;

                // Mask foreground for the output, decoded at output size and scaled to exactly
                // saveWidth x saveHeight to match mask_final.
                if (template.maskFgPic != null) {
                    String picsource = template.maskFgPic;
                    if (picsource.contains(FileUtils.getStorageRoot())) {
                                                
                        mask1 = XqBitmapManager.loadFileSized(TAG, picsource, saveWidth, saveWidth);
                    } else {
                        AssetManager am = getContext().getAssets();
                        try {
                            InputStream open = am.open(picsource);
                            mask1 = XqBitmapManager.decodeStream(TAG, open, saveWidth, saveWidth);
                           if(open!=null){
                        	   open.close();
                           }
                        } catch (IOException e) {

                            e.printStackTrace();
                        }



                    }
                    if(mask1!=null&&mask1.bitmap!=null&&!mask1.bitmap.isRecycled()){


                        XqBitmap temp = XqBitmapManager.scaleBitmapToSize(TAG, mask1.bitmap, saveWidth, saveHeight, true);
                        XqBitmapManager.recycleBitmap(mask1);

                        // The mask foreground is scaled to the output size and combined with the
                        // background copy through filter.applyMask, and the result is drawn over the
                        // photos. Both temporary bitmaps are recycled whether or not this ran.
                        if (temp != null && temp.bitmap != null && !temp.bitmap.isRecycled() && mask_final != null && mask_final.bitmap != null && !mask_final.bitmap.isRecycled()) {
                            filter.applyMask(mask_final.bitmap, temp.bitmap);
                           temp_canvas.drawBitmap(mask_final.bitmap, 0, 0, null);
                            XqBitmapManager.recycleBitmap(mask_final);
                            XqBitmapManager.recycleBitmap(temp);
                        }  else {
                            XqBitmapManager.recycleBitmap(mask_final);
                            XqBitmapManager.recycleBitmap(temp);
                        }
                    }else{
                        XqBitmapManager.recycleBitmap(mask1);
                        XqBitmapManager.recycleBitmap(mask_final);
                    }
                   
                }
                // Frame picture: when its aspect ratio matches the output within 0.001 it is
                // decoded straight to the output size; otherwise it is decoded by width and then
                // scaled to saveWidth and drawn from the top-left, so a taller or shorter frame is
                // cut off or leaves the bottom uncovered.
                if (template.tempDataB != null) {

                    XqBitmap bitmap = null;
                    float ratio1 = -1;
                    float ratio2 = (float) saveWidth / saveHeight;
                    
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    if (template.restype == 0) {
                    	BitmapFactory.decodeResource(getResources(), (Integer) template.tempDataB, opts);
                    	ratio1 = (float) opts.outWidth/opts.outHeight;
                    	
                    	if(Math.abs(ratio1 - ratio2) < 0.001f){
                    		 bitmap = XqBitmapManager.loadResourceSized(TAG, getContext(),
                            		 (Integer) template.tempDataB, saveWidth, saveHeight); 
                    	}else{
                    		bitmap = XqBitmapManager.loadResourceByAxis(TAG, getContext(),
                            		 (Integer) template.tempDataB, saveWidth, true);
                    	}
                             } else {
                            	 String path = (String)template.tempDataB;
                            	 if(path.contains(FileUtils.getStorageRoot())){
                            		 BitmapFactory.decodeFile(path, opts);
                            		 ratio1 = (float) opts.outWidth/opts.outHeight;                     		                    		
                            		 if(Math.abs(ratio1 - ratio2) < 0.001f){
                           	    bitmap = XqBitmapManager.loadFileSized( TAG, path, saveWidth,saveHeight);
                            		 }else{
                            			 bitmap = XqBitmapManager.loadFileByAxis(TAG, path, saveWidth, true);
                            		 }
                                  } else{
                                      AssetManager am = getContext().getAssets();
                                      try {

                                          InputStream open = am.open(path);
                                          BitmapFactory.decodeStream(open, null, opts);
                                          // The asset stream is rewound after the bounds-only
                                          // decode so the same stream can be decoded again for
                                          // pixels.
                                          open.reset();
                                          opts.inJustDecodeBounds = false;
                                          ratio1 = (float) opts.outWidth/opts.outHeight;
                                          if(Math.abs(ratio1 - ratio2) < 0.001f){
                                    		  bitmap = XqBitmapManager.decodeStream(TAG, open, saveWidth, saveHeight);
                                          }else{
                                              bitmap = XqBitmapManager.decodeStreamAxisDefault(TAG, open,saveWidth , true);
                                          }
                                         
                                         if(open!=null){
                                      	   open.close();
                                         }
                                      } catch (IOException e) {

                                          e.printStackTrace();
                                      }



                                  }
                             }
                    
                    if (ratio1 > 0 && Math.abs(ratio1 - ratio2) < 0.001f) {
                    	if(bitmap!=null&&bitmap.bitmap!=null&&bitmap.bitmap.getWidth()>saveHeight){
                    		Bitmap tmp = Utils.scaleBitmap(bitmap.bitmap, saveWidth);
                    		if(tmp!=null){
                                XqBitmapManager.recycleBitmap(bitmap);  
                               }
                    		 bitmap = XqBitmapManager.cacheBitmap(TAG, tmp);                   		
                    	}   
                    }
                    if (bitmap != null && bitmap.bitmap != null) {
                    	int widthTmp = bitmap.bitmap.getWidth();                 
                    	Matrix matrix = new Matrix();
                    	// Scales the frame so its width equals saveWidth; the height follows the
                    	// frame's own aspect ratio.
                    	float  scale =(float)(saveWidth)/widthTmp;
                    	matrix.setScale(scale, scale);
                    	
                        XqBitmap  img_temp = XqBitmapManager.scaleCachedBitmap(bitmap, scale,matrix, Bitmap.Config.ARGB_8888);
                        XqBitmapManager.recycleBitmap(bitmap);

                        if (img_temp != null && img_temp.bitmap != null && !img_temp.bitmap.isRecycled()) {
                            temp_canvas.drawBitmap(img_temp.bitmap, 0, 0, null);
                        }   
                        XqBitmapManager.recycleBitmap(img_temp);
                    }
                  
                }

                // Fragment pictures: each rect comes from the fragment's relative points at output
                // size, and zero width or height is widened to 1 px so decoding and drawing get a
                // non-empty target. colorInt -1 means no tint.
                if (varFgInfos != null && varFgInfos.length > 0) {//碎片
                    for (int i = 0; i < varFgInfos.length; i++) {
                        PolygonVarFgInfo info = varFgInfos[i];
                        
                        if (info != null && info.data != null && info.data.rect_point != null) {
                            Rect rect = null;
                            Point[] points = scalePoints(info.data.rect_point, saveWidth, saveHeight);
                            rect = getBoundingRectChecked(points, true);
                            
                            if (rect != null) {
                                if(rect.bottom == rect.top){
                                    rect.bottom++;
                                }
                                if(rect.right == rect.left){
                                    rect.right++;
                                }

                                XqBitmap fgBitmap = null;
                                String path = info.data.filePath;
                                if(path.contains(FileUtils.getStorageRoot())){
                                    fgBitmap = XqBitmapManager.loadFileSized( TAG, path, rect.width(), rect.height());
                                } else{
                                    AssetManager am = getContext().getAssets();
                                    try {
                                        InputStream open = am.open(path);
                                        fgBitmap = XqBitmapManager.decodeStream(TAG, open, rect.width(), rect.height());
                                        if(open!=null){
                                     	   open.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if(fgBitmap !=null && fgBitmap.bitmap!=null &&!fgBitmap.bitmap.isRecycled() && info.data.colorInt != -1){
                                	Bitmap result = MakeMixAndEffect.changeColor(fgBitmap.bitmap, info.data.colorInt);
                                	XqBitmapManager.recycleBitmap(fgBitmap);                              
                                	
                                	fgBitmap = XqBitmapManager.cacheBitmap(TAG, result);
                                }       
                                if (fgBitmap != null) {
                                    if (fgBitmap.bitmap != null && !fgBitmap.bitmap.isRecycled()) {
                                        temp_canvas.drawBitmap(fgBitmap.bitmap, null, rect, null);
                                    }
                                }
                                
                                XqBitmapManager.recycleBitmap(fgBitmap);
                            }
                        }
                    }
                }

                // Text uses the same row wrapping and alignment as drawTextAt, but fonts are
                // scaled to saveHeight, there is no auto-shrink pass, and nothing is written back
                // into the template's cached rows.
                if (template.textInfos.size() > 0) {	
                initExcludedTexts();
                    for (int i = 0; i < template.textInfos.size(); i++) {
                        String txt = Painter.getFont(template, i);
                        String align = Painter.getAlignment(template, i);
                    
                        String text;

                        // A saved string takes priority; otherwise the automatic string is used,
                        // replaced by time text when getTimeText returns one for this block, and
                        // blanked when it equals one of the placeholder hints.
                        if (Painter.getSaveStr(this.template, i) != null) {
                            text = Painter.getSaveStr(this.template, i);
                        } else {
                            text = Painter.getAutoStr(this.template, i);
                            
                            String textStr = Time2StringUtils.getTimeText(template.textInfos.get(i).saveTextAlign);
                        	if(textStr !=null){
                        		template.textInfos.get(i).autoStr = textStr;
                        		text = textStr;
                        	}
                            for (int j = 0; j < excludedTexts.size(); j++) {
                                if (text.equals(excludedTexts.get(j))) {
                                    text = "";
                                    break;
                                }
                            }
                        }

                        Painter.getFontColor(template, i);
                        // posX (from getLayoutHeight) and fixWidth (from getMaxFontSize) feed the
                        // size test further down; the results of the other Painter calls here are
                        // not used.
                        int posX = Painter.getLayoutHeight(template, i);
                        Painter.getLayoutWidth(template, i);
                        int fixWidth = Painter.getMaxFontSize(template, i);
                        Painter.getMinFontSize(template, i);
                        Painter.getLineSpace(template, i);

                        // The first four polygon points of a text block give its box in 0..1
                        // units; min and max of their coordinates give left, top, right and
                        // bottom.
                        float[] xCords = new float[]{template.textInfos.get(i).polygons[0].x, template.textInfos.get(i).polygons[1].x,
                                template.textInfos.get(i).polygons[2].x, template.textInfos.get(i).polygons[3].x};

                        float[] yCords = new float[]{template.textInfos.get(i).polygons[0].y, template.textInfos.get(i).polygons[1].y,
                                template.textInfos.get(i).polygons[2].y, template.textInfos.get(i).polygons[3].y};

                        float left = minOf(xCords);
                        float top = minOf(yCords);
                        float right = maxOf(xCords);
                        float bottom = maxOf(yCords);

                        Paint paint = Painter.createTemplatePaint(getContext(), template, i, saveHeight, this.viewRect.height(), text);
                        float controlW = (float) saveWidth * right - (float)saveWidth * left;
                        // The first baseline sits one ascent below the box top, so the glyph tops
                        // touch the box.
                        float eachY = -paint.ascent();
                        Paint.FontMetrics m = paint.getFontMetrics();
                        float eachHeight = m.bottom - m.top;
                        float spaceBetweenLetter = 0;
                        // Line spacing of 0.2 of the line height is added when the template asks
                        // for spacing, except for fonts whose file name contains the tested name,
                        // which get none.
                        if (Painter.getLineSpace(template, i) != 0) {
                            if (txt.indexOf("ZpixEX2_EX.ttf") != -1) {
                                spaceBetweenLetter = 0;
                            } else {
                                spaceBetweenLetter = (float) (eachHeight * 0.2);
                            }
                        } else {
                            spaceBetweenLetter = 0;
                        }
                        float controlH = (float) saveHeight * bottom - (float) saveHeight * top;

                        // Number of rows that fit: box height 100 with line height 40 and spacing
                        // 8 gives 100/48 = 2.08, so 2 rows. Below 1 the value is rounded half up,
                        // so 0.6 still allows 1 row and 0.4 allows none.
                        float maxLine = controlH / (eachHeight + spaceBetweenLetter);

                        int realLine = 0;
                        if (maxLine < 1) {
                            BigDecimal e = new BigDecimal("" + maxLine);
                            realLine = e.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            realLine = (int) maxLine;
                        }

                        // When one line is taller than the box and the text size is over half of
                        // fixWidth / posX * saveHeight, no row is drawn for this block.
                        if (eachHeight > controlH) {
                            float fixTextSize = (float) fixWidth / (float) posX * (float) saveHeight;
                            if (paint.getTextSize() > 0.5 * fixTextSize) {
                                realLine = 0;
                            }
                        }

                        StringBuilder sb = new StringBuilder();
                        ArrayList<StringBuilder> row_strs = new ArrayList<StringBuilder>();

                        int row = 1;
                        int length = 0;
                        length = text.length();
                        float[] widths = new float[length];
                        paint.getTextWidths(text, widths);

                        float totalWidth = 0;

                        // Greedy wrap on ceil-rounded glyph widths: with a box 100 wide and 30 px
                        // glyphs, three glyphs reach 90, the fourth reaches 120 and starts a new
                        // row whose width restarts at 30. A newline or carriage return closes the
                        // current row and is not drawn.
                        for (int j = 0; j < length; j++) {
                            char ch = text.charAt(j);
                            totalWidth += (float) Math.ceil(widths[j]);

                            if (totalWidth <= controlW) {
                                if (ch != '\n' && ch != '\r') {
                                    sb.append(ch);
                                } else {
                                    row += 1;
                                    row_strs.add(sb);
                                    sb = new StringBuilder();
                                    totalWidth = 0;
                                }
                            }
                            if (totalWidth > controlW) {
                                if (ch == '\n' || ch == '\r') {
                                    row += 1;
                                    row_strs.add(sb);
                                    sb = new StringBuilder();
                                    totalWidth = 0;
                                } else {
                                    row += 1;
                                    row_strs.add(sb);
                                    sb = new StringBuilder();
                                    sb.append(ch);
                                    totalWidth = widths[j];
                                }
                            }
                        }

                        // StringBuilder compares by identity, so this adds the last open row
                        // unless that same builder was already added; text ending in a newline
                        // therefore gets a final empty row.
                        if (!row_strs.contains(sb)) {
                            row_strs.add(sb);
                        }

                        left = left * saveWidth;
                        right = right * saveWidth;
                        top = top * saveHeight;


                        float start_x = 0;

                        for (int j = 0; j < row_strs.size(); j++) {
                            // When only one row fits, just the first row is drawn. Alignment other
                            // than Left, Center or Right keeps the previous start_x, which starts
                            // at 0.
                            if (realLine == 1) {
                                StringBuilder builder = row_strs.get(0);
                                String tmp = builder.toString();                              
                                float mwidth = 0;

                                int len=0;
                                len = tmp.length();
                                float[] width = new float[len];
                                paint.getTextWidths(tmp, width);

                                for (int k = 0; k < len; k++) {
                                    mwidth += (float) Math.ceil(width[k]);
                                }

                                if (align.equals("Left")) {
                                    start_x = (float) 0;
                                } else if (align.equals("Center")) {
                                    start_x = (right - left) / 2 - (mwidth / 2);
                                } else if (align.equals("Right")) {
                                    start_x = (right - left) - mwidth;
                                }

                                temp_canvas.drawText(tmp, start_x + left, eachY + top, paint);

                                break;
                            } else {

                                if (j < realLine) {
                                    StringBuilder builder = row_strs.get(j);
                                    String tmp = builder.toString();

                                    float mwidth = 0;

                                    int len=0;
                                    len = tmp.length();
                                    float[] width = new float[len];
                                    paint.getTextWidths(tmp, width);

                                    for (int k = 0; k < len; k++) {
                                        mwidth += (float) Math.ceil(width[k]);
                                    }

                                    if (align.equals("Left")) {
                                        start_x = (float) 0;
                                    } else if (align.equals("Center")) {
                                        start_x = (right - left) / 2 - (mwidth / 2);
                                    } else if (align.equals("Right")) {
                                        start_x = (right - left) - mwidth;
                                    }

                                    // Row j is drawn j line heights plus j spacings below the
                                    // first baseline.
                                    temp_canvas.drawText(tmp, start_x + left, eachY + top + j * eachHeight + j * spaceBetweenLetter, paint);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Watermarks: template.waterColor, when it parses as hex, tints every watermark.
                // Each is decoded within the longer output side divided by half the watermark
                // count (at least 1): 4 watermarks on a 1440 px side give 720.
                if (waterInfos != null) {//水印
                	int waterColor = 0;
                	int waterColorIndex = 0;
                	if(template.waterColor != null){
                		try{
                    		waterColor = (int) Long.parseLong(template.waterColor,16);                 	 
                    		waterColorIndex = 1;
                    	}catch(NumberFormatException e){}
                	} 
                    for (int i = 0; i < waterInfos.length; i++) {
                        PolygonWaterInfo info = waterInfos[i];

                        if (info != null && info.picSource != null && info.points != null) {
                            Rect rect = null;
                            Point[] points = scalePoints(info.points, saveWidth, saveHeight);
                            rect = getBoundingRect(points);
                            int half = waterInfos.length / 2;
                            int waterSize = (saveHeight > saveWidth ? saveHeight : saveWidth) / (half < 1 ? 1 : half);
                            XqBitmap picture = null;
                            if (info.picSource instanceof Integer) {
                                picture = XqBitmapManager.loadResourceSizedDefault(TAG, getContext(), (Integer) info.picSource, waterSize);
                            } else if (info.picSource instanceof String) {
                                String path = (String) info.picSource; 
                                if(path.contains(FileUtils.getStorageRoot())){
                             	   picture = XqBitmapManager.loadFile(TAG, path, waterSize);
                                    } else{
                                        AssetManager am = getContext().getAssets();
                                        try {
                                           InputStream open = am.open(path);
                                           picture = XqBitmapManager.decodeStreamFixed(TAG,
                                                   open, waterSize);
                                           if(open!=null){
                                               open.close();
                                           }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                   }
                            }
                            if(picture!=null&&picture.bitmap!=null&&!picture.bitmap.isRecycled()){
                            
                            	if(waterColorIndex != 0){
                                	Bitmap bitmap = MakeMixAndEffect.changeColor(picture.bitmap, waterColor);                                
                                	if(bitmap != null){
                                		XqBitmapManager.recycleBitmap(picture);
                                		picture = XqBitmapManager.cacheBitmap(TAG, bitmap);
                                	}
                                }	
                            }
                            if (picture != null && picture.bitmap != null && !picture.bitmap.isRecycled()) {
                                temp_canvas.drawBitmap(picture.bitmap, null, rect, null);
                            }
                            XqBitmapManager.recycleBitmap(picture);
                        }
                    }
                }

                // For the lengthened imageOnly output, a CLEAR paint fills a zigzag along the
                // bottom edge starting at x 0: 20 points step L = 3.55% of the view width across,
                // odd points raised by L2 = 3.259% of it, and filling closes the path back to the
                // start, cutting transparent teeth. For a 720 px view L = 25 and L2 = 23.
                if(imageOnly && outputHeight != saveHeight){ 
               		 Paint p = new Paint();
               		 p.reset();
               		 p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
               		 p.setStyle(Paint.Style.FILL);
               			Path path=new Path();
               		
               			path.moveTo(0, outputHeight);	    					
				    					int L = (int)(viewRect.width()*0.0355);
				    					int L2 = (int)(viewRect.width()*0.03259);
				    					for(int i =1;i<=20;i++){
				    						int A = i%2 != 0? -1 : 0;
				    						path.lineTo(L*i, A*L2+outputHeight);
				    						}
				    					temp_canvas.drawPath(path, p);   					
                }
                
                // outputReady is set whenever a render ran, even if the bitmap could not be drawn
                // on; loadImageBitmap stops caching from then on.
                outputReady = true;
            } else {
                outputReady = true;
            }
        }

        return output;
    }
    
    /**
     * Placeholder hints that renderBitmap blanks when a text block still shows one of them as its
     * automatic text.
     */
    private void initExcludedTexts(){
    	excludedTexts = new ArrayList<String>();
        excludedTexts.add("添加用餐地点");
        excludedTexts.add("添加一起用餐的小伙伴的名字");
        excludedTexts.add("添加美食名称");
        excludedTexts.add("色/香/味/意/形 ，享用美味同时别忘了添加美食评价。");
        excludedTexts.add("请添加文字描述,逛街/扫货/品味⋯⋯最新的时尚元素单品，记录精心推荐！");
        excludedTexts.add("添加图片标题");
        excludedTexts.add("输入图片描述，让图片和故事极简组合，更能呈现图片的内涵。");
    }

    /**
     * Frame picture drawn over the photos and the foreground; kept scaled to view width unless
     * frameOversized.
     */
    private XqBitmap frameBitmap;
    private PolygonVarFgInfo[] varFgInfos;
    private PolygonWaterInfo[] waterInfos;
    /**
     * background and frame remember which tempDataA and tempDataB objects the overlay and frame
     * were loaded from; loadTemplateBitmaps compares them by identity and loads again only when
     * the source object changes.
     */
    private Object background;
    private Object frame;
    /**
     * Main-thread handler for worker threads: message 25 drops any further queued 25 messages and
     * redraws once, so a burst of load notifications causes one invalidate; message 26 frees the
     * cell cache and requests a new layout.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 25) {
                removeMessages(25);
                invalidate();
            } else if (msg.what == 26) {
                recycleCache();
                requestLayout();
            }
        }
    };

    /**
     * Detaches the initialize listener, interrupts both loader threads, and recycles every layer,
     * cell bitmap, watermark, fragment and cached cell, then releases everything XqBitmapManager
     * holds under this view's tag. Work a loader is already doing continues until it checks its
     * interrupt flag.
     */
    public void release()
    {
        if (initializeListener != null) {
            initializeListener = null;
        }

        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
            PLog.verbose("666666", "释放线程加载图片");
        }
        
        if(asyncLoadThread != null && !asyncLoadThread.isInterrupted()){
            asyncLoadThread.interrupt();
            asyncLoadThread = null;
            PLog.verbose("666666", "释放异步加载图片线程");
        }
        
        XqBitmapManager.recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;
        XqBitmapManager.recycleBitmap(overlayBitmap);
        overlayBitmap = null;
        XqBitmapManager.recycleBitmap(frameBitmap);
        frameBitmap = null;
        XqBitmapManager.recycleBitmap(foregroundBitmap);
        foregroundBitmap = null;

        if (imageInfos != null && imageInfos.length > 0) {
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfoV2 info = imageInfos[i];
                XqBitmapManager.recycleBitmap(info.bitmap);
                info.bitmap = null;
                XqBitmapManager.recycleBitmap(info.maskBitmap);
                info.maskBitmap = null;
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

        if (varFgInfos != null && varFgInfos.length > 0) {
            for (int i = 0; i < varFgInfos.length; i++) {
                PolygonVarFgInfo info = varFgInfos[i];

                if (info != null && info.bitmap != null) {
                    XqBitmapManager.recycleBitmap(info.bitmap);
                    info.bitmap = null;
                }
            }
        }

        recycleCache();

        if (this.isDrawingCacheEnabled()) {
            this.destroyDrawingCache();
        }

        XqBitmapManager.releaseByTag(TAG, true);
    }

    /**
     * Frees the cell cache and the background texture, leaving the other layers in place.
     */
    public void clearBitmaps(){
    	recycleCache();
        XqBitmapManager.recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;
    }
    /**
     * Recycles every cached masked cell and empties the cache while holding its lock, so onDraw
     * and loadImageBitmap never see a half-cleared cache.
     */
    public void recycleCache(){
    	  synchronized (bitmapCache) {
              for (int i = 0; i < bitmapCache.size(); i++) {
                  Bitmap tmp = bitmapCache.valueAt(i);

                  if (tmp != null && !tmp.isRecycled()) {
                      tmp.recycle();
                  }

              }

              bitmapCache.clear();
          }
    }

    /**
     * Starts a new thread for each call; callers such as postRefresh limit how often this happens.
     */
    private void loadImageAsync(final int imageIndex)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadImageBitmap(imageIndex);
            }
        }).start();
    }

    /**
     * Debounces cache rebuilds: a new request cancels the pending one, even for a different cell,
     * so only the last cell requested within the delay is rebuilt.
     */
    private void postRefresh(int index, int ms)
    {
        pendingIndex = index;
        handler.removeCallbacks(delayedLoadTask);
        handler.postDelayed(delayedLoadTask, ms);
    }

    /**
     * Rebuilds one cell's cache entry at the size the photo currently appears: the longer of scale
     * x width and scale x height, capped at outputSize. Example: scale 0.5 on an 800x600 decode
     * gives 400, so the photo is decoded within 400x400, and scale 400/400 = 1.0 leaves the
     * on-screen offsets valid as they are.
     */
    private void loadImageBitmap(int index)
    {
        if (imageInfos != null && index >= 0 && index < imageInfos.length) {
            PolygonImageInfoV2 info = imageInfos[index];

            if (info != null && info.vertices != null && info.bitmap != null && info.bitmap.bitmap != null) {
                int viewWidth = viewRect.width();
                int viewHeight = viewRect.height();
                int imageWidth = info.bitmap.bitmap.getWidth();
                int imageHeight = info.bitmap.bitmap.getHeight();

                XqBitmap temp = null;
                Point[] points = scalePoints(info.vertices, viewWidth, viewHeight);
                int x = (int)(info.scale * imageWidth);
                int y = (int)(info.scale * imageHeight);
                y = x > y ? x : y;
                if (y > outputSize) {
                    y = outputSize;
                }

                temp = XqBitmapManager.loadFileSized(TAG, info.image.pic, y, y);

                if (temp != null && temp.bitmap != null) {
                    int max = temp.bitmap.getWidth() > temp.bitmap.getHeight() ? temp.bitmap.getWidth() : temp.bitmap.getHeight();

                    // A decode more than 20 px larger than requested is scaled down to the target,
                    // so the scale computed below stays close to 1.
                    if (max > (y + 20)) {
                        Bitmap tmp = Utils.scaleBitmap(temp.bitmap, y);
                        XqBitmapManager.recycleBitmap(temp);
                        temp = XqBitmapManager.cacheBitmap(TAG, tmp);
                    }

                    if (temp != null && temp.bitmap != null && (Math.abs(info.image.rotation % 360) != 0 || info.isLocked)) {
                        if (Math.abs(info.image.rotation % 360) != 0 && temp != null && temp.bitmap != null) {
                            Matrix matrix = new Matrix();//旋转
                            matrix.setRotate(info.image.rotation % 360);
                            XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                            XqBitmapManager.recycleBitmap(temp);
                            temp = cacheBm;
                        }

                        if (info.isLocked) {
                            if (temp != null && temp.bitmap != null) {
                                Matrix matrix = new Matrix();
                                matrix.setScale(-1, 1);
                                XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                                XqBitmapManager.recycleBitmap(temp);
                                temp = cacheBm;
                            }
                        }
                    }

                    XqBitmap maskTemp = null;

                    if (temp != null && temp.bitmap != null) {
                        // The effect picture is made before the user rotation and then rotated
                        // with the photo, matching the order used in prepareImage and onDraw.
                        if (info.selectedIndex > 0) {
                            if (info.selectedIndex > 0) {
                                Bitmap mask = MakeMixAndEffect.applyEffect(getContext(), temp.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.selectedIndex, true);
                                XqBitmapManager.recycleBitmap((XqBitmap) null);
                                maskTemp = XqBitmapManager.cacheBitmap(TAG, mask);
                            }
                        }
                    }

                    if (temp != null && temp.bitmap != null) {
                        if (Math.abs(info.rotation % 360) != 0) {
                            if (temp != null && temp.bitmap != null) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(info.rotation % 360);
                                XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                                XqBitmapManager.recycleBitmap(temp);
                                temp = cacheBm;
                            }
                        }
                    }

                    if (maskTemp != null && maskTemp.bitmap != null) {
                        if (Math.abs(info.rotation % 360) != 0) {
                            if (maskTemp != null && maskTemp.bitmap != null) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(info.rotation % 360);
                                XqBitmap cacheBm = XqBitmapManager.cropBitmap(TAG, maskTemp.bitmap, 0, 0, maskTemp.bitmap.getWidth(), maskTemp.bitmap.getHeight(), matrix, false);
                                XqBitmapManager.recycleBitmap(maskTemp);
                                maskTemp = cacheBm;
                            }
                        }
                    }

                    if (temp != null && temp.bitmap != null) {
                        float scale = (float)x / temp.bitmap.getWidth();
                        Bitmap picture;

                        if (maskTemp != null && maskTemp.bitmap != null && !maskTemp.bitmap.isRecycled() && info.layerIndex > 0) {
                            Bitmap image = ImageProcessor.blendBitmaps(temp.bitmap, maskTemp.bitmap, info.layerIndex, Bitmap.Config.ARGB_8888);
                            XqBitmapManager.recycleBitmap(temp);
                            XqBitmapManager.recycleBitmap(maskTemp);
                            picture = drawMaskedBitmap(image, points, info.effectIndex, info.effectAlpha, info.rotation, scale);

                            if (image != null && !image.isRecycled()) {
                                image.recycle();
                            }
                        } else {
                            picture = drawMaskedBitmap(temp.bitmap, points, info.effectIndex, info.effectAlpha, info.rotation, scale);
                            XqBitmapManager.recycleBitmap(temp);
                        }

                        // After a save render the result is no longer cached and is recycled
                        // straight away.
                        if (outputReady && picture != null && !picture.isRecycled()) {
                            picture.recycle();
                        }
                        // The old entry for this cell is recycled before the new one replaces it,
                        // and cachedIndex tells onDraw that the pressed cell's cache entry is
                        // current again.
                        if (!outputReady) {
                            synchronized (bitmapCache) {
                                cachedIndex = index;
                                Bitmap cacheBitmap = bitmapCache.get(index);
        
                        
                                if (cacheBitmap != null) {
                                    cacheBitmap.recycle();
                                }

                                bitmapCache.put(index, picture);                                      
                                                    
                                postInvalidate();
                                
                            }
                        }
                    }
                }
            }
        }
    }
//判断内存
    public boolean hasEnoughMemory(int imageCount, int divisor)
    {
        // Budget = the smaller of the heap limit and total device memory, divided by divisor,
        // compared with outputSize squared x image count x 4 bytes. Example: outputSize 640 and 6
        // images need 9,830,400 bytes; a 256 MB heap divided by 4 gives 64 MB, so caching is
        // enabled.
        long budget = Runtime.getRuntime().maxMemory();

        long ram_size = Utils.getTotalMemory(this.getContext());
        budget = budget >= ram_size ? ram_size : budget;
        long maxMemory = budget / divisor;

        long estimate = (long)outputSize * outputSize * imageCount * 4;

        return maxMemory > estimate;
    }

    /**
     * Hit-tests polygons from the last cell to the first, so the cell drawn last wins where shapes
     * overlap; cells without a decoded bitmap are ignored. The polygon path is turned into a
     * Region clipped to its bounding box. Returns -1 when nothing is hit.
     */
    private int findImageAt(int x, int y)
    {
        int value = -1;

        if (imageInfos != null) {
            for (int i = imageInfos.length - 1; i >= 0; i--) {
                PolygonImageInfoV2 info = imageInfos[i];
                if (info != null && info.vertices != null && info.bitmap != null) {
                    Point[] points = scalePoints(info.vertices, viewRect.width(), viewRect.height());
                    Path path = buildPath(points);
                    Rect rect = getBoundingRect(points);

                    if (rect != null) {
                        Region rgn = new Region();
                        rgn.set(rect);
                        rgn.setPath(path, rgn);

                        if (rgn.contains(x, y)) {
                            value = i;
                            return value;
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Same reverse-order polygon hit test over the template's text boxes; returns -1 when no box
     * contains the point.
     */
    private int findTextAt(int x, int y)
    {
        for (int i = this.template.textInfos.size() - 1; i >= 0; i--) {
            PointF[] vertices = this.template.textInfos.get(i).polygons;

            if (vertices != null) {
                Point[] points = this.scalePoints(vertices, this.viewRect.width(), this.viewRect.height());
                Path path = this.buildPath(points);
                Rect rect = this.getBoundingRect(points);

                if (rect != null) {
                    Region rgn = new Region();
                    rgn.set(rect);
                    rgn.setPath(path, rgn);

                    if (rgn.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Records the new size and reloads everything; refitting to the new cells happens only when
     * the template's default effects are in force, otherwise saved offsets and scales are kept.
     */
    private void onViewSized(int width, int height)
    {
        viewRect = new Rect(0, 0, width, height);

        if (imageInfos != null) {
        	if(template.isEffDefault){
        		loadBitmapsAsync(true);
        	}else{
                loadBitmapsAsync(false);
            }
        }
    }

    private Thread loadThread;
    /**
     * Held for the whole of each load run, so a load started while another is still running waits
     * instead of interleaving with it.
     */
    private Object loadLock = new Object();

    /**
     * Runs a full load on a new thread: notifies onInitialized on the main thread, decides whether
     * cell caching fits in memory, then runs loadTemplateBitmaps under loadLock.
     */
    private void loadBitmapsAsync(final boolean loadDefault)
    {
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.isInterrupted();
            loadThread = null;
        }

        loadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (loadLock) {
                	Handler handler = new Handler(Looper.getMainLooper());
                    if (initializeListener != null) {
                    	
                    	handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(initializeListener != null){
									 initializeListener.onInitialized();
								}
								
							}
						});
                    
                    }

                    // Screens whose height/width is within 0.1 of 1.33 divide the memory budget by
                    // 8, others by 4. Example: 1920/1080 = 1.78, 0.45 away from 1.33, so the
                    // divisor is 4.
                    double ratio = Math.abs((float)Utils.getScreenHeight()/Utils.getScreenWidth() - 1.33);
                    int mCommonDenominator = ratio < 0.1 ? 8 : 4;
                    
                    cacheEnabled = hasEnoughMemory(imageInfos.length, mCommonDenominator);
                    
                    loadTemplateBitmaps(loadDefault);
                }
            }
        });
        loadThread.start();
    }
    
    /**
     * True while AsynchronousLoadPicRunnable decodes photos; onDraw neither reads nor writes the
     * cell cache during that time.
     */
    private boolean isLoadingPics = false;
    public boolean isLoading(){
    	return isLoadingPics;
    }

    /**
     * Loader body run on the load thread: overlay, texture background and foreground, frame,
     * fragments, watermarks, then the decode size per photo, and finally the photo thread.
     * layoutReady stays false during this so onDraw and touch handling wait; an interrupted thread
     * skips the whole run.
     */
    private void loadTemplateBitmaps(boolean loadDefault)
    {
        if (imageInfos != null && !Thread.currentThread().isInterrupted()) {
        	recycleCache();
            layoutReady = false;

            if (template.tempDataA != null) {
                // Identity comparison: the overlay is loaded again only when the template's
                // overlay source object changed since the last load.
                if (background != template.tempDataA) {
                    background = template.tempDataA;
                    // Overlays wider than the longer view side are scaled down to it; onDraw
                    // stretches the overlay to the view anyway.
                    int max = viewRect.width() > viewRect.height() ? viewRect.width() : viewRect.height();
                    int res_type = template.restype;
                    if (res_type == 0) {
                        overlayBitmap = XqBitmapManager.loadResourceSized(TAG, getContext(), (Integer) template.tempDataA, viewRect.width(),viewRect.height());
                    } else {
                    	String path = (String)template.tempDataA;
                    	if(path.contains(FileUtils.getStorageRoot())){
                      
                            
                            overlayBitmap = XqBitmapManager.loadFileSized( TAG, path, viewRect.width(),viewRect.height());
                      } else{
                          AssetManager am = getContext().getAssets();
                          try {
                 
                              InputStream open = am.open(path);
                              overlayBitmap = XqBitmapManager.decodeStream(TAG, open, viewRect.width(), viewRect.height());
                             if(open!=null){
                          	   open.close();
                             }
                          } catch (IOException e) {
                 
                              e.printStackTrace();
                          }
                              
                         }
                     }

                    if (overlayBitmap != null) {
                        overlayBitmap.setActive(true);//表示在使用
                    }
                    if (overlayBitmap != null && overlayBitmap.bitmap != null && overlayBitmap.bitmap.getWidth() > max) {
                        Bitmap tmp = Utils.scaleBitmap(overlayBitmap.bitmap, max);
                        XqBitmapManager.recycleBitmap(overlayBitmap);
                        overlayBitmap = XqBitmapManager.cacheBitmap(TAG, tmp);
                        
                        if(overlayBitmap!=null){
                        	   overlayBitmap.setActive(true);
                        }
                     
                    }
                }
            } else {
                XqBitmapManager.recycleBitmap(overlayBitmap);
                overlayBitmap = null;
                background = null;
            }
            XqBitmap temp1 = null;
            // With a texture, the background colour and texture are mixed at half the longer view
            // side; the result becomes the tiled background with bgScale undoing the downsample,
            // and also the texture filled into the mask foreground. Without one, the foreground is
            // filled with the plain background colour.
            if (template.wenliIndex != -1 && template.mixAlpha != -1f &&
                    template.mixStr != null) {
            
            	int maxWidth = 0;
            	if (viewRect.width() > viewRect.height()){
            		 maxWidth = viewRect.width();
           	    }else {
					maxWidth = viewRect.height();
				}
            	int outWidth = 0;

            	BitmapFactory.Options opts = new BitmapFactory.Options();
            	opts.inJustDecodeBounds = true;
            	BitmapFactory.decodeResource(getResources(), template.wenliIndex, opts);
            	outWidth = opts.outWidth;
            	
                temp1 = XqBitmapManager.loadResourceSizedDefault(TAG, getContext(), template.wenliIndex, maxWidth/2);
                               
                if (temp1 != null && temp1.bitmap != null) {
                    int mw = temp1.bitmap.getWidth();
                    int mh = temp1.bitmap.getHeight();
					
                    XqBitmap colorBg = createColorBitmap(template.clrBackground, mw, mh);
                   
                
                    Bitmap tempBm = colorBg == null ? null : MakeMixAndEffect.mixBitmaps(colorBg.bitmap, temp1.bitmap, 0, template.mixStr, template.mixAlpha);
                    
                    
                    if(temp1!=null&&temp1.bitmap!=null&&!temp1.bitmap.isRecycled()&&tempBm!=null&&!tempBm.equals(temp1.bitmap)){
                        XqBitmapManager.releaseBitmap(temp1, true);
                    }else{
                        XqBitmapManager.releaseBitmap(temp1, false);
                    }

                    if(colorBg!=null&&colorBg.bitmap!=null&&!colorBg.bitmap.isRecycled()&&tempBm!=null&&!tempBm.equals(colorBg.bitmap)){
                        XqBitmapManager.recycleBitmap(colorBg);
                    }else{
                        XqBitmapManager.releaseBitmap(colorBg, false); 
                    }    

                    XqBitmapManager.recycleBitmap(backgroundBitmap);
                    
                    backgroundBitmap = XqBitmapManager.cacheBitmap(TAG, tempBm);
                    
                    if(backgroundBitmap != null){
                    	backgroundBitmap.setActive(true);
                    	bgScale = (float)outWidth/tempBm.getWidth();
                    }                     
                    XqBitmapManager.recycleBitmap(foregroundBitmap);
                    foregroundBitmap = makeMaskBitmap(template.clrBackground, tempBm, viewRect.width(), viewRect.height());
                }
                
           
            } else {
                XqBitmapManager.recycleBitmap(foregroundBitmap);
                
                foregroundBitmap = makeMaskBitmap(template.clrBackground, null, viewRect.width(), viewRect.height());
            }
            

            // Frame loading mirrors renderBitmap: a frame matching the view aspect within 0.001 is
            // decoded to the view size, otherwise by width. A frame narrower than the view sets
            // frameOversized and is scaled by onDraw on each draw; otherwise it is scaled once
            // here to the view width.
            if (template.tempDataB != null) {
                if (frame != template.tempDataB) {
                    frame = template.tempDataB;
                    
                    float ratio1 = -1;//resouce ratio
                    float ratio2 = (float) viewRect.width() / viewRect.height();
                    int max = viewRect.width() > viewRect.height() ? viewRect.width() : viewRect.height();
                    int viewWidth = viewRect.width();
                    int res_type = template.restype;
                    
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    if (res_type == 0) {
                    	BitmapFactory.decodeResource(getResources(), (Integer) template.tempDataB, opts);
                    	ratio1 = (float) opts.outWidth/opts.outHeight;
                    	
                    	if(Math.abs(ratio1 - ratio2) < 0.001f){
                    		frameBitmap = XqBitmapManager.loadResourceSized(TAG, getContext(), (Integer) template.tempDataB,viewRect.width(),viewRect.height());
                    	}else{
                    		frameBitmap = XqBitmapManager.loadResourceByAxis(TAG, getContext(), (Integer) template.tempDataB, viewWidth, true);                  
                    	}
                    } else {
                    	String path = (String)template.tempDataB;
                    	if(path.contains(FileUtils.getStorageRoot())){
                    		 BitmapFactory.decodeFile(path, opts);
                    		 ratio1 = (float) opts.outWidth/opts.outHeight;
                    		                        		
                    		 if(Math.abs(ratio1 - ratio2) < 0.001f){
                       	frameBitmap = XqBitmapManager.loadFileSized( TAG, path,viewRect.width(), viewRect.height());
                    		 }else{
                    			 frameBitmap = XqBitmapManager.loadFileByAxis(TAG, path, viewWidth, true);
                    		 }
                              } else{
                                  AssetManager am = getContext().getAssets();
                                  try {
                                      InputStream open = am.open(path);
                                      BitmapFactory.decodeStream(open, null, opts);
                                      open.reset();
                                      ratio1 = (float) opts.outWidth/opts.outHeight;
                                      if(Math.abs(ratio1 - ratio2) < 0.001f){
                                    	  frameBitmap = XqBitmapManager.decodeStream(TAG, open, viewRect.width(), viewRect.height());
                                      }else{
                                          frameBitmap = XqBitmapManager.decodeStreamAxisDefault(TAG, open, viewWidth, true);
                                      }
                                     
                                     if(open!=null){
                                  	   open.close();
                                     }
                                  } catch (IOException e) {

                                      e.printStackTrace();
                                  }



                              }
                    	
                    }
                    
                    if (ratio1 > 0 && Math.abs(ratio1 - ratio2) < 0.001f) {
                    	if(frameBitmap!=null&&frameBitmap.bitmap!=null&&frameBitmap.bitmap.getWidth()>max){
                    		Bitmap tmp = Utils.scaleBitmap(frameBitmap.bitmap, max);
                    		XqBitmapManager.recycleBitmap(frameBitmap);                    		
                    		frameBitmap = XqBitmapManager.cacheBitmapChecked(TAG, tmp,true);
                    	}                  	
                    }
                    if (frameBitmap != null && frameBitmap.bitmap != null) {
                    	
                    	int widthTemp = frameBitmap.bitmap.getWidth();                 	
                    	float scale = (float)(viewRect.width())/widthTemp;
                    	
                    	if(scale > 1)
                    		frameOversized = true;
                    	else{
                    		Matrix matrix = new Matrix();
                    		matrix.setScale(scale, scale);
                    		
                     XqBitmap oldBitmap = frameBitmap;       
                      frameBitmap =  XqBitmapManager.scaleBitmapMatrix(TAG, oldBitmap.bitmap, scale, matrix,Bitmap.Config.ARGB_8888);
                      XqBitmapManager.recycleBitmap(oldBitmap);
                      
                	    if(frameBitmap != null)
                    		frameBitmap.setActive(true);
                    	}   
               
                    }
                }
            } else {
                XqBitmapManager.recycleBitmap(frameBitmap);
                frameBitmap = null;
                frame = null;
            }

            // When refitting, the old decoded photos are recycled; loadImageBitmaps replaces them
            // on the photo thread.
            if (loadDefault) {
                for (int i = 0; i < imageInfos.length; i++) {//清空图片信息
                    XqBitmapManager.recycleBitmap(imageInfos[i].bitmap);
                }
            }
            
            // A new fragment array is built from the template on every load; null template entries
            // leave null slots, which the drawing loops skip.
            if(template.variableFgData!=null && template.variableFgData.size() > 0){//碎片信息
            	varFgInfos = new PolygonVarFgInfo[template.variableFgData.size()];
            	for (int i = 0; i < template.variableFgData.size(); i++) {
            		PolygonVariableFgData temp = template.variableFgData.get(i);
            		if (temp != null) {
						PolygonVarFgInfo info = new PolygonVarFgInfo();
						info.data = temp;
						varFgInfos[i] = info;
						loadVarFgBitmap(info);
					}
				}
            }

            // Watermarks are set up only when every picture has a matching point list.
            if (template.pic_water.size() > 0 && template.water_point.size() == template.pic_water.size()) {
        
                waterInfos = new PolygonWaterInfo[template.pic_water.size()];

                for (int i = 0; i < template.pic_water.size(); i++) {
                    PolygonWaterInfo info = new PolygonWaterInfo();
                    info.picSource = template.pic_water.get(i);
                    info.points = template.water_point.get(i);
                    waterInfos[i] = info;
                    loadWaterBitmap(info, loadDefault);
                }
            }

            // Heap limit in MB picks how aggressively photo decodes are divided; see sizeDivisor.
            int ram_size = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
            if (ram_size <= 128 && imageInfos.length >= 8) {
                sizeDivisor = imageInfos.length + (imageInfos.length - 8);
            } else {
                sizeDivisor = imageInfos.length / 2;
            }

            sizeDivisor = sizeDivisor < 1 ? 1 : sizeDivisor;

            if (imageInfos != null && imageInfos.length > 0) {
                // Shrinks the decode size 10 px at a time while the estimated RGB_565 cost of 2n +
                // 4 squares plus what is already used reaches the limit. It stops once the size is
                // at or below outputSize. sizeReduction starts again from 0 on every layout.
                int maxDimension = viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width();
                int imageWidth = maxDimension / sizeDivisor;
                long usedBytes = XqBitmapManager.getTotalMemory();
                long totalMaxMemory = XqBitmapManager.getMemoryLimit();
                sizeReduction = 0;

                // 内存不足时逐步缩小图片尺寸
                while (XqBitmapManager.bytesFor(imageWidth, imageWidth, Bitmap.Config.RGB_565) * (imageInfos.length * 2 + 4) + usedBytes >= totalMaxMemory) {
                    sizeReduction += 10;
                    imageWidth -= 10;

                    if (imageWidth <= outputSize) {
                        break;
                    }
                }
            }

            layoutReady = true;

            // asyncLoadThread is only cleared in release. The photo loader starts again on each
            // layout unless the previous run is still alive or release has interrupted this load.
            if (!Thread.currentThread().isInterrupted() && (asyncLoadThread == null || !asyncLoadThread.isAlive())) {
                asyncLoadThread = new Thread(new AsynchronousLoadPicRunnable(loadDefault));
                asyncLoadThread.start();
            }

            postInvalidate();
        }
    }

    /**
     * Blank ARGB bitmap of the given size filled with one colour, or null when allocation fails.
     */
    private XqBitmap createColorBitmap(int color, int width, int height)
    {
        XqBitmap bitmap = XqBitmapManager.createBlankBitmap(TAG, width, height, Bitmap.Config.ARGB_8888);

        if (bitmap != null && bitmap.bitmap != null) {
            Canvas canvas = new Canvas(bitmap.bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            canvas.drawColor(color);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Loads one watermark within the longer view side divided by the watermark count (at least 1):
     * 4 watermarks in a 1280 px view give 320. It reloads when needRefresh is set or no bitmap is
     * held yet, and tints with template.waterColor when that parses as hex.
     */
    private void loadWaterBitmap(PolygonWaterInfo info, boolean needRefresh)
    {
        if (info != null && info.points != null && (needRefresh || info.bitmap == null)) {
            int count = waterInfos.length;
            count = count < 1 ? 1 : count;
            int size = (viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width()) / count;
            Object picSource = info.picSource;
            XqBitmap bitmap = null;

            if (picSource instanceof Integer) {
                bitmap = XqBitmapManager.loadResourceSizedDefault(TAG, getContext(), (Integer) picSource, size);
            } else if (picSource instanceof String) {
                String path = (String) picSource;
                if (path.contains(FileUtils.getStorageRoot())) {
                    bitmap = XqBitmapManager.loadFile(TAG, path, size);
                } else {
                    AssetManager am = getContext().getAssets();
                    try {
                        InputStream open = am.open(path);
                        bitmap = XqBitmapManager.decodeStreamFixed(TAG, open, size);
                        if (open != null) {
                            open.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bitmap != null) {
                bitmap.setActive(true);
            }

            boolean hasWaterColor = false;
            if (template.waterColor != null) {
                try {
                    Long.parseLong(template.waterColor, 16);
                    hasWaterColor = true;
                } catch (NumberFormatException e) {}
            }

            if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && hasWaterColor) {
                int waterColor = (int) Long.parseLong(template.waterColor, 16);
                Bitmap colored = MakeMixAndEffect.changeColor(bitmap.bitmap, waterColor);
                XqBitmapManager.recycleBitmap(bitmap);
                info.bitmap = XqBitmapManager.cacheBitmap(TAG, colored);
                if (info.bitmap != null) {
                    info.bitmap.setActive(true);
                }
            } else {
                info.bitmap = bitmap;
            }
        }
    }

    /**
     * Loads one fragment picture sized to its rect in view pixels, widening a zero-size side to 1
     * px, and tints it when colorInt is not -1.
     */
    private void loadVarFgBitmap(PolygonVarFgInfo info)
    {
        if (info != null && info.data != null && info.data.rect_point != null) {
            Rect rect = getBoundingRectChecked(scalePoints(info.data.rect_point, viewRect.width(), viewRect.height()), true);

            if (rect != null) {
                if (rect.bottom == rect.top) {
                    rect.bottom++;
                }
                if (rect.right == rect.left) {
                    rect.right++;
                }

                String path = info.data.filePath;
                if (path != null) {
                    XqBitmap bitmap = null;
                    if (path.contains(FileUtils.getStorageRoot())) {
                        bitmap = XqBitmapManager.loadFileSized(TAG, path, rect.width(), rect.height());
                    } else {
                        AssetManager am = getContext().getAssets();
                        try {
                            InputStream open = am.open(path);
                            bitmap = XqBitmapManager.decodeStream(TAG, open, rect.width(), rect.height());
                            if (open != null) {
                                open.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && info.data.colorInt != -1) {
                        Bitmap colored = MakeMixAndEffect.changeColor(bitmap.bitmap, info.data.colorInt);
                        XqBitmapManager.recycleBitmap(bitmap);
                        bitmap = XqBitmapManager.cacheBitmap(TAG, colored);
                    }

                    if (bitmap != null) {
                        bitmap.setActive(true);
                    }
                    info.bitmap = bitmap;
                }
            }
        }
    }

    /**
     * Photo loader run after each layout. The first pass decodes and places every photo so cells
     * can appear early; the second pass builds effect pictures for cells whose effect number is
     * above 0. Each pass stops at an interrupt. Afterwards onLoaded is posted to the main thread
     * and message 26 clears the cache and requests a layout.
     */
    class AsynchronousLoadPicRunnable implements Runnable {
    	
    	private boolean effectDefault = false;
    	public AsynchronousLoadPicRunnable(boolean loadDefault) {
    		effectDefault = loadDefault;
    	}
    	
    	@Override
    	public void run() {
    		isLoadingPics = true;
    		for (int i = 0; i < imageInfos.length && !Thread.currentThread().isInterrupted(); i++){
    			 PolygonImageInfoV2 info = imageInfos[i];
    			 loadImageBitmaps(info, effectDefault, false);
    		}
    		
    		for (int i = 0; i < imageInfos.length && !Thread.currentThread().isInterrupted(); i++) {
    			PolygonImageInfoV2 info = imageInfos[i];
    			if (info != null && info.selectedIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null) {
    				
    				Bitmap mask = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.RGB_565, true), info.selectedIndex, false);
                    XqBitmapManager.recycleBitmap(info.maskBitmap);
                    info.maskBitmap = null;

                    info.maskBitmap = XqBitmapManager.cacheBitmap(TAG, mask);
                    
                    if (info.maskBitmap != null) {
                        info.maskBitmap.setActive(true);
                        if (refreshHandler != null) {
                            refreshHandler.obtainMessage(25).sendToTarget();
                        }
                    }
    			}
    		}
 
            if (initializeListener != null) {
            	new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
		            	if(initializeListener != null){
		            		initializeListener.onLoaded();
		            	}
						
					}
				});
            	
            }  

    		refreshHandler.sendEmptyMessageAtTime(26, 200);
            isLoadingPics = false;           
    		
    	}
    	
    }

    /**
     * Background variant of makeMaskBitmap: params are image index or colour, texture bitmap,
     * width, height and needRefresh, in that order. The result is handed to setForegroundBitmap on
     * the main thread; owner must be set before execute.
     */
    private class MaskFgTask extends AsyncTask<Object, Integer, Object> {

        int imageIndex;
        Bitmap main;
        int maskW;
        int maxHeight;
        boolean needRefresh;

        JionPuzzlesView owner;

        protected XqBitmap decodeInBackground(Object... params) {
            imageIndex = (Integer)params[0];
            main = (Bitmap)params[1];
            maskW = (Integer)params[2];
            maxHeight = (Integer)params[3];
            needRefresh = (Boolean)params[4];

            return owner.makeMaskBitmap(imageIndex, main, maskW, maxHeight);
        }

        protected void onResult(XqBitmap result) {
        	//回调
            owner.setForegroundBitmap(result, needRefresh);
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((XqBitmap)result);
        }
    }

    /**
     * Runnable variant of makeMaskBitmap that sends a usable result to handler as message 1 with
     * the mask as obj; owner and handler must be set before it runs, and a null or recycled result
     * sends nothing.
     */
    class MaskFgTaskRunnble implements Runnable {

        int imageIndex;
        Bitmap main;
        int maskW;
        int maxHeight;
        boolean needRefresh;
        Handler handler;

        JionPuzzlesView owner;

        @Override
        public void run() {
            XqBitmap mask = owner.makeMaskBitmap(imageIndex, main, maskW, maxHeight);
            if(mask != null){
            	if(mask.bitmap != null){
            		if(!mask.bitmap.isRecycled()){
            			handler.obtainMessage(1, mask).sendToTarget();
            		}
            	}
            }

        }

    }
//将图片摆放到模板中方法
    private void loadImageBitmaps(PolygonImageInfoV2 info, boolean loadDefault, boolean needRefresh)
    {
        // Decodes one cell's photo as RGB_565 within a square of the longer view side /
        // sizeDivisor - sizeReduction (1280/3 - 20 = 406), then applies source rotation and
        // mirroring. loadDefault resets the user rotation and refits the photo to cover its cell;
        // otherwise the stored rotation is applied to the bitmap and the saved offsets and scale
        // are kept. Each step posts message 25 so onDraw shows progress.
        if (info != null && info.vertices != null) {
            int size = viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width();
            size = size / sizeDivisor;

            size -= sizeReduction;

            info.bitmap = XqBitmapManager.loadFileWithConfig(TAG, info.image.pic, size, size, Bitmap.Config.RGB_565);
            
            if(info.bitmap!=null){
            	info.bitmap.setActive(true);
            }

            // Decoders may return a larger bitmap than requested; it is scaled down so the memory
            // estimate behind sizeDivisor and sizeReduction holds.
            if (info.bitmap != null && info.bitmap.bitmap != null && (info.bitmap.bitmap.getWidth() > size || info.bitmap.bitmap.getHeight() > size)) {
                Bitmap tmp = Utils.scaleBitmap(info.bitmap.bitmap, size);

                if (tmp != null) {
                    XqBitmapManager.recycleBitmap(info.bitmap);
                    info.bitmap = null;
                    info.bitmap = XqBitmapManager.cacheBitmap(TAG, tmp);
                    if(info.bitmap!=null){
                    	info.bitmap.setActive(true);
                    }
                }
            }

            if (Math.abs(info.image.rotation % 360) != 0) {
                if (info.bitmap != null && info.bitmap.bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(info.image.rotation % 360);
                    XqBitmap temp = info.bitmap;
                    info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);

                    if(info.bitmap!=null){
                    	info.bitmap.setActive(true);
                    }
                    XqBitmapManager.recycleBitmap(temp);
                }
            }

            if (info.bitmap != null && info.bitmap.bitmap != null && info.isLocked) {
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);
                XqBitmap temp = info.bitmap;
                info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);

                if(info.bitmap!=null){
                	info.bitmap.setActive(true);
                }
                XqBitmapManager.recycleBitmap(temp);
            }

            if (loadDefault) {//是否加载默认图片
                if (info.bitmap != null && info.bitmap.bitmap != null) {
                    info.rotation = 0;

                    Point[] points = scalePoints(info.vertices, viewRect.width(), viewRect.height());
                    Rect rect = getBoundingRect(points);

                    if (rect != null) {
                        info.bounds = rect;

                        int x = 0;
                        int y = 0;

                        int width;
                        int height;
                        float inputRatio = (float)info.bitmap.bitmap.getWidth() / info.bitmap.bitmap.getHeight();
                        float rectRatio = (float)rect.width() / rect.height();

                        if (inputRatio < rectRatio) {
                            width = rect.width();
                            height = (int)(width / inputRatio);
                            y = (rect.height() - height) / 2;
                            info.scale = (float)width / info.bitmap.bitmap.getWidth();
                        } else {
                            height = rect.height();
                            width = (int)(height * inputRatio);
                            x = (rect.width() - width) / 2;
                            info.scale = (float)height / info.bitmap.bitmap.getHeight();
                        }

                        info.borderRatio = info.scale;
                        info.effectIndex = x;
                        info.effectAlpha = y;

                        if (refreshHandler != null) {
                            refreshHandler.obtainMessage(25).sendToTarget();
                        }

                        // The photo thread passes needRefresh false, so effect pictures are made
                        // in its second pass rather than here.
                        if (needRefresh && info.selectedIndex > 0) {
                            if (info.bitmap != null && info.bitmap.bitmap != null) {
                                Bitmap mask = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.RGB_565, true), info.selectedIndex, false);
                                XqBitmapManager.recycleBitmap(info.maskBitmap);
                                info.maskBitmap = XqBitmapManager.cacheBitmap(TAG, mask);
                                
                                if (info.maskBitmap != null) {
                                    info.maskBitmap.setActive(true);
                                    if (refreshHandler != null) {
                                        refreshHandler.obtainMessage(25).sendToTarget();
                                    }
                                }

                            }
                        }
                    }
                }
            } else {
                if (info.bitmap != null && info.bitmap.bitmap != null) {
                    if (Math.abs(info.rotation % 360) != 0) {
                        if (info.bitmap != null && info.bitmap.bitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(info.rotation % 360);
                            XqBitmap temp = info.bitmap;
                            info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);

                            if (info.bitmap != null) {
                                info.bitmap.setActive(true);
                            }
                            XqBitmapManager.recycleBitmap(temp);
                        }
                    }

					if (refreshHandler != null) {
						refreshHandler.obtainMessage(25).sendToTarget();
					}
                }

                if (needRefresh && info.selectedIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null && info.maskBitmap == null) {
                    Bitmap mask = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.RGB_565, true), info.selectedIndex, false);
                    XqBitmapManager.recycleBitmap(info.maskBitmap);
                    info.maskBitmap = XqBitmapManager.cacheBitmap(TAG, mask);

                  
                    if (info.maskBitmap != null) {
                        info.maskBitmap.setActive(true);
                    }
                    if (refreshHandler != null) {
						refreshHandler.obtainMessage(25).sendToTarget();
					}
                }
            }
        }
    }

    /**
     * Synchronous reload of one cell, used after replacing or swapping images. The decode bound
     * uses count / 2 (at least 1) instead of sizeDivisor: 4 cells in a 1280 px view give 640 -
     * sizeReduction. The effect picture is always made here when the effect number is above 0.
     * needRefresh refits the photo; otherwise the stored rotation is applied to photo and effect
     * picture.
     */
    private void prepareImage(PolygonImageInfoV2 info, boolean needRefresh)
    {
        if (info != null && info.vertices != null) {
            int size = imageInfos.length / 2;
            size = size < 1 ? 1 : size;
            int maxDimension = viewRect.height() > viewRect.width() ? viewRect.height() : viewRect.width();

            info.bitmap = XqBitmapManager.loadFileWithConfig(TAG, info.image.pic, maxDimension / size - sizeReduction, maxDimension / size - sizeReduction, Bitmap.Config.RGB_565);
            
            if(info.bitmap!=null){
            	info.bitmap.setActive(true);
            }

            if (info.bitmap != null && info.bitmap.bitmap != null && (info.bitmap.bitmap.getWidth() > (maxDimension / size - sizeReduction)|| 
            		info.bitmap.bitmap.getHeight() > (maxDimension / size - sizeReduction))) {
                Bitmap tmp = Utils.scaleBitmap(info.bitmap.bitmap, maxDimension / size - sizeReduction);

                if (tmp != null) {
                    XqBitmapManager.recycleBitmap(info.bitmap);
                    info.bitmap = null;
                    info.bitmap = XqBitmapManager.cacheBitmap(TAG, tmp);
                    
                    if(info.bitmap!=null){
                    	info.bitmap.setActive(true);
                    }
                }
            }

            if (Math.abs(info.image.rotation % 360) != 0) {
                if (info.bitmap != null && info.bitmap.bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(info.image.rotation % 360);
                    XqBitmap temp = info.bitmap;
                    info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                    
                    if(info.bitmap!=null){
                    	info.bitmap.setActive(true);
                    }
                    XqBitmapManager.recycleBitmap(temp);
                }
            }

            if (info.bitmap != null && info.bitmap.bitmap != null && info.isLocked) {
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);
                XqBitmap temp = info.bitmap;
                info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                if(info.bitmap!=null){
                	info.bitmap.setActive(true);
                }
                XqBitmapManager.recycleBitmap(temp);
            }
            if (info.selectedIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null) {

                Bitmap mask = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.RGB_565, true), info.selectedIndex, false);
           
                XqBitmapManager.recycleBitmap(info.maskBitmap);
                info.maskBitmap = XqBitmapManager.cacheBitmap(TAG, mask);
                
                if (info.maskBitmap != null) {
                    info.maskBitmap.setActive(true);
                }
              
                
            }
            
            if (needRefresh) {
                if (info.bitmap != null && info.bitmap.bitmap != null) {
                    info.rotation = 0;

                    Point[] points = scalePoints(info.vertices, viewRect.width(), viewRect.height());
                    Rect rect = getBoundingRect(points);

                    if (rect != null) {
                        info.bounds = rect;

                        int x = 0;
                        int y = 0;

                        int width;
                        int height;
                        float inputRatio = (float)info.bitmap.bitmap.getWidth() / info.bitmap.bitmap.getHeight();
                        float rectRatio = (float)rect.width() / rect.height();

                        if (inputRatio < rectRatio) {
                            width = rect.width();
                            height = (int)(width / inputRatio);
                            y = (rect.height() - height) / 2;
                            info.scale = (float)width / info.bitmap.bitmap.getWidth();
                        } else {
                            height = rect.height();
                            width = (int)(height * inputRatio);
                            x = (rect.width() - width) / 2;
                            info.scale = (float)height / info.bitmap.bitmap.getHeight();
                        }

                        info.borderRatio = info.scale;
                        info.effectIndex = x;
                        info.effectAlpha = y;
                    }
                }
            } else {
            	if (info.bitmap != null && info.bitmap.bitmap != null) {
                    if (Math.abs(info.rotation % 360) != 0) {
                        if (info.bitmap != null && info.bitmap.bitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(info.rotation % 360);
                            XqBitmap temp = info.bitmap;
                            info.bitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                            
                            if(info.bitmap!=null){
                            	info.bitmap.setActive(true);
                            }
                            XqBitmapManager.recycleBitmap(temp);
                        }
                    }
                }
                
                if (info.maskBitmap != null && info.maskBitmap.bitmap != null) {
                	
                    if (Math.abs(info.rotation % 360) != 0) {
                        if (info.maskBitmap != null && info.maskBitmap.bitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(info.rotation % 360);
                            XqBitmap temp = info.maskBitmap;
                            info.maskBitmap = XqBitmapManager.cropBitmap(TAG, temp.bitmap, 0, 0, temp.bitmap.getWidth(), temp.bitmap.getHeight(), matrix, false);
                            
                            if(info.maskBitmap!=null){
                            	info.maskBitmap.setActive(true);
                            }
                            XqBitmapManager.recycleBitmap(temp);
                        }
                    }
				}
            }
        }
    }
//将图片处理得变成模板形状的方法
    private Bitmap drawMaskedBitmap(Bitmap pic, Point[] points, int startX, int startY, int rotation, float scale)
    {
        // Cuts a photo to a cell's polygon: the polygon is moved to its own origin, filled white
        // on a mask the size of its bounding box, the photo is drawn scaled by scale and moved by
        // startX/startY, and JniUtils.getMaskedBitmap combines result and mask. The caller owns
        // the returned bitmap; the result is null when the polygon has no area.
        Bitmap o = null;

        // Large starting values so the first point always lowers them to the polygon's minimum x
        // and y.
        int offsetX = 134217727;
        int offsetY = 134217727;

        for (int i = 0; i < points.length; i++) {
            if (points[i].x < offsetX) {
                offsetX = points[i].x;
            }

            if (points[i].y < offsetY) {
                offsetY = points[i].y;
            }
        }

        Point[] points1 = new Point[points.length];

        for (int i = 0; i < points.length; i++) {
            points1[i] = new Point(points[i].x - offsetX, points[i].y - offsetY);
        }

        Rect rect = getBoundingRect(points1);

        if (rect != null) {
            Bitmap mask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Path path = buildPath(points1);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setColor(0xffffffff);
            canvas.drawPath(path, paint);

            Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas temp_canvas = new Canvas(result);
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            temp_canvas.setDrawFilter(pfd);
            temp_canvas.drawColor(0x00000000);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(startX, startY);

            Rect src = new Rect();
            src.left = startX;
            src.right = (int)(pic.getWidth() * scale) + startX;
            src.top = startY;
            src.bottom = (int)(pic.getHeight() * scale) + startY;

            if (matrix != null && pic != null && !pic.isRecycled()) {
                temp_canvas.drawBitmap(pic, matrix, paint);
                JniUtils.getMaskedBitmap(result, mask);

                if (mask != null && !mask.isRecycled()) {
                    mask.recycle();
                }

                o = result;
            } else {
               

                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }

                if (mask != null && !mask.isRecycled()) {
                    mask.recycle();
                }
            }
        }

        return o;
    }

    /**
     * Converts 0..1 coordinates to pixels by rounding: x 0.5 in a 720 px view gives 360. Negative
     * results become 0, and values past size - 1 become size itself, so x 1.0 gives 720. A null
     * input gives null.
     */
    private Point[] scalePoints(PointF[] inputPoints, int scaleX, int scaleY)
    {
        Point[] result = null;

        if (inputPoints != null) {
            result = new Point[inputPoints.length];

            for (int i = 0; i < inputPoints.length; i++) {
                result[i] = new Point();
                result[i].x = Math.round((inputPoints[i].x * scaleX));

                if (result[i].x < 0) {
                    result[i].x = 0;
                }

                if (result[i].x > scaleX - 1) {
                    result[i].x = scaleX;
                }

                result[i].y = Math.round((inputPoints[i].y * scaleY));

                if (result[i].y < 0) {
                    result[i].y = 0;
                }

                if (result[i].y > scaleY - 1) {
                    result[i].y = scaleY;
                }
            }
        }

        return result;
    }

    /**
     * Closed polygon path through the points in order; needs at least one point.
     */
    private Path buildPath(Point[] points)
    {
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);

        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }

        path.lineTo(points[0].x, points[0].y);

        return path;
    }

    private Rect getBoundingRect(Point[] points)
    {
        return getBoundingRectChecked(points, false);
    }

    /**
     * Bounding box of the points, or null for null input. With forRect false the box must have
     * positive width and height; with forRect true a zero-width or zero-height box from collinear
     * points is kept, and callers widen it themselves.
     */
    private Rect getBoundingRectChecked(Point[] points, boolean forRect)
    {
        Rect rect = null;

        if (points != null) {
            rect = new Rect(134217727, 134217727, 0, 0);

            for (int i = 0; i < points.length; i++) {
                if (points[i].x < rect.left) {
                    rect.left = points[i].x;
                }

                if (points[i].x > rect.right) {
                    rect.right = points[i].x;
                }

                if (points[i].y < rect.top) {
                    rect.top = points[i].y;
                }

                if (points[i].y > rect.bottom) {
                    rect.bottom = points[i].y;
                }
            }

            if (forRect) {
                boolean valid = rect.left <= rect.right && rect.top <= rect.bottom;

                if (!valid) {
                    rect = null;
                }
            } else {
                boolean valid = rect.left < rect.right && rect.top < rect.bottom;

                if (!valid) {
                    rect = null;
                }
            }
        }

        return rect;
    }

    public PolygonTemplate getTemplate()
    {
        return template;
    }

    /**
     * Each size change rebuilds viewRect and starts a full reload.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        onViewSized(w, h);
    }
    
    public void setSize(int size){
    	baseSize = size;
		
	}

    /**
     * Draws the layers in order: cleared canvas, texture tiles or background colour, overlay,
     * photo cells, foreground, frame, fragments, text, watermarks. When viewDrawRect is set, only
     * items overlapping its vertical range are drawn. Nothing is drawn before sizing, images and
     * layout are ready.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (viewRect != null && imageInfos != null && layoutReady) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // 画背景
            if (backgroundBitmap != null && backgroundBitmap.bitmap != null) {
            	// Tile size = texture size x bgScale x viewWidth / baseSize. Example: a 256 px
            	// texture with bgScale 2 in a 720 px view with baseSize 768 gives 256 x 2 x 0.9375
            	// = 480 px tiles, so (720+479)/480 = 2 columns.
            	float bgScaleTemp = (float)viewRect.width()/baseSize;
                Bitmap bg = backgroundBitmap.bitmap;
                if (bg != null) {

                    int mResWidth =(int)(bg.getWidth() * bgScale * bgScaleTemp);
                    int mResHeight = (int)(bg.getHeight() * bgScale * bgScaleTemp);

                
                    int countX = (viewRect.width()+mResWidth-1)/mResWidth;
                    int countY = (viewRect.height()+mResHeight-1)/mResHeight;

                    Matrix matrix = new Matrix();
                    for (int y = 0; y<countY; ++y)
                    {
                	for (int x = 0; x<countX; ++x)
                	{
	                	Rect src = new Rect();
	            		src.left = x*mResWidth;
	            		src.top = y*mResHeight;
	            		src.right = x*mResWidth+mResWidth;
	            		src.bottom = y*mResHeight+mResHeight;
	            		
	            		// A tile row is drawn only when it reaches into the visible vertical
	            		// range.
	            		if(viewDrawRect == null || (src.bottom >= viewDrawRect.top && src.top < viewDrawRect.bottom)){
	            			matrix.reset();
	                		matrix.setScale(bgScale*bgScaleTemp, bgScale*bgScaleTemp);
	                		matrix.postTranslate(x*mResWidth, y*mResHeight);
	                		canvas.drawBitmap(bg, matrix, null);
	            		}
                	}
                    }
                } else {
                	if(viewDrawRect == null){
                		canvas.drawColor(template.clrBackground);
                	}else{
                		Paint cp = new Paint();
                		cp.setColor(template.clrBackground);
                		canvas.drawRect(viewDrawRect, cp);
                	}
                }
            } else {
            	if(viewDrawRect == null){
            		canvas.drawColor(template.clrBackground);
            	}else{
            		Paint cp = new Paint();
            		cp.setColor(template.clrBackground);
            		canvas.drawRect(viewDrawRect, cp);
            	}
            }

            // 画背景叠加图
            if (overlayBitmap != null && overlayBitmap.bitmap != null && !overlayBitmap.bitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap.bitmap, null, viewRect, paint);
            }

            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfoV2 info = imageInfos[i];

                if (info != null && info.vertices != null && info.bitmap != null && info.bounds != null) {
                    Point[] points = scalePoints(info.vertices, viewRect.width(), viewRect.height());
                    Rect bounds = info.bounds;

                    if (viewDrawRect == null || bounds == null || bounds.bottom >= viewDrawRect.top && bounds.top <= viewDrawRect.bottom) {

                    // The cache is not touched while photos are loading, because entries made then
                    // would show half-loaded cells.
                    Bitmap temp = null;
                    //此部分为图片摆放到模板上
                    if (cacheEnabled && !isLoadingPics) {
                        synchronized (bitmapCache) {
                            temp = bitmapCache.get(i);
                        }
                    }

                    // The cell is masked again when it is the pressed cell and not the one most
                    // recently rebuilt by loadImageBitmap, so drags and pinches show live, or when
                    // there is no usable cached bitmap.
                    if (pressedIndex == i && cachedIndex != i || temp == null) {
                        synchronized (info) {
                            if (info.maskBitmap != null && info.maskBitmap.bitmap != null && !info.maskBitmap.bitmap.isRecycled() && info.layerIndex > 0) {
                                Bitmap image = ImageProcessor.blendBitmaps(info.bitmap.bitmap, info.maskBitmap.bitmap, info.layerIndex, Bitmap.Config.RGB_565);
                                temp = drawMaskedBitmap(image, points, info.effectIndex, info.effectAlpha, info.rotation, info.scale);

                                if (image != null && !image.isRecycled() && !temp.equals(image)) {
                                    image.recycle();
                                }
                            } else {
                                // 没有特效数据，直接绘制原图
                                temp = drawMaskedBitmap(info.bitmap.bitmap, points, info.effectIndex, info.effectAlpha, info.rotation, info.scale);
                            }
                        }

                        if (cacheEnabled && !isLoadingPics) {
                            synchronized (bitmapCache) {
                                bitmapCache.put(i, temp);
                            }
                        }
                    }

                    if (temp != null && !temp.isRecycled() && (viewDrawRect == null || bounds.bottom >= viewDrawRect.top && bounds.top <= viewDrawRect.bottom)) { 
                        // The swap target and a freshly tapped cell are drawn inset by shrinkRect
                        // as visual feedback.
                        Rect rect = (swapDestIndex == i || (selectedIndex == i && clickPending) ? shrinkRect(bounds) : bounds);
                        try {

                            canvas.drawBitmap(temp, null, rect, null);
                        } catch (Exception e) {};
                    }

                    // The green swap outline follows the polygon and is drawn only when there is
                    // no foreground layer to cover it.
                    if (foregroundBitmap == null) {
                        if (swapDestIndex == i) {
                            paint.setColor(0xff00ff00);
                            paint.setStrokeWidth(2);
                            paint.setStyle(Paint.Style.STROKE);

                            for (int j = 0; j < points.length; j++) {
                                if (j != points.length - 1) {
                                    canvas.drawLine(points[j].x, points[j].y, points[j + 1].x, points[j + 1].y, paint);
                                } else {
                                    canvas.drawLine(points[j].x, points[j].y, points[0].x, points[0].y, paint);
                                }
                            }
                        }
                    }}
                }
            }

            if (foregroundBitmap != null && foregroundBitmap.bitmap != null) {
                canvas.drawBitmap(foregroundBitmap.bitmap, 0, 0, null);
            }
            
            if (frameBitmap != null && frameBitmap.bitmap != null) {

                // The frame is drawn at half opacity during a swap drag so the cells under it stay
                // visible.
                if (swapDestIndex != -1) {
                    paint.setAlpha(128);
                } else {
                    paint.setAlpha(255);
                }
                
                // frameOversized frames were kept narrower than the view, so they are scaled to
                // the view width each time; others were already scaled when loaded and are drawn
                // at the origin.
                int widthTemp = frameBitmap.bitmap.getWidth();                 	
            	float scale = (float)(viewRect.width())/widthTemp;
            	if(viewDrawRect != null){
            		if(frameBitmap.bitmap.getHeight()*scale < viewDrawRect.top || viewDrawRect.bottom < 0){}
            		else{
            			if(frameOversized){
            				Matrix matrix = new Matrix();
                		matrix.setScale(scale, scale);
                		
                       canvas.drawBitmap(frameBitmap.bitmap, matrix, paint);
            			}else{
            				canvas.drawBitmap(frameBitmap.bitmap, 0, 0, paint);
            			}
            		}
            		
            	}else{
            		if(frameOversized){
            			Matrix matrix = new Matrix();
                    		matrix.setScale(scale, scale);
                       canvas.drawBitmap(frameBitmap.bitmap, matrix, paint);

            		}else{
            			canvas.drawBitmap(frameBitmap.bitmap, 0, 0, paint);  
            		}
            		
            	}
         
            }
            // Fragment rects are rebuilt from relative points each draw; zero-size sides are
            // widened to 1 px as in loading.
            if(varFgInfos!=null && varFgInfos.length > 0){//碎片
            	 for (int i = 0; i < varFgInfos.length; i++) {
            		 PolygonVarFgInfo info = varFgInfos[i];
            		 							
            		 if(info!=null && info.bitmap!=null && info.data!=null && info.data.rect_point!=null){	
            			 Rect rect = getBoundingRectChecked(scalePoints(info.data.rect_point, viewRect.width(), viewRect.height()), true);                 
                         if (rect != null) {
                             if(rect.bottom == rect.top){
                                 rect.bottom++;
                             }
                             if(rect.right == rect.left){
                                 rect.right++;
                             }
                         }
                         if ((viewDrawRect == null || rect == null || rect.bottom >= viewDrawRect.top && rect.top <= viewDrawRect.bottom)
                                 && (rect != null && info.bitmap.bitmap != null && !info.bitmap.bitmap.isRecycled())) {
                             canvas.drawBitmap(info.bitmap.bitmap, null, rect, null);
                         }
            		 }
            	 }    
            }
            // Text blocks take one of four paths: never laid out (no cached rows and start_y -1)
            // or font, size, text or colour changed, both of which run drawTextAt and then clear
            // the change flags; colour only, which recolours the cached paint and redraws cached
            // rows; otherwise cached rows are redrawn as they are.
            if (template.textInfos.size() > 0) {//画文字
                for (int i = 0; i < template.textInfos.size(); i++) {
                	
                	if (template.textInfos.get(i).start_x.size() ==0 && template.textInfos.get(i).start_y==-1f) {
						drawTextAt(canvas, i);
                	}
                	  
                	else if (template.textInfos.get(i).mChangFont || template.textInfos.get(i).mChangSize || template.textInfos.get(i).mChangText || template.textInfos.get(i).mChangeColor) {
						drawTextAt(canvas, i);
						template.textInfos.get(i).mChangFont = false;
						template.textInfos.get(i).mChangSize = false;
						template.textInfos.get(i).mChangText = false;
	                    template.textInfos.get(i).mChangeColor = false;

					}else if(template.textInfos.get(i).mJustChangeColor){
						if (template.textInfos.get(i).TextList.size() > 0) {
							float eachHeight = template.textInfos.get(i).mCur_TextHeight;
							float eachY = template.textInfos.get(i).start_y;
							Paint paint2 = template.textInfos.get(i).paint;
							float spaceBetweenLetter = template.textInfos.get(i).cur_space;					
							paint2.setColor(changeColor);
							
							template.textInfos.get(i).FontColor = allColorHex;
							boolean isOneOfRow = template.textInfos.get(i).oneLine;
							
							for (int j = 0; j < template.textInfos.get(i).TextList.size(); j++) {
								
								// A block is skipped when its rows end above the visible range or
								// its first baseline lies below it.
								if(viewDrawRect == null || !(template.textInfos.get(i).TextList.size() * eachHeight + eachY -(-paint2.ascent()) < viewDrawRect.top || eachY > viewDrawRect.bottom)){
									if(isOneOfRow){
										canvas.drawText(template.textInfos.get(i).TextList.get(0),template.textInfos.get(i).start_x.get(0), eachY, paint2);
										break;
									}else{
									canvas.drawText(template.textInfos.get(i).TextList.get(j), template.textInfos.get(i).start_x.get(j),  j * eachHeight + eachY + j * spaceBetweenLetter, paint2);
								}
							}}
						}
						template.textInfos.get(i).mJustChangeColor = false;
					} else {
                		if (template.textInfos.get(i).TextList.size() > 0) {
                			float eachHeight = template.textInfos.get(i).mCur_TextHeight;
    						float eachY = template.textInfos.get(i).start_y;
    						Paint paint2 = template.textInfos.get(i).paint;
    						float spaceBetweenLetter = template.textInfos.get(i).cur_space;					
    						
    						boolean isOneOfRow = template.textInfos.get(i).oneLine;
    						for (int j = 0; j < template.textInfos.get(i).TextList.size(); j++) {
    							if(viewDrawRect == null || !(template.textInfos.get(i).TextList.size() * eachHeight + eachY -(-paint2.ascent()) < viewDrawRect.top || eachY > viewDrawRect.bottom)){
    								if(isOneOfRow){
    									canvas.drawText(template.textInfos.get(i).TextList.get(0),template.textInfos.get(i).start_x.get(0), eachY, paint2);
    									break;
    								}else{
                    				canvas.drawText(template.textInfos.get(i).TextList.get(j), template.textInfos.get(i).start_x.get(j),  j * eachHeight + eachY + j * spaceBetweenLetter, paint2);
                    			}
                    		}} 
                		}
               	}             	
                }
            }

            // Watermarks use the bitmaps loaded by loadWaterBitmap, stretched into each
            // watermark's bounding box.
            if (waterInfos != null) {//水印
                for (int i = 0; i < waterInfos.length; i++) {
                    PolygonWaterInfo info = waterInfos[i];

                    if (info != null && info.points != null && info.bitmap != null) {
                        Point[] points = scalePoints(info.points, viewRect.width(), viewRect.height());
                        Rect rect = getBoundingRect(points);
                        if ((viewDrawRect == null || rect.bottom >= viewDrawRect.top && rect.top <= viewDrawRect.bottom) && info.bitmap.bitmap != null) {
                            canvas.drawBitmap(info.bitmap.bitmap, null, rect, null);
                        }
                    }


                }
            }
        }
    }
    
/**
 * Lays out one text block in view pixels, draws it and caches the result in its text info (rows, x
 * starts, first baseline, line height, spacing, paint, one-line flag) for the cheaper redraw paths
 * in onDraw. Unless the size was changed by the user, the font is first shrunk in up to three
 * steps until the wrapped text fits the box.
 */
private void drawTextAt(Canvas canvas,int i){

		String txt = Painter.getFont(template, i);
		String align = Painter.getAlignment(template, i);
	

		String text;
		
		 if (Painter.getSaveStr(this.template, i) != null) {
             text = Painter.getSaveStr(this.template, i);
         } else {
             text = Painter.getAutoStr(this.template, i);
             
             String textStr = Time2StringUtils.getTimeText(template.textInfos.get(i).saveTextAlign);
         	if(textStr !=null){
         		template.textInfos.get(i).autoStr = textStr;
         		text = textStr;
         	}
             
         }
		 

		Painter.getFontColor(template, i);
		int posX = Painter.getLayoutHeight(template, i);
		Painter.getLayoutWidth(template, i);
		int fixWidth = Painter.getMaxFontSize(template, i);
		int maxLines = Painter.getMinFontSize(template, i);
		Painter.getLineSpace(template, i);

		float[] xCords = new float[] {template.textInfos.get(i).polygons[0].x,template.textInfos.get(i).polygons[1].x,
				template.textInfos.get(i).polygons[2].x,template.textInfos.get(i).polygons[3].x };

		 float[] yCords = new float[] {template.textInfos.get(i).polygons[0].y,template.textInfos.get(i).polygons[1].y,
		 template.textInfos.get(i).polygons[2].y,template.textInfos.get(i).polygons[3].y };

		float left = minOf(xCords);
		float top = minOf(yCords);
		float right = maxOf(xCords);
		float bottom = maxOf(yCords);

		Paint paint = null;
        // A new paint is built only when there is none yet or colour, font or size changed;
        // otherwise the cached paint keeps the size chosen by an earlier auto-fit.
        if (template.textInfos.get(i).paint == null || template.textInfos.get(i).mChangeColor || template.textInfos.get(i).mChangFont || template.textInfos.get(i).mChangSize) {
            paint = Painter.createTemplatePaint(getContext(), template, i,this.viewRect.height(), this.viewRect.height(), text);
        }
        else{
        	paint =template.textInfos.get(i).paint;
        }

		float controlW = (float) viewRect.width() * right - (float) viewRect.width() * left;
		float eachY = -paint.ascent(); // 字头顶上去
		Paint.FontMetrics m = paint.getFontMetrics();
		float eachHeight = m.bottom - m.top;

		float controlH = (float) viewRect.height() * bottom - (float) viewRect.height() * top;

		 float spaceBetweenLetter = 0;
		if (Painter.getLineSpace(template, i) != 0) {
			 if (txt.indexOf("ZpixEX2_EX.ttf") != -1) {
			 spaceBetweenLetter = 0;
			 }else {
		    spaceBetweenLetter = (float)(eachHeight*0.2);
		 }
		}else {
	     spaceBetweenLetter = 0;
		 }

		float maxLine = controlH / (eachHeight + spaceBetweenLetter);

		int realLine = 0;
		if (maxLine < 1) {
			BigDecimal e = new BigDecimal("" + maxLine);
			realLine = e.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			 } else {
		realLine = (int) maxLine;
			 }

			if (eachHeight > controlH) {
			float fixTextSize =(float) fixWidth / (float) posX * (float) viewRect.height();
			if (paint.getTextSize() > 0.5 * fixTextSize) {
			realLine = 0;
				 }
		    } 

         	//自适应字体操作
        float SizeMax = (float)fixWidth/ (float)posX * (float) viewRect.height();
        // Auto-fit range: SizeMax and SizeMin come from fixWidth and maxLines relative to posX,
        // scaled to the view height, and each step lowers the size by a third of their difference.
        // Example: SizeMax 60 and SizeMin 30 give steps of 10, so the paint tries 30, then 25, 20
        // and 15 (half of each DefaultSize); the third reduction is kept without a further check.
        float SizeMin = (float)maxLines/ (float)posX * (float) viewRect.height();
        float temp = (SizeMax-SizeMin)/3f;
        // Auto-fit runs only while the size has not been changed by the user.
        if(!template.textInfos.get(i).isSizeChenged){

                paint.setTextSize(0.5f * SizeMax);
             
                for ( int k = 0; k < 3; k++) {

                Paint.FontMetrics mm = paint.getFontMetrics();
                eachHeight = mm.bottom - mm.top;
                float mmaxline = controlH / (eachHeight + spaceBetweenLetter);
                
                if (mmaxline < 1) {
                    BigDecimal e = new BigDecimal("" + mmaxline);
                    realLine = e.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                } else {
                    realLine = (int) mmaxline;
                }

              
                int len = 0;
                len = text.length();
                float[] widths = new float[len];
                paint.getTextWidths(text, widths);
                
                float realwidth = 0;
                int line = 1;
                
                // Counts wrapped lines with the same greedy rule used to build rows below; the fit
                // test compares this with the rows the box can hold.
                for (int j = 0; j < len; j++) {
                    char ch = text.charAt(j);
                    
                    realwidth += (float) Math.ceil(widths[j]);
                    if(realwidth <=controlW){
                    	if (ch == '\n' || ch == '\r') {
                    	line++;
                    	realwidth = 0;
                    	}
                    } else if (ch != '\n' && ch != '\r') {
                    	line++;
                    	realwidth = widths[j];
                    } else {
                    	line++;
                    	realwidth = 0;
                    }
                }
                
                if(line <= realLine){
                    PLog.verbose("lsj1","break》");
                    break;
                }else if (line > realLine){
                    PLog.verbose("lsj1","k=》"+k);
                    template.textInfos.get(i).DefaultSize = SizeMax - (k +1 ) * temp;
                    paint.setTextSize((SizeMax - (k + 1) * temp) * 0.5f);
                    Paint.FontMetrics MM = paint.getFontMetrics();
                    eachHeight = MM.bottom - MM.top;
                    float Maxline = controlH / (eachHeight + spaceBetweenLetter);
                    if (Maxline < 1) {
                        BigDecimal e = new BigDecimal("" + Maxline);
                        realLine = e.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        realLine = (int) Maxline;
                    }

                    PLog.verbose("lsj1","最终realLine=》"+realLine);
                }
            }

            // The baseline offset is taken again because the text size may have changed.
            eachY = -paint.ascent();

        }


        

		StringBuilder sb = new StringBuilder();
		ArrayList<StringBuilder> row_strs = new ArrayList<StringBuilder>();

		int row = 1;
		int len = 0;
		len = text.length();
		float[] widths = new float[len];
		paint.getTextWidths(text, widths);

		float totalWidth = 0;

		for (int j = 0; j < len; j++) {
			char ch = text.charAt(j);
			totalWidth += (float) Math.ceil(widths[j]);

			if(totalWidth <=controlW){
	        	if (ch == '\n' || ch == '\r') {
	        	row+=1;
	        	row_strs.add(sb);
	        	sb = new StringBuilder();
	        	totalWidth = 0;
	        	
	        	}else{
	        		sb.append(ch);	        		
	        	}
	        }
	        
	        if(totalWidth > controlW){
	        	if (ch == '\n' || ch == '\r') {
	        	row+=1;
	        	row_strs.add(sb);
	        	sb = new StringBuilder();
	        	totalWidth=0;
	        	}else{
	        		row+=1;
	        		row_strs.add(sb);
	        		sb = new StringBuilder();
	        		sb.append(ch);
	        		totalWidth = widths[j];
	            }
	        }
		}

		if (!row_strs.contains(sb)) {
			row_strs.add(sb);
		}

		float start_x = 0;

		left = left * (float) viewRect.width();
		right = right * (float) viewRect.width();
		top = top * (float) viewRect.height();
		// The cached rows and x starts are replaced on every layout, so the redraw paths in onDraw
		// always draw the latest layout.
		template.textInfos.get(i).TextList.clear();
		template.textInfos.get(i).start_x.clear();
		template.textInfos.get(i).paint = paint;
		template.textInfos.get(i).cur_space = spaceBetweenLetter; 

		float mwidth = 0;

		for (int j = 0; j < row_strs.size(); j++) {
			// When only one row fits, only the first row is cached and drawn and the block is
			// marked oneLine, which the redraw paths also respect.
			if (realLine == 1) {
				StringBuilder builder = row_strs.get(0);
				
				row = 1;
				String tmp = builder.toString();
				len = tmp.length();

				mwidth = 0;

				widths = new float[len];
				paint.getTextWidths(tmp, widths);

				for (int k = 0; k < len; k++) {
					mwidth += (float) Math.ceil(widths[k]);
				}

				if (align.equals("Left")) {
					start_x = (float) 0;
				} else if (align.equals("Center")) {
					start_x = (right - left) / 2 - (mwidth / 2);
				} else if (align.equals("Right")) {
					start_x = (right - left) - mwidth;
				}

				
				template.textInfos.get(i).TextList.add(tmp);
				template.textInfos.get(i).start_x.add(start_x + left);
				template.textInfos.get(i).start_y = eachY + top;
				template.textInfos.get(i).mCur_TextHeight = eachHeight;
				template.textInfos.get(i).oneLine = true;
				

				canvas.drawText(tmp, start_x + left, eachY + top, paint);

				break;
			}

			// Rows past the number that fit are neither cached nor drawn.
			if (j < realLine) {
				StringBuilder builder = row_strs.get(j);
				row = 1;
				String tmp = builder.toString();
				len = tmp.length();

				mwidth = 0;

				widths = new float[len];
				paint.getTextWidths(tmp, widths);

				for (int k = 0; k < len; k++) {
					mwidth += (float) Math.ceil(widths[k]);
				}

				if (align.equals("Left")) {
					start_x = (float) 0;
				} else if (align.equals("Center")) {
					start_x = (right - left) / 2 - (mwidth / 2);
				} else if (align.equals("Right")) {
					start_x = (right - left) - mwidth;
				}

				
				template.textInfos.get(i).TextList.add(tmp);
				template.textInfos.get(i).start_x.add(start_x + left);
				template.textInfos.get(i).start_y = eachY + top;
				template.textInfos.get(i).mCur_TextHeight = eachHeight;
				template.textInfos.get(i).oneLine = false;
				

				canvas.drawText(tmp, start_x + left, eachY + top + j * eachHeight + j * spaceBetweenLetter, paint);
			} else {
				break;
			}
		}
}
    /**
     * Largest value of a non-empty array.
     */
    private float maxOf(float[] nums)
    {
        float max = nums[0];

        for (int i = 1; i < nums.length; i++) {
            if (nums[i] > max) {
                max = nums[i];
            }
        }

        return max;
    }

    /**
     * Smallest value of a non-empty array.
     */
    private float minOf(float[] nums)
    {
        float min = nums[0];

        for (int i = 1; i < nums.length; i++) {
            if (nums[i] < min) {
                min = nums[i];
            }
        }

        return min;
    }

    /**
     * Rect inset by 10 units (converted through Utils.toPixels) on each side; null when the inset
     * leaves no width or height.
     */
    public Rect shrinkRect(Rect rect)
    {
        Rect bk = null;

        if (rect != null) {
            bk = new Rect();
            bk.left = rect.left + Utils.toPixels(10);
            bk.top = rect.top + Utils.toPixels(10);
            bk.right = rect.right - Utils.toPixels(10);
            bk.bottom = rect.bottom - Utils.toPixels(10);

            if (bk.left >= bk.right || bk.top >= bk.bottom) {
                bk = null;
            }
        }

        return bk;
    }

    /**
     * Sets one colour for text, watermarks and fragments. An 8-character hex string is read with
     * its own alpha; other strings are read as RGB and made opaque, so "336699" gives 0xff336699
     * and "80336699" gives 0x80336699. When parsing fails, text and watermark colours stay as they
     * were but the fragment loop still runs with -1.
     */
    public void setChangeAllColor(String color)
    {
        allColorHex = color;
        
     
        
        int width = -1;
        boolean isChangeColorSuccess = false;
        if(!(color == null || color.equals(""))){
        	try{
        		if(color.length() == 8)
        			width = (int) Long.parseLong(color,16);	
        		else
        			width = Integer.parseInt(color,16)|0xff000000;
        		
        		changeColor = width;
        		template.waterColor = color;
        		isChangeColorSuccess = true;
        	}catch(NumberFormatException e){}
        } 
        
        
       // Watermarks are recoloured in place from their current bitmaps, replacing each with the
       // tinted copy.
       if(waterInfos != null && imageInfos.length > 0){       	
    	
       	for (int i = 0; i < waterInfos.length && isChangeColorSuccess; i++) {
           PolygonWaterInfo info = waterInfos[i];
           XqBitmap xqbitmap = info.bitmap;
  
           if(xqbitmap != null && xqbitmap.bitmap != null && !xqbitmap.bitmap.isRecycled()){            
          		 
          		 Bitmap bitmap = MakeMixAndEffect.changeColor(xqbitmap.bitmap, width);           		 
          		XqBitmapManager.recycleBitmap(xqbitmap);
          		info.bitmap = XqBitmapManager.cacheBitmap(TAG, bitmap);
          		
          		if(info.bitmap != null){
          			info.bitmap.setActive(true);
          		}
           	}
       	}
       }

        if(varFgInfos != null && varFgInfos.length > 0){       	
        	
           	for (int i = 0; i < varFgInfos.length; i++) {
               PolygonVarFgInfo info = varFgInfos[i];
               
               if(info == null || info.data == null)
               	continue;
               // The colour is also stored in the fragment data so later loads and renders use it.
               info.data.colorInt = width;
               if(info.bitmap == null || info.bitmap.bitmap == null || info.bitmap.bitmap.isRecycled())
              		 continue;       
              		 
              		 Bitmap bitmap = MakeMixAndEffect.changeColor(info.bitmap.bitmap, width);           		 
              		 if(bitmap == null || bitmap.isRecycled() || bitmap.equals(info.bitmap.bitmap))
              			 continue;
              		XqBitmapManager.recycleBitmap(info.bitmap);
              		info.bitmap = XqBitmapManager.cacheBitmap(TAG, bitmap);
              		
              		if(info.bitmap != null){
              			info.bitmap.setActive(true);
              		}
               	}
           	}
        
    }

    /**
     * Set when the loaded frame is narrower than the view, so it is scaled on every draw instead
     * of once at load.
     */
    private boolean frameOversized;

    /**
     * Chooses the tap branch used on ACTION_UP; see canDown.
     */
    public void setIsCanDown(boolean down)
    {
        this.canDown = down;
    }
//触屏监听
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touch state machine: DOWN picks the pressed cell, one-finger MOVE drags its image or
        // marks a swap target, two-finger MOVE pinches it, UP finishes a swap or a tap and clamps
        // the image inside its cell. The event is always passed on to the superclass so normal
        // click handling still runs.
        if(imageInfos == null || viewRect == null || !layoutReady){
        	 return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();

        // A drag released over a different cell swaps the two cells' contents without decoding
        // again and clears the selection; releasing outside every cell gives index -1, which
        // swapImages ignores.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP) {
            if (isDragging) {
                int i = findImageAt(x, y);
                if (i != pressedIndex) {
                    selectedIndex = -1;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectedIndex);

                    }
                    swapImages(pressedIndex, i, false);
                }
            }

            // A tap on a text box takes priority when canDown is set: taps within 1000 ms of the
            // last accepted one are ignored, the item listener is told again when the same cell
            // stays selected, then the text listener gets the block. Otherwise a tap on a cell
            // shows the shrink highlight for 150 ms and notifies the item listener.
            if (isClickCandidate) {
            	if(canDown)
            	{
            		previousSelectedIndex = selectedIndex;
            		selectedIndex = findImageAt(x, y);
            		textIndex = findTextAt(x, y); 
                    if(textIndex != -1){
               		 long currentClickTime=Calendar.getInstance().getTimeInMillis();
               		 if(currentClickTime-lastClickTime>1000){
               		 lastClickTime=currentClickTime;
               		 if (previousSelectedIndex != -1 && selectedIndex != -1
               				 && previousSelectedIndex == selectedIndex) {
               				 itemClickListener.onItemClick(selectedIndex);
               			 }
               		 if(textIndex != -1 && textClickListener != null)
               		 textClickListener.onTextClick(textIndex, template,viewRect); 
               		 } 
               	 }
               	else{

                    	 if(selectedIndex !=-1){
                    		 if (itemClickListener != null) {
                  			   clickPending = true;
                  			   if(timerId != 0){
                  				   TimerFactory.cancelTimer(timerId);
                  			   }
                  			   timerId = TimerFactory.startTimer(clickTimerListener, 150);
                    			  itemClickListener.onItemClick(selectedIndex);
                         }
                    	 }
                    	
                    		 
                    	}
            	}
            	else{
            	selectedIndex = findImageAt(x, y);
            	if (itemClickListener != null) {
            		
              	   clickPending = true;
              	if(timerId != 0){
              		   TimerFactory.cancelTimer(timerId);
              	   }
              	   timerId = TimerFactory.startTimer(clickTimerListener, 150);
            		  itemClickListener.onItemClick(selectedIndex);
            	}
            	} 
            }

            isPinching = false;
            isDragging = false;

            // After the last finger lifts, the image offset is clamped to [cell size - scaled
            // image size, 0] so the image still covers the cell. Example: cell 200 wide, bitmap
            // 400 at scale 0.6 gives 240, so x is kept between -40 and 0; 10 becomes 0 and -55
            // becomes -40.
            if (action == MotionEvent.ACTION_UP) {
                if (pressedIndex >= 0 && pressedIndex < imageInfos.length) {
                    PolygonImageInfoV2 info = imageInfos[pressedIndex];
                    Rect rect = info.bounds;

                    if (info.effectIndex > 0) {
                        info.effectIndex = 0;
                    }

                    if (info.effectIndex < (rect.width() - info.bitmap.bitmap.getWidth() * info.scale)) {
                        info.effectIndex = (int)(rect.width() - info.bitmap.bitmap.getWidth() * info.scale);
                    }

                    if (info.effectAlpha > 0) {
                        info.effectAlpha = 0;
                    }

                    if (info.effectAlpha < (rect.height() - info.bitmap.bitmap.getHeight() * info.scale)) {
                        info.effectAlpha = (int) (rect.height() - info.bitmap.bitmap.getHeight() * info.scale);
                    }

                }
            }

            invalidate();
            isClickCandidate = false;
            this.swapDestIndex = -1;
            
            PLog.verbose("PUZZLESVIEW", "mInflating="+isPinching+"mMoving="+isDragging+"mSwapDestIndex="+swapDestIndex);
        } else if (action == MotionEvent.ACTION_DOWN) {
            this.swapDestIndex = -1;

            pressedIndex = findImageAt(x, y);
            cachedIndex = -1;
            invalidate();

            isPinching = false;
            isDragging = false;
            isClickCandidate = true;

        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
            this.swapDestIndex = -1;
            cachedIndex = -1;
            invalidate();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int count = event.getPointerCount();

            if (pressedIndex >= 0 && pressedIndex < imageInfos.length) {
                PolygonImageInfoV2 info = imageInfos[pressedIndex];
                Rect rect = getBoundingRect(scalePoints(info.vertices, viewRect.width(), viewRect.height()));

                if (count == 1) {
                    this.swapDestIndex = -1;
                    
                    int i = findImageAt(x, y);

                    if (i != pressedIndex) {
                        this.swapDestIndex = i;
                    }
                    isPinching = false;

                    if (isDragging) {
                        int offsetX = x - dragDownX;
                        int offsetY = y - dragDownY;

   						info.effectIndex = this.dragOriginX + offsetX;
   						info.effectAlpha = this.dragOriginY + offsetY;
   						//  至少滑动5个位置算滑动
                        if(Math.abs(offsetX) >5 || Math.abs(offsetY) >5){
                                              isClickCandidate = false;
                        }

                    }

                    if (!isDragging) {
                        this.dragOriginX = info.effectIndex;
                        this.dragOriginY = info.effectAlpha;
                        dragDownX = x;
                        dragDownY = y;

                        isDragging = true;
                    }
                } else {
                    this.swapDestIndex = -1;
                    isClickCandidate = false;
                    isDragging = false;

                    int startX1 = (int)event.getX(0);
                    int startY1 = (int)event.getY(0);
                    int endX1 = (int)event.getX(1);
                    int endY1 = (int)event.getY(1);

                    int offsetX = Math.abs(startX1 - endX1);
                    int offsetY = Math.abs(startY1 - endY1);

                    // The span is the larger of the x and y distances between the two fingers, not
                    // the straight-line distance.
                    int span = offsetX > offsetY ? offsetX : offsetY;
                    float angle = getAngle(startX1, startY1, endX1, endY1);

                    if (isPinching) {
                        // Scale follows the span ratio from pinch start: base span 200 at scale
                        // 1.0 and span 300 give 1.5, floored at borderRatio. The offset is shifted
                        // so the image point under the finger midpoint stays in place, as in
                        // zoomInImage.
                        info.scale = pinchBaseScale * span / pinchBaseSpan;

                        if (info.scale < info.borderRatio) {
                            info.scale = info.borderRatio;
                        }

                        info.effectIndex = this.dragOriginX - (int) (pivotOffsetX * info.scale / pinchBaseScale - pivotOffsetX);
                        info.effectAlpha = this.dragOriginY - (int) (pivotOffsetY * info.scale / pinchBaseScale - pivotOffsetY);
                    }

                    if (isPinching == false) {
                        isPinching = true;
                        pinchBaseSpan = span;
                        pinchBaseScale = info.scale;

                        int left = startX1 < endX1 ? startX1 : endX1;
                        int top = startY1 < endY1 ? startY1 : endY1;
                        int centerX = left + offsetX / 2;
                        int centerY = top + offsetY / 2;
                        // Pivot is the finger midpoint relative to the image's top-left inside the
                        // cell, kept for the rest of the pinch.
                        pivotOffsetX = centerX - rect.left - info.effectIndex;
                        pivotOffsetY = centerY - rect.top - info.effectAlpha;
                        this.dragOriginX = info.effectIndex;
                        this.dragOriginY = info.effectAlpha;
                        gestureAngle = angle;
                    }
                }

                invalidate();
            }
        }

        return super.dispatchTouchEvent(event);
    }
    
    //设置滚动状态
    public void setScrollViewIsMove(boolean move){
    	this.scrollMoving = move;
    }
    
    
    /**
     * Clamps the pressed cell's offsets as at the end of a touch, for callers that end a gesture
     * elsewhere; does nothing after a save render.
     */
    public void clampImageOffset(){
    	if (pressedIndex >= 0 && pressedIndex < imageInfos.length)
        {
            if(!outputReady){
            	 PolygonImageInfoV2 info = imageInfos[pressedIndex];
                 Rect rect = getBoundingRect(scalePoints(info.vertices, viewRect.width(), viewRect.height()));

                 if (info.effectIndex > 0)
                 {
                     info.effectIndex = 0;
                 }

                 if (info.effectIndex < rect.width() - info.bitmap.bitmap.getWidth() * info.scale)
                 {
                     info.effectIndex = (int)(rect.width() - info.bitmap.bitmap.getWidth() * info.scale);
                 }

                 if (info.effectAlpha > 0)
                 {
                     info.effectAlpha = 0;
                 }

                 if (info.effectAlpha < rect.height() - info.bitmap.bitmap.getHeight() * info.scale)
                 {
                     info.effectAlpha = (int)(rect.height() - info.bitmap.bitmap.getHeight() * info.scale);
                 }
            }
        }
    }

    /**
     * Angle in radians of the line between two points: (0,0) to (10,0) gives 0, and (0,0) to
     * (0,10) gives pi/2; a point below-left of the first adds pi. Two equal points make the
     * distance 0 and the result NaN.
     */
    private float getAngle(int x1, int y1, int x2, int y2)
    {
        float angle = 0;
        int s1 = Math.abs(x1 - x2);
        int s2 = Math.abs(y1 - y2);
        int a = (int)Math.sqrt(s1 * s1 + s2 * s2);
        int m;
        int n;

        if (x1 < x2) {
            m = y2;
            n = y1;
        } else {
            m = y1;
            n = y2;
        }

        if (n < m) {
            angle = (float)(Math.PI * 0.5 + Math.acos((double) s2 / a));
        } else {
            angle = (float)Math.acos((double) s1 / a);
        }

        if (y2 < y1) {
            angle = (float)(Math.PI + angle);
        }

        return angle;
    }

    /**
     * Schedules a redraw and may be called from any thread.
     */
    public void refresh()
    {
        postInvalidate();
    }

    private int dragOriginX;
    private int dragOriginY;
    /**
     * Optional vertical window used by onDraw to skip items outside it; setViewDrawRect(null) uses
     * the whole view rect, which is itself null before the first size change, in which case
     * nothing is skipped.
     */
    private Rect viewDrawRect;

    public void setViewDrawRect(Rect rect){
    	if(rect == null){
    		this.viewDrawRect = this.viewRect;
    	}else{
    		this.viewDrawRect = rect;
    	}
    }

	/**
	 * A fragment's template data with its loaded picture.
	 */
	private class PolygonVarFgInfo{
		XqBitmap bitmap;
		PolygonVariableFgData data;
	}
    /**
     * A watermark's source (resource id as Integer or path as String), its loaded picture, and its
     * relative corner points.
     */
    private class PolygonWaterInfo
    {
    	Object picSource;
        XqBitmap bitmap;
        PointF[] points;
    }
}
