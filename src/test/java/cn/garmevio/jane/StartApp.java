package cn.garmevio.jane;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, as a phone's launcher does it (not a test: the test run leaves it out; the README
 * runs it with -Dtest=StartApp). Settings: -Dphone=DIR (the phone's SD card and app data, default
 * "phone"), -Dpictures=DIR (pictures copied into DCIM/Camera), -Dscreen=FILE (the PNG, default
 * phone/screen.png), -Dserver.state=DIR (the server's state, default target/server-state).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File phone = new File(System.getProperty("phone", "phone"));
        String pictures = System.getProperty("pictures");
        PhoneHost.beforeApp(phone, pictures == null ? null : new File(pictures), new File("target/server-state"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        MainActivity main = (MainActivity) activity;
        PhoneHost.runUntil(() -> !(main.getCurrentPage() instanceof WelcomePage), 60);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A frame as a phone's display draws it, at the clock's time; one at each step, so animations
        // run their course (the welcome page slides out and leaves).
        Object window = ReflectionHelpers.getField(screen, "mAttachInfo");
        Runnable frame = () -> {
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
            picture.eraseColor(0);
            screen.draw(new Canvas(picture));
        };
        PhoneHost.runUntil(() -> {
            frame.run();
            return false;
        }, 3);
        System.out.println("Page shown: " + main.getCurrentPage().getClass().getName());
        frame.run();
        File png = new File(System.getProperty("screen", new File(phone, "screen.png").getPath()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        PhoneHost.keepData();
        PhoneHost.server.stop();
    }
}
