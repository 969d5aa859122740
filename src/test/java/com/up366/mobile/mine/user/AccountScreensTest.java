/*
 * Checks, after login, that the voucher screen and the deal history screen each end up listing
 * exactly the one row the server returns. Both screens are MineListActivity instances with a
 * mine_list ListView, which shows polls.
 */
package com.up366.mobile.mine.user;

import static com.up366.TestEnv.waitFor;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.up366.TestEnv;
import com.up366.mobile.R;
import com.up366.mobile.mine.user.dealhistory.DealLocalHistoryActivity;
import com.up366.mobile.mine.user.voucher.VoucherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Returns false while the adapter is null or holds anything but one row, so waitFor keeps
     * polling until the fetch fills the list; the row is compared to item 0 with equals.
     */
    private static boolean shows(MineListActivity a, String row) {
        ListAdapter rows = ((ListView) a.findViewById(R.id.mine_list)).getAdapter();
        return rows != null && rows.getCount() == 1 && row.equals(rows.getItem(0));
    }

    @Test
    public void vouchersAndAccountHistoryAreListed() throws Exception {
        TestEnv.login("student01", "123456");
        VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        waitFor(() -> shows(v, "新用户代金券  5.0元  有效期至2030-01-01"));
        DealLocalHistoryActivity d = Robolectric.buildActivity(DealLocalHistoryActivity.class).setup().get();
        waitFor(() -> shows(d, "2024-01-01  充值  +20.0元"));
    }
}
