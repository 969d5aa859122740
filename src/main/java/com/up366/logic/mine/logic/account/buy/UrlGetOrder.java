/*
 * A plain bean of one mall order: its number, goods name, amount, status code and creation time,
 * each stored and returned as given with no checks or conversion.
 */
package com.up366.logic.mine.logic.account.buy;

/**
 * An order of the mall (submitted, recharge or listed); status 0 unpaid, 1 paid, 2 cancelled.
 */
public class UrlGetOrder {
    private String orderNo;
    private String goodsName;
    /**
     * A double, like the preview price, so fractional amounts pass through unchanged.
     */
    private double orderAmount;
    /**
     * Holds whatever number was set; nothing in this class limits it to the listed codes.
     */
    private int status;
    /**
     * A long timestamp, kept exactly as set.
     */
    private long createTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
