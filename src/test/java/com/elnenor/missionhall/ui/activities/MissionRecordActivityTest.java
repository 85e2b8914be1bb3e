package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Records (J5): a video mission taken and watched succeeds on the server, which tells the user: the
 * hall's records button shows the dot, the records list the mission under today with its award mark,
 * and tapping it shows the award; once read, the mark is gone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionRecordActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static RecyclerView laidOut(MissionRecordActivity records) throws InterruptedException {
        RecyclerView list = (RecyclerView) records.findViewById(R.id.id_rv_recode_list);
        assertTrue(HallRun.await(() -> list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void aWatchedVideoIsListedUnderTodayUntilItsAwardIsRead() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        MissionInfoActivity info = run.take(run.openHall(), 1);
        assertTrue(HallRun.await(() -> shadowOf(info).peekNextStartedActivity() != null));
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://mission.api.example/video.html", video.getDataString());
        assertTrue(run.served("/services/mission/invokeVideoMission"));

        info.findViewById(R.id.hall_toolbar_back).performClick();
        HallActivity hall = run.next(info, HallActivity.class);
        assertTrue(HallRun.await(() -> hall.findViewById(R.id.remind_red).getVisibility() == View.VISIBLE));
        hall.findViewById(R.id.hall_toolbar_right).performClick();
        MissionRecordActivity records = run.next(hall, MissionRecordActivity.class);
        RecyclerView list = laidOut(records);
        // today's title, the record, the footer
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) list.getChildAt(0).findViewById(R.id.id_tv_record_date)).getText().toString());
        assertEquals("\u770b\u4e00\u6bb5\u77ed\u7247", ((TextView) list.getChildAt(1).findViewById(R.id.id_tv_record_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.id_iv_record_award).getVisibility());

        list.getChildAt(1).findViewById(R.id.id_rl_container_mission_recordmission).performClick();
        MissionInfoActivity award = run.next(records, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("\u73b0\u91d1+5\u5143", ((TextView) popup.getContentView().findViewById(R.id.textView_onlycash_MissionInfo)).getText().toString());

        award.findViewById(R.id.hall_toolbar_back).performClick();
        RecyclerView again = laidOut(run.next(award, MissionRecordActivity.class));
        assertEquals(View.INVISIBLE, again.getChildAt(1).findViewById(R.id.id_iv_record_award).getVisibility());
    }
}
