/*
 * Manages the current user's courses by calling web endpoints through HttpMgrV10 and caching the
 * results through BaseMgr's database helpers. Most fetches parse JSON with fastjson into Url*
 * models and convert them to database entities. They then replace or update the cached rows and
 * report through EventBus events or CommonCallBack. The course-list fetch chains into the
 * statistics fetch. Joining a course triggers refreshes of statistics, the course list and the
 * course's book list. Database reads either run on the calling thread or through DbTask, with
 * results delivered in onPostExecute. Whether the user is a teacher decides the list endpoint and
 * the sort column.
 */
package com.up366.logic.course.logic.course;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.CourseRefreshEvent;
import com.up366.logic.common.event_bus.CourseStaticsUpdate;
import com.up366.logic.common.event_bus.JoinCourseEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.logic.common.utils.PagerUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.db.BookCourseInfo;
import com.up366.logic.course.db.BookCourseMapper;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseStatics;
import com.up366.logic.course.logic.course.urlmodel.UrlBookCourseInfo;
import com.up366.logic.course.logic.course.urlmodel.UrlCourse;
import com.up366.logic.course.logic.course.urlmodel.UrlCourseDetail;
import com.up366.logic.course.logic.course.urlmodel.UrlCourseStatics;
import com.up366.logic.course.logic.course.urlmodel.UrlCourseStudent;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.model.Student;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CourseMgr extends BaseMgr implements ICourseMgr {
    public CourseMgr(MgrFactory factory) {
        super(factory);
    }

    /**
     * Teachers and students hit different endpoints, but both send status and default paging.
     */
    @Override
    public void getStudentCourseListFromWeb(final String lableId, final int status) {
        String url = "courselist";
        if (UserInfo.isTeacher()) {
            url = "courseListOfTeacher";
        }
        HttpMgrV10.getString(url, new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("status", String.valueOf(status));
                PagerUtil.defaultPage(params);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Returning early on a non-zero code leaves the cached courses untouched and still
                // posts the refresh event, so listeners can stop their loading state.
                if (e.getCode() != 0) {
                    EventBusUtils.post(new CourseRefreshEvent(status, e.getCode(), e.getInfo()));
                    return null;
                }
                String data = PagerUtil.parse(response, "courselist");
                List<UrlCourse> urlCourseArr = JSON.parseArray(data, UrlCourse.class);
                List<CourseInfo> courseInfos = new ArrayList<>();
                for (UrlCourse c : urlCourseArr) {
                    courseInfos.add(c.getCourseInfo());
                }
                //只刷新当前status的课程
                CourseMgr.this.delete(CourseInfo.class, WhereBuilder.b("status", "=", status));
                CourseMgr.this.saveOrUpdateAll(courseInfos);
                // 刷新时间
                PreferenceUtils.putInt(lableId, TimeUtils.getCurrentTimeInSeconds());

                // Posted after the save, so a listener that reloads from the database sees the new
                // rows.
                EventBusUtils.post(new CourseRefreshEvent(status, e.getCode(), e.getInfo()));

                // Ids are joined with a trailing ";", for example courses 3 and 8 give "3;8;". No
                // statistics request is made when the list is empty.
                if (courseInfos.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (CourseInfo info : courseInfos) {
                        sb.append(info.getCourseId()).append(";");
                    }
                    CourseMgr.this.getCourseStatiscalFromWeb(sb.toString());
                }
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // Transport failures post the same event with the error code, mirroring the
                // non-zero-code branch.
                EventBusUtils.post(new CourseRefreshEvent(status, error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * The left join keeps courses that have no statistics row; their statistics columns come back
     * null.
     */
    @Override
    public List<CourseInfo> getCourseListFromDB(int status) {
        String sql = "select c.*, s.activity_num, s.discuss_num, s.home_work_num, s.home_work_not_release_num, s.activity_not_release_num, s.home_work_doing_num, s.activity_doing_num \n" +
                "\tfrom course_info c left join course_statics s \n" +
                "  on c.course_id = s.course_id where c.status = %d order by c.%s desc";
        String orderBy = "";
        // Status 1 sorts by create_time for teachers and join_time for students; any other status
        // sorts by end_time, newest first. For example status 2 gives "where c.status = 2 order by
        // c.end_time desc".
        if (status == 1) {
            if (UserInfo.isTeacher()) {
                orderBy = "create_time";
            } else {
                orderBy = "join_time";
            }
        } else {
            orderBy = "end_time";
        }
        List<CourseInfo> courseList = execute(CourseInfo.class,
                String.format(sql, status, orderBy));
        return courseList;
    }

    @Override
    public void getBookCourseListFromDB(final String bookId,
                                        final CommonCallBack<List<BookCourseInfo>> commonCallBack) {
        // The query runs in DbTask's doInBackground and the result is handed over in
        // onPostExecute.
        DbTask.handle(new DbTask.DBNoParamHandler<List<BookCourseInfo>>() {
            @Override
            protected List<BookCourseInfo> doInBackground(Void... params) {
                List<BookCourseInfo> bookCourseInfos = CourseMgr.this.findAll(Selector.from(
                        BookCourseInfo.class).where("book_id", "=", bookId));
                // A null result is replaced by an empty list, so the callback always receives a
                // list with code 0.
                if (bookCourseInfos == null) {
                    bookCourseInfos = Collections.emptyList();
                }
                return bookCourseInfos;
            }

            @Override
            protected void onPostExecute(List<BookCourseInfo> bookCourseInfos) {
                commonCallBack.onResult(0, bookCourseInfos);
            }
        });
    }

    @Override
    public List<CourseInfo> getCourseListFromDB() {
        // No status filter, fewer statistics columns and join_time ordering, unlike the status
        // overload. String.format with no arguments leaves the SQL as written.
        String sql = "select c.*, s.activity_num, s.discuss_num, s.home_work_num \n" +
                "\tfrom course_info c left join course_statics s \n" +
                "  on c.course_id = s.course_id order by join_time desc";
        List<CourseInfo> courseList = execute(CourseInfo.class,
                String.format(sql));
        return courseList;
    }

    // 获取数据库中的课程列表
    @Override
    public void getCourseListFromDB(final
                                    CommonCallBack<List<CourseInfo>> commonCallBack) {
        // Loads every cached course with no ordering and no statistics join; null becomes an empty
        // list before the callback receives code 0 and "success".
        DbTask.handle(new DbTask.DBNoParamHandler<List<CourseInfo>>() {
            @Override
            protected List<CourseInfo> doInBackground(Void... params) {
                List<CourseInfo> courseList = CourseMgr.this.findAll(CourseInfo.class);
                if (courseList == null) {
                    courseList = Collections.emptyList();
                }
                return courseList;
            }

            @Override
            protected void onPostExecute(List<CourseInfo> courseInfos) {
                commonCallBack.onResult(0, "success", courseInfos);
            }
        });
    }

    @Override
    public void getCourseStatiscalFromWeb(final String cIds) {
        // 批量查询课程统计数据
        HttpMgrV10.getString("getCourseStatiscal", new
                RequestCommon<String>() {
                    @Override
                    public void initParams(Map<String, String>
                                                   params) {
                        // cIds is the ";"-separated list built by the course-list fetch or a
                        // single id from joinCourse.
                        params.put("courseIdString", cIds);
                        params.put("returnMark", "1;2;3;4;5");
                    }

                    @Override
                    public String hanleResponse(ErrInfo e,
                                                String response) {
                        // On a non-zero code the cached statistics are left as they were and no
                        // update event is posted.
                        if (e.getCode() != 0) {
                            return null;
                        }
                        List<UrlCourseStatics> urls = JSON.parseArray(
                                response, UrlCourseStatics.class);
                        List<CourseStatics> arr = new ArrayList<CourseStatics>();
                        for (UrlCourseStatics c : urls) {
                            arr.add(c.getCourseStatics());
                        }

                        // String.split drops trailing empty strings, so "3;8;" becomes ["3","8"].
                        // Every requested id loses its old statistics row, even if the response
                        // omits it.
                        String[] ids = cIds.split(";");
                        CourseMgr.this.delete(CourseStatics.class, WhereBuilder.b("course_id", "in", ids));
                        CourseMgr.this.saveOrUpdateAll(arr);
                        // Listeners get the freshly converted statistics list directly rather than
                        // re-reading the database.
                        EventBusUtils.post(new CourseStaticsUpdate(arr));
                        return null;
                    }

                    @Override
                    public void onErrorResponse(ErrInfo error) {
                        // Transport failures only go to the base handler; no event is posted and
                        // the cache is unchanged.
                        super.onErrorResponse(error);

                    }
                });
    }

    @Override
    public void selectCourseByCourseCode(final String courseCode,
                                         final CommonCallBack<UrlCourseDetail> callBack) {
        HttpMgrV10.getString("selectCourseByCourseCode",
                new RequestCommon<UrlCourseDetail>() {
                    @Override
                    public void initParams(Map<String, String> params) {
                        params.put("courseCode", courseCode);
                    }

                    @Override
                    public UrlCourseDetail hanleResponse(ErrInfo e,
                                                         String response) {
                        // The detail is parsed only for code 0; otherwise null is passed on
                        // together with the code and info.
                        UrlCourseDetail detail = null;
                        if (e.getCode() == 0) {
                            detail = JSON.parseObject(response,
                                    UrlCourseDetail.class);
                        }
                        return detail;
                    }

                    @Override
                    public void onResponse(ErrInfo e, UrlCourseDetail detail) {
                        // With a callback the result goes there; without one a JoinCourseEvent of
                        // type 1 is posted instead.
                        if (callBack != null) {
                            callBack.onResult(e.getCode(), e.getInfo(),
                                    detail);
                        } else {
                            EventBusUtils.post(new
                                    JoinCourseEvent(1, e.getCode(), e
                                    .getInfo(), detail));
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrInfo error) {
                        // Same routing as onResponse, with a null detail.
                        if (callBack != null) {
                            callBack.onResult(error.getCode(),
                                    error.getInfo(), null);
                        } else {
                            EventBusUtils.post(new
                                    JoinCourseEvent(1, error
                                    .getCode(), error.getInfo(), null));
                        }

                    }
                });

    }

    @Override
    public void getCourseListByTextBookId(final String labelId,
                                          final String bookId, final CommonCallBack<List<BookCourseInfo>> callback) {
        HttpMgrV10.getString("getCourseListByTextBookId", new
                RequestCommon<List<BookCourseInfo>>() {
                    @Override
                    public void initParams(Map<String, String> params) {
                        params.put("bookId", String.valueOf(bookId));
                    }

                    @Override
                    public List<BookCourseInfo> hanleResponse(ErrInfo e,
                                                              String response) {
                        // 缓存
                        PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
                        List<UrlBookCourseInfo> urlBookCourseInfos = JSON
                                .parseArray(response, UrlBookCourseInfo.class);
                        List<BookCourseInfo> bookCourseInfos = new
                                ArrayList<BookCourseInfo>();
                        List<BookCourseMapper> mappers = new ArrayList<BookCourseMapper>();
                        // Each converted row is tagged with the requested bookId, which is what
                        // getBookCourseListFromDB filters on. A BookCourseMapper link row is also
                        // built from the same book id and course id.
                        for (UrlBookCourseInfo urlInfo : urlBookCourseInfos) {
                            BookCourseInfo info = urlInfo
                                    .getBookCourseInfo();
                            info.setBookId(bookId);
                            bookCourseInfos.add(info);
                            mappers.add(new BookCourseMapper(bookId,
                                    info.getCourseId()));
                        }

                        // Rows are saved or updated without a prior delete, so cached rows for
                        // this book that the response omits are kept.
                        CourseMgr.this.saveOrUpdateAll(bookCourseInfos);
                        CourseMgr.this.saveOrUpdateAll(mappers);
                        return bookCourseInfos;
                    }

                    @Override
                    public void onResponse(ErrInfo e,
                                           List<BookCourseInfo> response) {
                        callback.onResult(e.getCode(), e.getInfo(), response);
                    }

                    @Override
                    public void onErrorResponse(ErrInfo e) {
                        // The callback is required here; transport errors reach it with a null
                        // list.
                        callback.onResult(e.getCode(), e.getInfo(), null);
                    }
                });
    }

    @Override
    public void joinCourse(final int courseId, final String classId) {
        // Without a caller's callback the outcome is posted as a JoinCourseEvent of type 2 with no
        // detail.
        joinCourse(courseId, classId, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                EventBusUtils.post(new
                        JoinCourseEvent(2, code, info, null));
            }
        });
    }

    // 加入课程
    @Override
    public void joinCourse(final int courseId, final String classId,
                           final CommonCallBack<String> callBack) {
        HttpMgrV10.getString("joinCourseByCourseId",
                new RequestCommon<String>() {
                    @Override
                    public void initParams(Map<String, String> params) {
                        params.put("courseId",
                                String.valueOf(courseId));
                        params.put("classId", classId);
                    }

                    @Override
                    public String hanleResponse(ErrInfo e,
                                                String response) {
                        // 更新课程统计数据
                        CourseMgr.this.getCourseStatiscalFromWeb(String.valueOf(courseId));
                        // These refreshes are requested in hanleResponse with no check of the
                        // response code. The course list is refreshed for status 1 under the
                        // course list fragment's label.
                        CourseMgr.this.getStudentCourseListFromWeb(
                                RefreshViewUtil.getLabelName("CourseListFragment"),
                                1);
                        // The course book list is refreshed through the role-specific method for
                        // the joined course.
                        if (UserInfo.isTeacher()) {
                            ContextMgr.getService(ICourseBookMgr.class)
                                    .getCourseBookListOfTeacher(
                                            RefreshViewUtil
                                                    .getLabelName("CourseBookFragment"),
                                            courseId);
                        } else {
                            ContextMgr.getService(ICourseBookMgr.class)
                                    .getCourseBookList(
                                            RefreshViewUtil
                                                    .getLabelName("CourseBookFragment"),
                                            courseId);
                        }
                        return null;
                    }

                    @Override
                    public void onResponse(ErrInfo e,
                                           String response) {
                        // Both success and error paths report only code and info to the callback.
                        callBack.onResult(e.getCode(), e.getInfo());
                    }

                    @Override
                    public void onErrorResponse(ErrInfo e) {
                        callBack.onResult(e.getCode(), e.getInfo());
                    }
                });
    }

    @Override
    public void quitCourse(final int courseId,
                           final CommonCallBack<String> callBack) {
        HttpMgrV10.getString("quitCourseByCourseId",
                new RequestCommon<String>() {
                    @Override
                    public void initParams(Map<String, String> params) {
                        params.put("courseId",
                                String.valueOf(courseId));
                    }

                    @Override
                    public String hanleResponse(ErrInfo e,
                                                String response) {
                        // Only on success are cached BookInfo rows for the course deleted;
                        // course_info rows are not removed here.
                        if (e.getCode() == 0) {
                            CourseMgr.this.delete(BookInfo.class, WhereBuilder.b("course_id", "=", courseId));
                        }
                        return null;
                    }

                    @Override
                    public void onResponse(ErrInfo e,
                                           String response) {
                        callBack.onResult(e.getCode(), e.getInfo());
                    }

                    @Override
                    public void onErrorResponse(ErrInfo e) {
                        callBack.onResult(e.getCode(), e.getInfo());
                    }
                });
    }

    @Override
    public void getCourseStudentListFromWeb(final String courseId, final courseStuListResult result) {
        HttpMgrV10.getString("getCourseUsers",
                new RequestCommon<List<Student>>() {
                    @Override
                    public void initParams(Map<String, String> params) {
                        params.put("courseId",
                                String.valueOf(courseId));
                    }

                    @Override
                    public List<Student> hanleResponse(ErrInfo e,
                                                       String response) {
                        List<UrlCourseStudent> urlStuList = JSON.parseArray(response, UrlCourseStudent.class);
                        List<Student> students = new ArrayList<Student>();
                        for (UrlCourseStudent s : urlStuList) {
                            students.add(s.getCourseStudent());
                        }
                        return students;
                    }

                    @Override
                    public void onResponse(ErrInfo e, List<Student> studentList) {
                        super.onResponse(e, studentList);
                        // A null result is allowed and simply skips delivery.
                        if (result != null) {
                            result.onResult(studentList);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrInfo error) {
                        // On transport errors the result listener is never called, so callers
                        // receive nothing in that case.
                        super.onErrorResponse(error);
                    }
                });
    }

    @Override
    public CourseInfo getCourseInfoByCourseIdFromDb(int courseId) {
        // Looks up a cached course by its id through BaseMgr's findById.
        CourseInfo courseInfo = findById(CourseInfo.class, courseId);
        return courseInfo;
    }
}
