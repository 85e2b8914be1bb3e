package cn.garmevio.statistics;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.ModelListPage;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StatPostJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the server keeps of the app's statistics: each record's type and its event (or run number). */
    private static List<String> records() {
        List<String> out = new ArrayList<>();
        try {
            JSONArray kept = PhoneHost.server.load("stats.json").optJSONArray("records");
            for (int i = 0; kept != null && i < kept.length(); i++) {
                JSONObject r = kept.getJSONObject(i);
                out.add(r.getString("log_type") + " " + r.optString("event", r.optString("run_num")).replaceAll(":\\d+$", ""));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /**
     * The start, home past the intro and the template list opened from home and closed are posted as
     * the app's statistics records, and kept by the server; a worker thread's crash is written to a
     * report and the report posted.
     */
    @Test
    public void statisticsAndACrashReportArePosted() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof ModelListPage, 10));
        activity.onBackPressed();
        assertTrue(PhoneHost.runUntil(() -> records().contains("off_page 模板分类首页:2:2"), 30));
        List<String> kept = records();
        assertTrue(kept.toString(), kept.contains("on_live 1") && kept.contains("off_page 简拼首页:2:1") && kept.contains("off_page 模板分类首页:2:1"));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("the worker's fault");
        }, "worker");
        worker.start();
        worker.join();
        byte[] report = Files.readAllBytes(new File(activity.getCacheDir(), "exception.xml").toPath());
        assertTrue(new String(report, "UTF-8").contains("IllegalStateException: the worker's fault"));
        File[] posted = new File(PhoneHost.server.state, "crashes").listFiles();
        assertEquals(1, posted.length);
        assertArrayEquals(report, Files.readAllBytes(posted[0].toPath()));
    }
}
