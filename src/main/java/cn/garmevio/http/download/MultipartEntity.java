package cn.garmevio.http.download;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A multipart/form-data body built from HttpParams: text fields and file streams.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity
{
	public void addPart(String key, HttpParams.DocWrapper doc)
	{
		addPart(key, new StringBody(doc.value, ContentType.create("text/plain", Charset.forName("UTF-8"))));
	}

	/**
	 * last marks the final part; the closing boundary is written with the body, so it needs no
	 * handling here.
	 */
	public void addPart(String key, String fileName, InputStream in, String contentType, boolean last)
	{
		addPart(key, new InputStreamBody(in, ContentType.create(contentType), fileName));
	}

	public void addPart(String key, String fileName, InputStream in, boolean last)
	{
		addPart(key, new InputStreamBody(in, ContentType.DEFAULT_BINARY, fileName));
	}
}
