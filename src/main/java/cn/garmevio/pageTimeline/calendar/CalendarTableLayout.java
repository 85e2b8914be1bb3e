/*
 * Builds a calendar panel that stacks a divider, a collapse/expand toggle, a month header with
 * arrows, a weekday row and a CalendarTable, and switches between collapsed (32773) and expanded
 * (32774) modes. The toggle button calls collapseCalendar or expandCalendar, which update the
 * header visibility, the toggle icon, the table's mode and the background, then notify the
 * YearMonthClickListener. In expanded mode, arrow clicks and horizontal swipes on the table both
 * go through onArrowClick. That method moves year/month within a fixed range and starts a slide
 * animation, whose end callback refreshes the header text and reports the new month.
 */
package cn.garmevio.pageTimeline.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.AnimUtils;
import cn.garmevio.utils.CalendarUtils;
import cn.garmevio.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * A RelativeLayout, so each child is placed below the previous one through view ids.
 */
public class CalendarTableLayout extends RelativeLayout {
    private final String tag = "CalendarTable";
    CalendarTable calendarTable;
    /**
     * Day lists keyed by Integer, given to the table together with dateItems; setData fills it
     * from CalendarHelper when null, and it is cleared after every month-change animation.
     */
    Map<Integer, List<DateItem>> dateItemsMap;
    /**
     * Day list given to the table next to the map; setData derives it from the map with
     * CalendarHelper.pickDefaultWeek when null.
     */
    private List<DateItem> dateItems;
    private String[] weekdayNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private LinearLayout weekdayLayout;
    private TextView yearMonthText;
    // 32773：收起，32774：展开
    private int model;
    /**
     * Shown year and month, with month kept in 1..12; onArrowClick changes them before the
     * animation starts, and the animation callback reads them.
     */
    int year;
    int month;
    /**
     * Receives month changes, mode changes and day taps; every call site except the animation
     * callback checks it for null first.
     */
    YearMonthClickListener yearMonthClickListener;
    private RelativeLayout headerLayout;
    private ImageView reduceMonthButton;
    private ImageView addMonthButton;
    /**
     * Full-height background bitmap, used in expanded mode.
     */
    private Bitmap rawBackground;
    /**
     * Top strip of rawBackground, at most Utils.scalePixel(120) tall, used in collapsed mode.
     */
    private Bitmap scaledBackground;
    private ImageView calendarToggleButton;
    private View dividerView;

