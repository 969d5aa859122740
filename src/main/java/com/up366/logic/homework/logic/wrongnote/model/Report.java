/*
 * Bean for one group in the notebook lists; WrongnoteMgr.group sets id, name and num.
 */
package com.up366.logic.homework.logic.wrongnote.model;

/**
 * 错题本列表的一组: 按日期(name 为日期)或题型(id 为题型 id)
 */
public class Report {
    private String id;
    private String name;
    /**
     * Starts at 0 and grows by one for each note while grouping, so it ends as the group's note
     * count.
     */
    private int num;
    private int sequence;
    private int fromType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
