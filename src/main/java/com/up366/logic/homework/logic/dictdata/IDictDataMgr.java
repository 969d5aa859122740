/*
 * Serves the stored subject list; loadDictDataFromServer refreshes the dictionaries from the
 * server, after which getSubjectList can return different subjects.
 */
package com.up366.logic.homework.logic.dictdata;

import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.homework.db.dictdata.SubjectInfo;

import java.util.List;

/**
 * 学段、年级、学科、题型字典
 */
public interface IDictDataMgr extends IBaseMgr {

    List<SubjectInfo> getSubjectList();

    /**
     * 从服务器更新字典, 学科更新后发出 DictDataUpdate(SUBJECT)
     */
    void loadDictDataFromServer();
}
