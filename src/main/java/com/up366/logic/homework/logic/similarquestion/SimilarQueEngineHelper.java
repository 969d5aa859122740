/*
 * Builds the pages for one similar-question or self-practice item from the info object instead of
 * from files.
 */
package com.up366.logic.homework.logic.similarquestion;

import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.homework.logic.engine.EngineHelper;
import com.up366.logic.homework.logic.engine.page.PageBuilder;

/**
 * 同类题/自主练习的一道题: 试卷、答案、批改都在 info 中, 媒体地址相对于 pathPrefix
 */
public class SimilarQueEngineHelper extends EngineHelper<UrlSimilarQuestionInfo> {

    @Override
    public void doPrepareData(UrlSimilarQuestionInfo info) {
        // Media URLs in the paper are prefixed with the info's path prefix before the pages are
        // built.
        prePageDatas = PageBuilder.getPageDatas(prefixMediaUrl(info.getPaperData(), info.getPathPrefix()),
                info.getStuAnswer(), info.getAnswerData(), info.getMarkData());
    }
}
