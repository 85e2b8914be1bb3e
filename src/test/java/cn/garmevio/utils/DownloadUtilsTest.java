package cn.garmevio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A picture named by URL lands in the file the page asked for, as IntegralPage shares it. */
    @Test
    public void downloadsTheUrlIntoTheFile() throws Exception {
        final byte[] body = "picture bytes".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share.img", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            File target = new File(tmp.getRoot(), "integral/share.img");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/share.img";

            assertTrue(DownloadUtils.downloadFile(url, target.getPath()));
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
