package cn.garmevio.http.okhttpdownload.core;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files with OkHttp, each into its info's save path, reporting to a listener.
 */
public class Downloader
{
	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * With overwrite unset, a file already at the save path counts as downloaded at once.
	 */
	public DownLoaderTask download(final DownloadingInfo info, boolean overwrite, final DownloaderLoadingListener listener)
	{
		final File file = new File(info.getSavePath());
		Call call = client.newCall(new Request.Builder().url(info.getUrl()).build());
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStart(info);
			}
		});
		if(!overwrite && file.exists())
		{
			info.currentSize = info.totalSize = file.length();
			succeed(info, listener);
			return new DownLoaderTask();
		}
		info.state = 1;
		call.enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				fail(info, listener, -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				File part = new File(file.getPath() + ".part");
				try
				{
					if(!response.isSuccessful())
					{
						fail(info, listener, response.code());
						return;
					}
					info.totalSize = response.body().contentLength();
					info.currentSize = 0;
					if(file.getParentFile() != null)
					{
						file.getParentFile().mkdirs();
					}
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(part);
					try
					{
						byte[] buf = new byte[8 * 1024];
						int n;
						while((n = in.read(buf)) != -1)
						{
							out.write(buf, 0, n);
							info.currentSize += n;
							final int progress = info.getProgress();
							final long current = info.currentSize;
							final long total = info.totalSize;
							listener.onPreProgress(info, progress, current, total);
							post(new Runnable()
							{
								@Override
								public void run()
								{
									listener.onProgress(info, progress, current, total);
								}
							});
						}
					}
					finally
					{
						out.close();
					}
					file.delete();
					if(!part.renameTo(file))
					{
						throw new IOException("cannot save " + file);
					}
					succeed(info, listener);
				}
				catch(IOException e)
				{
					part.delete();
					fail(info, listener, -1);
				}
				finally
				{
					response.close();
				}
			}
		});
		return new DownLoaderTask();
	}

	private void succeed(final DownloadingInfo info, final DownloaderLoadingListener listener)
	{
		info.state = 3;
		listener.onPreSuccess(info);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onSuccess(info);
				listener.onFinish(info);
			}
		});
	}

	private void fail(final DownloadingInfo info, final DownloaderLoadingListener listener, final int code)
	{
		info.state = 2;
		listener.onPreFail(info, code);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onFail(info, code);
				listener.onFinish(info);
			}
		});
	}

	private void post(Runnable r)
	{
		mainHandler.post(r);
	}
}
