/*
 * Shows a dimmed full-screen overlay with a white bottom panel that holds year, month and day
 * wheels, and reports the chosen date when the page handles back. The constructor builds the views
 * and reads today's date, setting maxYear to the current year. setDate must then be called: it
 * fills the wheels and installs listeners that rebuild the day wheel whenever the year or month
 * changes, clamping the selected day to the new month length. Tapping the overlay outside the
 * panel triggers back. handleBack formats the selection through getTime, which replaces a future
 * date with today, parses it with dateFormat and passes the result to the listener.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.pickerview.adapter.NumericWheelAdapter;
import cn.garmevio.ui.pickerview.lib.WheelView;
import cn.garmevio.ui.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期选择
 */

public class PickerDatePage extends FrameLayout implements IPage {
    private Context context;
    private FrameLayout pickerContainer;
    private WheelView yearWheel, monthWheel, dayWheel;
    /**
     * Today's values from initDate; currentMonth is zero-based like the month wheel index, while
     * currentDay is one-based.
     */
    private int currentYear, currentMonth, currentDay;
    /**
     * Year wheel index 0 corresponds to this year, so a year value is always wheel index plus
     * minYear.
     */
    private int minYear = 1900;
    /**
     * Overwritten with the current year by initDate before any setDate call can use it.
     */
    private int maxYear = 2016;
    /**
     * Notified only from handleBack; when it is null, handleBack does nothing but return false.
     */
    private OnTimeSelectListener timeSelectListener;

    /**
     * initViews must run first so the wheels exist; initDate then fixes maxYear before setDate
     * builds the year adapter.
     */
    public PickerDatePage(Context context) {
        super(context);
        this.context = context;
        initViews();
        initDate();
    }

    private void initDate() {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = currentCalendar.get(Calendar.YEAR);//当前年份
        // Calendar.MONTH is zero-based, matching monthWheel.getCurrentItem(), so the two are
        // compared directly in getTime.
        currentMonth = currentCalendar.get(Calendar.MONTH);//当前月
        currentDay = currentCalendar.get(Calendar.DATE);//日
        maxYear = currentYear;
    }

    private void initViews() {
        // The dimmed overlay is itself clickable, which is how a tap outside the panel triggers
        // back.
        setBackgroundColor(0x60000000);
        setOnClickListener(clickListener);

        // The white panel is anchored to the bottom edge and sized to the height of the wheels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        pickerContainer = new FrameLayout(context);
        addView(pickerContainer, params);
        pickerContainer.setBackgroundColor(0xffffffff);
        pickerContainer.setOnClickListener(clickListener);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout timePickerView = new LinearLayout(context);
        pickerContainer.addView(timePickerView, params);
        timePickerView.setOrientation(LinearLayout.HORIZONTAL);

        // Equal weights give the three wheels equal shares of the row's spare width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        yearWheel = new WheelView(context);
        timePickerView.addView(yearWheel, layoutParams);
        yearWheel.setGravity(Gravity.RIGHT);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        monthWheel = new WheelView(context);
        timePickerView.addView(monthWheel, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        dayWheel = new WheelView(context);
        timePickerView.addView(dayWheel, layoutParams);
        dayWheel.setGravity(Gravity.LEFT);
    }

    /**
     * Takes a one-based month and day; each wheel index is the value minus the wheel's start, e.g.
     * year 1990 becomes index 90, month 3 index 2 and day 15 index 14.
     */
    public void setDate(int year, int month, int day) {
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        // Months are held as strings, so each lookup converts the month number with String.valueOf
        // before calling contains.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear, "年"));
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "月"));
        monthWheel.setCurrentItem(month - 1);

