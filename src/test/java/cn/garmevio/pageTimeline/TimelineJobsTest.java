package cn.garmevio.pageTimeline;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;

@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {
    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        return activity;
    }

    private static void logIn(MainActivity activity) {
        Configure.setPocoUid("10001");
        Configure.setPocoAccessToken("token");
        Configure.setPocoExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        Configure.setPocoRefreshToken("refresh");
        Configure.saveConfig(activity);
    }

    @Test
    public void loggedInUserOpensTimelineAndCloudAlbum() throws Exception {
        MainActivity activity = start();
        logIn(activity);
        // What the home page's head image calls for a logged-in user.
        activity.showUserCenterPage((String) null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.getCurrentPage() instanceof TimelinePage);

        activity.showCloudAlbumMain(new ColorDrawable(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.getCurrentPage() instanceof CloudAlbumMainPage);
    }
}
