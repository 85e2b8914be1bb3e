package cn.garmevio.jane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.download.MainAdBusyDownLoad;

/** The home ads' timer, started with the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdTimerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The home ads' requests in the server's log. */
    private static long adRequests() {
        try {
            return Files.readAllLines(new File(PhoneHost.server.state, "server.log").toPath()).stream()
                    .filter(line -> line.contains(" img.example/mtmpfile/API/ad/get_ads2.php?")).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void onePeriodDownloadsTheAdsOnce() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        MainAdBusyDownLoad ads = MainAdBusyDownLoad.getInstance();
        // The start asks for the ads once; its worker has ended when the start-up's is done.
        assertTrue(PhoneHost.runUntil(() -> adRequests() == 1 && ads.thread != null && !ads.thread.isAlive(), 60));
        ShadowLooper.idleMainLooper();
        // One period of the timer (ten minutes), a tenth of a second at a time, each download let end.
        for (int i = 0; i < 6000; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            while (ads.thread.isAlive()) {
                Thread.sleep(10);
            }
        }
        assertEquals(2, adRequests());
    }
}
