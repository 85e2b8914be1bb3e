package cn.garmevio.pageMain;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Test
    public void homePageShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        activity.showMainPageAt(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof MainPageV2);
    }
}
