/*
 * Downloads HTTP resources to local files and reads URL contents as streams or text. downloadToDir
 * does the actual transfer. downloadToFilePath, downloadWithDomainFallback and downloadFromBaseUrl
 * each build arguments and delegate down that chain, and the two downloadFile overloads forward to
 * them. Every download method reports its result as a boolean instead of throwing. A file that
 * already exists at the target counts as downloaded, and no request is made for it.
 */
package cn.garmevio.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {

	// 从url下载文件到指定文件夹 dirPath 目录 targetPath 文件路径
	public static boolean downloadToDir(String url, String dirPath, String targetPath) {
		if (url != null && dirPath != null && targetPath != null) {
			File flg = new File(dirPath);
			if (!flg.exists() && !flg.mkdirs()) {
				return false;
			}
			// The directory is prepended by plain concatenation, with no separator added, when
			// targetPath does not already contain it.
			if (!targetPath.contains(dirPath)) {
				targetPath = dirPath + targetPath;
			}
			File target = new File(targetPath);
			if (!target.exists()) {
				try {
					if (!target.createNewFile()) {
						return false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The file was just created, so origLen is 0 here. The body is written only when
				// the server's Content-Length differs from it, so a reported length of 0 leaves
				// the empty file and returns true. getContentLength gives -1 when the length is
				// unknown.
				long origLen = target.length();
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(3 * 60 * 1000);
					conn.setReadTimeout(3 * 60 * 1000);
					conn.setDoInput(true);
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						if (origLen != conn.getContentLength()) {
							is = conn.getInputStream();
							ByteArrayOutputStream bais = new ByteArrayOutputStream();
							byte[] buffer = new byte[10 * 1024];
							fos = new FileOutputStream(targetPath);
							int byteRead = 0;
							while ((byteRead = is.read(buffer, 0, buffer.length)) != -1) {
								origLen += byteRead;
								fos.write(buffer, 0, byteRead);
							}
							fos.flush();
							fos.close();
							bais.close();
							is.close();
							return true;
						} else {
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Reached on a non-200 response or an exception, after the finally block has
				// closed the streams and disconnected. The empty or partial file is deleted so a
				// later call tries again instead of finding it and reporting success.
				FileUtils.deleteFile(target);
			} else {
				// 文件已存在时视为下载成功
				return true;
			}
		}
		return false;
	}

	//下载文件到filePath
	public static boolean downloadToFilePath(String url, String filePath) {
		if (url != null && filePath != null) {
			// The parent directory of filePath becomes dirPath, so the prefixing step in
			// downloadToDir is skipped. A bare file name has no parent, which makes downloadToDir
			// return false.
			return downloadToDir(url, new File(filePath).getParent(), filePath);
		}
		return false;
	}

	//尝试下载文件到filePath, 失败后把 .garmevio.cn 域名更换为 domain 再试, 共尝试 pass 次
	public static boolean downloadWithDomainFallback(String url, String filePath, String domain, int pass) {
		if (url != null && filePath != null) {
			String tagHost = null;
			String finalUrl = url;
			String dc = ".garmevio.cn";
			if (url.contains(dc)) {
				// tagHost keeps everything up to and including ".garmevio.cn", i.e. the scheme and the
				// full host.
				tagHost = url.substring(0, url.indexOf(dc) + dc.length());
			}
			do {
				Log.i("DownloadUtils", "downloadFile: 请求下载 " + finalUrl);
				if (downloadToFilePath(finalUrl, filePath)) {
					Log.i("DownloadUtils", "downloadFile: 下载成功 " + finalUrl);
					return true;
				}
				Log.i("DownloadUtils", "downloadFile: 下载失败 " + finalUrl);
				// After a rewrite, finalUrl no longer contains tagHost, so the attempts alternate:
				// with pass 3 the tries are the original URL, the URL with tagHost replaced by
				// domain, then the original again. A pass of 1 or less still makes one try,
				// because the loop tests its condition after each attempt.
				if (tagHost != null && finalUrl.contains(tagHost)) {
					finalUrl = finalUrl.replaceFirst(tagHost, domain);
					Log.i("DownloadUtils", "downloadFile: 更改域名后为 " + finalUrl);
				} else {
					finalUrl = url;
				}
			} while (--pass > 0);
		}
		return false;
	}

	//拼接目录与文件名后, 按 downloadWithDomainFallback 的方式下载
	public static boolean downloadFromBaseUrl(String baseUrl, String baseDir, String targetUrl, String domain, int pass) {
		if (baseUrl != null && baseDir != null && targetUrl != null) {
			// The local path joins baseDir and targetUrl with exactly one slash, e.g. "/data/img"
			// and "a.png" give "/data/img/a.png". The download URL is baseUrl alone.
			return downloadWithDomainFallback(baseUrl, baseDir.endsWith("/") ? baseDir + targetUrl : baseDir + "/" + targetUrl, domain, pass);
		}
		return false;
	}

	//返回url的内容stream对象。使用者需要自行关闭!!!
	public static InputStream openUrlStream(String url) {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// The random query value makes every request URL different. The connection is not
			// disconnected here; only the stream is handed back. A non-200 response or an
			// exception yields null.
			conn = (HttpURLConnection) new URL(url + "?random=" + Math.random()).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3 * 60 * 1000);
			conn.setReadTimeout(3 * 60 * 1000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				return is;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String fetchText(String url) {
		InputStream is = openUrlStream(url);
		if (is != null) {
			// Returns null when openUrlStream fails; otherwise FileUtils.readStreamToString reads
			// the whole body as text.
			return FileUtils.readStreamToString(is);
		}
		return null;
	}

	// Names other files call for the downloads above.
	public static boolean downloadFile(String url, String filePath) {
		return downloadToFilePath(url, filePath);
	}

	public static boolean downloadFile(String baseUrl, String baseDir, String targetUrl, String domain, int pass) {
		return downloadFromBaseUrl(baseUrl, baseDir, targetUrl, domain, pass);
	}
}
