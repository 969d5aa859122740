/*
 * Keeps the stage, grade, subject, and question-type dictionaries in local tables.
 * loadDictDataFromServer issues four separate requests, and each response replaces its own table
 * wholesale. Only the subject reload notifies listeners through the event bus, and getSubjectList
 * reads the stored subjects back.
 */
package com.up366.logic.homework.logic.dictdata;

import com.alibaba.fastjson.JSON;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.DictDataUpdate;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.homework.db.dictdata.GradeInfo;
import com.up366.logic.homework.db.dictdata.QuestionType;
import com.up366.logic.homework.db.dictdata.StageInfo;
import com.up366.logic.homework.db.dictdata.SubjectInfo;

import java.util.List;

public class DictDataMgr extends BaseMgr implements IDictDataMgr {

    public DictDataMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public List<SubjectInfo> getSubjectList() {
        return findAll(SubjectInfo.class);
    }

    @Override
    public void loadDictDataFromServer() {
        // A dictType of 0 means no event is posted after that table is replaced.
        load("getDictOfStageV10", StageInfo.class, 0);
        load("getDictOfGradeV10", GradeInfo.class, 0);
        load("getDictOfSubjectV10", SubjectInfo.class, DictDataUpdate.SUBJECT);
        load("getDictOfQuestionTypeV10", QuestionType.class, 0);
    }

    /**
     * key names the server call, and type is the row class the response is parsed into and the
     * table that is cleared.
     */
    private void load(String key, final Class<?> type, final int dictType) {
        HttpMgrV10.getString(key, new RequestCommon<String>() {
            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Parsing comes before deleteAll, so an exception from parseArray leaves the old
                // rows in place.
                List<?> rows = JSON.parseArray(response, type);
                deleteAll(type);
                saveOrUpdateAll(rows);
                if (dictType != 0)
                    EventBusUtils.post(new DictDataUpdate(dictType));
                return null;
            }
        });
    }
}
