/*
 * Keeps one trail of steps joined by "-->": appendRecord with mode true extends it and mode false
 * starts over with str. Empty strings add nothing, so appending "a" and then "b" gives "a-->b".
 */
package cn.garmevio.config;

import android.text.TextUtils;

public class RecordOperate
{
	private static String record = "";

	public static void appendRecord( String str, boolean mode )
	{
		if( record == null || !mode )
		{
			record = "";
		}
		if( !TextUtils.isEmpty( str ) )
		{
			if( !TextUtils.isEmpty( record ) )
			{
				record = record + "-->" + str;
			}
			else
			{
				record = str;
			}
		}
	}

	public static void clearRecord()
	{
		record = "";
	}

	public static String getRecord()
	{
		return record;
	}
}
