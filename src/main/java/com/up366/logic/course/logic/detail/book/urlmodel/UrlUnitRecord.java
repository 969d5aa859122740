package com.up366.logic.course.logic.detail.book.urlmodel;

/**
 * Average score and completion percent of one unit of a course book.
 */
public class UrlUnitRecord {
    private float score;
    private float percent;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
