/*
 * Decodes bitmaps from a file path, a resource id or a byte array, keeping their memory cost down
 * through BitmapFactory's inSampleSize. decodeScaled first reads only the image bounds. It then
 * chooses a sample size from the requested box, the rotation and a heap-based memory cap, and
 * decodes, retrying with larger samples on OutOfMemoryError. The other helpers size images from
 * the heap size or decode files directly.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 加载图片的工具类，带有缩放sample的处理。
 */
public class MyBitmapFactoryV2 {

    public static Bitmap decodeScaled(Context context, Object obj, int rotateCnt, float factor, int width, int height) {
        // Rounds the rotation down to a multiple of 90 by integer division, e.g. 135 becomes 90.
        rotateCnt /= 90;
        rotateCnt = rotateCnt * 90;

        Bitmap bmp = null;
        if (obj != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            if(obj instanceof String){
                BitmapFactoryUtils.decodeBitmapFileWithOptions((String)obj, opt, false);

            }else if(obj instanceof Integer){
                BitmapFactory.decodeResource(context.getResources(), (Integer)obj, opt);

            }else if(obj instanceof byte[]){
                BitmapFactory.decodeByteArray((byte[])obj, 0, ((byte[])obj).length, opt);
            }
            int outWidth = opt.outWidth;
            int outHeight = opt.outHeight;

            // At 90 or 270 degrees, the source width and height are swapped before being compared
            // with the target box.
            if(rotateCnt%180 != 0){
                int tmp = outWidth;
                outWidth = outHeight;
                outHeight = tmp;
            }
            if (width < 1 && height < 1) {
                //未指定目标宽高时不缩放
                opt.inSampleSize = 1;
            } else
            {
                // A missing target side defaults to twice the source side, so the given side
                // drives the sample.
                if(width < 1){
                    width = outWidth << 1;
                }
                if(height < 1){
                    height = outHeight << 1;
                }

                //计算宽缩放比
                if (factor <= 0) {
                    factor = (float)outWidth / (float)outHeight;
                }
                float factor2 = height * factor;
                float scaleWidth = width;
                float scaleHeight = height;
                if (factor2 > scaleWidth) {
                    factor2 = scaleWidth;
                    scaleHeight = factor2 / factor;
                }
                // E.g. a 4000x3000 source into a 1000x1000 box with factor 0: factor is 1.333,
                // factor2 of 1333 is clamped to 1000 and scaleHeight becomes 750. Both scales are
                // 4, so inSampleSize is 4. The smaller ratio is taken and truncated to an int.
                float wScale = (float)outWidth / factor2;
                float hScale = (float)outHeight / scaleHeight;
                opt.inSampleSize = (int)((wScale < hScale) ? wScale : hScale);
                //采样率最小为1
                if (opt.inSampleSize < 1) {
                    opt.inSampleSize = 1;
                }
            }

            //解码允许占用的内存上限为最大堆内存的一部分
            float maxMemory = Runtime.getRuntime().maxMemory() * 0.15384616f;
            long maxBuf = (long)(maxMemory);
            //如果按每像素4byte解码所需的内存大于上限，则加大采样率
            if(outWidth / opt.inSampleSize * outHeight / opt.inSampleSize * 4 > maxBuf){
                // With a 20,000,000-byte cap and a 4000x3000 source at sample 1, the 48,000,000
                // bytes needed exceed the cap, so the sample becomes ceil(sqrt(2.4)) = 2,
                // replacing the earlier value.
                opt.inSampleSize = (int)Math.ceil(Math.sqrt(((double)((long)outWidth * (long)outHeight) * 4 / maxBuf)));
            }

            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 内存不足时加大采样率重试
            for (boolean bb = false; !bb; ) {
                // Each OutOfMemoryError raises the sample by 1 and decodes again. The loop also
                // ends on a null result, and bmp stays null when obj is none of the three types.
                try {
                    if(obj instanceof String){
                        bmp = BitmapFactoryUtils.decodeBitmapFileWithOptions((String)obj, opt, false);

                    }else if(obj instanceof Integer){
                        bmp = BitmapFactory.decodeResource(context.getResources(), (Integer)obj, opt);

                    }else if(obj instanceof byte[]){
                        bmp = BitmapFactory.decodeByteArray((byte[])obj, 0, ((byte[])obj).length, opt);
                    }
                    bb = true;
                } catch (OutOfMemoryError oom) {
                    opt.inSampleSize++;
                }
            }
        }

        return bmp;
    }

    public static int getMaxImageSize(boolean _calc_mem, int _capacity, int _memory) {
        final int MIN_SIZE = 640;
        // Divides the maximum heap by 3, then by 4, then by _capacity; a zero _capacity throws
        // ArithmeticException. _memory caps the result only when _calc_mem is false, and 640 is
        // the floor.
        int lMaxImageSize = (int)(Runtime.getRuntime().maxMemory() / 3 / 4 / _capacity);
        if (!_calc_mem && lMaxImageSize > _memory) {
            lMaxImageSize = _memory;
        }
        if (lMaxImageSize < MIN_SIZE) {
            lMaxImageSize = MIN_SIZE;
        }
        return lMaxImageSize;
    }

    public static Bitmap decodeFileWithConfig(String tp, Bitmap.Config cfg){
        Bitmap bmp = null;
        File file = new File(tp);
        if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = cfg;
            BitmapFactory.decodeFile(tp, opt);
            // Decodes at full resolution with cfg; returns null when the file is missing.
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(tp, opt);
        }
        return bmp;
    }

    public static Bitmap decodeFileScaled(String tp, int decode_size){
        Bitmap bmp = null;
        File file = new File(tp);
        if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tp, opt);
            if (opt.outHeight > decode_size) {
                // Only the height is considered and the ratio truncates, e.g. height 3000 with
                // decode_size 1024 gives sample 2. A decode_size of 0 throws ArithmeticException
                // here for any image with a height.
                opt.inSampleSize = opt.outHeight / decode_size;
            }
            opt.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(tp, opt);
        }
        return bmp;
    }
}
