package com.up366.logic.mine.logic.account.buy;

/**
 * The order sent to getMobilePayOrder as one JSON string.
 */
public class PostOrderData {
    private int goodsId;
    private String currency = "024";

    public PostOrderData(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getCurrency() {
        return currency;
    }
}
