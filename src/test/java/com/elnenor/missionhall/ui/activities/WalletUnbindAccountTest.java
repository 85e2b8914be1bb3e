package com.elnenor.missionhall.ui.activities;

import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.askCode;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.bind;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.current;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.shown;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.AccountFragment;
import com.elnenor.missionhall.ui.fragments.DeleteDialog;
import com.elnenor.missionhall.ui.fragments.EditWithdrawFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Viewing and unbinding the account (J9): once bound, the account page shows the account and name; deleting
 * it unbinds it on the server, and the account page then offers to add one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletUnbindAccountTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void boundAccountIsShownAndDeleted() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        WalletActivity wallet = run.openWallet();
        bind(run, wallet, askCode(run, wallet));
        // The success page's button leads back to the account page.
        view(wallet, R.id.tv_submit).performClick();
        assertTrue(shown(wallet, AccountFragment.class, R.id.rl_alipay));
        view(wallet, R.id.rl_alipay).performClick();
        assertTrue(HallRun.await(() -> current(wallet) instanceof EditWithdrawFragment && view(wallet, R.id.tv_withdraw_edit_realname) != null
                && "Li Lei".contentEquals(((TextView) view(wallet, R.id.tv_withdraw_edit_realname)).getText())));
        assertEquals(run.phone, ((TextView) view(wallet, R.id.tv_withdraw_edit_account)).getText().toString());

        view(wallet, R.id.tv_manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_delete).performClick();
        assertTrue(shown(wallet, DeleteDialog.class, R.id.tv_confirmdelete));
        view(wallet, R.id.tv_confirmdelete).performClick();
        assertTrue(shown(wallet, AccountFragment.class, R.id.ll_add_count));
        assertEquals(View.GONE, view(wallet, R.id.rl_alipay).getVisibility());
    }
}
