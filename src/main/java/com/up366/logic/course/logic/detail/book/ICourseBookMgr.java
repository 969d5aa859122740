/*
 * Contract for course textbook data, implemented by CourseBookMgr. Methods returning void start a
 * network request and report later, either by an EventBus event or through the given
 * CommonCallBack. Methods with a return value read the local database synchronously.
 */
package com.up366.logic.course.logic.detail.book;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.course.logic.detail.book.urlmodel.CourseBookCountData;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabData;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabPersonalData;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookScoreInfo;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlGoodsInfo;
import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.homework.IDetailCallBack;

import java.util.List;

public interface ICourseBookMgr {
    /**
     * lableId names the preference key that stores the last successful refresh time.
     */
    void getCourseBookList(String lableId, int courseId);

    void getCourseBookListOfTeacher(String lableId, int courseId);

    List<BookInfo> getBookListFromDB(int courseId);

    /**
     * Both single-book lookups report through the callback, with -1 when no book is found and 0
     * otherwise.
     */
    void getOneBookFromDB(int courseId, CommonCallBack<BookInfo> callBack);

    void getOneCourseBookFromDB(int courseId, CommonCallBack<BookInfo> callBack);

    List<ChapterInfo> getCourseChaptersFromDB(BookInfo book);

    BookInfo getCourseBookFromDB(int courseId, String bookId);

    /**
     * Completion is signalled by a BookInfoRefresh event rather than a callback.
     */
    void getChaptersFromWeb(BookInfo book, String labelId);

    void getChaptersWithPictureFromWeb(BookInfo book);
    /**
     * Counts chapters by book id only, without regard to course.
     */
    int countChapters(String bookId);

    void getLearnTimeList(String labelId, int courseId, String bookId, CommonCallBack<List<UrlBookTimeDetail>> listCallBack);

    void getBookScoreList(String labelId, int courseId, String bookId, CommonCallBack<List<UrlBookScoreInfo>> commonCallBack);

    void getBookScoreOrderList(String labelId, int courseId, String bookId, CommonCallBack<List<UrlCountScoreOrderInfo>> commonCallBack);

    void loadPages(IDetailCallBack callBack);

    void getProductInfo(int productId, CommonCallBack<UrlGoodsInfo> commonCallBack);

    void getCourseRanking(int courseId, int type, String knowledgeId, int pageNo, int pageSize, CommonCallBack<MyLabData> commonCallBack);

    void studentRanking(int courseId, int stuId, CommonCallBack<MyLabPersonalData> commonCallBack);

    void getChapterScoreProgressList(int courseId, String bookId, CommonCallBack<CourseBookCountData> commonCallBack);
}
