/*
 * Record of a student starting a homework, queued for upload and filled either from a Homework or
 * field by field through the setters. The Homework constructor derives the guid from the homework
 * id alone, so the same homework always yields the same guid.
 */
package com.up366.logic.homework.logic.homework.model;

import com.up366.logic.homework.db.homework.Homework;

/**
 * 开始作答任务(ILogMgr 队列), 上传 uploadTestingStartV10; 每份作业一个 guid
 */
public class HomeworkTestStartLog {
    private String guid;
    private String testid;
    private String paperid;
    private String testno;
    private String spid;

    public HomeworkTestStartLog() {
    }

    public HomeworkTestStartLog(Homework homework) {
        // For example, homework id "h1" gives guid "h1_start" and testid "h1"; testno and spid are
        // fixed literals, not read from the homework.
        guid = homework.getHomeworkId() + "_start";
        testid = homework.getHomeworkId();
        paperid = homework.getRefPaperId();
        testno = "1";
        spid = "0001";
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }
}
