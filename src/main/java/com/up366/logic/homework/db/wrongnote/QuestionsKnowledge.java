/*
 * xUtils table declaration with only a non-generated integer id; it maps no other columns.
 */
package com.up366.logic.homework.db.wrongnote;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 题目知识点
 */
@Table(name = "questions_knowledge")
public class QuestionsKnowledge {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;
}
