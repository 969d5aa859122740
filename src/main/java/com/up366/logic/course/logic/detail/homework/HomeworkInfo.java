/*
 * Plain data holder for one homework's settings, stored and returned without conversion or checks.
 * ICourseHomeMgr passes it to loadCourseHomeInfo's callback and takes it as input to
 * saveCourseHomeInfo and publishCourseHome, so its fields travel between those calls. Unset fields
 * keep Java defaults: zero for numbers and null for strings.
 */
package com.up366.logic.course.logic.detail.homework;

public class HomeworkInfo {
    private int allotType;
    /**
     * beginTime, createTime and endTime are longs, while duration and sorceTime are ints; the
     * class applies no unit or time-zone conversion to any of them.
     */
    private long beginTime;
    private int courseId;
    private long createTime;
    private int duration;
    private long endTime;

    /**
     * isScore is an int, not a boolean, so any integer value is stored as given.
     */
    private int isScore;
    private int joinNum;
    private int organId;

    private int ownerId;
    /**
     * paperId and testId are string identifiers, while courseId, organId and ownerId are ints.
     */
    private String paperId;
    private int scoreType;
    /**
     * sorceTable and sorceTime keep that spelling, and accessor names such as getSorceTable follow
     * it.
     */
    private String sorceTable;
    private int sorceTime;
    private int status;
    private String testId;
    /**
     * testKind, testType and testNum are separate ints; no code here relates them to each other.
     */
    private int testKind;
    private String testName;
    private int testNum;
    private int testType;

    /**
     * userJoinType is stored as given; the class attaches no meaning to its values.
     */
    private int userJoinType;
    /**
     * xotParam is held as an opaque string; nothing here parses it.
     */
    private String xotParam;

    public void setAllotType(int allotType) {
        this.allotType = allotType;
    }

    public int getAllotType() {
        return allotType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setIsScore(int isScore) {
        this.isScore = isScore;
    }

    public int getIsScore() {
        return isScore;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * The sorceTime accessors sit apart from the rest of the field order but behave like every
     * other pair, storing and returning the value unchanged.
     */
    public int getSorceTime() {
        return sorceTime;
    }

    public void setSorceTime(int sorceTime) {
        this.sorceTime = sorceTime;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setSorceTable(String sorceTable) {
        this.sorceTable = sorceTable;
    }

    public String getSorceTable() {
        return sorceTable;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestKind(int testKind) {
        this.testKind = testKind;
    }

    public int getTestKind() {
        return testKind;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestNum(int testNum) {
        this.testNum = testNum;
    }

    public int getTestNum() {
        return testNum;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getTestType() {
        return testType;
    }

    public void setUserJoinType(int userJoinType) {
        this.userJoinType = userJoinType;
    }

    public int getUserJoinType() {
        return userJoinType;
    }

    public void setXotParam(String xotParam) {
        this.xotParam = xotParam;
    }

    public String getXotParam() {
        return xotParam;
    }
}
