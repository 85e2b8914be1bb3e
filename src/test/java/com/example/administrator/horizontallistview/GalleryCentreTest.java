package com.example.administrator.horizontallistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.garmevio.pageMain.Gallery3DView;

/**
 * The home gallery, a horizontal list: after a drag it scrolls the item nearest the middle to the
 * centre and reports that item.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCentreTest {

    @Test
    public void dragEndsWithTheNearestItemCentred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gallery3DView gallery = new Gallery3DView(activity);
        gallery.setStartOrEndOffset(100);
        gallery.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c", "d", "e")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setLayoutParams(new AbsHorizontalListView.LayoutParams(100, 80));
                view.setText(getItem(position));
                return view;
            }
        });
        final int[] shown = {-1};
        gallery.setOnItemShowChangeListener(position -> shown[0] = position);
        FrameLayout root = new FrameLayout(activity);
        root.addView(gallery, new FrameLayout.LayoutParams(300, 80));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        // A slow drag of 130 px leaves "b" 20-30 px left of the middle.
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 40, 0));
        for (int x = 240; x >= 120; x -= 10) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 + (250 - x) * 20, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 120, 40, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View centred = null;
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View child = gallery.getChildAt(i);
            if (child instanceof TextView && "b".contentEquals(((TextView) child).getText())) centred = child;
        }
        assertEquals(150, centred.getLeft() + centred.getWidth() / 2);
        assertEquals(1, shown[0]);
    }
}
