/*
 * Table row for one product, keyed by the server's productId; being Serializable lets the whole
 * object be put into an Intent's extras.
 */
package com.up366.logic.mine.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A goods item to buy, handed to BuyActivity as the extra "product".
 */
@Table(name = "product")
public class Product implements Serializable {
    /**
     * productId comes from the server and is not generated (NoAutoIncrement), so a second save
     * with the same id updates the row.
     */
    @Id
    @NoAutoIncrement
    private int productId;
    private String spid;
    private String product_name;
    private float product_price;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public float getProduct_price() {
        return product_price;
    }

    public void setProduct_price(float product_price) {
        this.product_price = product_price;
    }
}
