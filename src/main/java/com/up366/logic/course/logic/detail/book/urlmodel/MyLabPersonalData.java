/*
 * Parses a JSON object into five UrlMyLabRecord fields, one looked up per key. A missing key
 * yields an empty record instead of null, so callers can read every field without null checks.
 */
package com.up366.logic.course.logic.detail.book.urlmodel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * One student's MyLab records, one per category under the keys MyLabData uses. After parse() every
 * record is non-null.
 */
public class MyLabPersonalData {
    public UrlMyLabRecord total;
    public UrlMyLabRecord listen;
    public UrlMyLabRecord reading;
    public UrlMyLabRecord vocabulary;
    public UrlMyLabRecord grammarg;

    public void parse(String json) {
        // json must parse to an object; if the result is null, the containsKey call below fails.
        JSONObject object = JSON.parseObject(json);
        // Uses the "total" key when it is present and falls back to "-1" otherwise, so
        // {"-1":{...}} still fills total.
        total = record(object, object.containsKey("total") ? "total" : "-1");
        listen = record(object, "008");
        reading = record(object, "010");
        vocabulary = record(object, "014");
        grammarg = record(object, "009");
    }

    private static UrlMyLabRecord record(JSONObject object, String key) {
        // getObject converts the entry under the key into a UrlMyLabRecord.
        UrlMyLabRecord record = object.getObject(key, UrlMyLabRecord.class);
        return record == null ? new UrlMyLabRecord() : record;
    }
}
