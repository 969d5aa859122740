package com.up366.logic.vcourse.db;

/**
 * A tag of a micro-course subject; recommended courses carry its tagId.
 */
public class SubjectTagInfo {
    private int tagId;
    private String name;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
