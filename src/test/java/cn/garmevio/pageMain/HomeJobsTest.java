package cn.garmevio.pageMain;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageModelList.ModelListPage;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void homePageShows() {
        MainActivity activity = start();
        activity.showMainPageAt(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof MainPageV2);
    }

    @Test
    public void templateListShowsTheBundledTemplates() {
        MainActivity activity = start();
        activity.showModelList(null, 0, 0, null, false, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof ModelListPage);
        int rows = 0;
        for (RecyclerView list : lists((View) activity.getCurrentPage())) {
            System.out.println("LIST " + list.getAdapter() + " " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) System.out.println("  type " + list.getAdapter().getItemViewType(i));
            if (list.getAdapter() != null) rows += list.getAdapter().getItemCount();
        }
        assertTrue("rows " + rows, rows > 0);
    }

    private static List<RecyclerView> lists(View v) {
        List<RecyclerView> out = new ArrayList<>();
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
