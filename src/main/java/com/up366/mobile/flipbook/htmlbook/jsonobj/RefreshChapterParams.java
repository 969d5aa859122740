package com.up366.mobile.flipbook.htmlbook.jsonobj;

import com.alibaba.fastjson.JSONObject;
import com.up366.logic.flipbook.db.BookInfo;

/**
 * The argument of the catalog's EVT_REFRESH_CHAPTER: where the book was last studied, with the
 * keys of getLatestStudyInfo.
 */
public class RefreshChapterParams {
    private final JSONObject json = new JSONObject(true);

    public RefreshChapterParams(BookInfo book) {
        json.put("fullPageName", book.getShortSchedule());
        json.put("chapterId", book.getChapterId());
        json.put("pageId", book.getPageId());
        json.put("bookId", book.getBookId());
        json.put("chapterStudyTaskNum", book.getChapterStudyTaskNum());
    }

    public String toJSONStr() {
        return json.toJSONString();
    }
}
