package com.elnenor.missionhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.myShare.SetPswPage;
import cn.garmevio.pageMain.Gallery3DView;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.resource.HomeRes;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A run of the app for the mission hall's job tests: the app started on a fresh phone as JobPhone starts
 * it, through the intro to home; the user's ways in (home's served items, the settings page reached from
 * home's head), the account pages' sign-ins, and the screens the app starts, started as the system does.
 * The test class runs with {@code @LazyApplication(LazyLoad.ON)}.
 */
public class HallRun {
    /** The phone bound to the account (none yet: null). */
    public String phone;
    public final MainActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The first start, through the intro's last picture's button to home; logged out. */
    public HallRun(File dir) throws Exception {
        main = JobPhone.start(dir);
        JobPhone.home(main);
        assertTrue(main.getCurrentPage() instanceof MainPageV2);
    }

    /** On home, a new phone number signs up and logs in through the account pages. */
    public HallRun logIn() throws Exception {
        phone = AccountSteps.newPhone();
        AccountSteps.signUp(main, phone, "hall-pw12", "Hall");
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
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        system.callActivityOnResume(main);
        assertTrue(await(() -> !TextUtils.isEmpty(Configure.getPocoUid2())));
    }

    /** On the bind page shown, the user binds a new phone number with the SMS code from the server's log and sets a password. */
    public void bindPhone() throws Exception {
        Object page = main.getTopPage();
        String number = AccountSteps.newPhone();
        ((EditText) PhoneHost.field(page, "phoneInput")).setText(number);
        ((View) PhoneHost.field(page, "getCodeButton")).performClick();
        assertTrue(await(() -> code(number) != null));
        // Typing the code takes a moment (the page lets no second tap through within 800 ms).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) PhoneHost.field(page, "codeInput")).setText(code(number));
        ((View) PhoneHost.field(page, "okButton")).performClick();
        assertTrue(await(() -> main.getTopPage() instanceof SetPswPage));
        ((EditText) PhoneHost.field(main.getTopPage(), "passwordInput")).setText("hall-pw12");
        ((View) PhoneHost.field(main.getTopPage(), "submitButton")).performClick();
        phone = number;
    }

    private static String code(String number) {
        try {
            return AccountSteps.smsCode(number);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Back (the phone's key) until home shows, no page over it. */
    public void home() {
        while (!(main.getTopPage() instanceof MainPageV2)) main.onBackPressed();
    }

    /** From home, head -> the timeline -> its menu button -> the settings page's item (its field: missionItem, walletItem). */
    public void setting(String item) throws Exception {
        home();
        // A moment between taps (home lets no second tap through within 800 ms).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) PhoneHost.field(main.getCurrentPage(), "headButton")).performClick();
        ((View) PhoneHost.field(main.getCurrentPage(), "moreButton")).performClick();
        ((View) PhoneHost.field(main.getCurrentPage(), item)).performClick();
    }

    /** From home, taps home's served item whose link holds this, once home shows it (the gallery's positions are one ahead of its list). */
    @SuppressWarnings("unchecked")
    public void homeItem(String link) throws Exception {
        home();
        int[] at = {-1};
        // The served items show once the start has fetched them and their pictures.
        assertTrue(link, PhoneHost.runUntil(() -> {
            try {
                List<HomeRes> items = (List<HomeRes>) PhoneHost.field(main.getCurrentPage(), "homeResList");
                for (int i = 0; items != null && i < items.size(); i++) if (items.get(i).isAd() && items.get(i).getOpenUrl().contains(link)) at[0] = i;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return at[0] >= 0;
        }, 60));
        ((Gallery3DView) PhoneHost.field(main.getCurrentPage(), "gallery")).performItemClick(null, at[0] + 1, 0);
    }

    /** The hall, from the settings page's 任务大厅, its missions listed. */
    public HallActivity hall() throws Exception {
        setting("missionItem");
        return listed(next(main, HallActivity.class));
    }

    /** The wallet, from the settings page's 钱包. */
    public WalletActivity wallet() throws Exception {
        setting("walletItem");
        return next(main, WalletActivity.class);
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

    /** Starts what the screen started last, as the system does; screens that finished are destroyed first. */
    public <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The hall's missions listed and laid out. */
    public static HallActivity listed(HallActivity hall) throws InterruptedException {
        laidOut((RecyclerView) hall.findViewById(R.id.recycler_activity_hall));
        return hall;
    }

    /** The list, once it has items, laid out on a phone's screen. */
    public static RecyclerView laidOut(RecyclerView list) throws InterruptedException {
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Opens the hall's mission card at this position. */
    public MissionInfoActivity open(HallActivity hall, int position) throws InterruptedException {
        ((RecyclerView) hall.findViewById(R.id.recycler_activity_hall)).getChildAt(position).performClick();
        return next(hall, MissionInfoActivity.class);
    }

    /** Presses the mission's button once the mission is shown. */
    public static MissionInfoActivity press(MissionInfoActivity info) throws InterruptedException {
        View button = info.findViewById(R.id.btn_domission_missioninfo);
        assertTrue(await(button::isEnabled));
        button.performClick();
        return info;
    }

    /** Opens the hall's mission card at this position and presses its button once the mission is shown. */
    public MissionInfoActivity take(HallActivity hall, int position) throws InterruptedException {
        return press(open(hall, position));
    }

    /** Waits until the server has answered a request for this path. */
    public static boolean served(String path) throws InterruptedException {
        return await(() -> serverLog().contains(path));
    }

    private static String serverLog() {
        try {
            File log = new File(PhoneHost.server.state, "server.log");
            return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The last wallet SMS code the server sent, read from its log. */
    public static String walletCode() {
        Matcher code = Pattern.compile("wallet verify code (\\d+)").matcher(serverLog());
        String last = null;
        while (code.find()) last = code.group(1);
        return last;
    }
}
