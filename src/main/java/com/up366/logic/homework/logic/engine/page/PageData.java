/*
 * Holds one page's type, title, and top question, plus the sub-question and media lists that
 * PageBuilder fills. Only code in this package can set the type, top question, and title; the
 * lists are final and handed out directly, so callers add to them in place.
 */
package com.up366.logic.homework.logic.engine.page;

import com.up366.logic.homework.logic.engine.media.base.BaseMediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页: 单题(type 为题型)、组合题(-1, 题干+小题)、大题标题页(-2, 无题干)
 */
public class PageData {
    private int type;
    private String title;
    private QuestionDTO topData;
    private final List<QuestionDTO> bottomDatas = new ArrayList<>();
    private final List<BaseMediaData> mediaDatas = new ArrayList<>();

    /**
     * The no-argument constructor leaves type 0, with no top question and no title.
     */
    public PageData() {
    }

    PageData(int type, QuestionDTO topData) {
        this.type = type;
        this.topData = topData;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public QuestionDTO getTopData() {
        return topData;
    }

    public List<QuestionDTO> getBottomDatas() {
        return bottomDatas;
    }

    public List<BaseMediaData> getMediaDatas() {
        return mediaDatas;
    }
}
