/*
 * A plain bean of one class as the code lookup returns it; joinClass sends only its organ and
 * class ids, while the names are not sent.
 */
package com.up366.logic.mine.logic.joinclass;

/**
 * A class found by its class code.
 */
public class UrlClassInfo {
    private int organId;
    private String organName;
    /**
     * Together with organId, the pair posted when joining.
     */
    private int classId;
    private String className;

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
