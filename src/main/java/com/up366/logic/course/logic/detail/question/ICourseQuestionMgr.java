/*
 * Declares the course question operations that CourseQuestionMgr implements: paged loading of
 * questions and replies, cached reads, deleting, closing, liking, replying and publishing. Loading
 * the question list, deleting and closing give results as events. The detail, reply list, reply,
 * like and publish calls answer through callbacks.
 */
package com.up366.logic.course.logic.detail.question;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.course.db.CourseQuestion;
import com.up366.logic.course.db.CourseQuestionInfo;
import com.up366.logic.course.db.CourseQuestionReply;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;

import java.util.List;

/**
 * 课程问答。列表的刷新以 CourseQuestionRefresh 通知，status 为列表类型；回复列表的变化用
 * REPLY_LIST。
 */
public interface ICourseQuestionMgr extends IBaseMgr {
    /**
     * Sent in the same event field as the question list's dataType, so it must not equal any
     * dataType that a question list uses.
     */
    int REPLY_LIST = 3;

    void loadCourseQuestionFromWeb(CourseQuestion lastQuestion, int page, String courseId, String bookId,
                                   String pageId, int dataType, String tipLabel);

    List<CourseQuestion> getCourseQuestionList(String courseId, int dataType);

    void deleteCourseQuestionToWed(String discussId);

    void getCourseQuestionInfo(String discussId, CommonCallBack<CourseQuestionInfo> callBack);

    void loadQuestionReplyList(String discussId, CourseQuestionReply lastReply, int page,
                               CommonCallBack<List<CourseQuestionReply>> callBack);

    List<CourseQuestionReply> getQuestionReplyList(String discussId);

    void submitReply(String discussId, String content, List<ImageAttachInfo> attachInfos,
                     CommonCallBack<String> callBack);

    void setCourseQuestionReplyLike(CourseQuestionReply reply, queShowReplyLikeResult result);

    void deleteCourseQuestionReplyToWed(String replyId);

    void closeCourseQuestion(String discussId);

    void publishQuestion(String courseId, String bookId, String chapterId, String pageId, String fullPath,
                         String subject, String content, String inviteIds, List<ImageAttachInfo> attachInfos, CommonCallBack<String> callBack);

    /**
     * Receives the result code and the reply object: toggled on success, unchanged on failure.
     */
    interface queShowReplyLikeResult {
        void onResult(int code, CourseQuestionReply reply);
    }
}
