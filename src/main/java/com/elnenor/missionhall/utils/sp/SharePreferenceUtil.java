/*
 * Saves and reads single values in the app's private preferences file "missionhallsp". The runtime
 * class of the value (or of the default, when reading) picks the typed editor call or getter. A
 * value of any other type writes nothing, though the commit still runs, and reading with a default
 * of any other type returns null.
 */
package com.elnenor.missionhall.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil
{
	// 存储共享参数
	public static void putSharedValue(Context context, String key, Object value)
	{
		// A null value throws NullPointerException here, before anything is written.
		String s = value.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("missionhallsp",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("Integer".equals(s))
		{
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(s))
		{
			editor.putBoolean(key, (Boolean) value);
		} else if ("String".equals(s))
		{
			editor.putString(key, (String) value);
		} else if ("Float".equals(s))
		{
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(s))
		{
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		editor.commit();
	}

	// 获取共享参数
	public static Object getSharedValue(Context context, String key, Object defValue)
	{
		// The default's type decides which getter runs, so it must match the type the key was
		// stored with, or the preferences getter throws ClassCastException.
		String s = defValue.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(
				"missionhallsp", Context.MODE_PRIVATE);
		if ("Integer".equals(s))
		{
			return sp.getInt(key, (Integer) defValue);
		} else if ("Boolean".equals(s))
		{
			return sp.getBoolean(key, (Boolean) defValue);
		} else if ("String".equals(s))
		{
			return sp.getString(key, (String) defValue);
		} else if ("Float".equals(s))
		{
			return sp.getFloat(key, (Float) defValue);
		} else if ("Long".equals(s))
		{
			return sp.getLong(key, (Long) defValue);
		}
		return null;
	}
}
