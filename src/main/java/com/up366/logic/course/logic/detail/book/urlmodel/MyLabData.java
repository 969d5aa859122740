/*
 * Splits one JSON object into five lists of lab records, one per category key, and replaces any
 * list that comes back null with an empty list so callers can iterate all five without null
 * checks.
 */
package com.up366.logic.course.logic.detail.book.urlmodel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class MyLabData {
    public List<UrlMyLabRecord> listListen;
    public List<UrlMyLabRecord> listReading;
    public List<UrlMyLabRecord> listVocabulary;
    public List<UrlMyLabRecord> listGrammarG;
    public List<UrlMyLabRecord> listTotal;

    public void parse(String json) {
        JSONObject object = JSON.parseObject(json);
        // A key missing from the object gives a null string, which parseArray turns into a null
        // list; the checks below handle that.
        listListen = JSON.parseArray(object.getString("008"), UrlMyLabRecord.class);
        listReading = JSON.parseArray(object.getString("010"), UrlMyLabRecord.class);
        listVocabulary = JSON.parseArray(object.getString("014"), UrlMyLabRecord.class);
        listGrammarG = JSON.parseArray(object.getString("009"), UrlMyLabRecord.class);
        // The total list prefers the key total and falls back to the key -1 only when total is
        // absent.
        if(object.containsKey("total")) {
            listTotal = JSON.parseArray(object.getString("total"), UrlMyLabRecord.class);
        } else {
            listTotal = JSON.parseArray(object.getString("-1"), UrlMyLabRecord.class);
        }
        if(listReading == null) {
            listReading = Collections.emptyList();
        }
        if(listVocabulary == null) {
            listVocabulary = Collections.emptyList();
        }
        if(listListen == null) {
            listListen = Collections.emptyList();
        }
        if(listGrammarG == null) {
            listGrammarG = Collections.emptyList();
        }
        if(listTotal == null) {
            listTotal = Collections.emptyList();
        }
    }
}
