/*
 * Maps one row of speech_data_info: a text payload and a time string stored under an id.
 */
package com.up366.logic.flipbook.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Data a page saves under its own id (answers, recordings, speech scores).
 */
@Table(name = "speech_data_info")
public class SpeechDataInfo {
    /**
     * Primary key, so the table holds one data string per id.
     */
    @Id(column = "id")
    private String id;
    @Column(column = "data")
    private String data;
    @Column(column = "time")
    private String time;

    public SpeechDataInfo() {
    }

    public SpeechDataInfo(String id, String data, String time) {
        this.id = id;
        this.data = data;
        this.time = time;
    }

    public String getData() {
        return data;
    }
}
