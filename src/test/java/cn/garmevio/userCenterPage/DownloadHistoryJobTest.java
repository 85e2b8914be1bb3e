package cn.garmevio.userCenterPage;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.widget.CustomDialog;

/** The account's download history against the replacement server: a downloaded template, the cache cleared, the template downloaded again from the history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadHistoryJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    /** Taps the field of the page on top (an item or button it shows) and lets a moment pass, as a user does. */
    private void tap(String name) throws Exception {
        ((View) field(main.getTopPage(), name)).performClick();
        PhoneHost.runUntil(() -> false, 1);
    }

    /** Runs the phone's frames until the check holds; each frame advances the views' animations, as drawing them does. */
    private boolean framesUntil(BooleanSupplier check) {
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            for (View v : JobPhone.all(main.getWindow().getDecorView())) {
                if (v.getAnimation() != null) v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return check.getAsBoolean();
    }

    @Test
    public void aDownloadedTemplateIsListedOnceTheCacheIsClearedAndDownloadsAgainFromThere() throws Exception {
        main = JobPhone.start(tmp.getRoot());
        JobPhone.home(main);
        JobPhone.bundled("100002");
        AccountSteps.signUp(main, AccountSteps.newPhone(), "history-pw1", "Ma");
        File style = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/200101/style.json");
        byte[] served = Files.readAllBytes(new File(PhoneHost.server.data("www"), "res.example/template/200101.zip/style.json").toPath());

        // The served template downloaded from the template list (home's more, 简约).
        tap("moreButton");
        while (main.getTopPage() != main.getCurrentPage()) main.onBackPressed();   // its tips
        MultipleItemAdapter.ThumbViewHolder item = null;
        for (View v : JobPhone.all((View) main.getCurrentPage())) {
            if (!(v instanceof RecyclerView) || !v.isShown()) continue;
            RecyclerView list = (RecyclerView) v;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof MultipleItemAdapter.ThumbViewHolder && "200101".equals(((TemplatePreview) field(h, "preview")).getFile_tracking_id())) {
                    item = (MultipleItemAdapter.ThumbViewHolder) h;
                }
            }
        }
        ((View) field(item, "mImage")).performClick();
        assertTrue(PhoneHost.runUntil(style::isFile, 30));
        main.onBackPressed();

        // Home's head (the timeline), its menu, 通用设置, 清除缓存 and its confirmation take the download.
        tap("headImage");
        tap("moreButton");
        tap("settingsItem");
        tap("clearCacheItem");
        CustomDialog confirm = (CustomDialog) main.getTopPage();
        assertTrue(framesUntil(() -> {
            try {
                return ((View) field(confirm, "container")).isShown();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        tap("rightButton");
        assertTrue(framesUntil(() -> !style.exists() && main.getTopPage() instanceof SettingAppPage));
        main.onBackPressed();
        assertTrue(framesUntil(() -> main.getTopPage() == main.getCurrentPage()));

        // The menu's 历史下载 lists it; a tap downloads it again, through the app's download service.
        tap("downloadHistoryItem");
        AbsListView grid = (AbsListView) field(main.getTopPage(), "mGridView");
        assertTrue(PhoneHost.runUntil(() -> grid.getAdapter().getCount() == 1, 20));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(PhoneHost.runUntil(() -> style.isFile() && !TemplatePreviewUtils.findPreviewByTrackingId(false, "200101").getNeedDown(), 30));
        assertArrayEquals(served, Files.readAllBytes(style.toPath()));
    }
}
