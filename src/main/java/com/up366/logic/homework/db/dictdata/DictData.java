/*
 * xUtils table mapping with only a caller-set, non-generated integer key and no other columns.
 */
package com.up366.logic.homework.db.dictdata;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 其它字典项
 */
@Table(name = "dict_data")
public class DictData {
    @Id(column = "id")
    @NoAutoIncrement
    private int id;
}
