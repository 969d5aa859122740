package com.up366.logic.flipbook.logic.gjsbook;

import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;

/**
 * Files of GJS books: a page is <pageId>.html (a welcome page its welFile) in the folder of its
 * content chapter.
 */
public class GJSFileHelper {

    public static String getPageHtmlPath(CatalogPage page) {
        CatalogPage content = page.getContentPPage();
        String dir = getChapterRootDir(page.obj.getBookId(), (content != null ? content : page).obj.getId());
        return dir + (page.obj.isWelcome() ? page.obj.getWelFile() : page.obj.getId() + ".html");
    }

    public static String getChapterRootDir(String bookId, String chapterId) {
        return FlipbookFileHelper.getChapterDir(bookId, chapterId);
    }

    public static String getVideoPath(String bookId, String fileId) {
        return FlipbookFileHelper.getFlipBookDir(bookId) + "video/" + fileId + ".mp4";
    }
}
