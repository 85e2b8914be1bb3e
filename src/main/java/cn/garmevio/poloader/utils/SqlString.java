package cn.garmevio.poloader.utils;

import android.database.DatabaseUtils;

/**
 * Values written into the DAOs' SQL text as literals.
 */
public class SqlString
{
	public static String fromInt(int value)
	{
		return String.valueOf(value);
	}

	/** A quoted string literal, quotes inside it doubled. */
	public static String fromString(String value)
	{
		return DatabaseUtils.sqlEscapeString(value);
	}
}
