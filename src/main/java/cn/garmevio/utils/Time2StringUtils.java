package cn.garmevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A template text whose textType is a date pattern (e.g. "yyyy.MM.dd" or "HH:mm") shows the
 * current date or time in that pattern.
 */
public class Time2StringUtils
{
	/** The current time in the pattern, or null when the text type is not a date pattern. */
	public static String getTimeText(String textType)
	{
		if(textType == null || !textType.matches(".*[yMdHhmE].*"))
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(textType, Locale.getDefault()).format(new Date());
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}

	public static String getTimeString(String textType)
	{
		return getTimeText(textType);
	}

	public static String formatTime(String textType)
	{
		return getTimeText(textType);
	}

	public static String toTimeString(String textType)
	{
		return getTimeText(textType);
	}

	public static String format(String textType)
	{
		return getTimeText(textType);
	}
}
