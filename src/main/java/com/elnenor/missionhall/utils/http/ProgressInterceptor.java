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

    /**
     * Wraps the response body so that reads report progress. manager must be set, because its main
     * handler delivers the updates.
     */
    @Override
    public Response a(Chain chain) throws IOException {
        Response originalResponse = chain.a(chain.a());
        return originalResponse.i()
                .a(new ProgressBody.ProgressResponseBody(originalResponse.h(), progressCallback, manager.mainHandler))
                .a();
    }


}
