/*
 * Carries the four strings of one stored wrong note that the detail page needs, copied from a
 * Wrongnote. It is Parcelable so a list of them can pass between Android components and reach
 * loadPages.
 */
package com.up366.logic.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.up366.logic.homework.db.wrongnote.Wrongnote;

/**
 * 错题详情页的一道错题
 */
public class WrongNoteData implements Parcelable {
    private final String questionId;
    private final String paperData;
    private final String answerData;
    private final String pathPrefix;

    public WrongNoteData(Wrongnote note) {
        questionId = note.getQuestionId();
        paperData = note.getPaperData();
        answerData = note.getAnswerData();
        pathPrefix = note.getPathPrefix();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the fields.
     */
    private WrongNoteData(Parcel in) {
        questionId = in.readString();
        paperData = in.readString();
        answerData = in.readString();
        pathPrefix = in.readString();
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getPaperData() {
        return paperData;
    }

    public String getAnswerData() {
        return answerData;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(paperData);
        dest.writeString(answerData);
        dest.writeString(pathPrefix);
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<WrongNoteData> CREATOR = new Creator<WrongNoteData>() {
        @Override
        public WrongNoteData createFromParcel(Parcel in) {
            return new WrongNoteData(in);
        }

        @Override
        public WrongNoteData[] newArray(int size) {
            return new WrongNoteData[size];
        }
    };
}
