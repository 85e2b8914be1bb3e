package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;

import cn.garmevio.pageModelList.ModelListPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A mission opened from the hall shows the server's details (J2); taking it (J3) hands an EXPAND
 * mission's template jump to the app, which opens its template list, and the hall then counts one
 * fewer left.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionInfoActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void takingAnExpandMissionOpensItsTemplates() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        MissionInfoActivity info = run.take(run.openHall(), 0);
        assertEquals("\u7528\u6a21\u677f\u62fc\u4e00\u5f20\u7167\u7247\u5899", ((TextView) info.findViewById(R.id.tv_MissionName)).getText().toString());
        assertEquals("20\u5206", ((TextView) info.findViewById(R.id.tv_integration_amount)).getText().toString());
        TextView rule = (TextView) info.findViewById(R.id.tv_missionrule_info);
        assertTrue(HallRun.await(() -> rule.getText().toString().contains("\u300a")));

        assertTrue(HallRun.await(() -> run.main.getCurrentPage() instanceof ModelListPage));
        assertTrue(info.isFinishing());
        HallActivity hall = run.openHall();
        assertNotNull(HallRun.findText(((RecyclerView) hall.findViewById(R.id.recycler_activity_hall)).getChildAt(0), "499/500"));
    }
}
