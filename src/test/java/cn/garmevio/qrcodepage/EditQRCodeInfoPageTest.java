package cn.garmevio.qrcodepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;

/**
 * The QR slot's pages as the long collage opens them: a typed link becomes a code, a chosen photo
 * of a code is read back, and a WeChat public account's code is fetched while a progress dialog
 * shows; each code goes to the slot's callback.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditQRCodeInfoPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String[] created = new String[1];
    private final Bitmap[] code = new Bitmap[1];

    private EditQRCodeInfoPage open(MainActivity activity, int type, String text) {
        EditQRCodeInfoPage page = new EditQRCodeInfoPage(activity, Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        page.setQRData(type, text, null);
        page.setQRCodeImgCallBack((source, qrcodeBmp) -> {
            created[0] = source;
            code[0] = qrcodeBmp;
        });
        activity.showOverlayPage(page);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return page;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Taps "确定" on the code page on top, which saves the code and hands it on. */
    private static void confirm(MainActivity activity) {
        ViewGroup page = (ViewGroup) activity.getOverlayPage();
        assertTrue(page instanceof EditQRCodeImgPage);
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof TextView && "确定".contentEquals(((TextView) child).getText())) {
                child.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTypedLinkBecomesACodeAPhotoOfACodeIsReadAndAnAccountsCodeIsFetched() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));

        EditQRCodeInfoPage linkPage = open(activity, 2, "jane.example/slot");
        ((View) field(linkPage, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm(activity);
        assertTrue(new File(created[0]).isFile());
        File photo = new File(activity.getCacheDir(), "code.png");
        QRUtils.saveBitmap(photo.getPath(), code[0]);
        String link = QRUtils.decodeQRCode(activity, code[0]);
        assertEquals("http://jane.example/slot", link);

        created[0] = null;
        EditQRCodeInfoPage photoPage = open(activity, 0, null);
        ((View) field(photoPage, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getOverlayPage() instanceof PhotoPickerPage);
        ((PhotoPickerPage.OnChooseImageListener) field(photoPage, "chooseImageListener"))
                .onImagesChosen(null, new String[] {photo.getPath()}, null);
        for (int i = 0; i < 100 && !(activity.getOverlayPage() instanceof EditQRCodeImgPage); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        confirm(activity);
        assertEquals(link, QRUtils.decodeQRCode(activity, code[0]));
        assertTrue(new File(created[0]).isFile());
    
        // A public account's code comes from WeChat's server (the replacement server's campaign routes).
        created[0] = null;
        EditQRCodeInfoPage accountPage = open(activity, 1, null);
        ((EditText) field(accountPage, "inputEditText")).setText("janeapp");
        ((View) field(accountPage, "addButton")).performClick();
        for (int i = 0; i < 100 && !(activity.getOverlayPage() instanceof EditQRCodeImgPage); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The progress dialog was shown while the code came, and is gone.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        confirm(activity);
        assertEquals("janeapp", QRUtils.decodeQRCode(activity, code[0]));
        assertTrue(new File(created[0]).isFile());
    }
}
