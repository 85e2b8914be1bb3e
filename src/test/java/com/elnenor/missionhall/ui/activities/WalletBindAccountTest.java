package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.BindFragment;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragment;
import com.elnenor.missionhall.ui.fragments.DialogWithDrawErrorSingleLine;
import com.elnenor.missionhall.ui.fragments.SubmitSuccessFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Binding an Alipay account (J8): add account, an SMS code to the user's phone (read from the server's
 * log; a wrong one refused), then account and name, and the server binds the account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletBindAccountTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static Fragment current(WalletActivity wallet) {
        return wallet.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    static View view(WalletActivity wallet, int id) {
        return current(wallet) == null || current(wallet).getView() == null ? null : current(wallet).getView().findViewById(id);
    }

    static boolean shown(WalletActivity wallet, Class<?> page, int id) throws InterruptedException {
        return HallRun.await(() -> page.isInstance(current(wallet)) && view(wallet, id) != null && view(wallet, id).isShown());
    }

    /** The account page's "add account", the user's phone shown and a code sent to it: the code, from the server's log. */
    static String askCode(HallRun run, WalletActivity wallet) throws Exception {
        wallet.findViewById(R.id.wallet_rl_right).performClick();
        assertTrue(HallRun.await(() -> view(wallet, R.id.ll_add_count) != null && view(wallet, R.id.ll_add_count).getVisibility() == View.VISIBLE));
        view(wallet, R.id.ll_add_count).performClick();
        assertTrue(HallRun.await(() -> current(wallet) instanceof ConfirmationFragment && view(wallet, R.id.tv_tel_number) != null
                && run.phone.contentEquals(((TextView) view(wallet, R.id.tv_tel_number)).getText())));
        view(wallet, R.id.tv_countdown).performClick();
        assertTrue(HallRun.await(() -> {
            try {
                return run.smsCode() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        return run.smsCode();
    }

    /** The code entered, then the Alipay account (the user's phone) and name: the server binds the account. */
    static void bind(HallRun run, WalletActivity wallet, String code) throws InterruptedException {
        ((EditText) view(wallet, R.id.et_tel_validation)).setText(code);
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(shown(wallet, BindFragment.class, R.id.et_alipay_number));
        ((EditText) view(wallet, R.id.et_alipay_number)).setText(run.phone);
        ((EditText) view(wallet, R.id.et_name)).setText("Li Lei");
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(HallRun.await(() -> current(wallet) instanceof SubmitSuccessFragment));
    }

    @Test
    public void accountIsBoundWithTheSmsCode() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        WalletActivity wallet = run.openWallet();
        String code = askCode(run, wallet);
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) view(wallet, R.id.et_tel_validation)).setText(wrong);
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(shown(wallet, DialogWithDrawErrorSingleLine.class, R.id.withdraw_error_tv_detial));
        assertEquals("\u9a8c\u8bc1\u7801\u9519\u8bef", ((TextView) view(wallet, R.id.tv_confim_title)).getText().toString());
        view(wallet, R.id.withdraw_error_tv_cancel).performClick();

        assertTrue(shown(wallet, ConfirmationFragment.class, R.id.et_tel_validation));
        bind(run, wallet, code);
    }
}
