/*
 * Records finished book task logs locally and uploads queued logs to the server one at a time.
 * addBookTaskLog marks the task finished in the BookTaskWeight table, queues the log with ILogMgr
 * under its guid and triggers an upload. It then stores a history row and writes that row's log
 * data to answers.bin under the app root. submitBookTasklogV2ToServer takes one queued log, marks
 * it running and posts it. On success it marks the log complete and calls itself again, so the
 * queue drains request by request; a failed post marks the log failed and ends the chain.
 */
package com.up366.logic.flipbook.logic.gjsbook.booklog;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookTaskLogHistory;
import com.up366.logic.flipbook.db.BookTaskLogV2;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskWeight;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

import java.io.File;
import java.util.Map;

public class BookLogMgr extends BaseMgr implements IBookLogMgr {
    public BookLogMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void addBookTaskLog(BookTaskLogV2 log) {
        // The finished flag and score are written before queuing, so they do not depend on the
        // upload succeeding.
        updateTaskScoreFinished(log);
        ContextMgr.getService(ILogMgr.class).saveOneTask(log.getGuid(), log);
        submitBookTasklogV2ToServer();
        BookTaskLogHistory history = new BookTaskLogHistory(log);
        this.saveOrUpdate(history);
        byte[] logdata = history.getLogData();
        String fileName = FileHelper.getAppRootPath() + File.separator + "answers.bin";
        FileHelper.saveBinaryFileRecord(fileName, logdata);
    }

    /**
     * The new row always carries weight -1 and isFinished 1. When a row already exists, only
     * is_finished, score and update_time are updated, so its stored weight is kept. Otherwise the
     * whole new row, weight -1 included, is saved.
     */
    private void updateTaskScoreFinished(BookTaskLogV2 log) {
        BookTaskWeight bookTaskWeight = new BookTaskWeight();
        bookTaskWeight.setId(log.getTaskId());
        bookTaskWeight.setScore(log.getScore());
        bookTaskWeight.setUpdateTime(log.getStudyDate());
        bookTaskWeight.setBookId(log.getBookId());
        bookTaskWeight.setWeight(-1);
        bookTaskWeight.setIsFinished(1);
        if(this.findById(BookTaskWeight.class, log.getTaskId()) != null) {
            this.update(bookTaskWeight, "is_finished", "score", "update_time");
        }else {
            this.saveOrUpdate(bookTaskWeight);
        }
    }

    @Override
    public void submitBookTasklogV2ToServer() {
        // Uploads happen only when getUtype() returns 102; for any other user this returns before
        // anything is sent.
        if(ContextMgr.getService(IAuthMgr.class).getUserInfo().getUtype() != 102) {
            Logger.info("not student type ...");
            return;
        }
        ILogMgr logMgr = ContextMgr.getService(ILogMgr.class);
        // A null result means nothing is queued and ends the chain of calls.
        final BookTaskLogV2 log = logMgr.getOneTask(BookTaskLogV2.class);
        if(log == null) {
            Logger.debug("submit addTasksScores task run over ...");
            return;
        }
        logMgr.updateStateRunning(log.getGuid());
        HttpMgrV10.postString("addTasksScores", new RequestCommon<String>() {
            // The answers string is wrapped in brackets to form a one-element JSON array, and ut
            // is computed from that exact string, so the two posted fields must stay in step.
            String tasksJson = "[" + log.getAnswers() + "]";
            String ut = StringUtils.getUt(tasksJson, 11);
            @Override
            public void initPostParams(Map<String, String> postParams) {
                postParams.put("tasksJson", tasksJson);
                postParams.put("ut", ut);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug("submit addTasksScores log result:" + response);
                logMgr.updateStateComplate(log.getGuid());
                Logger.debug("submitTaskProgresslogNewToServer success guid : " + log.getGuid());
                // Calling again from the response handler means the next queued log is posted only
                // after this one's response arrives.
                submitBookTasklogV2ToServer();
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                // The chain stops here; sending resumes only when submitBookTasklogV2ToServer is
                // called again.
                logMgr.updateStatefailed(log.getGuid());
                Logger.warn("submit addTasksScores log error  code: " + e.getCode() + " - " + e.toString());
            }
        });
    }
}
