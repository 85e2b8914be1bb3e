package cn.garmevio.pagePublishAct;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.browser.VideoWebView;
import cn.garmevio.config.Configure;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageShare.ShareStatePage;
import cn.garmevio.puzzle.PuzzleData;

/** The save page's activity topics and a post to one, from the app's start, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A WeChat user's "join an activity" on the save page logs in to the square and lists the
     * server's topics (the activity file is the start's pop_frame ad); a post to a topic is stored
     * on the server with the uploaded picture, and 查看活动 then shows the topic's event page.
     */
    @Test
    public void aPostToATopicOfTheServerIsStoredThere() throws Exception {
        File pictures = tmp.newFolder("pictures");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "a.jpg"));
        PhoneHost.beforeApp(tmp.newFolder("phone"), pictures, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobPhone.home(activity);
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        assertTrue("the activity file (get_ads2.php pos=pop_frame)",
                PhoneHost.runUntil(() -> new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/ToBeauty/tobeauty.xml").isFile(), 30));

        // The user signs in with WeChat; the save page logs in to the square with that account.
        AccountSteps.signInWithWeixin(activity);

        // The editor has written the collage; the save page opens on it.
        PuzzleData data = new PuzzleData();
        data.styleBean = ParseJsonUtils.parseStyleJson(activity, TemplatePreviewUtils.findPreviewByTrackingId(false, "100001"));
        String photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").getPath();
        activity.showSavePage(photo, 1.0f, new ArrayList<>(Arrays.asList(data)), 0, 0, 0, null, false);
        PhoneHost.runUntil(() -> false, 2);
        ((View) field(activity.getCurrentPage(), "joinActItem")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getOverlayPage() instanceof PublishActPage, 20));
        ViewGroup topics = (ViewGroup) field(activity.getOverlayPage(), "topicContainer");
        List<String> chips = new ArrayList<>();
        for (TextView t : find(topics, TextView.class)) {
            chips.add(t.getText().toString());
        }
        assertEquals(Arrays.asList("春日拼图", "我的旅行", "美食日记"), chips);

        // A topic picked, a text written and sent: the picture is uploaded and posted to the topic.
        PublishActPage publish = (PublishActPage) activity.getOverlayPage();
        topics.getChildAt(1).performClick();
        ((EditText) field(publish, "contentEdit")).setText("海边的一天");
        ((View) field(publish, "sendButton")).performClick();
        assertTrue(activity.getOverlayPage() instanceof ShareStatePage);
        String user = Configure.getPocoUid2();
        assertTrue("the post (User/PublishWorldArticle)", PhoneHost.runUntil(() -> posts(user).length() == 1, 30));
        JSONObject post = posts(user).getJSONObject(0);
        assertEquals("#我的旅行#海边的一天", post.getString("content"));
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), fetch(post.getString("img_url")));

        // 查看活动 opens the topic's event page in the app's browser, over https (its link carries the token).
        View viewEvent = (View) field(activity.getOverlayPage(), "viewEventButton");
        assertTrue(PhoneHost.runUntil(() -> viewEvent.getVisibility() == View.VISIBLE, 20));
        viewEvent.performClick();
        WebView web = ((VideoWebView) field(activity.getOverlayPage(), "webView")).m_webView;
        String link = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(link, link.startsWith("https://events.example/"));
        String event = new String(fetch(link), StandardCharsets.UTF_8);
        assertTrue(event, event.contains("<h1>#我的旅行#</h1>"));
    }

    /** The user's posts to the world that the server keeps. */
    private static JSONArray posts(String user) {
        try {
            JSONObject world = PhoneHost.server.load("articles.json").optJSONObject("world");
            return world == null || !world.has(user) ? new JSONArray() : world.getJSONArray(user);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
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
