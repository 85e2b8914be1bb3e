package cn.garmevio.apiManage.credit;

import static org.junit.Assert.assertEquals;


import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditRequestTest {
    @Test
    public void installedSisterAppsEarnOneAwardEach() throws Exception {
        final AtomicReference<String> form = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            form.set(buf.toString("UTF-8"));
            byte[] reply = ("{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\",\"ret_data\":"
                    + "{\"credit_total\":130,\"credit_detail\":{\"1008\":{\"credit_value\":20,\"credit_message\":\"A+B\",\"status\":0},"
                    + "\"1013\":{\"credit_value\":10,\"credit_message\":\"C+D\",\"status\":1}}}}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/jane/biz/prod/api/public/index.php?r=Credit/CreditIncome";
            CreditIncomeInfo info = CreditRequest.requestCreditIncome(url, "3.0", "jianpin_app_android", "42", "at", "1008,1013");

            assertEquals(0, info.mCode);
            assertEquals(130, info.mTotalCredit);
            assertEquals(2, info.mBodyList.size());
            assertEquals(20, info.mBodyList.get(0).mValue);
            assertEquals(0, info.mBodyList.get(0).mStatus);
            assertEquals("C+D", info.mBodyList.get(1).mMessage);
            assertEquals(1, info.mBodyList.get(1).mStatus);
            JSONObject req = new JSONObject(URLDecoder.decode(form.get().substring("req=".length()), "UTF-8"));
            assertEquals("1008,1013", req.getJSONObject("param").getString("action_id"));
        } finally {
            server.stop(0);
        }
    }
}
