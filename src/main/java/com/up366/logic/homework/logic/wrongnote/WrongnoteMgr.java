/*
 * Keeps the wrong-question notebook in the local database and serves it to the screens.
 * getWrongQuestionsFromWeb stores server notes together with their answer records. The grouping
 * methods and getWrongNoteDatas read a subject's notes back newest first and share groupId, so a
 * Report's id matches the filter that lists its notes. getSimilarQuestion fills the
 * similarQuestion field, which loadSimliarPages later turns into pages.
 */
package com.up366.logic.homework.logic.wrongnote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.WrongQuestionsUpdate;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.db.dictdata.QuestionType;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.db.wrongnote.AnswerRecoder;
import com.up366.logic.homework.db.wrongnote.Wrongnote;
import com.up366.logic.homework.logic.engine.EngineHelper;
import com.up366.logic.homework.logic.engine.page.PageBuilder;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.similarquestion.SimilarQueEngineHelper;
import com.up366.logic.homework.logic.wrongnote.model.Report;
import com.up366.logic.homework.model.WrongNoteData;
import com.up366.mobile.common.ui.RefreshViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WrongnoteMgr extends BaseMgr implements IWrongnoteMgr {
    /**
     * The last similar-question reply parsed by getSimilarQuestion; each new request overwrites
     * it, and loadSimliarPages reads it.
     */
    private UrlSimilarQuestionInfo similarQuestion;

    public WrongnoteMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public int getWrongNum() {
        return count(Selector.from(Wrongnote.class));
    }

    @Override
    public List<Wrongnote> getWrongnoteListFromDB() {
        List<Wrongnote> notes = findAll(Wrongnote.class);
        // When findAll gives null, an empty list is returned, so callers need no null check.
        return notes == null ? new ArrayList<Wrongnote>() : notes;
    }

    @Override
    public void getWrongQuestionsFromWeb(final String labelId, final int page) {
        HttpMgrV10.getString("getWrongQuestionsV10", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                // Only the page number and page size go to the server; labelId is used locally, to
                // stamp the refresh time.
                params.put("page", "" + page);
                params.put("pageSize", "500");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Each element is one question: the object itself maps to a Wrongnote, and its
                // records array maps to AnswerRecoder rows; both are saved or updated by key.
                for (Object o : JSON.parseArray(response)) {
                    JSONObject question = (JSONObject) o;
                    saveOrUpdate(question.toJavaObject(Wrongnote.class));
                    saveOrUpdateAll(question.getJSONArray("records").toJavaList(AnswerRecoder.class));
                }
                // The refresh time is stamped only after all rows are stored, and the update event
                // follows, so listeners read the new rows.
                RefreshViewUtil.updateRefreshTimeByLabel(labelId);
                EventBusUtils.post(new WrongQuestionsUpdate());
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                // The same event is posted on failure, so listeners hear back after either
                // outcome.
                EventBusUtils.post(new WrongQuestionsUpdate());
            }
        });
    }

    @Override
    public List<Report> getReportTimeList(SubjectInfo subject, int flag) {
        return group(subject.getId(), subject.getStageid(), true);
    }

    @Override
    public List<Report> getReportQTypeList(SubjectInfo subject, int flag) {
        return group(subject.getId(), subject.getStageid(), false);
    }

    /**
     * A subject's notes for one stage, ordered by add_time descending (the true argument).
     */
    private List<Wrongnote> notes(int subjectId, int stageId) {
        List<Wrongnote> notes = findAll(Selector.from(Wrongnote.class).where("subject_id", "=", subjectId)
                .and("stage_id", "=", stageId).orderBy("add_time", true));
        return notes == null ? new ArrayList<Wrongnote>() : notes;
    }

    private static String groupId(Wrongnote note, boolean byTime) {
        // The group key is the day the note was added, formatted yyyy-MM-dd, when grouping by
        // time; otherwise it is the type id as text, e.g. typeId 7 gives "7".
        return byTime ? TimeUtils.getTimeStringByMill(note.getAddTime(), "yyyy-MM-dd") : "" + note.getTypeId();
    }

    private List<Report> group(int subjectId, int stageId, boolean byTime) {
        // LinkedHashMap keeps groups in first-seen order. Because notes arrive newest first, date
        // groups run newest day first and type groups follow the type of their newest note.
        Map<String, Report> groups = new LinkedHashMap<>();
        for (Wrongnote note : notes(subjectId, stageId)) {
            String id = groupId(note, byTime);
            Report report = groups.get(id);
            if (report == null) {
                report = new Report();
                report.setId(id);
                // Only type groups look up QuestionType, once per new group; a missing row gives
                // the name 其它题型.
                QuestionType type = byTime ? null : findById(QuestionType.class, note.getTypeId());
                report.setName(byTime ? id : type != null ? type.getName() : "其它题型");
                groups.put(id, report);
            }
            // Counts notes per group, e.g. type ids 5, 5, 7 in that order give Report "5" with num
            // 2 and Report "7" with num 1.
            report.setNum(report.getNum() + 1);
        }
        return new ArrayList<>(groups.values());
    }

    @Override
    public List<WrongNoteData> getWrongNoteDatas(Map<String, String> params) {
        boolean byTime = "time".equals(params.get("type"));
        String id = params.get(byTime ? "time" : "qType");
        List<WrongNoteData> datas = new ArrayList<>();
        // subjectId and stageId must be numeric strings, or parseInt throws; a missing time or
        // qType value matches nothing and gives an empty list.
        for (Wrongnote note : notes(Integer.parseInt(params.get("subjectId")), Integer.parseInt(params.get("stageId")))) {
            if (groupId(note, byTime).equals(id))
                datas.add(new WrongNoteData(note));
        }
        return datas;
    }

    @Override
    public List<AnswerRecoder> getAnswerRecoders(String questionId) {
        List<AnswerRecoder> records = findAll(Selector.from(AnswerRecoder.class)
                .where("question_id", "=", questionId).orderBy("add_time", true));
        return records == null ? new ArrayList<AnswerRecoder>() : records;
    }

    @Override
    public void loadPages(List<WrongNoteData> wrongnotes, IDetailCallBack callBack) {
        List<PageData> pages = new ArrayList<>();
        for (WrongNoteData note : wrongnotes) {
            // Each note's paper data is passed through EngineHelper.prefixMediaUrl with the note's
            // path prefix. The pages PageBuilder makes from that data and the answer data are
            // appended in the order of wrongnotes.
            pages.addAll(PageBuilder.getPageDatas(EngineHelper.prefixMediaUrl(note.getPaperData(), note.getPathPrefix()),
                    null, note.getAnswerData()));
        }
        showPages(pages, callBack);
    }

    @Override
    public void getSimilarQuestion(final String questionId, final CommonCallBack<String> callBack) {
        HttpMgrV10.getString("getSimilarQuestionV10", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("questionId", questionId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // The parsed reply is kept in the shared field instead of being returned, so
                // loadSimliarPages can use it later.
                similarQuestion = JSON.parseObject(response, UrlSimilarQuestionInfo.class);
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String s) {
                // A reply that parsed to null is reported with code -1 in place of the server
                // code.
                callBack.onResult(similarQuestion == null ? -1 : e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }

    @Override
    public void loadSimliarPages(IDetailCallBack callBack) {
        SimilarQueEngineHelper helper = new SimilarQueEngineHelper();
        helper.doPrepareData(similarQuestion);
        showPages(helper.getPageDatas(), callBack);
    }

    private void showPages(final List<PageData> pages, final IDetailCallBack callBack) {
        // The callback runs later, in a task posted with TaskUtils.postMainTask, not before this
        // method returns.
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                callBack.showPages(pages);
            }
        });
    }

    @Override
    public void deleteWrongQuestion(final String questionId, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("updateWrongQuestionsV10", new RequestCommon<String>() {
            @Override
            protected void initPostParams(Map<String, String> params) {
                params.put("questionId", questionId);
                params.put("ifdeleted", "1");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Local rows are removed only when the server reports code 0: the note by its id
                // and every AnswerRecoder of that question. Otherwise the local data stays, while
                // the callback still gets the code.
                if (e.getCode() == 0) {
                    deleteById(Wrongnote.class, questionId);
                    delete(AnswerRecoder.class, WhereBuilder.b("question_id", "=", questionId));
                }
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String s) {
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }
}
