package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageModelList.ModelListPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mission hall, from home's served item and from the settings page, and its missions' jobs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HallJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static View card(HallActivity hall, int position) {
        return ((RecyclerView) hall.findViewById(R.id.recycler_activity_hall)).getChildAt(position);
    }

    /**
     * Home's item opens the hall, which lists the missions in their period (three of four) with the count
     * left. A mission shows its details; taken logged out, it asks the app's login page, then (a WeChat
     * account) its bind page, and goes on: the EXPAND mission opens the app's template list. From
     * settings the hall counts one fewer; opened from settings and from home, the mission's jump runs once.
     */
    @Test
    public void hallFromHomeAndSettingsTakesAMission() throws Exception {
        HallRun run = new HallRun(dir.getRoot());
        run.homeItem("missionHall=hall");
        HallActivity hall = HallRun.listed(run.next(run.main, HallActivity.class));
        assertEquals(3, hall.adapter.getItemCount());
        assertNotNull(HallRun.findText(card(hall, 0), "500/500"));
        assertNotNull(HallRun.findText(card(hall, 1), "100/100"));
        MissionInfoActivity info = run.open(hall, 0);
        assertEquals("\u7528\u6a21\u677f\u62fc\u4e00\u5f20\u7167\u7247\u5899", ((TextView) info.findViewById(R.id.tv_MissionName)).getText().toString());
        assertEquals("20\u5206", ((TextView) info.findViewById(R.id.tv_integration_amount)).getText().toString());
        TextView rule = (TextView) info.findViewById(R.id.tv_missionrule_info);
        assertTrue(HallRun.await(() -> rule.getText().toString().contains("\u300a")));

        HallRun.press(info);
        assertTrue(run.main.getTopPage() instanceof HomeLoginPage);
        run.signInWithWeixin();
        MissionInfoActivity noPhone = run.next(run.main, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> run.main.getTopPage() instanceof RegisterLoginPage && noPhone.isFinishing()));
        run.bindPhone();
        run.next(run.main, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> run.main.getCurrentPage() instanceof ModelListPage));

        HallActivity fromSettings = run.hall();
        assertNotNull(HallRun.findText(card(fromSettings, 0), "499/500"));
        fromSettings.onBackPressed();
        run.homeItem("missionHall=hall");
        MissionInfoActivity again = run.take(HallRun.listed(run.next(run.main, HallActivity.class)), 0);
        assertTrue(HallRun.await(() -> again.isFinishing() && run.main.getCurrentPage() instanceof ModelListPage));
        // A second run of the jump would lay a second template list over the first.
        assertEquals(1, ((ViewGroup) run.main.getCurrentPage()).getChildCount());
    }

    /**
     * Opened while the network is down, the hall shows its off-line view; once the network is back, a
     * pull on the list loads the missions and takes that view away.
     */
    @Test
    public void aPullAfterAFailedLoadListsTheMissions() throws Exception {
        HallRun run = new HallRun(dir.getRoot());
        run.homeItem("missionHall=hall");
        PhoneHost.server.stop();
        HallActivity hall = run.next(run.main, HallActivity.class);
        View netOff = (View) PhoneHost.field(hall, "netOffView");
        assertTrue(HallRun.await(() -> netOff.getParent() != null));

        PhoneHost.server.start();
        System.setProperty("http.proxyPort", String.valueOf(PhoneHost.server.httpPort()));
        System.setProperty("https.proxyPort", String.valueOf(PhoneHost.server.tunnelPort()));
        // The pull: the layout hands it to its refresh listener once the spinner has settled.
        ((SwipeRefreshLayout.OnRefreshListener) PhoneHost.field(hall.findViewById(R.id.swipe_activity_hall), "mListener")).onRefresh();
        assertTrue(HallRun.await(() -> hall.adapter.getItemCount() == 3 && netOff.getParent() == null));
    }
}
