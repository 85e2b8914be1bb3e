package cn.garmevio.api.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each API request and the status of its reply through L, and passes both on unchanged.
 */
public class LoggerInterceptor implements Interceptor
{
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();
		L.log(request.method() + " " + request.url());
		Response response = chain.proceed(request);
		L.log(response.code() + " " + request.url());
		return response;
	}
}
