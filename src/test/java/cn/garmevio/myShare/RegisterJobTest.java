package cn.garmevio.myShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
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

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.widget.CustomDialog;

/**
 * Registering a phone number: after its SMS code, the register page's info page takes a nickname
 * and a password typed key by key, and asks for the avatar it demands before it registers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theInfoPageTakesATypedPasswordAndAsksForTheAvatar() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(main.getCurrentPage() instanceof WelcomePage), 60));

        // As RegisterLoginPage opens it once the code is checked.
        RegisterLoginInfoPage page = new RegisterLoginInfoPage(main, (android.graphics.Bitmap) null);
        page.setLoginInfo("13900000000", "1234", "86");
        main.openPage(page, RegisterLoginInfoPage.class.getSimpleName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) field(page, "nickEdit")).setText("Lin");
        EditText password = (EditText) field(page, "pwdEdit");
        password.requestFocus();
        for (char c : "secret12".toCharArray()) {
            int key = Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("secret12", password.getText().toString());

        ((View) field(page, "finishButton")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(String.valueOf(main.getTopPage()), main.getTopPage() instanceof CustomDialog);
        assertEquals("头像不能为空！", field(main.getTopPage(), "message"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
