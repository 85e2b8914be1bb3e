package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.MissionServer;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.BindFragment;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragment;
import com.elnenor.missionhall.ui.fragments.SubmitSuccessFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Binding an Alipay account (J8): add account, SMS code to the bound phone, account and name, and
 * the server creates the account.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletBindAccountTest {
    private MissionServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment current(WalletActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    private static View view(WalletActivity activity, int id) {
        return current(activity).getView().findViewById(id);
    }

    @Test
    public void accountIsCreatedAfterTheSmsCode() throws Exception {
        server = new MissionServer()
                .answer("/services/banner/getBanner", "{\"success\":true,\"data\":[{},{}]}")
                .answer("/services/mission/getAgreement", "{\"success\":false}")
                .answer("/services/walletAccountBinds/findWalletAccount", "{\"success\":true,\"code\":185}")
                .answer("/services/walletAccountBinds/hasBindMobile", "{\"success\":true,\"data\":true}")
                .answer("/services/sms/getUserInfo", "{\"success\":true,\"data\":{\"user_id\":\"12\",\"mobile\":\"13800001234\"}}")
                .answer("/services/sms/sendSms", "{\"success\":true,\"code\":200,\"data\":\"sent\"}")
                .answer("/services/sms/verifySms", "{\"success\":true,\"code\":200}")
                .answer("/services/walletAccountBinds/createWalletAccount", "{\"success\":true,\"code\":200}");
        Bundle data = new Bundle();
        data.putString("appName", "jane");
        data.putString("userId", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("data", data);
        final WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        activity.findViewById(R.id.wallet_rl_right).performClick();
        MissionServer.await(() -> server.requests.containsKey("/services/walletAccountBinds/findWalletAccount")
                && view(activity, R.id.ll_add_count) != null && view(activity, R.id.ll_add_count).getVisibility() == View.VISIBLE);
        view(activity, R.id.ll_add_count).performClick();
        MissionServer.await(() -> current(activity) instanceof ConfirmationFragment && current(activity).getView() != null);

        MissionServer.await(() -> "13800001234".contentEquals(((TextView) view(activity, R.id.tv_tel_number)).getText()));
        view(activity, R.id.tv_countdown).performClick();
        MissionServer.await(() -> server.requests.containsKey("/services/sms/sendSms"));
        assertTrue(server.requests.get("/services/sms/sendSms").contains("\"mobile\":\"13800001234\""));
        ((EditText) view(activity, R.id.et_tel_validation)).setText("123456");
        view(activity, R.id.bt_submit).performClick();
        MissionServer.await(() -> current(activity) instanceof BindFragment && current(activity).getView() != null);

        ((EditText) view(activity, R.id.et_alipay_number)).setText("13800001234");
        ((EditText) view(activity, R.id.et_name)).setText("Li Lei");
        view(activity, R.id.bt_submit).performClick();
        MissionServer.await(() -> current(activity) instanceof SubmitSuccessFragment);

        assertTrue(current(activity) instanceof SubmitSuccessFragment);
        String body = server.requests.get("/services/walletAccountBinds/createWalletAccount");
        assertTrue(body, body.contains("\"withdrawAccount\":\"13800001234\"") && body.contains("\"userId\":12")
                && body.contains("\"withdrawUserName\":\"Li Lei\""));
    }
}
