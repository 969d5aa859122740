/*
 * Lists the account's transactions as text rows. The stored rows are shown at once, and the list
 * is rebuilt when the web fetch answers.
 */
package com.up366.mobile.mine.user.dealhistory;

import android.os.Bundle;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.mine.db.Transaction;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.mobile.mine.user.MineListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The account history: the stored entries at once, then those the server lists.
 */
public class DealLocalHistoryActivity extends MineListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("交易记录");
        load();
        // On any result code the list is rebuilt from local storage; the web rows are not read
        // here.
        ContextMgr.getService(IAccountMgr.class).getMyTransactionFromWeb(new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                load();
            }
        });
    }

    private void load() {
        List<String> rows = new ArrayList<>();
        for (Transaction t : ContextMgr.getService(IAccountMgr.class).getMyTransactionFromLocal()) {
            // Date, remark, then amount. A positive amount gets a leading "+", e.g. 20 gives
            // "+20元". A negative one keeps its own sign, and 0 shows with no sign.
            rows.add(TimeUtils.getTimeStringByMill(t.getTime(), "yyyy-MM-dd") + "  " + t.getRemark() + "  "
                    + (t.getAmount() > 0 ? "+" : "") + t.getAmount() + "元");
        }
        show(rows);
    }
}
