package com.elnenor.missionhall.ui.activities;

import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.current;
import static com.elnenor.missionhall.ui.activities.WalletBindAccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnenor.missionhall.HallRun;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.fragments.BillDetailiFragment;
import com.elnenor.missionhall.ui.fragments.BillListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bills (J10): a video mission's cash award is a bill in the wallet, listed under "more → bills" with
 * its amount; its detail tells the income's source.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletBillsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The wallet home's "more → bills", its first bill shown, then opened. */
    static View openFirstBill(WalletActivity wallet) throws InterruptedException {
        assertTrue(HallRun.await(() -> wallet.findViewById(R.id.ib_more) != null && wallet.findViewById(R.id.ib_more).isShown()));
        wallet.findViewById(R.id.ib_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_billList).performClick();
        assertTrue(HallRun.await(() -> current(wallet) instanceof BillListFragment && view(wallet, R.id.recycler_bill_wallet) != null
                && ((RecyclerView) view(wallet, R.id.recycler_bill_wallet)).getAdapter().getItemCount() > 2));
        RecyclerView list = (RecyclerView) view(wallet, R.id.recycler_bill_wallet);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View bill = list.getChildAt(1);
        bill.performClick();
        assertTrue(HallRun.await(() -> current(wallet) instanceof BillDetailiFragment && current(wallet).getView() != null));
        return bill;
    }

    @Test
    public void aMissionAwardIsListedWithItsDetail() throws Exception {
        HallRun run = new HallRun(dir.getRoot()).logIn();
        run.take(run.openHall(), 1);
        assertTrue(run.served("/services/mission/invokeVideoMission"));
        WalletActivity wallet = run.openWallet();

        View bill = openFirstBill(wallet);
        assertEquals("+5.00", ((TextView) bill.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(HallRun.await(() -> view(wallet, R.id.income_Money) != null));
        assertEquals("5.00\u5143", ((TextView) view(wallet, R.id.income_Money)).getText().toString());
        assertEquals("\u770b\u4e00\u6bb5\u77ed\u7247", ((TextView) view(wallet, R.id.income_Source)).getText().toString());
    }
}
