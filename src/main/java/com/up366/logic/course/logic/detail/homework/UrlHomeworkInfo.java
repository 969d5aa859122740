/*
 * Wraps a homework record (held as an inner Info object) together with a use count, and turns it
 * into a HomeworkInfo. A caller stores an Info with setInfo and then calls getHomeworkInfo, which
 * copies every Info field into a new HomeworkInfo. Info can also copy itself with its own getInfo.
 * paperUseNum lives only on the wrapper and is read and written through its own accessors.
 */
package com.up366.logic.course.logic.detail.homework;

public class UrlHomeworkInfo {

    /**
     * getHomeworkInfo does not copy this count; it is reachable only through getPaperUseNum and
     * setPaperUseNum.
     */
    private int paperUseNum; //作业次数

    /**
     * Builds a new HomeworkInfo on each call by copying all 22 Info fields one to one. It reads
     * Info's private fields directly, which Java allows because Info is nested in this class. It
     * throws NullPointerException if info was never set or was set to null.
     */
    public HomeworkInfo getHomeworkInfo() {

        HomeworkInfo homeworkInfo = new HomeworkInfo();
        // Setter order has no effect, because each setter takes exactly one source field;
        // sorceTime and sorceTable keep their spelling on both sides.
        homeworkInfo.setAllotType(info.allotType);
        homeworkInfo.setBeginTime(info.beginTime);
        homeworkInfo.setCourseId(info.courseId);
        homeworkInfo.setCreateTime(info.createTime);
        homeworkInfo.setDuration(info.duration);
        homeworkInfo.setEndTime(info.endTime);
        homeworkInfo.setIsScore(info.isScore);
        homeworkInfo.setJoinNum(info.joinNum);
        homeworkInfo.setSorceTime(info.sorceTime);
        homeworkInfo.setOrganId(info.organId);
        homeworkInfo.setOwnerId(info.ownerId);
        homeworkInfo.setPaperId(info.paperId);
        homeworkInfo.setScoreType(info.scoreType);
        homeworkInfo.setSorceTable(info.sorceTable);
        homeworkInfo.setStatus(info.status);
        homeworkInfo.setTestId(info.testId);
        homeworkInfo.setTestKind(info.testKind);
        homeworkInfo.setTestName(info.testName);
        homeworkInfo.setTestNum(info.testNum);
        homeworkInfo.setTestType(info.testType);
        homeworkInfo.setUserJoinType(info.userJoinType);
        homeworkInfo.setXotParam(info.xotParam);

        // Each call returns a separate object, so editing the result leaves info untouched.
        return homeworkInfo;
    }

    /**
     * Stays null until setInfo is called, and getHomeworkInfo needs it to be set first.
     */
    private Info info;

    /**
     * Stores the caller's reference without copying it, so later changes to that Info appear in
     * getHomeworkInfo results.
     */
    public void setInfo(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public void setPaperUseNum(int paperUseNum) {
        this.paperUseNum = paperUseNum;
    }

    public int getPaperUseNum() {
        return paperUseNum;
    }

    /**
     * Non-static inner class, so every Info belongs to an enclosing UrlHomeworkInfo instance and
     * cannot be created without one.
     */
    public class Info {
        private int allotType;
        private long beginTime;
        private int courseId;
        private long createTime;
        private int duration;
        private long endTime;
        private int isScore;
        private int joinNum;
        private int organId;
        private int ownerId;
        private String paperId;
        private int scoreType;
        private String sorceTable;
        private int sorceTime;
        private int status;
        private String testId;
        private int testKind;
        private String testName;
        private int testNum;
        private int testType;
        private int userJoinType;
        private String xotParam;

        /**
         * Returns a new Info with the same field values: primitives are copied and String
         * references are shared. The bare new Info() takes this Info's enclosing UrlHomeworkInfo
         * as its outer instance. It does not change that outer object's info field.
         */
        public Info getInfo() {

            Info info = new Info();
            info.setAllotType(allotType);
            info.setBeginTime(beginTime);
            info.setCourseId(courseId);
            info.setCreateTime(createTime);
            info.setDuration(duration);
            // sorceTime is set out of declaration order, which is harmless because the setters do
            // not depend on each other.
            info.setSorceTime(sorceTime);
            info.setEndTime(endTime);
            info.setIsScore(isScore);
            info.setJoinNum(joinNum);
            info.setOrganId(organId);
            info.setOwnerId(ownerId);
            info.setPaperId(paperId);
            info.setScoreType(scoreType);
            info.setSorceTable(sorceTable);
            info.setStatus(status);
            info.setTestId(testId);
            info.setTestKind(testKind);
            info.setTestName(testName);
            info.setTestNum(testNum);
            info.setTestType(testType);
            info.setUserJoinType(userJoinType);
            info.setXotParam(xotParam);

            return info;
        }

        public int getSorceTime() {
            return sorceTime;
        }

        public void setSorceTime(int sorceTime) {
            this.sorceTime = sorceTime;
        }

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
}
