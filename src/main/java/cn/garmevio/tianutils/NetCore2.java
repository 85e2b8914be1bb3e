package cn.garmevio.tianutils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP GET, form and multipart POST, and file downloads over HttpURLConnection. Each call
 * blocks; the reply comes back as a NetMsg (status code and body bytes).
 */
public class NetCore2
{
	/** Progress message sent to a download's handler: arg1 is 0..100. */
	public static final int MSG_PROGRESS = 1024 * 4;

	public int connectTimeout = 15000;
	public int readTimeout = 30000;
	protected HttpURLConnection current;

	public static class NetMsg
	{
		public int statusCode = -1;
		public byte[] data;
	}

	/** A file part of a multipart POST. */
	public static class FormData
	{
		public String name = "";
		public String fileName = "";
		public String filePath;
		public String mimeType = "application/octet-stream";
	}

	public NetMsg httpGet(String url)
	{
		return httpGet(url, null);
	}

	public NetMsg httpGet(String url, Map<String, String> headers)
	{
		try
		{
			HttpURLConnection conn = open(url, headers);
			return readReply(conn, null, null);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close();
		}
	}

	public NetMsg httpPost(String url, Map<String, String> params, List<FormData> files)
	{
		return httpPost(url, params, files, files != null && files.size() > 0);
	}

	/** Posts the fields (and files) as multipart/form-data when multipart is set, else URL-encoded. */
	public NetMsg httpPost(String url, Map<String, String> params, List<FormData> files, boolean multipart)
	{
		try
		{
			HttpURLConnection conn = open(url, null);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if(multipart)
			{
				String boundary = UUID.randomUUID().toString();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if(params != null)
				{
					for(Map.Entry<String, String> e : params.entrySet())
					{
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
						out.write((e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				if(files != null)
				{
					for(FormData f : files)
					{
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name + "\"; filename=\"" + f.fileName
								+ "\"\r\nContent-Type: " + f.mimeType + "\r\n\r\n").getBytes("UTF-8"));
						if(f.filePath != null)
						{
							InputStream in = new FileInputStream(f.filePath);
							try
							{
								copy(in, out, -1, null);
							}
							finally
							{
								in.close();
							}
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			else
			{
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				StringBuilder body = new StringBuilder();
				if(params != null)
				{
					for(Map.Entry<String, String> e : params.entrySet())
					{
						if(body.length() > 0)
						{
							body.append('&');
						}
						// values go as given: callers encode them
						body.append(e.getKey()).append('=').append(e.getValue());
					}
				}
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			return readReply(conn, null, null);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close();
		}
	}

	/** The body of a GET answered 200, or null. */
	public byte[] get(String url)
	{
		return bodyOf(httpGet(url));
	}

	/** The body of a POST answered 200, or null. */
	public byte[] post(String url, Map<String, String> params, List<FormData> files)
	{
		return bodyOf(httpPost(url, params, files));
	}

	private static byte[] bodyOf(NetMsg msg)
	{
		return msg != null && msg.statusCode == HttpURLConnection.HTTP_OK ? msg.data : null;
	}

	/**
	 * Saves the URL into the file; progress (0..100) goes to the handler as MSG_PROGRESS. The
	 * returned NetMsg has the status code (200 when saved) and no body.
	 */
	public NetMsg downloadFile(String url, Map<String, String> headers, String path, Handler progress)
	{
		try
		{
			HttpURLConnection conn = open(url, headers);
			File file = new File(path);
			if(file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			return readReply(conn, file, progress);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close();
		}
	}

	/** Breaks off a request under way. */
	public synchronized void release()
	{
		if(current != null)
		{
			current.disconnect();
			current = null;
		}
	}

	/** The file's extension with its dot, e.g. ".jpg"; "" when it has none. */
	public static String getFileSuffix(String path)
	{
		String ext = getFileExtension(path, true);
		return ext != null ? ext : "";
	}

	/** The file's extension, with or without the dot; null when it has none. */
	public static String getFileExtension(String path, boolean withDot)
	{
		if(path == null)
		{
			return null;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if(dot < 0 || dot == name.length() - 1)
		{
			return null;
		}
		return withDot ? name.substring(dot) : name.substring(dot + 1);
	}

	protected synchronized HttpURLConnection open(String url, Map<String, String> headers) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", "utf-8");
		if(headers != null)
		{
			for(Map.Entry<String, String> e : headers.entrySet())
			{
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		current = conn;
		return conn;
	}

	protected synchronized void close()
	{
		if(current != null)
		{
			current.disconnect();
			current = null;
		}
	}

	protected NetMsg readReply(HttpURLConnection conn, File file, Handler progress) throws IOException
	{
		NetMsg msg = new NetMsg();
		msg.statusCode = conn.getResponseCode();
		if(msg.statusCode != HttpURLConnection.HTTP_OK)
		{
			return msg;
		}
		long length = conn.getContentLength();
		InputStream in = conn.getInputStream();
		try
		{
			if(file != null)
			{
				OutputStream out = new FileOutputStream(file);
				try
				{
					long n = copy(in, out, length, progress);
					if(length >= 0 && n != length)
					{
						msg.statusCode = -1;
					}
				}
				finally
				{
					out.close();
				}
			}
			else
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, length, null);
				msg.data = out.toByteArray();
			}
		}
		finally
		{
			in.close();
		}
		return msg;
	}

	protected static long copy(InputStream in, OutputStream out, long length, Handler progress) throws IOException
	{
		byte[] buf = new byte[8192];
		long total = 0;
		int lastPercent = -1;
		int n;
		while((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
			total += n;
			if(progress != null && length > 0)
			{
				int percent = (int)(total * 100 / length);
				if(percent != lastPercent)
				{
					lastPercent = percent;
					Message m = progress.obtainMessage(MSG_PROGRESS, percent, 0);
					progress.sendMessage(m);
				}
			}
		}
		return total;
	}
}
