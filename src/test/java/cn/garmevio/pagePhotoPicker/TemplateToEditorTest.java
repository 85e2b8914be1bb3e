package cn.garmevio.pagePhotoPicker;

import static cn.garmevio.jane.JobPhone.all;
import static cn.garmevio.jane.JobPhone.thumbs;
import static cn.garmevio.jane.PhoneHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.jane.JobPhone;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.pageMain.Gallery3DView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.resource.HomeRes;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TemplateToEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three photos in the camera and one in another album; home's cover of a two-photo template
     * opens the picker with all four: going on with none picked is refused, the albums list both,
     * the camera's lists its three; a third pick is refused, and the two picked open the editor.
     */
    @Test
    public void aCoverOpensThePickerWhoseAlbumsAndLimitLeadToTheEditor() throws Exception {
        File pictures = tmp.newFolder("pictures");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) JobPhone.picture(pictures, name, 0x808080, 0x404040);
        JobPhone.picture(new File(tmp.getRoot(), "phone/sdcard/Pictures/Trips"), "d.jpg", 0x808080, 0x404040);
        MainActivity activity = JobPhone.start(tmp.getRoot());
        JobPhone.home(activity);
        JobPhone.bundled("15819");
        List<HomeRes> covers = (List<HomeRes>) field(activity.getCurrentPage(), "homeResList");
        int cover = 0;
        while (!"15819".equals(covers.get(cover).getFileTrackingId())) cover++;
        // the home gallery's positions are one ahead of its list
        ((Gallery3DView) field(activity.getCurrentPage(), "gallery")).performItemClick(null, cover + 1, 0);
        PhotoPickerPage picker = (PhotoPickerPage) activity.getCurrentPage();
        ImageList chosen = all(picker).stream().filter(v -> v instanceof ImageList).map(v -> (ImageList) v).findFirst().get();
        assertTrue(PhoneHost.runUntil(() -> thumbs(picker).size() == 4, 20));

        ((View) field(chosen, "nextLayout")).performClick();
        assertTrue(ShadowToast.showedToast("至少选择1张图片"));

        ((View) field(picker, "albumTab")).performClick();
        FolderPage albums = (FolderPage) field(picker, "currentPage");
        List<ImageStore.FolderInfo> folders = (List<ImageStore.FolderInfo>) field(albums, "folders");
        assertTrue(PhoneHost.runUntil(() -> folders.size() == 2, 20));
        int camera = 0;
        while (!"Camera".equals(folders.get(camera).name)) camera++;
        assertEquals(3, folders.get(camera).images.size());
        ListView list = all(albums).stream().filter(v -> v instanceof ListView).map(v -> (ListView) v).findFirst().get();
        list.performItemClick(null, camera, 0);
        PhoneHost.runUntil(() -> false, 1);
        List<View> thumbs = thumbs(picker);
        assertEquals(3, thumbs.size());

        for (View t : thumbs) t.performClick();
        assertTrue(ShadowToast.showedToast("当前已选择了2张图片"));
        ((View) field(chosen, "nextLayout")).performClick();
        assertTrue(PhoneHost.runUntil(() -> activity.getCurrentPage() instanceof PuzzlesPage, 20));
        List<String> paths = new ArrayList<>();
        for (RotationImg r : (RotationImg[]) activity.getPageParams(6)[0]) paths.add(new File(r.pic).getName());
        assertEquals(2, paths.size());
        assertTrue(paths.toString(), Arrays.asList("a.jpg", "b.jpg", "c.jpg").containsAll(paths));
    }
}
