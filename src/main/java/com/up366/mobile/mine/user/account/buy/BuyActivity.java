/*
 * Buys the product passed in the "product" extra. On open, the product's name and price are shown,
 * then replaced by the server's order preview. A pay button creates an order for the product id
 * and pays it with the key chosen by that button. After the pay answer, a BuyResult event is
 * posted and the screen closes.
 */
package com.up366.mobile.mine.user.account.buy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.db.Product;
import com.up366.logic.mine.logic.account.buy.IBuyMgr;
import com.up366.logic.mine.logic.account.buy.PostOrderData;
import com.up366.logic.mine.logic.account.buy.UrlCreateOrder;
import com.up366.logic.mine.logic.account.buy.UrlGetOrder;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.pay.eventbus.BuyResult;

/**
 * Buys the extra "product": the order preview, then the order, then the chosen pay service; the
 * pay service's answer goes out as BuyResult.
 */
@ContentView(R.layout.mine_buy)
public class BuyActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.buy_name)
    private TextView name;
    @ViewInject(R.id.buy_price)
    private TextView price;
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleText.setText("购买");
        // Requires a "product" extra, since the product is read right away below and again on
        // every pay click.
        product = (Product) getIntent().getSerializableExtra("product");
        name.setText(product.getProduct_name());
        price.setText(product.getProduct_price() + " 元");
        // On code 0 the server's goods name and price replace the local ones. Otherwise a toast
        // shows the message and the product's own values stay.
        ContextMgr.getService(IBuyMgr.class).addProductToOrder(product, new CommonCallBack<UrlCreateOrder>() {
            @Override
            public void onResult(int code, String info, UrlCreateOrder order) {
                if (code != 0) {
                    showToastMessage(info);
                    return;
                }
                name.setText(order.getGoodsName());
                price.setText(order.getGoodsPrice() + " 元");
            }
        });
    }

    @OnClick({R.id.mine_title_back, R.id.pay_alipay, R.id.pay_weixin})
    public void onClick(View v) {
        if (v.getId() == R.id.mine_title_back) {
            finish();
            return;
        }
        // Every click other than back comes from one of the two pay buttons, so the key is chosen
        // by which one it was.
        final String payKey = v.getId() == R.id.pay_alipay ? "getAliPay" : "getwxprepayidV10";
        final IBuyMgr buyMgr = ContextMgr.getService(IBuyMgr.class);
        buyMgr.payProduct(new PostOrderData(product.getProductId()), new CommonCallBack<UrlGetOrder>() {
            @Override
            public void onResult(int code, String info, UrlGetOrder order) {
                // Success here is judged by whether an order came back, not by the code.
                if (order == null) {
                    showToastMessage(info);
                    return;
                }
                buyMgr.payOrder(payKey, order.getOrderNo(), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                        // Posted whatever the pay code, carrying that code with the product's spid
                        // and id; the screen then closes in every case.
                        EventBusUtils.post(new BuyResult(code, product.getSpid(), product.getProductId()));
                        finish();
                    }
                });
            }
        });
    }
}
