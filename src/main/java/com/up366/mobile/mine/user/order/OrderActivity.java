/*
 * Lists the user's orders from the web in the shared list screen of MineListActivity and offers
 * actions on any order that is not paid. load() stores the fetched orders in the orders field in
 * the same order as the displayed rows, so onItemClick can map a tapped position straight back to
 * its order. When the server answers a cancel or delete from the action sheet, load() runs again
 * and rebuilds the rows and orders together.
 */
package com.up366.mobile.mine.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.account.buy.UrlGetOrder;
import com.up366.mobile.R;
import com.up366.mobile.mine.user.MineListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders; an unpaid one can be cancelled or deleted.
 */
public class OrderActivity extends MineListActivity {
    /**
     * Labels indexed by an order's status code: 0 unpaid, 1 paid, 2 cancelled; a status outside 0
     * to 2 has no label here.
     */
    private static final String[] STATUS = {"待支付", "已支付", "已取消"};
    /**
     * Replaced whole on each successful load; entry i is the order shown in row i.
     */
    private List<UrlGetOrder> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的订单");
        load();
    }

    private void load() {
        ContextMgr.getService(IAccountMgr.class).getMyOrderFromWeb(new CommonCallBack<List<UrlGetOrder>>() {
            @Override
            public void onResult(int code, String info, List<UrlGetOrder> list) {
                // A null list means the fetch failed, so the old orders and rows stay and the
                // server's info is shown instead.
                if (list == null) {
                    showToastMessage(info);
                    return;
                }
                orders = list;
                List<String> rows = new ArrayList<>();
                for (UrlGetOrder o : list) {
                    // Each row is the goods name, then the amount followed by the currency label,
                    // then the status label; for example, status 2 ends the row with the cancelled
                    // label.
                    rows.add(o.getGoodsName() + "  " + o.getOrderAmount() + "元  " + STATUS[o.getStatus()]);
                }
                show(rows);
            }
        });
    }

    @OnItemClick(R.id.mine_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final UrlGetOrder order = orders.get(position);
        // Status 1 is the paid label in STATUS, so tapping a paid order opens no menu.
        if (order.getStatus() == 1) {
            return;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, new String[]{"取消订单", "删除订单"}, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int which, long id) {
                dialog.dismiss();
                CommonCallBack<String> reload = new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                        load();
                    }
                };
                IAccountMgr mgr = ContextMgr.getService(IAccountMgr.class);
                // which is the index of the tapped sheet item: 0 cancels, any other index deletes.
                if (which == 0) {
                    mgr.cancelNoPayOrder(order.getOrderNo(), reload);
                } else {
                    mgr.deleteNoPayOrder(order.getOrderNo(), reload);
                }
            }
        });
    }
}
