package com.elnenor.missionhall.ui.activities;

import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.askCode;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.bind;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.shown;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.DialogWithDrawError;
import com.elnenor.missionhall.ui.fragments.WithdrawFragment;
import com.elnenor.missionhall.ui.fragments.WithdrawSuccessFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Balance and withdrawal (J7): with a video mission's award in the wallet and an account bound, the
 * balance page shows the server's balance; an amount under the rule's
 * minimum is refused, one within it ends on the success page, the balance drops by it, and the bills
 * list the withdrawal, its detail waiting for review.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletWithdrawTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static boolean balance(WalletActivity wallet, String money) throws InterruptedException {
        assertTrue(HallRun.await(() -> wallet.findViewById(R.id.wallet_rl_left) != null && wallet.findViewById(R.id.wallet_rl_left).isShown()));
        wallet.findViewById(R.id.wallet_rl_left).performClick();
        return HallRun.await(() -> view(wallet, R.id.remaining_tv_money) != null
                && money.contentEquals(((TextView) view(wallet, R.id.remaining_tv_money)).getText()));
    }

    private static void withdraw(WalletActivity wallet, String amount) throws InterruptedException {
        assertTrue(shown(wallet, WithdrawFragment.class, R.id.tv_cashToWithdraw));
        ((EditText) view(wallet, R.id.tv_cashToWithdraw)).setText(amount);
        view(wallet, R.id.bt_withdraw).performClick();
    }

    @Test
    public void withdrawWithinTheRule() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        // The video mission's award, 5 yuan, is the balance; an account is bound.
        run.take(run.openHall(), 1);
        assertTrue(run.served("/services/mission/invokeVideoMission"));
        WalletActivity bound = run.openWallet();
        bind(run, bound, askCode(run, bound));
        bound.onBackPressed();
        WalletActivity wallet = run.openWallet();
        assertTrue(balance(wallet, "5.00"));

        view(wallet, R.id.remaining_rl_alipay).performClick();
        withdraw(wallet, "0.5");
        assertTrue(shown(wallet, DialogWithDrawError.class, R.id.withdraw_error_tv_detial));
        assertTrue(((TextView) view(wallet, R.id.withdraw_error_tv_detial)).getText().toString().contains("\u4f4e\u4e8e\u6700\u4f4e"));
        view(wallet, R.id.withdraw_error_tv_cancel).performClick();
        withdraw(wallet, "2.5");
        assertTrue(shown(wallet, WithdrawSuccessFragment.class, R.id.withdraw_success_money));
        assertEquals("2.50\u5143", ((TextView) view(wallet, R.id.withdraw_success_money)).getText().toString());

        view(wallet, R.id.bt_finish_WithdrawSuccessFragment).performClick();
        assertTrue(balance(wallet, "2.50"));

        view(wallet, R.id.bt_back).performClick();
        View bill = WalletBillsTest.openFirstBill(wallet);
        assertEquals("-2.50", ((TextView) bill.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(HallRun.await(() -> view(wallet, R.id.withdraw_status) != null));
        assertEquals("2.50\u5143", ((TextView) view(wallet, R.id.withdraw_money)).getText().toString());
        assertEquals("\u5f85\u5ba1\u6838", ((TextView) view(wallet, R.id.withdraw_status)).getText().toString());
    }
}
