package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.AccountSteps.tap;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.ui.pickerview.lib.WheelView;

/** The user centre's profile: nickname, sex, birthday, area and avatar, kept by the server across a restart. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMaterialJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The profile page, from the timeline's avatar, once it shows the nickname. */
    private static UserMaterialPage profile(MainActivity activity, String nickname) throws Exception {
        tap(AccountSteps.timeline(activity), "avatarImage");
        UserMaterialPage page = (UserMaterialPage) activity.getTopPage();
        assertTrue(PhoneHost.runUntil(() -> nickname.equals(text(page, "nickNameText")), 20));
        return page;
    }

    private static String text(Object page, String name) {
        try {
            return ((TextView) field(page, name)).getText().toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nicknameSexBirthdayAreaAndAvatarAreKeptByTheServerAndShownAfterARestart() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        String avatar = LoginBiz.getUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken()).mAvatarUrl;
        UserMaterialPage page = profile(activity, "Lin");

        // Nickname: a blank one is refused, then a new one.
        tap(page, "nickNameRow");
        Object editor = activity.getTopPage();
        ((EditText) field(editor, "nickNameEdit")).setText("  ");
        tap(editor, "confirmButton");
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) field(editor, "nickNameEdit")).setText("Mei");
        tap(editor, "confirmButton");
        assertTrue(PhoneHost.runUntil(() -> "Mei".equals(text(page, "nickNameText")), 20));

        // Sex: 女, then back.
        tap(page, "sexRow");
        tap(activity.getTopPage(), "femaleLayout");
        activity.onBackPressed();
        assertTrue(PhoneHost.runUntil(() -> "女".equals(text(page, "sexText")), 20));

        // Birthday: the year wheel turned to 1995, and a tap beside the wheels.
        tap(page, "birthdayRow");
        Object date = activity.getTopPage();
        ((WheelView) field(date, "yearWheel")).setCurrentItem(1995 - 1900);
        tap((View) date);
        assertTrue(PhoneHost.runUntil(() -> "1995-01-01".equals(text(page, "birthdayText")), 20));

        // Area: the first area of each level, down to one without parts.
        tap(page, "cityRow");
        Object cities = activity.getTopPage();
        while (activity.getTopPage() == cities) {
            ListView level = ((List<ListView>) field(cities, "listViews")).get((Integer) field(cities, "level"));
            level.performItemClick(null, 0, 0);
            PhoneHost.runUntil(() -> false, 1);
        }
        assertTrue(PhoneHost.runUntil(() -> !"未填写".equals(text(page, "cityText")), 20));
        String area = text(page, "cityText");

        // Avatar: the newest picture, cropped.
        tap(page, "headRow");
        Object picker = activity.getTopPage();
        assertTrue(PhoneHost.runUntil(() -> !JobPhone.thumbs(picker).isEmpty(), 20));
        tap(JobPhone.thumbs(picker).get(0));
        tap(activity.getTopPage(), "okButton");
        assertTrue(PhoneHost.runUntil(() -> "上传用户头像成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30));

        // A new start of the app asks the server again.
        MainActivity second = JobPhone.restart();
        UserMaterialPage again = profile(second, "Mei");
        assertEquals("女", text(again, "sexText"));
        assertEquals("1995-01-01", text(again, "birthdayText"));
        assertEquals(area, text(again, "cityText"));
        UserInfo kept = LoginBiz.getUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken());
        assertEquals("Mei", kept.nickName);
        assertNotEquals(avatar, kept.mAvatarUrl);
    }

    /** A birthday on the 31st of January, turned to on the day wheel of the default date's month. */
    @Test
    public void theThirtyFirstOfJanuaryIsKeptAsTheBirthday() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        UserMaterialPage page = profile(activity, "Lin");
        tap(page, "birthdayRow");
        Object date = activity.getTopPage();
        ((WheelView) field(date, "dayWheel")).setCurrentItem(30);
        tap((View) date);
        assertTrue(PhoneHost.runUntil(() -> "1990-01-31".equals(text(page, "birthdayText")), 20));
    }
}
