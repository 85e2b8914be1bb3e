/*
 * Loads bitmaps from URLs off the calling thread and keeps them in a URL-keyed map of soft
 * references. loadImage checks that map first and returns a bitmap that is still reachable at
 * once. Otherwise it submits a download to a five-thread pool, stores the result, posts the
 * callback to the handler's thread and returns null. One instance is shared through getInstance,
 * so every caller shares the cache, the pool and the handler.
 */
package com.elnenor.missionhall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {
    private static AsyncImageLoader instance;
    /**
     * 软引用缓存
     */
    public Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * At most five downloads run at the same time; further submissions wait in the pool's queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper and all callbacks run on it.
     */
    private Handler mainHandler = new Handler();

    private Context context;


    private AsyncImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lock builds the instance once; only the first caller's context is kept and
     * later arguments are ignored.
     */
    public static AsyncImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (instance == null) {
                    instance = new AsyncImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 先注册一个接口，用于图片加载完毕后的回调事件
     */
    public interface ImageCallback {

        /**
         * @param mBitmap 加载后的图片，下载失败时为 null
         */
        void onLoaded(Bitmap mBitmap);

    }

    /**
     * 加载图片，缓存命中时直接返回，否则异步下载并返回 null
     *
     * @param url
     * @param callback
     * @return
     */
    public Bitmap loadImage(final String url, final ImageCallback callback) {

        if (imageCache.containsKey(url)) {
            SoftReference<Bitmap> softReference = imageCache.get(url);
            // The reference may have been cleared by the garbage collector, or may hold null after
            // a failed download; both cases fall through to a new download.
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        // Each miss schedules its own download, so two calls for one URL before the first finishes
        // both download it.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(url);
                // Stored even when bitmap is null, which the check above then treats as a miss.
                imageCache.put(url, new SoftReference<Bitmap>(bitmap));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callback is called without a null check, so callers must pass one.
                        callback.onLoaded(bitmap);
                    }
                });

            }
        });
        // null here means the result will arrive through the callback, not that loading failed.
        return null;
    }

    /**
     * 下载网络图片
     *
     * @param url
     * @return
     */
    protected Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, halving memory but
            // dropping alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            //设置输入流
            connection.setDoInput(true);
            connection.connect();
            //得到InputStream
            inputStream = connection.getInputStream();
            //将得到的inputStream 解码成图片
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, leaves bitmap null and
            // reaches the caller only as a null result.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // null when the download failed or the stream could not be decoded.
        return bitmap;
    }


}
