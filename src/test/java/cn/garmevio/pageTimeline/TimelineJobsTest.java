package cn.garmevio.pageTimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.CopyOnWriteArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimelineJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static String reply(String query) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String data = "{}";
        if (query.contains("r=article/GetTimeData")) {
            data = "{\"list\":[{\"count\":1,\"timeline\":\"" + day + "\"}]}";
        } else if (query.contains("r=article/myTimeline")) {
            data = "{\"art_data\":[{\"art_id\":\"a1\",\"source_img_url\":\"http://127.0.0.1:1/a.jpg\",\"cover_img_url\":\"http://127.0.0.1:1/a.jpg\","
                    + "\"resolution\":\"100,100\",\"type\":1,\"time\":\"1700000000\"}]}";
        } else if (query.contains("r=CloudPhotos/GetFolderList")) {
            data = "{\"list\":[{\"folder_id\":\"f1\",\"folder_name\":\"a\",\"cat_id\":\"1\"},{\"folder_id\":\"f2\",\"folder_name\":\"b\",\"cat_id\":\"2\"}]}";
        } else if (query.contains("r=CloudPhotos/GetVolume")) {
            data = "{\"used_volume\":\"0\",\"max_volume\":\"1024\"}";
        }
        return "{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\",\"ret_data\":" + data + "}}";
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first view of the given class under root whose text (if any is given) matches. */
    private static View find(View root, Class<?> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static List<View> thumbs(View root) {
        List<View> found = new java.util.ArrayList<>();
        if (root.getClass().getName().endsWith("ImagePage$ThumbItem") && root.getVisibility() == View.VISIBLE) found.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(thumbs(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    @Test
    public void loggedInUserSeesTimelineWorksAndCloudAlbumFolders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            requests.add(exchange.getRequestURI().getQuery() + " " + URLDecoder.decode(buf.toString("UTF-8"), "UTF-8"));
            byte[] body = reply(String.valueOf(exchange.getRequestURI().getQuery())).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Retrofit delivers callbacks on the main thread only on a device VM, as the pages expect.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            File pictures = tmp.newFolder("pictures");
            for (int i = 0; i < 2; i++) {
                ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "p" + i + ".jpg"));
            }
            PhoneHost.beforeApp(tmp.newFolder("phone"), pictures, tmp.newFolder("server"));
            PhoneHost.afterApp(RuntimeEnvironment.getApplication());
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            APIConfig.release();
            APIConfig.initialize(activity, "http://127.0.0.1:" + server.getAddress().getPort(), "3.0", "prod");
            // The account as the login stores it.
            Configure.setPocoUid("10001");
            Configure.setPocoAccessToken("token");
            Configure.setPocoExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            Configure.setPocoRefreshToken("refresh");
            Configure.saveConfig(activity);

            // What the home page's head image calls for a logged-in user.
            activity.showUserCenterPage((String) null);
            final TimelinePage timeline = (TimelinePage) activity.getCurrentPage();
            final ListView works = (ListView) field(timeline, "listView");
            waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() > 0);
            assertEquals(1, works.getAdapter().getCount());

            activity.showCloudAlbumMain(new ColorDrawable(0));
            final CloudAlbumMainPage album = (CloudAlbumMainPage) activity.getCurrentPage();
            final List<?> folders = (List<?>) field(album, "folderInfos");
            waitFor(() -> folders.size() > 0);
            assertEquals(2, folders.size());

            // Create a folder through the home panel's dialog.
            ((View) field(album, "createButton")).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) find(dialog, EditText.class, null)).setText("trip");
            find(dialog, TextView.class, "继续").performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "好") != null);
            // The success dialog offers to go on uploading.
            assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "好") != null);
            String create = null;
            for (String r : requests) {
                if (r.contains("r=CloudPhotos/createFolder")) create = r;
            }
            assertTrue(String.valueOf(requests), create != null && create.contains("\"folder_name\":\"trip\""));

            // In folder "a", its add button lets the user pick two photos for it; the picker closes
            // on the folder's page.
            ShadowDialog.getLatestDialog().dismiss();
            ListView folderList = (ListView) find(album, ListView.class, null);
            folderList.performItemClick(folderList.getChildAt(0), 0, 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            final CloudAlbumInnerPage1 folder = (CloudAlbumInnerPage1) activity.getCurrentPage();
            folder.findViewById(2131624217).performClick();
            final ListView moveList = (ListView) find((View) activity.getTopPage(), ListView.class, null);
            waitFor(() -> moveList.getAdapter().getCount() == 2);
            moveList.performItemClick(moveList.getChildAt(0), 0, 0);
            waitFor(() -> activity.getTopPage() instanceof PhotoPickerPage);
            PhotoPickerPage picker = (PhotoPickerPage) activity.getTopPage();
            waitFor(() -> thumbs(picker).size() == 2);
            for (View thumb : thumbs(picker)) thumb.performClick();
            ((View) field(field(picker, "countUploadLayout"), "uploadArea")).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() == folder);
        } finally {
            APIConfig.release();
            System.setProperty("java.vm.name", vm);
            server.stop(0);
        }
    }
}
