/*
 * xUtils row for one account history entry, keyed by the server's transId. AccountMgr replaces the
 * whole table on each successful fetch and reads it back ordered by time descending, newest first.
 */
package com.up366.logic.mine.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One entry of the account history (getMyTransaction): amount in yuan, negative when paid out.
 */
@Table(name = "transaction_info")
public class Transaction {
    @Id
    @NoAutoIncrement
    private int transId;
    private String remark;
    private double amount;
    private long time;

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
