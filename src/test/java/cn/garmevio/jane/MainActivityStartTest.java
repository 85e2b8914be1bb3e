package cn.garmevio.jane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.api.ApiConfig;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.config.Configure;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.versionUp.VersionUpDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Runs the main looper while the start's worker thread loads, until the page is shown. */
    private static boolean waitFor(MainActivity activity, Class<?> page) throws InterruptedException {
        for (int i = 0; i < 600 && !page.isInstance(activity.getCurrentPage()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return page.isInstance(activity.getCurrentPage());
    }

    @Test
    public void introLeadsHomeWhichChecksTheVersionAndASecondStartGoesStraightHome() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = ("{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\","
                    + "\"ret_data\":{\"update_type\":2,\"pop_version\":\"9.9\"}}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = first.get();
            assertTrue(activity.getCurrentPage() instanceof WelcomePage);
            ApiConfig.release();
            ApiConfig.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort(), "3.0",
                    ApiConfig.ApiInd.PROD, "jane", "jianpin_app_android");

            assertTrue(waitFor(activity, FirstPage.class));

            // The user swipes to the last picture and taps its button.
            FirstPage intro = (FirstPage) activity.getCurrentPage();
            ViewPager pager = find(intro, ViewPager.class);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            ShadowLooper.idleMainLooper();
            find(intro, ImageButton.class).performClick();
            assertTrue(activity.getCurrentPage() instanceof MainPageV2);
            assertEquals(0, activity.getCurrentPageId());

            // Home asks for the version; the answer pops the dialog once and is kept in config.xml.
            for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() instanceof VersionUpDialog); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertTrue(ShadowDialog.getLatestDialog() instanceof VersionUpDialog);
            assertEquals("9.9", Configure.getPopUp());
            ShadowDialog.getLatestDialog().dismiss();

            // Back from a page opened on home returns home.
            activity.showRecomPage("http://127.0.0.1/none", "", true);
            assertTrue(activity.getCurrentPage() instanceof RecomPage);
            activity.onBackPressed();
            assertTrue(activity.getCurrentPage() instanceof MainPageV2);

            // Restart: a new process starts from the defaults and reads config.xml again.
            first.pause().stop().destroy();
            Configure.config.firstRun = true;
            Configure.appVersion = null;
            Configure.setPopUp("");
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(second, MainPageV2.class));
            assertEquals("9.9", Configure.getPopUp());
        } finally {
            ApiConfig.release();
            server.stop(0);
        }
    }
}
