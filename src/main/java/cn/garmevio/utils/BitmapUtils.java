/*
 * Decodes bitmaps from files, resource ids or byte arrays while keeping their size within limits,
 * and offers small helpers to recycle an ImageView's bitmap and to measure a compressed size.
 * loadBitmap caps the longer side by sampling. decodeBitmap reads the bounds first, picks a sample
 * size from a target box and a memory budget, retries with coarser sampling on OutOfMemoryError,
 * then rotates the result.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getName();
    /**
     * Both values are read once when the class loads and are not refreshed later.
     */
    private static String storageState = Environment.getExternalStorageState();
    private static String externalDir = Environment.getExternalStorageDirectory()
            .toString();


    /**
     * Clears no paint flags and sets anti-aliasing and bitmap filtering on any canvas it is
     * applied to.
     */
    protected static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0
            , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected static Paint paint = new Paint();

    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight without allocating pixels. Images of at
        // most 2048x2048 pixels in total are decoded at full size.
        BitmapFactory.decodeFile(path, options);
        // The sample size is the smallest power of two that brings the longer side to 2048 or
        // below, so 4000x3000 gives 2 and 5000x4000 gives 4.
        if (options.outWidth * options.outHeight > 2048 * 2048) {
            int max = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            options.inSampleSize = 1;
            while (max / options.inSampleSize > 2048) {
                options.inSampleSize <<= 1;
            }
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /**
     * @param degrees     图片从来源转置到0度所需角度，取值不限，最后会取整到90的整倍数
     * @param ratio        限制范围，宽/高
     * @param inPreferredConfig Bitmap.Config.ARGB_8888   Bitmap.Config.RGB_565   请根据复杂度和对透明度的要求，选择合适的
     */
    public static Bitmap decodeBitmap(Context context, Object src, int degrees, float ratio, int maxWidth, int maxHeight, Bitmap.Config inPreferredConfig) {
        // Integer division rounds toward zero, so 100 becomes 90 and -100 becomes -90.
        degrees = degrees / 90 * 90;
        Bitmap result = null;
        if (src != null) {
            int oriWidth = 0;
            int oriHeight = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (src instanceof String) {
                BitmapFactory.decodeFile((String) src, options);
            } else if (src instanceof Integer) {
                BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
            } else if (src instanceof byte[]) {
                BitmapFactory.decodeByteArray((byte[]) src, 0, ((byte[]) src).length, options);
            }
            // For any other source type no decode runs, and the method returns null.
            oriWidth = options.outWidth;
            oriHeight = options.outHeight;
            // For 90 or 270 degrees, width and height are swapped by XOR so the limits apply to
            // the upright image.
            if (degrees % 180 != 0) {
                oriWidth ^= oriHeight;
                oriHeight ^= oriWidth;
                oriWidth ^= oriHeight;
            }

            if (maxWidth < 1 && maxHeight < 1) {
                options.inSampleSize = 1;
            } else {
                //限制范围
                if (maxWidth < 1) maxWidth = oriWidth << 1;
                if (maxHeight < 1) maxHeight = oriHeight << 1;
                if (ratio <= 0) ratio = oriWidth / (float)oriHeight;

                //宽高都需要等比缩小
                float tempWidth = maxHeight * ratio;
                float tempHeight = maxHeight;
                if (tempWidth > maxWidth) {
                    tempWidth = maxWidth;
                    tempHeight = maxWidth / ratio;
                }

                if (oriWidth / tempWidth < oriHeight / tempHeight) {
                    options.inSampleSize = (int) (oriWidth / tempWidth);
                } else {
                    options.inSampleSize = (int) (oriHeight / tempHeight);
                }
                if (options.inSampleSize < 1) options.inSampleSize = 1;
            }

            //防止超出内存范围
            long maxMemory = (long) (Runtime.getRuntime().maxMemory()* 0.15384616F);
            if (oriWidth / options.inSampleSize * oriHeight / options.inSampleSize * (inPreferredConfig == Bitmap.Config.ARGB_8888 ? 4 : 2) > maxMemory) {
                // The sample is recomputed from the full image. For example, 4000x3000 in
                // ARGB_8888 is 48,000,000 bytes, so a 12,000,000-byte budget gives sqrt(4) = 2.
                options.inSampleSize = (int) Math.ceil(Math.sqrt((((long) oriWidth * oriHeight) * (inPreferredConfig == Bitmap.Config.ARGB_8888 ? 4 : 2)) / (double) maxMemory));
            }
            if (options.inSampleSize < 1) options.inSampleSize = 1;

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = inPreferredConfig;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            boolean overed = false;
            // Each OutOfMemoryError raises the sample size by one and decodes again, so the loop
            // ends only when a decode completes without one.
            do {
                try {
                    if (src instanceof String) {
                        result = BitmapFactory.decodeFile((String) src, options);
                    } else if (src instanceof Integer) {
                        result = BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
                    } else if (src instanceof byte[]) {
                        result = BitmapFactory.decodeByteArray((byte[]) src, 0, ((byte[]) src).length, options);
                    }
                    if (result != null && !result.isRecycled()) {
                        // Rotation is applied to every source type.
                        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                    }
                    overed = true;
                } catch (OutOfMemoryError e) {
                    //内存不够 进行如下操作
                    options.inSampleSize += 1;
                }
            } while (!overed);
        }
        return result;
    }

    /**
     * Detaches the drawable before recycling so the view does not draw a recycled bitmap. Only
     * BitmapDrawable content is touched.
     */
    public static void recycleImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable dw = imageView.getDrawable();
        if (dw != null && (dw instanceof BitmapDrawable)) {
            //把它的bitmap置空
            imageView.setImageDrawable(null);
            BitmapDrawable bm = (BitmapDrawable)dw;

            if(bm != null) {
                Bitmap bitmap = bm.getBitmap();

                if(bitmap != null && !bitmap.isRecycled()) {
                    bm.getBitmap().recycle();
                }
            }
        }

    }

    /**
     * 获取Bitmap压缩后的大小
     * @return KB
     */
    public static float getBitmapSizeKb(Bitmap bitmap, Bitmap.CompressFormat format) {
        // Compresses the bitmap in memory at quality 100, using PNG when format is null, and
        // returns the byte count / 1024, so 51,200 bytes give 50.0. A null or recycled bitmap
        // gives 0.
        float sizeKb = 0;
        if(bitmap == null || bitmap.isRecycled()) {
            return sizeKb;
        }

        if (format == null) {
            format = Bitmap.CompressFormat.PNG;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(format, 100, output);
        byte[] result = output.toByteArray();
        if(result != null) {
            sizeKb = result.length / 1024F;
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sizeKb;
    }
}
