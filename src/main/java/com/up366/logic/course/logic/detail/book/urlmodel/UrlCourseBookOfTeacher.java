package com.up366.logic.course.logic.detail.book.urlmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's paged book list: the books sit under the page's "list" key.
 */
public class UrlCourseBookOfTeacher {
    @JSONField(name = "list")
    private List<UrlCourseBook> urlCourseBookList = new ArrayList<>();

    public List<UrlCourseBook> getUrlCourseBookList() {
        return urlCourseBookList;
    }

    @JSONField(name = "list")
    public void setUrlCourseBookList(List<UrlCourseBook> urlCourseBookList) {
        this.urlCourseBookList = urlCourseBookList;
    }
}
