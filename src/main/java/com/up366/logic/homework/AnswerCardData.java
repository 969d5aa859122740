/*
 * Adapts one AnswerSheet entry to an answer-card cell and reads every value through sheetData, so
 * setSheetData must be called before any getter. getType turns sheet types -2 and -3 into 0 and
 * every other type into 1, and getName returns the title for 0 and the question number otherwise.
 */
package com.up366.logic.homework;

import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;

/**
 * 答题卡中的一格: 标题行(type 0)或题号(type 1)
 */
public class AnswerCardData {
    private AnswerSheet sheetData;

    public AnswerSheet getSheetData() {
        return sheetData;
    }

    public void setSheetData(AnswerSheet sheetData) {
        this.sheetData = sheetData;
    }

    public int getType() {
        return sheetData.getType() == -2 || sheetData.getType() == -3 ? 0 : 1;
    }

    public String getName() {
        return getType() == 0 ? sheetData.getTitle() : sheetData.getqNum();
    }

    public int getBigPos() {
        return sheetData.getBigPos();
    }

    public int getSmallPos() {
        return sheetData.getSmallPos();
    }

    public int getState() {
        return sheetData.getStatus();
    }

    public String getKey() {
        return sheetData.getQuestionId();
    }
}
