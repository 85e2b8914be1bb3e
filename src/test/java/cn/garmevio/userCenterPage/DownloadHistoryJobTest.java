package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.utils.FileUtils;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryJobTest {
    @Test
    public void historyTemplateDownloadsInChunksAndUnzipsIntoItsResourceDir() throws Exception {
        final byte[] style = Files.readAllBytes(Paths.get("src/main/assets/Resource/PuzzleWall/100001/style.json"));
        ByteArrayOutputStream zipBuf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBuf)) {
            zip.putNextEntry(new ZipEntry("style.json"));
            zip.write(style);
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("pad.bin"));
            byte[] pad = new byte[3 * 1024 * 1024];
            new Random(7).nextBytes(pad);
            zip.write(pad);
            zip.closeEntry();
        }
        final byte[] body = zipBuf.toByteArray();
        final List<String> ranges = new CopyOnWriteArrayList<>();
        final List<String> relationReqs = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/tpl/200001.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                ranges.add(range);
                String[] p = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(p[0]);
                to = Math.min(Integer.parseInt(p[1]), body.length - 1);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String data = "{}";
            if (exchange.getRequestURI().getQuery().contains("r=Relation/GetRelation")) {
                relationReqs.add(URLDecoder.decode(buf.toString("UTF-8").substring(4), "UTF-8"));
                data = "{\"relation\":[{\"object_id\":\"200001\"}]}";
            }
            byte[] reply = ("{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\",\"ret_data\":" + data + "}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Application app = RuntimeEnvironment.getApplication();
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            APIConfig.release();
            APIConfig.initialize(app, host, "3.0", "prod");
            Configure.setPocoUid("42");
            Configure.setPocoAccessToken("at");
            Configure.setPocoRefreshToken("rt");
            Configure.setPocoExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            Configure.saveConfig(app);
            TemplatePreview server200001 = new Gson().fromJson("{\"id\":200001,\"name\":\"t\",\"type\":0,\"order\":1,\"theme\":0,"
                    + "\"file_tracking_id\":\"200001\",\"needDown\":true,\"isAssert\":false,\"res_arr\":[{\"info\":\""
                    + host + "/tpl/200001.zip\",\"maxPicNum\":2,\"minPicNum\":1,\"proportion\":\"3:4\"}]}", TemplatePreview.class);
            TemplatePreviewUtils.saveTemplatePreviews(Collections.singletonList(server200001));

            DownloadHistoryPage.open(activity);
            DownloadHistoryPage page = (DownloadHistoryPage) activity.peekOverlayPage();
            AbsListView grid = (AbsListView) field(page, "mGridView");
            for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            JSONObject relationReq = new JSONObject(relationReqs.get(0));
            assertEquals("jianpin_app_android", relationReq.getString("app_name"));
            assertEquals("12", relationReq.getJSONObject("param").getString("type_id"));
            assertEquals(1, grid.getAdapter().getCount());
            grid.measure(1080, 1920);
            grid.layout(0, 0, 1080, 1920);
            grid.performItemClick(grid.getChildAt(0), 0, 0);

            // The system's part: start the service that the page asked for.
            Intent started = shadowOf(app).getNextStartedService();
            while (started != null && !started.getComponent().getClassName().equals(DownloadUnzipService.class.getName())) {
                started = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(DownloadUnzipService.class, started).create().startCommand(0, 1);

            File json = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/200001/style.json");
            TemplatePreview stored = null;
            for (int i = 0; i < 300; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                stored = TemplatePreviewUtils.findPreviewByTrackingId(false, "200001");
                if (json.exists() && !stored.getNeedDown()) break;
            }
            assertTrue(ranges.toString(), ranges.size() > 1);
            assertTrue(json.getPath(), json.exists());
            assertEquals(new String(style, "UTF-8"), new String(Files.readAllBytes(json.toPath()), "UTF-8"));
            assertFalse(stored.getNeedDown());
            assertNotNull(stored.styleBean);
        } finally {
            server.stop(0);
        }
    }
}
