package cn.garmevio.pageAbout;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Home's logo opens About; ten taps on its app icon ask a password: a wrong one is refused, the right one turns debug mode on. */
    @Test
    public void tenTapsOnAboutsIconAndThePasswordSwitchDebugMode() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        ((View) field(activity.getCurrentPage(), "logoButton")).performClick();
        PhoneHost.runUntil(() -> false, 1);
        AboutPage about = (AboutPage) activity.getCurrentPage();

        View icon = (View) field(about, "appIconButton");
        for (int i = 0; i < 10; i++) icon.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) field(about, "passwordInput");
        password.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("密码错误,请重新输入密码", password.getHint().toString());
        assertFalse(Configure.isDebugMode());

        password.setText("your_debug_password");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Configure.isDebugMode());
        assertTrue(ShadowToast.showedToast("进入调试模式!"));
    }

    /** The web page's link of an action with no slash after it (its parameters straight after, or none) closes the page. */
    @Test
    public void anActionLinkWithoutASlashClosesTheWebPage() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        for (String link : new String[]{"photomixer://action_close?from=about", "photomixer://action_close"}) {
            IEPage page = new IEPage(activity);
            activity.showOverlayPage(page);
            WebView web = page.getWebView();
            assertTrue(link, Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertTrue(link, activity.peekOverlayPage() != page);
        }
    }

    /** The web page's link to the phone's browser opens its address as written. */
    @Test
    public void anOtherBrowserLinkOpensItsAddressAsWritten() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        WebView web = new IEPage(activity).getWebView();
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the activities started so far
        }
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "userOtherBrowser://url=http://events.example/m.php?title=Spring"));
        assertEquals("http://events.example/m.php?title=Spring", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
