/*
 * xUtils entity for question_type with an externally set id and a name. DictDataMgr clears this
 * table and saves the parsed getDictOfQuestionTypeV10 list, without posting any update event.
 */
package com.up366.logic.homework.db.dictdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 题型字典
 */
@Table(name = "question_type")
public class QuestionType {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;

    @Column(column = "name")
    private String name;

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
}
