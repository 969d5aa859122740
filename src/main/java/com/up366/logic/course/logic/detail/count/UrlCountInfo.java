package com.up366.logic.course.logic.detail.count;

/**
 * A student's summary of one course book: progress percent, average score, study time in seconds
 * and the rank in the course.
 */
public class UrlCountInfo {
    private int percent;
    private float score;
    private int studyTime;
    private int rank;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
