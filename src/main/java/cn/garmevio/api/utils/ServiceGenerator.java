/*
 * Builds Retrofit service proxies that share one OkHttpClient carrying a LoggerInterceptor; each
 * createService call makes a fresh Retrofit for its base URL with the scalars converter, so bodies
 * map to plain strings and primitives.
 */
package cn.garmevio.api.utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceGenerator {
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggerInterceptor())
            .build();

    public static <S> S createService(String strBaseUrl, Class<S> serviceClass) {
        Retrofit eRetrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(strBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return eRetrofit.create(serviceClass);
    }
}
