package cn.garmevio.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.business.intro.RecomPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.puzzle.BusinessPuzzlesPage;
import cn.garmevio.business.puzzle.PolygonPage;
import cn.garmevio.business.puzzle.PolygonPuzzlesView;
import cn.garmevio.business.save.BusinessSavePage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.page2Beauty.ToBeautyPage;
import cn.garmevio.textPage.TextAddPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.video.PocoVideo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.Yuv420jToRgb;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CampaignJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A campaign's one-photo template (theme 0, the polygon editor), as its download leaves it. */
    private static TemplatePreview campaignTemplate() throws Exception {
        return JobPhone.template(900010, 1, "{\"thumbs\":{\"1\":\"t.png\"},\"sizeRatio\":{\"1\":\"0.75\"},\"bgcolor\":\"ffffff\","
                + "\"fgpic\":{\"1\":\"none\"},\"point\":{\"1\":[\"0,0,1,0,1,1,0,1\"]}}");
    }

    /** The polygon editor opened from the picker on a photo (red over blue), as the campaign's carousel opens it. */
    private static BusinessPuzzlesPage openPolygonEditor(MainActivity activity) throws Exception {
        JobPhone.pick(activity, campaignTemplate(), true, "campaign", null, 1);
        BusinessPuzzlesPage page = (BusinessPuzzlesPage) activity.getCurrentPage();
        assertTrue(PhoneHost.runUntil(() -> (boolean) uncheck(() -> JobPhone.field(view(page), "bitmapsReady")), 30));
        while (activity.getTopPage() != page) activity.onBackPressed();   // the first-use tips page
        return page;
    }

    private static PolygonPuzzlesView view(BusinessPuzzlesPage page) throws Exception {
        return (PolygonPuzzlesView) JobPhone.field(((PolygonPage) JobPhone.field(page, "currentPage")).puzzlesFrame, "puzzlesView");
    }

    private static Object uncheck(java.util.concurrent.Callable<Object> c) {
        try {
            return c.call();
        } catch (Exception e) {
            return false;
        }
    }

    private static void touch(View view, int action, float... xy) throws InterruptedException {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        PhoneHost.runUntil(() -> false, 0);
    }

    /** The photo tapped, zoomed twice by a pinch and moved up a quarter, is saved so: blue above the middle. */
    @Test
    public void photoTappedMovedAndZoomedInThePolygonEditorIsSavedSo() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0xff0000, 0x0000ff);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        BusinessPuzzlesPage page = openPolygonEditor(activity);
        PolygonPuzzlesView view = view(page);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        PhoneHost.runUntil(() -> false, 1);
        touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
        touch(view, MotionEvent.ACTION_POINTER_2_DOWN, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        touch(view, MotionEvent.ACTION_POINTER_2_UP, x - 40, y, x + 40, y);
        touch(view, MotionEvent.ACTION_UP, x - 40, y);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y - view.getHeight() / 4f);
        touch(view, MotionEvent.ACTION_UP, x, y - view.getHeight() / 4f);

        page.findViewById(101).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessSavePage, 60);
        Bitmap saved = BitmapFactory.decodeFile((String) activity.getPageParams(18)[0]);
        int above = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 2 / 5);
        assertTrue(Integer.toHexString(above), Color.blue(above) > 200 && Color.red(above) < 60);
    }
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

    /** The campaign save page, after the collage is saved in the polygon editor: its add-text and promo buttons open their pages. */
    @Test
    public void savePageAddTextAndPromoButtonsOpenTheirPages() throws Exception {
        JobPhone.picture(tmp.newFolder("pictures"), "a.jpg", 0xff0000, 0x0000ff);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        // The promo's settings as the start's download leaves them (a picture to show).
        File promo = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/ToBeauty/tobeauty.xml");
        promo.getParentFile().mkdirs();
        Files.write(promo.toPath(), "<date>20260101</date><pic>http%3A%2F%2Fimg-wifi.example%2Ftobeauty.png</pic>".getBytes(StandardCharsets.UTF_8));
        openPolygonEditor(activity).findViewById(101).performClick();
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof BusinessSavePage, 60);
        BusinessSavePage save = (BusinessSavePage) activity.getCurrentPage();

        ((View) JobPhone.field(save, "beautyButton")).performClick();
        PhoneHost.runUntil(() -> false, 1);
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() instanceof ToBeautyPage);
        activity.onBackPressed();
        ((View) JobPhone.field(save, "editTextButton")).performClick();
        PhoneHost.runUntil(() -> false, 1);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof TextAddPage);
    }

    /**
     * The video maker's encoder and muxer, driven as the video page drives them (its export reads
     * each frame back from GL, which this host lacks): frames in glReadPixels' layout (RGBA bytes,
     * bottom row first), 640 x 640 at 30 fps, and the template's music (AAC in ADTS), give an mp4
     * that jcodec reads back with the frames' count and size, the picture upright, and the music.
     */
    @Test
    public void videoMakerWritesTheFramesItIsHandedIntoAnMp4() throws Exception {
        File dir = tmp.newFolder("video");
        File music = new File(dir, "music.aac");
        ByteArrayOutputStream aac = new ByteArrayOutputStream();
        byte[] payload = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};
        for (int i = 0; i < 40; i++) {
            int length = 7 + payload.length;   // the ADTS header: AAC LC, 44.1 kHz, one channel, no CRC
            aac.write(new byte[]{(byte) 0xff, (byte) 0xf1, 0x50, (byte) (0x40 | (length >> 11)), (byte) (length >> 3),
                    (byte) ((length & 7) << 5 | 0x1f), (byte) 0xfc});
            aac.write(payload);
        }
        Files.write(music.toPath(), aac.toByteArray());
        int[] pixels = new int[640 * 640];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i < pixels.length / 2 ? 0xffff0000 : 0xff0000ff;   // blue rows, then red
        String h264 = new File(dir, "v.h264").getPath(), mp4 = new File(dir, "v.mp4").getPath();
        PocoVideo.videowriteinit(h264, 1000000, 30, 640, 640);
        for (int i = 0; i < 5; i++) PocoVideo.vwf(pixels, i == 4);
        PocoVideo.muxermp4(mp4, h264, music.getPath());

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(mp4)));
        DemuxerTrack video = demuxer.getVideoTrack();
        List<Packet> frames = new ArrayList<>();
        for (Packet p = video.nextFrame(); p != null; p = video.nextFrame()) frames.add(p);
        assertEquals(5, frames.size());
        assertEquals(1, demuxer.getAudioTracks().size());
        Picture yuv = H264Decoder.createH264DecoderFromCodecPrivate(video.getMeta().getCodecPrivate())
                .decodeFrame(frames.get(0).getData(), Picture.create(640, 640, ColorSpace.YUV420J).getData());
        assertEquals(640, yuv.getWidth());
        assertEquals(640, yuv.getHeight());
        Picture rgb = Picture.create(640, 640, ColorSpace.RGB);
        new Yuv420jToRgb().transform(yuv, rgb);
        byte[] data = rgb.getPlaneData(0);
        int top = (100 * 640 + 320) * 3, bottom = (540 * 640 + 320) * 3;
        assertTrue(data[top] + 128 > 200 && data[top + 2] + 128 < 60);         // red above
        assertTrue(data[bottom] + 128 < 60 && data[bottom + 2] + 128 > 200);   // blue below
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
}
