package com.up366.logic.mine.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A pushed notice. uid names its receivers: empty for everyone, else one uid or a comma list.
 */
@Table(name = "message")
public class Messages {
    @Id
    @NoAutoIncrement
    private int noticeId;
    private String uid;
    private String title;
    private String content;
    private long time;
    private int readed;

    /**
     * Fills the fields from the push payload, e.g. {"noticeId":5,"uid":"1001","title":"..",
     * "content":"..","time":1700000000000}; throws when it is no JSON object.
     */
    public void initWithJson(String json) {
        JSONObject o = JSON.parseObject(json);
        noticeId = o.getIntValue("noticeId");
        uid = o.getString("uid");
        title = o.getString("title");
        content = o.getString("content");
        time = o.getLongValue("time");
    }

    public boolean isForUser(String curUid) {
        return uid == null || uid.isEmpty() || ("," + uid + ",").contains("," + curUid + ",");
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
