package cn.garmevio.poloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.garmevio.poloader.listener.SimplePoloadListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoloadManagerTest {
    @Test
    public void downloadsInRangedChunksAndResumesAfterPause() throws Exception {
        final byte[] body = new byte[3 * 1024 * 1024 + 123];
        new Random(7).nextBytes(body);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/tpl/t.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                ranges.add(range);
                String[] p = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(p[0]);
                to = Integer.parseInt(p[1]);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i <= to; i += 16384) {
                    out.write(body, i, Math.min(16384, to + 1 - i));
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception ignored) {
                // the client went away
            }
        });
        server.start();
        try {
            final CountDownLatch progressed = new CountDownLatch(1);
            final CountDownLatch completed = new CountDownLatch(1);
            final AtomicReference<String> path = new AtomicReference<>();
            PoloadManager manager = new PoloadManager(RuntimeEnvironment.getApplication());
            manager.setListener(new SimplePoloadListener() {
                @Override
                public void onProcess(long taskId, String fileName, double progress) {
                    progressed.countDown();
                }

                @Override
                public void onComplete(long taskId, String fileName, String filePath) {
                    path.set(filePath);
                    completed.countDown();
                }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpl/t.zip";
            int taskId = manager.addTask(new Task(url).setSavePath("Poload/test"));
            manager.dispatchTask(taskId);
            assertTrue(progressed.await(20, TimeUnit.SECONDS));
            manager.pauseTask(taskId);
            Thread.sleep(1000);
            manager.dispatchTask(taskId);
            assertTrue(completed.await(60, TimeUnit.SECONDS));

            assertArrayEquals(body, Files.readAllBytes(new File(path.get()).toPath()));
            long half = body.length / 2;
            boolean resumedInside = false;
            boolean lastEndsAtLastByte = false;
            for (String r : ranges) {
                long begin = Long.parseLong(r.substring(6, r.indexOf('-')));
                resumedInside |= begin != 0 && begin != half + 1;
                lastEndsAtLastByte |= r.endsWith("-" + (body.length - 1));
            }
            assertTrue(ranges.toString(), resumedInside);
            assertTrue(ranges.toString(), lastEndsAtLastByte);
            manager.close();
        } finally {
            server.stop(0);
        }
    }

    /** Templates of 1-2 MiB come in two chunks each; the service queues them two at a time. */
    @Test
    public void fortyTwoChunkTemplatesEachCompleteOnceWithTheWholeFile() throws Exception {
        final byte[] body = new byte[1536 * 1024];
        new Random(11).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/tpl/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                String[] p = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(p[0]);
                to = Integer.parseInt(p[1]);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.start();
        try {
            final int count = 40;
            final Map<String, Integer> completed = new ConcurrentHashMap<>();
            final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
            final CountDownLatch all = new CountDownLatch(count);
            PoloadManager manager = new PoloadManager(RuntimeEnvironment.getApplication());
            manager.setListener(new SimplePoloadListener() {
                @Override
                public void onComplete(long taskId, String fileName, String filePath) {
                    completed.merge(filePath, 1, Integer::sum);
                    all.countDown();
                }

                @Override
                public void onError(long taskId, String fileName, int errorCode) {
                    errors.add(taskId + ": " + errorCode);
                }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpl/";
            for (int i = 0; i < count; i++) {
                manager.startTask(new Task(url + i + ".zip").setSavePath("Poload/tpl/" + i));
            }
            assertTrue(completed.toString(), all.await(60, TimeUnit.SECONDS));
            Thread.sleep(300);
            assertTrue(errors.toString(), errors.isEmpty());
            assertEquals(count, completed.size());
            for (Map.Entry<String, Integer> done : completed.entrySet()) {
                assertEquals(done.getKey(), 1, (int) done.getValue());
                assertArrayEquals(done.getKey(), body, Files.readAllBytes(new File(done.getKey()).toPath()));
            }
            manager.close();
        } finally {
            server.stop(0);
        }
    }
}
