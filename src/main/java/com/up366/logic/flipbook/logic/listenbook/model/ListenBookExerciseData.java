/*
 * Public-field holder for one exercise's book, chapter and page ids, book and chapter names, and
 * course id.
 */
package com.up366.logic.flipbook.logic.listenbook.model;

public class ListenBookExerciseData {
    public String bookId;
    public String chapterId;
    public String chapterName;
    public String pageId;
    public String bookName;
    public int courseId;
}
