package cn.garmevio.pageTimeline;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.api.timeline.TimelineReq;
import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumMovePage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumPagerPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumSettingPage1;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.pageTimeline.pageBrowseWorks.BrowseWorksPage;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.widget.CustomDialog;

/** The timeline and the cloud album of a logged-in user, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimelineJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final File[] pictures = new File[2];

    private MainActivity start() throws Exception {
        File folder = tmp.newFolder("pictures");
        // Noise, which JPEG hardly shrinks: about 0.6 MB each, as the volume counts whole MB.
        Random noise = new Random(1);
        for (String name : new String[]{"trip.jpg", "beach.jpg"}) {
            BufferedImage image = new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 900 * 1200; i++) image.setRGB(i % 900, i / 900, noise.nextInt());
            ImageIO.write(image, "jpg", new File(folder, name));
        }
        MainActivity activity = JobPhone.start(tmp.getRoot());
        pictures[0] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/trip.jpg");
        pictures[1] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        AccountSteps.signUp(activity, AccountSteps.newPhone(), "first-pw1", "Lin");
        return activity;
    }

    /** A page's background, as the pages take a screenshot of the one below. */
    private static BitmapDrawable bg() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
    }

    /** What a URL serves, or null for a 404. */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() == 404) return null;
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static boolean dialogWith(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private static void tapDialog(String text) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A collage of the newest picture, from home's template to the editor, published with the save menu's timeline button: the timeline shows. */
    private static TimelinePage publish(MainActivity activity) throws Exception {
        while (!(activity.getCurrentPage() instanceof MainPageV2)) activity.onBackPressed();
        PuzzlesPage editor = JobPhone.edit(activity, JobPhone.bundled("100001"), 1);
        AccountSteps.tap(editor.findViewById(101));
        AccountSteps.tap(activity.peekOverlayPage(), "timelineLayout");
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof TimelinePage, 60));
        return (TimelinePage) activity.getCurrentPage();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void worksPublishedFromTheEditorAreListedByDateOpenedAndTheNewestDeletedFromItsPageLeavesTheOtherOnce() throws Exception {
        MainActivity activity = start();
        ListView first = (ListView) field(publish(activity), "listView");
        assertTrue(PhoneHost.runUntil(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1, 30));
        String older = ((TimelineInfo) first.getAdapter().getItem(0)).getArtId();

        // The timeline lists today's works, the newest first; the calendar marks today.
        TimelinePage timeline = publish(activity);
        ListView works = (ListView) field(timeline, "listView");
        assertTrue(PhoneHost.runUntil(() -> works.getAdapter() != null && works.getAdapter().getCount() == 2, 30));
        TimelineInfo work = (TimelineInfo) works.getAdapter().getItem(0);
        assertNotEquals(older, work.getArtId());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, work.getDateText());
        assertNotNull(BitmapFactory.decodeStream(new URL(work.getSourceImgUrl()).openStream()));
        boolean marked = false;
        for (List<DateItem> week : ((Map<Integer, List<DateItem>>) field(timeline, "dateItemMap")).values()) {
            for (DateItem day : week) marked |= day.getText().equals(today) && day.isVisible();
        }
        assertTrue(marked);

        // The work's picture opens its page; its menu's delete and the dialog's OK: the page then lists the other work, once.
        PhoneHost.runUntil(() -> works.getChildCount() > 0, 10);
        AccountSteps.tap((View) field(works.getChildAt(0).getTag(), "imageView"));
        BrowseWorksPage browse = (BrowseWorksPage) activity.getTopPage();
        PhoneHost.runUntil(() -> false, 2);
        AccountSteps.tap(browse, "moreButton");
        AccountSteps.tap(field(browse, "timelineWindow"), "deleteButton");
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof CustomDialog, 10);
        AccountSteps.tap(activity.getTopPage(), "rightButton");
        assertTrue(AccountSteps.framesUntil(activity, () -> {
            try {
                return fetch(work.getSourceImgUrl()) == null;
            } catch (Exception e) {
                return false;
            }
        }));
        PhoneHost.runUntil(() -> false, 2);
        List<TimelineInfo> left = (List<TimelineInfo>) field(browse, "timelineInfos");
        assertEquals(1, left.size());
        assertEquals(older, left.get(0).getArtId());
    }

    /** A work's page swiped to the last of the twenty works it holds loads the older ones and stays on the work shown. */
    @Test
    @SuppressWarnings("unchecked")
    public void theLastWorkOfAPageLoadsTheOlderWorksAndStaysShown() throws Exception {
        MainActivity activity = start();
        for (int i = 0; i < 20; i++) {   // older works, as another phone of the user published them
            boolean[] made = {false};
            TimelineReq.createArticle(Configure.getPocoUid2(), Configure.getPocoAccessToken(), "http://res.example/template/thumb/200101.png", 1, "", "", "", info -> made[0] = true);
            assertTrue(PhoneHost.runUntil(() -> made[0], 10));
        }
        ListView works = (ListView) field(publish(activity), "listView");
        assertTrue(PhoneHost.runUntil(() -> works.getChildCount() > 0, 30));
        AccountSteps.tap((View) field(works.getChildAt(0).getTag(), "imageView"));
        BrowseWorksPage browse = (BrowseWorksPage) activity.getTopPage();
        PhoneHost.runUntil(() -> false, 2);
        List<TimelineInfo> held = (List<TimelineInfo>) field(browse, "timelineInfos");
        assertEquals(20, held.size());
        ViewPager pager = (ViewPager) field(browse, "viewPager");
        pager.setCurrentItem(19);
        PhoneHost.runUntil(() -> false, 2);
        assertEquals(21, held.size());
        assertEquals(19, pager.getCurrentItem());
    }

    /** The volume line of the cloud album's settings page. */
    private static String volume(MainActivity activity) throws Exception {
        activity.showCloudAlbumSetting(bg(), new ArrayList<>());
        Object settings = activity.getTopPage();
        TextView text = (TextView) field(settings, "volumeText");
        PhoneHost.runUntil(() -> text.getText().length() > 0, 20);
        activity.closePage((CloudAlbumSettingPage1) settings);
        return text.getText().toString();
    }

    /** Creates a folder through the home panel's dialog, then goes back to the album's home. */
    private static void createFolder(CloudAlbumMainPage album, String name) throws Exception {
        ((View) field(album, "createButton")).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class)).setText(name);
        tapDialog("继续");
        assertTrue(PhoneHost.runUntil(() -> dialogWith("回首页"), 20));
        tapDialog("回首页");
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The picker's photo thumbnails shown. */
    private static List<View> thumbs(View root) {
        List<View> found = new ArrayList<>();
        if (root.getClass().getName().endsWith("ImagePage$ThumbItem") && root.getVisibility() == View.VISIBLE) found.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(thumbs(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /** The album's home, (re)opened, once its folders are listed. */
    @SuppressWarnings("unchecked")
    private static List<FolderInfo> albumHome(MainActivity activity, int count) throws Exception {
        activity.showCloudAlbumMain(bg());
        List<FolderInfo> folders = (List<FolderInfo>) field(activity.getCurrentPage(), "folderInfos");
        PhoneHost.runUntil(() -> folders.size() == count, 20);
        PhoneHost.runUntil(() -> false, 1);
        return folders;
    }

    private static FolderInfo named(List<FolderInfo> folders, String name) {
        for (FolderInfo f : folders) {
            if (f.mFolderName.equals(name)) return f;
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoPhotosPickedOnAFolderPageAreUploadedIntoItListedThereMovedAndDeletedAndTheVolumeFollows() throws Exception {
        MainActivity activity = start();
        assertEquals("已用 0MB / 1024MB", volume(activity));

        albumHome(activity, 0);
        CloudAlbumMainPage album = (CloudAlbumMainPage) activity.getCurrentPage();
        createFolder(album, "trip");
        createFolder(album, "home");
        List<FolderInfo> listed = albumHome(activity, 2);
        FolderInfo home = named(listed, "home");

        // The folder's page, opened from the album's home; its add button's folder list and picker
        // upload two photos into it and return to it, which lists them.
        ListView folderList = find((View) activity.getCurrentPage(), ListView.class);
        folderList.getOnItemClickListener().onItemClick(folderList, null, listed.indexOf(named(listed, "trip")), 0);
        CloudAlbumInnerPage1 tripPage = (CloudAlbumInnerPage1) activity.getCurrentPage();
        tripPage.findViewById(2131624217).performClick();
        CloudAlbumMovePage1 move = (CloudAlbumMovePage1) activity.getTopPage();
        List<FolderInfo> choices = (List<FolderInfo>) field(move, "folders");
        PhoneHost.runUntil(() -> choices.size() == 2, 20);
        ListView list = find(move, ListView.class);
        list.getOnItemClickListener().onItemClick(list, null, choices.indexOf(named(choices, "trip")), 0);
        PhotoPickerPage picker = (PhotoPickerPage) activity.getTopPage();
        assertTrue(PhoneHost.runUntil(() -> thumbs(picker).size() == 2, 20));
        for (View thumb : thumbs(picker)) thumb.performClick();
        ((View) field(field(picker, "countUploadLayout"), "uploadArea")).performClick();
        PhoneHost.runUntil(() -> false, 1);
        assertTrue(String.valueOf(activity.getTopPage()), activity.getTopPage() == tripPage);
        List<PhotoInfo> inTrip = (List<PhotoInfo>) field(tripPage, "photos");
        assertTrue(PhoneHost.runUntil(() -> inTrip.size() == 2, 30));
        Set<String> sent = new HashSet<>(), stored = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            sent.add(new String(Files.readAllBytes(pictures[i].toPath()), StandardCharsets.ISO_8859_1));
            stored.add(new String(fetch(inTrip.get(i).imageUrl), StandardCharsets.ISO_8859_1));
        }
        assertEquals(sent, stored);
        PhotoInfo photo = inTrip.get(0);
        assertEquals("已用 2MB / 1024MB", volume(activity));

        // A tap opens the photo; a long press moves it to the other folder.
        AdapterView<?> grid = find(tripPage, android.widget.GridView.class);
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        assertTrue(activity.getTopPage() instanceof CloudAlbumPagerPage);
        activity.closePage(activity.getTopPage());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        CloudAlbumMovePage1 moveTo = (CloudAlbumMovePage1) activity.getTopPage();
        List<FolderInfo> targets = (List<FolderInfo>) field(moveTo, "folders");
        PhoneHost.runUntil(() -> targets.size() == 1, 20);
        assertEquals("home", targets.get(0).mFolderName);
        ListView targetList = find(moveTo, ListView.class);
        targetList.getOnItemClickListener().onItemClick(targetList, null, 0, 0);
        assertTrue(PhoneHost.runUntil(() -> inTrip.size() == 1, 20));
        List<FolderInfo> folders = albumHome(activity, 2);
        assertEquals(1, named(folders, "trip").mPhotoCount);
        assertEquals(1, named(folders, "home").mPhotoCount);

        // Deleted from the photo page's menu: gone from the folder, the store and the volume.
        Map<String, List<PhotoInfo>> datas = new HashMap<>();
        datas.put(home.mFolderId, new ArrayList<>(Collections.singletonList(photo)));
        activity.showCloudAlbumPager(bg(), home.mFolderId, photo, datas);
        ((View) activity.getTopPage()).findViewById(2131624209).performClick();
        assertTrue(PhoneHost.runUntil(() -> dialogWith("删除图片"), 10));
        tapDialog("删除图片");
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return fetch(photo.imageUrl) == null;
            } catch (Exception e) {
                return false;
            }
        }, 20));
        assertEquals(0, named(albumHome(activity, 2), "home").mPhotoCount);
        assertEquals("已用 1MB / 1024MB", volume(activity));
    }
}
