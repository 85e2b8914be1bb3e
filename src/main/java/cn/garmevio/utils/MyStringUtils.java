package cn.garmevio.utils;

/**
 * Tidies numbers read from template and resource files before they are parsed.
 */
public class MyStringUtils
{
	/** The text without any spaces, tabs or line breaks: " 12 " gives "12". */
	public static String removeSpaces(String text)
	{
		return text == null ? null : text.replaceAll("\\s", "");
	}

	/** The integer part: a leading minus and the digits before any '.', e.g. " -12.5" gives "-12". */
	public static String toIntegerString(String text)
	{
		if(text == null)
		{
			return null;
		}
		String s = removeSpaces(text);
		int dot = s.indexOf('.');
		if(dot >= 0)
		{
			s = s.substring(0, dot);
		}
		boolean negative = s.startsWith("-");
		String digits = s.replaceAll("[^0-9]", "");
		return negative ? "-" + digits : digits;
	}

	public static String cleanNumber(String text)
	{
		return toIntegerString(text);
	}

	/** The digits only: "2016-05-01" gives "20160501". */
	public static String toNumberString(String text)
	{
		return text == null ? null : text.replaceAll("[^0-9]", "");
	}

	public static String getNumberText(String text)
	{
		return toNumberString(text);
	}

	/** Reads app_code as UtilsIni.encodeAppCode writes it (the number as text). */
	public static String decodeAppCode(String text)
	{
		return toNumberString(text);
	}
}
