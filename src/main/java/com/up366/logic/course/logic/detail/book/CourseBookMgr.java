/*
 * Fetches course textbook lists, chapters, study-time, score and ranking data and product details
 * from the server through named HttpMgrV10 requests, and reads cached books and chapters back from
 * the local database. Each request builds its parameters in initParams and parses the reply with
 * fastjson in hanleResponse. Book and chapter lists are also written to tables through the
 * inherited BaseMgr helpers and announced by an EventBus event. The other requests return their
 * parsed result through a CommonCallBack. Successful fetches store the current time in seconds in
 * preferences under the caller's label key, so callers can tell when that screen was last
 * refreshed.
 */
package com.up366.logic.course.logic.detail.book;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PagerUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.db.BookCourseMapper;
import com.up366.logic.course.logic.detail.book.urlmodel.CourseBookCountData;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabData;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabPersonalData;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookScoreInfo;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlCourseBook;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlCourseBookOfTeacher;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlGoodsInfo;
import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.GJSBookUtils;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.listenbook.NotBookUtils;
import com.up366.logic.flipbook.logic.listenbook.model.TreeChapterWithPictureInfo;
import com.up366.logic.flipbook.logic.listenbook.model.UrlTreeChapterInfo;
import com.up366.logic.homework.AnswerCardData;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each public method implements one ICourseBookMgr operation. The class holds no fields of its
 * own, so all shared state lives in the database tables and preferences it writes.
 */
public class CourseBookMgr extends BaseMgr implements ICourseBookMgr{
    public CourseBookMgr(MgrFactory factory) {
        super(factory);
    }

