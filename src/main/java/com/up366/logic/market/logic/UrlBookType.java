/*
 * JSON bean for one entry of the book-kind list: a pack type number and its display name, filled
 * by JSON.parseArray in MarketMgr.
 */
package com.up366.logic.market.logic;

public class UrlBookType {
    private int packType;
    private String name;

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
