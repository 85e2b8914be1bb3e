/*
 * Encodes text as a QR bitmap, optionally overlaying a logo in the centre, decodes QR text from a
 * bitmap, and saves a bitmap as a PNG file. createQRCode scales the logo with scaleBitmap and
 * paints it over a centre square of the black-and-white modules. decodeQRCode starts
 * decodeWithRetry, which first tries the bitmap as given and then retries on binarize output at
 * rising degrees, with one shared pixel buffer. The static noLogo flag is rewritten on every
 * createQRCode call and read only within that call.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 生成二维码的工具类
 */

public class QRUtils {
    /**
     * Half the side of the centre logo square; with strict bounds the square spans 99 pixels, for
     * example x from 151 to 249 when the matrix is 400 wide.
     */
    private static int logoRadius = 50;
    /**
     * Computed once at class load from logoRadius (50 * 2 = 100), so it does not follow later
     * changes to logoRadius.
     */
    public static int scaledSize = logoRadius * 2;
    private static boolean noLogo = false;

    public QRUtils() {
    }

    /**
     * Builds the module matrix through ZXing, then fills one ARGB array row by row: module pixels
     * are black or white, and inside the centre square a logo pixel replaces the module when a
     * usable logo was passed.
     */
    public static Bitmap createQRCode(String text, Bitmap mBitamp) throws WriterException {
        // Requested size in pixels; ZXing may return a larger matrix, so the real size is read
        // back from the BitMatrix below.
        int width = 400;
        // 定义一个logo的参数  --是否应改有logo
        if (mBitamp != null && !mBitamp.isRecycled()) {
            noLogo = false;
            // Scaling to 100x100 keeps the logo indices below (1 to 99) inside the bitmap; the
            // caller's bitmap is not recycled here.
            mBitamp = scaleBitmap(mBitamp, logoRadius);     //缩放logo
        } else {
            noLogo = true;
        }
        // 定义一个二维码的参数
        Hashtable hst = new Hashtable();
        // Level H lets the code survive a larger share of covered modules, which the centre logo
        // needs.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// H表示纠错等级最高
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置编码
        // Quiet zone of one module instead of ZXing's default of four.
        hst.put(EncodeHintType.MARGIN, 1);
        BitMatrix bm = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, width, hst);

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        int halfW = bmWidth / 2;
        int halfH = bmHeight / 2;
        int[] pixels = new int[bmWidth * bmHeight];

        //将二维码图和logo合成
        for (int y = 0; y < bmHeight; y++) {
            for (int x = 0; x < bmWidth; x++) {
                // Centre square test; for a 400-wide matrix halfW is 200, so x runs from 151 to
                // 249.
                if (x > halfW - logoRadius && x < halfW + logoRadius
                        && y > halfH - logoRadius && y < halfH + logoRadius) {
                    // Without a logo the centre is drawn like any other module.
                    if (noLogo) {
                        if (bm.get(x, y)) {
                            pixels[y * bmWidth + x] = 0xff000000;
                        } else {
                            pixels[y * bmWidth + x] = 0xffffffff;
                        }
                        continue;
                    }
                    // Maps the square to logo coordinates, for example x 151 with halfW 200 gives
                    // 151 - 200 + 50 = 1, so column 0 of the logo is never drawn.
                    int pixel = mBitamp.getPixel(x - halfW + logoRadius, y - halfH + logoRadius);
                    if (isTransparentPixel(pixel)) {
                        if (bm.get(x, y)) {
                            pixels[y * bmWidth + x] = 0xff000000;
                        } else {
                            pixels[y * bmWidth + x] = 0xffffffff;
                        }
                    } else {
                        pixels[y * bmWidth + x] = pixel;
                    }
                } else {
                    if (bm.get(x, y)) {
                        pixels[y * bmWidth + x] = 0xff000000;
                    } else {
                        pixels[y * bmWidth + x] = 0xffffffff;
                    }
                }
            }
        }

