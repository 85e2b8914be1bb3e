/*
 * Thread that sends one multipart POST with Apache HttpClient and reports each stage to an
 * HttpCallBack on the main thread. The constructor turns HttpParams into form parts and queues the
 * start event. run builds its own client, uploads through a CustomMultiPartEntity whose listener
 * emits progress, and reads the whole reply as a string. It then queues success (status 200 only)
 * and response, or an error on any exception, and finally a finish event. Every callback call goes
 * through a Handler bound to the main Looper, so listeners run on the UI thread whatever thread
 * constructs or runs the post.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.FormBodyPart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends Thread{

    private final static String TAG =  HttpMultipartPost.class.getSimpleName();

    private HttpConfig config;
    private HttpParams params;
    /**
     * Stays -1 when the request fails before a status line arrives, and that -1 is what onError
     * receives.
     */
    private int responseCode =-1;
    private String responseBody = "";
    private HttpCallBack callBack = null;
    private String url;
    private HttpConnect.Method method;
    /**
     * Filled once in the constructor and read by run; string parts come first, then file parts.
     */
    List<FormBodyPart> formParts = new ArrayList<FormBodyPart>();

    /**
     * Set in run from the finished entity before the upload starts, so every progress event
     * carries the full body length.
     */
    private long totalSize;
    private final String boundary = UUID.randomUUID().toString();

    private final int msgSuccess = 1;
    private final int msgResponse = 2;
    private final int msgException = 3;
    private final int msgFinish = 4;
    private final int msgConnected = 5;
    private final int msgProgress = 6;
    private final int msgStart = 7;

    /**
     * Builds the multipart form parts from the given parameters.
     *
     * @param method     request method
     * @param url        request URL
     * @param config     connection settings
     * @param httpParams string and file parameters to send
     * @param callBack   receives progress and results on the main thread, may be null
     */
    @SuppressWarnings("all")
    public HttpMultipartPost(HttpConnect.Method method, String url, HttpConfig config, HttpParams httpParams, HttpCallBack callBack) {
        this.method = method;
        this.url = url;
        this.config = config;
        this.params = httpParams;

        this.callBack = callBack;

        // httpParams must be non-null because its maps are read here; HttpConnect.post checks this
        // before constructing. A string part whose charset is rejected is skipped and the rest are
        // still sent.
        for(Map.Entry<String, HttpParams.DocWrapper> entry: params.stringParams.entrySet()) {
            try {
                FormBodyPart part = new FormBodyPart(entry.getKey(), new StringBody(entry.getValue().value, Charset.forName("UTF-8")));
                formParts.add(part);
            } catch (UnsupportedEncodingException e) {
                continue;
            }
        }

        for(Map.Entry<String, HttpParams.FileWrapper> entry: params.fileParams.entrySet()) {
            String fileName = entry.getValue().filePath;
            String key = entry.getKey();
            String mime = entry.getValue().contentType;
            // A null or empty content type becomes application/octet-stream; HttpParams.putFile
            // always stores null, so its files go out with that type.
            if (mime == null || mime.length() == 0) {
                mime = "application/octet-stream";
            }
            // The file is only wrapped here; its bytes are read while the request body is written
            // in run.
            FormBodyPart part = new FormBodyPart(key, new FileBody(new File(fileName), mime));
            formParts.add(part);
        }

        if (this.callBack != null) {
            // Sent from the constructing thread before start, so onStart is queued ahead of every
            // message run posts.
            handler.obtainMessage(msgStart).sendToTarget();
        }
    }

    @Override
    public void run() {
        // Parameters, connection manager and client are built anew for each run and shut down in
        // the finally block.
        BasicHttpParams params = new BasicHttpParams();
        // config.timeout serves three limits: the wait for a pooled connection, the socket read
        // and the connect.
        ConnManagerParams.setTimeout(params, this.config.timeout);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(this.config.maxConnections));
        ConnManagerParams.setMaxTotalConnections(params, this.config.maxConnections);

        HttpConnectionParams.setSoTimeout(params, this.config.timeout);
        HttpConnectionParams.setConnectionTimeout(params, this.config.timeout);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, this.config.socketBufferSize);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, "POCO");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        SyncBasicHttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        AbstractHttpClient client = new DefaultHttpClient(cm, params);
        // Android's own Apache client takes the system's proxy; the library's is told to, as there.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));

        // Asks for gzip unless the header is already set, then adds every header from config;
        // addHeader appends, so a name present twice is sent twice.
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }

                for (Map.Entry<String, String> header : config.headers.entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        });

        // A reply whose Content-Encoding lists gzip is wrapped in InflatingEntity, so
        // EntityUtils.toString below reads decompressed text.
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new InflatingEntity(response.getEntity()));
                            break;
                        }
                    }
                }
            }
        });

        client.setHttpRequestRetryHandler(new RetryHandler(this.config.timeout));
        HttpPost request = new HttpPost(this.url);

        try {
            CustomMultiPartEntity entity =  new CustomMultiPartEntity(new CustomMultiPartEntity.CustomProgressListener() {
                @Override
                public void transferred(long num) {
                    // Order is [total, sent], matching onProgress(contentLength, progress).
                    long[] pro = {totalSize,num};
                    Log.i(TAG,"总字节"+totalSize);
                    Log.i(TAG,"上传了字节"+num);
                    handler.obtainMessage(msgProgress, pro).sendToTarget();
                }
            });

            if(formParts != null && formParts.size() > 0){
                for(FormBodyPart part : formParts ){
                    entity.addPart(part);
                }
            }
            // Read after all parts are added, since the length depends on every part.
            totalSize = entity.getContentLength();
            Log.i(TAG,"totalSize=>"+totalSize);
            request.setEntity(entity);
            HttpResponse httpResponse = client.execute(request, httpContext);
            StatusLine statusLine = httpResponse.getStatusLine();
            responseCode = statusLine.getStatusCode();
            // The whole body is read into memory; EntityUtils uses the entity's charset, or
            // ISO-8859-1 when none is given.
            String responseBody = EntityUtils.toString(httpResponse.getEntity());
            this.responseBody = responseBody;
            // A 200 reply queues success and then response; the default onResponse ignores 200.
            // For example, 404 skips this branch, and onResponse(404, body) calls onError with
            // "HTTP 404".
            if(statusLine.getStatusCode() == 200){
                Log.i(TAG, "res=>"+responseBody);
                handler.obtainMessage(msgSuccess, new Object[]{responseBody}).sendToTarget();
            }

            handler.obtainMessage(msgResponse, new Object[]{Integer.valueOf(responseCode),responseBody}).sendToTarget();

        } catch (Exception e) {
            // The real body is replaced by fixed text; responseCode is -1 if no status arrived, or
            // the real code if reading the body failed.
            responseBody = "post failed!";
            handler.obtainMessage(msgException, new Object[]{e,Integer.valueOf(responseCode),responseBody}).sendToTarget();
        } finally {
            // Runs on success and failure alike, releasing the connections of this request's own
            // manager.
            cm.shutdown();
        }
        // Finish is queued last, after success and response or after the error, and only when a
        // callback was given.
        if (callBack != null) {
            handler.obtainMessage(msgFinish).sendToTarget();
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler exists when the
     * constructor posts the start message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case msgProgress:
                    if (callBack != null) {
                        long[] response = (long[]) msg.obj;
                        callBack.onProgress(response[0],response[1]);
                    }
                    break;
                case msgStart:
                    if (callBack != null) {
                        callBack.onStart();
                    }
                    break;
                case msgConnected:
                    callBack.onConnected((HttpURLConnection)msg.obj);
                    break;
                case msgFinish:
                    callBack.onFinish();
                    break;
                case msgException:
                    if (callBack != null) {
                        Object[] response = (Object[]) msg.obj;
                        callBack.onError((Throwable)response[0],(int)response[1],(String)response[2]);
                    }
                    break;
                case msgSuccess:
                    if (callBack != null) {
                        Object[] response = (Object[])msg.obj;
                        callBack.onSuccess((String)response[0]);
                    }
                    break;
                case msgResponse:
                    if (callBack != null) {
                        Object[] response = (Object[]) msg.obj;
                        callBack.onResponse((int) response[0], (String) response[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Decompresses the gzip stream on read; the length is reported as -1 because the inflated size
     * is not known in advance.
     */
    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }
}
