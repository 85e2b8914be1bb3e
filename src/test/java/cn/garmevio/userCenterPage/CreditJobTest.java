package cn.garmevio.userCenterPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreditJobTest {
    @Test
    public void installingSisterAppsAddsTheAwardedCreditOnly() throws Exception {
        final List<String> creditReqs = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String data = "{}";
            if (exchange.getRequestURI().getQuery().contains("r=Credit/CreditIncome")) {
                creditReqs.add(URLDecoder.decode(buf.toString("UTF-8").substring(4), "UTF-8"));
                data = "{\"credit_total\":130,\"credit_detail\":{\"1008\":{\"credit_value\":20,\"credit_message\":\"A+B\",\"status\":0},"
                        + "\"1013\":{\"credit_value\":10,\"credit_message\":\"C+D\",\"status\":1}}}";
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
            Robolectric.buildActivity(MainActivity.class).setup();
            Application app = RuntimeEnvironment.getApplication();
            APIConfig.release();
            APIConfig.initialize(app, "http://127.0.0.1:" + server.getAddress().getPort(), "3.0", "prod");
            Configure.setPocoUid("42");
            Configure.setPocoAccessToken("at");
            Configure.setPocoIntegral("100");
            Configure.saveConfig(app);
            for (String pkg : new String[] {"my.beautyCamera", "my.PCamera"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                shadowOf(app.getPackageManager()).installPackage(info);
            }

            // As the system delivers it to the manifest receiver.
            app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:my.PCamera")).setClass(app, AppInstallReceiver.class));
            for (int i = 0; i < 100 && !"120".equals(Configure.getPocoIntegral()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }

            assertEquals(1, creditReqs.size());
            JSONObject param = new JSONObject(creditReqs.get(0)).getJSONObject("param");
            assertEquals("1008,1013", param.getString("action_id"));
            assertEquals("42", param.getString("user_id"));
            assertEquals("120", Configure.getPocoIntegral());
        } finally {
            server.stop(0);
        }
    }
}
