/*
 * Tracks one catalog page's task attempt, covering study time, answers and final submission, and
 * persists it as a BookTaskLogV2 through ILogMgr. Timing is measured on the calling thread through
 * the time field. Database and JSON work runs as Tasks posted to one static executor shared by all
 * instances. Those later tasks read the log, attrInfo and logMgr that the onEnterPage task sets,
 * so they rely on running after it. submitTask hands the finished log to IBookLogMgr, deletes the
 * draft row and starts a new draft for the same task. submitHWLog builds and submits a separate
 * log from homework results carried in an Intent.
 */
package com.up366.logic.flipbook.logic.gjsbook.model;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.SerialTaskExecutor;
import com.up366.common.task.Task;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.flipbook.db.BookTaskLogV2;
import com.up366.logic.flipbook.logic.gjsbook.booklog.IBookLogMgr;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.List;

public class BookTaskLogHelper {
    private CatalogPage catalogPage;
    private BookTaskLogV2 log;
    private AnswerEleAttrInfo attrInfo;
    private ILogMgr logMgr;
    /**
     * Set by the onEnterPage task from the current user and passed along with each answer batch.
     */
    private int classId;
    /**
     * Static, so every helper instance and submitHWLog post to the same executor.
     */
    private static SerialTaskExecutor executor = new SerialTaskExecutor("bookTaskLogExecutor");

    /**
     * Start of the current timing span in milliseconds. It is reset whenever a span is measured,
     * so each span is counted once.
     */
    private long time;

    public BookTaskLogHelper(CatalogPage page) {
        this.catalogPage = page;
        this.onEnterPage();
    }

