/*
 * Works out calendar values with java.util.Calendar in the device's default time zone and locale:
 * month lengths, week counts, weekdays, today's date and formatted timestamps. Months go in and
 * come out 1-based and are converted to Calendar's 0-based MONTH inside. Each method builds its
 * own Calendar, so no state is shared between calls.
 */
package cn.garmevio.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历工具类
 */

public class CalendarUtils {

	/**
	 * 根据年月，获取到该月的结束日期
	 * ex: 2023, 10 则返回 "2023-10-31", 2024, 8 则返回 "2024-8-31"
	 */
	public static String getMonthEndDate(int year, int month) {

		Log.d("CalendarUtils", "endTime = " + year + "-" + month + "-" + +getDaysInMonth(year, month));
		// Month and day are not zero-padded, and the day comes from getDaysInMonth, so (2024, 2)
		// gives "2024-2-29".
		return year + "-" + month + "-" + +getDaysInMonth(year, month);
	}

	/**
	 * 格式化时间戳
	 */
	public static String formatTimestamp(Long timestamp, String pattern) {

		// timestamp is in seconds and is multiplied by 1000 below; a null timestamp throws while
		// unboxing here, and 0 or an empty pattern yields null.
		if (timestamp == 0 || TextUtils.isEmpty(pattern)) {
			return null;
		}
		// 创建一个格式化日期时间的格式化对象
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// 将时间戳转换为Date对象
		long ts = Long.valueOf(timestamp);
		Date date = new Date(ts * 1000);
		// 返回格式化后的日期时间字符串
		return sdf.format(date);
	}

	public static Integer getYear() {

		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	public static Integer getMonth() {

		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static Integer getDay() {

		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DATE);
	}

	public static String getToday() {

		// Pads month and day to two digits, e.g. March 5 2024 gives "2024-03-05".
		return getYear() + "-" +
				(getMonth() < 10 ? "0" + getMonth() : getMonth()) + "-" +
				(getDay() < 10 ? "0" + getDay() : getDay());
	}

	public static Integer getWeekCountOfMonth(int year, int month) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		// Day 1 is set last, so the computed date stays inside the requested month whatever
		// today's day number is.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The count follows the locale's first day of week and minimal days in the first week, so
		// the same month can give 5 or 6.
		return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
	}

	public static Integer getDaysInMonth(int year, int month) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static Integer getDayOfWeek(int year, int month, int day) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0 for Sunday up to
		// 6 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
