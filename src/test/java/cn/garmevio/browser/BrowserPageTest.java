package cn.garmevio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {
    @Test
    public void opensTheUrlAndItsShareLinkSendsThePictureToWeChat() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PackageInfo wx = new PackageInfo();
            wx.packageName = "com.tencent.mm";
            Shadows.shadowOf(activity.getPackageManager()).installPackage(wx);

            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/event.html";
            activity.showBrowserPage(page, 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            BrowserPage browser = (BrowserPage) activity.getCurrentPage();
            Field f = BrowserPage.class.getDeclaredField("webView");
            f.setAccessible(true);
            WebView webView = ((VideoWebView) f.get(browser)).m_webView;
            assertEquals(page, Shadows.shadowOf(webView).getLastLoadedUrl());

            String link = "jane://action_share/?shareplatform=weixin&weixinuser=0&sharetxt="
                    + URLEncoder.encode("活动", "UTF-8") + "&shareimg="
                    + URLEncoder.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png", "UTF-8")
                    + "&sharelink=" + URLEncoder.encode(page, "UTF-8");
            assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
            for (int i = 0; i < 100 && WXAPIFactory.sentRequests.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, WXAPIFactory.sentRequests.size());
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("活动", req.message.title);
            assertEquals(page, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
        } finally {
            server.stop(0);
        }
    }
}
