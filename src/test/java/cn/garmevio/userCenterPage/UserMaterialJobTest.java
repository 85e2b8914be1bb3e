package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.login2.LoginBiz;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMaterialJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PhoneHost.runUntil(() -> controller.get().getCurrentPage() != null && !(controller.get().getCurrentPage() instanceof WelcomePage), 60);
        return controller;
    }

    /** The user centre's profile page, once it shows the nickname. */
    private static TextView nickname(MainActivity activity, String expected) throws Exception {
        activity.showUserMaterialPage();
        UserMaterialPage page = (UserMaterialPage) activity.getTopPage();
        TextView text = (TextView) field(page, "nickNameText");
        PhoneHost.runUntil(() -> expected.equals(text.getText().toString()), 30);
        return text;
    }

    @Test
    public void aChangedNicknameIsKeptByTheServerAndShownAfterARestart() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> first = start();
        AccountSteps.signUp(first.get(), AccountSteps.newPhone(), "first-pw1", "Lin");
        TextView shown = nickname(first.get(), "Lin");
        assertEquals("Lin", shown.getText().toString());

        // The nickname row opens the editor; its confirm sends the new name.
        ((View) field(first.get().getTopPage(), "nickNameRow")).performClick();
        UserNickNamePage editor = (UserNickNamePage) first.get().getTopPage();
        ((EditText) field(editor, "nickNameEdit")).setText("Mei");
        ((View) field(editor, "confirmButton")).performClick();
        PhoneHost.runUntil(() -> "Mei".equals(shown.getText().toString()), 30);
        assertEquals("Mei", shown.getText().toString());

        // A new start of the app asks the server again.
        first.pause().stop().destroy();
        MainActivity second = start().get();
        assertEquals("Mei", nickname(second, "Mei").getText().toString());
        assertEquals("Mei", LoginBiz.getUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken()).nickName);
    }
}
