package com.up366.logic.mine.logic.account.buy;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.mine.db.Product;

/**
 * These are purchase, recharge and activation-code requests. Results arrive through the
 * CommonCallBack, never as return values.
 */
public interface IBuyMgr {

    public void payProduct(PostOrderData postOrderData, CommonCallBack<UrlGetOrder> callBack);

    public void rechargeMoney(double money, CommonCallBack<UrlGetOrder> callBack);

    /**
     * 添加商品到订单
     *
     * @param product 商品
     * @param result  结果
     */
    public void addProductToOrder(Product product, CommonCallBack<UrlCreateOrder> result);

    /**
     * This orders by batchId instead of by a Product.
     */
    void addProductToOrder(String batchId, CommonCallBack<UrlCreateOrder> result);

    /**
     * Pays an order through a pay service (getAliPay, getwxprepayidV10); callBack gets the
     * service's code: 21 or 31 paid, anything else not.
     */
    void payOrder(String payKey, String orderNo, CommonCallBack<String> callBack);

    public void findBookByActiveCode(String code, CommonCallBack<UrlBookInfo> commonCallBack);

    public void activeBookByCode(String code, CommonCallBack<String> commonCallBack);


    public interface OrderResult {
        void onResult(UrlCreateOrder data);
    }

    public interface PayResult {
        void onResult(UrlMobilePayOrder.PayOrder data);
    }

}
