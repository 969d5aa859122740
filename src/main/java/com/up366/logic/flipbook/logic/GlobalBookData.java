package com.up366.logic.flipbook.logic;

import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;

/**
 * The chapter tree of the book being read, shared by the book screens.
 */
public class GlobalBookData {
    public static TreeBookChapter bookChapter;

    public static void clear() {
        bookChapter = null;
    }
}
