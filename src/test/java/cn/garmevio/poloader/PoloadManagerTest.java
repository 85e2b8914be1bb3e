package cn.garmevio.poloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.dao.impl.ChunkDaoImpl;
import cn.garmevio.poloader.dao.impl.TaskDaoImpl;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.listener.PoloadListenerHost;
import cn.garmevio.poloader.listener.SimplePoloadListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PoloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Templates of 1-2 MiB come from the template host in two ranged chunks each, queued two at a time; each completes once, whole. */
    @Test
    public void fortyTwoChunkTemplatesEachCompleteOnceWithTheWholeFile() throws Exception {
        // The replacement server's home, with a 1.5 MiB template beside the served ones.
        Path home = JobPhone.serverHome(tmp.newFolder("home"));
        byte[] body = new byte[1536 * 1024];
        new Random(11).nextBytes(body);
        Files.write(home.resolve("www/res.example/template/large.zip"), body);
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            JobPhone.start(tmp.getRoot());
        } finally {
            if (before == null) System.clearProperty("server.home");
            else System.setProperty("server.home", before);
        }

        final int count = 40;
        final Map<String, Integer> completed = new ConcurrentHashMap<>();
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        PoloadManager manager = new PoloadManager(RuntimeEnvironment.getApplication());
        manager.setListener(new SimplePoloadListener() {
            @Override
            public void onComplete(long taskId, String fileName, String filePath) {
                completed.merge(filePath, 1, Integer::sum);
            }

            @Override
            public void onError(long taskId, String fileName, int errorCode) {
                errors.add(taskId + ": " + errorCode);
            }
        });
        for (int i = 0; i < count; i++) {
            manager.startTask(new Task("http://res.example/template/large.zip?n=" + i).setSavePath("Poload/tpl/" + i));
        }
        assertTrue(completed.toString(), PhoneHost.runUntil(() -> completed.size() == count || !errors.isEmpty(), 120));
        PhoneHost.runUntil(() -> false, 1);
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(count, completed.size());
        for (Map.Entry<String, Integer> done : completed.entrySet()) {
            assertEquals(done.getKey(), 1, (int) done.getValue());
            assertArrayEquals(done.getKey(), body, Files.readAllBytes(new File(done.getKey()).toPath()));
        }
        manager.close();
    }

    /** A template the host doesn't have (404) is reported to the listener as failed. */
    @Test
    public void aTemplateTheHostLacksIsReportedFailed() throws Exception {
        JobPhone.start(tmp.getRoot());
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        PoloadManager manager = new PoloadManager(RuntimeEnvironment.getApplication());
        manager.setListener(new SimplePoloadListener() {
            @Override
            public void onError(long taskId, String fileName, int errorCode) {
                errors.add(errorCode);
            }
        });
        manager.startTask(new Task("http://res.example/template/missing.zip").setSavePath("Poload/tpl/missing"));
        assertTrue(PhoneHost.runUntil(() -> !errors.isEmpty(), 20));
        manager.close();
    }

    /** A queued task whose rebuild completes while the queue is paused stays complete when the queue resumes. */
    @Test
    public void aTaskCompletedWhileTheQueueIsPausedStaysCompleteOnResume() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        TaskDao taskDao = new TaskDaoImpl();
        taskDao.setDbHelper(db);
        ChunkDao chunkDao = new ChunkDaoImpl();
        chunkDao.setDbHelper(db);
        int id = (int) taskDao.insertTask(new TaskInfo("http://res.example/a.zip", tmp.getRoot().getPath(), "a", 1, 2, 0L, false));
        Poloader poloader = new Poloader(taskDao, chunkDao, new PoloadListenerHost(null));
        QueuePoloader queue = new QueuePoloader(taskDao, chunkDao, poloader, new ArrayList<>(Collections.singletonList(taskDao.getTask(id))), 1);
        queue.dispatchPending();
        TaskInfo rebuilding = taskDao.getTask(id);   // as its Rebuilder holds it
        queue.pause();
        poloader.finishTask(rebuilding, new ArrayList<ChunkInfo>());
        queue.resume();
        assertEquals(5, taskDao.getTask(id).state);
        db.close();
    }
}
