/*
 * Checks that the server turns down an activation code both when looking up its book and when
 * activating it. Both callbacks write into one list, and the TreeSet sorts the answers before the
 * comparison, so the check does not depend on which callback runs first.
 */
package com.up366.logic.mine.logic.account.buy;

import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;

import com.up366.TestEnv;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BuyMgrTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void activationCodesAreRefused() throws Exception {
        TestEnv.login("student01", "123456");
        final List<String> answers = new ArrayList<>();
        IBuyMgr buy = ContextMgr.getService(IBuyMgr.class);
        buy.findBookByActiveCode("ABCD-1234", new CommonCallBack<UrlBookInfo>() {
            @Override
            public void onResult(int code, String info, UrlBookInfo book) {
                // A null book prints as null, which ends the lookup answer's text.
                answers.add(code + " " + info + " " + book);
            }
        });
        buy.activeBookByCode("ABCD-1234", new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                answers.add(code + " " + info);
            }
        });
        waitFor(() -> answers.size() == 2);
        assertEquals("[-1 激活码无效, -1 激活码无效 null]", new TreeSet<>(answers).toString());
    }
}
