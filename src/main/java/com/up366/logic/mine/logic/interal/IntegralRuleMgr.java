/*
 * Reads two counters from the preferences, each under a key made of a fixed prefix and the
 * signed-in user's uuid, and gives 0 when nothing is stored.
 */
package com.up366.logic.mine.logic.interal;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;

public class IntegralRuleMgr extends BaseMgr implements IIntegralRuleMgr {

    public IntegralRuleMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public int getMyIntegralFromPre() {
        return PreferenceUtils.getInt("my_integral" + AuthInfo.getUUID(), 0);
    }

    @Override
    public int getMyVoucherFromPre() {
        // Uses the same key the voucher load writes, so after a switch of user this reads that
        // user's own count.
        return PreferenceUtils.getInt(IAccountMgr.PRE_VOUCHER_NUM + AuthInfo.getUUID(), 0);
    }
}
