package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bills (J10): coming from the hall, the wallet lists the server's bills; a bill asks for its
 * detail by its trace id.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletBillsTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void billsListAndOpenTheirDetail() throws Exception {
        server = new MissionServer()
                .answer("/services/walletTrace/getWalletTrace", "{\"success\":true,\"data\":{\"totalCount\":2,\"data\":["
                        + "{\"walletTraceId\":31,\"gmtCreated\":1765951200000,\"traceDesc\":\"Mission\",\"traceType\":\"MISSION\",\"walletCount\":5},"
                        + "{\"walletTraceId\":32,\"gmtCreated\":1765954800000,\"traceDesc\":\"Withdraw\",\"traceType\":\"WITHDRAW\",\"walletCount\":2}]}}")
                .answer("/services/walletTrace/findWalletTraceDetail", "{\"success\":true,\"data\":{\"traceType\":\"MISSION\","
                        + "\"money\":5,\"paidTime\":\"2026-12-17\",\"incomeSource\":\"Mission\",\"traceId\":31}}");
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Bundle from = new Bundle();
        from.putString("mission_activity_tag", "mission_hall_activity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)
                .putExtra("data", data).putExtra("mission_info_to_other_activity_intent_bundle_key", from);
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_bill_wallet);
        MissionServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 1);

        // header + 2 bills + footer
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(server.requests.get("/services/walletTrace/getWalletTrace").contains("\"page\":\"1\""));

        list.getChildAt(1).performClick();
        MissionServer.await(() -> server.requests.containsKey("/services/walletTrace/findWalletTraceDetail"));
        assertTrue(server.requests.get("/services/walletTrace/findWalletTraceDetail").contains("walletTraceId=31"));
    }
}
