package cn.garmevio.http.download;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Settings of one HttpConnect: what to download and where to save (and unzip) it, and how the
 * connection is made.
 */
public class HttpConfig
{
	public String url;
	public String savePath;
	public String unZipPath;
	public boolean isUnZip;
	/** Folder depth to folder name, as ZipUtils.unzip takes it; null keeps the zip's folders. */
	public HashMap<Integer, Object> unZipFilter;
	/** Connect and read timeout, ms. */
	public int timeout = 30 * 1000;
	public Map<String, String> headers = new HashMap<>();
	public SSLSocketFactory sslSocketFactory;
	public int maxConnections = 10;
	public int socketBufferSize = 8 * 1024;
}
