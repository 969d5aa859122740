/*
 * Plain bean of fourteen string fields describing one homework submission. No field is parsed,
 * checked, or given an initial value here, so each getter returns null until its setter has run.
 */
package com.up366.logic.homework.logic.homework.model;

/**
 * 作业提交任务(ILogMgr 队列), 上传 submitAnswerDataV10
 */
public class HomeworkLog {
    private String guid;
    private String homeId;
    private String stuUUID;
    private String testid;
    private String paperid;
    private String testno;
    private String uid;
    /**
     * begintime and endtime are plain strings, so any ordering or arithmetic on them needs parsing
     * by the caller.
     */
    private String begintime;
    private String endtime;
    /**
     * The answer payload is held as a single string, with no size limit or format check applied
     * here.
     */
    private String answerdata;
    private String spid;
    private String submittype;
    private String homeName;
    /**
     * duration is text too, not a number.
     */
    private String duration;

    /**
     * Returns null until setGuid has run, since no field has an initial value.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getStuUUID() {
        return stuUUID;
    }

    public void setStuUUID(String stuUUID) {
        this.stuUUID = stuUUID;
    }

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getPaperid() {
        return paperid;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    public String getTestno() {
        return testno;
    }

    public void setTestno(String testno) {
        this.testno = testno;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAnswerdata() {
        return answerdata;
    }

    public void setAnswerdata(String answerdata) {
        this.answerdata = answerdata;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getSubmittype() {
        return submittype;
    }

    public void setSubmittype(String submittype) {
        this.submittype = submittype;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
