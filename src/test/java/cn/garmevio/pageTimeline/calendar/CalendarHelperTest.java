package cn.garmevio.pageTimeline.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.pageTimeline.calendar.item.DateItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {
    private static TimeDataInfo day(String timeline) {
        TimeDataInfo info = new TimeDataInfo();
        info.setTimeline(timeline);
        info.setCount(1);
        return info;
    }

    /** The calendar marks the days that have works and highlights the chosen one. */
    @Test
    public void marksDaysWithWorks() {
        TimeDataInfo chosen = day("2016-03-21");
        Map<Integer, List<DateItem>> month = CalendarHelper.buildMonthWithMarks(2016, 3, Arrays.asList(day("2016-03-05"), chosen), chosen);
        int days = 0;
        String marked = "";
        String highlighted = "";
        for (List<DateItem> week : month.values()) {
            for (DateItem item : week) {
                days++;
                marked += item.isVisible() ? item.getText() + " " : "";
                highlighted += item.isHighlighted() ? item.getText() : "";
            }
        }
        assertEquals(31, days);
        assertEquals("2016-03-05 2016-03-21 ", marked);
        assertEquals("2016-03-21", highlighted);
        // The week view opens on the week of the last marked day.
        String week = "";
        for (DateItem item : CalendarHelper.pickDefaultWeek(month)) {
            week += item.getText() + " ";
        }
        assertTrue(week, week.contains("2016-03-21"));
    }
}
