package cn.garmevio.http.download;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that tells its listener how many bytes of it were written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity
{
	public interface CustomProgressListener
	{
		void transferred(long num);
	}

	private final CustomProgressListener listener;

	public CustomMultiPartEntity(CustomProgressListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(new FilterOutputStream(out)
		{
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
				transferred += len;
				if(listener != null)
				{
					listener.transferred(transferred);
				}
			}

			@Override
			public void write(int b) throws IOException
			{
				out.write(b);
				transferred++;
				if(listener != null)
				{
					listener.transferred(transferred);
				}
			}
		});
	}
}
