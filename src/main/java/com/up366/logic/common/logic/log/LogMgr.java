/*
 * Keeps a database-backed queue of upload tasks in the common_log table and sends them over HTTP
 * one at a time. Each task is stored as JSON with its class simple name, a guid, a flag, a try
 * count and timestamps. addToQuene stores a task and calls startQuene, which picks the eligible
 * row with the fewest tries, marks it waiting and then running, and posts it. Success deletes the
 * row and moves on to the next task; failure marks the row failed and ends the chain. The state
 * setters post LogUploadEvent so other code can react to each outcome.
 */
package com.up366.logic.common.logic.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.LogUploadEvent;
import com.up366.logic.common.logic.log.model.CommonLog;
import com.up366.logic.common.logic.log.model.UploadLog;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookTaskLogHistory;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class    LogMgr extends BaseMgr implements ILogMgr {

    public LogMgr(MgrFactory factory) {
        super(factory);
    }


    public void saveOneTask(String guid, Object obj) {

        CommonLog log = new CommonLog();
        log.setGuid(guid);
        log.setAddTime(TimeUtils.getCurrentTimeInSeconds());
        log.setUpdateTime(TimeUtils.getCurrentTimeInSeconds());
        // Flag 0 marks a new task, which getOneTask can pick at once because it accepts any flag
        // below 1.
        log.setFlag(0);
        // The simple name is what getOneTask and getTaskList match on, so two classes that share a
        // simple name also share rows.
        log.setClassName(obj.getClass().getSimpleName());
        log.setInfo(JSON.toJSONString(obj));
        //如果有guid重复，则不插入
        if (count(Selector.from(CommonLog.class).where("guid", "=", guid)) == 0) {
            // An existing guid is left alone so its flag and try_count are kept; saveOrUpdate on
            // its own would reset them to those of a fresh task.
            saveOrUpdate(log);
        } else {
            Logger.warn("guid : " + guid + " is duplicate ...");
        }
    }

    @Override
    public void updateOneTask(String guid, Object obj) {
        CommonLog log = new CommonLog();
        log.setGuid(guid);
        log.setInfo(JSON.toJSONString(obj));
        // Only the info column is written, so flag, tries and timestamps keep their values; the
        // row is matched by guid as its id.
        update(log, "info");
    }

    @Override
    public synchronized <T> T getOneTask(Class<T> clazz) {
        // count already catches DbException and returns 0, so this catch sees only runtime
        // failures, which make the method return null.
        try {
            int count = count(Selector.from(CommonLog.class));
            Logger.info("task " + clazz.getSimpleName() + " count " + count);
        } catch (Exception e) {
            Logger.warn(e.getMessage(), e);
            return null;
        }
        Class c = CommonLog.class;
        // Rows left waiting or running for more than 60 seconds count as stalled and become
        // eligible again. For example, at now = 1000 the cutoff is 940, so a running row updated
        // at 930 is picked and one updated at 950 is not.
        int time = TimeUtils.getCurrentTimeInSeconds() - 60;
        String className = clazz.getSimpleName();
        // Eligible rows are new (flag below 1), stalled waiting or running (flag 1 or 2), or
        // failed (flag above 3), with fewer than 100 tries; the least-tried row comes first. Rows
        // with flag 3 are never picked.
        List<CommonLog> list = execute(c,
                "select * from common_log where class_name = '" + className
                + "' and ( ( flag < 1 ) or ((flag = 1 or flag = 2) and update_time < " + time
                + " ) or ( flag > 3)) and try_count < 100 order by try_count limit 0, 1");
        Object o = null;
        if (list != null && list.size() > 0) {
            o = JSON.parseObject(list.get(0).getInfo(), clazz);
            // The row is marked waiting while still inside this synchronized method, so a second
            // caller cannot pick it within the next 60 seconds.
            updateStateWait(list.get(0).getGuid());
        }
        return (T) o;
    }

    /**
     * Uses the same eligibility filter as getOneTask but returns every match in try_count order
     * and changes no flags, so the returned tasks can still be picked by getOneTask.
     */
    @Override
    public synchronized <T> List<T> getTaskList(Class<T> clazz) {
        List<T> resultList = new ArrayList<>();
        try {
            int count = count(Selector.from(CommonLog.class));
            Logger.info("task " + clazz.getSimpleName() + " count " + count);
        } catch (Exception e) {
            Logger.warn(e.getMessage(), e);
            return resultList;
        }
        Class c = CommonLog.class;
        int time = TimeUtils.getCurrentTimeInSeconds() - 60;
        String className = clazz.getSimpleName();
        List<CommonLog> list = execute(c,
                "select * from common_log where class_name = '" + className
                + "' and ( ( flag < 1 ) or ((flag = 1 or flag = 2) and update_time < " + time
                + " ) or ( flag > 3)) and try_count < 100 order by try_count");
        if (list != null && list.size() > 0) {
            for (CommonLog obj : list) {
                resultList.add(JSON.parseObject(obj.getInfo(), clazz));
            }
        }
        return resultList;
    }

    @Override
    public int getTasksNum() {
        int n = 0;
        try {
            // Counts HomeworkLog rows in any state other than flag 3, including rows past the
            // 100-try limit; the result stays 0 if counting throws.
            n = count(Selector.from(CommonLog.class).where("flag", "!=", 3).and("class_name", "=", "HomeworkLog"));
        } catch (Exception e) {
            Logger.warn(e.getMessage(), e);
        }
        return n;
    }

    @Override
    public void updateStateWait(String guid) {
        // The entity is built rather than loaded, so only flag and update_time are written; the
        // fresh timestamp starts the 60-second stall window.
        CommonLog log = new CommonLog();
        log.setGuid(guid);
        log.setUpdateTime(TimeUtils.getCurrentTimeInSeconds());
        log.setFlag(1);
        update(log, "flag","update_time");
    }

    @Override
    public void updateStateRunning(String guid) {
        // An existing row for guid is required, because the result is used without a null check.
        CommonLog log = findById(CommonLog.class, guid);
        log.setTryCount(log.getTryCount() + 1);
        log.setFlag(2);
        log.setUpdateTime(TimeUtils.getCurrentTimeInSeconds());
        update(log, "flag", "try_count", "update_time");
    }

    @Override
    public void updateStateComplate(String guid) {
        // Completion deletes the row instead of setting a flag; event code 0 reports success.
        deleteById(CommonLog.class, guid);
        EventBusUtils.post(new LogUploadEvent(guid, 0));
    }

    @Override
    public void updateStatefailed(String guid) {
        CommonLog log = findById(CommonLog.class, guid);
        // A failed attempt adds one try here and one more in updateStateRunning, so a task that
        // always fails moves 0, 2, 4 and so on, and is picked at most 50 times before it reaches
        // 100.
        log.setTryCount(log.getTryCount() + 1);
        log.setUpdateTime(TimeUtils.getCurrentTimeInSeconds());
        // Flag 4 is above 3, so the row can be picked again on the next call to getOneTask.
        log.setFlag(4);
        try {
            // A failed write is only logged, so the -1 event below is still posted.
            update(log, "flag", "try_count", "update_time");
        }catch (Exception e){
            Logger.warn(e.getMessage());
        }
        EventBusUtils.post(new LogUploadEvent(guid, -1));
    }


    public void addToQuene(final UploadLog uploadLog) {
        // Nothing is stored unless the user is logged in and the user type is 102.
        if (!AuthInfo.isAuth()) {
            Logger.warn("未登录 submitTask(String taskId, String taskNo, float score)");
            return;
        }

        if(ContextMgr.getService(IAuthMgr.class).getUserInfo().getUtype()!=102){
            Logger.info("not student type ...");
            return;
        }

        // The task is saved through the registered ILogMgr service. startQuene runs straight
        // after, so the new task is sent if it is the least-tried eligible row.
        ContextMgr.getService(ILogMgr.class).saveOneTask(uploadLog.getGuid(), uploadLog);
        startQuene();
        //添加做题记录
        BookTaskLogHistory bookTaskLogHistory = new BookTaskLogHistory(uploadLog);
        saveOrUpdate(bookTaskLogHistory);
        byte[] logdata = bookTaskLogHistory.getLogData();
        String fileName = FileHelper.getAppRootPath() + File.separator + "answers.bin";
        FileHelper.saveBinaryFileRecord(fileName, logdata);
    }

    public void startQuene() {

        // getOneTask has already marked this row waiting; updateStateRunning then sets flag 2 and
        // counts the try before the request goes out.
        final UploadLog log = getOneTask(UploadLog.class);
        if (log == null) {
            Logger.debug("startQuene upload task run over ...");
            return;
        }
        updateStateRunning(log.getGuid());
        RequestCommon<String> requestParam = new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                // Query parameters come from the task's params JSON, and every value must be a
                // JSON string because each one is cast to String.
                JSONObject jsonObject = JSON.parseObject(log.getParams());
                if (jsonObject == null) {
                    return;
                }
                for (Map.Entry<String, Object> entrySet : jsonObject.entrySet()) {
                    params.put(entrySet.getKey(), (String) entrySet.getValue());
                }
            }

            @Override
            public void initPostParams(Map<String, String> postParams) {
                JSONObject jsonObject = JSON.parseObject(log.getPostParams());
                if (jsonObject == null) {
                    return;
                }
                for (Map.Entry<String, Object> entrySet : jsonObject.entrySet()) {
                    // Post values may be any JSON type; String.valueOf turns, for example, 5 into
                    // "5".
                    postParams.put(entrySet.getKey(), String.valueOf(entrySet.getValue()));
                }
            }

            @Override
            public String hanleResponse(ErrInfo err, String arg1) {
                Logger.debug("startQuene upload log result:" + arg1);
                // Any call here counts as success: the row is deleted and the next task is
                // started, so uploads run back to back until getOneTask finds none.
                LogMgr.this.updateStateComplate(log.getGuid());
                Logger.debug("startQuene upload success guid : " + log.getGuid());
                LogMgr.this.startQuene();

                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo err) {
                // startQuene is not called on failure, so the chain stops here until the next
                // addToQuene or startQuene call.
                LogMgr.this.updateStatefailed(log.getGuid());
                Logger.warn("startQuene upload log error  code: " + err.getCode() + " - " + err.toString());
            }
        };
        requestParam.setMethod(1);
        // The request goes to the URL stored with the task, and the callbacks above run when a
        // response or an error arrives.
        HttpMgrV10.postString(log.getConfigUrl(), requestParam);
    }

}
