package cn.garmevio.templatePreviewManager;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.widget.CustomDialog;

/** The template list's favourites, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavouriteJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    /** The shown page's item of the template, laid out on the screen; null if it is not listed. */
    private MultipleItemAdapter.ThumbViewHolder item(String id) throws Exception {
        for (View v : all((View) activity.getCurrentPage())) {
            if (!(v instanceof RecyclerView) || !v.isShown()) continue;
            RecyclerView r = (RecyclerView) v;
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            for (int i = 0; i < r.getChildCount(); i++) {
                RecyclerView.ViewHolder h = r.getChildViewHolder(r.getChildAt(i));
                if (h instanceof MultipleItemAdapter.ThumbViewHolder && id.equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                    return (MultipleItemAdapter.ThumbViewHolder) h;
                }
            }
        }
        return null;
    }

    /** A long press on the template's item and a tap on the button it shows (mCopy: favourite, mDelete). */
    private void press(String id, String button) throws Exception {
        ((View) field(item(id), "mImage")).performLongClick();
        ((View) field(item(id), button)).performClick();
        PhoneHost.runUntil(() -> false, 1);
    }

    private void tab(int position) throws Exception {
        ((View) ((List<?>) field(activity.getCurrentPage(), "iconList")).get(position)).performClick();
        PhoneHost.runUntil(() -> false, 1);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();   // tips
    }

    /** The dialog on top, once it has slid in, confirmed. */
    private void confirm() throws Exception {
        CustomDialog dialog = (CustomDialog) activity.getTopPage();
        for (int i = 0; i < 100 && !((View) field(dialog, "container")).isShown(); i++) {
            for (View v : all(activity.getWindow().getDecorView())) {
                if (v.getAnimation() != null) v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ((View) field(dialog, "rightButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
    }

    /**
     * Whether the server holds the favourite (the success tip it brings may already be gone: a
     * long press's tip closes whatever page is on top when its time is up).
     */
    private static boolean served(String id) {
        try {
            return (" " + served() + " ").contains(" " + id + " ");
        } catch (Exception e) {
            return false;
        }
    }

    /** The user's favourites the server holds. */
    private static String served() throws Exception {
        JSONArray list = PhoneHost.server.load("favourites.json").getJSONObject(Configure.getPocoUid2()).optJSONArray("11");
        StringBuilder s = new StringBuilder();
        for (int i = 0; list != null && i < list.length(); i++) s.append(list.getJSONObject(i).getString("object_id")).append(' ');
        return s.toString().trim();
    }

    /**
     * Home's more button, 简约: a favourite asks for a login first; logged in, two are added (the
     * server keeps them) and a second add of one is refused; under 最爱 one is removed and the
     * clear button clears the rest, on the phone and on the server.
     */
    @Test
    public void favouritesAreAddedOnceAfterALoginRemovedAndCleared() throws Exception {
        activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        tab(0);

        press("17176", "mCopy");
        assertTrue(activity.getTopPage() instanceof HomeLoginPage);
        activity.onBackPressed();
        PhoneHost.runUntil(() -> false, 1);
        activity.onBackPressed();   // the list, back to home, where the account pages start
        PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof MainPageV2, 10);
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 5);   // the list reads the user's favourites from the server
        tab(0);
        press("17176", "mCopy");
        assertTrue(PhoneHost.runUntil(() -> served("17176"), 20));
        tab(0);
        press("15819", "mCopy");
        assertTrue(PhoneHost.runUntil(() -> served("15819"), 20));
        tab(0);
        assertEquals("17176 15819", served());
        press("17176", "mCopy");
        assertTrue(ShadowToast.showedToast("该模板已在我的最爱"));

        tab(7);
        press("17176", "mDelete");
        confirm();
        assertNull(item("17176"));
        assertEquals("15819", served());
        ((View) field(activity.getCurrentPage(), "clearButton")).performClick();
        confirm();
        tab(0);
        tab(7);
        assertNull(item("15819"));
        assertEquals("", served());
        assertFalse(((View) field(activity.getCurrentPage(), "clearButton")).isShown());
    }
}
