/*
 * Holds one course student for a sortable, selectable list. The constructor derives an uppercase
 * Latin initial from the first character of the name once, and compareTo uses it to group students
 * by letter, with names that give no letter placed after Z. The selected flag is the only state
 * that changes after construction.
 */
package com.up366.logic.course.logic.model;

import android.icu.text.Transliterator;

/**
 * 课程中的学生；uid 为 "0" 的一项代表全部学生，排在最前
 */
public class Student implements Comparable<Student> {
    private static final String ALL_USER = "0";
    /**
     * Created on first use and shared by every instance; firstCharOf is synchronized, so only one
     * thread builds or uses it at a time.
     */
    private static Transliterator toLatin;

    private final String uid;
    private final String realName;
    private final char firstChar;
    private boolean selected;

    public Student(String uid, String realName) {
        this.uid = uid;
        // A null name becomes "", so firstCharOf and compareTo never see null.
        this.realName = realName == null ? "" : realName;
        this.firstChar = firstCharOf(this.realName);
    }

    private static synchronized char firstCharOf(String name) {
        if (name.isEmpty()) {
            return '#';
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        String latin = toLatin.transliterate(name.substring(0, 1));
        char c = latin.isEmpty() ? '#' : latin.charAt(0);
        // Anything that does not come out as A to Z, such as a digit, maps to '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    public String getUid() {
        return uid;
    }

    public String getRealName() {
        return realName;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Student other) {
        if (ALL_USER.equals(uid) != ALL_USER.equals(other.uid)) {
            return ALL_USER.equals(uid) ? -1 : 1;
        }
        if (firstChar != other.firstChar) {
            // '#' sorts after every letter: comparing 'B' with '#' returns -1, and comparing '#'
            // with 'B' returns 1.
            return firstChar == '#' ? 1 : other.firstChar == '#' ? -1 : firstChar - other.firstChar;
        }
        return realName.compareTo(other.realName);
    }
}
