/*
 * Wraps one shared OkHttpClient with ten-second connect, write and read timeouts behind a lazily
 * built singleton. GET requests get their parameters appended by buildUrl, and POST requests send
 * a JSON string. Both async paths go through enqueueCall, which reads the body on OkHttp's thread,
 * parses it with fastjson into the callback's resultType, and posts onSuccess or onError to the
 * main looper. postJsonSync instead blocks and hands the raw Response to its caller.
 */
package com.elnenor.missionhall.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.elnenor.missionhall.utils.common.Logger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp 网络请求封装类
 */
public final class OkHttpManager {
    /**
     * Every JSON POST body is sent with this UTF-8 content type.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");//上传json的字符集

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile OkHttpManager instance;
    /**
     * One client serves all requests, so they share its connection and thread pools.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    // handler相当把线程切回主线程
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 单例模式
     *
     * @return OkhttpManager
     */
    public static final OkHttpManager getInstance() {
        // Unsynchronized fast path; the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    private OkHttpManager() {
    }


    // =======================================Get请求=====================================================


    public Response getWithParams(String url, HashMap<String, String> hashMap, OkHttpUICallback.ResultCallback callback) throws IOException {

        // Values are appended as given, so callers must pass values that are already URL-encoded.
        String getUrl = buildUrl(url, hashMap);

        Request request = new Request.Builder()
                .url(getUrl)
                .build();
        Call call = client.newCall(request);

        //异步请求，结果通过 callback 回调
        enqueueCall(call, callback);
        // Always null; the response arrives only through callback.
        return null;
    }

    private String buildUrl(String url, HashMap<String, String> hashMap) {
        StringBuilder sb = new StringBuilder(url);
        // With an empty map the text becomes "/p?", and the cut below turns it back into "/p".
        sb.append("?");

        //遍历取出来
        Set<Map.Entry<String, String>> entries = hashMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // Order follows HashMap iteration, not insertion: {a=1, b=2} gives "?a=1&b=2&" or
            // "?b=2&a=1&".
            sb.append(next.getKey() + "=" + next.getValue() + "&");
        }

        String sbStr = sb.toString();
        Logger.d("OKHttpManager", "makeParamsUrl: sbStr = " + sbStr);

        int index = sbStr.length();
        // Drops the last character: the trailing "&", or the lone "?" when the map is empty.
        String substring = sbStr.substring(0, index - 1).trim();

        Logger.d("OKHttpManager>>>", "makeParamsUrl: appendedUrl = " + substring);

        return substring;
    }

    // ======================================Post请求=====================================================

    public Response postJsonSync(String url, String json) throws IOException {
        // The JSON string is encoded as UTF-8 per jsonMediaType's charset.
        RequestBody body = RequestBody.create(jsonMediaType, json);

        // execute() blocks the calling thread and raises network errors as IOException; the caller
        // owns the returned Response and must close it or read its body.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // 同步执行,调用完毕等到数据回来才会继续向下走。
        return this.client.newCall(request).execute();
    }

    public Response postJson(String url, String json, OkHttpUICallback.ResultCallback callback) throws IOException {
        RequestBody body = RequestBody.create(jsonMediaType, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Nothing runs until enqueueCall schedules this call on OkHttp's dispatcher.
        Call call = this.client.newCall(request);

        //异步拿到数据，当前方法走完了，继续向下走。拿到数据返回后调用回调接口。
        enqueueCall(call, callback);

        // Always null; results come only through callback.
        return null;
    }



    /**
     * 异步执行请求，解析结果并切回主线程回调
     */
    private void enqueueCall(final Call call, final OkHttpUICallback.ResultCallback callback) {
        // Both branches post to mainHandler, so the callback's methods run on the main thread
        // whichever OkHttp thread finished.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {

                //将回调切换到主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback means fire-and-forget; the failure is then dropped.
                        if (callback != null) {
                            callback.onError(call, e);
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Without a callback, the response is closed unread.
                if (callback == null) {
                    // Closing returns the connection to the pool even though the body is never
                    // read.
                    response.close();
                } else {
                    final Object o;
                    //请求成功，json解析
                    String responseJson = response.body().string();
                    // string() has already read the whole body into memory and closed it, so no
                    // separate close is needed on this path.
                    Logger.d("OKHttpManager>>>", "responseJson:  " + responseJson);
                    try {
                        // resultType is the ResultCallback subclass's type argument, resolved when
                        // the callback object was built.
                        o = JSON.parseObject(responseJson, callback.resultType);
                        // handler相当把线程切回主线程
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 服务器正确响应返回
                                callback.onSuccess(o);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reuses this listener's own onFailure, so a parse error reaches
                        // callback.onError on the main thread as an IOException.
                        onFailure(call, new IOException("server error"));//解析发生异常时按失败回调
                        Logger.e("OKHttpManager", "json解析异常");
                    }
                }
            }
        });
    }

    /**
     * Declares an empty nested class with no members.
     */
    public static final class Param {
    }
}
