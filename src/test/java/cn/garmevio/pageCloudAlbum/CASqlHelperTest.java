package cn.garmevio.pageCloudAlbum;

import static org.junit.Assert.assertEquals;


import cn.garmevio.cloudAlbum1.TransPortInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CASqlHelperTest {
    private static TransPortInfo task(String uid, int state, String path) {
        TransPortInfo info = new TransPortInfo();
        info.setUid(uid);
        info.setState(state);
        info.setFilePath(path);
        info.setFolderId("7");
        info.setFileSize(1024);
        return info;
    }

    /** The cloud album home resumes the user's unfinished transfers from the queue it kept. */
    @Test
    public void keepsUnfinishedTransfersPerUser() {
        CASqlHelper db = CASqlHelper.getInstance(RuntimeEnvironment.getApplication());
        TransPortInfo done = task("u1", 32770, "/sd/a.jpg");
        TransPortInfo running = task("u1", 32770, "/sd/b.jpg");
        db.save(done);
        db.save(running);
        db.save(task("u2", 36866, "/sd/c.jpg"));
        running.setState(32771);
        db.save(running);
        db.delete(done);

        List<TransPortInfo> left = db.queryTransPortInfos("u1");
        assertEquals(1, left.size());
        assertEquals("/sd/b.jpg", left.get(0).getFilePath());
        assertEquals(32771, left.get(0).getState());
        assertEquals("7", left.get(0).getFolderId());
        assertEquals(1024, left.get(0).getFileSize());
    }
}
