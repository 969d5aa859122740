/*
 * Plain bean with one int property; while unset, question_render_type reads as 0, which is not 1.
 */
package com.up366.logic.homework.db.homework;

/**
 * 作业的 xot_param: question_render_type 为 1 时不打乱题目顺序
 */
public class HomewoekXotParamInfo {
    private int question_render_type;

    public int getQuestion_render_type() {
        return question_render_type;
    }

    public void setQuestion_render_type(int question_render_type) {
        this.question_render_type = question_render_type;
    }
}
