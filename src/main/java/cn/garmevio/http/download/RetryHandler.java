package cn.garmevio.http.download;

import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Retries a request that failed before an answer came, at most three times, but not when the
 * host is unknown, the TLS handshake failed or the socket timed out: with the given timeout (ms)
 * set on the client, a timed-out request would only wait that long again. A timeout of 0 turns
 * retrying off.
 */
public class RetryHandler extends DefaultHttpRequestRetryHandler
{
	public RetryHandler(int timeout)
	{
		super(timeout > 0 ? 3 : 0, true, java.util.Arrays.asList(InterruptedIOException.class, UnknownHostException.class, SSLException.class));
	}
}
