package cn.garmevio.pageShare;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.wxapi.WXEntryActivity;
import cn.garmevio.ui.NoDoubleClickListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareToClientsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A tap on the page's button, once the double-tap guard's time has passed. */
    private static void tap(Object page, String button) throws Exception {
        long since = SystemClock.elapsedRealtime();
        PhoneHost.runUntil(() -> SystemClock.elapsedRealtime() - since >= NoDoubleClickListener.MIN_CLICK_DELAY_TIME, 10);
        ((View) field(page, button)).performClick();
        PhoneHost.runUntil(() -> false, 1);
    }

    /** WeChat's answer with the code given, which it sends by starting the app's WXEntryActivity. */
    private static void weChatAnswers(MainActivity activity, int code) throws InterruptedException {
        Intent answer = Shadows.shadowOf(activity).getNextStartedActivity();
        answer.putExtra("wxapi_resp_errcode", code);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        PhoneHost.runUntil(() -> false, 1);
    }

    /**
     * The collage saved from the editor goes from the save page to Weibo, to WeChat (friend, then
     * moments, where the user cancels) and to QZone, where the user backs out of QQ: a toast tells
     * each outcome.
     */
    @Test
    public void theSavedCollageIsSharedToEachClient() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0x00c000, 0x00c000);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.save(activity, JobPhone.edit(activity, JobPhone.bundled("100001"), 1));
        String saved = (String) activity.getPageParams(3)[0];
        Object page = activity.getCurrentPage();
        WXAPIFactory.sentRequests.clear();
        WeiboShareSDK.sentRequests.clear();

        tap(page, "weiboButton");
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        SendMultiMessageToWeiboRequest post = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0);
        assertTrue(post.multiMessage.textObject.text.startsWith("正在使用简拼APP分享图片~#简拼# - "));
        byte[] image = post.multiMessage.mediaObject.imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertTrue(Color.green(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2)) > 150);

        // The next shares carry nothing of the Weibo one: WeChat gets the picture itself.
        tap(page, "wechatButton");
        weChatAnswers(activity, BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        tap(page, "momentsButton");
        weChatAnswers(activity, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals(saved, ((WXImageObject) req.message.mediaObject).imagePath);
        }

        tap(page, "qzoneButton");
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new java.io.File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Shadows.shadowOf(activity).receiveResult(send, Activity.RESULT_CANCELED, null);
        PhoneHost.runUntil(() -> false, 1);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Past the intro, home's logo opens About, whose share sends the app's picture and link to Weibo. */
    @Test
    public void aboutSharesTheAppToWeibo() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        WeiboShareSDK.sentRequests.clear();
        tap(activity.getCurrentPage(), "logoButton");
        tap(activity.getCurrentPage(), "shareFriendButton");
        tap(activity.getTopPage(), "shareButton3");

        SendMultiMessageToWeiboRequest post = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0);
        assertTrue(post.multiMessage.textObject.text.startsWith("#简拼# - "));
        assertTrue(post.multiMessage.mediaObject.imageData.length > 0);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }
}
