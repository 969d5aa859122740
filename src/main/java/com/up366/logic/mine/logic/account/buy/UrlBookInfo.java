/*
 * Holds the book details returned for an activation code and splits the book's name into a main
 * title and a subtitle for display. fastjson fills the plain fields through the setters. The two
 * name parts have no setters; each getter derives its part from goodsName the first time it finds
 * the field empty, then caches it in the field. Both getters tokenize the name the same way, so
 * the main title and subtitle are the first and second tokens of one split.
 */
package com.up366.logic.mine.logic.account.buy;

import com.up366.common.utils.StringUtils;

public class UrlBookInfo {
    /**
     * Field names follow the keys of the getBookInfoByCode JSON that BuyMgr parses. fastjson
     * matches those keys through the setter names, so renaming a setter stops its key from being
     * filled.
     */
    private int auditStatus;
    private int canExperience;
    private int categoryId;
    private long createTime;
    private String creatorId;
    private long endSellDate;
    private String goodsBrief;
    private int goodsId;
    private String goodsImg;
    private String goodsName;
    private int goodsPrice;
    private String goodsSn;
    private int isAloneSale;
    private int isDelete;
    private int isGroup;
    private int isHot;
    private int isNew;
    private int isPromote;
    private int marketPrice;
    private int promotePrice;
    private int sellStatus;
    private int sortOrder;
    private String spGoodsId;
    private String spId;
    private long startSellDate;

    /**
     * These fields are package-private and have no setters, so they start null and are filled only
     * by the getters below. Once set, they are not recomputed if goodsName changes later.
     */
    String mainName;  //第一段书名   便于显示
    String subName;   //第二段书名

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getCanExperience() {
        return canExperience;
    }

    public void setCanExperience(int canExperience) {
        this.canExperience = canExperience;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public long getEndSellDate() {
        return endSellDate;
    }

    public void setEndSellDate(long endSellDate) {
        this.endSellDate = endSellDate;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public int getIsAloneSale() {
        return isAloneSale;
    }

    public void setIsAloneSale(int isAloneSale) {
        this.isAloneSale = isAloneSale;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsPromote() {
        return isPromote;
    }

    public void setIsPromote(int isPromote) {
        this.isPromote = isPromote;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getPromotePrice() {
        return promotePrice;
    }

    public void setPromotePrice(int promotePrice) {
        this.promotePrice = promotePrice;
    }

    public int getSellStatus() {
        return sellStatus;
    }

    public void setSellStatus(int sellStatus) {
        this.sellStatus = sellStatus;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSpGoodsId() {
        return spGoodsId;
    }

    public void setSpGoodsId(String spGoodsId) {
        this.spGoodsId = spGoodsId;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public long getStartSellDate() {
        return startSellDate;
    }

    public void setStartSellDate(long startSellDate) {
        this.startSellDate = startSellDate;
    }

    public String getMainName() {
        if (StringUtils.isEmptyOrNull(mainName))
            mainName = goodsName.replaceAll("[\\(\\)（）]", " ").trim().split(" ")[0];
        return mainName;
    }


    public String getSubName() {
        if (StringUtils.isEmptyOrNull(subName)) {
            // This repeats the mainName split, so index 1 is the token after the main name, e.g.
            // "Book1" for "Reader(Book1)".
            String[] names = goodsName.replaceAll("[\\(\\)（）]", " ").trim().split(" ");
            // A one-word name such as "Reader" has no second token, so the subtitle becomes "-". A
            // space before the parenthesis, as in "Reader (Book1)", leaves two spaces in a row,
            // and the second token is then empty rather than "Book1".
            if (names.length > 1) {
                subName = names[1];
            } else {
                subName = "-";
            }
        }
        return subName;
    }

}
