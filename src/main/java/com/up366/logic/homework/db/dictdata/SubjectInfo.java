/*
 * xUtils entity for subject_info holding an externally assigned id, a name, and a stageid. Of the
 * four tables DictDataMgr loads, this is the one followed by a DictDataUpdate event once its rows
 * are replaced, and getSubjectList returns all of its stored rows.
 */
package com.up366.logic.homework.db.dictdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 学科字典
 */
@Table(name = "subject_info")
public class SubjectInfo {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;

    @Column(column = "name")
    private String name;

    @Column(column = "stageid")
    private int stageid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStageid() {
        return stageid;
    }

    public void setStageid(int stageid) {
        this.stageid = stageid;
    }
}
