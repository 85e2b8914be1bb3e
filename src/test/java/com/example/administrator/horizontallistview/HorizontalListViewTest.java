package com.example.administrator.horizontallistview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag moves the items and recycles the ones that leave; a tap reports the item under it,
 * headers counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewTest {

    @Test
    public void dragScrollsAndTapClicksTheItemUnderTheFinger() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) items.add("item" + i);
        HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication());
        View header = new View(list.getContext());
        header.setLayoutParams(new AbsHorizontalListView.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
        list.addHeaderView(header, null, false);
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setLayoutParams(new AbsHorizontalListView.LayoutParams(100, 80));
                view.setText(getItem(position));
                return view;
            }
        });
        final int[] clicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 80);
        assertEquals(11, list.getCount());
        assertEquals(0, list.getFirstVisiblePosition());

        // The finger travels 260 px; past the touch slop (the first 20 px step) the content moves
        // 240 px left: the header (50) and item0 (100) leave, item1 is drawn from -90.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 40, 0));
        for (int x = 260; x >= 20; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + (280 - x) * 10, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 20, 40, 0));
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(-90, list.getChildAt(0).getLeft());

        // A tap at x = 150 hits the item drawn from 110 to 210: list position 4 (item3).
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_DOWN, 150, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6050, MotionEvent.ACTION_UP, 150, 40, 0));
        assertEquals(4, clicked[0]);
    }
}
