/*
 * Declares the course operations that CourseMgr implements. Web fetches cache their results and
 * report through events or callbacks. Database reads either return a list directly or report
 * asynchronously through CommonCallBack.
 */
package com.up366.logic.course.logic.course;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.course.db.BookCourseInfo;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.urlmodel.UrlCourseDetail;
import com.up366.logic.course.logic.model.Student;

import java.util.List;

public interface ICourseMgr extends IBaseMgr {

    /**
     * labelId is the preference key for the refresh time; status picks both the server list and
     * the cached rows that get replaced.
     */
    void getStudentCourseListFromWeb(String labelId, int status);

    // 获取数据库中课程列表
    List<CourseInfo> getCourseListFromDB(int status);

    // 获取数据库中某个教材对应的所有课程
    void getBookCourseListFromDB(String bookId,
                                 CommonCallBack<List<BookCourseInfo>> commonCallBack);

    /**
     * Synchronous; runs the query on the caller's thread.
     */
    List<CourseInfo> getCourseListFromDB();

    void getCourseListFromDB(
            CommonCallBack<List<CourseInfo>> commonCallBack);

    /**
     * cIds is a ";"-separated course id list.
     */
    void getCourseStatiscalFromWeb(String cIds);

    void selectCourseByCourseCode(String courseCode,
                                  final CommonCallBack<UrlCourseDetail> callBack);

    void getCourseListByTextBookId(String labelId, String bookId,
                                   CommonCallBack<List<BookCourseInfo>> callback);

    /**
     * Reports through a posted JoinCourseEvent of type 2 instead of a callback.
     */
    void joinCourse(int courseId, String classId);

    void joinCourse(int courseId, String classId, CommonCallBack<String> callBack);

    void quitCourse(final int courseId, final CommonCallBack<String> callBack);

    void getCourseStudentListFromWeb(String courseId, courseStuListResult result);

    CourseInfo getCourseInfoByCourseIdFromDb(int courseId);


    /**
     * Called only when the student list request succeeds.
     */
    interface courseStuListResult {
        void onResult(List<Student> studentList);
    }


}
