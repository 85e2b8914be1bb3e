package cn.garmevio.business.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * A view holding the image and overlay data for a polygon template. Cell vertices are fractions of
 * the view bounds, and every bitmap is cached under cacheTag and marked active after it is
 * created.
 */
public class PolygonPuzzlesView extends View
{
    private final String cacheTag;

    private PolygonTemplate template;
    public PolygonImageInfoV2[] imageInfos;
    private PolygonWaterInfo[] waterInfos;

    public Rect bounds;

    private int baseSize;

    public boolean editable;
    private final int anchorMode;
    private int margin;

    private Handler handler2;
    private int currentIndex;
    Calendar calendar;
    /////////////////////
    // 水印之类的
    /////////////////////
    // 二维码
    private class PolygonQRCodeInfo
    {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
    }
    private SparseArray<Bitmap> bitmapCache;
    public PolygonTemplate getTemplate()
    {
        return template;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }
    public void setSize(int size)
    {
        baseSize = size;
    }
////////////////////////////////////////////////////////////////////////////////////////////////
    // Loading
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void loadQrCodeBitmap(PolygonQRCodeInfo qrCodeInfo, boolean reload)
    {
        // Nothing is done if there are no points, or if a bitmap is already loaded and reload is
        // false.
        if(qrCodeInfo == null || qrCodeInfo.points == null || (!reload && qrCodeInfo.bitmap != null)) return;

        // The decode size comes from the longer view side divided by half the water-info count,
        // with at least 1 column.
        int col = (waterInfos.length) / 2;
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
            // Paths under the sdcard path are read as files. Any other string is opened as an
            // asset.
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
        if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled() && r != null)
        {
            // Scaled to fit centred in the QR cell's bounding box as RGB_565, which has no alpha.
            // The source is recycled once the copy exists.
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
            // If there is no usable cell box, the unscaled decode is kept as is.
            qrCodeInfo.bitmap = bmp;
        }
    }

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
            // The old bitmap is recycled only after the rotated copy has been made from it.
            XqBitmapManager.recycleBitmap(oldBitmap);

            Rect bounds0 = imageInfo.bounds;
            // The bitmap has just been rotated, so its width and height are swapped. The cover fit
            // is redone against the bounds saved by an earlier isInit load.
            Rect bounds1 = new Rect(0, 0, imageInfo.bitmap.bitmap.getWidth(), imageInfo.bitmap.bitmap.getHeight());

            float src = (float)bounds1.width() / bounds1.height();
            float dst = (float)bounds0.width() / bounds0.height();
            int offsetX = 0;
            int offsetY = 0;
            int scaleWidth = 0;
            int scaleHeight = 0;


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

            // Scale is always taken from the width here. In the height-limited branch scaleWidth
            // was truncated, so this is only about scaleHeight divided by the bitmap height.
            imageInfo.scale = (Float.valueOf(scaleWidth)/Float.valueOf(imageInfo.bitmap.bitmap.getWidth()));
            imageInfo.borderRatio = imageInfo.scale;
            imageInfo.effectIndex = offsetX;
            imageInfo.effectAlpha = offsetY;
            imageInfo.rotation = imageInfo.rotation + 90;
            // Rotation stays in the range 0, 90, 180, 270.
            if(imageInfo.rotation >= 360) imageInfo.rotation = 0;
        }

        // The mask is rotated as well, so it stays aligned with the rotated image.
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


            // This is a cover fit: the image fills the rect and overflows on one axis, centred, so
            // the offset is zero or negative. For example, a 400×300 bitmap in a 200×200 rect
            // gives scaleHeight 200, scaleWidth 266, offsetX -33 and scale 200/300 ≈ 0.667.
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
            // The centring offsets are stored in effectIndex and effectAlpha, and the same fields
            // are written by loadImageInfo and rotateImages90.
            imageInfo.effectIndex = offsetX;
            imageInfo.effectAlpha = offsetY;
        }
    }

    private void loadImageInfo(PolygonImageInfoV2 imageInfo, boolean isInit, boolean recalculateScale)
    {
        if(imageInfo == null || imageInfo.vertices == null) return;
        int col = (imageInfos.length) / 2;
        if(col < 1) col = 1;
        // The target side length is the longer view side divided by half the image count, minus
        // margin. For example, bounds of 1080×1440 with 6 images gives col 3 and 480 - margin.
        // With fewer than 2 images col is 1.
        int width = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
        float w = width / col;
        int w1 = (int)( w - margin);

        imageInfo.bitmap = XqBitmapManager.loadFileWithConfig(cacheTag, imageInfo.image.pic, w1, w1, Bitmap.Config.ARGB_8888);

        if(imageInfo.bitmap != null)
        {
            imageInfo.bitmap.setActive(true);
        }
        if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
        {
            // The decode may still exceed the target, so the bitmap is downscaled. The larger
            // original is released only when the scaled copy exists.
            if(imageInfo.bitmap.bitmap.getWidth() > w1 || imageInfo.bitmap.bitmap.getHeight() > w1)
            {
                Bitmap bmp = Utils.scaleToFit(imageInfo.bitmap.bitmap, (int)w1);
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
                // Pixels are already oriented, so the view rotation restarts at 0 and the cover
                // fit is recomputed from the cell's bounding box.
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
                                // The effect is run on a mutable ARGB copy, so imageInfo.bitmap
                                // keeps the unprocessed pixels. The result replaces any previous
                                // maskBitmap.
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
            // When not initialising, the view rotation kept from earlier is applied again to the
            // freshly decoded bitmap.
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
            // Message 25 is sent here and again below when recalculateScale is true.
            if(handler2 != null)
            {
                handler2.obtainMessage(25).sendToTarget();
            }
            if(recalculateScale)
            {
                if(imageInfo.selectedIndex > 0)
                {
                    // Unlike the init path, an existing maskBitmap is kept here and is only built
                    // when it is missing.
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

        // The polygon is shifted so its top-left corner sits at (0,0). This makes the output
        // bitmap exactly as large as the polygon's bounding box.
        Point[] points = new Point[polygon.length];

        for(int i = 0; i < polygon.length; i++)
        {
            points[i] = new Point(polygon[i].x - minx, polygon[i].y - miny);
        }

        Rect bounds = computeBounds(points);

        if(bounds == null) return null;

        // mask of the polygon area
        Bitmap dst = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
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
        temp_cs.drawColor(0);
        Matrix m = new Matrix();
        m.postScale(k, k);
        // The scale is applied before the translation, so dx and dy are in output pixels and are
        // not multiplied by k.
        m.postTranslate(dx, dy);
        if(m != null && src != null && !src.isRecycled())
        {
            temp_cs.drawBitmap(src, m, paint);

            // The red polygon drawn into dst is passed with the image drawn into temp. Only temp
            // is returned, and dst is recycled right after this call.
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

        // Returns null when the polygon box is degenerate or src is missing or recycled. Otherwise
        // the caller owns the returned bitmap, sized to the polygon's bounding box.
        return temp;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Utils
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Point[] toScaledPoints(PointF[] ps, int widthBase, int heightBase)
    {
        Point[] points = null;
        if(ps != null)
        {
            points = new Point[ps.length];
            for(int i = 0; i < ps.length; i++)
            {
                points[i] = new Point();
                // Vertices are fractions of the view size and are clamped into [0, widthBase]. For
                // example, 0.25 × 800 = 200, and 1.02 × 800 = 816 is clamped to 800. A null array
                // returns null.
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

        // Needs at least one point, because an empty array throws here.
        path.moveTo(polygon[0].x, polygon[0].y);

        for(int i = 1; i < polygon.length; i++)
        {
            path.lineTo(polygon[i].x, polygon[i].y);
        }

        // Closes the outline back to the first vertex, so callers need not repeat it.
        path.lineTo(polygon[0].x, polygon[0].y);

        return path;
    }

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
        // Right and bottom start at 0, so this box is only correct for non-negative coordinates.
        // toScaledPoints guarantees that by clamping.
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
        // An empty polygon leaves left above right and yields null. With isFull false, a
        // zero-width or zero-height box is also rejected: points (10,5) and (10,20) give width 0
        // and return null. With isFull true, a single point or a line passes.
        if((isFull && (r.left > r.right || r.top > r.bottom)) || (!isFull && (r.left >= r.right || r.top >= r.bottom)))
        {
            r = null;
        }
        return r;
    }

}
