package cn.garmevio.login2;

import static org.junit.Assert.assertEquals;


import cn.garmevio.login2.entity.LoginInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBizTest {
    @Test
    public void passwordLoginSendsSignedRequestAndReadsTokens() throws Exception {
        final AtomicReference<String> form = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            form.set(buf.toString("UTF-8"));
            byte[] reply = ("{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\","
                    + "\"ret_data\":{\"access_info\":{\"user_id\":\"42\",\"access_token\":\"at\",\"expire_time\":\"99\","
                    + "\"refresh_token\":\"rt\",\"app_id\":\"1\",\"add_time\":\"2\",\"update_time\":\"3\"}}}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/jane/biz/prod/api/public/index.php?r=OAuth/Login";
            LoginInfo info = LoginBiz.loginByPassword(url, "3.0", "jianpin_app_android", null, "13800000000", "pw");

            assertEquals(0, info.mCode);
            assertEquals("42", info.userId);
            assertEquals("42", info.mUserId);
            assertEquals("at", info.accessToken);
            assertEquals("rt", info.mRefreshToken);

            String body = form.get();
            JSONObject req = new JSONObject(URLDecoder.decode(body.substring("req=".length()), "UTF-8"));
            JSONObject param = req.getJSONObject("param");
            assertEquals("86", param.getString("zone_num"));
            assertEquals("13800000000", param.getString("phone"));
            assertEquals("jianpin_app_android", req.getString("app_name"));
            assertEquals("android", req.getString("os_type"));
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(("poco_" + param + "_app").getBytes("UTF-8"))));
            assertEquals(md5.substring(5, md5.length() - 8), req.getString("sign_code"));
        } finally {
            server.stop(0);
        }
    }
}
