package com.elnenor.missionhall.ui.activities;

import static com.elnenor.missionhall.ui.activities.WalletJobTest.balance;
import static com.elnenor.missionhall.ui.activities.WalletJobTest.newestBill;
import static com.elnenor.missionhall.ui.activities.WalletJobTest.text;
import static com.elnenor.missionhall.ui.activities.WalletJobTest.view;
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
 * The VIDEO mission, from the hall that the settings page opens: taken, it opens its video, which the app
 * reports watched. The hall's records button shows a dot, the records list the mission under today with
 * its award mark, its award shows on a tap and the mark goes once read. The award is in the wallet: its
 * balance, a bill and the bill's source.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoMissionJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void videoMissionIsRecordedAndPaidIntoTheWallet() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        MissionInfoActivity info = run.take(run.hall(), 1);
        assertTrue(HallRun.await(() -> shadowOf(info).peekNextStartedActivity() != null));
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://mission.api.example/video.html", video.getDataString());
        assertTrue(HallRun.served("/services/mission/invokeVideoMission"));

        info.findViewById(R.id.hall_toolbar_back).performClick();
        HallActivity hall = run.next(info, HallActivity.class);
        assertTrue(HallRun.await(() -> hall.findViewById(R.id.remind_red).getVisibility() == View.VISIBLE));
        hall.findViewById(R.id.hall_toolbar_right).performClick();
        MissionRecordActivity records = run.next(hall, MissionRecordActivity.class);
        RecyclerView list = HallRun.laidOut((RecyclerView) records.findViewById(R.id.id_rv_recode_list));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) list.getChildAt(0).findViewById(R.id.id_tv_record_date)).getText().toString());
        assertEquals("\u770b\u4e00\u6bb5\u77ed\u7247", ((TextView) list.getChildAt(1).findViewById(R.id.id_tv_record_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.id_iv_record_award).getVisibility());
        list.getChildAt(1).findViewById(R.id.id_rl_container_mission_recordmission).performClick();
        MissionInfoActivity award = run.next(records, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("\u73b0\u91d1+5\u5143", ((TextView) popup.getContentView().findViewById(R.id.textView_onlycash_MissionInfo)).getText().toString());
        award.findViewById(R.id.hall_toolbar_back).performClick();
        RecyclerView read = HallRun.laidOut((RecyclerView) run.next(award, MissionRecordActivity.class).findViewById(R.id.id_rv_recode_list));
        assertEquals(View.INVISIBLE, read.getChildAt(1).findViewById(R.id.id_iv_record_award).getVisibility());

        WalletActivity wallet = run.wallet();
        assertTrue(balance(wallet, "5.00"));
        view(wallet, R.id.bt_back).performClick();
        assertEquals("+5.00", ((TextView) newestBill(wallet).findViewById(R.id.tv_money)).getText().toString());
        assertTrue(HallRun.await(() -> "5.00\u5143".equals(text(wallet, R.id.income_Money))));
        assertEquals("\u770b\u4e00\u6bb5\u77ed\u7247", text(wallet, R.id.income_Source));
    }
}
