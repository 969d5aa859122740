/*
 * Judges one similar-question answer and accumulates the totals for a practice batch. judgeTOrF
 * reads the paper, answer key and student answer from the question info held by the activity's
 * path manager. It marks them with ObjectiveJudgeHandle, stores the mark XML and a result code on
 * that info, and submits it. It then adds the counts into the shared SimilarQueData and fires the
 * callback. SimilarQueData carries the batch id, timers and running totals across questions.
 * initBatchAndTime sets the batchId and beginTime that the per-question and batch submissions
 * send, and setEndTime sets the endTime that submitBatchToServer reports.
 */
package com.up366.mobile.homework.exercise.helper;

import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.course.logic.detail.similarquestion.ICourseSimilarQueMgr;
import com.up366.logic.course.logic.detail.similarquestion.SimilarQuestionPathMgr;
import com.up366.logic.homework.logic.markservice.ObjectiveJudgeHandle;
import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.UUID;

public class SimilarQueHelper {

    public interface ISimiQueHelper {
        public void onResult();
    }

    /**
     * The work runs inside a Task handed to TaskUtils.postGlobleTask, so this method returns
     * before judging finishes. callback.onResult fires only at the end of that task, after
     * sQueData has been updated.
     */
    public void judgeTOrF(final SimilarQueData sQueData, final ISplitCallActivityBack callActivityBack, final ISimiQueHelper callback) {
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                SimilarQuestionPathMgr mgr = (SimilarQuestionPathMgr) callActivityBack.getPathMgr();
                UrlSimilarQuestionInfo info = mgr.getQuestionInfo();
                String paperData = info.getPaperData();
                String stardData = info.getAnswerData();
                String stuData = info.getStuAnswer();
                // A missing or empty student answer becomes an empty elements document, so the
                // judge still gets XML to parse and counts nothing as correct.
                if (StringUtils.isEmptyOrNull(stuData)) {
                    stuData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elements></elements>";
                }
                TestResultWithBLOBs result = ObjectiveJudgeHandle.handleObjectResult(paperData, stardData, stuData);
                // The subjective and objective mark fragments are joined, in that order, inside
                // one elements root.
                info.setMarkData("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elements>" + result.getMarkDataS() + result.getMarkDataO() + "</elements>");
                int sumNum = result.getSumNum();
                int cNum = result.getCorrectNum();
                int wrongNum = sumNum - cNum;
                // Result code from the counts: sumNum 4 and cNum 4 give wrongNum 0, so "1"; sumNum
                // 4 and cNum 2 give "3"; any other case gives "2".
                if (wrongNum == 0) {
                    info.setResultTOrF("1");
                } else if (sumNum > cNum) {
                    info.setResultTOrF("3");
                } else {
                    info.setResultTOrF("2");
                }
                // The submit runs before doOneTime is reset on the lines below, so it sends this
                // question's elapsed ticks and the next question starts again from zero.
                ContextMgr.getService(ICourseSimilarQueMgr.class).submitToServer(info, sQueData.batchId, sQueData.doOneTime);
                sQueData.sum += sumNum;
                sQueData.correctNum += cNum;
                sQueData.doOneTime = 0L;
                sQueData.qInfo = info;
                callback.onResult();
            }
        });
    }

    public String getTip(SimilarQueData similarQueData) {

        // Rate example: correctNum 3 of sum 4 gives 300.00 / 4 = 75.0. A correctNum of 0 prints
        // "0" without dividing, which also avoids 0/0 when sum is 0. The decimal separator follows
        // the default locale.
        return MessageFormat.format("你总共完成{0}道题，{1}道题正确，{2}道题错误，正确率为{3}%,确定退出？", similarQueData.sum, similarQueData.correctNum, similarQueData.getWrongNum(), (similarQueData.correctNum == 0) ? "0" : String.format(Locale.getDefault(), "%.1f", (similarQueData.correctNum * 100.00) / similarQueData.sum));
    }

    public void submitBatchToServer(SimilarQueData sQueData) {
        ContextMgr.getService(ICourseSimilarQueMgr.class).submitBatchToServer(sQueData.batchId, sQueData.doAllTime, sQueData.sum, sQueData.correctNum, sQueData.getWrongNum(), sQueData.beginTime, sQueData.endTime);
    }

    public static class SimilarQueData {

        public UrlSimilarQuestionInfo qInfo;
        public String batchId = "";
        public boolean isFirstGetQue = true;
        /**
         * Volatile tick counter driven by incTime, which rolls it back to 0 at 10.
         */
        public volatile int startTime = 0;//计数,累计10次后做题时间加1
        public long doOneTime = 0L;//单题做题时间
        public long doAllTime = 0L;//本次累计全部做题时间
        public int sum = 0;//本次累计全部题数
        public int correctNum = 0;//本次累计正确题数
        public long beginTime;//开始时间
        public long endTime;//结束时间

        /**
         * Derived on each call from the two running totals and never stored.
         */
        public int getWrongNum() {
            return sum - correctNum;
        }

        public void initBatchAndTime() {
            // Random UUID with its hyphens removed, which leaves 32 hex characters.
            batchId = UUID.randomUUID().toString().replaceAll("-", "");
            beginTime = TimeUtils.getCurrentTimeNtpInSeconds();
        }

        public void setEndTime() {
            endTime = TimeUtils.getCurrentTimeNtpInSeconds();
        }

        /**
         * Every tenth call adds 1 to both doOneTime and doAllTime. For example, 25 calls add 2 to
         * each and leave startTime at 5.
         */
        public void incTime() {
            startTime++;
            if (startTime == 10) {
                startTime = 0;//初始化
                doOneTime++;
                doAllTime++;
            }
        }

    }
}
