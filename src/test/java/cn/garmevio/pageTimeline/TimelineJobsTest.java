package cn.garmevio.pageTimeline;

import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.jane.WelcomePage;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumMovePage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumPagerPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumSettingPage1;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageTimeline.pageBrowseWorks.BrowseWorksPage;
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
        PhoneHost.beforeApp(tmp.newFolder("phone"), folder, tmp.newFolder("server"));
        PhoneHost.afterApp(RuntimeEnvironment.getApplication());
        pictures[0] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/trip.jpg");
        pictures[1] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneHost.runUntil(() -> activity.getCurrentPage() != null && !(activity.getCurrentPage() instanceof WelcomePage), 60);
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

    /** What the editor does with a saved collage (PuzzlesPage): the picture published to the timeline. */
    private static void publish(MainActivity activity, File picture) throws Exception {
        AtomicBoolean published = new AtomicBoolean();
        TimelineManager.getInstance(activity).uploadTimeline(picture.getPath(), 1, "[]", 900, 1200, "0", new TimelineManager.TLListener() {
            @Override
            public void onFailure2(int code) {
            }

            @Override
            public void onProgress2(int progress) {
            }

            @Override
            public void onSuccess2() {
                published.set(true);
            }
        });
        assertTrue(PhoneHost.runUntil(published::get, 30));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishedWorksAreListedByTheirDateAndTheNewestDeletedFromItsPageLeavesTheOtherOnce() throws Exception {
        MainActivity activity = start();
        publish(activity, pictures[0]);
        publish(activity, pictures[1]);

        // The home page's head image opens the timeline: today's works are listed, the newest first.
        activity.showTimelinePage((String) null);
        TimelinePage timeline = (TimelinePage) activity.getCurrentPage();
        ListView works = (ListView) field(timeline, "listView");
        assertTrue(PhoneHost.runUntil(() -> works.getAdapter() != null && works.getAdapter().getCount() == 2, 30));
        TimelineInfo work = (TimelineInfo) works.getAdapter().getItem(0), other = (TimelineInfo) works.getAdapter().getItem(1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), work.getDateText());
        assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), fetch(work.getSourceImgUrl()));

        // Opened, its menu deletes it; its page then lists the other work, once.
        activity.openTimelineDetail(work);
        BrowseWorksPage browse = (BrowseWorksPage) activity.getTopPage();
        PhoneHost.runUntil(() -> false, 2);
        ((View) field(browse, "moreButton")).performClick();
        ((View) field(field(browse, "timelineWindow"), "deleteButton")).performClick();
        PhoneHost.runUntil(() -> activity.getTopPage() instanceof CustomDialog, 10);
        // The dialog's exit animation does not run here; at its end the dialog calls its listener
        // for the button tapped, as here.
        ((CustomDialog.Listener) field(activity.getTopPage(), "listener")).onRightClick();
        assertTrue(PhoneHost.runUntil(() -> {
            try {
                return fetch(work.getSourceImgUrl()) == null;
            } catch (Exception e) {
                return false;
            }
        }, 30));
        PhoneHost.runUntil(() -> false, 2);
        List<TimelineInfo> left = (List<TimelineInfo>) field(browse, "timelineInfos");
        assertEquals(1, left.size());
        assertEquals(other.getArtId(), left.get(0).getArtId());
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
