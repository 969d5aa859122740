/*
 * Buys a product through BuyActivity with two pay buttons and checks how BuyStateUtil judges the
 * BuyResult events, then checks that an unpaid recharge leaves the balance unchanged. Probe
 * collects BuyResult events from the event bus; buy records how many came before the click and
 * returns the first new one. The server's MineArea keeps the orders and the paid switch the tests
 * read and set.
 */
package com.up366.mobile.mine.user.account.buy;

import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.mine.db.Product;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.R;
import com.up366.mobile.mine.user.account.recharge.RechargeActivity;
import com.up366.pay.eventbus.BuyResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.MineArea;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();
    /**
     * results aliases the probe's list, so buy can read it without going through the probe.
     */
    private final Probe probe = new Probe();
    private final List<BuyResult> results = probe.results;

    public static class Probe {
        /**
         * A copy-on-write list lets events be added while the test thread reads its size.
         */
        final List<BuyResult> results = new CopyOnWriteArrayList<>();

        public void onEvent(BuyResult e) {
            results.add(e);
        }
    }

    /**
     * Unregisters after each test so the probe does not collect events from later tests.
     */
    @After
    public void tearDown() {
        EventBusUtils.unregister(probe);
    }

    /**
     * Wraps product 9001 in the intent and waits until buy_name shows the server's name for it,
     * which differs from the name set here, so the screen has loaded before paying.
     */
    private BuyResult buy(int payButton) throws Exception {
        Product product = new Product();
        product.setSpid("9");
        product.setProductId(9001);
        product.setProduct_name("英语");
        product.setProduct_price(12f);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("product", product)).setup().get();
        waitFor(() -> "新概念英语 第一册".equals(((TextView) a.findViewById(R.id.buy_name)).getText().toString()));
        int before = results.size();
        a.findViewById(payButton).performClick();
        // Waits for both a new event and the screen finishing, then returns the event at the old
        // size, the first one posted by this click.
        waitFor(() -> results.size() > before && a.isFinishing());
        return results.get(before);
    }

    @Test
    public void bookStaysLockedWhileThePayServiceAnswersUnpaid() throws Exception {
        TestEnv.login("student01", "123456");
        EventBusUtils.register(probe);
        BookInfo book = new BookInfo();
        book.setProductId(9001);
        book.setFlag(3);
        // With the server's paid switch off, onBuyResult gives false, the book is not counted as
        // bought, and the first order's status is 0.
        assertFalse(BuyStateUtil.onBuyResult(book, buy(R.id.pay_alipay)));
        assertFalse(BuyStateUtil.hasBuy(book));
        assertEquals(0, env.server.area(MineArea.class).orders.get(0).getIntValue("status"));

        // From here the server reports orders as paid, so the second purchase should unlock the
        // same book object.
        env.server.area(MineArea.class).paid = true;
        BuyResult paid = buy(R.id.pay_weixin);
        // The paid result carries code 31, and onBuyResult and hasBuy now both give true.
        assertEquals(31, paid.getCode());
        assertTrue(BuyStateUtil.onBuyResult(book, paid));
        assertTrue(BuyStateUtil.hasBuy(book));
    }

    @Test
    public void unpaidRechargeLeavesTheBalance() throws Exception {
        TestEnv.login("student01", "123456");
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.recharge_amount)).setText("10");
        a.findViewById(R.id.pay_alipay).performClick();
        // The balance label still reads 20.00 after the attempt and the toast reports it unpaid,
        // while the recorded order carries the typed amount, compared with a delta of 0.
        waitFor(() -> "余额：20.00 元".equals(((TextView) a.findViewById(R.id.recharge_balance)).getText().toString()));
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(10.0, env.server.area(MineArea.class).orders.get(0).getDoubleValue("orderAmount"), 0);
    }
}
