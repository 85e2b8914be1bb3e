package cn.garmevio.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadSavesTheFileAndReportsIt() throws Exception {
        final byte[] body = new byte[200 * 1024];
        new Random(3).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qr.img", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            final CountDownLatch saved = new CountDownLatch(1);
            final AtomicReference<File> file = new AtomicReference<>();
            String path = new File(tmp.getRoot(), "qr/a.img").getPath();
            new HttpConnect().download("http://127.0.0.1:" + server.getAddress().getPort() + "/qr.img", path, new HttpCallBack() {
                @Override
                public void onFileSaved(File f) {
                    file.set(f);
                    saved.countDown();
                }
            });
            // The callbacks come on the main thread.
            for (int i = 0; i < 200 && saved.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertEquals(0, saved.getCount());
            assertArrayEquals(body, Files.readAllBytes(file.get().toPath()));
        } finally {
            server.stop(0);
        }
    }
}
