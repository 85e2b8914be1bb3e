package cn.garmevio.jane;

import static cn.garmevio.jane.PhoneHost.field;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.RegisterLoginInfoPage;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageTimeline.TimelinePage;

/**
 * What the account jobs' tests share, each step as a user takes it on the running app: a fresh phone
 * number and the SMS codes the replacement server wrote to its log; home reached from the start (the
 * first start's intro gone through), its head's login page (whoever is logged in logs out first in
 * the settings), the timeline and the settings; a user signed up on the account pages (创建账号, the
 * code, the profile with a typed password and an avatar) or signed in with WeChat; taps, dialogs'
 * buttons and the phone's frames that end the pages' animations.
 */
public final class AccountSteps {
    private static final Random RANDOM = new Random();
    private AccountSteps() {
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The codes the server sent to the phone (+86), from the server's log. */
    private static List<String> sent(String phone) {
        List<String> codes = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(PhoneHost.server.state, "server.log").toPath(), StandardCharsets.UTF_8)) {
                Matcher m = Pattern.compile("SMS to \\+86 " + phone + ": verify code (\\d+)").matcher(line);
                if (m.find()) codes.add(m.group(1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return codes;
    }

    /** The last code the server sent to the phone; null if none. */
    public static String smsCode(String phone) {
        List<String> codes = sent(phone);
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** The phone typed on a page with a phone field and 获取验证码, which is tapped: the new code the server sent. */
    public static String sendCode(Object page, String phone) throws Exception {
        int before = sent(phone).size();
        ((EditText) field(page, "phoneInput")).setText(phone);
        tap(page, "getCodeButton");
        PhoneHost.runUntil(() -> sent(phone).size() > before, 20);
        return smsCode(phone);
    }

    /** A tap on a page's view, a moment after the last (the pages let no second tap through within 800 ms). */
    public static void tap(Object page, String name) throws Exception {
        tap((View) field(page, name));
    }

    public static void tap(View view) throws InterruptedException {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the button that reads text of the latest system dialog, once it shows. */
    public static void tapDialog(String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        PhoneHost.runUntil(() -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        }, 20);
        tap(found.get(found.size() - 1));
    }

    /** The phone's frames until the check holds (20 s): each advances the views' animations as drawing them does. */
    public static boolean framesUntil(MainActivity activity, BooleanSupplier done) throws InterruptedException {
        return PhoneHost.runUntil(() -> {
            for (View v : JobPhone.all(activity.getWindow().getDecorView())) {
                if (v.getAnimation() != null) v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            return done.getAsBoolean();
        }, 20);
    }

    /** Text typed into a field key by key. */
    public static void type(EditText edit, String text) {
        edit.requestFocus();
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) edit.dispatchKeyEvent(e);
    }

    /** Home, once the start has shown it: the first start's intro gone through to its last page's button. */
    public static MainPageV2 home(MainActivity activity) throws Exception {
        PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60);
        if (activity.getCurrentPage() instanceof FirstPage) JobPhone.home(activity);
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof MainPageV2, 20);
        return (MainPageV2) activity.getCurrentPage();
    }

    public static boolean loggedIn() {
        return Configure.getPocoUid2() != null && !Configure.getPocoUid2().isEmpty();
    }

    /** Settings' 退出登录 and its 退出; back on home. */
    public static void logOut(MainActivity activity) throws Exception {
        tap(settings(activity), "logoutButton");
        tapDialog("退出");
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();
    }

    /** The login page, from home's head button (whoever is logged in logs out first). */
    public static HomeLoginPage loginPage(MainActivity activity) throws Exception {
        if (loggedIn()) logOut(activity);
        tap(home(activity), "headButton");
        return (HomeLoginPage) activity.getTopPage();
    }

    /** The timeline, from home's head (someone logged in). */
    public static TimelinePage timeline(MainActivity activity) throws Exception {
        MainPageV2 home = home(activity);
        View head = (View) field(home, "headButton");
        tap(head.getVisibility() == View.VISIBLE ? head : (View) field(home, "headImage"));
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof TimelinePage, 10);
        return (TimelinePage) activity.getCurrentPage();
    }

    /** The settings page: the timeline's menu, 通用设置. */
    public static Object settings(MainActivity activity) throws Exception {
        tap(timeline(activity), "moreButton");
        tap(activity.getCurrentPage(), "settingsItem");
        return activity.getTopPage();
    }

    /** The login page's WeChat button, 打开, and WeChat's answer to the app: logged in, back on home. */
    public static void signInWithWeixin(MainActivity activity) throws Exception {
        tap(loginPage(activity), "weixinButton");
        tapDialog("打开");
        // WeChat answers by starting the app's entry activity over the app, which resumes after it.
        Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(activity);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        system.callActivityOnResume(activity);
        PhoneHost.runUntil(() -> loggedIn() && activity.getTopPage() == activity.getCurrentPage(), 30);
    }

    /** The login page's 创建账号, the phone typed and 获取验证码: the code the server sent, the register page left shown. */
    public static String askCode(MainActivity activity, String phone) throws Exception {
        tap(loginPage(activity), "registerText");
        return sendCode(activity.getTopPage(), phone);
    }

    /**
     * On the register page: the code and OK, then the profile page's nickname, password (typed) and
     * avatar (the newest picture of the camera, cropped) and 完成; back on home, logged in.
     */
    public static void register(MainActivity activity, String code, String password, String nickname) throws Exception {
        Object register = activity.getTopPage();
        ((EditText) field(register, "codeInput")).setText(code);
        tap(register, "okButton");
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof RegisterLoginInfoPage, 20);
        Object info = activity.getTopPage();
        ((EditText) field(info, "nickEdit")).setText(nickname);
        type((EditText) field(info, "pwdEdit"), password);
        // A phone with no picture yet: the user takes one for the avatar.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String[] taken = camera.list();
        if (taken == null || taken.length == 0) JobPhone.picture(camera, "me.jpg", 0xff8800, 0x0088ff);
        tap(info, "headIcon");
        Object picker = activity.getTopPage();
        PhoneHost.runUntil(() -> !JobPhone.thumbs(picker).isEmpty(), 20);
        JobPhone.thumbs(picker).get(0).performClick();
        PhoneHost.runUntil(() -> activity.getTopPage() != picker, 10);
        tap(activity.getTopPage(), "okButton");   // the crop page's
        PhoneHost.runUntil(() -> {
            try {
                return (Boolean) field(info, "avatarUploaded");
            } catch (Exception e) {
                return false;
            }
        }, 30);
        tap(info, "finishButton");
        PhoneHost.runUntil(() -> loggedIn() && activity.getTopPage() == activity.getCurrentPage(), 30);
    }

    /** A new user signed up on the account pages from home and logged in (the app back on home). */
    public static void signUp(Context context, String phone, String password, String nickname) throws Exception {
        MainActivity activity = context instanceof MainActivity ? (MainActivity) context : MainActivity.instance;
        register(activity, askCode(activity, phone), password, nickname);
    }
}
