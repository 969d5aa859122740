/*
 * Recharges the account balance. The stored balance is shown on open. A pay button parses the
 * typed amount, creates a recharge order for it, and pays the order with the key chosen by that
 * button. After any pay answer, the balance is fetched from the web and shown again.
 */
package com.up366.mobile.mine.user.account.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.account.buy.IBuyMgr;
import com.up366.logic.mine.logic.account.buy.UrlGetOrder;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Recharges the balance: a recharge order, then the chosen pay service; the balance is read again
 * afterwards.
 */
@ContentView(R.layout.mine_recharge)
public class RechargeActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.recharge_balance)
    private TextView balance;
    @ViewInject(R.id.recharge_amount)
    private EditText amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleText.setText("充值");
        showBalance();
    }

    private void showBalance() {
        // Reads the stored balance rather than asking the server, so it only changes after
        // getMyAccountFromWeb has updated the stored value.
        balance.setText("余额：" + ContextMgr.getService(IAccountMgr.class).getMyAccountFromPre() + " 元");
    }

    @OnClick({R.id.mine_title_back, R.id.pay_alipay, R.id.pay_weixin})
    public void onClick(View v) {
        if (v.getId() == R.id.mine_title_back) {
            finish();
            return;
        }
        final String payKey = v.getId() == R.id.pay_alipay ? "getAliPay" : "getwxprepayidV10";
        double money;
        try {
            // Only text that fails to parse is rejected, and an empty field is one such case. For
            // example, "50" goes on as 50.0.
            money = Double.parseDouble(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToastMessage("请输入充值金额");
            return;
        }
        final IBuyMgr buyMgr = ContextMgr.getService(IBuyMgr.class);
        buyMgr.rechargeMoney(money, new CommonCallBack<UrlGetOrder>() {
            @Override
            public void onResult(int code, String info, UrlGetOrder order) {
                // Success is judged by whether an order came back, not by the code.
                if (order == null) {
                    showToastMessage(info);
                    return;
                }
                buyMgr.payOrder(payKey, order.getOrderNo(), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                        // Runs whatever the pay result, and the balance is redrawn whatever the
                        // web fetch answers.
                        ContextMgr.getService(IAccountMgr.class).getMyAccountFromWeb(new CommonCallBack<String>() {
                            @Override
                            public void onResult(int code, String info) {
                                showBalance();
                            }
                        });
                    }
                });
            }
        });
    }
}
