/*
 * Fetches the user's account data. The balance is cached in preferences under a per-user key,
 * coupons and transactions replace their local tables, and orders are passed straight to the
 * caller. The coupon, transaction and order lists share getList, which parses the reply into a
 * typed list. The two order actions are form POSTs sent through SimpleRequest.
 */
package com.up366.logic.mine.logic.account;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.UserInfoUpdate;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.db.Coupon;
import com.up366.logic.mine.db.Transaction;
import com.up366.logic.mine.logic.SimpleRequest;
import com.up366.logic.mine.logic.account.buy.UrlGetOrder;
import com.up366.logic.mine.logic.authlogin.AuthInfo;

import java.util.List;

public class AccountMgr extends BaseMgr implements IAccountMgr {

    /**
     * Prefix of the balance key; AuthInfo.getUUID() is appended, so each user keeps a separate
     * balance.
     */
    private static final String PRE_ACCOUNT = "my_account";

    public AccountMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void getMyAccountFromWeb(final CommonCallBack<String> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.getMyBalance, new SimpleRequest(callBack) {
            @Override
            public String hanleResponse(ErrInfo errInfo, String response) {
                // The reply is parsed as a number and stored with two decimals, e.g. "12.5"
                // becomes "12.50", before the callback runs.
                PreferenceUtils.putString(PRE_ACCOUNT + AuthInfo.getUUID(),
                        String.format("%.2f", Double.parseDouble(response)));
                return response;
            }

            @Override
            public void onResponse(ErrInfo errInfo, String response) {
                // super passes code and info to the callback first; only then does UserInfoUpdate
                // go out, and only on success.
                super.onResponse(errInfo, response);
                EventBusUtils.post(new UserInfoUpdate());
            }
        });
    }

    @Override
    public String getMyAccountFromPre() {
        // Gives "0.00" until a fetch has stored a value for this user.
        return PreferenceUtils.getString(PRE_ACCOUNT + AuthInfo.getUUID(), "0.00");
    }

    @Override
    public void getMyVoucherFromWeb(final CommonCallBack<String> callBack) {
        getList(HttpMgrUtils.getMyCoupons, Coupon.class, new CommonCallBack<List<Coupon>>() {
            @Override
            public void onResult(int code, String info, List<Coupon> coupons) {
                // A null list means the request failed, and the stored coupons and count stay
                // untouched. On success the table is emptied first, so coupons gone from the
                // server disappear; then the count is stored under PRE_VOUCHER_NUM plus the uid.
                if (coupons != null) {
                    deleteAll(Coupon.class);
                    saveOrUpdateAll(coupons);
                    PreferenceUtils.putInt(PRE_VOUCHER_NUM + AuthInfo.getUUID(), coupons.size());
                    EventBusUtils.post(new UserInfoUpdate());
                }
                // The caller hears code and info in both cases but not the list, so screens read
                // it through getMyVoucherFromLocal.
                if (callBack != null) {
                    callBack.onResult(code, info);
                }
            }
        });
    }

    @Override
    public List<Coupon> getMyVoucherFromLocal() {
        // The false argument means ascending endTime, so the soonest-ending coupon comes first.
        return findAll(Selector.from(Coupon.class).orderBy("endTime", false));
    }

    @Override
    public void getMyTransactionFromWeb(final CommonCallBack<String> callBack) {
        getList(HttpMgrUtils.getMyTransaction, Transaction.class, new CommonCallBack<List<Transaction>>() {
            @Override
            public void onResult(int code, String info, List<Transaction> transactions) {
                // Same replace-on-success rule as coupons, but no count is stored and no event is
                // posted.
                if (transactions != null) {
                    deleteAll(Transaction.class);
                    saveOrUpdateAll(transactions);
                }
                if (callBack != null) {
                    callBack.onResult(code, info);
                }
            }
        });
    }

    @Override
    public List<Transaction> getMyTransactionFromLocal() {
        // Descending time, newest entry first.
        return findAll(Selector.from(Transaction.class).orderBy("time", true));
    }

    @Override
    public void getMyOrderFromWeb(CommonCallBack<List<UrlGetOrder>> callBack) {
        // Orders are not stored; the list, or null on error, goes straight to callBack.
        getList(HttpMgrUtils.getMyOrder, UrlGetOrder.class, callBack);
    }

    @Override
    public void cancelNoPayOrder(String orderNo, CommonCallBack<String> callBack) {
        // Sends orderNo as a POST form field; the callback gets only code and info.
        HttpMgrV10.postString(HttpMgrUtils.cancleMyNoPayOrder, new SimpleRequest(callBack, "orderNo", orderNo));
    }

    @Override
    public void deleteNoPayOrder(String orderNo, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.deleteMyNoPayOrder, new SimpleRequest(callBack, "orderNo", orderNo));
    }

    /**
     * callBack gets (code, info, list) on the main thread; the list is null on error.
     */
    private <T> void getList(String key, final Class<T> type, final CommonCallBack<List<T>> callBack) {
        HttpMgrV10.getString(key, new RequestCommon<List<T>>() {
            @Override
            public List<T> hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseArray(response, type);
            }

            @Override
            public void onResponse(ErrInfo errInfo, List<T> list) {
                if (callBack != null) {
                    callBack.onResult(errInfo.getCode(), errInfo.getInfo(), list);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                if (callBack != null) {
                    callBack.onResult(errInfo.getCode(), errInfo.getInfo(), null);
                }
            }
        });
    }
}
