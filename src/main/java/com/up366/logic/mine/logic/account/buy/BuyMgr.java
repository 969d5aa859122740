/*
 * Sends the account's purchase requests through HttpMgrV10. These requests place a pay order for a
 * product, recharge a balance, create an order for a product or batch, pay an order through a
 * named pay service, and look up or activate a book by code. Each method builds an anonymous
 * RequestCommon that fills the form or query parameters, parses the JSON body with fastjson into a
 * response type, and passes the error code, message and parsed object to the caller's
 * CommonCallBack. No state is kept between calls, and results reach the caller only through the
 * callback.
 */
package com.up366.logic.mine.logic.account.buy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.mine.logic.SimpleRequest;
import com.up366.logic.mine.db.Product;

import java.util.Map;

public class BuyMgr extends BaseMgr implements IBuyMgr {

    public BuyMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void payProduct(final PostOrderData postOrderData, final CommonCallBack<UrlGetOrder> callBack) {
        HttpMgrV10.postString("getMobilePayOrder", new RequestCommon<UrlGetOrder>() {

            @Override
            public void initPostParams(Map<String, String> postParams) {
               
                // The whole PostOrderData is sent as one JSON string under "data", built by
                // fastjson from its getters, with isAgent fixed at "0".
                postParams.put("data", JSONObject.toJSON(postOrderData).toString());
                Logger.info("-----data------"+JSONObject.toJSON(postOrderData).toString());
                postParams.put("isAgent", "0");

            }

            @Override
            public UrlGetOrder hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseObject(response, UrlGetOrder.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UrlGetOrder object) {
                // A null callback is allowed here, and the response is then dropped.
                if (null != callBack) {
                    callBack.onResult(errInfo.getCode(), errInfo.getInfo(), object);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                if (null != callBack) {
                    // On failure the callback gets the error code and message with a null order,
                    // so callers must check the code before using the object.
                    callBack.onResult(errInfo.getCode(), errInfo.getInfo(), null);
                }
            }
        });
    }

    @Override
    public void rechargeMoney(final double money, final CommonCallBack<UrlGetOrder> callBack) {
        HttpMgrV10.postString("getMobileRecharge", new RequestCommon<UrlGetOrder>() {

            @Override
            public void initPostParams(Map<String, String> postParams) {
                // String concatenation gives Java's text form of the double, so 10 becomes "10.0"
                // and 0.1 stays "0.1". The currency is the same fixed value that is sent when
                // creating orders.
                postParams.put("moneyAmount", money + "");
                postParams.put("currency", "024");
            }

            @Override
            public UrlGetOrder hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseObject(response, UrlGetOrder.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UrlGetOrder object) {
                if (null != callBack) {
                    // Success reports code 0 here rather than errInfo's code, as payProduct does,
                    // so callers see a fixed zero whenever a response is parsed.
                    callBack.onResult(0, errInfo.getInfo(), object);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                if (null != callBack) {
                    callBack.onResult(errInfo.getCode(), errInfo.getInfo(), null);
                }
            }
        });

    }

    @Override
    public void addProductToOrder(final Product product, final CommonCallBack<UrlCreateOrder> result) {
        // An empty batch id is sent when ordering a single product.
        addProductToOrder(product, "", result);
    }

    @Override
    public void addProductToOrder(String batchId, CommonCallBack<UrlCreateOrder> result) {
        // Ordering by batch sends a freshly built Product, so goodsId carries whatever product id
        // that default object holds, alongside the batch id.
        addProductToOrder(new Product(), batchId, result);
    }

    private void addProductToOrder(final Product product, final String batchId, final CommonCallBack<UrlCreateOrder>
            result) {
        HttpMgrV10.postString("getMobileCreateOrder", new RequestCommon<UrlCreateOrder>() {
            @Override
            public void initPostParams(Map<String, String> postParams) {
                postParams.put("goodsId", String.valueOf(product.getProductId()));
                postParams.put("currency", "024");
                // batchId is always posted, even when empty, next to goodsId, which is the product
                // id as text.
                postParams.put("batchId", batchId);
            }

            @Override
            public UrlCreateOrder hanleResponse(ErrInfo errInfo, String response) {
                Logger.debug("addProductToOrder  :" + response);
                return JSON.parseObject(response, UrlCreateOrder.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UrlCreateOrder orderResponseBean) {
                if (null != result)
                    result.onResult(errInfo.getCode(), errInfo.getInfo(), orderResponseBean);
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                // The base class handles the error first. The caller then gets an empty
                // UrlCreateOrder instead of null, so its getters can be called without a null
                // check.
                super.onErrorResponse(error);
                if (null != result)
                    result.onResult(error.getCode(), error.getInfo(), new UrlCreateOrder());
            }
        });
    }

    @Override
    public void payOrder(String payKey, String orderNo, CommonCallBack<String> callBack) {
        // payKey picks the service to post to, and the order number is the only parameter.
        // SimpleRequest carries the result back to callBack.
        HttpMgrV10.postString(payKey, new SimpleRequest(callBack, "orderNo", orderNo));
    }

    @Override
    public void findBookByActiveCode(final String code, final CommonCallBack<UrlBookInfo> commonCallBack) {
        // Unlike the other calls, this one is a GET with activeCode as a query parameter.
        HttpMgrV10.getString("getBookInfoByCode", new RequestCommon<UrlBookInfo>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("activeCode", code);
            }

            @Override
            public UrlBookInfo hanleResponse(ErrInfo errInfo, String response) throws Exception {
                return JSON.parseObject(response, UrlBookInfo.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UrlBookInfo object) {
                // commonCallBack is called here and in activeBookByCode without a null check, so
                // both methods need a non-null callback.
                commonCallBack.onResult(errInfo.getCode(), errInfo.getInfo(), object);
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                commonCallBack.onResult(error.getCode(), error.getInfo(), null);
            }
        });
    }

    @Override
    public void activeBookByCode(final String code, final CommonCallBack<String> commonCallBack) {
        HttpMgrV10.getString("activeBookByCode", new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("activeCode", code);
            }

            @Override
            public String hanleResponse(ErrInfo errInfo, String response) throws Exception {
                // The body is not parsed. Only the code and message from ErrInfo reach the caller,
                // through the two-argument onResult.
                return null;
            }

            @Override
            public void onResponse(ErrInfo errInfo, String object) {
                commonCallBack.onResult(errInfo.getCode(), errInfo.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                commonCallBack.onResult(error.getCode(), error.getInfo());
            }
        });
    }

}
