/*
 * Declares the wn_knowledge table with one integer key that xUtils does not auto-generate.
 */
package com.up366.logic.homework.db.wrongnote;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 错题知识点
 */
@Table(name = "wn_knowledge")
public class WnKnowledge {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;
}
