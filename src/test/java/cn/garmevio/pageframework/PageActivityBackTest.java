package cn.garmevio.pageframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageActivityBackTest {
    static class Page extends FrameLayout implements IPage {
        Page(Context c) { super(c); }
        public void onRestore() {}
        public void onClose() {}
        public boolean handleBack() { return false; }
        public boolean onActivityResumed() { return false; }
        public boolean onActivityPaused() { return false; }
        public boolean onActivityStarted() { return false; }
        public boolean onActivityStopped() { return false; }
        public boolean onActivityDestroyed() { return false; }
        public boolean onActivityKeyDown(int keycode, KeyEvent event) { return false; }
        public boolean onActivityKeyUp(int keyCode, KeyEvent event) { return false; }
        public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) { return false; }
    }

    /** Wired like MainActivity: restore rebuilds through showPage, and back stops at home (0). */
    public static class Host extends PageActivity {
        boolean exitAsked = false;
        protected IPage createPage(int pageId) { return new Page(this); }
        protected IPage createPageWithParams(int pageId, Object[] params) { return showPage(pageId, true); }
        protected void onRootBackPressed() {
            if (!goBackExcept(new int[]{0})) exitAsked = true;
        }
    }

    @Test
    public void backReturnsHomeAfterAnOverlayWasPoppedOnHome() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showPage(0, true);
        // An overlay on home is left through backToHome, as UserMaterialPage and a logout do.
        host.showOverlayPage(new Page(host));
        host.backToHome();
        host.showPage(7, true);

        host.onBackPressed();

        assertEquals(0, host.getCurrentPageId());
        assertFalse(host.exitAsked);
    }
}
