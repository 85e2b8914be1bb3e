package cn.garmevio.api.req.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.api.listener.SimpleReqListener;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelationReqTest {
    @Test
    public void downloadHistoryListComesFromSignedRetrofitPost() throws Exception {
        final AtomicReference<String> query = new AtomicReference<>();
        final AtomicReference<String> form = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jane/biz/prod/api/public/index.php", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            form.set(buf.toString("UTF-8"));
            byte[] reply = ("{\"code\":200,\"message\":\"\",\"data\":{\"ret_code\":0,\"ret_msg\":\"\",\"ret_notice\":\"\","
                    + "\"ret_data\":{\"relation\":[{\"object_id\":\"t1\"},{\"object_id\":\"t2\"}]}}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ApiConfig.release();
            ApiConfig.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort(), "3.0",
                    ApiConfig.ApiInd.PROD, "jane", "jianpin_app_android");
            final AtomicReference<RelationInfos> result = new AtomicReference<>();
            final boolean[] answered = {false};
            RelationReq.getRelationsPage("42", "at", RelationReq.RelationType.RESUME_DOWNLOAD, 1, 499, new SimpleReqListener<RelationInfos>() {
                @Override
                public void onResult(RelationInfos info) {
                    result.set(info);
                    answered[0] = true;
                }
            });
            for (int i = 0; i < 500 && !answered[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals(2, result.get().getRelations().size());
            assertEquals("t2", result.get().getRelations().get(1).getObjectId());
            assertTrue(query.get(), query.get().contains("r=Relation/GetRelation"));
            JSONObject req = new JSONObject(URLDecoder.decode(form.get().substring("req=".length()), "UTF-8"));
            assertEquals("jianpin_app_android", req.getString("app_name"));
            assertEquals("12", req.getJSONObject("param").getString("type_id"));
        } finally {
            ApiConfig.release();
            server.stop(0);
        }
    }
}