        // ARGB_8888 keeps the logo colours and alpha from the pixel array unchanged.
        Bitmap config = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        config.setPixels(pixels, 0, bmWidth, 0, 0,
                bmWidth, bmHeight);
        return config;
    }

    private static boolean isTransparentPixel(int pixel) {
        return false;
    }

    /**
     * 压缩图片
     */
    public static Bitmap scaleBitmap(Bitmap target, int radius) {
        // Scales to radius*2 on each side, for example 200x300 by 0.5 and 0.333. It is left as is
        // when both sides already equal scaledSize.
        if (target.getWidth() != scaledSize || target.getHeight() != scaledSize) {
            Matrix matrix = new Matrix();
            // Each axis gets its own factor, so a non-square logo is stretched to a square. The
            // guard compares against scaledSize, which matches radius * 2 only when radius is 50.
            matrix.setScale(radius * 2 / (float) target.getWidth(), radius * 2 / (float) target.getHeight());
            // Filtering is on, so the scaled image is smoothed; a new bitmap is returned and the
            // input stays valid.
            target = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
        }
        return target;
    }


    /**
     * 对图片进行二维码解析
     *
     * @param bitmap 目标bitmap
     */
    public static String decodeQRCode(Context context, Bitmap bitmap) {
        String result = null;
        // Returns null at once, without decoding, when the context or bitmap is missing or
        // recycled.
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return result;
        }
        // Sized once for the input; binarize keeps width and height, so every retry can reuse this
        // buffer.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Five attempts: the image as given, then binarize degrees 1 to 4, each with a lower
        // threshold.
        return decodeWithRetry(context, bitmap, pixels, 5, null, 0);
    }

    /**
     * 根据一定的循环次数，对同一图片进行多次的二维码解析
     *
     * @param bitmap 目标bitmap
     * @param pixels 解析时需要的像素数组
     * @param times  循环次数
     * @return 解析出的字符串, 未解析出来则返回null
     */
    public static String decodeWithRetry(Context context, Bitmap bitmap, int[] pixels, int times, Bitmap newBitmap, int degree) {
        // End of the retries: recycles both bitmaps before returning null. A null bitmap also
        // stops here, which is what binarize returns for a recycled source.
        if (bitmap == null || bitmap.isRecycled() || times <= 0) {
            if (newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }
        // Decremented before decoding, so a call with times 5 leaves 4 for the retries.
        --times;
        // Stride equals width, so pixels must hold at least width * height ints.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource suorce = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(suorce));
        String result = null;
        try {
            Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatReader reader = new MultiFormatReader();
            Result rawResult = reader.decode(binaryBitmap, hints);
            if (rawResult != null) {
                result = rawResult.getText();
            }
        } catch (NotFoundException e) {
            // Only a missing code triggers a retry; a decoded result ends the recursion at once.
            e.printStackTrace();
            // 未解析出来时，以更高的二值化程度重试
            if (newBitmap == null) {
                // Copied before the recycle below, because the first bitmap is the caller's and is
                // recycled next. Later retries skip the copy and reuse this one.
                newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Each degree binarizes the saved copy of the original, never the previous binarized
            // image, so thresholds do not stack.
            return decodeWithRetry(context, binarize(newBitmap, ++degree), pixels, times, newBitmap, degree);
        }
        // On success both bitmaps are recycled, including the caller's; callers must not use their
        // bitmap after decoding.
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 对图片进行二值化
     *
     * @param grayScaleBitmap ColorMap图片
     * @param degree          二值化程度
     * @return 二值化之后的图片，如果图片为空或已回收则返回null
     */
    public static Bitmap binarize(Bitmap grayScaleBitmap, int degree) {
        if (grayScaleBitmap == null || grayScaleBitmap.isRecycled()) {
            return null;
        }
        // RGB_565 is enough, since only pure black and white are drawn.
        Bitmap binaryBitmap = Bitmap.createBitmap(grayScaleBitmap.getWidth(),
                grayScaleBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(binaryBitmap);
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        Paint paint2 = new Paint();
        paint2.setARGB(255, 0, 0, 0);
        for (int i = 0; i < grayScaleBitmap.getHeight(); i++) {
            for (int j = 0; j < grayScaleBitmap.getWidth(); j++) {
                int color = grayScaleBitmap.getPixel(j, i);
                int blue = color & 0x000000FF;
                int green = (color & 0x0000FF00) >> 8;
                int red = (color & 0x00FF0000) >> 16;
                // Weighted luminance, for example red 200, green 100, blue 50 gives 60 + 59 + 5.5
                // = 124.5, truncated to 124.
                int grey = (int) (blue * 0.11F + (red * 0.3F + green * 0.59F));
                // Copies grey into all three channels, so the three-channel test below reduces to
                // grey >= spline.
                grey = grey | (0XFF000000 | (grey << 16) | (grey << 8));
                // Threshold falls 25 per degree: degree 1 gives 230 and degree 4 gives 155, so
                // pixel grey 200 turns white only from degree 3 (205) on.
                int spline = 255 - degree * 25;
                int blue2 = (grey & 0x000000FF);
                int green2 = (grey & 0x0000FF00) >> 8;
                int red2 = (grey & 0x00FF0000) >> 16;
                if (red2 >= spline && green2 >= spline && blue2 >= spline) {
                    // Drawn point by point through the canvas, one draw call per pixel.
                    canvas.drawPoint(j, i, paint);
                } else {
                    canvas.drawPoint(j, i, paint2);
                }
            }
        }
        return binaryBitmap;
    }


    /**
     * 保存bitmap
     *
     * @param filePath 文件路径和文件名
     */
    public static void saveBitmap(String filePath, Bitmap bitmap) {
        // With no path the file goes to the external storage root, named by the current time in
        // milliseconds.
        if (filePath == null) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            filePath = filePath + "/";
        }
        try {
            //读取Bitmap
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Redraws onto an ARGB_8888 copy before compressing, so any config the caller's bitmap
            // has ends up written the same way.
            Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(temp);
            backgroundCanvas.drawBitmap(bitmap, 0, 0, null);
            // PNG is lossless, so the quality value 100 has no effect here.
            temp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bufferBack = baos.toByteArray();
            ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(bufferBack);
            //存储图片的名字
            String fileName = "" + new Date().getTime();
            // filePath names the file itself, or a directory when it ends in "/", in which case
            // fileName is appended. An existing file is overwritten.
            FileOutputStream fos = new FileOutputStream(filePath.endsWith("/") ? filePath + fileName : filePath);
            // Copies the encoded bytes in 1024-byte chunks; the finally block closes the file even
            // if a write fails.
            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = byteArrayInput.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                fos.close();
            }
            byteArrayInput.close();
            temp.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
