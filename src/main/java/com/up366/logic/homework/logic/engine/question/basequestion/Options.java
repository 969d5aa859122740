/*
 * Plain bean pairing a string id with its text; both stay null until set.
 */
package com.up366.logic.homework.logic.engine.question.basequestion;

/**
 * 选项 {id, text}
 */
public class Options {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
