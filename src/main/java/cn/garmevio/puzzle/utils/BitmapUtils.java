/*
 * Bitmap helpers that cut a polygon region out of an image, write bitmaps to files and release
 * them. clipBitmapByPoints shifts the polygon to its own corner and builds a same-size mask with
 * ShapeUtils. It then draws the scaled and shifted source into a result bitmap and passes both to
 * JniUtils.getMaskedBitmap. saveBitmap also recycles its input and resets the shared
 * DraftBoxData.isEditing flag, which chooses its output path.
 */
package cn.garmevio.puzzle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static String TAG = "BitmapUtils";

    /**
     * 将原图根据点集合，抠图，裁剪出来
     * @param originBitmap    原图
     * @param maskPointArr    显示抠图点集合
     * @param offsetX         位图平移delta_x
     * @param offsetY         位图平移delta_y
     * @param degree          未使用
     * @param scale           位图缩放系数
     * @return
     */
    public static Bitmap clipBitmapByPoints(Bitmap originBitmap, Point[] maskPointArr, int offsetX, int offsetY, int degree, float scale) {
        Bitmap resultBitmap = null;
        Matrix matrix;
        // Start values above any expected coordinate so the first point sets both minimums; with
        // no points they stay here, and the empty bounding rect below makes the method return
        // null.
        int minX = 134217727;
        int minY = 134217727;
        int j = 0;
        for(int i = 0; i < maskPointArr.length; i++){
            if(maskPointArr[i].x < minX){
                minX = maskPointArr[i].x;
            }
            if(maskPointArr[i].y < minY){
                minY = maskPointArr[i].y;
            }
        }
        // Moves the smallest x and y to 0: points (50,40), (150,40), (100,120) become (0,0),
        // (100,0), (50,80), giving a 100 by 80 bounding rect and bitmaps of that size.
        Point[] minMaskPointArr = new Point[maskPointArr.length];
        while( j < maskPointArr.length){
            minMaskPointArr[j] = new Point(maskPointArr[j].x - minX, maskPointArr[j].y - minY);
            j++;
        }
        Rect boundingRect = ShapeUtils.getBoundingRect(minMaskPointArr);
        // Null when there are no points or they all share one x or one y, since a zero-width or
        // zero-height bitmap cannot be created.
        if(boundingRect == null){
            return resultBitmap;
        }
        Path maskPath;
        // The mask is the polygon filled with an opaque paint on a transparent bitmap, marking
        // which pixels to keep.
        Bitmap maskBitmap = Bitmap.createBitmap(boundingRect.width(), boundingRect.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskPath = ShapeUtils.toPath(minMaskPointArr);
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xffff0000);
        maskCanvas.drawPath(maskPath, maskPaint);
        // Same size as the mask so the two line up pixel for pixel.
        resultBitmap = Bitmap.createBitmap(boundingRect.width(), boundingRect.height(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
        resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        resultCanvas.drawColor(Color.TRANSPARENT);
        matrix = new Matrix();
        // A NaN scale would make the matrix unusable, so it falls back to 1.
        if(Float.isNaN(scale)){
            scale = 1;
        }
        // Scale comes first and the offset after, so offsets are in result pixels: source pixel
        // (10,10) with scale 2 and offset (-5,-5) lands at (15,15). The minX/minY shift of the
        // polygon is not applied here, so offsetX/offsetY alone place the source under the
        // cut-out.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        // A missing or recycled source releases both new bitmaps before returning null.
        if(matrix == null || originBitmap == null || originBitmap.isRecycled()){
            recycleBitmap(resultBitmap);
            recycleBitmap(maskBitmap);
            return null;
        }
        // maskPaint has full alpha, so the source is drawn opaque; its colour does not tint the
        // bitmap.
        resultCanvas.drawBitmap(originBitmap, matrix, maskPaint);
        // The mask is still needed during this call, so it is recycled only afterwards.
        JniUtils.getMaskedBitmap(resultBitmap, maskBitmap);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        // The caller owns the returned bitmap and must recycle it.
        return resultBitmap;
    }

    /**
     * 保存位图
     * @param context
     * @param b
     * @param filePath
     * @return
     */
    public static String saveBitmap(Context context, Bitmap b, String filePath) {
        // Returns the written path, or null when b is null, the directory cannot be made or the
        // write fails.
        String path = null;
        String filename = null;
        if (b != null) {
            filename = Utils.makeFileName(context);
            path = Utils.getBasePath() + filePath;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            path += "/" + filename;
            // In draft-editing mode the output is filePath with its extension replaced by .img,
            // not the directory path built above; a filePath without a dot makes substring(0, -1)
            // throw, which the catch turns into null and which skips the reset and recycle below.
            if (DraftBoxData.isEditing) {
                FileOutputStream fos = null;
                try {
                    int index = filePath.lastIndexOf('.');
                    String newPath = filePath.substring(0, index) + ".img";
                    fos = new FileOutputStream(newPath);
                    // PNG is lossless, so the quality value 95 has no effect.
                    b.compress(Bitmap.CompressFormat.PNG, 95, fos);
                    fos.close();
                    path = newPath;
                } catch (Exception e) {
                    return null;
                }
            } else {
                // A return of 0 from writeImage counts as success and the file is passed to
                // Utils.scanFile; any other value gives null.
                int j = ImageUtils2Java.writeImage(b, 100, path);
                if (j == 0) {
                    Utils.scanFile(context, path);
                } else {
                    path = null;
                }
            }
            // The flag is cleared after each completed non-null save so later calls take the
            // normal path unless it is set again; b is recycled here, so callers must not use it
            // afterwards.
            DraftBoxData.isEditing = false;
            b.recycle();
        }
        return path;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Creates missing parent directories and writes at quality 100 in the given format; true means
     * the stream opened and compress ran, since compress's own boolean result is not checked.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        if(filePath == null || bitmap == null || bitmap.isRecycled()){
            return false;
        }

        File saveFile = new File(filePath);
        if(!saveFile.getParentFile().exists()){
            saveFile.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(saveFile);
            bitmap.compress(format, 100, fileOutputStream);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and FileNotFoundException paths so the stream is closed
            // either way.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
