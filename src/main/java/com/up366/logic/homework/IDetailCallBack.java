/*
 * Two callbacks: one receives the page list, the other the answer-card cells.
 */
package com.up366.logic.homework;

import com.up366.logic.homework.logic.engine.page.PageData;

import java.util.List;

/**
 * 答题页加载结果回调(主线程)
 */
public interface IDetailCallBack {
    void showPages(List<PageData> pageDatas);

    void initAnswerSheet(List<AnswerCardData> sheetDatas);
}
