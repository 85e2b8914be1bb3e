package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
 * without a result and leaves no partial file. onConnected comes on the download's thread while the
 * connection is open; the others come on the main thread, where the callers show dialogs and pages.
 */
public class SimpleDownloader implements InterFileLoader
{
	private volatile HttpCallBack callBack;
	private final HttpConfig config;
	private volatile boolean running;
	private volatile boolean paused;
	private volatile boolean stopped;
	private final Handler main = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			HttpCallBack cb = callBack;
			Object[] args = (Object[])msg.obj;
			if(cb == null)
			{
				return;
			}
			switch(msg.what)
			{
				case 0:
					cb.onStart();
					break;
				case 1:
					cb.onProgress((Long)args[0], (Long)args[1]);
					break;
				case 2:
					cb.onFileSaved((File)args[0]);
					break;
				case 3:
					cb.onError((Throwable)args[0], (Integer)args[1], (String)args[2]);
					break;
				default:
					cb.onFinish();
			}
		}
	};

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
		HttpCallBack cb;
		deliver(0);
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
					deliver(1, total, done);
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
			deliver(2, file);
		}
		catch(Throwable t)
		{
			part.delete();
			if(!halted())
			{
				deliver(3, t, code, t.getMessage());
			}
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
			deliver(4);
		}
	}

	private void deliver(int event, Object... args)
	{
		main.obtainMessage(event, args).sendToTarget();
	}
}
