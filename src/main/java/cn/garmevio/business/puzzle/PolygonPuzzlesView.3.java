package cn.garmevio.business.puzzle;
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
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Time2StringUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws polygon photo cells over a template background. renderPuzzle builds the output in layers:
 * background, back template, photos, header, masked background, foreground, variable foregrounds,
 * text, water marks, QR codes and cards.
 */
public class PolygonPuzzlesView extends View {
    private TimerFactory timerFactory;



    public Rect bounds;
    public PolygonImageInfoV2[] imageInfos;

    private XqBitmap backgroundBitmap;
    private XqBitmap maskBitmap;
    private XqBitmap foregroundBitmap;
    private XqBitmap backgroundBitmap2;


    public boolean editable;

    private int baseSize;
    private SparseArray<Bitmap> bitmapCache;
    private PolygonHeaderInfo headerInfo;
    private PolygonTemplate template;
    private boolean bitmapsReady;
    private boolean isDrawing;

    private final int anchorMode;
    private final String cacheTag;

    private PolygonCardInfo[] cardInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonWaterInfo[] waterInfos;
    private PolygonVarFgInfo[] varFgInfos;

    /**
     * data is either a resource id (Integer) or a path (String) and is drawn inside the box of
     * points.
     */
    private class PolygonWaterInfo {
        PointF[] points;
        Object data;
        XqBitmap bitmap;
    }
    /**
     * Same data form as the water marks; the image is scaled to its box.
     */
    private class PolygonQRCodeInfo {
        PointF[] points;
        Object data;
        XqBitmap bitmap;
    }

    /**
     * One card block. cards supplies the rows, count limits how many are drawn, and textLengths
     * holds the number of characters drawn for each item key.
     */
    private class PolygonCardInfo {
        List<CardInfo> cards;
        HashMap<String,Integer> textLengths;
        int count;
        PolygonCardData cardData;
        /**
         * Icon width in bounds units; 0 hides icons and text.
         */
        int state = 0;
        List<XqBitmap> bitmaps;
    }

    /**
     * One extra foreground drawn into its rect, tinted unless its color is -1.
     */
    private class PolygonVarFgInfo{
        PolygonVariableFgData fgData;
        XqBitmap bitmap;
    }