    public void addAnswers(final List<AnswerEleAttrInfo.AnswerJSLog> ansList) {
        // The time is taken when addAnswers is called, not when the task runs, so a delayed task
        // still uses the call time.
        final long addTime = TimeUtils.getCurrentTimeNtpInMillis();
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                attrInfo.addAnswers(catalogPage, classId, addTime, ansList);
                // The whole attrInfo is serialized again after each batch, so the stored answers
                // JSON matches it.
                log.setAnswers(JSON.toJSONString(attrInfo));
                logMgr.saveOrUpdate(log);
            }
        });
    }
    public void onEnterPage() {
        time = TimeUtils.getCurrentTimeNtpInMillis();
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                logMgr = ContextMgr.getService(ILogMgr.class);
                // The draft is keyed by the page's task id, so reopening the page resumes an
                // unsubmitted draft and its answers.
                log = logMgr.findById(BookTaskLogV2.class, catalogPage.obj.getTaskId());
                if (log == null) {
                    log = new BookTaskLogV2();
                    log.setTaskId(catalogPage.obj.getTaskId());
                    log.setBookId(catalogPage.obj.getBookId());
                    log.setAddTime(TimeUtils.getCurrentTimeNtpInMillis());
                    log.setStudyDate(TimeUtils.getCurrentTimeNtpInMillis());
                    // 初始化 attrInfo
                    attrInfo = new AnswerEleAttrInfo(catalogPage, log);
                    log.setAnswers(JSON.toJSONString(attrInfo));
                    // 存库
                    logMgr.saveOrUpdate(log);
                } else {
                    // If the stored answers parse to null, an empty AnswerEleAttrInfo parsed from
                    // {} is used, so later tasks have an object to call.
                    attrInfo = JSON.parseObject(log.getAnswers(), AnswerEleAttrInfo.class);
                    if (attrInfo == null) {
                        attrInfo = JSON.parseObject("{}", AnswerEleAttrInfo.class);
                    }
                }

                // 初始化用户信息
                UserInfo uInfo = ContextMgr.getService(IAuthMgr.class).getUserInfo();
                classId = uInfo.getClassId();
            }
        });
    }

    public void onStop() {
        // The span since the last reset is added, and time is reset at once so onPause or
        // submitTask do not count it again. For example, entering at 10 000 ms and stopping at 70
        // 000 ms adds 60 000 ms.
        final long studyTime = TimeUtils.getCurrentTimeNtpInMillis() - time;
        time = TimeUtils.getCurrentTimeNtpInMillis();

        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                // 存库
                log.addStudyTime(studyTime);
                logMgr.saveOrUpdate(log);
            }
        });
    }

    /**
     * Only restarts the span, so time between onPause and onResume is not counted.
     */
    public void onResume() {
        time = TimeUtils.getCurrentTimeNtpInMillis();
    }

    public void onPause() {
        final long studyTime = TimeUtils.getCurrentTimeNtpInMillis() - time;
        time = TimeUtils.getCurrentTimeNtpInMillis();

        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                log.addStudyTime(studyTime);
                // 存库
                logMgr.saveOrUpdate(log);
            }
        });
    }
    public void initPageEleInfo(String elementId, int elementType) {

    }

    /**
     * 递交一个作业
     *
     * @param taskNo
     * @param score
     * @param percent
     */
    public void submitTask(final String taskNo, final float score, final float percent) {
        // A negative span is replaced by 180 000 ms and reported together with the time value and
        // TimeMgr's change log.
        long studyTime = TimeUtils.getCurrentTimeNtpInMillis() - time;
        if(studyTime < 0) {
            studyTime = 180 * 1000;
            MobclickAgent.reportError(GB.getCallBack().getContext(), new IllegalStateException("用户学习时长错误:" + time + "\n"+ TimeMgr.getTimeMgrChangeLog()));
        }
        time = TimeUtils.getCurrentTimeNtpInMillis();
        final long finalStudyTime = studyTime;
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                // With no questions recorded, nothing is saved or submitted for this call and the
                // draft stays as it is.
                if (attrInfo.getQstJson().size() == 0) {
                    // 不提交无效的 submitTask
                    Logger.warn("submitTask " + log.getTaskId() + " error : QstJson().size() == 0");
                    return;
                }
                // The percent is saved into the draft row before the submission fields change.
                attrInfo.setPercent(percent);
                log.setAnswers(JSON.toJSONString(attrInfo));
                // 存库
                logMgr.saveOrUpdate(log);

                // Study time, task number, score and study date are set on the log being
                // submitted. attrInfo.init receives the updated log before it is serialized into
                // answers.
                log.addStudyTime(finalStudyTime);
                log.setTaskNo(taskNo);
                log.setScore(score);
                log.setStudyDate(TimeUtils.getCurrentTimeNtpInMillis());
                attrInfo.init(catalogPage, log);
                log.setAnswers(JSON.toJSONString(attrInfo));
                // A new guid per submission means each attempt is queued under its own key by
                // saveOneTask.
                log.setGuid(AnswerEleAttrInfo.UUID());
                ContextMgr.getService(IBookLogMgr.class).addBookTaskLog(log);
                // The draft row is deleted after the handoff, so a later findById for this task
                // finds none and starts a fresh draft.
                logMgr.delete(log);

                // The new draft exists only in memory until a later task calls saveOrUpdate on it.
                log = new BookTaskLogV2();
                log.setTaskId(catalogPage.obj.getTaskId());
                log.setBookId(catalogPage.obj.getBookId());
                log.setAddTime(TimeUtils.getCurrentTimeNtpInMillis());
                log.setStudyDate(TimeUtils.getCurrentTimeNtpInMillis());
                // 初始化 attrInfo
                attrInfo = new AnswerEleAttrInfo(catalogPage, log);
            }
        });
    }

    /**
     * Builds a log without any draft. The ids come from Intent string extras, the result JSON
     * wraps the user id with answer and mark data, and duration is stored as seconds. Score is set
     * only when getTestScore is non-null.
     */
    public static void submitHWLog(final TestResultWithBLOBs result, final Intent intent, final int duration) {
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                BookTaskLogV2 log = new BookTaskLogV2();
                AnswerEleAttrInfo attrInfo = new AnswerEleAttrInfo();
                log.setGuid(AnswerEleAttrInfo.UUID());
                log.setBookId(getData("bookId", intent));
                log.setTaskId(getData("taskId", intent));
                log.setTaskNo(getData("taskNo", intent));
                log.setStudyDate(TimeUtils.getCurrentTimeNtpInMillis());

                attrInfo.setBookId(getData("bookId", intent));
                attrInfo.setTaskId(getData("taskId", intent));
                attrInfo.setTaskNo(getData("taskNo", intent));
                attrInfo.setChapterId(getData("chapterId", intent));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("studentid", Integer.valueOf(AuthInfo.getUID()));
                JSONObject testInfo = new JSONObject();
                testInfo.put("answerdata", result.getAnswerData());
                testInfo.put("markdatao", result.getMarkDataO());
                jsonObject.put("testInfo", testInfo);
                attrInfo.setResult(jsonObject.toJSONString());
                attrInfo.setSeconds(duration);
                attrInfo.setPercent(result.getPercent());
                if(result.getTestScore() != null) {
                    attrInfo.setScore(result.getTestScore().floatValue());
                    log.setScore(result.getTestScore().floatValue());
                }
                attrInfo.setStudyDate(TimeUtils.getCurrentTimeNtpInMillis());

                log.setAnswers(JSON.toJSONString(attrInfo));
                ContextMgr.getService(IBookLogMgr.class).addBookTaskLog(log);
            }
        });
    }

    /**
     * getStringExtra returns null when the extra is missing, and that null is stored as is.
     */
    private static String getData(String name, final Intent intent) {
        return intent.getStringExtra(name);
    }
}
