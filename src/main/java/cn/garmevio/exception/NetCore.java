/*
 * Sends HTTP POST requests through one lazily built Apache HttpClient and returns the status code
 * and body as a NetMsg. post holds the instance lock, gets the client from getClient, lets
 * buildBody choose a URL-encoded or multipart body, wraps the bytes in an entity and executes it.
 * createClient sets up HTTP and HTTPS schemes, pool limits, the timeouts from the static fields
 * and a proxy-aware route planner. release shuts the pool down, and a later getClient call builds
 * a new client.
 */
package cn.garmevio.exception;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.net.URLEncoder;
import java.net.ProxySelector;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class NetCore
{
	/**
	 * Serializes whole post calls, so one NetCore sends one request at a time even though the pool
	 * allows several connections.
	 */
	protected final Object lock = new Object();
	/**
	 * Built on the first getClient call and cleared by release.
	 */
	protected HttpClient client;

	protected Context context;

	/**
	 * These static settings are read when createClient runs, so changing them affects only clients
	 * built afterwards; buildUrlEncodedBody also reads soTimeout for each request.
	 */
	public static int connectTimeout = 5000;
	public static int soTimeout = 5000;
	public static int maxConnectionsPerRoute = 4;
	public static int maxTotalConnections = 4;

	public NetCore(Context context)
	{
		this.context = context;
	}

	/**
	 * Errors from execute are printed and swallowed, and the caller then gets the NetMsg defaults:
	 * statusCode -1 and a null body. headers may be null.
	 */
	public NetMsg post(String url, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formDatas)
	{
		synchronized(lock)
		{
			HttpClient client = getClient();
			HttpPost post = new HttpPost(url);

			ByteArrayOutputStream bytes = buildBody(post, headers, params, formDatas);
			// The whole body, including any file contents, is held in memory before sending.
			post.setEntity(new ByteArrayEntity(bytes.toByteArray()));
			NetMsg netMsg = new NetMsg();
			try
			{
				HttpResponse response = client.execute(post);
				if(response.getEntity() != null)
				{
					netMsg.body = EntityUtils.toString(response.getEntity());
				}
				if(response.getStatusLine() != null)
				{
					netMsg.statusCode = response.getStatusLine().getStatusCode();
				}
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// abort runs on success and on failure, so the connection used for this request is
				// released before the lock is dropped.
				post.abort();
			}
			return netMsg;
		}
	}

	public NetMsg post(String url, List<NameValuePair> params, List<FormData> formDatas)
	{
		return post(url, null, params, formDatas);
	}

	/**
	 * Multipart is chosen only when at least one FormData is given. With a null or empty list, the
	 * form data is ignored and params are sent URL-encoded.
	 */
	protected ByteArrayOutputStream buildBody(HttpPost post, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formDatas)
	{
		ByteArrayOutputStream re = null;
		if(formDatas != null && formDatas.size() > 0)
		{
			re = buildMultipartBody(post, headers, params, formDatas);
		}
		else
		{
			re = buildUrlEncodedBody(post, headers, params);
		}
		return re;
	}

	protected ByteArrayOutputStream buildUrlEncodedBody(HttpPost post, List<NameValuePair> headers, List<NameValuePair> params)
	{
		// Copies the socket timeout onto this request's own parameters.
		post.getParams().setParameter("http.socket.timeout", soTimeout);
		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// Caller headers are set after the defaults, so a caller's Content-Type or Charset
		// replaces them. setHeader keeps only the last value for a repeated name.
		if(headers != null)
		{
			for(NameValuePair item : headers)
			{
				post.setHeader(item.getName(), item.getValue());
			}
		}
		// Starts with 5 KB of capacity and grows as needed; null params leave the body empty.
		ByteArrayOutputStream re = new ByteArrayOutputStream(1024 * 5);
		if(params != null)
		{
			StringBuilder builder = new StringBuilder();
			int i = 0;
			for(NameValuePair temp : params)
			{
				if(i != 0)
				{
					builder.append("&");
				}
				// Names and values are URL-encoded as UTF-8, then joined. For example, a=1 and b=2 give
				// "a=1&b=2".
				builder.append(encodeFormPart(temp.getName()) + "=" + encodeFormPart(temp.getValue()));
				i++;
			}
			try
			{
				// URLEncoder output is plain ASCII, so the platform default charset used by
				// getBytes does not change these bytes.
				re.write(builder.toString().getBytes());
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * String.valueOf turns a null name or value into the text "null" before encoding. UTF-8 is a
	 * charset every Java runtime must support, so the catch is not expected to run.
	 */
	private static String encodeFormPart(String s)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	protected ByteArrayOutputStream buildMultipartBody(HttpPost post, List<NameValuePair> headers, List<NameValuePair> params, List<FormData> formDatas)
	{
		// A fresh random boundary for each request makes it unlikely to appear inside any part's
		// content.
		String MPBoundary = UUID.randomUUID().toString();
		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "multipart/form-data; boundary=" + MPBoundary);
		if(headers != null)
		{
			for(NameValuePair item : headers)
			{
				post.setHeader(item.getName(), item.getValue());
			}
		}

		ByteArrayOutputStream re = new ByteArrayOutputStream(1024 * 80);

		if(params != null)
		{
			StringBuilder builder = new StringBuilder();
			// Each param becomes its own part: a boundary line, a disposition header, a blank
			// line, then the raw value and a CRLF.
			for(NameValuePair temp : params)
			{
				builder.append("--");
				builder.append(MPBoundary);
				builder.append("\r\n");
				builder.append("Content-Disposition: form-data; name=\"" + temp.getName() + "\"\r\n\r\n");
				builder.append(temp.getValue() + "\r\n");
			}
			try
			{
				re.write(builder.toString().getBytes());
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		if(formDatas != null)
		{
			for(FormData item : formDatas)
			{
				// A FormData whose content is null is skipped, so no part is written for it.
				if(item.content != null)
				{
					StringBuilder builder = new StringBuilder();
					builder.append("--");
					builder.append(MPBoundary);
					builder.append("\r\n");
					builder.append("Content-Disposition: form-data; name=\"" + item.name + "\"; filename=\"" + item.fileName + "\"\r\n");
					builder.append("Content-Type: " + item.mimeType + "\r\n\r\n");

					try
					{
						re.write(builder.toString().getBytes());
						// A byte[] is written as is and a String is treated as a file path. Any
						// other type, or a path to a file that does not exist, still produces the
						// part headers with an empty body.
						if(item.content instanceof byte[])
						{
							re.write((byte[])item.content);
						}
						else if(item.content instanceof String)
						{
							File file = new File((String)item.content);
							if(file != null && file.exists())
							{
								//read the file
								byte[] buf = new byte[1024];
								FileInputStream inp = null;
								try
								{
									inp = new FileInputStream(file);
									// Copies the file in 1 KB chunks until read returns -1.
									for(int byteRead = inp.read(buf); byteRead != -1; byteRead = inp.read(buf))
									{
										re.write(buf, 0, byteRead);
									}
								}
								catch(Throwable ex)
								{
									ex.printStackTrace();
								}
								finally
								{
									if(inp != null)
									{
										inp.close();
									}
								}
							}
						}

						// The CRLF ends the part's data before the next boundary line.
						re.write("\r\n".getBytes());
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		try
		{
			// The closing delimiter ends with "--" and is always written, so a call with no parts
			// yields a body holding just this line.
			re.write(("--" + MPBoundary + "--\r\n").getBytes());
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}

		return re;
	}

	/**
	 * Synchronized on the instance, which is a different monitor from lock.
	 */
	public synchronized HttpClient getClient()
	{
		if(client == null)
		{
			client = createClient(context);
		}
		return client;
	}

	/**
	 * If any step in the try block fails, schemeRegistry stays null and the client falls back to
	 * DefaultHttpClient(params) with its default connection manager.
	 */
	protected HttpClient createClient(Context context)
	{
		SchemeRegistry schemeRegistry = null;
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// An empty key store only satisfies the superclass constructor; handshakes go through
			// MySSLSocketFactory's own SSLContext.
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new MySSLSocketFactory(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", socketFactory, 443));
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			schemeRegistry = null;
		}

		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, maxTotalConnections);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(maxConnectionsPerRoute);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Expect-continue is off, so the body is sent with the headers without waiting for a 100
		// response.
		HttpProtocolParams.setUseExpectContinue(params, false);

		ThreadSafeClientConnManager connManager = null;
		if(schemeRegistry != null)
		{
			connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		}

		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		HttpClientParams.setCookiePolicy(params, "compatibility");

		HttpClient customerHttpClient = null;
		if(connManager == null)
		{
			customerHttpClient = new DefaultHttpClient(params);
		}
		else
		{
			customerHttpClient = new DefaultHttpClient(connManager, params);
		}
		// Android's own Apache client takes the system's proxy; the library's is told to, as there.
		((DefaultHttpClient)customerHttpClient).setRoutePlanner(new ProxySelectorRoutePlanner(customerHttpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

		return customerHttpClient;
	}

	/**
	 * Also drops the context; the pool is shut down only if a client was built.
	 */
	public synchronized void release()
	{
		if(client != null)
		{
			client.getConnectionManager().shutdown();
			client = null;
		}
		context = null;
	}

	/**
	 * statusCode stays -1 when no status line was received, for example after a failed request.
	 */
	public static class NetMsg
	{
		public int statusCode = -1;
		public String body = null;
	}

	/**
	 * content is either a byte[] written directly or a String file path read at send time.
	 */
	public static class FormData
	{
		public String name = "";
		public String fileName = "";
		public Object content = null;
		public String mimeType = "application/octet-stream";
	}

	/**
	 * Creates sockets from its own TLS SSLContext instead of the superclass's, and checks each
	 * host with the verifier set in createClient.
	 */
	protected class MySSLSocketFactory extends SSLSocketFactory
	{
		/**
		 * Declared by the constructor's NoSuchAlgorithmException if the platform lacks TLS.
		 */
		protected SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);

			// system default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException
		{
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
		{
			SSLSocket sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// verify throws an IOException when the peer certificate does not match host.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket connectSocket(Socket socket, String host, int port, InetAddress inetAddress, int localport, HttpParams httpParams) throws IOException
		{
			// Timeouts come from the parameters passed for this connection.
			int connTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
			int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			// Reuses the given socket, or makes an unconnected one from sslContext.
			SSLSocket sslsock = (SSLSocket)((socket != null) ? socket : createSocket());

			// Binds only when a local address or a positive port is asked for. A negative port is
			// then turned into 0, so -1 lets the system pick a port.
			if(inetAddress != null || localport > 0)
			{
				// we need to bind explicitly
				if(localport < 0)
				{
					localport = 0; // indicates "any"
				}
				InetSocketAddress isa = new InetSocketAddress(inetAddress, localport);
				sslsock.bind(isa);
			}

			sslsock.connect(remoteAddress, connTimeout);
			sslsock.setSoTimeout(soTimeout);
			try
			{
				getHostnameVerifier().verify(host, sslsock);
			}
			catch(IOException ex)
			{
				// Closing here keeps a socket that failed verification from reaching the caller.
				sslsock.close();
				throw ex;
			}
			return sslsock;

		}
	}
}
