package com.up366.logic.flipbook.db;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.logic.log.model.UploadLog;

import java.nio.charset.StandardCharsets;

/**
 * A copy of every answer record handed to the upload queue, kept in the database and appended to
 * answers.bin as one line: add time, kind, JSON.
 */
@Table(name = "book_task_log_history")
public class BookTaskLogHistory {
    @Id(column = "guid")
    private String guid;
    @Column(column = "kind")
    private String kind;
    @Column(column = "data")
    private String data;
    @Column(column = "add_time")
    private long addTime;

    public BookTaskLogHistory(BookTaskLogV2 log) {
        this(log.getGuid(), "book_task", JSON.toJSONString(log));
    }

    public BookTaskLogHistory(UploadLog log) {
        this(log.getGuid(), log.getConfigUrl(), JSON.toJSONString(log));
    }

    private BookTaskLogHistory(String guid, String kind, String data) {
        this.guid = guid;
        this.kind = kind;
        this.data = data;
        this.addTime = TimeUtils.getCurrentTimeInMillSeconds();
    }

    public byte[] getLogData() {
        return (addTime + "\t" + kind + "\t" + data + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
