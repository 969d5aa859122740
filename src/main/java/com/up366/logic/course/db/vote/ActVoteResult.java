/*
 * One entry of the list that getActVoteResultFromWeb delivers: the option's id and name, with the
 * number of votes for it in value.
 */
package com.up366.logic.course.db.vote;

/**
 * 一个选项的投票结果：value 为票数
 */
public class ActVoteResult {
    private String id;
    private String name;
    private int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
