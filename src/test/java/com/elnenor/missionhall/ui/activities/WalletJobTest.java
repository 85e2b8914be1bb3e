package com.elnenor.missionhall.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.AccountFragment;
import com.elnenor.missionhall.ui.fragments.BillDetailiFragment;
import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.ui.fragments.BindFragment;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragment;
import com.elnenor.missionhall.ui.fragments.DeleteDialog;
import com.elnenor.missionhall.ui.fragments.DialogWithDrawError;
import com.elnenor.missionhall.ui.fragments.DialogWithDrawErrorSingleLine;
import com.elnenor.missionhall.ui.fragments.EditWithdrawFragment;
import com.elnenor.missionhall.ui.fragments.SubmitSuccessFragment;
import com.elnenor.missionhall.ui.fragments.WalletHomepageFragment;
import com.elnenor.missionhall.ui.fragments.WithdrawFragment;
import com.elnenor.missionhall.ui.fragments.WithdrawSuccessFragment;

import cn.garmevio.jane.AccountSteps;
import cn.garmevio.jane.PhoneHost;
import cn.garmevio.myShare.RegisterLoginPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wallet, from the settings page's 钱包: a banner opens its page; a WeChat account has no phone, so
 * adding an Alipay account binds one first on the app's bind page; then the SMS code (a wrong one
 * refused) and the account. With the video mission's award as the balance, withdrawals under the rule's
 * minimum and over the balance are refused and one within both is paid out; the bills list it waiting for
 * review; from home's wallet item, the account is unbound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static Fragment page(WalletActivity wallet) {
        return wallet.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    static View view(WalletActivity wallet, int id) {
        return page(wallet) == null || page(wallet).getView() == null ? null : page(wallet).getView().findViewById(id);
    }

    static String text(WalletActivity wallet, int id) {
        return view(wallet, id) == null ? null : ((TextView) view(wallet, id)).getText().toString();
    }

    static boolean shown(WalletActivity wallet, Class<?> type, int id) throws InterruptedException {
        return HallRun.await(() -> type.isInstance(page(wallet)) && view(wallet, id) != null && view(wallet, id).isShown());
    }

    /** The wallet's balance tile: its page shows this balance. */
    static boolean balance(WalletActivity wallet, String money) throws InterruptedException {
        assertTrue(HallRun.await(() -> wallet.findViewById(R.id.wallet_rl_left) != null && wallet.findViewById(R.id.wallet_rl_left).isShown()));
        wallet.findViewById(R.id.wallet_rl_left).performClick();
        return HallRun.await(() -> money.equals(text(wallet, R.id.remaining_tv_money)));
    }

    /** The wallet home's "more -> bills", its newest bill opened: the bill's row. */
    static View newestBill(WalletActivity wallet) throws InterruptedException {
        assertTrue(HallRun.await(() -> wallet.findViewById(R.id.ib_more) != null && wallet.findViewById(R.id.ib_more).isShown()));
        wallet.findViewById(R.id.ib_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_billList).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof BillListFragment && view(wallet, R.id.recycler_bill_wallet) != null));
        View bill = HallRun.laidOut((RecyclerView) view(wallet, R.id.recycler_bill_wallet)).getChildAt(1);
        bill.performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof BillDetailiFragment && page(wallet).getView() != null));
        return bill;
    }

    /** An amount on the withdraw page; a refusal's dialog (null: none) tells this and is closed. */
    private static void withdraw(WalletActivity wallet, String amount, String refused) throws InterruptedException {
        assertTrue(shown(wallet, WithdrawFragment.class, R.id.tv_cashToWithdraw));
        ((EditText) view(wallet, R.id.tv_cashToWithdraw)).setText(amount);
        view(wallet, R.id.bt_withdraw).performClick();
        if (refused == null) return;
        assertTrue(shown(wallet, DialogWithDrawError.class, R.id.withdraw_error_tv_detial));
        assertTrue(text(wallet, R.id.withdraw_error_tv_detial), text(wallet, R.id.withdraw_error_tv_detial).startsWith(refused));
        view(wallet, R.id.withdraw_error_tv_cancel).performClick();
    }

    @Test
    public void bindWithdrawBillsAndUnbind() throws Exception {
        HallRun run = new HallRun(dir.getRoot());
        ((View) PhoneHost.field(run.main.getCurrentPage(), "headButton")).performClick();
        run.signInWithWeixin();
        WalletActivity noPhone = run.wallet();
        // A banner opens its page.
        Intent[] banner = new Intent[1];
        assertTrue(HallRun.await(() -> {
            noPhone.findViewById(R.id.advertise_two).performClick();
            banner[0] = shadowOf(noPhone).getNextStartedActivity();
            return banner[0] != null && banner[0].getBundleExtra("data").getString("AdvertiseBanner") != null;
        }));
        assertEquals("http://mission.api.example/agreement.html", banner[0].getBundleExtra("data").getString("AdvertiseBanner"));
        noPhone.findViewById(R.id.wallet_rl_right).performClick();
        assertTrue(shown(noPhone, AccountFragment.class, R.id.ll_add_count));
        view(noPhone, R.id.ll_add_count).performClick();
        assertTrue(HallRun.await(() -> run.main.getTopPage() instanceof RegisterLoginPage && noPhone.isFinishing()));
        run.bindPhone();

        // The phone bound, the wallet goes on with the code sent to it.
        WalletActivity wallet = run.next(run.main, WalletActivity.class);
        assertTrue(HallRun.await(() -> page(wallet) instanceof ConfirmationFragment && run.phone.equals(text(wallet, R.id.tv_tel_number))));
        view(wallet, R.id.tv_countdown).performClick();
        assertTrue(HallRun.await(() -> HallRun.walletCode() != null));
        String code = HallRun.walletCode();
        ((EditText) view(wallet, R.id.et_tel_validation)).setText(code.equals("000000") ? "111111" : "000000");
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(shown(wallet, DialogWithDrawErrorSingleLine.class, R.id.withdraw_error_tv_detial));
        assertEquals("\u9a8c\u8bc1\u7801\u9519\u8bef", text(wallet, R.id.tv_confim_title));
        view(wallet, R.id.withdraw_error_tv_cancel).performClick();
        assertTrue(shown(wallet, ConfirmationFragment.class, R.id.et_tel_validation));
        ((EditText) view(wallet, R.id.et_tel_validation)).setText(code);
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(shown(wallet, BindFragment.class, R.id.et_alipay_number));
        ((EditText) view(wallet, R.id.et_alipay_number)).setText(run.phone);
        ((EditText) view(wallet, R.id.et_name)).setText("Li Lei");
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof SubmitSuccessFragment));
        wallet.onBackPressed();

        // The video mission's 5 yuan is the balance.
        run.take(run.hall(), 1);
        assertTrue(HallRun.served("/services/mission/invokeVideoMission"));
        WalletActivity paying = run.wallet();
        assertTrue(balance(paying, "5.00"));
        view(paying, R.id.remaining_rl_alipay).performClick();
        withdraw(paying, "0.5", "\u60a8\u8f93\u5165\u7684\u91d1\u989d\u4f4e\u4e8e\u6700\u4f4e");
        withdraw(paying, "9", "\u5f53\u524d\u53ef\u63d0\u73b0\u91d1\u989d\u4e3a5");
        withdraw(paying, "2.5", null);
        assertTrue(shown(paying, WithdrawSuccessFragment.class, R.id.withdraw_success_money));
        assertEquals("2.50\u5143", text(paying, R.id.withdraw_success_money));
        view(paying, R.id.bt_finish_WithdrawSuccessFragment).performClick();
        assertTrue(balance(paying, "2.50"));
        view(paying, R.id.bt_back).performClick();
        assertEquals("-2.50", ((TextView) newestBill(paying).findViewById(R.id.tv_money)).getText().toString());
        assertTrue(HallRun.await(() -> "\u5f85\u5ba1\u6838".equals(text(paying, R.id.withdraw_status))));
        assertEquals("2.50\u5143", text(paying, R.id.withdraw_money));
        paying.onBackPressed();

        // From home's wallet item: the bound account shown, then deleted; the account page offers to add one.
        run.homeItem("missionHall=wallet");
        WalletActivity unbinding = run.next(run.main, WalletActivity.class);
        unbinding.findViewById(R.id.wallet_rl_right).performClick();
        assertTrue(shown(unbinding, AccountFragment.class, R.id.rl_alipay));
        view(unbinding, R.id.rl_alipay).performClick();
        assertTrue(HallRun.await(() -> page(unbinding) instanceof EditWithdrawFragment && "Li Lei".equals(text(unbinding, R.id.tv_withdraw_edit_realname))));
        assertEquals(run.phone, text(unbinding, R.id.tv_withdraw_edit_account));
        view(unbinding, R.id.tv_manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_delete).performClick();
        assertTrue(shown(unbinding, DeleteDialog.class, R.id.tv_confirmdelete));
        view(unbinding, R.id.tv_confirmdelete).performClick();
        assertTrue(shown(unbinding, AccountFragment.class, R.id.ll_add_count));
        assertEquals(View.GONE, view(unbinding, R.id.rl_alipay).getVisibility());
    }

    /**
     * With no network, the bills show the offline view and go back to the wallet's home; the account page,
     * opened with no network, shows the account on its offline layout's tap once the network is back.
     */
    @Test
    public void pagesOpenedOffline() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        WalletActivity wallet = run.wallet();
        assertTrue(HallRun.await(() -> wallet.findViewById(R.id.ib_more) != null && wallet.findViewById(R.id.ib_more).isShown()));
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        wallet.findViewById(R.id.ib_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_billList).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof BillListFragment
                && HallRun.findText(page(wallet).getView(), "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u70b9\u51fb\u91cd\u8bd5") != null));
        view(wallet, R.id.iv_back_other).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof WalletHomepageFragment));
        shadowOf(net).setActiveNetworkInfo(online);

        // An account bound (the phone is the account's), its page opened offline, then the network back.
        wallet.findViewById(R.id.wallet_rl_right).performClick();
        assertTrue(shown(wallet, AccountFragment.class, R.id.ll_add_count));
        view(wallet, R.id.ll_add_count).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof ConfirmationFragment && run.phone.equals(text(wallet, R.id.tv_tel_number))));
        view(wallet, R.id.tv_countdown).performClick();
        assertTrue(HallRun.await(() -> HallRun.walletCode() != null));
        ((EditText) view(wallet, R.id.et_tel_validation)).setText(HallRun.walletCode());
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(shown(wallet, BindFragment.class, R.id.et_alipay_number));
        ((EditText) view(wallet, R.id.et_alipay_number)).setText(run.phone);
        ((EditText) view(wallet, R.id.et_name)).setText("Li Lei");
        view(wallet, R.id.bt_submit).performClick();
        assertTrue(HallRun.await(() -> page(wallet) instanceof SubmitSuccessFragment));
        wallet.onBackPressed();
        WalletActivity again = run.wallet();
        again.findViewById(R.id.wallet_rl_right).performClick();
        assertTrue(shown(again, AccountFragment.class, R.id.rl_alipay));
        shadowOf(net).setActiveNetworkInfo(null);
        view(again, R.id.rl_alipay).performClick();
        assertTrue(shown(again, EditWithdrawFragment.class, R.id.rl_offline));
        shadowOf(net).setActiveNetworkInfo(online);
        view(again, R.id.rl_offline).performClick();
        assertTrue(HallRun.await(() -> "Li Lei".equals(text(again, R.id.tv_withdraw_edit_realname))));
        assertEquals(run.phone, text(again, R.id.tv_withdraw_edit_account));
        // Logged out again, as the other case starts.
        run.home();
        AccountSteps.logOut(run.main);
    }
}
