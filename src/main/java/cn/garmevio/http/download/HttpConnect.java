/*
 * Front end that owns at most one file loader plus one HttpConfig shared by everything it starts.
 * Each download method writes its target into the config and builds a new SimpleDownloader only
 * when none exists or the previous one has stopped running, then calls start on the current loader
 * either way. cancel, pause and addCallBack act on that loader and do nothing before the first
 * download. post is separate and starts a new HttpMultipartPost thread on each call.
 */
package cn.garmevio.http.download;

import android.util.Log;

import java.util.HashMap;

public class HttpConnect {

    public enum Method{
        UNKNOW,
        GET,
        POST,
        FILE
    }

    /**
     * Null until the first download call; replaced only when the previous loader is not running.
     */
    private InterFileLoader loader;
    /**
     * The same object goes to every loader and post, and download calls overwrite its fields in
     * place.
     */
    private HttpConfig config;

    public HttpConnect() {
        this(null);
    }

    /**
     * A null config is replaced by a default HttpConfig.
     */
    public HttpConnect(HttpConfig config) {
        if (config == null) {
            config = new HttpConfig();
        }

        this.config = config;
    }

    public void cancel(){
        if(loader != null){
            loader.stop();
        }
    }

    /**
     * Does nothing before the first download; DownLoadTask replays its buffered callbacks when a
     * connection is attached.
     */
    public void addCallBack(HttpCallBack callBack){
        if(loader != null){
            loader.setCallBack(callBack);
        }
    }

    /**
     * url and path are written into config whenever a new loader is built. A running download
     * keeps the config it started with.
     */
    public void download(String url, String path, HttpCallBack callBack) {
        if (loader == null) {
            config.url = url;
            config.savePath = path;
            loader = new SimpleDownloader(callBack, config);
        } else if (!loader.isRunning()) {
            config.url = url;
            config.savePath = path;
            loader = new SimpleDownloader(callBack, config);
        }else {
            // A running loader keeps its callback and config; this call only logs and then falls
            // through to start on that same loader.
            Log.d("HTTPDOWN", "资源正在下载");
        }
        loader.start();
    }

    /**
     * Also writes unZipFilter, which downloadWithUnzip and download leave untouched, so a filter
     * set here stays in the shared config for later downloads.
     */
    public void downloadWithFilter(String url, String path,String unZipPath,boolean isUnZip,HashMap<Integer,Object> unZipFilter,HttpCallBack callBack) {
        if (loader == null) {
            config.url = url;
            config.savePath = path;
            config.unZipPath=unZipPath;
            config.isUnZip=isUnZip;
            config.unZipFilter=unZipFilter;
            loader = new SimpleDownloader(callBack, config);
        } else if (!loader.isRunning()) {
            config.url = url;
            config.savePath = path;
            config.unZipPath=unZipPath;
            config.isUnZip=isUnZip;
            config.unZipFilter=unZipFilter;
            loader = new SimpleDownloader(callBack, config);
        }else {
            Log.d("HTTPDOWN", "资源正在下载");
        }
        loader.start();
    }

    public void downloadWithUnzip(String url, String path,String unZipPath,boolean isUnZip,HttpCallBack callBack) {
        if (loader == null) {
            config.url = url;
            config.savePath = path;
            config.unZipPath=unZipPath;
            config.isUnZip=isUnZip;
            loader = new SimpleDownloader(callBack, config);
        } else if (!loader.isRunning()) {
            config.url = url;
            config.savePath = path;
            config.unZipPath=unZipPath;
            config.isUnZip=isUnZip;
            loader = new SimpleDownloader(callBack, config);
        }else {
            Log.d("HTTPDOWN", "资源正在下载");
        }
        loader.start();
    }

    /**
     * Returns null and sends nothing when params is null; otherwise returns the already started
     * thread, which the caller may join.
     */
    public Thread post(String url, HttpParams params, HttpCallBack callBack) {
        Thread thread = null;
        if (params != null) {
            HttpMultipartPost httpMulti = new HttpMultipartPost(Method.POST, url, config, params, callBack);
            httpMulti.start();
            thread = httpMulti;
        }

        return thread;
    }

    /**
     * Only sets the loader's paused flag; this class has no resume call.
     */
    public void pause() {
        if (loader != null) {
            loader.setPaused(true);
        }
    }


}
