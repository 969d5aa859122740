/*
 * Maps wrong_reason to an entity holding only an id that is supplied rather than auto-incremented.
 */
package com.up366.logic.homework.db.wrongnote;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 错因
 */
@Table(name = "wrong_reason")
public class WrongReason {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;
}
