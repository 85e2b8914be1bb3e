package cn.garmevio.pagePublishAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.config.Configure;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.ui.ImageButton;

/** The save page's activity topics, from the app's start, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A signed-in user's "join an activity" on the save page lists the server's topics (the
     * activity file is the start's pop_frame ad).
     */
    @Test
    public void theSavePagesTopicsComeFromTheServer() throws Exception {
        File pictures = tmp.newFolder("pictures");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "a.jpg"));
        PhoneHost.beforeApp(tmp.newFolder("phone"), pictures, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof FirstPage, 60));
        ViewPager pager = find((View) activity.getCurrentPage(), ViewPager.class).get(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        find((View) activity.getCurrentPage(), ImageButton.class).get(0).performClick();
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        assertTrue("the activity file (get_ads2.php pos=pop_frame)",
                PhoneHost.runUntil(() -> new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/ToBeauty/tobeauty.xml").isFile(), 30));

        // The user signed in earlier, to the app and to the square.
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
        Configure.setPocoUid("170001");
        Configure.setPocoAccessToken("token");
        Configure.setPocoRefreshToken("refresh");
        Configure.setPocoExpireTime(later);
        BeautyIdToPocoIdInfo square = new BeautyIdToPocoIdInfo();
        square.mId = "270001";
        square.mPwdHash = "hash";
        square.mAccessToken = "square-token";
        square.mRefreshToken = "square-refresh";
        square.mExpireTime = later;
        Configure.saveSquareAccount(square, activity);

        // The editor has written the collage; the save page opens on it.
        PuzzleData data = new PuzzleData();
        data.styleBean = ParseJsonUtils.parseStyleJson(activity, TemplatePreviewUtils.findPreviewByTrackingId(false, "100001"));
        String photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").getPath();
        activity.showSavePage(photo, 1.0f, new ArrayList<>(Arrays.asList(data)), 0, 0, 0, null, false);
        PhoneHost.runUntil(() -> false, 2);
        ((View) field(activity.getCurrentPage(), "joinActItem")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getOverlayPage() instanceof PublishActPage, 20));
        List<String> chips = new ArrayList<>();
        for (TextView t : find((View) field(activity.getOverlayPage(), "topicContainer"), TextView.class)) {
            chips.add(t.getText().toString());
        }
        assertEquals(Arrays.asList("春日拼图", "我的旅行", "美食日记"), chips);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
