package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Balance and withdrawal (J7): the balance page shows the server's balance, and a withdrawal
 * within the rules ends on the success page with the amount the server confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withdrawWithinTheRules() throws Exception {
        StringBuilder days = new StringBuilder();
        for (int d = 1; d <= 31; d++) days.append(d == 1 ? "" : ",").append(d);
        server = new MissionServer()
                .answer("/services/banner/getBanner", "{\"success\":true,\"data\":[{\"bannerPic\":\"http://127.0.0.1:1/a.png\"},"
                        + "{\"bannerPic\":\"http://127.0.0.1:1/b.png\"}]}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/findWalletAccount", "{\"success\":true,\"code\":200,\"data\":{"
                        + "\"withdrawAccount\":\"13800001234\",\"withdrawUserName\":\"Li\",\"balance\":12.5,"
                        + "\"withdrawRuleResult\":{\"minValue\":1,\"maxValue\":100,\"remainingTime\":2,\"withdrawDays\":[" + days + "]}}}")
                .answer("/services/walletOrder/applyWithDrawMoney", "{\"success\":true,\"code\":200,\"data\":{"
                        + "\"withdrawCount\":5,\"applyDateTime\":\"2026-12-17 10:00\",\"withdrawAccount\":\"13800001234\","
                        + "\"withdrawType\":\"ALIPAY\",\"withdrawUserName\":\"Li\"}}");
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("data", data);
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        activity.findViewById(R.id.wallet_rl_left).performClick();
        ShadowLooper.idleMainLooper();
        MissionServer.await(() -> "12.50".contentEquals(((TextView) activity.findViewById(R.id.remaining_tv_money)).getText()));
        assertEquals("12.50", ((TextView) activity.findViewById(R.id.remaining_tv_money)).getText().toString());

        activity.findViewById(R.id.remaining_rl_alipay).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.tv_cashToWithdraw)).setText("5");
        activity.findViewById(R.id.bt_withdraw).performClick();
        MissionServer.await(() -> activity.findViewById(R.id.withdraw_success_money) != null);

        assertEquals("5.00\u5143", ((TextView) activity.findViewById(R.id.withdraw_success_money)).getText().toString());
        String body = server.requests.get("/services/walletOrder/applyWithDrawMoney");
        assertTrue(body, body.contains("\"count\":\"5.00\"") && body.contains("\"userId\":\"12\""));
    }
}
