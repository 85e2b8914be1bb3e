package cn.garmevio.pageMain;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class GalleryImageAdapter$1 extends LruCache<Integer, Bitmap> {
    @Override
    protected int sizeOf(Integer key, Bitmap bitmap) {
        return getBitmapSize(key, bitmap);
    }

    protected int getBitmapSize(Integer key, Bitmap bmp) {
        return bmp.getRowBytes() * bmp.getHeight() / 1024;//单位KB
    }

    // Sizes are in KB (sizeOf), so the cache holds up to an eighth of the app's memory limit.
    protected GalleryImageAdapter$1() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }
}
