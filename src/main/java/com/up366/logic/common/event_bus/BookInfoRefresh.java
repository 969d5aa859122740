/*
 * Holds a flag that the five int constants below name, an optional book id and an error marker,
 * all set only by the constructors and read through getters.
 */
package com.up366.logic.common.event_bus;

public class BookInfoRefresh {
    private int flag;
    private String bookId;
    private boolean error = false;

    public BookInfoRefresh(int flag, String bookId, boolean error) {
        this.flag = flag;
        this.bookId = bookId;
        this.error = error;
    }

    /**
     * Leaves bookId null, so getBookId returns null for objects built with this constructor.
     */
    public BookInfoRefresh(int flag, boolean error) {
        this.flag = flag;
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public static final int MARKET_BOOK_LIST = 1;
    public static final int MARKET_CHAPTER_LIST = 2;
    public static final int COURSE_BOOK_LIST = 3;
    public static final int COURSE_CHAPTER_LIST = 4;
    public static final int BOOK_TASK = 5;

    public int getFlag() {
        return flag;
    }

    public String getBookId() {
        return bookId;
    }
}
