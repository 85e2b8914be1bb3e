package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import cn.garmevio.myShare.MissionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The hall, opened from the app's settings page, lists the server's missions that are in their period
 * (three of the data file's four), each with the count left of its total; on the debug switch's test
 * server it lists them too.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HallActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void hallListsTheMissionsInTheirPeriod() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        HallActivity hall = run.openHall();
        assertTrue(hall.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertEquals(3, hall.adapter.getItemCount());
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_activity_hall);
        assertNotNull(HallRun.findText(list.getChildAt(0), "500/500"));
        assertNotNull(HallRun.findText(list.getChildAt(1), "100/100"));

        MissionHelper.setDebugMode(true);
        hall.onBackPressed();
        HallActivity onTestServer = run.openHall();
        assertEquals(3, onTestServer.adapter.getItemCount());
    }
}
