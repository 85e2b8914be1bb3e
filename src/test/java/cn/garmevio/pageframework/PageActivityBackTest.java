package cn.garmevio.pageframework;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.appSets.AppSetsPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PageActivityBackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    private void back(Class<?> page) throws InterruptedException {
        activity.onBackPressed();
        PhoneHost.runUntil(() -> false, 1);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();   // first-use tips
        assertTrue(String.valueOf(activity.getCurrentPage()), page.isInstance(activity.getCurrentPage()));
    }

    /**
     * Home, its template list and a template's picker: back steps down the stack a page at a time,
     * an overlay on home (the app list) closes first, and on home back asks once, then exits.
     */
    @Test
    public void backStepsDownThePagesAndTwiceOnHomeExits() throws Exception {
        activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        JobPhone.bundled("17176");
        MainPageV2 home = (MainPageV2) activity.getCurrentPage();
        ((View) field(home, "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();   // tips
        assertTrue(activity.getCurrentPage() instanceof ModelListPage);
        for (View v : all((View) activity.getCurrentPage())) {
            if (!(v instanceof RecyclerView) || !v.isShown()) continue;
            RecyclerView r = (RecyclerView) v;
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            for (int i = 0; i < r.getChildCount(); i++) {
                RecyclerView.ViewHolder h = r.getChildViewHolder(r.getChildAt(i));
                if (h instanceof MultipleItemAdapter.ThumbViewHolder && "17176".equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                    ((View) field(h, "mImage")).performClick();
                }
            }
        }
        PhoneHost.runUntil(() -> false, 1);
        assertTrue(activity.getCurrentPage() instanceof PhotoPickerPage);

        back(ModelListPage.class);
        back(MainPageV2.class);
        ((View) field(home, "recommendButton")).performClick();
        assertTrue(activity.getOverlayPage() instanceof AppSetsPage);
        back(MainPageV2.class);
        assertNull(activity.getOverlayPage());
        assertFalse(ShadowToast.showedToast("再按一次返回键退出简拼"));
        back(MainPageV2.class);
        assertTrue(ShadowToast.showedToast("再按一次返回键退出简拼"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
