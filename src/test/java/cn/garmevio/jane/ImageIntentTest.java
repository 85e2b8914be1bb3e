package cn.garmevio.jane;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.widget.AlertDialog;

/** Pictures sent from another app (the puzzle action) at the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImageIntentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app with the intent on a phone where it has run before, until home shows. */
    private void send(Intent intent) throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.afterApp(app);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        Files.write(new File(app.getDir("config", Context.MODE_PRIVATE), "config.xml").toPath(),
                ("<config><app_info><first_run>0</first_run><app_ver>" + version + "</app_ver></app_info></config>").getBytes("UTF-8"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof MainPageV2, 60));
    }

    @Test
    public void aMissingPictureShowsTheDialogOverHome() throws Exception {
        send(new Intent("cn.garmevio.jane.puzzle").putExtra("imgs", new String[]{new File(tmp.getRoot(), "gone.jpg").getPath()}));
        // The version check's dialog may come after it.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog && dialog.isShowing() && "无效图片路径！".equals(((AlertDialog) dialog).messageText.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void noPicturesToastAndHomeShows() throws Exception {
        send(new Intent("cn.garmevio.jane.puzzle"));
        assertTrue(ShadowToast.showedToast("图片为空,返回简拼首页"));
    }
}
