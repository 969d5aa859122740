/*
 * Declares the persistent upload-task contract: JSON tasks keyed by guid are saved, fetched by
 * type, moved through wait, running, complete and failed states, and sent through addToQuene and
 * startQuene.
 */
package com.up366.logic.common.logic.log;

import com.up366.logic.common.logic.log.model.UploadLog;
import com.up366.logic.common.logic.service.IBaseMgr;

import java.util.List;

public interface ILogMgr extends IBaseMgr {

    void saveOneTask(String guid, Object obj);

    void updateOneTask(String guid, Object obj);

    <T> T getOneTask(Class<T> type);

    <T> List<T> getTaskList(Class<T> type);

    int getTasksNum();

    void updateStateWait(String guid);

    void updateStateRunning(String guid);

    void updateStateComplate(String guid);

    void updateStatefailed(String guid);

    void addToQuene(UploadLog uploadLog);

    void startQuene();
}
