package com.elnenor.missionhall;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The mission hall's server for a test, on 127.0.0.1: each path answers its JSON and keeps the
 * last request (query for a GET, body for a POST). HttpConstant is pointed at it.
 */
public class MissionServer {
    private final HttpServer server;
    public final Map<String, String> requests = new ConcurrentHashMap<>();

    public MissionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        HttpConstant.prodBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpConstant.setUseTestServer(false);
    }

    /** A path answered again replaces its earlier answer. */
    public MissionServer answer(final String path, final String json) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notYet) {
        }
        server.createContext(path, ex -> {
            String query = ex.getRequestURI().getQuery();
            requests.put(path, query != null ? query : read(ex.getRequestBody()));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        return this;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper, 50 ms a step, until the condition holds or 5 s have passed. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
