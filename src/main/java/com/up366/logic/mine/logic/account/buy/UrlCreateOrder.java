/*
 * A plain bean of the order preview for one goods item: its id, name and price, each set and read
 * through its accessor pair with no checks.
 */
package com.up366.logic.mine.logic.account.buy;

/**
 * The order preview of getMobileCreateOrder; price in yuan.
 */
public class UrlCreateOrder {
    private int goodsId;
    private String goodsName;
    /**
     * A double, so a price such as 12.5 keeps its fraction; nothing here rounds it.
     */
    private double goodsPrice;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }
}
