/*
 * xUtils table row for one coupon. AccountMgr.getMyVoucherFromWeb replaces the whole table, and
 * the rows are read back sorted by endTime ascending, so the soonest-ending coupon comes first.
 */
package com.up366.logic.mine.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A voucher of the user (getMyCoupons); amount in yuan, endTime in ms.
 */
@Table(name = "coupon")
public class Coupon {
    /**
     * The server's coupon id is the primary key as is (no auto increment), so saving a coupon with
     * a known id updates that row.
     */
    @Id
    @NoAutoIncrement
    private int couponId;
    private String name;
    private double amount;
    private long endTime;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
