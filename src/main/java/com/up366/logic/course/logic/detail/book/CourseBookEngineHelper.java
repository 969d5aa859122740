/*
 * Loads a course-book task's paper, standard answer and saved student answer through
 * CourseBookPathMgr, then builds page data into the inherited prePageDatas. Answer sheets are
 * derived from that cached data, so doPrepareData must run before getAnswerSheetDatas, and
 * clearCache drops the cache.
 */
package com.up366.logic.course.logic.detail.book;

import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.logic.engine.EngineHelper;
import com.up366.logic.homework.logic.engine.page.PageBuilder;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheetBuilder;

import java.util.List;

/**
 * Builds the pages of a course-book task {bookId, taskId} from the files CourseBookPathMgr names.
 */
public class CourseBookEngineHelper extends EngineHelper<String[]> {

    /**
     * Packs the ids in the order bookId, taskId, which CourseBookPathMgr reads as ids[0] and
     * ids[1].
     */
    public void doPrepareData(String bookId, String taskId) {
        doPrepareData(new String[]{bookId, taskId});
    }

    @Override
    public void doPrepareData(String[] ids) {
        // Each call creates a new path manager for the given ids.
        CourseBookPathMgr pathMgr = new CourseBookPathMgr(ids);
        String paperData = FileHelper.getFullPathFile(pathMgr.getExcisePaperXMLPath());
        String answerData = FileHelper.getFullPathFile(pathMgr.getExciseStandardAnswerXMLPath());
        // The arguments go in the order paper, student answer, standard answer.
        prePageDatas = PageBuilder.getPageDatas(paperData, pathMgr.getDataFromStuAnswerXml(), answerData);
    }

    public List<AnswerSheet> getAnswerSheetDatas() {
        // Reads whatever the last doPrepareData left behind; after clearCache that is null.
        return AnswerSheetBuilder.getSheetDatas(prePageDatas);
    }

    public void clearCache() {
        prePageDatas = null;
    }
}
