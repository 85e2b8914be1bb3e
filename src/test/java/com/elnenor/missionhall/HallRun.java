package com.elnenor.missionhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.myShare.SetPswPage;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A run of the app for the mission hall's tests, on PhoneHost's phone against the replacement server:
 * the app started as the phone starts it, the account's user (with a phone, or none yet) logging in
 * through the account server, and the screens the app starts started as the system does.
 * The test class runs with {@code @LazyApplication(LazyLoad.ON)}.
 */
public class HallRun {
    /** The logged-in user's id, as the account server gave it, and the phone bound to the account (none yet: null). */
    public String user, phone;
    public MainActivity main;
    private ActivityController<MainActivity> start;
    private final File state;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The user is logged out. */
    public HallRun(File dir) throws Exception {
        PhoneHost.beforeApp(new File(dir, "phone"), null, new File(dir, "server"));
        state = PhoneHost.server.state;
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        startApp();
    }

    /** A new phone number registers with the SMS code from the server's log and logs in: the account has its phone. */
    public HallRun logIn() throws Exception {
        phone = AccountSteps.newPhone();
        AccountSteps.signUp(main, phone, "hall-pw12", "Hall");
        user = Configure.getPocoUid2();
        return this;
    }

    /** On the login page shown, the user signs in with WeChat: an account with no phone yet. */
    public void signInWithWeixin() throws Exception {
        ((View) PhoneHost.field(main.getTopPage(), "weixinButton")).performClick();
        // The page asks before it hands over to WeChat.
        ArrayList<View> open = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(open, "\u6253\u5f00", View.FIND_VIEWS_WITH_TEXT);
        open.get(open.size() - 1).performClick();
        ShadowLooper.idleMainLooper();
        // WeChat answers by starting the app's entry activity; the page goes on when the app resumes.
        Intent answer = shadowOf(main).getNextStartedActivity();
        start.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        start.resume();
        assertTrue(await(() -> !TextUtils.isEmpty(Configure.getPocoUid2())));
        user = Configure.getPocoUid2();
    }

    /** On the bind page shown, the user binds a new phone number with the SMS code from the server's log and sets a password. */
    public void bindPhone() throws Exception {
        IPage page = main.getTopPage();
        String number = AccountSteps.newPhone();
        ((EditText) PhoneHost.field(page, "phoneInput")).setText(number);
        ((View) PhoneHost.field(page, "getCodeButton")).performClick();
        assertTrue(await(() -> {
            try {
                return AccountSteps.smsCode(number) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // Typing the code takes a moment (the page lets no second tap through within 800 ms).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) PhoneHost.field(page, "codeInput")).setText(AccountSteps.smsCode(number));
        ((View) PhoneHost.field(page, "okButton")).performClick();
        assertTrue(await(() -> main.getTopPage() instanceof SetPswPage));
        SetPswPage password = (SetPswPage) main.getTopPage();
        ((EditText) PhoneHost.field(password, "passwordInput")).setText("hall-pw12");
        ((View) PhoneHost.field(password, "submitButton")).performClick();
        phone = number;
    }

    private void startApp() throws InterruptedException {
        start = Robolectric.buildActivity(MainActivity.class).setup();
        main = start.get();
        assertTrue(PhoneHost.runUntil(() -> !(main.getCurrentPage() instanceof WelcomePage), 60));
    }

    /** The app closed and started again. */
    public void restart() throws InterruptedException {
        start.pause().stop().destroy();
        startApp();
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return PhoneHost.runUntil(condition, 20);
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** From the first start's intro to home, as the user goes: the intro's last picture's button. */
    public MainPageV2 home() {
        FirstPage intro = (FirstPage) main.getCurrentPage();
        ViewPager pager = find(intro, ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        find(intro, ImageButton.class).performClick();
        return (MainPageV2) main.getCurrentPage();
    }

    /** Taps the settings page's item of this name, as the user does. */
    public void tapSetting(String name) throws InterruptedException {
        if (!(main.getCurrentPage() instanceof UserSettingPage)) main.openMenu();
        await(() -> findText(main.getWindow().getDecorView(), name) != null);
        View item = findText(main.getWindow().getDecorView(), name);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        assertTrue(item.isShown());
        item.performClick();
    }

    /** Starts what the screen started last, as the system does; screens that finished are destroyed first. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The hall opened from the settings page, its missions listed and laid out. */
    public HallActivity openHall() throws InterruptedException {
        tapSetting("\u4efb\u52a1\u5927\u5385");
        HallActivity hall = next(main, HallActivity.class);
        return listed(hall);
    }

    /** The wallet opened from the settings page. */
    public WalletActivity openWallet() throws InterruptedException {
        tapSetting("\u94b1\u5305");
        return next(main, WalletActivity.class);
    }

    public static HallActivity listed(HallActivity hall) throws InterruptedException {
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_activity_hall);
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return hall;
    }

    /** Opens the hall's mission card at this position and presses its button once the mission is shown. */
    public MissionInfoActivity take(HallActivity hall, int position) throws InterruptedException {
        ((RecyclerView) hall.findViewById(R.id.recycler_activity_hall)).getChildAt(position).performClick();
        MissionInfoActivity info = next(hall, MissionInfoActivity.class);
        View button = info.findViewById(R.id.btn_domission_missioninfo);
        assertTrue(await(button::isEnabled));
        button.performClick();
        return info;
    }

    /** Waits until the server has answered a request for this path. */
    public boolean served(String path) throws InterruptedException {
        return await(() -> {
            try {
                return serverLog().contains(path);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private String serverLog() throws Exception {
        File log = new File(state, "server.log");
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The last SMS code the server sent, read from its log. */
    public String smsCode() throws Exception {
        Matcher code = Pattern.compile("wallet verify code (\\d+)").matcher(serverLog());
        String last = null;
        while (code.find()) last = code.group(1);
        return last;
    }
}
