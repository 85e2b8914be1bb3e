/*
 * Builds an HttpURLConnection for a GET or POST and, for a POST with parameters, writes the whole
 * multipart/form-data body before returning it. Settings go on in a fixed order: timeouts and
 * method first, then the configured headers and SSL factory, because these must be in place before
 * getOutputStream opens the connection. The body holds the string fields first, then the file
 * parts streamed in 10 KiB chunks with progress sent to UploadProgress, then the closing boundary.
 * The caller reads the response from the returned connection.
 */
package cn.garmevio.http.download;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpURLConnect
{

	/**
	 * The accept argument is used as the multipart boundary string, and charset encodes every
	 * header and text part. config.timeout is applied to both connecting and reading.
	 */
	public static HttpURLConnection createConnection(HttpConnect.Method method, String url, HttpConfig config, HttpParams params, String accept, String charset, UploadProgress uploadProgress) throws Exception
	{
		HttpURLConnection conn = null;

		URL url1 = new URL(url);

		conn = (HttpURLConnection) url1.openConnection();

		conn.setConnectTimeout(config.timeout);
		conn.setReadTimeout(config.timeout);
		conn.setUseCaches(false);
		conn.setDoInput(true);


		switch(method)
		{
			case GET:
				conn.setRequestMethod("GET");
				break;
			case POST:
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Chunked streaming sends the body without first buffering all of it to learn its
				// length. 10240 is the chunk size in bytes.
				conn.setChunkedStreamingMode(10240);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + accept);
				break;
			default:
				new IllegalStateException("unsupported http request method");
				break;
		}

		for(String name : config.headers.keySet())
		{
			conn.addRequestProperty(name, config.headers.get(name));
		}
		// The SSL factory is applied only to https URLs, where the cast to HttpsURLConnection
		// holds, and only when one is configured.
		if("https".equals(url1.getProtocol()))
		{
			if(config.sslSocketFactory != null)
			{
				((HttpsURLConnection) conn).setSSLSocketFactory(config.sslSocketFactory);
			}
		}
		if(method == HttpConnect.Method.POST && params != null)
		{
			DataOutputStream dataOS = null;
			DataInputStream in = null;
			try
			{
				// Opening the output stream connects, so every header above must already be set.
				// The closing delimiter built next is written once, after all parts.
				dataOS = new DataOutputStream(conn.getOutputStream());

				//byte[]数据结束标志
				byte[] end_data = ("\r\n--" + accept + "--\r\n").getBytes(charset);
				StringBuilder sb = new StringBuilder();
				for(Map.Entry<String, HttpParams.DocWrapper> item : params.stringParams.entrySet())
				{
					sb.append("--");
					sb.append(accept);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"");
					sb.append(item.getKey());
					sb.append("\"");
					sb.append("\r\n");

					//head
					Set<Map.Entry<String, String>> headers = item.getValue().headers.entrySet();
					for(Map.Entry<String, String> entry : headers)
					{
						// Key and value are joined with nothing between them, so each header key
						// must carry its own colon and space.
						String str = entry.getKey() + entry.getValue() + "\r\n";
						sb.append(str);
					}
					sb.append("\r\n");
					sb.append(item.getValue().value);

					dataOS.write(sb.toString().getBytes(charset));
					dataOS.write("\r\n".getBytes(charset));//数据分割线，加在每个参数之后
					// Emptying the builder lets the next part start fresh.
					sb.delete(0, sb.length());
				}

				Set<Map.Entry<String, HttpParams.FileWrapper>> set1 = params.fileParams.entrySet();
				for(Map.Entry<String, HttpParams.FileWrapper> item : set1)
				{
					File f = new File(item.getValue().filePath);
					FileInputStream is = null;


					// A file that cannot be opened is skipped without error, and the request goes
					// out without that part.
					try
					{
						is = new FileInputStream(f);
					}catch(Exception e){}

					// 文件打不开时跳过
					if(is == null){ continue; }


					sb.append("--");
					sb.append(accept);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;name=\"");//form-data 是固定的，name是参数的名，不固定，filename是文件名，不固定
					sb.append(item.getKey());
					sb.append("\";filename=\"");
					sb.append(item.getValue().fileName);//name是文件的表单key，filename是文件的原始名称
					// Content-Type falls back to application/octet-stream when the wrapper's type
					// is null or empty.
					if(item.getValue().contentType != null && !StringUtils.isEmpty(item.getValue().contentType))
					{
						sb.append("\"");
						sb.append("\r\n");
						sb.append("Content-Type:");
						sb.append(item.getValue().contentType);
						sb.append("\r\n\r\n");
					}else
					{
						sb.append("\"");
						sb.append("\r\n");
						sb.append("Content-Type:");
						sb.append("application/octet-stream");
						sb.append("\r\n\r\n");
					}

					byte[] data = sb.toString().getBytes(charset);
					try
					{
						dataOS.write(data);//发送表单字段数据

						DataInputStream inputStream = new DataInputStream(is);
						in = inputStream;
						int bytes = 0;
						// totalBytes is read once from available() before any reading, and every
						// progress call passes it unchanged.
						long totalBytes = inputStream.available();
						int uploaded = 0;

						// 每次读取10240字节
						byte[] buffer = new byte[10 * 1024];

						while ((bytes = inputStream.read(buffer)) != -1)
						{
							// Progress is reported before the chunk's bytes are added, so each
							// call shows the count from before that chunk, and the call after the
							// loop gives the final count. Example: a 25 KiB file gives calls at 0,
							// 10 and 20 KiB, then 25 KiB.
							if(uploadProgress != null)
							{
								uploadProgress.onProgress(totalBytes, uploaded);
							}
							uploaded = uploaded + bytes;

							dataOS.write(buffer, 0, bytes);
						}

						if(uploadProgress != null)
						{
							uploadProgress.onProgress(totalBytes, uploaded);
						}

						dataOS.write("\r\n".getBytes(charset));//数据分割线，加在每个参数之后

						sb.delete(0, sb.length());
					}catch(Exception e)
					{
						// A write failure is logged and rethrown, which aborts the whole body. The
						// finally block still closes this file's stream.
						PLog.log("HttpURLConnection", "Exception=>" + e);
						throw e;
					}finally
					{
						try { is.close(); } catch(Exception ignored) {}
					}
				}

				//发送数据结束标志数据
				dataOS.write(end_data);
				dataOS.flush();
			}finally
			{
				// Closes the request stream and the data stream of the last file read. Closing the
				// request stream ends the chunked body before the connection is returned.
				FileUtils.close(dataOS, in);
			}
		}
		// For a GET nothing has been sent yet, and the caller's first read connects.
		return conn;
	}

}
