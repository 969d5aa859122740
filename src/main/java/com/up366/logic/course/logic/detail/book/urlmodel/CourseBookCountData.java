/*
 * Holds unit records parsed from a JSON array; getUnits returns null until parse runs, and
 * afterwards a list that is never null.
 */
package com.up366.logic.course.logic.detail.book.urlmodel;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;

public class CourseBookCountData {
    private List<UrlUnitRecord> units;

    public void parse(String json) {
        units = JSON.parseArray(json, UrlUnitRecord.class);
        if(units == null) {
            units = Collections.emptyList();
        }
    }

    public List<UrlUnitRecord> getUnits() {
        return units;
    }

}