    /**
     * Replaces the cached book list of one course with the server's list and posts
     * CourseBookRefresh whether the request succeeds or fails.
     */
    @Override
    public void getCourseBookList(final String lableId,final int courseId) {
        //获取课程教材列表
        HttpMgrV10.getString("courseBookList", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
            }
            @Override
            public String hanleResponse(ErrInfo e, String response) {
                List<UrlCourseBook> urlCourseArr = JSON.parseArray(response, UrlCourseBook.class);
                List<BookInfo> courseInfos = new ArrayList<BookInfo>();
                List<BookCourseMapper> mappers = new ArrayList<BookCourseMapper>();
                for (UrlCourseBook c : urlCourseArr) {
                    BookInfo b = c.getCourseBookInfo();
                    mappers.add(new BookCourseMapper(b.getBookId(), courseId));
                    courseInfos.add(b);
                }
                // The rows are read before the upsert because saveOrUpdateAll overwrites them with
                // server objects. updateAll then writes the listed progress columns from this
                // snapshot back, so local reading position and study progress survive a refresh.
                // Reading after the save would lose them.
                List<BookInfo> localBooks = findAll(Selector.from(BookInfo.class).where("course_id", "=", courseId));
                // Every book of the course gets is_shelf = 1 first. Books the server still returns
                // then take their value from the upsert, while books it no longer returns keep 1.
                String sql = "update book_info set is_shelf = 1 where course_id = " + courseId;
                execNonQuery(sql);
                saveOrUpdateAll(courseInfos);
                updateAll(localBooks, "chapter_name", "task_id", "task_no", "chapter_id", "page_id", "schedule_local", "short_schedule", "study_time", "chapter_study_task_num");
                saveOrUpdateAll(mappers);
                // The timestamp is written only on this success path, so the error path leaves the
                // previous refresh time in place.
                PreferenceUtils.putInt(lableId, TimeUtils.getCurrentTimeInSeconds());
                EventBusUtils.post(new CourseBookRefresh(courseId, e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // The error path posts the same event type with the error code, so listeners
                // waiting for the refresh are still notified.
                EventBusUtils.post(new CourseBookRefresh(courseId, error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * Teacher variant of getCourseBookList. The request is paged and the reply is a wrapper
     * object, but the database steps and the event are the same.
     */
    @Override
    public void getCourseBookListOfTeacher(final String lableId,final int courseId) {
        //获取课程教材列表（教师）
        HttpMgrV10.getString("courseBookListOfTeacher", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                // Adds the default paging parameters, so only the first page of books is
                // requested.
                PagerUtil.defaultPage(params);
            }
            @Override
            public String hanleResponse(ErrInfo e, String response){
                // The return value of PagerUtil.parse is discarded here. The whole response is
                // then parsed as UrlCourseBookOfTeacher.
                PagerUtil.parse(response, "courseBookListOfTeacher");
                UrlCourseBookOfTeacher courseBookOfTeacher = JSON.parseObject(response, UrlCourseBookOfTeacher.class);
                List<UrlCourseBook> urlCourseArr = courseBookOfTeacher.getUrlCourseBookList();
                List<BookInfo> courseInfos = new ArrayList<BookInfo>();
                List<BookCourseMapper> mappers = new ArrayList<BookCourseMapper>();
                for (UrlCourseBook c : urlCourseArr) {
                    BookInfo b = c.getCourseBookInfo();
                    mappers.add(new BookCourseMapper(b.getBookId(), courseId));
                    courseInfos.add(b);
                }
                // Same snapshot, upsert and restore order as the student path, for the same
                // reason.
                List<BookInfo> localBooks = findAll(Selector.from(BookInfo.class).where("course_id", "=", courseId));
                String sql = "update book_info set is_shelf = 1 where course_id = " + courseId;
                execNonQuery(sql);
                saveOrUpdateAll(courseInfos);
                updateAll(localBooks, "chapter_name", "task_id", "task_no", "chapter_id", "page_id", "schedule_local", "short_schedule", "study_time", "chapter_study_task_num");
                saveOrUpdateAll(mappers);
                PreferenceUtils.putInt(lableId, TimeUtils.getCurrentTimeInSeconds());
                EventBusUtils.post(new CourseBookRefresh(courseId, e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseBookRefresh(courseId, error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * Synchronous query of the cached books of a course. It returns null when the query yields
     * null, and otherwise returns the list after initCourseBookStatus has set each book's status.
     */
    @Override
    public List<BookInfo> getBookListFromDB(int courseId) {
        Selector selector = Selector.from(BookInfo.class).where("course_id", "=", String.valueOf(courseId));
        List<BookInfo> courseList = findAll(selector);
        if(courseList == null){
            courseList = null;
        }else{
            GJSBookUtils.initCourseBookStatus(courseList);
            for (BookInfo info : courseList) {
                // This runs after initCourseBookStatus, so books of type 2 always end with
                // download state 4 whatever that call set.
                if(info.getBookType() == 2){
                    info.setDownState(4);
                }
            }
        }
        return courseList;
    }

    /**
     * Runs getBookListFromDB through DbTask and reports only the first cached book. The result
     * code is -1 when the list is null or empty, and 0 otherwise.
     */
    @Override
    public void getOneBookFromDB(final int courseId, final CommonCallBack<BookInfo> callBack) {
        com.up366.common.task.DbTask.handle(new DbTask.DBNoParamHandler<BookInfo>(){
            @Override
            protected BookInfo doInBackground(Void... params) {
                List<BookInfo> list = getBookListFromDB(courseId);
                return list != null && list.size() >= 1 ? list.get(0) : null;
            }

            @Override
            protected void onPostExecute(BookInfo BookInfo) {
                if(BookInfo == null){
                    callBack.onResult(-1, null);
                    return;
                }
                callBack.onResult(0, BookInfo);
            }
        });
    }

    /**
     * The background step delegates to SafeHandle's own doInBackground and makes no query here.
     * The callback receives -1 on a null result and 0 with the book otherwise.
     */
    @Override
    public void getOneCourseBookFromDB(final int courseId, final CommonCallBack<BookInfo> callBack) {
        DbTask.handleSafe(new DbTask.SafeHandle<BookInfo>("getOneCourseBookFromDB"){

            @Override
            public BookInfo doInBackground() {
                return super.doInBackground();
            }

            @Override
            public void onPostExecute(BookInfo bookInfo) {
                if(bookInfo == null){
                    callBack.onResult(-1, null);
                    return;
                }
                callBack.onResult(0, bookInfo);
            }
        });
    }

    /**
     * Loads the cached chapters of one book in one course. Each chapter is left-joined with its
     * picture row and its task-weight row, so chapters without a match still appear, with the
     * joined columns empty.
     */
    @Override
    public List<ChapterInfo> getCourseChaptersFromDB(BookInfo book) {
        Class<ChapterInfo> c = ChapterInfo.class;
        String sql = "select c.*, p.picture_url picture_url, p.unit_over_task_num unit_over_task_num , p.unit_task_num unit_task_num, w.is_finished is_finished, w.score score, w.weight weight \n" +
                "from chapter_info c left join tree_chapter_with_picture_info p on c.id = p.chapter_id and c.book_id = p.book_id left join book_task_weight w on c.id = w.id and c.book_id = w.book_id\n" +
                "where c.book_id = '%s' and c.course_id = %d;";
        // 转义单引号，防止 bookId 破坏 SQL 语句
        String safeBookId = String.valueOf(book.getBookId()).replace("'", "''");
        // The book id is quoted with %s and the course id inserted with %d. For example, book id
        // ab'c and course 7 give where c.book_id = 'ab''c' and c.course_id = 7.
        List<ChapterInfo> chapters = execute(c, String.format(sql, safeBookId, book.getCourseId()));
        // A null result becomes an empty list, so initTreeChapterStatus and callers always receive
        // a list.
        if (chapters == null) {
            chapters = Collections.emptyList();
        }
        NotBookUtils.initTreeChapterStatus(chapters, book);
        return chapters;
    }

    /**
     * Looks up one book by primary key. A probe BookInfo receives the course and book ids, and its
     * getGuid() value is used as the key.
     */
    @Override
    public BookInfo getCourseBookFromDB(int courseId, String bookId) {
        BookInfo info = new BookInfo();
        info.setCourseId(courseId);
        info.setBookId(bookId);
        BookInfo flipbook = findById(BookInfo.class, info.getGuid());
        NotBookUtils.initFlipBookStatus(flipbook);
        return flipbook;
    }

    /**
     * Refreshes a book's chapter list. It first asks IGJSFlipbookMgr to fetch the book's task
     * weights as a separate request, then requests the chapters.
     */
    @Override
    public void getChaptersFromWeb(final BookInfo book, final String labelId) {
        IGJSFlipbookMgr tasksMgr = ContextMgr.getService(IGJSFlipbookMgr.class);
        tasksMgr.getBookTasksWeightFromWeb(book);
        HttpMgrV10.getString("getCourseBookChapters", new RequestCommon<Integer>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("bookId", book.getBookId());
                params.put("bookType", String.valueOf(book.getBookType()));
                params.put("courseId", String.valueOf(book.getCourseId()));
            }

            @Override
            public Integer hanleResponse(ErrInfo e, String response) {
                List<UrlTreeChapterInfo> urlChapters = JSON.parseArray(response, UrlTreeChapterInfo.class);
                List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
                int courseId = book.getCourseId();
                for (UrlTreeChapterInfo urlChapterInfo : urlChapters) {
                    ChapterInfo info = urlChapterInfo.getTreeChapterInfo(book);
                    chapters.add(info);
                }

                // The book's chapters for this course are deleted before saving, so the table
                // holds exactly the server's list and chapters removed on the server do not
                // linger.
                delete(ChapterInfo.class, WhereBuilder.b("book_id", "=", book.getBookId()).and("course_id", "=", courseId));
                saveOrUpdateAll(chapters);
                // The chapter count is passed to onResponse to decide whether the refresh counts
                // as fresh.
                return chapters.size();
            }

            @Override
            public void onResponse(ErrInfo e, Integer size) {
                // An empty chapter list still posts the event but does not mark the label as
                // refreshed. For example, a size of 0 leaves the old timestamp.
                if (size > 0) {
                    PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                }
                // The last argument is false here and true on the error path, which is how
                // listeners tell success from failure.
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.COURSE_CHAPTER_LIST, book.getBookId(), false));
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new BookInfoRefresh(BookInfoRefresh.COURSE_CHAPTER_LIST, book.getBookId(), true));
            }
        });
    }

    /**
     * Stores the chapter picture and unit task counts of a book. No event or callback follows, so
     * the data is seen only when chapters are read from the database again.
     */
    @Override
    public void getChaptersWithPictureFromWeb(final BookInfo book) {
        HttpMgrV10.getString("getCourseBookChaptersStandard", new RequestCommon<Integer>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("bookId", book.getBookId());
                // Only course books send flevel 0. Other books omit the parameter.
                if(book.isCourseBook()){
                    params.put("flevel", "0");
                }
            }

            @Override
            public Integer hanleResponse(ErrInfo e, String response) {
                List<TreeChapterWithPictureInfo> chapters = JSON.parseArray(response, TreeChapterWithPictureInfo.class);
                saveOrUpdateAll(chapters);
                return 0;
            }
        });
    }

    /**
     * Counts the chapters of a book across all courses, because no course_id filter is applied.
     */
    @Override
    public int countChapters(String bookId) {
        Selector selector = Selector.from(ChapterInfo.class)
                .where("book_id", "=", bookId);
        return count(selector);
    }


    /**
     * 获取学习时长列表
     *
     */
    @Override
    public void getLearnTimeList(final String labelId, final int courseId, final String bookId, final CommonCallBack<List<UrlBookTimeDetail>> listCallBack) {
        // The list is parsed and the label timestamp stored on the network callback. The caller
        // then gets the server code, message and list, or the error code with a null list.
        HttpMgrV10.getString("getLearnTimeList", new RequestCommon<List<UrlBookTimeDetail>>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("bookId", bookId);
            }

            @Override
            public List<UrlBookTimeDetail> hanleResponse(ErrInfo e, String response) throws Exception {
                List<UrlBookTimeDetail> list = JSON.parseArray(response, UrlBookTimeDetail.class);
                PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                return list;
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlBookTimeDetail> response) {
                listCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                listCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });

    }

    /**
     * 获取成绩单 成绩列表
     *
     */
    @Override
    public void getBookScoreList(final String labelId, final int courseId, final String bookId, final CommonCallBack<List<UrlBookScoreInfo>> commonCallBack) {
        // Follows the same pattern as getLearnTimeList, with the raw response also written to the
        // debug log.
        HttpMgrV10.getString("getUnitScoreList", new RequestCommon<List<UrlBookScoreInfo>>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("bookId", bookId);
            }

            @Override
            public List<UrlBookScoreInfo> hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug("getUnitScoreList ------------- " + response);
                List<UrlBookScoreInfo> list = JSON.parseArray(response, UrlBookScoreInfo.class);
                PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                return list;
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlBookScoreInfo> response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * 获取教材成绩排行
     *
     */
    @Override
    public void getBookScoreOrderList(final String labelId, final int courseId, final String bookId, final CommonCallBack<List<UrlCountScoreOrderInfo>> commonCallBack) {
        // Asks for the first page of up to 500 entries, sorted by score in descending order, so
        // the ranking covers at most 500 students.
        HttpMgrV10.getString("selectScoreList ", new RequestCommon<List<UrlCountScoreOrderInfo>>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("bookId", bookId);
                params.put("orderType", "desc");
                params.put("orderField", "score");
                params.put("pager.currentPage", "1");
                params.put("pager.pageSize", "500");
            }

            @Override
            public List<UrlCountScoreOrderInfo> hanleResponse(ErrInfo e, String response) throws Exception {
                // PagerUtil.parse extracts the list payload from the paged reply before it is
                // parsed.
                String data = PagerUtil.parse(response, "selectScoreList ");
                List<UrlCountScoreOrderInfo> list = JSON.parseArray(data, UrlCountScoreOrderInfo.class);
                // Rank is the position in the server's order, so ties get distinct ranks. For
                // example, scores 90, 90 and 80 become orders 1, 2 and 3.
                for(int i = 0;i< list.size();i++){
                    list.get(i).setOrder(i + 1);
                }
                PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                return list;
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlCountScoreOrderInfo> response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * The callback must also be an Activity, because the book and task ids are read from its
     * launch intent. Page data is prepared on the calling thread, and both UI updates are posted
     * to the main thread in order: pages first, then the answer sheet.
     */
    @Override
    public void loadPages(final IDetailCallBack callBack) {
        String bookId = ((Activity) callBack).getIntent().getStringExtra("bookId");
        String taskId = ((Activity) callBack).getIntent().getStringExtra("taskId");
        CourseBookEngineHelper courseBookEngineHelper = new CourseBookEngineHelper();
        courseBookEngineHelper.doPrepareData(bookId, taskId);
        // The list is captured in a final local so the posted task can use it after this method
        // continues.
        final List<PageData> pDatas = courseBookEngineHelper.getPageDatas();

        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                callBack.showPages(pDatas);
            }
        });

        // 准备答题结果
        List<AnswerSheet> sheetDatas = courseBookEngineHelper.getAnswerSheetDatas();
        // The answer sheets are taken out before clearCache, so the helper's cache is cleared only
        // once both pages and sheets are held.
        courseBookEngineHelper.clearCache();

        final List<AnswerCardData> cardDatas = new ArrayList<AnswerCardData>();
        if (sheetDatas != null) {
            for (AnswerSheet sheetData : sheetDatas) {
                // Sheets of type -1 get no answer card. All other sheets are wrapped one card
                // each, in their original order.
                if (-1 != sheetData.getType()) {
                    AnswerCardData cardData = new AnswerCardData();
                    cardData.setSheetData(sheetData);
                    cardDatas.add(cardData);
                }
            }
        }

        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                callBack.initAnswerSheet(cardDatas);
            }
        });
    }

