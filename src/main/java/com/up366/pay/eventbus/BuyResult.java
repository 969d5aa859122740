package com.up366.pay.eventbus;

/**
 * Outcome of paying a product: code 21 (Alipay) or 31 (WeChat) means paid, any other not.
 */
public class BuyResult {
    private final int code;
    private final String spid;
    private final int productId;

    public BuyResult(int code, String spid, int productId) {
        this.code = code;
        this.spid = spid;
        this.productId = productId;
    }

    public int getCode() {
        return code;
    }

    public String getSpid() {
        return spid;
    }

    public int getProductId() {
        return productId;
    }
}
