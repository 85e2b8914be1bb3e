/*
 * Base listener for HTTP posts and downloads; every hook is an empty no-op except onResponse, so
 * subclasses override only the events they need.
 */
package cn.garmevio.http.download;

import java.io.File;
import java.net.HttpURLConnection;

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
     * By default a status other than 200 goes to onError; a 200 reply has already reached onSuccess.
     */
    public void onResponse(int statusCode, String res){
        if(statusCode != 200){
            onError(new IllegalStateException("HTTP " + statusCode), statusCode, res);
        }
    }

    public void onFileSaved(File file){

    }

    /**
     * Gets transport failures and, through the default onResponse, non-200 replies, where
     * throwable is an IllegalStateException whose text is "HTTP " plus the code.
     */
    public void onError(Throwable throwable, int statusCode, String res){

    }

    public void onFinish(){

    }
}
