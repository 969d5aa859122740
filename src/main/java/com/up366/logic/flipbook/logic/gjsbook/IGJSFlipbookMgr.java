package com.up366.logic.flipbook.logic.gjsbook;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.flipbook.db.BookInfo;

public interface IGJSFlipbookMgr extends IBaseMgr {

    /**
     * Builds the chapter tree of a book from the database (current is reused for the same book)
     * and answers on the main thread: 0 with the tree, -1 when the book is not stored.
     */
    void initBookChapterStructureV1(int courseId, String bookId, boolean isMarket, TreeBookChapter current,
                                    CommonCallBack<TreeBookChapter> callBack);

    void getChaptersFromWeb(BookInfo book, String labelId);

    void getBookTasksWeightFromWeb(BookInfo book);
}
