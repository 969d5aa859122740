/*
 * One scored word: its index, its text and its ScoreInfo. The text setter is spelled seText, so
 * callers must use that name.
 */
package com.up366.asecengine.model;

public class WordInfo {
    private int index;
    private String text;
    private ScoreInfo score;

    public void setIndex(int index) {
        this.index = index;
    }

    public void seText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public ScoreInfo getScore() {
        return score;
    }

    public void setScore(ScoreInfo score) {
        this.score = score;
    }
}
