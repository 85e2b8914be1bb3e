package cn.garmevio.pageShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PuzzleData;

@RunWith(RobolectricTestRunner.class)
public class ShareToClientsTest {
    /** Starts the app with the WeChat and Weibo clients installed, as the share checks ask. */
    private static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String pkg : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
        }
        return activity;
    }

    private static void click(Object page, String button) throws Exception {
        Field f = page.getClass().getDeclaredField(button);
        f.setAccessible(true);
        ((View) f.get(page)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void savedPictureGoesToWeChatAndTheAnswerComesBack() throws Exception {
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
