package cn.garmevio.userCenterPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.myShare.HomeLoginPage;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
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
public class PhoneLoginJobTest {
    private static final String ENVELOPE = "{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\",\"ret_data\":%s}}";

    @Test
    public void phoneLoginFromHomeStoresAccountAndUserCentreShowsUser() throws Exception {
        final List<String> routes = new CopyOnWriteArrayList<>();
        final List<JSONObject> reqs = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String route = query.substring(query.indexOf("r=") + 2).split("&")[0];
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String form = buf.toString("UTF-8");
            String data = "{}";
            try {
                String req = URLDecoder.decode(form.length() > 4 ? form.substring(4) : query.substring(query.indexOf("req=") + 4), "UTF-8");
                reqs.add(new JSONObject(req));
            } catch (Exception e) {
                reqs.add(new JSONObject());
            }
            routes.add(route);
            if (route.equals("OAuth/Login")) {
                data = "{\"access_info\":{\"user_id\":\"42\",\"access_token\":\"at\",\"expire_time\":\"99\",\"refresh_token\":\"rt\",\"app_id\":\"1\",\"add_time\":\"2\",\"update_time\":\"3\"}}";
            } else if (route.equals("User/GetUserInfo")) {
                data = "{\"user_id\":\"42\",\"nickname\":\"Lin\",\"user_icon\":\"\",\"sex\":\"\",\"mobile\":\"13800000000\",\"zone_num\":\"86\","
                        + "\"signature\":\"\",\"birthday_year\":\"\",\"birthday_month\":\"\",\"birthday_day\":\"\",\"location_id\":\"\",\"user_space\":\"\"}";
            }
            byte[] reply = String.format(ENVELOPE, data).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            APIConfig.release();
            APIConfig.initialize(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort(), "3.0", "prod");

            // As the home page's head button opens it (MainPageV2:217).
            HomeLoginPage login = new HomeLoginPage(activity, (android.graphics.Bitmap) null);
            activity.showPageWithTag(login, HomeLoginPage.class.getSimpleName());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) field(login, "phoneEdit")).setText("138 0000 0000");
            ((EditText) field(login, "pswEdit")).setText("pw");
            ((View) field(login, "loginButton")).performClick();
            for (int i = 0; i < 100 && !"42".equals(Configure.getPocoUid2()); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }

            assertTrue(routes.toString(), routes.contains("OAuth/Login"));
            JSONObject req = reqs.get(routes.indexOf("OAuth/Login"));
            JSONObject sent = req.getJSONObject("param");
            assertEquals("jianpin_app_android", req.getString("app_name"));
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(("poco_" + sent + "_app").getBytes("UTF-8"))));
            assertEquals(md5.substring(5, md5.length() - 8), req.getString("sign_code"));
            assertEquals("13800000000", sent.getString("phone"));
            assertEquals("86", sent.getString("zone_num"));
            assertEquals("42", Configure.getPocoUid2());
            assertEquals("at", Configure.getPocoAccessToken());
            assertEquals("rt", Configure.getPocoRefreshToken());

            activity.showUserMaterialPage();
            UserMaterialPage centre = null;
            for (int i = 0; i < 100; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                centre = (UserMaterialPage) activity.peekOverlayPage();
                if ("Lin".equals(((TextView) field(centre, "nickNameText")).getText().toString())) break;
            }
            assertEquals("Lin", ((TextView) field(centre, "nickNameText")).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
