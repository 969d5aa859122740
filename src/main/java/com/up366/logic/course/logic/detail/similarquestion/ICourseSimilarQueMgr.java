/*
 * Declares how similar questions and self-study questions are fetched, how one question's pages
 * are loaded, and how single answers and whole-practice reports are sent to the server. Both
 * fetches answer through ISimilarCallback with an ErrInfo and a list of UrlSimilarQuestionInfo.
 * Self-study answers go as SelfStudyInfo.
 */
package com.up366.logic.course.logic.detail.similarquestion;

import com.up366.common.httpV10.request.ErrInfo;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.homework.IDetailCallBack;

import java.util.List;

/**
 * 同类题与自主练习
 */
public interface ICourseSimilarQueMgr extends IBaseMgr {

    interface ISimilarCallback {
        /**
         * errInfo carries the code and message. Each list item carries the paper and answer XML
         * that SimilarQuestionPathMgr serves.
         */
        void onResult(ErrInfo errInfo, List<UrlSimilarQuestionInfo> list);
    }

    void getSimilarQuestionList(String questionId, String num, ISimilarCallback callBack);

    void getSelfStudyQuestionList(String stage, String subject, String knowlege, String difficulty, String num,
                                  ISimilarCallback callBack);

    /**
     * Receives the question's info and reports through IDetailCallBack, not ISimilarCallback.
     */
    void loadPages(UrlSimilarQuestionInfo info, IDetailCallBack callBack);

    /**
     * 一道题的作答结果入队并上传(selfStudySubmitResult)
     */
    void submitToServer(UrlSimilarQuestionInfo info, String batchId, long time);

    void uploadToServer();

    /**
     * 本次练习的统计(selfStudySubmitReport)
     */
    void submitBatchToServer(String batchId, long time, int totalCount, int rightCount, int wrongCount,
                             long beginTime, long endTime);

    /**
     * 清空服务器上为学生准备的题目列表(delStuQuestionList)
     */
    void deleteQuestionList(String questionId, String knowlege, CommonCallBack callBack);

    void submitSelfStudyToServer(SelfStudyInfo info);

    void uploadSelfStudyToServer();
}
