package com.up366.logic.flipbook.logic.listenbook;

import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookInfo;

import java.io.File;

/**
 * Folders of a book: the book zip (with the catalog page) unpacks into the book folder, each
 * chapter zip into a folder of the chapter id inside it. Folder paths end in a separator.
 */
public class FlipbookFileHelper {

    public static String getFlipBookDir(String bookId) {
        return FileHelper.getAppRootPath() + File.separator + "flipbook" + File.separator + bookId + File.separator;
    }

    public static String getChapterDir(String bookId, String chapterId) {
        return getFlipBookDir(bookId) + chapterId + File.separator;
    }

    public static String getCatalogHtmlPath(BookInfo book) {
        return getFlipBookDir(book.getBookId()) + "index.html";
    }

    public static String getXBStuAnswerXml(String bookId, String taskId) {
        return getFlipBookDir(bookId) + "xb" + File.separator + taskId + File.separator + "stuAnswer.xml";
    }

    public static String getXBStuMarkDataXml(String bookId, String taskId) {
        return getFlipBookDir(bookId) + "xb" + File.separator + taskId + File.separator + "markData.xml";
    }
}