        if (list_big.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
        } else if (list_little.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
        } else {
            // Gregorian rule: divisible by 4 but not by 100, or divisible by 400; 2000 gives
            // February 29 days, 1900 gives 28.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
            } else {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
            }
        }

        // The requested day is not clamped here, so a day beyond the month's length is passed to
        // setCurrentItem as it is.
        dayWheel.setCurrentItem(day - 1);

        // Rebuilds the day wheel for the month currently shown, using the newly selected year for
        // the February case.
        OnItemSelectedListener yearListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int year_num = index + minYear;
                // Starts at 31 because the long-month branch sets no value of its own.
                int maxItem = 31;
                if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
                } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
                    maxItem = 30;
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0)) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                        maxItem = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                        maxItem = 28;
                    }
                }
                // Clamps an out-of-range day: with the 31st selected (index 30), a February of a
                // non-leap year gives maxItem 28, so index 27, the 28th, is selected.
                if (dayWheel.getCurrentItem() > maxItem - 1) {
                    dayWheel.setCurrentItem(maxItem - 1);
                }
            }
        };
        // Same rebuild as the year listener, but driven by the new month; the year is read back
        // from the year wheel.
        OnItemSelectedListener monthListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int month_num = index + 1;
                int maxItem = 0;
                if (list_big.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
                    maxItem = 31;
                } else if (list_little.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
                    maxItem = 30;
                } else {
                    // The year is recomputed from the wheel index, e.g. index 100 with minYear
                    // 1900 gives 2000, a leap year.
                    if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0)
                            || ((yearWheel.getCurrentItem() + minYear) % 400 == 0)) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                        maxItem = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                        maxItem = 28;
                    }
                }
                if (dayWheel.getCurrentItem() > maxItem - 1) {
                    dayWheel.setCurrentItem(maxItem - 1);
                }
            }
        };
        // The listeners are installed only here, so day-length tracking starts with the first
        // setDate call.
        yearWheel.setOnItemSelectedListener(yearListener);
        monthWheel.setOnItemSelectedListener(monthListener);

        dayWheel.setCustomTextSizeEnable(true);
        monthWheel.setCustomTextSizeEnable(true);
        yearWheel.setCustomTextSizeEnable(true);
        dayWheel.setTextSize(20);
        monthWheel.setTextSize(20);
        yearWheel.setTextSize(20);
    }

    /**
     * Applies the same cyclic setting to all three wheels.
     */
    public void setCyclic(boolean enable) {
        yearWheel.setCyclic(enable);
        monthWheel.setCyclic(enable);
        dayWheel.setCyclic(enable);
    }

    /**
     * Builds "year-month-day " from the wheels, unpadded and with a trailing space, e.g. "1990-3-5
     * ".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        // Only a selection in the current year can lie in the future, because the year wheel ends
        // at maxYear.
        if (yearWheel.getCurrentItem() + minYear == currentYear) {//选中当前年
            if (monthWheel.getCurrentItem() > currentMonth
                    || (monthWheel.getCurrentItem() == currentMonth && dayWheel.getCurrentItem() + 1 > currentDay)) {//选中的日期晚于今天
                // currentMonth is zero-based, so 1 is added to print the calendar month.
                sb.append(currentYear).append("-")
                        .append(currentMonth + 1).append("-")
                        .append(currentDay).append(" ");
                return sb.toString();
            }
        }
        sb.append((yearWheel.getCurrentItem() + minYear)).append("-")
                .append(monthWheel.getCurrentItem() + 1).append("-")
                .append(dayWheel.getCurrentItem() + 1).append(" ");

        return sb.toString();
    }

    /**
     * The white panel registers this listener as well, so taps on it are consumed and ignored
     * instead of reaching the overlay.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != pickerContainer) {
                MainActivity.instance.onBackPressed();
            }
        }
    };

    public interface OnTimeSelectListener {
        void onTimeSelected(Date date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /**
     * Reports the selected date to the listener, then returns false on every path.
     */
    @Override
    public boolean handleBack() {
        if (timeSelectListener != null) {
            try {
                // DateFormat.parse reads from the start of the text and need not consume all of
                // it, so the trailing space from getTime is ignored and unpadded fields such as
                // "3" still parse.
                Date date = dateFormat.parse(getTime());
                timeSelectListener.onTimeSelected(date);
            } catch (ParseException e) {
                // A parse failure is only printed, and the listener is not called.
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {

    }
    /**
     * Static, so one formatter is shared by every instance; its pattern matches the order of
     * fields that getTime writes.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
