/*
 * Operations on the wrong-question notebook: fetch notes from the server into the local database,
 * group a subject's notes into Report lists, turn a group's notes into pages, and fetch and show
 * similar questions.
 */
package com.up366.logic.homework.logic.wrongnote;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.db.wrongnote.AnswerRecoder;
import com.up366.logic.homework.db.wrongnote.Wrongnote;
import com.up366.logic.homework.logic.wrongnote.model.Report;
import com.up366.logic.homework.model.WrongNoteData;

import java.util.List;
import java.util.Map;

/**
 * 错题本
 */
public interface IWrongnoteMgr extends IBaseMgr {

    /**
     * Counts every stored note, across all subjects and stages.
     */
    int getWrongNum();

    List<Wrongnote> getWrongnoteListFromDB();

    /**
     * 从服务器取第 page 页(每页 500 道)错题存入本地, 完成后发出 WrongQuestionsUpdate
     */
    void getWrongQuestionsFromWeb(String labelId, int page);

    /**
     * 学科的错题按日期分组(新的在前)
     */
    List<Report> getReportTimeList(SubjectInfo subject, int flag);

    /**
     * 学科的错题按题型分组
     */
    List<Report> getReportQTypeList(SubjectInfo subject, int flag);

    /**
     * @param params type(time|qType), subjectId, stageId, time 或 qType
     */
    List<WrongNoteData> getWrongNoteDatas(Map<String, String> params);

    /**
     * Answer records of one question, newest add_time first.
     */
    List<AnswerRecoder> getAnswerRecoders(String questionId);

    void loadPages(List<WrongNoteData> wrongnotes, IDetailCallBack callBack);

    /**
     * 取错题的同类题, 供 loadSimliarPages 显示
     */
    void getSimilarQuestion(String questionId, CommonCallBack<String> callBack);

    /**
     * Uses the reply kept by the last getSimilarQuestion, so call it only after that call has
     * answered.
     */
    void loadSimliarPages(IDetailCallBack callBack);

    void deleteWrongQuestion(String questionId, CommonCallBack<String> callBack);
}
