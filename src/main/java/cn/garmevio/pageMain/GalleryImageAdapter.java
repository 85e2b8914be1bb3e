/*
 * Adapter that turns an array of drawable resource ids into ImageViews. Each bitmap is scaled to
 * 65% of the screen height and kept in an LRU memory cache keyed by resource id. getView reuses a
 * recycled view. loadImage then either takes the cached bitmap or decodes, scales and caches a new
 * one, recycling the full-size original, and finally sizes the view's layout params to the bitmap.
 */
package cn.garmevio.pageMain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.Utils;

public class GalleryImageAdapter extends BaseAdapter {
    private Context context;
    private int[] imageResIds;
    /**
     * Sized in KB and capped at an eighth of the app's max memory by GalleryImageAdapter$1; the
     * least recently used entries are evicted first.
     */
    private LruCache<Integer, Bitmap> bitmapCache;// 图片内存缓存器

    public GalleryImageAdapter(Context context, int[] imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
        bitmapCache = new GalleryImageAdapter$1();
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int height = (int) (Utils.getScreenHeight() * 0.65f);
        int width = (Utils.getScreenWidth() / 2);
        ImageView view;
        View itemView;
        int resId = imageResIds[position];

        if (convertView == null) {
            view = new ImageView(context);
            itemView = view;
            // The view is its own tag, so getTag() on a recycled convertView returns the same
            // ImageView.
            view.setTag(view);
        } else {
            view = (ImageView) convertView.getTag();
            itemView = convertView;
        }
        loadImage(resId, view, width, height);
        return itemView;
    }

    private void loadImage(int resId, ImageView imageView, int width, int height) {
        Bitmap finalBitmap = getCachedBitmap(resId);
        // A cached bitmap that has since been recycled counts as a miss and is decoded again.
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            imageView.setImageBitmap(finalBitmap);
        } else {// 内存中没有则重新加载并压缩
            Bitmap oBmp = BitmapFactory.decodeResource(context.getResources(), resId);
            PLog.verbose("DEBUG", "oBmp");
            int imgWidth = oBmp.getWidth();
            int imgHeight = oBmp.getHeight();
            float percentH = (float) height / (float) imgHeight;
            float percentW = (float) width / (float) imgWidth;
            Matrix matrix = new Matrix();
            // Both axes use the height ratio, so the aspect ratio is kept and only the height is
            // fitted. On a 1920 px screen the target is 1248 px, and a 624 px tall image is scaled
            // by 2.0.
            matrix.setScale(percentH, percentH);
            finalBitmap = Bitmap.createBitmap(oBmp, 0, 0, imgWidth, imgHeight, matrix, true);
            // createBitmap can return its source unchanged, so the original is recycled only when
            // a distinct bitmap was produced.
            if (oBmp != null && oBmp != finalBitmap && !oBmp.isRecycled()) {
                oBmp.recycle();
            }
            imageView.setImageBitmap(finalBitmap);
            cacheBitmap(resId, finalBitmap);
        }
        // Layout params take the bitmap's own pixel size, whether it came from the cache or was
        // just decoded.
        Gallery.LayoutParams params = new Gallery.LayoutParams(finalBitmap.getWidth(), finalBitmap.getHeight());
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private Bitmap getCachedBitmap(int resId) {
        return bitmapCache.get(resId);
    }

    // 添加图片缓存
    private void cacheBitmap(int resId, Bitmap bmp) {
        // Only a missing key is written, so an existing entry is left in place, even a recycled
        // bitmap.
        Bitmap cachedBitmap = getCachedBitmap(resId);
        // 如果原来没有此图片,则将图片加入缓存
        if (null == cachedBitmap) {
            bitmapCache.put(resId, bmp);
        }
    }
}
