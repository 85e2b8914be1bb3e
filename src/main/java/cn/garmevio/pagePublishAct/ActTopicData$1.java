/*
 * Fetches the activity-topic list over HTTP GET and hands a successful body to
 * ActTopicData.parseTopics, with saving to the cache file enabled. The call blocks for up to the
 * connect and read timeouts, so it must run off the Android main thread, where network calls
 * throw. Failures are printed and otherwise ignored, leaving the current topics unchanged.
 */
package cn.garmevio.pagePublishAct;

import android.content.Context;
import android.util.Log;

import cn.garmevio.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;

final class ActTopicData$1 implements Runnable
{
	Context context;
	
	@Override
	public void run()
	{
		URL u = null;
		try
		{
			// Appends the current time in milliseconds as the query string, so every request URL
			// differs.
			String url = ActTopicData.apiUrl + "?" + new Date().getTime();
			u = new URL(url);
			Log.i(ActTopicData.tag, "url:"+url);
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}

		if(u != null)
		{
			HttpURLConnection conn = null;
			InputStream is = null;
			try
			{
				conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setDoInput(true);
				conn.connect();
				int code = conn.getResponseCode();
				// Only status 200 is parsed. Any other status ends the run without touching the
				// topics.
				if(code == 200)
				{
					is = conn.getInputStream();
					String content = FileUtils.readStream(is);
					ActTopicData.parseTopics(context, content, true);
				}
			}
			catch(ProtocolException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on success and on failure alike, closing the stream before disconnecting.
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				if(conn != null)
				{
					conn.disconnect();
				}
			}
		}
	}
}
