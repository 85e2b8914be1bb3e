package cn.garmevio.qrcodepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.LongPage;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.PuzzlesPageJobTest;
import cn.garmevio.widget.CheckBoxV1;

/**
 * The QR slot's pages as the long collage opens them: a typed link becomes a code, and a chosen
 * photo of a code is read back; each code goes to the slot's callback.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void aTypedLinkBecomesACodeAndAPhotoOfACodeIsRead() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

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
    }

    /**
     * From a fresh install, the bundled template with a QR slot opens in the editor; a tap on the
     * slot opens this page, where the link item takes a typed link, and its code is in the saved
     * picture where the slot is.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aLinkTypedForATemplatesQrSlotIsSavedAsItsCode() throws Exception {
        MainActivity activity = PuzzlesPageJobTest.start(tmp, 0xff0000, 0x0000ff);
        PuzzlesPage page = PuzzlesPageJobTest.openInEditor(activity, "17355", 2);
        LongPuzzlesView view = ((LongPage) PuzzlesPageJobTest.field(page, "basePage")).puzzlesFrame.puzzleView;
        // The slot's rect is 1100,1600,360,360 of the 1536x2048 template.
        PuzzlesPageJobTest.tap(view, 0, 1280f / 1536, 1780f / 2048);
        EditQRCodeInfoPage qr = (EditQRCodeInfoPage) activity.getOverlayPage();
        ((CheckBoxV1) field(field(qr, "linkItem"), "checkBox")).getCompoundButton().setChecked(true);
        ((EditText) field(qr, "inputEditText")).setText("jane.example/qr");
        ((View) field(qr, "addButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        confirm(activity);

        Bitmap saved = PuzzlesPageJobTest.save(activity, page);
        int x = saved.getWidth() * 1100 / 1536, y = saved.getHeight() * 1600 / 2048, side = saved.getWidth() * 360 / 1536;
        assertEquals("http://jane.example/qr", QRUtils.decodeQRCode(activity, Bitmap.createBitmap(saved, x, y, side, side)));
    }
}
