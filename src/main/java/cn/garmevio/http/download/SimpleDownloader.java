package cn.garmevio.http.download;

import cn.garmevio.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads config.url into config.savePath on its own thread, unzipping it into
 * config.unZipPath when config.isUnZip is set, and reports to the callback: onStart, onConnected,
 * onProgress, then onFileSaved or onError, then onFinish. A paused or stopped download ends
 * without a result and leaves no partial file.
 */
public class SimpleDownloader implements InterFileLoader
{
	private volatile HttpCallBack callBack;
	private final HttpConfig config;
	private volatile boolean running;
	private volatile boolean paused;
	private volatile boolean stopped;

	public SimpleDownloader(HttpCallBack callBack, HttpConfig config)
	{
		this.callBack = callBack;
		this.config = config;
	}

	@Override
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	@Override
	public void setCallBack(HttpCallBack httpCallBack)
	{
		callBack = httpCallBack;
	}

	@Override
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public synchronized void start()
	{
		if(running)
		{
			return;
		}
		running = true;
		paused = false;
		stopped = false;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					load();
				}
				finally
				{
					running = false;
				}
			}
		}).start();
	}

	@Override
	public void stop()
	{
		stopped = true;
	}

	private boolean halted()
	{
		return paused || stopped;
	}

	private void load()
	{
		HttpCallBack cb = callBack;
		if(cb != null)
		{
			cb.onStart();
		}
		HttpURLConnection conn = null;
		File file = new File(config.savePath);
		File part = new File(config.savePath + ".part");
		int code = -1;
		try
		{
			conn = (HttpURLConnection)new URL(config.url).openConnection();
			conn.setConnectTimeout(config.timeout);
			conn.setReadTimeout(config.timeout);
			if(config.headers != null)
			{
				for(Map.Entry<String, String> e : config.headers.entrySet())
				{
					conn.addRequestProperty(e.getKey(), e.getValue());
				}
			}
			if(conn instanceof HttpsURLConnection && config.sslSocketFactory != null)
			{
				((HttpsURLConnection)conn).setSSLSocketFactory(config.sslSocketFactory);
			}
			code = conn.getResponseCode();
			if((cb = callBack) != null)
			{
				cb.statusCode = code;
				cb.onConnected(conn);
			}
			if(code != HttpURLConnection.HTTP_OK)
			{
				throw new IllegalStateException("HTTP " + code);
			}
			long total = conn.getContentLength();
			long done = 0;
			if(part.getParentFile() != null)
			{
				part.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try
			{
				byte[] buf = new byte[8 * 1024];
				int n;
				while(!halted() && (n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
					done += n;
					if((cb = callBack) != null)
					{
						cb.onProgress(total, done);
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			if(halted())
			{
				part.delete();
				return;
			}
			file.delete();
			if(!part.renameTo(file))
			{
				throw new IllegalStateException("cannot save " + file);
			}
			if(config.isUnZip && config.unZipPath != null
				&& !ZipUtils.unzip(file.getAbsolutePath(), config.unZipPath, config.unZipFilter, true, null))
			{
				throw new IllegalStateException("cannot unzip " + file);
			}
			if((cb = callBack) != null)
			{
				cb.onFileSaved(file);
			}
		}
		catch(Throwable t)
		{
			part.delete();
			if(!halted() && (cb = callBack) != null)
			{
				cb.onError(t, code, t.getMessage());
			}
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
			if((cb = callBack) != null)
			{
				cb.onFinish();
			}
		}
	}
}
