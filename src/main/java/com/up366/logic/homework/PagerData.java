/*
 * Wraps one PageData and derives from it the view layout, the JSON for the shared question page,
 * and the question id.
 */
package com.up366.logic.homework;

import com.alibaba.fastjson.JSONObject;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.page.QuestionDTO;

/**
 * 一页答题页的显示数据: 视频(1)、题干(2)、小题(4)
 */
public class PagerData {
    public static final String PAGE_URL = "file:///android_asset/hw/question.html";

    private final PageData pageData;

    public PagerData(PageData pageData) {
        this.pageData = pageData;
    }

    public PageData getPageData() {
        return pageData;
    }

    /**
     * Bit 2 is always set. For example, a page with media but no sub-questions gives 2|1 = 3, and
     * a page with both gives 2|1|4 = 7.
     */
    public int getViewState() {
        int state = 2;
        if (pageData.getMediaDatas().size() > 0)
            state |= 1;
        if (pageData.getBottomDatas().size() > 0)
            state |= 4;
        return state;
    }

    /**
     * 题干所占高度比例
     */
    public float getT_b() {
        return pageData.getBottomDatas().size() > 0 ? 0.4f : 1f;
    }

    public String getQuestionJson() {
        QuestionDTO top = pageData.getTopData();
        if (top != null)
            return top.getJson();
        // Pages without a top question, such as section title pages, get a minimal JSON made of
        // their page type and title.
        JSONObject section = new JSONObject();
        section.put("type", pageData.getType());
        section.put("content", pageData.getTitle());
        return section.toJSONString();
    }

    public String getTopUrl() {
        return PAGE_URL;
    }

    public String getQuestionId() {
        QuestionDTO top = pageData.getTopData();
        return top == null ? null : top.getQuestion().getQuestionId();
    }

    /**
     * Needs a page with a top question; getTopData is null on section title pages.
     */
    public void updateStuAnswer(String answer) {
        pageData.getTopData().updateStuAnswer(answer);
    }
}
