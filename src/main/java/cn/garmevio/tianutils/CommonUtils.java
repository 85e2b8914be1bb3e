package cn.garmevio.tianutils;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import cn.garmevio.utils.MD5Utils;

public class CommonUtils
{
	/** The text's digest ("MD5", "SHA-1", ...) as lower-case hex; null when it can't be made. */
	public static String encrypt(String algorithm, String text)
	{
		if(text == null)
		{
			return null;
		}
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return MD5Utils.toHexString(md.digest(text.getBytes("UTF-8"))).toLowerCase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String digest(String algorithm, String text)
	{
		return encrypt(algorithm, text);
	}

	public static String getDigest(String algorithm, String text)
	{
		return encrypt(algorithm, text);
	}

	/** All bytes of the stream; null on a read error. */
	public static byte[] readStream(InputStream in)
	{
		if(in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void disableHardwareAcceleration(View view)
	{
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void enableHardwareAcceleration(View view)
	{
		view.setLayerType(View.LAYER_TYPE_NONE, null);
	}
}
