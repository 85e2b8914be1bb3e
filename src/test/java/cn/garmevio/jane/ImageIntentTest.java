package cn.garmevio.jane;

import static cn.garmevio.jane.JobPhone.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.widget.AlertDialog;

/** Pictures sent from another app with the app's own action (cn.garmevio.jane.puzzle). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImageIntentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app started by another app's action with the pictures (none: no extra): the page it shows and keeps. */
    private static MainActivity send(Class<?> page, String... pictures) throws Exception {
        Intent intent = new Intent("cn.garmevio.jane.puzzle");
        if (pictures != null) intent.putExtra("imgs", pictures);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        PhoneHost.runUntil(() -> page.isInstance(activity.getCurrentPage()), 60);
        PhoneHost.runUntil(() -> false, 2);
        assertTrue(String.valueOf(activity.getCurrentPage()), page.isInstance(activity.getCurrentPage()));
        return activity;
    }

    /**
     * After a first start, photos sent in: two open the editor with them, three (no template
     * takes three) show home, none show home with a toast, and a missing file shows a dialog whose
     * OK closes the app.
     */
    @Test
    public void sentPicturesOpenTheEditorOrHomeAndAMissingOneTheDialog() throws Exception {
        File pictures = tmp.newFolder("pictures");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) JobPhone.picture(pictures, name, 0x808080, 0x404040);
        MainActivity first = JobPhone.start(tmp.getRoot());
        JobPhone.home(first);
        JobPhone.bundled("17176");
        String camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath();
        String a = camera + "/a.jpg", b = camera + "/b.jpg", c = camera + "/c.jpg";

        MainActivity editor = send(PuzzlesPage.class, a, b);
        PhoneHost.runUntil(() -> false, 5);   // past the later start's boot-screen ad
        assertTrue(editor.getCurrentPage() instanceof PuzzlesPage);
        RotationImg[] chosen = (RotationImg[]) editor.getPageParams(6)[0];
        assertEquals(Arrays.asList(a, b), Arrays.asList(chosen[0].pic, chosen[1].pic));

        send(MainPageV2.class, a, b, c);
        send(MainPageV2.class, (String[]) null);
        assertTrue(ShadowToast.showedToast("图片为空,返回简拼首页"));

        MainActivity missing = send(MainPageV2.class, a, camera + "/gone.jpg");
        AlertDialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "无效图片路径！".contentEquals(((AlertDialog) d).messageText.getText())) dialog = (AlertDialog) d;
        }
        for (View v : all(dialog.getWindow().getDecorView())) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        assertTrue(missing.isFinishing());
    }
}
