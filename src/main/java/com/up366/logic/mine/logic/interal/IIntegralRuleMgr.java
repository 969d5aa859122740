package com.up366.logic.mine.logic.interal;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IIntegralRuleMgr extends IBaseMgr {

    int getMyIntegralFromPre();

    /** The voucher count stored by IAccountMgr.getMyVoucherFromWeb. */
    int getMyVoucherFromPre();
}
