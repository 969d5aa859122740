/*
 * Fetches the book market from the server. The list of book kinds goes straight to a callback. The
 * book list is stored as BookInfo rows with course id 0 and announced with a
 * BookInfoRefresh(MARKET_BOOK_LIST) event. getMarketBooksFromDB reads those rows back and sets
 * their status through GJSBookUtils.
 */
package com.up366.logic.market.logic;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlCourseBook;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.gjsbook.GJSBookUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketMgr extends BaseMgr implements IMarketMgr {
    public MarketMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void getBookTypesFromWeb(final CommonCallBack<List<UrlBookType>> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.getAllFlipBookType, new RequestCommon<List<UrlBookType>>() {
            @Override
            public List<UrlBookType> hanleResponse(ErrInfo e, String response) {
                return JSON.parseArray(response, UrlBookType.class);
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlBookType> types) {
                callBack.onResult(e.getCode(), e.getInfo(), types);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                // On error the callback gets a null list, after the base class has handled the
                // error.
                callBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * Like the course book lists, a refresh keeps the local reading progress of stored books.
     */
    @Override
    public void getMarketBooksFromWeb(final String labelId) {
        HttpMgrV10.getString(HttpMgrUtils.getMobileOfFlipbook, new RequestCommon<String>() {
            @Override
            public String hanleResponse(ErrInfo e, String response) {
                List<BookInfo> books = new ArrayList<>();
                for (UrlCourseBook urlBook : JSON.parseArray(response, UrlCourseBook.class)) {
                    BookInfo book = urlBook.getCourseBookInfo();
                    // Setting course id 0 puts every server book among the rows that
                    // getMarketBooksFromDB selects.
                    book.setCourseId(0);
                    books.add(book);
                }
                // Local rows are read before saveOrUpdateAll overwrites them. updateAll then
                // writes back only the listed progress columns from those old copies; reading
                // after the save would copy the server values back instead.
                List<BookInfo> localBooks = findAll(Selector.from(BookInfo.class).where("course_id", "=", 0));
                // Rows missing from the new response are not deleted here.
                saveOrUpdateAll(books);
                updateAll(localBooks, "chapter_name", "task_id", "task_no", "chapter_id", "page_id", "schedule_local", "short_schedule", "study_time", "chapter_study_task_num");
                // Stores the refresh time, in seconds, under the labelId key.
                PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.MARKET_BOOK_LIST, false));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                // Failure posts the same event with the flag true, where success passes false.
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.MARKET_BOOK_LIST, true));
            }
        });
    }

    @Override
    public List<BookInfo> getMarketBooksFromDB() {
        List<BookInfo> books = findAll(Selector.from(BookInfo.class).where("course_id", "=", 0));
        // A null result is returned as is, so callers have to check for null.
        if (books != null) {
            GJSBookUtils.initCourseBookStatus(books);
        }
        return books;
    }
}
