/*
 * Loads the chapter tree for a book and finds the page to open. The constructor does all the work:
 * it asks the flipbook manager to build the structure, passing the global tree as the existing
 * one. On success it stores the result globally, copies the page range into the BookData and
 * reports 0 once it finds the page whose id matches bookData.pageId. If the load fails or no page
 * matches, it reports -1.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.mobile.flipbook.gjsbook.BookData;

import java.util.List;

public class QuestionBookChapterHelper {

    public QuestionBookChapterHelper(final BookData bookData, final CommonCallBack<String> callBack) {
        IGJSFlipbookMgr bookMgr = ContextMgr.getService(IGJSFlipbookMgr.class);
        bookMgr.initBookChapterStructureV1(bookData.courseId, bookData.bookId, bookData.isFromMarket(),
                GlobalBookData.bookChapter, new CommonCallBack<TreeBookChapter>() {
            @Override
            public void onResult(int code, TreeBookChapter result) {
                // Only codes -1 and 0 are handled; any other code leaves the caller's callback
                // uncalled.
                switch (code) {
                case -1:
                    callBack.onResult(-1);
                    break;
                case 0:
                    GlobalBookData.bookChapter = result;
                    int[] range = result.getPageRange(null);
                    // Element 0 of the page range is the first page and element 1 the last.
                    bookData.pageStart = range[0];
                    bookData.pageEnd = range[1];
                    List<CatalogPage> pages = GlobalBookData.bookChapter.getPages();
                    
                    for (CatalogPage page : pages) {
                        // The first page with a matching id wins; its page number becomes
                        // openPage.
                        if (bookData.pageId.equals(page.obj.getId())) {
                            bookData.openPage = page.getPageNo();
                            callBack.onResult(0);
                            return;
                        }
                    }
                    callBack.onResult(-1);
                    break;
                }
            }
        });
    }
}
