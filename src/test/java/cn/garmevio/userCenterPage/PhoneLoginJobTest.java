package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.AccountSteps.loggedIn;
import static cn.garmevio.jane.AccountSteps.tap;
import static cn.garmevio.jane.AccountSteps.tapDialog;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.widget.CustomDialog;

/** The phone account's pages: register, log out and in, forgotten password; a WeChat user binds a phone and changes the password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneLoginJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean toast(String text) throws InterruptedException {
        return PhoneHost.runUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20);
    }

    /** The page's dialog (a page on top) reads the message; its button closes it. */
    private static void dialogSays(MainActivity activity, String message) throws Exception {
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof CustomDialog, 20);
        Object dialog = activity.getTopPage();
        assertEquals(message, field(dialog, "message"));
        tap(dialog, "rightButton");
        assertTrue(AccountSteps.framesUntil(activity, () -> activity.getTopPage() != dialog));
    }

    /** A phone number typed, 获取验证码 tapped and the code the server sent typed, on a page with these fields. */
    private static void code(Object page, String phone) throws Exception {
        ((EditText) field(page, "codeInput")).setText(AccountSteps.sendCode(page, phone));
        tap(page, "okButton");
    }

    @Test
    public void aPhoneNumberRegistersWithItsCodeAPasswordAndAnAvatarAndAWrongCodeIsRefused() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        String phone = AccountSteps.newPhone();
        String code = AccountSteps.askCode(activity, phone);
        Object register = activity.getTopPage();
        ((EditText) field(register, "codeInput")).setText(code.equals("000000") ? "000001" : "000000");
        tap(register, "okButton");
        assertTrue(toast("验证码不正确"));
        assertSame(register, activity.getTopPage());

        AccountSteps.register(activity, code, "secret12", "Lin");
        assertTrue(loggedIn());
        APIConfig api = APIConfig.getInstance();
        assertEquals(Configure.getPocoUid2(), LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", phone, "secret12").userId);
        UserInfo kept = LoginBiz.getUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken());
        assertTrue(kept.mAvatarUrl, kept.mAvatarUrl.startsWith("http"));
        // Home's head now opens the user's timeline, with the new nickname.
        TimelinePage timeline = AccountSteps.timeline(activity);
        TextView nick = (TextView) field(timeline, "nickNameText");
        assertTrue(PhoneHost.runUntil(() -> "Lin".equals(nick.getText().toString()), 20));
    }

    @Test
    public void aUserLogsOutIsRefusedAnEmptyNumberAndAWrongPasswordAndResetsAForgottenOne() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        String phone = AccountSteps.newPhone();
        AccountSteps.signUp(activity, phone, "first-pw1", "Lin");
        String uid = Configure.getPocoUid2();

        AccountSteps.logOut(activity);
        assertTrue(!loggedIn());

        HomeLoginPage login = AccountSteps.loginPage(activity);
        tap(login, "loginButton");
        dialogSays(activity, "请输入手机号码！");
        ((EditText) field(login, "phoneEdit")).setText(phone);
        ((EditText) field(login, "pswEdit")).setText("wrong-pw99");
        tap(login, "loginButton");
        dialogSays(activity, "您输入的密码不正确！\r\n请重新输入。");
        assertTrue(!loggedIn());

        // 忘记密码: the code, then a new password; the login page comes back with the number, and the new password logs in.
        tap(login, "forgetPswText");
        code(activity.getTopPage(), phone);
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof cn.garmevio.myShare.ResetPswPage, 20);
        Object reset = activity.getTopPage();
        ((EditText) field(reset, "passwordInput")).setText("second-pw2");
        tap(reset, "submitButton");
        assertTrue(toast("修改密码成功！"));
        HomeLoginPage again = (HomeLoginPage) activity.getTopPage();
        assertEquals(phone, ((EditText) field(again, "phoneEdit")).getText().toString());
        ((EditText) field(again, "pswEdit")).setText("second-pw2");
        tap(again, "loginButton");
        assertTrue(PhoneHost.runUntil(AccountSteps::loggedIn, 20));
        assertEquals(uid, Configure.getPocoUid2());
    }

    /** 忘记密码's code sent for checking, and back at once: back on home, the answer that comes later opens no reset page. */
    @Test
    public void aForgottenPasswordsPageLeftWhileItsCodeIsCheckedOpensNoResetPage() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        String phone = AccountSteps.newPhone();
        AccountSteps.signUp(activity, phone, "first-pw1", "Lin");
        HomeLoginPage login = AccountSteps.loginPage(activity);
        tap(login, "forgetPswText");
        Object forget = activity.getTopPage();
        ((EditText) field(forget, "codeInput")).setText(AccountSteps.sendCode(forget, phone));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) field(forget, "okButton")).performClick();
        activity.onBackPressed();
        assertFalse(PhoneHost.runUntil(() -> activity.getTopPage() instanceof cn.garmevio.myShare.ResetPswPage, 5));
        assertSame(activity.getCurrentPage(), activity.getTopPage());
    }

    @Test
    public void aWeixinUserBindsAPhoneInTheSettingsAndChangesThePasswordAWrongOldOneRefused() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        AccountSteps.signInWithWeixin(activity);
        String uid = Configure.getPocoUid2();

        // Settings' 手机号 (未绑定): the number, its code and a password.
        Object settings = AccountSteps.settings(activity);
        TextView phone = (TextView) field(field(settings, "phoneItem"), "valueText");
        assertEquals("未绑定", phone.getText().toString());
        tap(settings, "phoneItem");
        String number = AccountSteps.newPhone();
        code(activity.getTopPage(), number);
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof cn.garmevio.myShare.SetPswPage, 20);
        Object password = activity.getTopPage();
        ((EditText) field(password, "passwordInput")).setText("first-pw1");
        tap(password, "submitButton");
        assertTrue(PhoneHost.runUntil(() -> number.equals(phone.getText().toString()), 20));

        // The password row, shown once a phone is bound: a wrong old password is refused.
        tap(settings, "passwordItem");
        Object modify = activity.getTopPage();
        ((EditText) field(modify, "oldPasswordEdit")).setText("wrong-pw99");
        ((EditText) field(modify, "newPasswordEdit")).setText("second-pw2");
        tap(modify, "confirmButton");
        tapDialog("确定");
        ((EditText) field(modify, "oldPasswordEdit")).setText("first-pw1");
        tap(modify, "confirmButton");
        assertTrue(toast("密码修改成功！"));
        APIConfig api = APIConfig.getInstance();
        assertEquals(10005, LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", number, "first-pw1").mCode);
        assertEquals(uid, LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", number, "second-pw2").userId);

        // The login's time runs out on the server (its tokens expire): the next change ends in the expired dialog, logged out.
        JSONObject tokens = PhoneHost.server.load("tokens.json");
        for (String kind : new String[]{"access", "refresh"}) {
            for (Iterator<String> it = tokens.getJSONObject(kind).keys(); it.hasNext(); ) tokens.getJSONObject(kind).getJSONObject(it.next()).put("expires", 0);
        }
        PhoneHost.server.save("tokens.json", tokens);
        tap(settings, "passwordItem");
        modify = activity.getTopPage();
        ((EditText) field(modify, "oldPasswordEdit")).setText("second-pw2");
        ((EditText) field(modify, "newPasswordEdit")).setText("third-pw3");
        tap(modify, "confirmButton");
        tapDialog("确定");
        assertTrue(!loggedIn());
    }
}
