/*
 * A row mapped by xUtils annotations to the common_log table. Each field maps to the column named
 * in its Column or Id annotation and is reached through a plain getter and setter pair.
 */
package com.up366.logic.common.logic.log.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One queued task: the task object as JSON in info, its simple class name, state flag and tries.
 */
@Table(name = "common_log")
public class CommonLog {
    /**
     * guid is the primary key, and NoAutoIncrement means the database will not generate it, so the
     * caller must set it before saving.
     */
    @Id(column = "guid")
    @NoAutoIncrement
    private String guid;
    @Column(column = "class_name")
    private String className;
    @Column(column = "info")
    private String info;
    @Column(column = "flag")
    private int flag;
    /**
     * A new object starts with tryCount, flag and both times at 0 until set.
     */
    @Column(column = "try_count")
    private int tryCount;
    /**
     * Stored as int, which cannot hold current epoch millis, so a clock time kept here has to be
     * in a coarser unit such as seconds.
     */
    @Column(column = "add_time")
    private int addTime;
    @Column(column = "update_time")
    private int updateTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
