package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.elnenor.missionhall.HallRun;

import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pageMain.Gallery3DView;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.resource.HomeRes;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The hall asks the app to log in and to bind a phone through HallCallBack (J11): the app's login and
 * bind pages open over MainActivity, and when they report success MissionHelper reopens the mission,
 * which then goes on to take it and hands its jump to the app. A jump runs once after the hall was
 * opened from the settings page and again from home's served item; home's wallet item opens the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostLoginTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loginAndBindGoThroughTheAppsPagesAndResumeTheMission() throws Exception {
        HallRun run = new HallRun(dir.getRoot());
        MissionInfoActivity loggedOut = run.take(run.openHall(), 0);
        assertTrue(run.main.getTopPage() instanceof HomeLoginPage);
        assertTrue(loggedOut.isFinishing());

        // A WeChat account has no phone yet.
        run.signInWithWeixin();
        MissionInfoActivity noPhone = run.next(run.main, MissionInfoActivity.class);
        assertTrue(HallRun.await(() -> run.main.getTopPage() instanceof RegisterLoginPage));
        assertTrue(noPhone.isFinishing());

        run.bindPhone();
        assertTrue(HallRun.await(() -> shadowOf(run.main).peekNextStartedActivity() != null));
        run.next(run.main, MissionInfoActivity.class);
        // The EXPAND mission's jump is the app's own link: the app opens its template list.
        assertTrue(HallRun.await(() -> run.main.getCurrentPage() instanceof ModelListPage));
    }

    /**
     * The hall opened from settings, then (settings closed) from home's served item: the EXPAND
     * mission's jump runs once. Home's served wallet item opens the wallet.
     */
    @Test
    public void homesItemsOpenTheHallWhoseJumpRunsOnceAfterSettingsOpenedItAndTheWallet() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        run.home();
        run.openHall().onBackPressed();
        run.main.onBackPressed();
        tap(run, "missionHall=hall");
        MissionInfoActivity info = run.take(HallRun.listed(run.next(run.main, HallActivity.class)), 0);
        assertTrue(HallRun.await(() -> info.isFinishing() && run.main.getCurrentPage() instanceof ModelListPage));
        // A second run of the jump lays a second template list over the first.
        assertEquals(1, ((ViewGroup) run.main.getCurrentPage()).getChildCount());

        run.main.onBackPressed();
        tap(run, "missionHall=wallet");
        run.next(run.main, WalletActivity.class);
    }

    /** Taps home's served item whose link holds this, once home shows it (the gallery's positions are one ahead of its list). */
    @SuppressWarnings("unchecked")
    private static void tap(HallRun run, String link) throws Exception {
        int[] at = {-1};
        assertTrue(link, HallRun.await(() -> {
            try {
                List<HomeRes> items = (List<HomeRes>) PhoneHost.field(run.main.getCurrentPage(), "homeResList");
                for (int i = 0; items != null && i < items.size(); i++) if (items.get(i).isAd() && items.get(i).getOpenUrl().contains(link)) at[0] = i;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return at[0] >= 0;
        }));
        ((Gallery3DView) PhoneHost.field(run.main.getCurrentPage(), "gallery")).performItemClick(null, at[0] + 1, 0);
    }
}
