package cn.garmevio.browser;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.pageModelList.ModelListPage;

/** The app's web pages, from its start, against the replacement server (PhoneHost). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Home's plaza button opens the plaza's web page in the app's browser; the links of the page the
     * server serves there, tapped: a share sends its picture and link to WeChat moments, the
     * square's login opens the login page, an inside link the events page in a browser page of the
     * app, an outside link the phone's browser, and a template's link the template list.
     */
    @Test
    public void thePlazasLinksShareLogInOpenWebPagesAndTheTemplateList() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        ((View) field(activity.getCurrentPage(), "plazaButton")).performClick();
        WebView web = ((VideoWebView) field(activity.getCurrentPage(), "webView")).m_webView;
        String plaza = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(plaza, plaza.startsWith("http://j-world.app.example/m.php?version="));
        String page = shown(web);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();

        WXAPIFactory.sentRequests.clear();
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "action_share")));
        assertTrue(PhoneHost.runUntil(() -> !WXAPIFactory.sentRequests.isEmpty(), 20));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("广场作品", req.message.title);
        assertEquals("http://j-world.app.example/m.php", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "action_squreLogin")));
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() instanceof HomeLoginPage);
        activity.onBackPressed();
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "action_insideWeb")));
        WebView inside = ((VideoWebView) field(activity.getTopPage(), "webView")).m_webView;
        assertEquals("http://events.example/m.php", Shadows.shadowOf(inside).getLastLoadedUrl());
        assertTrue(shown(inside).contains("<h1>活动</h1>"));
        activity.onBackPressed();
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the activities started so far (WeChat's answer to the share)
        }
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "action_externalWeb")));
        assertEquals("http://events.example/m.php", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "action_model")));
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof ModelListPage);
    }

    /**
     * A WeChat user on a square page (world.app.example) taps its login: the app logs in to the square
     * and reloads the square's page with the account's token, over https.
     */
    @Test
    public void theSquaresLoginReloadsItsPageWithTheTokenOverHttps() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        AccountSteps.signInWithWeixin(activity);
        ((View) field(activity.getCurrentPage(), "plazaButton")).performClick();
        WebView web = ((VideoWebView) field(activity.getCurrentPage(), "webView")).m_webView;
        web.loadUrl("http://world.app.example/m.php?from=plaza");
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(shown(web), "action_squreLogin")));
        assertTrue(PhoneHost.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl().contains("&access_token="), 20));
        String reloaded = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.startsWith("https://world.app.example/m.php?version="));
        assertTrue(shown(web).contains("result_reload"));
        activity.onBackPressed();
        AccountSteps.logOut(activity);   // the next start in this JVM begins logged out
    }

    /** The user centre's feedback link, which has no parameters, opens the feedback page in the phone's browser. */
    @Test
    public void aFeedbackLinkWithoutParametersOpensTheFeedbackPage() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        ((View) field(activity.getCurrentPage(), "plazaButton")).performClick();
        WebView web = ((VideoWebView) field(activity.getCurrentPage(), "webView")).m_webView;
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the activities started so far
        }
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jane://action_feedback/"));
        String opened = Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.startsWith("http://feedback.example/"));
    }

    /** The page the server answers the web view's last loaded address with: what the web view shows. */
    private static String shown(WebView web) throws Exception {
        try (InputStream in = new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's link of that action, as the web view hands it over. */
    private static String link(String page, String action) {
        Matcher m = Pattern.compile("href=\"(jane://" + action + "[^\"]*)\"").matcher(page);
        assertTrue(action, m.find());
        return m.group(1).replace("&amp;", "&");
    }
}
