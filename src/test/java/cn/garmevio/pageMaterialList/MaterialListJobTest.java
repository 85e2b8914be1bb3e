package cn.garmevio.pageMaterialList;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.Gallery3DView;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.resource.HomeRes;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaterialListJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Home's served cover of a template (type 0) that is not on the phone opens the material list
     * over home; its item downloads the template, and back returns to home, not to the exit prompt.
     */
    @Test
    public void aCoverNotOnThePhoneOpensTheMaterialListWhichDownloadsItAndBackReturnsHome() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());
        MainPageV2 home = JobPhone.home(activity);
        JobPhone.bundled("200103");   // the served catalogue
        int[] cover = {-1};
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                List<HomeRes> covers = (List<HomeRes>) field(home, "homeResList");
                for (int i = 0; i < covers.size(); i++) if ("200103".equals(covers.get(i).getFileTrackingId())) cover[0] = i;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return cover[0] >= 0;
        }, 60));
        // the home gallery's positions are one ahead of its list
        ((Gallery3DView) field(home, "gallery")).performItemClick(null, cover[0] + 1, 0);
        PhoneHost.runUntil(() -> false, 1);
        MaterialListPage list = (MaterialListPage) activity.getOverlayPage();

        File style = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/200103/style.json");
        assertFalse(style.exists());
        for (View v : all(list)) {
            if (!(v instanceof RecyclerView) || !v.isShown()) continue;
            RecyclerView r = (RecyclerView) v;
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            for (int i = 0; i < r.getChildCount(); i++) {
                RecyclerView.ViewHolder h = r.getChildViewHolder(r.getChildAt(i));
                if (h instanceof MultipleItemAdapter.ThumbViewHolder && "200103".equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                    ((View) field(h, "mImage")).performClick();
                }
            }
        }
        assertTrue(PhoneHost.runUntil(style::isFile, 30));

        activity.onBackPressed();
        PhoneHost.runUntil(() -> false, 2);
        assertNull(activity.getOverlayPage());
        assertTrue(activity.getCurrentPage() instanceof MainPageV2);
        assertFalse(ShadowToast.showedToast("再按一次返回键退出简拼"));
    }
}
