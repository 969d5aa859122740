package com.up366.logic.course.logic.detail.book.urlmodel;

/**
 * Study time of one day: name is the date "yyyy-MM-dd", value the seconds studied.
 */
public class UrlBookTimeDetail {
    private String name;
    private int value;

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
