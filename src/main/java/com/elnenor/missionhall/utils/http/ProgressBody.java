/*
 * Wraps OkHttp request and response bodies so the bytes passing through them are counted and
 * reported to a ProgressCallback on a Handler's thread. ProgressRequestBody counts writes to the
 * outgoing sink, and ProgressResponseBody counts reads from the incoming source. Both pass
 * contentType and contentLength through from the wrapped body. Progress is posted only when both
 * handler and callback are non-null.
 */
package com.elnenor.missionhall.utils.http;

import android.os.Handler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Description：有进度监听的req和resp<br>
 */
public class ProgressBody {

    /**
     * request 上传文件用
     */
    public static final class ProgressRequestBody extends RequestBody {

        private RequestBody requestBody;
        private BufferedSink bufferedSink;
        private OkHttpUICallback.ProgressCallback progressCallback;
        private Handler handler;

        public ProgressRequestBody(RequestBody requestBody, OkHttpUICallback.ProgressCallback progressCallback, Handler handler) {
            this.requestBody = requestBody;
            this.progressCallback = progressCallback;
            this.handler = handler;
        }

        @Override
        public long contentLength() throws IOException {

            // -1 means the wrapped body's length is unknown; upload progress then never reports
            // done.
            return requestBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Built for each write, so all body bytes must pass through this wrapper for the count
            // to be right.
            bufferedSink = Okio.buffer(wrapSink(sink));
            // The wrapped body writes into the counting sink, and flush pushes the remaining
            // buffered bytes through it, producing the final counts.
            requestBody.writeTo(bufferedSink);
            //刷新之后会上传
            bufferedSink.flush();
        }

        /**
         * Each call builds a new counting sink, so a repeated writeTo starts again from zero.
         */
        private Sink wrapSink(Sink delegate) {
            return new ForwardingSink(delegate) {
                // Running total of bytes written through this sink; the total length is cached
                // after the first counted write.
                long bytesWritten = 0L;
                long totalLength = 0L;

                /**
                 * @param source    buffer
                 * @param byteCount 当前写入的字节数
                 * @throws IOException
                 */
                @Override
                public void write(Buffer source, final long byteCount) throws IOException {

                    // Counts only after delegating, so a write that throws is never counted.
                    super.write(source, byteCount);

                    if (handler != null && progressCallback != null) {
                        // contentLength is fetched on the first counted write and reused after
                        // that.
                        if (totalLength == 0) {
                            totalLength = contentLength();
                        }
                        bytesWritten += byteCount;
                        // Posted to handler so the callback runs on the handler's thread.
                        final long current = bytesWritten;
                        final long total = totalLength;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressCallback.onProgress(current, total, (current == total));
                            }
                        });
                    }


                }
            };
        }

    }


    /**
     * Download progress is reported as the consumer reads the body, not as bytes arrive from the
     * network.
     */
    public static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        /**
         * 包装后的 source，读取时统计已读取的字节数
         */
        private BufferedSource bufferedSource;
        OkHttpUICallback.ProgressCallback progressCallback;
        Handler handler;

        public ProgressResponseBody(ResponseBody responseBody, OkHttpUICallback.ProgressCallback progressCallback, Handler handler) {
            this.responseBody = responseBody;
            this.progressCallback = progressCallback;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so every reader shares one counting source and the count runs
            // on across calls.
            if (bufferedSource == null) {
                //做了一层包装
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        /**
         * Wraps the raw source so that every read also posts a progress update.
         */
        private Source wrapSource(Source delegate) {
            return new ForwardingSource(delegate) {
                // Total bytes read so far; it is not reset between reads.
                long bytesRead = 0;

                /**
                 * @param sink      buffer
                 * @param byteCount 本次最多读取的字节数
                 * @return 本次读取的字节数：返回-1代表读取完成
                 * @throws IOException
                 */
                @Override
                public long read(final Buffer sink, final long byteCount) throws IOException {
                    // read如果等于-1表示读取完成

                    final long read = super.read(sink, byteCount);

                    // -1 marks the end of the stream and adds nothing to the count, and that last
                    // read posts done as true.
                    if (handler != null && progressCallback != null) {
                        //记录当前读取的总字节数
                        bytesRead += read != -1 ? read : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // bytesRead is read when the runnable runs, so it may already
                                // include later reads; contentLength is -1 when the length is
                                // unknown.
                                progressCallback.onProgress(bytesRead, ProgressResponseBody.this.contentLength(), (read == -1));
                            }
                        });

                    }

                    // Returns the delegate's count unchanged, so readers see normal source
                    // behaviour.
                    return read;
                }
            };
        }
    }

}
