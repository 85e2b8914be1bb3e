package cn.garmevio.jane;

import static cn.garmevio.jane.PhoneHost.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.pageMain.Gallery3DView;
import cn.garmevio.pageMain.MainPageV2;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.resource.HomeRes;
import cn.garmevio.utils.FileUtils;

/** The app's start on the phone host, against the replacement server's start-up data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    private static byte[] www(String path) throws Exception {
        return Files.readAllBytes(new File(PhoneHost.server.data("www"), path).toPath());
    }

    private static byte[] bytes(Object path) throws Exception {
        File f = new File(String.valueOf(path));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    /** The position on home of the item with this id, once its picture holds these bytes; -1 before. */
    @SuppressWarnings("unchecked")
    private static int shown(MainPageV2 home, String id, byte[] picture) {
        try {
            List<HomeRes> list = (List<HomeRes>) field(home, "homeResList");
            for (int i = 0; i < list.size(); i++) {
                HomeRes res = list.get(i);
                if (res != null && id.equals(res.getFileTrackingId()) && Arrays.equals(picture, bytes(res.getThumb()))) return i;
            }
            return -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Home shows the served ads and the covers of the served order, in its order, with their pictures. */
    private static JSONArray showsTheServedAdsAndOrder(MainPageV2 home) throws Exception {
        JSONObject ads = new JSONObject(PhoneHost.server.readData("start-ads.json")).getJSONObject("positions");
        for (String pos : new String[]{"hp1", "hp3"}) {
            byte[] pic = www(ads.getJSONObject(pos).getString("pic").replace("http://", ""));
            assertTrue(pos, PhoneHost.runUntil(() -> shown(home, pos, pic) >= 0, 30));
        }
        JSONArray order = new JSONObject(PhoneHost.server.readData("start-catalogue.json")).getJSONArray("home_order");
        int last = -1;
        for (int i = 0; i < order.length(); i++) {
            String id = order.getString(i);
            byte[] pic = www("img-wifi.example/mtmpfile/cover/" + id + ".png");
            assertTrue(id, PhoneHost.runUntil(() -> shown(home, id, pic) > -1, 30));
            assertTrue(id, shown(home, id, pic) > last);
            last = shown(home, id, pic);
        }
        return order;
    }

    @Test
    public void introLeadsHomeWithTheServedOrderAndAdsAndALaterStartGoesHomeWhereATemplateDownloads() throws Exception {
        MainActivity activity = JobPhone.start(tmp.getRoot());

        // The first start: past the welcome page, the intro's five pictures; its last one's button leads
        // home, which shows what the start fetched.
        assertTrue(activity.getCurrentPage() instanceof FirstPage);
        assertEquals(5, all((View) activity.getCurrentPage(), ViewPager.class).get(0).getAdapter().getCount());
        showsTheServedAdsAndOrder(JobPhone.home(activity));

        // A later start reads its settings back (the intro was seen: nothing else clears the first-run
        // flag) and goes home, past the boot-screen ad, with the served ads and the covers of the served
        // order that the first start kept.
        MainActivity again = JobPhone.restart();
        assertTrue(again.getCurrentPage() instanceof MainPageV2);
        MainPageV2 home2 = (MainPageV2) again.getCurrentPage();
        JSONArray order = showsTheServedAdsAndOrder(home2);

        // The first cover leads to the template list; tapping the template there downloads it from the server.
        String top = order.getString(0);
        int item = shown(home2, top, www("img-wifi.example/mtmpfile/cover/" + top + ".png"));
        Gallery3DView gallery = all(home2, Gallery3DView.class).get(0);
        gallery.performItemClick(null, item + 1, item + 1);
        assertTrue(again.getCurrentPage() instanceof ModelListPage);
        PhoneHost.runUntil(() -> false, 2);
        boolean tapped = false;
        for (RecyclerView list : all((View) again.getCurrentPage(), RecyclerView.class)) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount() && !tapped; i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (!(holder instanceof MultipleItemAdapter.ThumbViewHolder)) continue;
                TemplatePreview preview = (TemplatePreview) field(holder, "preview");
                if (preview != null && top.equals(preview.getFile_tracking_id()) && preview.getNeedDown()) {
                    ((View) field(holder, "mImage")).performClick();
                    tapped = true;
                }
            }
        }
        assertTrue(tapped);
        File style = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/PuzzleWall/" + top + "/style.json");
        assertTrue(PhoneHost.runUntil(style::isFile, 30));
        assertArrayEquals(www("res.example/template/" + top + ".zip/style.json"), Files.readAllBytes(style.toPath()));
        assertArrayEquals(www("res.example/template/" + top + ".zip/cover.png"), bytes(style.getParent() + "/cover.img"));
    }
}
