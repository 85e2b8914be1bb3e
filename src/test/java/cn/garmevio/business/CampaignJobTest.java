package cn.garmevio.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.share.ShareStatePage;
import cn.garmevio.business.video.BusinessVideoLoadingPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PuzzlesPageJobTest;
import cn.garmevio.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerSocket server;
    private final Map<String, byte[]> files = new HashMap<>();

    private static byte[] png(int color) {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String serve() throws Exception {
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String path = in.readLine().split(" ")[1];
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) { }
                    byte[] body = files.get(path.split("\\?")[0]);
                    OutputStream out = s.getOutputStream();
                    out.write(((body != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                            + (body != null ? body.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    if (body != null) out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void bannerUrlDownloadsTheCampaignAndItsTemplatesShowInTheCarousel() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String host = serve();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (String name : new String[]{"puzzle/puzzle_80.img", "puzzle/puzzle_120.img"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(png(0xff00ff00));
                z.closeEntry();
            }
            z.putNextEntry(new ZipEntry("puzzle/t1.json"));
            z.write("{}".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        files.put("/bg.jpg", png(0xff3366cc));
        files.put("/t1.zip", zip.toByteArray());
        files.put("/android.php", ("{\"date\":\"20260101\",\"businessName\":\"Spring\",\"businessNickname\":\"Spring sale\","
                + "\"bgImg\":{\"android_pic1\":\"" + host + "/bg.jpg\"},\"animaImg\":[],"
                + "\"template\":[{\"id\":1,\"file_tracking_id\":\"t1\",\"name\":\"one\",\"type\":1,"
                + "\"thumb_80\":\"puzzle_80.png\",\"thumb_120\":\"puzzle_120.png\","
                + "\"res_arr\":{\"info\":\"" + host + "/t1.zip\",\"maxPicNum\":\"2\",\"minPicNum\":\"1\"}}]}")
                .getBytes(StandardCharsets.UTF_8));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        String url = host + "/android.php?version=1.0&channel_value=7";
        activity.showRecomPage(url, "none.img", false);
        RecomPage page = (RecomPage) activity.getCurrentPage();
        String key = MD5Utils.md5Text(url);
        for (int i = 0; i < 100 && (page.getChildAt(1).getVisibility() != android.view.View.VISIBLE); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("Spring", BusinessResource.getInstance(activity).getBundle(key).businessName);
        page.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCurrentPage() instanceof BusinessPage);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        android.view.View gallery = ((android.view.ViewGroup) ((BusinessPage) activity.getCurrentPage()).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 50 && gallery.getWidth() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // the carousel places its pages (and so its tap areas) when it draws
        gallery.draw(new android.graphics.Canvas(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888)));
        Thread.sleep(1100); // the carousel ignores taps in its first second (wall clock)
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
        gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCurrentPage() instanceof PhotoPickerPage);
    }

    /**
     * The campaign save page's four share buttons open the share state page (the WeChat ones at
     * once, the others on the share text page's send), and a video template's download opens its
     * loading page: each shows its percentage in the bundled font, Fonts/CODE Light.otf.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void campaignSharesAndAVideoTemplatesLoadingShowTheBundledFont() throws Exception {
        MainActivity activity = PuzzlesPageJobTest.start(tmp);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/campaign.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(0xff3366cc));
        }
        assertTrue(PhoneHost.runUntil(() -> TemplatePreviewUtils.findPreviewByTrackingId(false, "100001") != null, 60));
        TemplatePreview template = TemplatePreviewUtils.findPreviewByTrackingId(false, "100001");
        activity.showBusinessPuzzlesPage(picture.getPath(), 1f, null, null, ParseJsonUtils.parseStyleJson(activity, template),
                null, 0, 0, 0, null, false, "campaign");
        Object savePage = activity.getCurrentPage();
        for (String button : new String[]{"shareFriendsButton", "shareWeixinButton", "shareWeiboButton", "shareQzoneButton"}) {
            ((View) PuzzlesPageJobTest.field(savePage, button)).performClick();
            if (activity.getOverlayPage() == null) {
                Object textPage = PuzzlesPageJobTest.field(ShadowDialog.getLatestDialog(), "editPage");
                ((View) PuzzlesPageJobTest.field(textPage, "sendButton")).performClick();
                ShadowDialog.getLatestDialog().dismiss();
            }
            ShareStatePage state = (ShareStatePage) activity.getOverlayPage();
            assertNotEquals(button, Typeface.DEFAULT, ((TextView) PuzzlesPageJobTest.field(state, "percentText")).getTypeface());
            // The page closes itself once the share has ended.
            assertTrue(button, PhoneHost.runUntil(() -> activity.getOverlayPage() == null, 30));
        }

        BusinessVideoLoadingPage loading = new BusinessVideoLoadingPage(activity);
        loading.startDownload(template, "campaign", 0, 0, 200, 300);
        activity.showPopupPage(loading);
        assertNotEquals(Typeface.DEFAULT, ((TextView) PuzzlesPageJobTest.field(loading, "percentText")).getTypeface());
    }
}