    //合成输出图片
    public Bitmap renderPuzzle(int width, boolean recycleOnComplete, boolean useOriginalBackground) {
        // Returns null when no layout bounds or images have been set.
        if (bounds == null || imageInfos == null)
            return null;
        Bitmap thumb = null;
        recycleBitmapCache();
        // Each image's decoded size is recorded here, before the bitmaps may be recycled. The
        // image loop below still needs these sizes. Entry k always matches imageInfos[k]; an entry
        // left at (0,0) makes the loop skip that image.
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
        // With recycleOnComplete, every view-side bitmap is released before rendering. The view
        // then has to reload them before it is drawn again.
        if (recycleOnComplete) {
            //---------------回收东西
            XqBitmapManager.recycleBitmap(backgroundBitmap);
            backgroundBitmap = null;
            XqBitmapManager.recycleBitmap(maskBitmap);
            maskBitmap = null;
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
                        // The list is cleared so that recycled bitmaps are not released a second
                        // time.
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
        // Output size. With useOriginalBackground the width is always the requested width.
        // Otherwise the longer side of bounds maps to width. Example: bounds 600 × 800 and width
        // 1080 give 810 × 1080; bounds 800 × 600 give 1080 × 810. Integer division truncates.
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
        // Canvas needs a mutable bitmap, so an immutable result is copied first.
        if (!thumb.isMutable()) {
            thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A failed allocation still clears isDrawing before returning.
        if (null == thumb) {
            isDrawing = false;
            return null;
        }

        Canvas canvas = new Canvas(thumb);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Tiling needs all three settings; -1 marks an unset texture index or alpha. Otherwise the
        // background is a flat color.
        if (template.wenliIndex != -1 && template.mixAlpha != -1.0f && template.mixStr != null) {
            int maxSize = h > w ? h : w;
            // The texture is loaded at half the output's longer side and tiled later to cover the
            // whole canvas.
            int reqHeight = maxSize / 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This decode reads bounds only, so the texture's native width is known without
            // allocating its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
            int wenliWith = options.outWidth;

            XqBitmap scaleWenli = XqBitmapManager.loadResourceSizedDefault(cacheTag,getContext(),template.wenliIndex,reqHeight);

            if (scaleWenli != null && scaleWenli.bitmap != null) {
                int bitmapWidth = scaleWenli.bitmap.getWidth();
                int bitmapHeight = scaleWenli.bitmap.getHeight();

                XqBitmap colorMap = createColorBitmap(template.clrBackground,bitmapWidth,bitmapHeight);
                Bitmap mixBitmap = MakeMixAndEffect.mixBitmap(colorMap.bitmap,scaleWenli.bitmap,0,template.mixStr,template.mixAlpha);
                // When the mix returns one of its inputs, that input is only released and not
                // recycled, because it is still drawn below.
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
                    // scale brings the mixed tile back to the texture's native width, and
                    // scaleUser grows it in proportion to the output. Example: native width 512,
                    // maxSize 2160 and baseSize 1080 give cellWidth 1024. With w 1080 that means
                    // (1080 + 1023) / 1024 = 2 columns; the last one is clipped.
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


        XqBitmap maskFgPic = null;
        // This snapshot holds only the background, because it is taken before any photo is drawn.
        // The mask step further down filters it and paints it back over the photos and the header,
        // so this line must stay ahead of the image loop.
        if(template.maskFgPic != null){
            maskFgPic = XqBitmapManager.copyBitmapConfig(cacheTag,thumb,Bitmap.Config.ARGB_8888,true);
        }




        // restype 0 means tempDataA is a resource id; otherwise it is a path. Paths containing the
        // storage path are read from files, and all others from assets. The result is stretched
        // over the full output.
        if (template.tempDataA != null) {
            XqBitmap scaleTemp = null;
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
            if (null == info || null == info.vertices || null == info.image || size.x <= 0 || size.y <= 0)
                continue;
            Point[] poly = toScaledPoints(info.vertices, w, h);
            Rect rc = computeBounds(poly);

            if (null == rc)
                continue;
            // base and base2 are the image's scaled size converted from bounds units into output
            // pixels. For example, a 1000 × 800 decode at scale 1.2 gives targetW 1200; with
            // bounds 720 wide and w 1080, base = 1200 × 1080 / 720 = 1800.
            int targetW = Math.round(size.x * info.scale);
            int targetH = Math.round(size.y * info.scale);
            float base = (float) targetW * w / bounds.width();
            float base2 = (float) targetH * h / bounds.height();
            int scaled;
            int desired;
            if (base < base2) {
                // When the scaled width is within one pixel of the polygon's box width, the exact
                // box width is used. Rounding can then never leave a one-pixel gap along that
                // edge.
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
            tempXQBmp = XqBitmapManager.loadFileSized(cacheTag,info.image.pic,scaled,scaled);
            temp = tempXQBmp != null ? tempXQBmp.bitmap : null;
            if ((temp == null)) {
                continue;
            }

            // Transforms run in a fixed order: the image's own rotation, then a horizontal mirror
            // when isLocked is set, then the cell rotation with filtering. The % 360 keeps the
            // sign, so only exact multiples of 360 are skipped.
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
            // The effect works on a mutable copy, so tempXQBmp stays unchanged for the blend
            // below. No effect is applied when selectedIndex is 0 or negative.
            if (tempXQBmp != null && tempXQBmp.bitmap != null && info.selectedIndex > 0) {
                tempMiddleBitmap = MakeMixAndEffect.applyEffect(getContext(),tempXQBmp.bitmap.copy(Bitmap.Config.ARGB_8888,true), info.selectedIndex, true);
            }
            // rat must be computed from the bitmap after rotation and mirroring, and before
            // tempXQBmp is released a few lines down.
            float rat = (float)  desired / tempXQBmp.bitmap.getWidth();
            // effectIndex and effectAlpha are used here as offsets in bounds units and converted
            // to output pixels.
            int preCalculatedX = info.effectIndex * w / bounds.width();
            int preCalulatedY = info.effectAlpha * h / bounds.height();
            // Blending happens only when an effect result exists and layerIndex is positive.
            // Otherwise the plain bitmap is cropped and any effect result is discarded.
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
                // The header polygon is shifted so that its bounding box starts at (0,0). This
                // matches the mask and draw bitmaps, which are exactly the box size.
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

                    // This is a cover fit: the larger of the two ratios fills the box, and the
                    // overflow is centered and cut by the mask. Example: a 300 × 100 box with a
                    // 600 × 600 image gives scale 0.5, a 300 × 300 image and a y offset of (100 −
                    // 300) / 2 = −100.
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
                            // The mask is opaque only inside the polygon, so afterwards only
                            // pixels inside the polygon remain in drawBmp.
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
        // The mask image is stretched to the full w × h and applied to the background snapshot.
        // The masked snapshot is then drawn at the origin over everything drawn so far. Both the
        // snapshot and the mask are released on every branch, so maskFgPic is always null once
        // this block ends.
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

            // A foreground wider than the requested width is scaled down first. It is then
            // stretched over the whole output like the back template.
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
                                // A colorInt of -1 means no tint.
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
            for (int i = 0; i < template.textInfos.size(); i++) {
                String defaultTextName = Painter.getDefaultTextName(template, i);
                String defaultTextAlign = Painter.getDefaultTextAlign(template, i);
                String defaultTextValue = null;
                // A stored text value wins. Otherwise the template default is used, and a non-null
                // time string replaces it and is saved to autoStr.
                if (Painter.getTextValue(template, i) != null) {
                    defaultTextValue = Painter.getTextValue(template, i);
                    // A value equal to this fixed string is drawn as empty text.
                    if(defaultTextValue.equals("昵称")){
                        defaultTextValue = "";
                    }
                } else {
                    defaultTextValue = Painter.getDefaultTextValue(template, i);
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
                Painter.getTextAlign(template, i);
                int defaultTextSize = Painter.getDefaultTextSize(template, i);
                Painter.getFontType(template, i);
                int fontSize = Painter.getFontSize(template, i);
                Painter.getMaxLine(template, i);
                Painter.getAlignMode(template, i);
                // Text polygons hold four corners in coordinates relative to the output. They are
                // multiplied by w and h to get pixels.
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

                Paint textPaint = Painter.createTextPaint(getContext(), template, i, h, bounds.height(), defaultTextValue);
                //字体占比的宽度
                float textViewWidth = w * xMax - w * xMin;

                float max = -textPaint.ascent();
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                //单行的高度
                float prefixSingleLineHeight = fm.bottom - fm.top;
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

                int linesCount;
                if (heightSignal < 1.0f) {
                    linesCount = new BigDecimal(heightSignal + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                } else {
                    linesCount = (int) (heightSignal);
                }
                // When one line is taller than the box and the text size exceeds that limit,
                // linesCount becomes 0. The draw loop then breaks at once and nothing is drawn.
                if (prefixSingleLineHeight > textViewHeight) {
                    if (textPaint.getTextSize() > (float) fontSize / defaultTextSize * h * 0.5) {
                        linesCount = 0;
                    }
                }
                //每一行的文字
                StringBuilder builder = new StringBuilder();

                ArrayList<StringBuilder> lines = new ArrayList<>();
                float charWidth = 0;
                float totalWidth = 0;
                int line = 1;
                char prefixChar = 0;
                int lenthPrefix = defaultTextValue.length();
                float[] widthArrayPrefix = new float[lenthPrefix];
                textPaint.getTextWidths(defaultTextValue, widthArrayPrefix);
                // Greedy wrap using widths rounded up. A newline or carriage return ends the
                // current line and is not kept. A character that overflows starts the next line
                // and carries its own width.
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
                if (!lines.contains(builder)) {
                    lines.add(builder);
                }
                float xMinTemp = xMin * w;
                float xMaxTemp = xMax * w;
                float yMinTemp = yMin * h;
                for (int k = 0; k < lines.size(); ++k) {
                    // When linesCount is exactly 1, only the first wrapped line is drawn.
                    // Otherwise at most linesCount lines are drawn, each one line height plus gap
                    // lower than the last.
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

                            // Alignment values other than Left, Center and Right fall back to
                            // left, since space stays 0.
                            if (defaultTextAlign.equals("Left")) {
                                space = 0;
                            } else if (defaultTextAlign.equals("Center")) {
                                space = (xMaxTemp - xMinTemp) / 2 - textWidthSum / 2;
                            } else if (defaultTextAlign.equals("Right")) {
                                space = xMaxTemp - xMinTemp - textWidthSum;
                            }
                            // The baseline is the box top plus the ascent, so the first line's
                            // glyphs start at the top edge.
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

                    // Each water mark is loaded at the longer output side divided by half the
                    // water count, with a divisor of at least 1. Example: 5 entries and a long
                    // side of 1080 give 1080 / 2 = 540.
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

                    int qrCoderSize = (h > w ? h : w) / (waterInfos.length / 2 < 1 ? 1 : waterInfos.length / 2);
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
                        // The QR image is scaled to exactly its target box in RGB_565, which has
                        // no alpha channel.
                        Bitmap scaled= BitmapFactoryUtils.scaleBitmap(globalBmp.bitmap,rcGloabl.width(),rcGloabl.height(), Bitmap.Config.RGB_565);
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

        if(cardInfos != null && cardInfos.length > 0)
        {
            for(int i = 0 ; i< cardInfos.length;i++) {
                PolygonCardInfo cardInfo = cardInfos[i];
                if(cardInfo != null && cardInfo.cardData != null && cardInfo.cardData .card_point !=null &&cardInfo.cards != null &&cardInfo.cards.size() > 0 )
                {
                    PolygonCardData cardData = cardInfo.cardData;
                    Point[] cardPoints = toScaledPoints(cardInfo.cardData.card_point, w, h);
                    Rect rc = computeBounds(cardPoints);
                    // Card metrics are given for a layout of standHeight pixels and scaled to the
                    // output height, then truncated. Example: h 1080 and standHeight 1920 give
                    // rows of 50, text 28, icons 39 and margin 11.
                    int cardTextHeight  = (int)(90 * ((float)h/cardData.standHeight));
                    int  itemSize = (int)(50 * ((float)h/cardData.standHeight)) ;
                    int  iconSize = (int)(70 * ((float)h/cardData.standHeight)) ;
                    int  iconMargin = (int)((float)h/cardData.standHeight * 20) ;
                    // Icons and text are centered vertically inside each row.
                    int  iconMarginTop = (cardTextHeight - iconSize)/2;
                    int  textMarginTop = (cardTextHeight - itemSize)/2;


                    // state is an icon width in bounds units. When it scales to 0, no icons or
                    // text are drawn for the card.
                    int iconWidth = (int)(cardInfo.state * ((float)w / bounds.width()));

                    if(iconWidth > 0 && cardInfo.count > 0)
                    {
                        Matrix matrix = new Matrix();
                        // count must not exceed cards.size(), because rows are read by index.
                        for(int k = 0 ; k < cardInfo.count ; k++)
                        {
                            CardInfo info = cardInfo.cards.get(k);
                            //---先获取icon图
                            PolygonCardData   cardDataFromData = cardInfo.cardData ;
                            Bitmap iconBitmap = null;
                            if (cardDataFromData != null) {
                                String type = cardInfo.cardData.thumbImageType;
                                // Icon asset names combine the card's thumb type with the item
                                // key.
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
                                // Every drawn item's key needs an entry in textLengths, because
                                // the stored Integer is unboxed. Only that many characters are
                                // drawn.
                                int key = cardInfo.textLengths.get(info.key);
                                int left = 0;
                                if (iconWidth > 0) {
                                    left = iconWidth + iconMargin;
                                }
                                canvas.drawText(info.itemValue, 0, key, Float.valueOf(rc.left + left), Float.valueOf(rc.top + cardTextHeight * z + textMarginTop + max), paint);
                            }
                        }
                    }
                }
            }
        }
        // This clears the drawing flag once the frame is complete.
        isDrawing = false;

        return thumb;
    }

}
