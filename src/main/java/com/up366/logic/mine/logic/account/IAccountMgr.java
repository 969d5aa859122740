package com.up366.logic.mine.logic.account;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.mine.db.Coupon;
import com.up366.logic.mine.db.Transaction;
import com.up366.logic.mine.logic.account.buy.UrlGetOrder;

import java.util.List;

/**
 * The user's mall account. Callbacks may be null; the web loads of balance and vouchers end in
 * UserInfoUpdate so the "me" tab shows the new numbers.
 */
public interface IAccountMgr extends IBaseMgr {

    /** Preference key (+ AuthInfo.getUUID()) of the voucher count, read by IIntegralRuleMgr. */
    String PRE_VOUCHER_NUM = "my_voucher_num";

    void getMyAccountFromWeb(CommonCallBack<String> callBack);

    /** The balance in yuan, e.g. "12.50". */
    String getMyAccountFromPre();

    void getMyVoucherFromWeb(CommonCallBack<String> callBack);

    List<Coupon> getMyVoucherFromLocal();

    void getMyTransactionFromWeb(CommonCallBack<String> callBack);

    List<Transaction> getMyTransactionFromLocal();

    void getMyOrderFromWeb(CommonCallBack<List<UrlGetOrder>> callBack);

    void cancelNoPayOrder(String orderNo, CommonCallBack<String> callBack);

    void deleteNoPayOrder(String orderNo, CommonCallBack<String> callBack);
}
