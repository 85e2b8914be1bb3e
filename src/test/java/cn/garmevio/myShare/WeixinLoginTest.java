package cn.garmevio.myShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {
    @Test
    public void weixinButtonAsksWeChatAndTheCodeComesBackToTheLoginPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(wx);
        HomeLoginPage page = new HomeLoginPage(activity, Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        activity.showOverlayPage(page);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Field f = HomeLoginPage.class.getDeclaredField("weixinButton");
        f.setAccessible(true);
        ((View) f.get(page)).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ArrayList<View> open = new ArrayList<>();
        ask.getWindow().getDecorView().findViewsWithText(open, "打开", View.FIND_VIEWS_WITH_TEXT);
        open.get(open.size() - 1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, WXAPIFactory.sentRequests.size());
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals(WeiXinBlog.requestState, req.state);
        Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        String code = ShareManager2.lastShareUrl;
        assertTrue(code != null && !code.isEmpty());

        controller.resume();
        assertNull(ShareManager2.lastShareUrl);
        assertTrue(ShadowDialog.getLatestDialog() != ask);
    }
}
