/*
 * Lays out one month as week rows of DateItem keyed 0, 1, 2 … in order, and can mark days that
 * have data or match a given entry. buildMonth places the days; buildMonthWithMarks adds the
 * visible and highlighted flags on top of that; pickDefaultWeek picks the row a week view shows
 * first.
 */
package cn.garmevio.pageTimeline.calendar;

import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarHelper
{

	/**
	 * A day becomes visible when its text equals the timeline of any entry in data, and
	 * highlighted when it equals info's timeline; both are exact string matches against the text
	 * buildMonth gives each item.
	 */
	public static Map<Integer, List<DateItem>> buildMonthWithMarks(int y, int x, List<TimeDataInfo> data, TimeDataInfo info) {
		Map<Integer, List<DateItem>> AllMonthItems = buildMonth(y, x);
		if(AllMonthItems != null && AllMonthItems.size() > 0){
			List<Integer> keys = new ArrayList<Integer>();  
			keys.addAll(AllMonthItems.keySet()); 
			for (int i = 0; i < keys.size(); i++) {
				List<DateItem> oneWeekItem = AllMonthItems.get(keys.get(i));
				for (int j = 0; j < oneWeekItem.size(); j++) {
					DateItem item = oneWeekItem.get(j);
					if (data != null && data.size() > 0) {
						for (int j2 = 0; j2 < data.size(); j2++) {
							if (item.getText().equals(data.get(j2).getTimeline())) {
								item.setVisible(true);
							}
						}
					}
					if (info != null && info.getTimeline().equals(item.getText())) {
						item.setHighlighted(true);
					}
				}
			}
		}
		return AllMonthItems;
	}
	
	public static Map<Integer, List<DateItem>> buildMonth(int y, int x)
	{
		int currentDay = CalendarUtils.getDay();
		int weeks = CalendarUtils.getWeekCountOfMonth(y, x);
		int days = CalendarUtils.getDaysInMonth(y, x);
		int firstDayOfWeek = CalendarUtils.getDayOfWeek(y, x, 1);
		Map<Integer, List<DateItem>> monthItems = new LinkedHashMap<Integer, List<DateItem>>();
		int index = 1;
		// The first row starts at column firstDayOfWeek and holds only 7 minus that many days;
		// after it h and firstDayOfWeek reset to 0 so later rows are full. With firstDayOfWeek 3
		// and 30 days: row 0 holds days 1-4 in columns 3-6, rows 1-3 days 5-25, row 4 days 26-30,
		// where index <= days ends the short last row.
		for(int w = 0, h = firstDayOfWeek; w < weeks; h = 0, firstDayOfWeek = 0, w++)
		{

			List<DateItem> weekItem = new ArrayList<DateItem>();
			for(int i = 0; i < 7 - firstDayOfWeek && index <= days; i++)
			{
				DateItem item = newDateItem(y, x);
				item.setIndex(w);
				// setWidth receives the day number, which CalendarTable prints; setHeight receives
				// the column.
				item.setWidth(index);
				item.setHeight(h+i);
				// Text is y, then x and the day, joined by '-', with x and the day zero-padded to
				// two digits; callers match days against this text.
				item.setText(y + "-" + ((x < 10)? ("0" + x):(x)) + "-" + ((index < 10)? ("0" + index):(index)));
				// Flags a day as selected only when y and x equal CalendarUtils.getYear and
				// getMonth as well.
				if (currentDay == index && y == CalendarUtils.getYear() && x == CalendarUtils.getMonth()) {
					item.setSelected(true);
				}
				weekItem.add(item);
				index++;
			}
			monthItems.put(w, weekItem);
		}

		return monthItems;
	}

	public static List<DateItem> pickDefaultWeek(Map<Integer, List<DateItem>> AllMonthItems){
		List<DateItem> defaultWeek = null;
		if (AllMonthItems != null && AllMonthItems.size() > 0) {
			List<Integer> keys = new ArrayList<Integer>();  
			keys.addAll(AllMonthItems.keySet()); 
			for (int i = 0; i < AllMonthItems.size(); i++) {
				List<DateItem> oneWeekItem = AllMonthItems.get(keys.get(i));
				for (int j = 0; j < oneWeekItem.size(); j++) {
					DateItem item = oneWeekItem.get(j);
					// Every row is scanned and later matches overwrite earlier ones, so the last
					// row holding a visible or selected day wins.
					if (item.isVisible() || item.isSelected()) {
						defaultWeek = oneWeekItem;
					}
				}
			}
		}
		if (defaultWeek == null) {
			List<Integer> keys = new ArrayList<Integer>();  
			keys.addAll(AllMonthItems.keySet()); 
			// With no such row, the row at key index 1 is used.
			defaultWeek = AllMonthItems.get(keys.get(1));
		}
		return defaultWeek;
	}
	
	private static DateItem newDateItem(int y, int x)
	{
		return createDateItem(y, x);
	}

	private static DateItem createDateItem(int y, int x){
		DateItem item = new DateItem();
		item.setX(y);
		item.setY(x);
		// Every item also carries the month's day count as its spacing.
		int spacing = CalendarUtils.getDaysInMonth(y, x);
		item.setSpacing(spacing);
		return item;
	}
}
