package cn.garmevio.exception;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches a crash of any thread: sends its stack trace to the error server (UploadTask, waiting
 * at most a few seconds), then hands the crash on to the handler that was set before.
 */
public class CaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final long UPLOAD_WAIT_MS = 3000;

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public void init(Context context)
	{
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		if(previous instanceof CaughtExceptionHandler)
		{
			// started again (a new Application): replace the old one rather than report twice
			previous = ((CaughtExceptionHandler)previous).previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.flush();

			UploadTask task = new UploadTask();
			task.context = context;
			task.content = text.toString();
			Thread upload = new Thread(task, "UploadException");
			upload.start();
			upload.join(UPLOAD_WAIT_MS);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(previous != null)
		{
			previous.uncaughtException(thread, ex);
		}
	}
}
