package cn.garmevio.qrcodepage;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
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

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.widget.CheckBoxV1;

/**
 * The QR slot's pages as the collage opens them: a typed link becomes a code in the saved collage,
 * a WeChat public account's code is fetched while a progress dialog shows, and a chosen photo of a
 * code is read back; each code goes to the slot's callback.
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

    /** The bundled QR template's slot opens this page, where the link item takes a typed link; its code is in the saved picture where the slot is. */
    @Test
    public void aLinkTypedForATemplatesQrSlotIsSavedAsItsCode() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x808080, 0x808080);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        PuzzlesPage page = JobPhone.edit(activity, JobPhone.bundled("17355"), 1);
        // The slot's rect is 1100,1600,360,360 of the 1536x2048 template.
        JobPhone.tap(JobPhone.view(page), 0, 1280f / 1536, 1780f / 2048);
        EditQRCodeInfoPage qr = (EditQRCodeInfoPage) activity.getOverlayPage();
        ((CheckBoxV1) field(field(qr, "linkItem"), "checkBox")).getCompoundButton().setChecked(true);
        ((EditText) field(qr, "inputEditText")).setText("jane.example/qr");
        ((View) field(qr, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm(activity);

        Bitmap saved = JobPhone.save(activity, page);
        int x = saved.getWidth() * 1100 / 1536, y = saved.getHeight() * 1600 / 2048, side = saved.getWidth() * 360 / 1536;
        assertEquals("http://jane.example/qr", QRUtils.decodeQRCode(activity, Bitmap.createBitmap(saved, x, y, side, side)));
    }

    /** A WeChat public account's code is fetched while a progress dialog shows, and a photo of a link's code, chosen in the picker, is read back. */
    @Test
    public void anAccountsCodeIsFetchedAndAPhotoOfACodeIsRead() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));

        // A public account's code comes from WeChat's server (the replacement server's campaign routes).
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

        String photo = new File(activity.getCacheDir(), "code.png").getPath();   // the slot takes a link's code
        QRUtils.saveBitmap(photo, QRUtils.createQRCode("http://jane.example/photo", null));
        created[0] = null;
        EditQRCodeInfoPage photoPage = open(activity, 0, null);
        ((View) field(photoPage, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getOverlayPage() instanceof PhotoPickerPage);
        ((PhotoPickerPage.OnChooseImageListener) field(photoPage, "chooseImageListener"))
                .onImagesChosen(null, new String[] {photo}, null);
        for (int i = 0; i < 100 && !(activity.getOverlayPage() instanceof EditQRCodeImgPage); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        confirm(activity);
        assertEquals("http://jane.example/photo", QRUtils.decodeQRCode(activity, code[0]));
        assertTrue(new File(created[0]).isFile());
    }

    /** A link typed with its secure scheme is encoded as typed. */
    @Test
    public void aSecureLinkIsEncodedAsTyped() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));

        EditQRCodeInfoPage page = open(activity, 2, "https://jane.example/qr");
        ((View) field(page, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm(activity);
        assertEquals("https://jane.example/qr", QRUtils.decodeQRCode(activity, code[0]));
    }

    /** Backing out while a chosen photo of a code is read closes the page, and the late result opens nothing. */
    @Test
    public void backingOutWhileAPhotoIsReadClosesThePage() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));
        Object home = activity.getCurrentPage();

        String photo = new File(activity.getCacheDir(), "code.png").getPath();
        QRUtils.saveBitmap(photo, QRUtils.createQRCode("http://jane.example/photo", null));
        EditQRCodeInfoPage page = open(activity, 0, null);
        ((View) field(page, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((PhotoPickerPage.OnChooseImageListener) field(page, "chooseImageListener"))
                .onImagesChosen(null, new String[] {photo}, null);
        activity.onBackPressed();
        for (int i = 0; i < 100 && (field(page, "progressDialog") == null || ((ProgressDialog) field(page, "progressDialog")).isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!((ProgressDialog) field(page, "progressDialog")).isShowing());
        assertEquals(null, activity.getOverlayPage());
        assertEquals(home, activity.getCurrentPage());
    }
}
