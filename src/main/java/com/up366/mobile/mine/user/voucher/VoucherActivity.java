/*
 * Shows the vouchers stored on the device at once, then asks the server for the user's vouchers.
 * Whatever result code comes back, the list is rebuilt from local storage. The web callback
 * carries no voucher list, so the second load reads getMyVoucherFromLocal again.
 */
package com.up366.mobile.mine.user.voucher;

import android.os.Bundle;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.mine.db.Coupon;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.mobile.mine.user.MineListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's vouchers: the stored ones at once, then those the server lists.
 */
public class VoucherActivity extends MineListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的代金券");
        // Fills the list before the web answer arrives, so the page is not empty while waiting.
        load();
        ContextMgr.getService(IAccountMgr.class).getMyVoucherFromWeb(new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                load();
            }
        });
    }

    private void load() {
        List<String> rows = new ArrayList<>();
        for (Coupon c : ContextMgr.getService(IAccountMgr.class).getMyVoucherFromLocal()) {
            // Each row is the name, then the amount with its currency label, then the end time
            // formatted as yyyy-MM-dd after the expiry label.
            rows.add(c.getName() + "  " + c.getAmount() + "元  有效期至"
                    + TimeUtils.getTimeStringByMill(c.getEndTime(), "yyyy-MM-dd"));
        }
        show(rows);
    }
}
