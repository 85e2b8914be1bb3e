package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.DeleteDialog;
import com.elnenor.missionhall.ui.fragments.EditWithdrawFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Viewing and unbinding the account (J9): the account page shows the bound account and name, and
 * deleting it asks the server to delete the user's account.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletUnbindAccountTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment current(WalletActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    private static View view(WalletActivity activity, int id) {
        return current(activity).getView() == null ? null : current(activity).getView().findViewById(id);
    }

    @Test
    public void boundAccountIsShownAndDeleted() throws Exception {
        server = new MissionServer()
                .answer("/services/banner/getBanner", "{\"success\":true,\"data\":[{},{}]}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/findWalletAccount", "{\"success\":true,\"code\":200,"
                        + "\"data\":{\"withdrawAccount\":\"13800001234\",\"withdrawUserName\":\"Li Lei\",\"balance\":1}}")
                .answer("/services/walletAccountBinds/deleteWalletAccount", "{\"success\":true}");
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("data", data);
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        activity.findViewById(R.id.wallet_rl_right).performClick();
        MissionServer.await(() -> view(activity, R.id.rl_alipay) != null && view(activity, R.id.rl_alipay).getVisibility() == View.VISIBLE);
        view(activity, R.id.rl_alipay).performClick();
        MissionServer.await(() -> current(activity) instanceof EditWithdrawFragment && view(activity, R.id.tv_withdraw_edit_realname) != null
                && "Li Lei".contentEquals(((TextView) view(activity, R.id.tv_withdraw_edit_realname)).getText()));
        assertEquals("13800001234", ((TextView) view(activity, R.id.tv_withdraw_edit_account)).getText().toString());

        view(activity, R.id.tv_manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_delete).performClick();
        MissionServer.await(() -> current(activity) instanceof DeleteDialog && view(activity, R.id.tv_confirmdelete) != null);
        view(activity, R.id.tv_confirmdelete).performClick();
        MissionServer.await(() -> server.requests.containsKey("/services/walletAccountBinds/deleteWalletAccount"));

        String body = server.requests.get("/services/walletAccountBinds/deleteWalletAccount");
        assertTrue(body, body.contains("\"userId\":\"12\"") && body.contains("\"sign\""));
    }
}
