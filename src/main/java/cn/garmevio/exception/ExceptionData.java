package cn.garmevio.exception;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.garmevio.utils.Utils;

/**
 * The error report sent to the error server: an XML file with the app, system and phone, and
 * the error text.
 */
class ExceptionData
{
	/** Writes the report to the app's cache folder; returns its path, or null when it can't be written. */
	static String getXml(Context context, String content)
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error>\n");
		item(xml, "package", context.getPackageName());
		item(xml, "app_ver", Utils.getAppVersionName(context));
		item(xml, "os_ver", Build.VERSION.RELEASE);
		item(xml, "model", Build.MODEL);
		item(xml, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		item(xml, "content", content);
		xml.append("</error>\n");

		File file = new File(context.getCacheDir(), "exception.xml");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			out.write(xml.toString().getBytes("UTF-8"));
			return file.getAbsolutePath();
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private static void item(StringBuilder xml, String name, String value)
	{
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
	}
}
