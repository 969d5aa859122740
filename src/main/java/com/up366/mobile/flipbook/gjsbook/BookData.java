/*
 * Carries the parameters for opening a book: the entry source as one of the FROM_* codes, the
 * book, chapter and page identifiers, a page range, the page to open, and names used for
 * exercises. It is Serializable so it can be passed as a whole. castFrom sets the source from a
 * text tag, and getExerciseData copies the exercise fields into a new ListenBookExerciseData.
 */
package com.up366.mobile.flipbook.gjsbook;

import com.up366.logic.flipbook.logic.listenbook.model.ListenBookExerciseData;

import java.io.Serializable;

public class BookData implements Serializable {
    public static final int FROM_COURSE = 0;//学科
    public static final int FROM_MARKET = 1;//图书
    public static final int FROM_QUESTION = 2;//动态问题
    public static final int FROM_ASK = 3;//问答
    public static final int FROM_POST_CHAPTER = 4;//后置章节
    public static final int FROM_QR_CODE = 5;

    /**
     * Holds one of the FROM_* codes, set directly or by castFrom; the default 0 equals
     * FROM_COURSE.
     */
    public int from;
    public String bookId;
    public String chapterId;

    public String pageId;
    public int pageStart;
    public int pageEnd;
    public int openPage;

    //练习专用字段
    public String bookName;
    public String chapterName;

    /**
     * Starts at -1 and is passed unchanged into the exercise data by getExerciseData.
     */
    public int courseId = -1;


    public BookData() {
    }

    /**
     * Maps the tags market, course, question, postChapter and qrCode to their codes; matching is
     * case-sensitive, and any other value, null included, throws IllegalStateException and leaves
     * from unchanged.
     */
    public void castFrom(String from) {
        if ("market".equals(from)) {
            this.from = BookData.FROM_MARKET;
        } else if ("course".equals(from)) {
            this.from = BookData.FROM_COURSE;
        } else if ("question".equals(from)) {
            this.from = BookData.FROM_QUESTION;
        } else if ("postChapter".equals(from)) {
            this.from = BookData.FROM_POST_CHAPTER;
        } else if ("qrCode".equals(from)) {
            this.from = BookData.FROM_QR_CODE;
        } else {
            throw new IllegalStateException("状态错误！");
        }
    }

    public boolean isFromMarket() {
        return from == FROM_MARKET;
    }

    public boolean isFromCourse() {
        return from == FROM_COURSE;
    }

    public boolean isFromQuestion() {
        return from == FROM_QUESTION;
    }

    public boolean isFromPostChapter() {
        return from == FROM_POST_CHAPTER;
    }
    public boolean isFromQRCode() {
        return from == FROM_QR_CODE;
    }

    /**
     * Builds a fresh object on every call; from, pageStart, pageEnd and openPage are not copied.
     */
    public ListenBookExerciseData getExerciseData() {
        ListenBookExerciseData flipbookExerciseData = new ListenBookExerciseData();
        flipbookExerciseData.bookId=bookId;
        flipbookExerciseData.chapterId=chapterId;
        flipbookExerciseData.chapterName=chapterName;
        flipbookExerciseData.pageId=pageId;
        flipbookExerciseData.bookName=bookName;
        flipbookExerciseData.courseId=courseId;
        return flipbookExerciseData;
    }
}
