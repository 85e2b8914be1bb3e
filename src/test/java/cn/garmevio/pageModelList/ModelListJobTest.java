package cn.garmevio.pageModelList;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.http.okhttpdownload.core.Downloader;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.widget.CustomDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ModelListJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    /** The templates the list's shown page lists. */
    private List<TemplatePreview> listed() throws Exception {
        Object list = activity.getCurrentPage();
        int page = (Integer) field(list, "currentPageIndex");
        return new ArrayList<>((List<TemplatePreview>) field(((MyViewPagerAdapter) field(list, "pagerAdapter")).pages.get(page), "previews"));
    }

    /** The shown page's item of the template, laid out on the screen. */
    private MultipleItemAdapter.ThumbViewHolder item(String id) throws Exception {
        for (RecyclerView r : all((View) activity.getCurrentPage()).stream().filter(v -> v instanceof RecyclerView && v.isShown())
                .map(v -> (RecyclerView) v).toArray(RecyclerView[]::new)) {
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            for (int i = 0; i < r.getChildCount(); i++) {
                RecyclerView.ViewHolder h = r.getChildViewHolder(r.getChildAt(i));
                if (h instanceof MultipleItemAdapter.ThumbViewHolder && id.equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                    return (MultipleItemAdapter.ThumbViewHolder) h;
                }
            }
        }
        throw new AssertionError(id + " not shown");
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the phone's frames until the check holds; each frame advances the views' animations, as drawing them does. */
    private boolean framesUntil(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.holds(); i++) {
            for (View v : all(activity.getWindow().getDecorView())) {
                if (v.getAnimation() != null) v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return check.holds();
    }

    private void tab(int position) throws Exception {
        ((View) ((List<?>) field(activity.getCurrentPage(), "iconList")).get(position)).performClick();
        PhoneHost.runUntil(() -> false, 1);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();   // tips
    }

    /** Home's more button: every tab lists its own theme's templates; a favourite, a download, its delete and a failed download. */
    @Test
    public void eachTabListsItsThemeAndTemplatesAreFavouritedDownloadedAndDeleted() throws Exception {
        activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        JobPhone.bundled("100002");
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();

        // 简约 便签 封面 拼接 长图 名片 明信片: each lists its stored theme (no postcard is bundled).
        int[] themes = {0, 1, 2, 3, 9, 4, 5};
        for (int i = 0; i < themes.length; i++) {
            tab(i);
            for (TemplatePreview t : listed()) assertEquals(t.getFile_tracking_id(), themes[i], (int) t.getTheme());
            assertEquals(i == 6, listed().isEmpty());
        }
        tab(4);
        assertEquals("100002", listed().get(0).getFile_tracking_id());

        // A favourite from 简约 is listed under 最爱; 历史 opens.
        tab(0);
        ((View) field(item("17176"), "mImage")).performLongClick();
        ((View) field(item("17176"), "mCopy")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getTopPage() instanceof TemplateOperateTipPage, 20));
        tab(7);
        assertEquals("17176", listed().get(0).getFile_tracking_id());
        tab(8);
        assertTrue(listed().isEmpty());

        // A served template downloads from 简约, its delete takes its files, a download without the server fails.
        tab(0);
        ((View) field(item("200101"), "mImage")).performClick();
        File style = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/200101/style.json");
        assertTrue(PhoneHost.runUntil(style::isFile, 30));
        PhoneHost.runUntil(() -> false, 1);
        ((View) field(item("200101"), "mImage")).performLongClick();
        ((View) field(item("200101"), "mDelete")).performClick();
        CustomDialog dialog = (CustomDialog) activity.getTopPage();
        assertTrue(framesUntil(() -> ((View) field(dialog, "container")).isShown()));
        ((View) field(dialog, "rightButton")).performClick();
        assertTrue(framesUntil(() -> activity.getTopPage() == activity.getCurrentPage()));
        assertFalse(style.exists());
        tab(1);
        tab(0);   // listed again, to download
        PhoneHost.server.stop();
        ((View) field(item("200101"), "mImage")).performClick();
        assertTrue(PhoneHost.runUntil(() -> ShadowToast.showedToast("下载失败!"), 30));

        // Left on 长图, the list opens there again.
        tab(4);
        activity.onBackPressed();
        PhoneHost.runUntil(() -> false, 1);
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        assertEquals("100002", listed().get(0).getFile_tracking_id());
    }

    /** A download sample built on the downloader and a served template's thumbnail downloads it when started. */
    @Test
    public void aDownloadSampleDownloadsItsFileWhenStarted() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        File thumb = new File(tmp.getRoot(), "200101.png");
        DownloadingInfo info = new DownloadingInfo("200101", "http://res.example/template/thumb/200101.png", thumb.getPath());
        assertTrue(new DownloadSample(new Downloader(), info, null).start(null));
        assertTrue(PhoneHost.runUntil(() -> info.getState() == 3, 20));
        assertTrue(thumb.length() > 0);
    }

    /** A style whose template the editor has let go (it keeps only the one it opens) is bound without a crash. */
    @Test
    public void aStyleWithoutItsTemplateIsBound() throws Exception {
        PhoneHost.beforeApp(tmp.newFolder("phone"), null, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        MultipleItemAdapter adapter = new MultipleItemAdapter(RuntimeEnvironment.getApplication(), 0, 0, null, null);
        ThumbInfo info = new ThumbInfo();
        info.data = new StyleBean();
        adapter.setItems(Collections.singletonList(info));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
    }

    /** The shown page's item of the template among those on the phone's screen. */
    private MultipleItemAdapter.ThumbViewHolder onScreen(RecyclerView list, String id) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof MultipleItemAdapter.ThumbViewHolder && id.equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                return (MultipleItemAdapter.ThumbViewHolder) h;
            }
        }
        throw new AssertionError(id + " not on the screen");
    }

    /** A download still running when a delete moves the items up ends on its own template's item. */
    @Test
    public void aDownloadEndsOnItsOwnItemAfterADeleteMovesTheItems() throws Exception {
        activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        JobPhone.bundled("200102");
        ((View) field(activity.getCurrentPage(), "moreButton")).performClick();
        PhoneHost.runUntil(() -> false, 2);
        while (activity.getTopPage() != activity.getCurrentPage()) activity.onBackPressed();
        tab(0);
        Object page = ((MyViewPagerAdapter) field(activity.getCurrentPage(), "pagerAdapter")).pages.get(0);
        RecyclerView list = (RecyclerView) field(page, "recyclerView");
        list.scrollBy(0, 600);   // to the list's end
        File style = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/200102/style.json");
        synchronized (PhoneHost.server) {   // the server answers the download once the delete is done
            ((View) field(onScreen(list, "200102"), "mImage")).performClick();
            PhoneHost.runUntil(() -> false, 1);
            ((View) field(onScreen(list, "100001"), "mImage")).performLongClick();
            ((View) field(onScreen(list, "100001"), "mDelete")).performClick();
            CustomDialog dialog = (CustomDialog) activity.getTopPage();
            assertTrue(framesUntil(() -> ((View) field(dialog, "container")).isShown()));
            ((View) field(dialog, "rightButton")).performClick();
            assertTrue(framesUntil(() -> activity.getTopPage() == activity.getCurrentPage()));
        }
        assertTrue(PhoneHost.runUntil(style::isFile, 30));
        PhoneHost.runUntil(() -> false, 1);
        assertEquals(View.VISIBLE, ((View) field(onScreen(list, "200102"), "mDownTip")).getVisibility());
        assertNull(((View) field(onScreen(list, "200102"), "mDownLoader")).getAnimation());
        assertNotEquals(View.VISIBLE, ((View) field(onScreen(list, "17176"), "mDownTip")).getVisibility());
    }
}
