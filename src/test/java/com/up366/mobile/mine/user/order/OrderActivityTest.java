/*
 * Creates two orders through IBuyMgr.payProduct, then in OrderActivity cancels the first and
 * deletes the second through each row's action sheet. The test checks both the server's orders
 * list and the rows, waiting on both since updates arrive asynchronously.
 */
package com.up366.mobile.mine.user.order;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.account.buy.IBuyMgr;
import com.up366.logic.mine.logic.account.buy.PostOrderData;
import com.up366.mobile.R;
import com.up366.mobile.mine.user.userinfo.AlertUserInfoActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.MineArea;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /** Taps the order row, then the action sheet's item. */
    private static void act(ListView list, int row, int item) {
        // Opens the row's sheet, idles so the dialog is shown, finds the ListView inside it with
        // AlertUserInfoActivityTest.list and clicks the chosen item.
        list.performItemClick(null, row, row);
        idle(10);
        ListView sheet = AlertUserInfoActivityTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        sheet.performItemClick(null, item, item);
    }

    @Test
    public void unpaidOrdersAreCancelledAndDeleted() throws Exception {
        TestEnv.login("student01", "123456");
        List<JSONObject> orders = env.server.area(MineArea.class).orders;
        ContextMgr.getService(IBuyMgr.class).payProduct(new PostOrderData(9001), null);
        // Waiting after each call keeps creation in order, so orders.get(0) is the order for
        // product 9001.
        waitFor(() -> orders.size() == 1);
        ContextMgr.getService(IBuyMgr.class).payProduct(new PostOrderData(9002), null);
        waitFor(() -> orders.size() == 2);

        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView list = a.findViewById(R.id.mine_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("新概念英语 第一册  12.0元  待支付", list.getAdapter().getItem(0));
        act(list, 0, 0);
        // Sheet item 0 cancels: the server status becomes 2 and the row ends with the cancelled
        // label.
        waitFor(() -> orders.get(0).getIntValue("status") == 2 && ((String) list.getAdapter().getItem(0)).endsWith("已取消"));
        // Sheet item 1 on the second row deletes it, so both the server list and the adapter
        // shrink to one.
        act(list, 1, 1);
        waitFor(() -> orders.size() == 1 && list.getAdapter().getCount() == 1);
    }
}
