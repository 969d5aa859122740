/*
 * Declares the homework operations on courses: local database queries that return results
 * directly, and server actions that report through CommonCallBack or IDetailCallBack. Several
 * actions, such as uploadToServer and loadCourseHomeList, take no callback, so the interface
 * itself gives callers no result for them.
 */
package com.up366.logic.course.logic.detail.homework;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.course.logic.detail.hwpreview.UrlHwPreviewData;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.mediastat.MediaLog;

import java.util.List;

public interface ICourseHomeMgr {

    void uploadToServer();

    void submitToServer(Homework homework);

    void submitStartTest();

    void deleteUrgedInfoFromDb();

    void getActUserListFromWeb(int courseId, String bookId, String unitId);

    /**
     * Course id is a String in these status queries but an int in getCanUrgedInfoFromDb and
     * getUrgedInfoFromDb, so callers must convert between the two forms.
     */
    List<Homework> getHWListFormDBByStatus(String courseId, int status);

    List<Homework> getTeacherHWListFormDBByStatus(String courseId, int status);

    void getCourseHomeStudents(String chid, CommonCallBack<List<UrlCourseStudent>> callback);

    List<UrgedUserInfo> getCanUrgedInfoFromDb(int courseId, String homeworkId);

    List<UrgedUserInfo> getUrgedInfoFromDb(int courseId, String homeworkId, boolean isAllFinish);

    Homework findById(String id);

    void findPaperData(Homework homework, CommonCallBack<UrlHwPreviewData> callback);

    /**
     * The overload without an index and the one with an int index both report through
     * IDetailCallBack.
     */
    void loadPages(Homework homework, IDetailCallBack cb);

    void loadPages(Homework homework, int index, IDetailCallBack cb);

    void loadCourseHwMarkList(String homeworkId, String paperId, String classId, String stuId);

    /**
     * start is an int and optType a string; the interface does not fix their accepted values.
     */
    void loadCourseHomeList(String courseId, int start, String optType);

    void loadTeacherCourseHomeList(String courseId, int start, String optType);

    int getCurentHWListCount(String courseId);

    void addStudentsToCourseHome(String stuIds, String chId, CommonCallBack<String> callback);

    void getDownInfoByPaperId(String courseNum, CommonCallBack<UrlPaperDownInfo> callback);

    /**
     * loadCourseHomeInfo delivers a HomeworkInfo that saveCourseHomeInfo and publishCourseHome
     * accept back, each answering with a String through its callback.
     */
    void loadCourseHomeInfo(String chid, CommonCallBack<HomeworkInfo> callback);

    void saveCourseHomeInfo(HomeworkInfo courseHome, CommonCallBack<String> callback);

    void publishCourseHome(HomeworkInfo courseHome, CommonCallBack<String> callback);

    void sendNewNotification(String notifyTitle, String notifyContent, List<UrgedUserInfo> list);

    void publishCourseHomeGrade(String gradeId, String courseHomeId, CommonCallBack<String> callback);

    void deleteHomework(Homework homework, CommonCallBack<String> callback);

    void canclePublishCourseHome(String chid, CommonCallBack<String> callback);

    void updateHomework(Homework homework);

    void logMediaStatisData(MediaLog mediaStatisData);

    void updateHWStatus(Homework hw);

    void updateHWStayTime(Homework hw);

    void onTestStart(Homework hw);

    void updateHWSubmitTime(Homework hw);
}