    /**
     * Requests goods details by product id and returns the parsed object, or null on error.
     */
    @Override
    public void getProductInfo(final int productId, final CommonCallBack<UrlGoodsInfo> commonCallBack) {
        HttpMgrV10.getString("getGoodsInfo", new RequestCommon<UrlGoodsInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("goodsId", String.valueOf(productId));
            }

            @Override
            public UrlGoodsInfo hanleResponse(ErrInfo e, String response) throws Exception {
                UrlGoodsInfo bookInfo = JSON.parseObject(response, UrlGoodsInfo.class);
                return bookInfo;
            }

            @Override
            public void onResponse(ErrInfo e, UrlGoodsInfo response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * Requests one page of the course ranking. The parsing is left to MyLabData.parse.
     */
    @Override
    public void getCourseRanking(final int courseId, final int type, final String knowledgeId, final int pageNo, final int pageSize, final CommonCallBack<MyLabData> commonCallBack) {
        HttpMgrV10.getString("getCourseRanking ", new RequestCommon<MyLabData>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("type", String.valueOf(type));
                // knowledgeId is sent only for type 2 and is ignored for every other type.
                if(type == 2){
                    params.put("knowledgeId", knowledgeId);
                }
                params.put("pageSize", String.valueOf(pageSize));
                params.put("pageNo", String.valueOf(pageNo));
            }

            @Override
            public MyLabData hanleResponse(ErrInfo e, String response) throws Exception {
                MyLabData myLabData = new MyLabData();
                myLabData.parse(response);
                return myLabData;
            }

            @Override
            public void onResponse(ErrInfo e, MyLabData response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * Requests one student's ranking in a course. MyLabPersonalData parses the reply itself.
     */
    @Override
    public void studentRanking(final int courseId, final int stuId, final CommonCallBack<MyLabPersonalData> commonCallBack) {
        HttpMgrV10.getString("studentRanking ", new RequestCommon<MyLabPersonalData>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("studentId", String.valueOf(stuId));
            }

            @Override
            public MyLabPersonalData hanleResponse(ErrInfo e, String response) throws Exception {
                MyLabPersonalData personalData = new MyLabPersonalData();
                personalData.parse(response);
                return personalData;
            }

            @Override
            public void onResponse(ErrInfo e, MyLabPersonalData response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * Requests per-chapter score and progress for a book in a course. CourseBookCountData parses
     * the reply itself.
     */
    @Override
    public void getChapterScoreProgressList(final int courseId, final String bookId, final CommonCallBack<CourseBookCountData> commonCallBack) {
        HttpMgrV10.getString("selectChapterScoreProgressList ", new RequestCommon<CourseBookCountData>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("bookId", bookId);
            }

            @Override
            public CourseBookCountData hanleResponse(ErrInfo e, String response) throws Exception {
                CourseBookCountData bookCountData = new CourseBookCountData();
                bookCountData.parse(response);
                return bookCountData;
            }

            @Override
            public void onResponse(ErrInfo e, CourseBookCountData response) {
                commonCallBack.onResult(e.getCode(), e.getInfo(), response);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                commonCallBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }
}
