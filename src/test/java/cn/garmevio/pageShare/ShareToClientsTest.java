package cn.garmevio.pageShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PuzzleData;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareToClientsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app on the phone, whose WeChat and Weibo clients the share checks ask for. */
    private MainActivity start() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        WXAPIFactory.sentRequests.clear();
        WeiboShareSDK.sentRequests.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> !(activity.getCurrentPage() instanceof WelcomePage), 60));
        return activity;
    }

    private static void click(Object page, String button) throws Exception {
        Field f = page.getClass().getDeclaredField(button);
        f.setAccessible(true);
        ((View) f.get(page)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void savedPictureGoesToWeiboThenToWeChatAndTheAnswersComeBack() throws Exception {
        MainActivity activity = start();
        File photo = new File(activity.getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PuzzleData data = new PuzzleData();
        data.styleBean = new StyleBean();
        List<PuzzleData> list = new ArrayList<>();
        list.add(data);
        activity.showSavePage(photo.getPath(), 1f, list, 0, 0, 0, null, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(activity.getCurrentPage(), "weiboButton");
        assertEquals(1, WeiboShareSDK.sentRequests.size());
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // The next share carries nothing of the Weibo one: WeChat gets the picture itself.
        click(activity.getCurrentPage(), "wechatButton");

        assertEquals(1, WXAPIFactory.sentRequests.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(photo.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPageSharesTheAppToWeiboAndTheAnswerComesBack() throws Exception {
        MainActivity activity = start();
        activity.showAboutPage(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(activity.getCurrentPage(), "shareFriendButton");
        Object sharePage = activity.getOverlayPage();
        assertTrue(sharePage instanceof ShareButtonsPage);
        click(sharePage, "shareButton3");

        assertEquals(1, WeiboShareSDK.sentRequests.size());
        SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0);
        assertTrue(req.multiMessage.textObject.text.startsWith("#简拼# - "));
        assertTrue(req.multiMessage.mediaObject.imageData.length > 0);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }
}
