package com.up366.logic.market.logic;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.flipbook.db.BookInfo;

import java.util.List;

/**
 * The book market: its book kinds and books. Market books are stored as BookInfo rows of course 0.
 */
public interface IMarketMgr extends IBaseMgr {

    /**
     * Answers on the main thread with the kinds (pack types) and their names.
     */
    void getBookTypesFromWeb(CommonCallBack<List<UrlBookType>> callBack);

    /**
     * Stores the market's books and posts BookInfoRefresh(MARKET_BOOK_LIST).
     */
    void getMarketBooksFromWeb(String labelId);

    List<BookInfo> getMarketBooksFromDB();
}
