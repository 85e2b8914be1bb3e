package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hall lists the missions that the server (here on 127.0.0.1) sends, and shows the red dot
 * when the server has unread records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HallActivityTest {
    private HttpServer server;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/mission/getAllAvailable", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            reply(ex, "{\"success\":true,\"data\":[{\"id\":7,\"pic\":\"\",\"availableCount\":3,\"totalSnapshot\":10,"
                    + "\"beginTime\":0,\"endTime\":4102444800000,\"awardRule\":[{\"awardType\":3,\"amount\":5}]},"
                    + "{\"id\":8,\"pic\":\"\",\"availableCount\":1,\"totalSnapshot\":2,\"beginTime\":0,\"endTime\":4102444800000}]}");
        });
        server.createContext("/services/appLog/getUnreadLogByType", ex -> reply(ex, "{\"success\":true,\"data\":[{\"id\":1}]}"));
        server.createContext("/services/sms/getUserInfo", ex -> reply(ex, "{\"success\":true,\"data\":{\"user_id\":\"12\"}}"));
        server.start();
        HttpConstant.prodBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpConstant.setUseTestServer(false);
    }

    private static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void hallShowsTheServersMissionsAndTheRedDot() throws Exception {
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HallActivity.class).putExtra("data", data);
        ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class, intent);
        // The hall brings its own toolbar (the manifest's theme has a window action bar).
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        HallActivity activity = controller.setup().get();

        View redDot = activity.findViewById(R.id.remind_red);
        for (int i = 0; i < 100 && (activity.adapter.getItemCount() < 2 || redDot.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, redDot.getVisibility());
        assertTrue(queries.get(0), queries.get(0).contains("appName=jane") && queries.get(0).contains("sign="));
    }
}
