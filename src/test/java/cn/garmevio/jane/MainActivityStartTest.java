package cn.garmevio.jane;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.IntroPage.FirstPage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void firstStartShowsWelcomeThenTheIntroduction() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getCurrentPage() instanceof WelcomePage);

        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(activity.getCurrentPage() instanceof FirstPage);
    }
}
