package cn.garmevio.http.download;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Every hook is an empty default, so a subclass overrides only the events it needs.
 */
public abstract class HttpCallBack {

    public int statusCode = -1;

    public void onStart(){

    }

    public void onConnected(HttpURLConnection connection){

    }

    public void onProgress(long contentLength, long progress){

    }

    public void onSuccess(String res){

    }

    /**
     * By default this forwards the body to onSuccess, whatever the status code is.
     */
    public void onResponse(int statusCode, String res){
        onSuccess(res);
    }

    public void onFileSaved(File file){

    }

    public void onError(Throwable throwable, int statusCode, String res){

    }

    public void onFinish(){

    }
}
