package cn.garmevio.myShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.wxapi.WXEntryActivity;

/** The login page's WeChat and Weibo sign-ins, against the replacement server and its provider APIs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeixinLoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    private HomeLoginPage openLoginAndTap(String button) throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        HomeLoginPage page = new HomeLoginPage(activity, Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        activity.showOverlayPage(page);
        PhoneHost.runUntil(() -> false, 1);
        Field f = HomeLoginPage.class.getDeclaredField(button);
        f.setAccessible(true);
        ((View) f.get(page)).performClick();
        // The page asks before it hands over to the other app.
        Dialog ask = ShadowDialog.getLatestDialog();
        ArrayList<View> open = new ArrayList<>();
        ask.getWindow().getDecorView().findViewsWithText(open, "打开", View.FIND_VIEWS_WITH_TEXT);
        open.get(open.size() - 1).performClick();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void weixinSignInEndsLoggedIn() throws Exception {
        HomeLoginPage page = openLoginAndTap("weixinButton");
        MainActivity activity = controller.get();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals(WeiXinBlog.requestState, req.state);

        // WeChat answers by starting the app's entry activity; the code waits for the page's resume.
        Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        String code = ShareManager2.lastShareUrl;
        assertTrue(code != null && !code.isEmpty());
        controller.resume();
        assertNull(ShareManager2.lastShareUrl);

        assertTrue(PhoneHost.runUntil(() -> activity.getTopPage() != page, 30));
        assertTrue(Configure.getPocoUid2() != null && !Configure.getPocoUid2().isEmpty());
        assertEquals(Configure.PocoType.WEIXIN.getValue(), Configure.getPocoBuildType());
    }

    @Test
    public void weiboSignInEndsLoggedIn() throws Exception {
        HomeLoginPage page = openLoginAndTap("sinaButton");
        MainActivity activity = controller.get();
        assertTrue(PhoneHost.runUntil(() -> activity.getTopPage() != page, 30));
        assertTrue(Configure.getPocoUid2() != null && !Configure.getPocoUid2().isEmpty());
        assertEquals(Configure.PocoType.SINA.getValue(), Configure.getPocoBuildType());
    }
}
