/*
 * Interceptor that replaces each response body with a ProgressResponseBody, which reports read
 * progress through manager's main-looper handler. manager must be set before any request passes
 * through.
 */
package com.elnenor.missionhall.utils.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Description：进度监听的拦截器<br>
 */
class ProgressInterceptor implements Interceptor {

    OkHttpUICallback.ProgressCallback progressCallback;
    OkHttpManager manager;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressBody.ProgressResponseBody(originalResponse.body(), progressCallback, manager.mainHandler))
                .build();
    }


}
