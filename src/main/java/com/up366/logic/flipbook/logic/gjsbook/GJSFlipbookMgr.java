/*
 * Loads and refreshes chapter data for books. initBookChapterStructureV1 reads a book and its
 * chapters from the database on a background task, builds or refreshes a TreeBookChapter, and
 * reports the result on the main thread. getChaptersFromWeb replaces the stored chapters of one
 * book in one course with the server's list, records the time of the fetch and posts a
 * BookInfoRefresh event. getBookTasksWeightFromWeb saves the task weights sent by the server.
 * Database access goes through the helpers inherited from BaseMgr and through ICourseBookMgr.
 */
package com.up366.logic.flipbook.logic.gjsbook;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskWeight;
import com.up366.logic.flipbook.logic.listenbook.NotBookUtils;
import com.up366.logic.flipbook.logic.listenbook.model.UrlTreeChapterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chapter trees of books. Market books are stored with course id 0; a course id below 0 (a book
 * opened from a question) matches the book in any course.
 */
public class GJSFlipbookMgr extends BaseMgr implements IGJSFlipbookMgr {
    public GJSFlipbookMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void initBookChapterStructureV1(final int courseId, final String bookId, final boolean isMarket,
                                           final TreeBookChapter current, final CommonCallBack<TreeBookChapter> callBack) {
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                ICourseBookMgr courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
                BookInfo book;
                // Outside the market, a negative course id takes the first book row with this book
                // id in any course, and only this path calls initFlipBookStatus. For example,
                // courseId -1 with bookId "b7" may match the row "12_b7".
                if (!isMarket && courseId < 0) {
                    book = findFirst(Selector.from(BookInfo.class).where("book_id", "=", bookId));
                    NotBookUtils.initFlipBookStatus(book);
                } else {
                    // Market books are stored under course id 0, so isMarket overrides whatever
                    // courseId was passed.
                    book = courseBookMgr.getCourseBookFromDB(isMarket ? 0 : courseId, bookId);
                }
                TreeBookChapter tree = null;
                if (book != null) {
                    List<ChapterInfo> chapters = courseBookMgr.getCourseChaptersFromDB(book);
                    // Reuses the caller's tree only when the guid, which covers both course and
                    // book, matches; callers holding that tree then see it refreshed in place. The
                    // same book in a different course gets a new tree.
                    if (current != null && current.getBook() != null && book.getGuid().equals(current.getBook().getGuid())) {
                        current.init(book, chapters);
                        tree = current;
                    } else {
                        tree = new TreeBookChapter(book, chapters);
                    }
                }
                final TreeBookChapter result = tree;
                // The callback always runs on the main thread, receiving -1 and null when no book
                // was found.
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        callBack.onResult(result == null ? -1 : 0, result);
                    }
                });
            }
        });
    }

    @Override
    public void getChaptersFromWeb(final BookInfo book, final String labelId) {
        HttpMgrV10.getString(HttpMgrUtils.getBookOfTreeChapters, new RequestCommon<Integer>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("bookId", book.getBookId());
            }

            @Override
            public Integer hanleResponse(ErrInfo e, String response) {
                List<ChapterInfo> chapters = new ArrayList<>();
                for (UrlTreeChapterInfo urlChapter : JSON.parseArray(response, UrlTreeChapterInfo.class)) {
                    chapters.add(urlChapter.getTreeChapterInfo(book));
                }
                // Old rows for this book and course are deleted before the new list is saved, so
                // chapters the server dropped disappear; an empty response leaves no chapters at
                // all.
                delete(ChapterInfo.class, WhereBuilder.b("book_id", "=", book.getBookId()).and("course_id", "=", book.getCourseId()));
                saveOrUpdateAll(chapters);
                return chapters.size();
            }

            @Override
            public void onResponse(ErrInfo e, Integer size) {
                if (size > 0) {
                    // Stores the current time in seconds under labelId only when at least one
                    // chapter arrived, so an empty list keeps the earlier time.
                    PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                }
                // Posted on success as well; the last argument is false here and true in
                // onErrorResponse.
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.MARKET_CHAPTER_LIST, book.getBookId(), false));
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.MARKET_CHAPTER_LIST, book.getBookId(), true));
            }
        });
    }

    @Override
    public void getBookTasksWeightFromWeb(final BookInfo book) {
        HttpMgrV10.getString(HttpMgrUtils.getChaptersAndTasksWeight, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("bookId", book.getBookId());
                params.put("courseId", String.valueOf(book.getCourseId()));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Saves or updates each weight without deleting older rows; the null return
                // carries no value.
                saveOrUpdateAll(JSON.parseArray(response, BookTaskWeight.class));
                return null;
            }
        });
    }
}
