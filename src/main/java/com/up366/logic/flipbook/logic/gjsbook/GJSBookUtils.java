/*
 * Runs NotBookUtils.initFlipBookStatus on each book of the list, in list order; an empty list does
 * nothing.
 */
package com.up366.logic.flipbook.logic.gjsbook;

import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.listenbook.NotBookUtils;

import java.util.List;

public class GJSBookUtils {

    public static void initCourseBookStatus(List<BookInfo> books) {
        for (BookInfo book : books) {
            NotBookUtils.initFlipBookStatus(book);
        }
    }
}
