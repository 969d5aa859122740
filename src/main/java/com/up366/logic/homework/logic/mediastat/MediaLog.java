/*
 * Record of one stretch of video watching, filled by MediaStatUtil and queued for upload. It
 * carries ids for the record, user, lesson, homework and class, a log type, and the start and end
 * times both in milliseconds and, in the logtime fields, in seconds.
 */
package com.up366.logic.homework.logic.mediastat;

/**
 * 一段视频观看记录(ILogMgr 队列)
 */
public class MediaLog {
    /**
     * MediaStatUtil fills guid with a random UUID stripped of its dashes, so each stretch gets its
     * own record id.
     */
    private String guid;
    private String uuid;
    private String lenssonId;
    private String testid;
    private String classid;
    private int logtype;
    private long starttime;
    private long endtime;
    /**
     * When set by MediaStatUtil, logtime1 and logtime2 are starttime and endtime divided by 1000
     * with the fraction dropped, e.g. 1999 ms becomes 1.
     */
    private long logtime1;
    private long logtime2;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLenssonId() {
        return lenssonId;
    }

    public void setLenssonId(String lenssonId) {
        this.lenssonId = lenssonId;
    }

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getLogtype() {
        return logtype;
    }

    public void setLogtype(int logtype) {
        this.logtype = logtype;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getLogtime1() {
        return logtime1;
    }

    public void setLogtime1(long logtime1) {
        this.logtime1 = logtime1;
    }

    public long getLogtime2() {
        return logtime2;
    }

    public void setLogtime2(long logtime2) {
        this.logtime2 = logtime2;
    }
}
