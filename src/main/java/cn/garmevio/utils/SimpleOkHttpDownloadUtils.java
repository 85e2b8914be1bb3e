package cn.garmevio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file with OkHttp, on the caller's thread.
 */
public class SimpleOkHttpDownloadUtils
{
	public interface DownloadCallback
	{
		/** Called with the saved file's path. */
		void onSuccess(String response);

		void onFailure(String errorMsg);
	}

	private static SimpleOkHttpDownloadUtils instance;
	private final OkHttpClient client;

	private SimpleOkHttpDownloadUtils()
	{
		client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	public static synchronized SimpleOkHttpDownloadUtils getInstance()
	{
		if(instance == null)
		{
			instance = new SimpleOkHttpDownloadUtils();
		}
		return instance;
	}

	/**
	 * Saves the URL as dir/fileName (through a ".tmp" file, so a broken download leaves no partial
	 * file); the callback, when given, hears the result. Blocks until done.
	 */
	public boolean download(String url, String dir, String fileName, DownloadCallback callback)
	{
		File target = new File(dir, fileName);
		File temp = new File(dir, fileName + ".tmp");
		Response response = null;
		try
		{
			if(url == null || url.length() == 0)
			{
				throw new IOException("no url");
			}
			response = client.newCall(new Request.Builder().url(url).build()).execute();
			if(!response.isSuccessful() || response.body() == null)
			{
				throw new IOException("HTTP " + response.code());
			}
			target.getParentFile().mkdirs();
			InputStream in = response.body().byteStream();
			OutputStream out = new FileOutputStream(temp);
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
			}
			finally
			{
				out.close();
			}
			if(target.exists())
			{
				target.delete();
			}
			if(!temp.renameTo(target))
			{
				throw new IOException("cannot write " + target);
			}
			if(callback != null)
			{
				callback.onSuccess(target.getPath());
			}
			return true;
		}
		catch(Exception e)
		{
			temp.delete();
			if(callback != null)
			{
				callback.onFailure(e.toString());
			}
			return false;
		}
		finally
		{
			if(response != null)
			{
				response.close();
			}
		}
	}
}
