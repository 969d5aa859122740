package com.up366.asecengine.model;

import java.util.List;

/**
 * A Part B result: the score (0-100 from the engine's 0-2), the score out of 100, the matched
 * answer and the word scores.
 */
public class PartBRecordInfo {
    private int score;
    private int score100;
    private int answerId;
    private int wordCount;
    private List<WordInfo> words;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore100() {
        return score100;
    }

    public void setScore100(int score100) {
        this.score100 = score100;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setWords(List<WordInfo> words) {
        this.words = words;
    }
}
