package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginInfoPage;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.pagePhotoPicker.ImageList;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneLoginJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start() throws Exception {
        File pictures = tmp.newFolder("pictures");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "me.jpg"));
        PhoneHost.beforeApp(tmp.newFolder("phone"), pictures, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneHost.runUntil(() -> activity.getCurrentPage() != null && !(activity.getCurrentPage() instanceof cn.garmevio.jane.WelcomePage), 60);
        return activity;
    }

    private static void click(Object page, String name) throws Exception {
        ((View) field(page, name)).performClick();
        PhoneHost.runUntil(() -> false, 1);
    }

    @Test
    public void aPhoneNumberRegistersThroughTheRegisterPagesWithATypedPasswordAndAnAvatarAndAWrongCodeIsRefused() throws Exception {
        MainActivity activity = start();
        // As the home page's head button opens it, then its "create account" link.
        HomeLoginPage login = new HomeLoginPage(activity, (Bitmap) null);
        activity.showOverlayPageTagged(login, HomeLoginPage.class.getSimpleName());
        click(login, "registerText");
        RegisterLoginPage register = (RegisterLoginPage) activity.getTopPage();
        String phone = AccountSteps.newPhone();
        ((EditText) field(register, "phoneInput")).setText(phone);
        click(register, "getCodeButton");
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return AccountSteps.smsCode(phone) != null;
            } catch (Exception e) {
                return false;
            }
        }, 20));
        String code = AccountSteps.smsCode(phone);

        ((EditText) field(register, "codeInput")).setText(code.equals("000000") ? "000001" : "000000");
        click(register, "okButton");
        PhoneHost.runUntil(() -> "验证码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopPage() == register);

        ((EditText) field(register, "codeInput")).setText(code);
        click(register, "okButton");
        assertTrue(PhoneHost.runUntil(() -> activity.getTopPage() instanceof RegisterLoginInfoPage, 20));
        RegisterLoginInfoPage info = (RegisterLoginInfoPage) activity.getTopPage();
        ((EditText) field(info, "nickEdit")).setText("Lin");
        // The password typed key by key; without an avatar the page refuses.
        EditText password = (EditText) field(info, "pwdEdit");
        password.requestFocus();
        for (char c : "secret12".toCharArray()) {
            int key = Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("secret12", password.getText().toString());
        click(info, "finishButton");
        assertEquals("头像不能为空！", field(activity.getTopPage(), "message"));
        click(activity.getTopPage(), "rightButton");
        assertTrue(activity.getTopPage() == info);

        // The avatar: the picker's choice goes to the crop page, whose OK uploads it.
        click(info, "headIcon");
        PhotoPickerPage picker = (PhotoPickerPage) activity.getTopPage();
        String picture = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/me.jpg").getPath();
        ((ImageList) field(picker, "imageList")).notifyChosen(new String[]{picture});
        PhoneHost.runUntil(() -> false, 1);
        EditHeadIconImgPage crop = (EditHeadIconImgPage) activity.getTopPage();
        click(crop, "okButton");
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return (Boolean) field(info, "avatarUploaded");
            } catch (Exception e) {
                return false;
            }
        }, 30));

        click(info, "finishButton");
        assertTrue(PhoneHost.runUntil(() -> Configure.getPocoUid2() != null && !Configure.getPocoUid2().isEmpty(), 30));
        APIConfig api = APIConfig.getInstance();
        assertEquals(Configure.getPocoUid2(), LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", phone, "secret12").userId);

        // The user centre shows the new account's profile from the server.
        activity.showUserMaterialPage();
        UserMaterialPage centre = (UserMaterialPage) activity.peekOverlayPage();
        PhoneHost.runUntil(() -> {
            try {
                return "Lin".equals(((TextView) field(centre, "nickNameText")).getText().toString());
            } catch (Exception e) {
                return false;
            }
        }, 30);
        assertEquals("Lin", ((TextView) field(centre, "nickNameText")).getText().toString());
    }

    /** Taps the latest dialog's button that reads text. */
    private static void tapDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean loginPage(MainActivity activity, String phone, String password) throws Exception {
        HomeLoginPage login = new HomeLoginPage(activity, (Bitmap) null);
        activity.showOverlayPageTagged(login, HomeLoginPage.class.getSimpleName());
        ((EditText) field(login, "phoneEdit")).setText(phone);
        ((EditText) field(login, "pswEdit")).setText(password);
        click(login, "loginButton");
        return PhoneHost.runUntil(() -> activity.getTopPage() != login, 20);
    }

    @Test
    public void aUserLogsOutAndInAgainAWrongPasswordIsRefusedAndAChangedPasswordLogsIn() throws Exception {
        MainActivity activity = start();
        String phone = AccountSteps.newPhone();
        AccountSteps.signUp(activity, phone, "first-pw1", "Lin");

        // Log out from the settings page.
        activity.showSettingAppPage(null);
        click(activity.getTopPage(), "logoutButton");
        tapDialog("退出");
        assertTrue(Configure.getPocoUid2() == null || Configure.getPocoUid2().isEmpty());

        // A wrong password gets the page's dialog; the right one logs in.
        assertTrue(loginPage(activity, phone, "wrong-pw99"));
        assertEquals("您输入的密码不正确！\r\n请重新输入。", field(activity.getTopPage(), "message"));
        activity.closePage(activity.getTopPage());
        activity.closePage(activity.getTopPage());
        assertTrue(loginPage(activity, phone, "first-pw1"));
        assertTrue(PhoneHost.runUntil(() -> Configure.getPocoUid2() != null && !Configure.getPocoUid2().isEmpty(), 20));
        String uid = Configure.getPocoUid2();

        // Change the password from the settings page: a wrong old one is refused.
        activity.showSettingAppPage(null);
        click(activity.getTopPage(), "passwordItem");
        ModifyPasswordPage modify = (ModifyPasswordPage) activity.getTopPage();
        ((EditText) field(modify, "oldPasswordEdit")).setText("wrong-pw99");
        ((EditText) field(modify, "newPasswordEdit")).setText("second-pw2");
        click(modify, "confirmButton");
        assertTrue(PhoneHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20));
        tapDialog("确定");
        ((EditText) field(modify, "oldPasswordEdit")).setText("first-pw1");
        PhoneHost.runUntil(() -> false, 1);
        click(modify, "confirmButton");
        assertTrue(PhoneHost.runUntil(() -> "密码修改成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20));

        APIConfig api = APIConfig.getInstance();
        assertEquals(10005, LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", phone, "first-pw1").mCode);
        LoginInfo again = LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", phone, "second-pw2");
        assertEquals(0, again.mCode);
        assertEquals(uid, again.userId);
    }

    @Test
    public void aTokenTheServerNeverGaveEndsInTheExpiredDialogAndLogsOut() throws Exception {
        MainActivity activity = start();
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        Configure.setPocoAccessToken("not-a-token-of-the-server");
        Configure.saveConfig(activity);

        activity.showSettingAppPage(null);
        click(activity.getTopPage(), "passwordItem");
        ModifyPasswordPage modify = (ModifyPasswordPage) activity.getTopPage();
        ((EditText) field(modify, "oldPasswordEdit")).setText("first-pw1");
        ((EditText) field(modify, "newPasswordEdit")).setText("second-pw2");
        click(modify, "confirmButton");
        assertTrue(PhoneHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20));
        tapDialog("确定");
        assertTrue(Configure.getPocoUid2() == null || Configure.getPocoUid2().isEmpty());
    }
}
