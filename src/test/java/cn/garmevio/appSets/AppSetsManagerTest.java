package cn.garmevio.appSets;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetsManagerTest {
    @Test
    public void withoutTheNetworkTheCachedListIsGroupedByClass() throws Exception {
        // Nothing listens here, so the list request fails and the cache is read.
        AppSetsManager.APP_LIST_URL = "http://localhost:9/app_list.php";
        File cache = new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/appSets/appSets.xml");
        cache.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cache);
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>"
                + "<item id=\"1\"><class-id>tools</class-id><name>Notes</name>"
                + "<thumb>http%3A%2F%2Fthumbs.example%2Fn.png</thumb>"
                + "<downloadurl>http%3A%2F%2Fdl.example%2Fnotes.apk</downloadurl><info>write</info></item>"
                + "<item id=\"2\"><class-id>tools</class-id><name>Clock</name>"
                + "<thumb>http%3A%2F%2Fthumbs.example%2Fc.png</thumb>"
                + "<downloadurl>http%3A%2F%2Fdl.example%2Fclock.apk</downloadurl><info>time</info></item>"
                + "<item id=\"3\"><class-id>games</class-id><name>Chess</name>"
                + "<thumb>http%3A%2F%2Fthumbs.example%2Fg.png</thumb>"
                + "<downloadurl>http%3A%2F%2Fdl.example%2Fchess.apk</downloadurl><info>play</info></item>"
                + "</list>").getBytes("UTF-8"));
        out.close();

        HashMap<String, ArrayList<AppItemInfo1>> sets = new AppSetsManager().loadAppSets(RuntimeEnvironment.getApplication());
        assertEquals(2, sets.get("tools").size());
        assertEquals(1, sets.get("games").size());
        assertEquals("http://dl.example/chess.apk", sets.get("games").get(0).getDownloadUrl());
    }
}
