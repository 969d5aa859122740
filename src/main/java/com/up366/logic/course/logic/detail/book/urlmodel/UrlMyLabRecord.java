/*
 * Plain bean of one ranking entry. When MyLabPersonalData finds no data for a key, it creates an
 * empty one, leaving the ints at 0 and the strings null.
 */
package com.up366.logic.course.logic.detail.book.urlmodel;

/**
 * One person's MyLab or score ranking entry. time is in seconds.
 */
public class UrlMyLabRecord {
    /**
     * An int here, while UrlCourseStudent keeps uid as a String.
     */
    private int uid;
    private String realname;
    private String headPhoto;
    private int rank;
    /**
     * Stored in seconds, so 3725 means 1 h 2 min 5 s.
     */
    private int time;
    private int total;
    private int get;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getGet() {
        return get;
    }

    public void setGet(int get) {
        this.get = get;
    }
}
