/*
 * Holds one row of a course book ranking: the student's name, head image, score and progress.
 */
package com.up366.logic.course.logic.detail.count;

/**
 * One student's score and progress in a course book; order is the 1-based rank set by the client.
 */
public class UrlCountScoreOrderInfo {
    private int order;
    private String realname;
    private String headImage;
    private float score;
    /**
     * Progress is a float here, while UrlCountInfo keeps its percent as an int.
     */
    private float percent;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
