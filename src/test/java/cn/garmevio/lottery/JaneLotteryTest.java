package cn.garmevio.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.garmevio.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JaneLotteryTest {
    private ServerSocket server;

    /** Answers the ad request with the given XML (through the HTTP proxy setting); anything else gets 404. */
    private void serve(final String adXml) throws Exception {
        server = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String requestLine = in.readLine();
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) { }
                    boolean ad = requestLine != null && requestLine.contains("get_ads3.php") && requestLine.contains("pos=lottery");
                    byte[] body = (ad ? adXml : "").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(((ad ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.close();
    }

    @Test
    public void fetchedAdIsCachedAndGivesItsTargetUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve("<adv><date>20261217</date><pos id=\"lottery\"><url>http%3A%2F%2Fexample.org%2Fdraw%3Fa%3D1</url>"
                + "<pic>http%3A%2F%2Fexample.org%2Flottery.png</pic></pos></adv>");

        JaneLottery lottery = JaneLottery.getInstance();
        lottery.requestAds(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && lottery.getTargetUrl() == null; i++) {
            Thread.sleep(50);
        }

        assertEquals("http://example.org/draw?a=1", lottery.getTargetUrl());
        File xml = new File(FileUtils.getStoragePath() + "/PocoJane/appdata/Lottery/lottery.xml");
        assertTrue(xml.exists());
        String saved = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<date>20261217</date>"));
        assertTrue(saved.contains("http%3A%2F%2Fexample.org%2Flottery.png"));
    }
}