    /**
     * Shared by the toggle, both arrows, the header and the weekday row; NoDoubleClickListener is
     * the base for its onNoDoubleClick callback.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The header and the weekday row get this listener too, but clicks on them fall
            // through here and do nothing.
            if (v != weekdayLayout && v != headerLayout) {
                if (v == calendarToggleButton) {
                    // Mode values other than 32773 and 32774 make the toggle do nothing.
                    if (model == 32773) {
                        TongJi.trackEvent("展开日历");
                        expandCalendar();
                    } else if (model == 32774) {
                        TongJi.trackEvent("收起日历");
                        collapseCalendar();
                    }
                } else {
                    onArrowClick(v);
                }
            }
        }
    };
    /**
     * X of the last ACTION_DOWN on the table; MOVE and UP measure the swipe from it.
     */
    private float touchDownX;
    /**
     * Swipe handling, active only in expanded mode. Releasing more than a third of the table width
     * to the right shows the previous month, and the same distance to the left shows the next one.
     * For example, with a 900px table, moving 400px right passes the 300px threshold and acts like
     * the left arrow.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            if (model == 32774) {
                // Keeps the parent from taking over the horizontal drag; ACTION_UP gives that
                // back.
                getParent().requestDisallowInterceptTouchEvent(true);
                float x;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        x = event.getX();
                        // Movements of 10px or less count as taps, and the table snaps back to its
                        // place.
                        if (Math.abs(x - touchDownX) > 10) {
                            if ((x - touchDownX) > calendarTable.getWidth() / 3) {
                                onArrowClick(reduceMonthButton);
                            } else if ((x - touchDownX) < -(calendarTable.getWidth() / 3)) {
                                onArrowClick(addMonthButton);
                            } else {
                                calendarTable.setTranslationX(0);
                            }
                        } else {
                            calendarTable.setTranslationX(0);
                        }
                        // Lets the parent intercept touches again once the finger is up.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getX() - touchDownX;
                        if (Math.abs(x) > 10) {
                            // The table follows the finger at one third of its distance, so a
                            // 300px drag moves it 100px.
                            calendarTable.setTranslationX(x / 3);
                        }
                        break;
                }
            }
            // Returning false leaves the event to the table's own handling, so taps on days still
            // reach it.
            return false;
        }
    };

    /**
     * Stores a new background, recycling the two earlier bitmaps first, and shows the version that
     * fits the current mode; a null or recycled bitmap clears the background.
     */
    public void setBackgroundBitmap(Bitmap bmp) {
        if (scaledBackground != null && !scaledBackground.isRecycled()) {
            scaledBackground.recycle();
            scaledBackground = null;
        }
        if (rawBackground != null && !rawBackground.isRecycled()) {
            rawBackground.recycle();
            rawBackground = null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            // Caps the strip height at scalePixel(120). A bitmap shorter than that is used at its
            // full height, so the crop never reads past the bottom edge.
            int scaledHeight = bmp.getHeight() > Utils.scalePixel(120) ? Utils.scalePixel(120) : bmp.getHeight();
            scaledBackground = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), scaledHeight);
            rawBackground = bmp;
            // Collapsed mode shows only the cropped strip, any other mode shows the full bitmap.
            if (model == 32773) {
                setBackgroundDrawable(new BitmapDrawable(scaledBackground));
            } else {
                setBackgroundDrawable(new BitmapDrawable(rawBackground));
            }
        } else {
            setBackgroundDrawable(null);
        }
    }

    public interface YearMonthClickListener {
        void onYearMonthChanged(int year, int month);

        void onModelChanged(int model);

        void onDateItemClick(DateItem date);
    }

    /**
     * Sets year, month and mode before initViews, because initViews uses them for the header text
     * and the starting mode.
     */
    public CalendarTableLayout(Context context, int year, int month, int model) {
        super(context);
        this.context = context;
        this.year = year;
        this.month = month;
        this.model = model;
        // 0x4d alpha gives a translucent black until a background bitmap is set.
        setBackgroundColor(0x4d000000);
        initViews();
    }

    private Context context;

    /**
     * Constructor for inflation from XML; it always starts collapsed, and year and month keep
     * their default values.
     */
    public CalendarTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.model = 32773;
        initViews();
    }

    /**
     * Builds the children top to bottom, and the ids set here tie each RelativeLayout BELOW rule
     * to the view above it. It ends by applying the starting mode, so the listener and background
     * setup in collapse/expand runs once at construction.
     */
    private void initViews() {
        dividerView = new View(context);
        // The ids only need to be distinct among siblings so the BELOW rules can find them.
        dividerView.setId(33);
        dividerView.setBackgroundColor(0x33ffffff);
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scalePixel(1));
        dividerParams.addRule(ALIGN_PARENT_TOP);
        addView(dividerView, dividerParams);
        calendarToggleButton = new ImageView(context);
        calendarToggleButton.setId(1);
        calendarToggleButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams calendarToggleButtonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scalePixel(36));
        calendarToggleButtonParams.addRule(CENTER_HORIZONTAL);
        calendarToggleButtonParams.addRule(RelativeLayout.BELOW, dividerView.getId());
        addView(calendarToggleButton, calendarToggleButtonParams);
        headerLayout = new RelativeLayout(context);
        headerLayout.setOnClickListener(clickListener);
        headerLayout.setId(2);
        headerLayout.setPadding(Utils.scalePixel(12), 0, Utils.scalePixel(12), 0);
        LayoutParams headLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scalePixel(36));
        headLayoutParam.addRule(RelativeLayout.BELOW, calendarToggleButton.getId());
        addView(headerLayout, headLayoutParam);

        /**
         * 左移箭头
         */
        reduceMonthButton = new ImageView(context);
        reduceMonthButton.setImageResource(R.drawable.timeline_reduce_month_btn);
        reduceMonthButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams reduceButtonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        reduceButtonParams.addRule(CENTER_VERTICAL);
        reduceButtonParams.addRule(ALIGN_PARENT_LEFT);
        headerLayout.addView(reduceMonthButton, reduceButtonParams);
        /**
         * 年月
         */
        yearMonthText = new TextView(context);
        yearMonthText.setSingleLine();
        updateYearMonthText(year, month);
        RelativeLayout.LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(CENTER_IN_PARENT);
        yearMonthText.setTextColor(0xffffffff);
        yearMonthText.setTextSize(Utils.scalePixel(9));
        headerLayout.addView(yearMonthText, headerParams);

        /**
         * 右移箭头
         */
        addMonthButton = new ImageView(context);
        addMonthButton.setImageResource(R.drawable.timeline_add_month_btn);
        addMonthButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams addButtonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addButtonParams.addRule(ALIGN_PARENT_RIGHT);
        addButtonParams.addRule(CENTER_VERTICAL);
        headerLayout.addView(addMonthButton, addButtonParams);

        weekdayLayout = new LinearLayout(context);
        weekdayLayout.setId(3);
        weekdayLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekdayLayout.setGravity(Gravity.CENTER_VERTICAL);
        weekdayLayout.setOnClickListener(clickListener);
        LayoutParams weekdayLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weekdayLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        weekdayLayoutParams.setMargins(Utils.scalePixel(14), 0, Utils.scalePixel(14), 0);
        addView(weekdayLayout, weekdayLayoutParams);

        // One equal-weight column per name, so the seven labels share the row width evenly.
        for (int i = 0; i < weekdayNames.length; i++) {
            TextView dayItemTextView = new TextView(context);
            LinearLayout.LayoutParams dayItemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dayItemParams.weight = 1f;
            dayItemTextView.setTextColor(0xffffffff);
            dayItemTextView.setText(weekdayNames[i]);
            dayItemTextView.setTextSize(Utils.scaleSize(3.3f));
            dayItemTextView.setGravity(Gravity.CENTER);
            weekdayLayout.addView(dayItemTextView, dayItemParams);
        }


        calendarTable = new CalendarTable(context, model);
        calendarTable.setId(4);
        calendarTable.setItems(dateItems, dateItemsMap);

        // Swipes on the table go to touchListener, and day taps are forwarded to
        // yearMonthClickListener.
        calendarTable.setOnTouchListener(touchListener);
        calendarTable.setOnDateItemClickListener(new CalendarTable.OnDateItemClickListener() {
            @Override
            public void onDateItemClick(DateItem dateItem) {
                Log.d(tag, "选中的是" + dateItem.getYear() + "年" + dateItem.getMonth() + "月" + dateItem.getDay() + "日");
                if (yearMonthClickListener != null) {
                    yearMonthClickListener.onDateItemClick(dateItem);
                }
            }
        });
        LayoutParams calendarTableParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarTableParam.addRule(RelativeLayout.BELOW, weekdayLayout.getId());
        calendarTableParam.setMargins(Utils.scalePixel(14), 0, Utils.scalePixel(14), Utils.scalePixel(6));
        addView(calendarTable, calendarTableParam);
        // Any mode other than 32773 starts expanded.
        if (this.model == 32773) {
            collapseCalendar();
        } else {
            expandCalendar();
        }
    }

    /**
     * 切换月份的动画结束后刷新年月和日历
     */
    class CalendarTableLayoutCallBack implements AnimUtils.AnimEndCallBack {
        /**
         * Runs after the slide started by showPreviousMonth or showNextMonth; year and month have
         * already been changed by onArrowClick.
         */
        @Override
        public void onAnimEnd(Animation animation) {
            // Clears the old month's entries from the shared map, so data for the new month is
            // expected to come back through setData.
            dateItemsMap.clear();
            updateYearMonthText(year, month);
            yearMonthClickListener.onYearMonthChanged(year, month);
            // Puts the table back at its place after the slide.
            calendarTable.setTranslationX(0);
        }
    }

    /**
     * 更新数据
     */
    public void setData(List<DateItem> dateItems, Map<Integer, List<DateItem>> dateItemsMap) {
        // Null arguments are replaced by data computed for the current year and month.
        this.dateItemsMap = dateItemsMap;
        this.dateItems = dateItems;
        if (this.dateItemsMap == null) {
            this.dateItemsMap = CalendarHelper.buildMonth(year, month);
        }
        if (this.dateItems == null) {
            this.dateItems = CalendarHelper.pickDefaultWeek(this.dateItemsMap);
        }
        calendarTable.setItems(this.dateItems, this.dateItemsMap);
        calendarTable.requestLayout();
    }

    public void setYearMonthClickListener(YearMonthClickListener listener) {
        this.yearMonthClickListener = listener;
    }

    /**
     * Hides the month header, so the arrows are unreachable in this mode, and switches to the
     * cropped background if one exists.
     */
    private void collapseCalendar() {
        model = 32773;
        headerLayout.setVisibility(GONE);
        calendarToggleButton.setImageResource(R.drawable.timeline_open_calendar_btn);
        calendarTable.setModel(model);
        calendarTable.requestLayout();
        if (yearMonthClickListener != null) {
            yearMonthClickListener.onModelChanged(model);
        }
        // Without a stored bitmap the current background is left as it is.
        if (scaledBackground != null && !scaledBackground.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(scaledBackground));
        }
    }

    /**
     * Shows the month header and switches to the full background if one exists.
     */
    private void expandCalendar() {
        model = 32774;
        headerLayout.setVisibility(VISIBLE);
        calendarToggleButton.setImageResource(R.drawable.timeline_close_calendar_btn);
        calendarTable.setModel(model);
        calendarTable.requestLayout();
        if (yearMonthClickListener != null) {
            yearMonthClickListener.onModelChanged(model);
        }
        if (rawBackground != null && !rawBackground.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(rawBackground));
        }
    }

    /**
     * Ignored unless expanded. Any view other than the two arrows, or a step out of range, only
     * resets the table's offset, which is what ends an unsuccessful swipe.
     */
    private void onArrowClick(View v) {
        if (model == 32774) {
            if (v == reduceMonthButton) {
                // The earliest month allowed is January 2017. At 2017/1 the test fails and the
                // table snaps back, while at 2018/1 it passes, month becomes 0 and wraps to
                // 2017/12.
                if (year > 2017 || (year >= 2017 && month > 1)) {  //最早只能到2017年1月
                    month--;
                    if (month <= 0) {
                        year--;
                        month = 12;
                    }
                    TongJi.trackEvent("上一月");
                    showPreviousMonth();
                } else {
                    calendarTable.setTranslationX(0);
                }
            } else if (v == addMonthButton) {
                // The latest month allowed is the current one from CalendarUtils. At 2024/12 with
                // 2025/1 current, the test passes, month becomes 13 and wraps to 2025/1.
                if (year < CalendarUtils.getYear() || (year == CalendarUtils.getYear() && month < CalendarUtils.getMonth())) {
                    month++;
                    if (month > 12) {
                        year++;
                        month = 1;
                    }
                    TongJi.trackEvent("下一月");
                    showNextMonth();
                } else {
                    calendarTable.setTranslationX(0);
                }
            } else {
                calendarTable.setTranslationX(0);
            }
        }
    }

    /**
     * The slide direction 1f is used for earlier months and -1f for later ones, both lasting 500
     * ms.
     */
    private void showPreviousMonth() {
        AnimUtils.translateView(calendarTable, 1f, 0, 500, true, new CalendarTableLayoutCallBack());
    }

    private void showNextMonth() {
        AnimUtils.translateView(calendarTable, -1f, 0, 500, true, new CalendarTableLayoutCallBack());
    }

    /**
     * Produces text such as "2017年 3月", with no zero padding for the month.
     */
    private void updateYearMonthText(int year, int month) {
        String monthToset;
        monthToset = year + "年 " + month + "月";
        yearMonthText.setText(monthToset);
    }

    /**
     * Public way to change the mode; any value other than 32773 ends up stored as 32774 by
     * expandCalendar, and each call notifies the listener.
     */
    public void setModel(int model) {
        this.model = model;
        if (this.model == 32773) {
            collapseCalendar();
        } else {
            expandCalendar();
        }
    }
}
