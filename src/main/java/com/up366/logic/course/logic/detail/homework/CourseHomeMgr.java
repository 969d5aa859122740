/*
 * Keeps the device's homework tables in step with the course server for students and teachers, and
 * sends student work back up. List loads merge server rows into the local homework table, and SQL
 * queries then split that table into current and past lists for display; teacher calls publish,
 * edit and grade homework and track which students may be urged again. Student submissions, test
 * starts and media logs are stored as tasks in the ILogMgr service and sent one task at a time,
 * with a successful send starting the next. A submission first uploads every local picture or
 * recording named in its answer XML, rewrites those paths to the returned URLs, and only then
 * posts the answer data. loadPages builds ordered pages and numbered answer-sheet cards on the
 * caller's thread and hands both to the main thread.
 */
package com.up366.logic.course.logic.detail.homework;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.download.DownloadInfo;
import com.up366.common.download.DownloadMgr;
import com.up366.common.exception.NetException;
import com.up366.common.file.FileUplaodMgr;
import com.up366.common.file.FileUploadRequestFaceBack;
import com.up366.common.file.StorageObject;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.config.GbConfig;
import com.up366.logic.common.event_bus.CommonEvent;
import com.up366.logic.common.event_bus.HwsUpdateEvent;
import com.up366.logic.common.event_bus.UploadEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.logic.common.utils.PagerUtil;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.Wav2mp3Util;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.course.db.urge.UrgedUserInfoActMapper;
import com.up366.logic.course.db.urge.UrgedUserInfoHwMapper;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.detail.hwpreview.UrlHwPreviewData;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.homework.AnswerCardData;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.homework.HomeworkEngineHelper;
import com.up366.logic.homework.logic.homework.model.HomeworkLog;
import com.up366.logic.homework.logic.homework.model.HomeworkTestStartLog;
import com.up366.logic.homework.logic.homework.model.UrlAnswerDataOfTest;
import com.up366.logic.homework.logic.mediastat.MediaLog;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheetBuilder;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.logic.homework.logic.utils.XmlUtils;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

/**
 * Database helpers such as findAll, update, saveOrUpdate, execute and deleteById come from
 * BaseMgr. Every network call goes through HttpMgrV10 with a RequestCommon: the overrides fill the
 * request in initParams or initPostParams, parse and store data in hanleResponse, and report to
 * callers in onResponse or onErrorResponse.
 */
public class CourseHomeMgr extends BaseMgr implements ICourseHomeMgr {

    /**
     * Matches one <url> element whose text holds no '<'. collectImageUpload uses it to find
     * picture paths in the answer XML: a match such as <url>/sdcard/a.jpg</url> yields the text
     * /sdcard/a.jpg.
     */
    private final String picRex = "<url>[^<]*</url>";
    /**
     * Same pattern for recordings, matching <answer_url> elements; collectRecordUpload reads it.
     */
    private final String recordRex = "<answer_url>[^<]*</answer_url>";
    /**
     * Attachment list shared by every upload run. uploadToServer clears it and the two collect
     * methods fill it, so building it must not overlap between tasks; the synchronized
     * uploadToServer provides that.
     */
    final ImagesUpload upload = new ImagesUpload();
    /**
     * Holds the attachment most recently created by a collect method; each new match replaces it
     * just before it is added to upload's list.
     */
    ImageAttachInfo attachInfo=null;
    /**
     * Task store for submissions, test starts and media logs, taken from ContextMgr in the
     * constructor.
     */
    private ILogMgr logMgr;

    public CourseHomeMgr(MgrFactory factory) {
        super(factory);
        logMgr = ContextMgr.getService(ILogMgr.class);
    }

    /**
     * Fetches the default page of the course's homework for the given test status and merges it
     * into the local table, then posts HwsUpdateEvent so lists can reload from the database. On a
     * network error only the event is posted, carrying the error code.
     */
    @Override
    public void loadCourseHomeList(final String courseId, final int status, final String lableId) {
        HttpMgrV10.getString("getCourseHomeworkList", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("courseId", courseId);
                params.put("testStatus", status + "");
                PagerUtil.defaultPage(params);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug(" get list of homework " + response);
                String data = PagerUtil.parse(response, "getCourseHomeworkList");
                List<UrlCourseHomework> homeworkList = JSON.parseArray(data, UrlCourseHomework.class);
                List<Homework> wHomeworks = new ArrayList<>();
                for (UrlCourseHomework h : homeworkList) {
                    wHomeworks.add(h.getCourseHomework());
                }
                // Local rows of this course are loaded once. Each row that a server row matches is
                // removed from this list, so whatever remains afterwards is homework the server
                // did not return.
                List<Homework> localHomes = findAll(Selector.from(Homework.class).where("course_id", "=", courseId));
                if (localHomes == null) {
                    localHomes = new ArrayList<>();
                }
                for (Homework webHomework : wHomeworks) {
                    Homework lHomework = null;
                    for (Homework h : localHomes) {
                        if (h.getHomeworkId().equals(webHomework.getHomeworkId())) {
                            lHomework = h;
                            break;
                        }
                    }
                    // A homework not yet stored locally is saved exactly as the server sent it.
                    if (lHomework == null) {
                        saveOrUpdate(webHomework);
                    } else {
                        localHomes.remove(lHomework);
                        // Merge rule: while the server says the work is not yet submitted, a local
                        // uploading or upload-failed state and its submit time are kept, so a
                        // submission still on this device is not shown as unsubmitted.
                        int localStatus = lHomework.getStatus();
                        if (webHomework.getStatus() < Homework.HAS_SUBMIT) {
                            switch (localStatus){
                                case Homework.UPLOAD_FAILED:
                                case Homework.UPLOADING:
                                    webHomework.setStatus(localStatus);
                                    webHomework.setSubmitTime(lHomework.getSubmitTime());
                                    break;
                                // A started homework keeps its local answer file and stay time;
                                // only the columns named in the update below are refreshed.
                                case Homework.HAS_START:
                                break;
                                // Any other local state keeps nothing: the stay time is written
                                // back as zero and the stored answer file is deleted, so neither
                                // earlier time nor earlier answers stay on the device.
                                default:
                                    webHomework.setStayTime(0);
                                    FileHelper.deleteFile(HwFileUtils.getHomeStuAnswerPath(webHomework.getHomeworkId()));
                                    updateHWStayTime(webHomework);
                                    break;
                            }
                            // Only the named columns are written; the other local columns of the
                            // row keep their stored values.
                            update(webHomework, "status", "submit_time","end_time", "begin_time");
                        } else {
                            // Once the server has the submission its status wins, except that a
                            // local UPLOAD_SUCCESS is kept rather than set back to HAS_SUBMIT.
                            if (localStatus == Homework.UPLOAD_SUCCESS && webHomework.getStatus() == Homework.HAS_SUBMIT) {
                                webHomework.setStatus(Homework.UPLOAD_SUCCESS);
                            }
                            update(webHomework, "status","end_time", "begin_time");
                            // Submitted, uploaded or marked homework then fetches its stored
                            // answers and marks from the server.
                            downFinishAnswerData(webHomework);
                        }
                    }
                }
                // Only a refresh with status 0 prunes. A local homework the server no longer lists
                // is deleted when the local table still counts it as current; one that locally
                // looks submitted, closed or expired is kept.
                if(localHomes.size() > 0 && status == 0){
                    for(Homework hw: localHomes){
                        if (!isFinishedHomework(hw.getHomeworkId())){
                            deleteById(Homework.class, hw.getHomeworkId());
                        }
                    }
                }
                // Records the refresh time under lableId before the event tells listeners to
                // reload.
                RefreshViewUtil.updateRefreshTimeByLabel(lableId);
                EventBusUtils.post(new HwsUpdateEvent(status,e.getCode(),e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new HwsUpdateEvent(status,error.getCode(),error.getInfo()));
            }
        });
    }

    /**
     * Returns true when no undeleted row with this id has status below 2, paper_status below 3 and
     * an end time not yet passed. These are the same conditions that define type 0 in
     * getHWListFormDBByStatus. A null result from execute also counts as no row.
     */
    private boolean isFinishedHomework(String homeworkId){
        Class<Homework> c = Homework.class;
        String sql = "SELECT h.*  from homework h  where ifdeleted = 0 and   status < 2 and paper_status < 3 and end_time >= "+getTime()
                    +" and homework_id = "+ sqlString(homeworkId);
        List<Homework> hwList = execute(c, sql);
        return hwList == null || hwList.size() == 0;

    }

    /**
     * Builds a quoted SQL literal by doubling each single quote, so it's becomes 'it''s'. Null
     * becomes the bare keyword NULL, and in SQL a comparison with NULL is never true, so such a
     * where clause matches no rows.
     */
    private static String sqlString(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Type 0 selects current homework (status below 2, paper_status below 3, end time not yet
     * passed), newest begin time first. Any other type selects the complement, newest created
     * first. For example, a row with status 1, paper_status 2 and a future end time is type 0, and
     * raising its status to 2 moves it to the other list. Rows flagged by deleteHomework are
     * excluded.
     */
    @Override
    public List<Homework> getHWListFormDBByStatus(final String courseId, int type) {
        String statusStr = type == 0 ? " status < 2 and paper_status < 3 and end_time >= "+getTime() : " (status >= 2 or paper_status =3 or end_time < "+getTime()+")";
        String s = type == 0 ? " order by begin_time desc " : " order by create_time desc ";
        Class<Homework> c = Homework.class;
        String sql = "SELECT h.*  from homework h  where ifdeleted = 0 and  "+statusStr+" and course_id = "+ sqlString(courseId) + s;
        List<Homework> hwList = execute(c, sql);
        // Download states are filled in before the null check; initHWStatus itself returns at once
        // on null, and a null query result is then returned as an empty list.
        initHWStatus(hwList);
        if (hwList == null){
            hwList = Collections.emptyList();
        }
        return hwList;
    }

    /**
     * Teacher lists by paper_status. Type 1 takes rows with paper_status 1, the value
     * canclePublishCourseHome writes. Type 2 takes paper_status 2, the value publishCourseHome
     * writes, whose end time is still ahead. Type 3 takes every other paper_status whose end time
     * has passed. These compare end_time with the unquoted NTP millis rather than with getTime.
     */
    @Override
    public List<Homework> getTeacherHWListFormDBByStatus(final String courseId, int type) {
        String statusStr = "";
        String orderBy = "";
        switch (type){
            case 1:
                statusStr = " paper_status = 1 ";
                orderBy = " order by create_time desc ";
                break;
            case 2:
                statusStr = " paper_status = 2 and end_time > "+TimeUtils.getCurrentTimeNtpInMillis();
                orderBy = " order by publish_time desc ";

                break;
            case 3:
                statusStr = " paper_status != 1 and end_time < "+TimeUtils.getCurrentTimeNtpInMillis();
                orderBy = " order by end_time desc ";
                break;
        }
        Class<Homework> c = Homework.class;
        String sql = "SELECT h.*  from homework h  where ifdeleted = 0 and  "+statusStr+" and course_id = "+ sqlString(courseId) + orderBy;
        List<Homework> hwList = execute(c, sql);
        initHWStatus(hwList);
        if (hwList == null){
            hwList = Collections.emptyList();
        }
        return hwList;
    }



    /**
     * Counts rows meeting the same current conditions as type 0 of getHWListFormDBByStatus,
     * without computing download state.
     */
    @Override
    public int getCurentHWListCount(final String courseId) {
        Class<Homework> c = Homework.class;
        String statusStr = " status < 2 and paper_status < 3 and end_time >= "+getTime();
        String sql = "SELECT h.*  from homework h  where ifdeleted = 0 and  "+statusStr+" and course_id = "+ sqlString(courseId);
        return execute(c, sql).size();
    }


    /**
     * Sets each homework's in-memory download state: STAT_SUCCESS when its homework directory
     * exists, otherwise STAT_WAIT if DownloadMgr has it waiting, else STAT_NOT_DOWN. This method
     * writes nothing to the database.
     */
    private void initHWStatus(List<Homework> hwList) {
        if (hwList == null || hwList.size() == 0)
            return;
        for(Homework hwInfo:hwList){
            if (FileHelper.isCheckFileExists(HwFileUtils.getHomeworkDir(hwInfo.getHomeworkId()))){
                hwInfo.setDownstate(DownloadInfo.STAT_SUCCESS);
            }else {
                boolean checkWait = DownloadMgr.checkWaitingDownload(hwInfo.getHomeworkId());
                if(checkWait){
                    hwInfo.setDownstate(DownloadInfo.STAT_WAIT);
                }else {
                    hwInfo.setDownstate(DownloadInfo.STAT_NOT_DOWN);
                }
            }
        }
    }

    /**
     * Asks the server to delete the homework for the signed-in student. After the reply, the
     * homework's local directory is removed and the row is kept but flagged ifdeleted = 1 with a
     * new edit time, which hides it from every list query here that filters on ifdeleted = 0.
     */
    @Override
    public void deleteHomework(final Homework homework, final CommonCallBack<String> callBack) {
        HttpMgrV10.getString("homeworkDelV10", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("testid", homework.getHomeworkId());
                params.put("studentid", ContextMgr.getService(IAuthMgr.class).getUserInfo().getUid() + "");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug("homeworkDel result" + response);
                String homeworkDir = HwFileUtils.getHomeworkDir(homework.getHomeworkId());
                FileHelper.deleteDir(homeworkDir);
                homework.setIfdeleted(1);
                // The edit time is the current time in seconds, formatted as date-time text.
                homework.setEditTime(com.up366.common.utils.TimeUtils.getDateTimeStringInSeconds(com.up366.common.utils.TimeUtils.getCurrentTimeInSeconds()));
                WhereBuilder where = WhereBuilder.b("homework_id", "==", homework.getHomeworkId());
                // The two columns are written as separate updates, both matched on homework_id.
                update(homework, where, "ifdeleted");
                update(homework, where, "edit_time");
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String response) {
                // After a reply, the callback gets the server's code with a fixed success message;
                // on a network error it gets the error code and text instead.
                super.onResponse(e, response);
                if (callBack != null) {
                    callBack.onResult(e.getCode(), "删除成功！");
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (callBack != null) {
                    callBack.onResult(error.getCode(), error.getInfo());
                }
            }
        });
    }

    /**
     * Writes only the status column of the row.
     */
    @Override
    public void updateHWStatus(Homework hw) {
        update(hw, "status");
    }

    /**
     * Writes only the submit_time column of the row.
     */
    @Override
    public void updateHWSubmitTime(Homework hw) {
        update(hw, "submit_time");
    }

    /**
     * Turns a finished homework into a stored HomeworkLog task and starts draining the upload
     * tasks. Begin time, submit time, paper id and stay time come from the row. Because the guid
     * is the homework id plus _submit, every submission of one homework uses the same task key.
     */
    @Override
    public void submitToServer(Homework homework) {
        //log generate
        String homeId = homework.getHomeworkId();
        CourseHomePathMgr pathMgr = new CourseHomePathMgr(homeId);
        // The answer XML is read from ISpeechMgr under the key of the homework's
        // CourseHomePathMgr; renderData replaces an empty result.
        String answerData = ContextMgr.getService(ISpeechMgr.class).loadData(pathMgr.getKey());
        UserInfo userInfo = ContextMgr.getService(IAuthMgr.class).getUserInfo();
        //生成作业实体
        HomeworkLog log = new HomeworkLog();
        //作业提交用guid生成规则：作业id_submit
        log.setGuid(homeId + "_submit");
        log.setHomeId(homeId);
        log.setStuUUID(userInfo.getUuid());
        log.setTestid(homeId);
        log.setPaperid(homework.getRefPaperId());
        log.setTestno("1");
        log.setUid("" + userInfo.getUid());
        log.setBegintime(homework.getBeginTime());
        log.setEndtime(homework.getSubmitTime());
        log.setAnswerdata(renderData(answerData));
        log.setSpid("0001");
        log.setSubmittype("1");
        log.setHomeName(homework.getHomeworkName());
        // Duration is the stored stay time, as text.
        log.setDuration(homework.getStayTime()+"");
        logMgr.saveOneTask(log.getGuid(), log);
        //上传通知
        EventBusUtils.post(new UploadEvent(6, log.getHomeId(), log.getHomeName()));
        uploadToServer();
    }
    /**
     * An empty or null answer becomes an empty <elements> root, the same text submitStartTest
     * writes for a new answer file, so an empty answer is still sent as that root element.
     */
    private String renderData(String answerdata) {
        String result = answerdata;
        if(StringUtils.isEmptyOrNull(result)){
            result = "<elements></elements>";
        }
        return result;
    }

    /**
     * Handles one stored HomeworkLog per call. The task is marked running, its local picture and
     * recording paths are collected, each file is uploaded, and the answer data is posted only
     * after every upload has reported back. A successful post calls this method again for the next
     * task; a failure stops the chain until something calls it again.
     */
    @Override
    public synchronized void uploadToServer() {
        final HomeworkLog hwLog = logMgr.getOneTask(HomeworkLog.class);

        if(hwLog != null){
            logMgr.updateStateRunning(hwLog.getGuid());
            // The attachment list is a shared field, so it is reset for every task. picList below
            // is a copy of upload.getAttachUrls(), and taskCount belongs to this task.
            upload.getAttachUrls().clear();
            final AtomicInteger taskCount = new AtomicInteger(0);
            // Pictures are collected before recordings. Order does not matter afterwards, because
            // uploadHandle only counts completions.
            collectImageUpload(hwLog);
            collectRecordUpload(hwLog);
            final List<ImageAttachInfo> picList = new ArrayList<>(upload.getAttachUrls());
            // With no local file to upload, the answer data is posted at once.
            if (picList.size() == 0){
                uploadHomeworkDataToServer(hwLog);
            }else{
                for(final ImageAttachInfo img:picList){
                    // For a path ending in .wav, an .mp3 beside it is encoded (for example
                    // /a/r1.wav gives /a/r1.mp3). The mp3 is sent when the encoder produced it,
                    // otherwise the wav is sent. The path stored in img stays the .wav path, and
                    // that is the text later replaced in the answer data.
                    File uploadFile = new File(img.loadLocalPath());
                    if (img.loadLocalPath().endsWith(".wav")){
                        String map3Path = img.loadLocalPath().replace(".wav", ".mp3");
                        Wav2mp3Util.encode(img.loadLocalPath(), map3Path);
                        if (FileUtils.isFileExists(map3Path)){
                            uploadFile = new File(map3Path);
                        }
                        Logger.info("upload mp3 "+map3Path);
                    }
                    // Every file, recordings included, uses the picture upload type from GbConfig.
                    // The failure callback also reports to uploadHandle, so a failed upload still
                    // counts toward the total.
                    FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"), uploadFile, new FileUploadRequestFaceBack() {
                        @Override
                        public void onFailure(NetException netException, String error) {
                            Logger.error("upload file error: "+error);
                            uploadHandle(picList, hwLog, taskCount);
                        }

                        @Override
                        public void onSuccess(StorageObject result) {
                            // On success the download URL is stored on the attachment and at once
                            // written into the task's answer data. When that URL contains http, a
                            // later run of this task skips the file.
                            img.setDownloadUrl(result.getDownloadUrl());
                            Logger.debug("上传图片成功:"+img.loadLocalPath()+"  地址："+img.getDownloadUrl());
                            updateImageHttpDataToHomework(img, hwLog);
                            uploadHandle(picList, hwLog, taskCount);
                        }
                    });

                }
            }
        }
    }

    /**
     * Adds an attachment for each <answer_url> whose trimmed text is a local path. Empty text and
     * text containing http are skipped, and a path with no file behind it is logged and skipped.
     * Each match is parsed on its own by XmlUtils, so the element text is the path.
     */
    private void collectRecordUpload(HomeworkLog hwLog) {
        Pattern pattern = Pattern.compile(recordRex);
        Matcher m = pattern.matcher(hwLog.getAnswerdata());
        Logger.info("collectRecordUpload wav ");
        while (m.find()){
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if(!StringUtils.isEmptyOrNull(picData) && !picData.contains("http")){
                if(!FileUtils.isFileExists(picData)) {
                    Logger.error("本地文件不存在" + picData);
                    continue;
                }
                Logger.info("collectRecordUpload wav path " + picData);
                attachInfo = new ImageAttachInfo();
                attachInfo.initLocalPath(picData);
                upload.getAttachUrls().add(attachInfo);
            }
        }
    }

    /**
     * Replaces every occurrence of the local path in the task's answer data with the download URL,
     * so <url>/sdcard/p.jpg</url> then holds the URL instead. The changed task is stored through
     * updateOneTask, and the homework's student answer XML file is rewritten, so both copies point
     * at the uploaded file.
     */
    private void updateImageHttpDataToHomework(ImageAttachInfo img, HomeworkLog hwLog) {
        String answerData = hwLog.getAnswerdata();
        if (hwLog != null && !StringUtils.isEmptyOrNull(answerData)){
            answerData = answerData.replace(img.loadLocalPath(), img.getDownloadUrl());
            hwLog.setAnswerdata(answerData);
            Logger.debug("after update img  answerData :" + answerData);
            logMgr.updateOneTask(hwLog.getGuid(), hwLog);
            HwFileUtils.saveDataToStuAnswerXml(hwLog.getHomeId(), hwLog.getAnswerdata());
        }

    }

    /**
     * Same filtering as collectRecordUpload, applied to <url> elements.
     */
    private void collectImageUpload(HomeworkLog hwLog) {
        Pattern pattern = Pattern.compile(picRex);
        Matcher m = pattern.matcher(hwLog.getAnswerdata());
        while (m.find()){
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if(!StringUtils.isEmptyOrNull(picData) && !picData.contains("http")){
                if(!FileUtils.isFileExists(picData)) {
                    Logger.error("本地文件不存在" + picData);
                    continue;
                }
                attachInfo = new ImageAttachInfo();
                attachInfo.initLocalPath(picData);
                upload.getAttachUrls().add(attachInfo);
            }
        }
    }

    /**
     * Called once per finished upload with the task's own counter; incrementAndGet keeps the count
     * correct even if callbacks run on different threads. Only the call that brings the count to
     * picList.size() acts: with three files, the third callback sees 3. If any attachment still
     * lacks a download URL, that upload failed, and the method logs and returns without posting or
     * changing the task state.
     */
    private void uploadHandle(List<ImageAttachInfo> picList, HomeworkLog hwLog, AtomicInteger count) {
        if(count.incrementAndGet() == picList.size()){
            for(ImageAttachInfo img:picList){
                if(StringUtils.isEmptyOrNull(img.getDownloadUrl())){
                    Logger.error("上传作业失败，图片地址为空！");
                    return;
                }
            }
            uploadHomeworkDataToServer(hwLog);
        }
    }

    /**
     * Posts the task's answer data and metadata. On code 0 the task is completed, UploadEvent 7 is
     * posted and the next task is started. Any other code, or a network error, marks the task
     * failed and posts UploadEvent 5 carrying the server or error message.
     */
    private void uploadHomeworkDataToServer(final HomeworkLog hwLog) {
        HttpMgrV10.postString("submitAnswerDataV10", new RequestCommon<String>() {

            @Override
            public void initPostParams(Map<String, String> params) {
                super.initPostParams(params);
                params.put("student_uuid", hwLog.getStuUUID());
                params.put("testid", hwLog.getTestid());
                params.put("paperid", hwLog.getPaperid());
                params.put("studentid", hwLog.getUid());
                params.put("testno", hwLog.getTestno());
                // A begin or end time without ':' is parsed as a number and turned into date text
                // by getDateStringY_M_D. The converted text is kept on the log object, so on that
                // object it is converted at most once. Text that is neither numeric nor contains
                // ':' makes Long.parseLong throw NumberFormatException.
                if(!StringUtils.isEmptyOrNull(hwLog.getBegintime()) && !hwLog.getBegintime().contains(":")){
                    hwLog.setBegintime(com.up366.common.utils.TimeUtils.getDateStringY_M_D(Long.parseLong(hwLog.getBegintime())));
                }
                params.put("begintime", hwLog.getBegintime());
                if(!StringUtils.isEmptyOrNull(hwLog.getEndtime()) && !hwLog.getEndtime().contains(":")){
                    hwLog.setEndtime(com.up366.common.utils.TimeUtils.getDateStringY_M_D(Long.parseLong(hwLog.getEndtime())));
                }
                params.put("endtime", hwLog.getEndtime());
                params.put("answerdata", hwLog.getAnswerdata());
                params.put("spid", hwLog.getSpid());
                params.put("submittype", hwLog.getSubmittype());
                params.put("duration", hwLog.getDuration());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug(" upload home data " + e.getCode() + "  info " + e.getInfo() + " response : " + response);

                // Code 0 is the only success value here, and the uploadToServer call below is what
                // moves on to the next task.
                if (e.getCode() == 0) {
                    logMgr.updateStateComplate(hwLog.getGuid());
                    EventBusUtils.post(new UploadEvent(7, hwLog.getHomeId(), hwLog.getHomeName()));
                    uploadToServer();
                } else {
                    logMgr.updateStatefailed(hwLog.getGuid());
                    UploadEvent event = new UploadEvent(5, hwLog.getHomeId(), hwLog.getHomeName());
                    event.setMessage(e.getInfo());
                    EventBusUtils.post(event);
                }
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                logMgr.updateStatefailed(hwLog.getGuid());
                UploadEvent event = new UploadEvent(5, hwLog.getHomeId(), hwLog.getHomeName());
                event.setMessage(error.getInfo());
                EventBusUtils.post(event);
                Logger.error("作业上传 onFailure：" + error.toString());
            }
        });
    }

    @Override
    public Homework findById(final String homeworkId) {
        return findById(Homework.class, homeworkId);
    }

    /**
     * Writes only the stay_time column.
     */
    @Override
    public void updateHWStayTime(Homework hw) {
        update(hw, "stay_time");
    }

    /**
     * Fetches server answers only for homework in the UPLOAD_SUCCESS, HAS_MARK or HAS_SUBMIT
     * state; any other state does nothing.
     */
    private void downFinishAnswerData(Homework h) {
        if(h.getStatus() == Homework.UPLOAD_SUCCESS || h.getStatus() == Homework.HAS_MARK || h.getStatus() == Homework.HAS_SUBMIT){
            downloadAnswerData(h);
        }

    }
    /**
     * Fetches this student's stored answer for the homework, using test number 1 and spid 0001
     * (the same values submitToServer sends), and copies it onto the row. Each returned item
     * overwrites answer.xml in the student answer directory, along with the timing, mark and score
     * fields, so with several items the last one wins. The score is parsed as a double only when
     * isScore is 1 and the text is not empty; otherwise the grade text is copied.
     */
    public void downloadAnswerData(final Homework homework){
        HttpMgrV10.getString("getAnswerDataOfTestV10", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("testid", homework.getHomeworkId());
                params.put("paperid", homework.getRefPaperId());
                params.put("studentid", ContextMgr.getService(IAuthMgr.class).getUserInfo().getUid()+"");
                params.put("testno", "1");
                params.put("spid", "0001");

            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug("getdata of homework :" + response);
                List<UrlAnswerDataOfTest> answerDatas = JSON.parseArray(response, UrlAnswerDataOfTest.class);
                for(UrlAnswerDataOfTest answerData:answerDatas){
                    FileHelper.saveFile(HwFileUtils.getStuHomeworkAnswerDir(homework.getHomeworkId()),
                            "answer.xml", answerData.getAnswerData());
                    homework.setBeginTime(answerData.getBeginTime());
                    homework.setSubmitTime(answerData.getEndTime());
                    homework.setMarkData(answerData.getMarkData());
                    homework.setMarkComment(answerData.getMarkComment());
                    if (homework.getIsScore() == 1){
                        if (!StringUtils.isEmptyOrNull(answerData.getTestScore())){
                            homework.setScore(Double.valueOf(answerData.getTestScore()));
                        }
                    }else {
                        homework.setGrade(answerData.getTestGrade());
                    }
                    // A homework without an id or name is not saved, but its answer file has
                    // already been written by this point.
                    if(homework.getHomeworkId() == null ||
                            StringUtils.isEmptyOrNull(homework.getHomeworkId())
                            || StringUtils.isEmptyOrNull(homework.getHomeworkName())){
                        continue;
                    }
                    saveOrUpdate(homework);
                }

                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                Logger.error("get home data error"+error.getCode()
                        + error.getInfo());
            }
        });
    }

    /**
     * Stores the start record as a task before sending, so it is kept on the device even if the
     * send fails.
     */
    @Override
    public void onTestStart(Homework homework){
        //本地入库保存，然后去上传。
        final HomeworkTestStartLog startLog = new HomeworkTestStartLog(homework);
        logMgr.saveOneTask(startLog.getGuid(), startLog);
        submitStartTest();
    }

    /**
     * Sends one stored test-start record. After the server replies, it makes sure a student answer
     * file exists for the test, writing an empty <elements> root if none exists, and asks for the
     * next task before marking this one complete. A network error marks the task failed and ends
     * the chain.
     */
    @Override
    public void submitStartTest() {
        final HomeworkTestStartLog startLog = logMgr.getOneTask(HomeworkTestStartLog.class);
        if(startLog != null){
            logMgr.updateStateRunning(startLog.getGuid());
            HttpMgrV10.getString("uploadTestingStartV10", new RequestCommon<String>() {
                @Override
                public void initParams(Map<String, String> params) {
                    params.put("studentid", ContextMgr.getService(IAuthMgr.class).getUserInfo().getUid()+"");
                    params.put("testid", startLog.getTestid());
                    params.put("paperid", startLog.getPaperid());
                    params.put("testno", startLog.getTestno());
                    params.put("spid", startLog.getSpid());
                }

                @Override
                public String hanleResponse(ErrInfo e, String response) {
                    Logger.debug("onTestStart result" + response);
                    //返回成功之后本地要有文件
                    if(!FileHelper.isFileExists(HwFileUtils.getHomeStuAnswerPath(startLog.getTestid()))){
                        HwFileUtils.saveDataToStuAnswerXml(startLog.getTestid(), "<elements></elements>");
                    }
                    submitStartTest();
                    logMgr.updateStateComplate(startLog.getGuid());
                    return null;
                }

                @Override
                public void onErrorResponse(ErrInfo error) {
                    super.onErrorResponse(error);
                    logMgr.updateStatefailed(startLog.getGuid());
                }
            });
        }
    }

    /**
     * Stores the media log as a task, then starts sending stored media logs.
     */
    @Override
    public void logMediaStatisData(final MediaLog stat) {
        logMgr.saveOneTask(stat.getGuid(), stat);
        submitMedialogToServer();
    }

    /**
     * Runs on the calling thread: prepares the page data, reorders it according to model, then
     * builds answer-sheet cards from the reordered pages, so the sheet numbers follow the
     * displayed order. Both results reach the callback through main-thread tasks, pages first.
     */
    @Override
    public void loadPages(Homework homework,int model, final IDetailCallBack callBack) {
        HomeworkEngineHelper helper = new HomeworkEngineHelper();
        helper.doPrepareData(homework);
        List<PageData> pDatas = helper.getPageDatas();
        final List<PageData> pageDatas = sortPageData(homework,model,pDatas);
        if (callBack != null){
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    callBack.showPages(pageDatas);
                }
            });
        }
        List<AnswerSheet> sheetDatas = AnswerSheetBuilder.getSheetDatas(pageDatas);
        final List<AnswerCardData> cardDatas = new ArrayList<>();
        if(sheetDatas != null) {
            int j=0;
            for (AnswerSheet sheetData : sheetDatas) {
                // Type -1 sheets get no card. Types -2 and -3 get a card without a number, and
                // every other type takes the next number. For example, types 0, -2, 5, -1, 0 yield
                // cards numbered 1, unnumbered, 2, then 3.
                if(sheetData.getType() != -1){
                   if(-2 != sheetData.getType() && sheetData.getType() != -3) {
                       j++;
                       sheetData.setqNum(""+j);
                   }
                    AnswerCardData cardData = new AnswerCardData();
                    cardData.setSheetData(sheetData);
                    cardDatas.add(cardData);
                }
            }
        }
        if (callBack != null){
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    callBack.initAnswerSheet(cardDatas);
                }
            });
        }
    }

    /**
     * Uses model 2, which never shuffles.
     */
    @Override
    @Deprecated
    public void loadPages(Homework homework, final IDetailCallBack callBack) {
        loadPages(homework, 2, callBack);
    }

    /**
     * Model 1, with xot params present and a question_render_type other than 1, shuffles the
     * questions inside each run between separators and renumbers them; every other case keeps the
     * original order. In both cases, pages of type -2 are dropped from the result.
     */
    private List<PageData> sortPageData(Homework homework,int model,List<PageData> pDatas) {
        List<PageData> sortPDatas =null;
        if(model == 1 && homework.getXotParamObj() != null && 1 != homework.getXotParamObj().getQuestion_render_type()){
            sortPDatas = new ArrayList<>();
            List<PageData> subPDatas = new ArrayList<>();
            // i walks the pages and j is the running question number. A type -1 page is kept in
            // place and advances j by its bottom-data count, so numbering continues past the
            // questions shown on it.
            for(int i = 0,j=0;i<pDatas.size();i++){
                PageData p = pDatas.get(i);
                if(-1 == p.getType()){
                    if(p.getBottomDatas() != null)
                        j+= p.getBottomDatas().size();
                    sortPDatas.add(p);
                }else if(-2 != p.getType()){
                    subPDatas.add(p);
                    if( (i+1) == pDatas.size() ||
                            ( (i+1) < pDatas.size()
                                    && -1 == pDatas.get(i+1).getType()) ||
                            -2 == pDatas.get(i+1).getType()){
                        // A flushed group is shuffled, and each page with top data gets the next
                        // number and is rebuilt. Trace: a -1 page with 2 bottom items followed by
                        // three question pages sets j to 2, and the three are shuffled and
                        // numbered 3, 4 and 5.
                        Collections.shuffle(subPDatas);
                        for(PageData pd:subPDatas){
                            if(pd.getTopData() != null) {
                                j++;
                                BaseQuestion question = pd.getTopData().getQuestion();
                                question.setQuestionNo("" + j);
                                pd.getTopData().build();
                            }
                        }
                        sortPDatas.addAll(subPDatas);
                        subPDatas.clear();
                    }
                }
            }
        }else {
            // Default path: the same order with type -2 pages removed.
            sortPDatas = new ArrayList<>();
            for(int i = 0;i<pDatas.size();i++){
                PageData p = pDatas.get(i);
                if(-2 != p.getType()){
                    sortPDatas.add(p);
                }
            }
        }

        return sortPDatas;
    }

    /**
     * Sends one stored MediaLog and, after the reply, calls itself for the next; when no task is
     * left, the chain ends with a debug line. A log with a lesson id that is set and not NoLession
     * goes to submitViewLogV10 with lesson fields and its time range. Otherwise testingLogV10 gets
     * the shorter set. An error marks the log failed and stops the chain.
     */
    private void submitMedialogToServer() {
        final MediaLog log = logMgr.getOneTask(MediaLog.class);
        if (log == null){
            Logger.debug("submit ldx exercise task run over ...");
            return;
        }
        logMgr.updateStateRunning(log.getGuid());
        // The parameters are built before the request, and initParams copies the whole map into
        // the request.
        final Map<String, String> params = new HashMap<>();
        String urlConfig;
        if (!StringUtils.isEmptyOrNull(log.getLenssonId()) && !"NoLession".equals(log.getLenssonId())){
            urlConfig = "submitViewLogV10";
            params.put("student_uuid", log.getUuid());
            params.put("lesson_id", log.getLenssonId());
            params.put("test_id", log.getTestid());
            params.put("class_id", log.getClassid());
            params.put("logid", log.getGuid());
            params.put("logtype", "" + log.getLogtype());
            params.put("start_time", "" + log.getStarttime());
            params.put("end_time", "" + log.getEndtime());
            params.put("start_sec", "" + log.getLogtime1());
            params.put("end_sec", "" + log.getLogtime2());
        }else {
            urlConfig = "testingLogV10";
            params.put("student_uuid", log.getUuid());
            params.put("logid", log.getGuid());
            params.put("classid", log.getClassid());
            params.put("testid", log.getTestid());
            params.put("logtime1", "" + log.getLogtime1());
            params.put("logtime2", "" + log.getLogtime2());
            params.put("logtype", "" + log.getLogtype());
        }
        Logger.error("medialogs :" + JSON.toJSONString(params));
        HttpMgrV10.getString(urlConfig, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> postParams) {
                postParams.putAll(params);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug("submitMedialogToServer result:" + response);
                logMgr.updateStateComplate(log.getGuid());
                Logger.debug("submitMedialogToServer success guid : " +log.getGuid());
                submitMedialogToServer();
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                logMgr.updateStatefailed(log.getGuid());
                Logger.warn("submitMedialogToServerlog error " + " code: " + e.getCode() + " - " + e.toString());
            }
        });
    }

    /**
     * Fetches download info for a paper and hands the callback the parsed object, or null on a
     * network error. callBack is used without a null check, so callers must pass one.
     */
    @Override
    public void getDownInfoByPaperId(final String paperId, final CommonCallBack<UrlPaperDownInfo> callBack) {
        HttpMgrV10.getString("getPaperDownInfo", new RequestCommon<UrlPaperDownInfo>() {
            @Override
            public void initParams(Map<String, String> postParams) {
                postParams.put("paperId", paperId);
            }

            @Override
            public UrlPaperDownInfo hanleResponse(ErrInfo e, String response) {
                return JSON.parseObject(response, UrlPaperDownInfo.class);
            }
            @Override
            public void onResponse(ErrInfo e, UrlPaperDownInfo info) {
                callBack.onResult(e.getCode(),e.getInfo(),info);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e.getCode(), e.getInfo(), null);
                Logger.warn("getPaperDownInfo error " + " code: " + e.getCode() + " - " + e.toString());
            }
        });
    }


    public String getTime(){
        // end_time holds millisecond text (Homework.setEndTime), so the current millis are quoted
        // and compared with it as text of the same length. The 1000L forces long arithmetic.
        return "'" + TimeUtils.getCurrentTimeNtpInSeconds() * 1000L + "'";
    }

    /**
     * Teacher counterpart of loadCourseHomeList. Server rows are saved or updated wholesale, with
     * no merge against local upload state and no pruning. Course statistics are then refreshed
     * through ICourseMgr with the course id followed by ';', and HwsUpdateEvent is posted.
     */
    @Override
    public void loadTeacherCourseHomeList(final String courseId, final int status, final String lableId) {
        HttpMgrV10.getString("getCourseTeacherHomeworkList", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("courseId", courseId);
                params.put("testStatus", status + "");
                PagerUtil.defaultPage(params);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Logger.debug(" get list of homework ");
                String data = PagerUtil.parse(response, "getCourseTeacherHomeworkList");
                List<UrlCourseHomework> homeworkList = JSON.parseArray(data, UrlCourseHomework.class);
                List<Homework> wHomeworks = new ArrayList<>();
                for (UrlCourseHomework h : homeworkList) {
                    wHomeworks.add(h.getCourseHomework());
                }
                saveOrUpdateAll(wHomeworks);
                RefreshViewUtil.updateRefreshTimeByLabel(lableId);
                //更新课程信息数据.
                ContextMgr.getService(ICourseMgr.class).getCourseStatiscalFromWeb(courseId+";");
                EventBusUtils.post(new HwsUpdateEvent(status,e.getCode(),e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new HwsUpdateEvent(status,error.getCode(),error.getInfo()));
            }
        });
    }

    /**
     * Publishes the homework with the given times. After the reply, the local row gets the name,
     * times, duration, create time, a publish time and paper_status 2, which places it in teacher
     * type 2 while its end time is ahead. The callback gets the code and info on both paths.
     */
    @Override
    public void publishCourseHome(final HomeworkInfo homeworkInfo, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("publishCourseHome", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                super.initParams(params);
                params.put("testId", homeworkInfo.getTestId());
                params.put("testName", homeworkInfo.getTestName());
                params.put("beginTime", homeworkInfo.getBeginTime()+"");
                params.put("endTime", homeworkInfo.getEndTime()+"");
                params.put("duration", homeworkInfo.getDuration()+"");
                params.put("publishScoreType", homeworkInfo.getSorceTime()+"");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Homework homework = new Homework();
                homework.setHomeworkId(homeworkInfo.getTestId());
                homework.setHomeworkName(homeworkInfo.getTestName());
                homework.setBeginTime(homeworkInfo.getBeginTime()+"");
                homework.setEndTime(homeworkInfo.getEndTime()+"");
                homework.setDuration(homeworkInfo.getDuration());
                homework.setCreateTime(homeworkInfo.getCreateTime());
                // The publish time comes from the device clock, not the NTP time the teacher
                // queries compare end_time with.
                homework.setPublishTime(System.currentTimeMillis());
                homework.setPaperStatus(2);
                update(homework, "paper_status", "homework_name", "begin_time", "end_time", "duration", "create_time", "publish_time");
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String response) {
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * After the reply, the local row returns to paper_status 1, the value that teacher type 1
     * lists.
     */
    @Override
    public void canclePublishCourseHome(final String testid, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("canclePublishCourseHome", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                super.initParams(params);
                params.put("testId", testid);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                Homework homework = new Homework();
                homework.setHomeworkId(testid);
                homework.setPaperStatus(1);
                update(homework, "paper_status");
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String response) {
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * Parses the reply into a HomeworkInfo. onResponse reports code 0 with empty info; a network
     * error reports -1 with the error text and null.
     */
    @Override
    public void loadCourseHomeInfo(final String homeworkId, final CommonCallBack<HomeworkInfo> callBack) {
        HttpMgrV10.postString("loadCourseHomeInfo", new RequestCommon<HomeworkInfo>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("testId", homeworkId);
            }

            @Override
            public HomeworkInfo hanleResponse(ErrInfo e, String response) {
                UrlHomeworkInfo homeworkInfo = JSON.parseObject(response, UrlHomeworkInfo.class);
                return homeworkInfo.getHomeworkInfo();
            }

            @Override
            public void onResponse(ErrInfo e, HomeworkInfo homeworkInfo) {
                super.onResponse(e, homeworkInfo);
                callBack.onResult(0, "", homeworkInfo);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(-1, e.getInfo(), null);
            }
        });
    }

    /**
     * Sends edited homework settings, with begin and end formatted by getDateStringY_M_D. Nothing
     * is stored locally, and the callback gets the code and info.
     */
    @Override
    public void saveCourseHomeInfo(final HomeworkInfo hwInfo, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("saveCourseHomeInfo", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("testId", hwInfo.getTestId());
                params.put("testName", hwInfo.getTestName());
                params.put("duration", hwInfo.getDuration()+"");
                params.put("beginTime", com.up366.common.utils.TimeUtils.getDateStringY_M_D(hwInfo.getBeginTime()));
                params.put("endTime", com.up366.common.utils.TimeUtils.getDateStringY_M_D(hwInfo.getEndTime()));
                params.put("userJoinType", hwInfo.getUserJoinType()+"");
                params.put("courseId", hwInfo.getCourseId()+"");
                params.put("paperId", hwInfo.getPaperId());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String testId) {
                super.onResponse(e, testId);
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * Sends stuIds unchanged as uidStr; its format is whatever the caller built.
     */
    @Override
    public void addStudentsToCourseHome(final String stuIds, final String homeworkId, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("addStudentToCourseHome", new RequestCommon<String>() {

            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("testId", homeworkId);
                params.put("uidStr", stuIds);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String testId) {
                super.onResponse(e, testId);
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * Reads the default page of students for the homework. On success, the callback gets an empty
     * message with the parsed list.
     */
    @Override
    public void getCourseHomeStudents(final String homeworkId, final CommonCallBack<List<UrlCourseStudent>> callBack) {
        HttpMgrV10.postString("getSelectTestsStudent", new RequestCommon<List<UrlCourseStudent>>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("testId", homeworkId);
                PagerUtil.defaultPage(params);
            }

            @Override
            public List<UrlCourseStudent> hanleResponse(ErrInfo e, String response) {
                String data = PagerUtil.parse(response, "getSelectTestsStudent");
                List<UrlCourseStudent> courseStudents = JSON.parseArray(data, UrlCourseStudent.class);
                return courseStudents;
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlCourseStudent> students) {
                callBack.onResult(e.getCode(), "", students);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }

    /**
     * Refreshes the urge rows for one homework. Local rows are read, and their can_urged flags
     * recomputed, before the server rows are saved. The local rows' last_urged_time and can_urged
     * are written afterwards, so urge times kept on the device are reapplied over whatever the
     * save wrote.
     */
    @Override
    public void loadCourseHwMarkList(final String testId, final String courseId, final String labelId, final String userJoinType) {
        HttpMgrV10.getString("loadCourseHwMarkList", new RequestCommon<Object>() {
            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("testId", testId);
                params.put("courseId", courseId);
                params.put("userJoinType", userJoinType);
                PagerUtil.defaultPage(params);
            }

            @Override
            public Object hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug(" get course hw mark list " + response);
                String data = PagerUtil.parse(response, "loadCourseHwMarkList");
                List<UrgedUserInfoHwMapper> tempHwMarkList = JSON.parseArray(data, UrgedUserInfoHwMapper.class);
                List<UrgedUserInfo> urgedUserInfoList = new ArrayList<>();
                for (UrgedUserInfoHwMapper info : tempHwMarkList) {
                    // The homework id is set on each row, so the hw_id queries below find it.
                    info.setTest_id(testId);
                    urgedUserInfoList.add(info.getUrgedUserInfo());
                }
                List<UrgedUserInfo> localInfos = findAll(Selector.from(UrgedUserInfo.class).where("hw_id", "=", testId));
                updateUrgedTimeIntervalTag(localInfos);
                saveOrUpdateAll(urgedUserInfoList);
                updateAll(localInfos, "last_urged_time", "can_urged");
                EventBusUtils.post(new CommonEvent(CommonEvent.HWMARKUPDATE, true));
                RefreshViewUtil.updateRefreshTimeByLabel(labelId);
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CommonEvent(CommonEvent.HWMARKUPDATE, false));
            }
        });
    }

    /**
     * Returns rows that may be urged now: can_urged 0, which updateUrgedTimeIntervalTag sets once
     * the last urge is at least 24 hours old. From 1 selects homework rows with hw_stustatus below
     * 2, ordered by submit time; 2 and 3 select activity rows with activity_mark 0, ordered by
     * vote time or show time.
     */
    @Override
    public List<UrgedUserInfo> getCanUrgedInfoFromDb(int from,String id) {
        String sql = "";
        switch (from) {
            case 1:
                sql = "SELECT * FROM urged_user_info WHERE hw_stustatus < 2 AND can_urged = 0 AND hw_id =" + sqlString(id) +" ORDER BY hw_submit_time";
                break;
            case 2:
                sql = "SELECT * FROM urged_user_info WHERE activity_mark = 0 AND can_urged = 0 AND activity_id = "+ sqlString(id) +" ORDER BY act_vote_time";
                break;
            case 3:
                sql = "SELECT * FROM urged_user_info WHERE activity_mark = 0 AND can_urged = 0 AND activity_id = "+ sqlString(id) +" ORDER BY act_show_time";
                break;
        }
        return execute(UrgedUserInfo.class, sql);
    }

    /**
     * Same sources without the can_urged filter. isNeedUrged picks rows with hw_stustatus below 2
     * or activity_mark 0 in ascending order; otherwise it picks rows with hw_stustatus 2 or more,
     * or activity_mark 1, in descending order.
     */
    @Override
    public List<UrgedUserInfo> getUrgedInfoFromDb(int from,String id,boolean isNeedUrged) {
        String sql = "";
        switch (from) {
            case 1:
                if(isNeedUrged){
                    sql = "SELECT * FROM urged_user_info WHERE hw_stustatus < 2  AND hw_id =" + sqlString(id) +" ORDER BY hw_submit_time";
                }else {
                    sql = "SELECT * FROM urged_user_info WHERE hw_stustatus >= 2 AND hw_id =" + sqlString(id) +" ORDER BY hw_submit_time DESC";
                }
                break;
            case 2:
                if(isNeedUrged) {
                    sql = "SELECT * FROM urged_user_info WHERE activity_mark = 0  AND activity_id = "+ sqlString(id) +" ORDER BY act_vote_time";
                }else {
                    sql = "SELECT * FROM urged_user_info WHERE activity_mark = 1 AND activity_id = "+ sqlString(id) +" ORDER BY act_vote_time DESC";
                }
                break;
            case 3:
                if(isNeedUrged) {
                    sql = "SELECT * FROM urged_user_info WHERE activity_mark = 0 AND activity_id = "+ sqlString(id) +" ORDER BY act_show_time";
                }else {
                    sql = "SELECT * FROM urged_user_info WHERE activity_mark = 1 AND activity_id = "+ sqlString(id) +" ORDER BY act_show_time DESC";
                }
                break;
        }
        return execute(UrgedUserInfo.class, sql);
    }

    /**
     * After the server accepts the notice, each listed user gets the current time as last urge
     * time. Recomputing the tag then sets can_urged 1 for all of them, since their interval is
     * about 0, and both columns are saved. More than one user posts URGED_ALL, one or none posts
     * URGED_SINGLE, and an error posts URGED_SINGLE with false.
     */
    @Override
    public void sendNewNotification(final String courseId, final String noticeInfos ,final List<UrgedUserInfo> urgedInfoList) {
        HttpMgrV10.postString("createNewNotification", new RequestCommon<Object>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                super.initParams(params);
                params.put("courseId", courseId);
                params.put("noticeInfos", noticeInfos);
            }

            @Override
            public Object hanleResponse(ErrInfo e, String response) throws Exception {
                for(UrgedUserInfo userInfo : urgedInfoList){
                    userInfo.setLastUrgedTime(System.currentTimeMillis());
                }
                updateUrgedTimeIntervalTag(urgedInfoList);
                updateAll(urgedInfoList, "last_urged_time", "can_urged");
                if(urgedInfoList.size() > 1) {
                    EventBusUtils.post(new CommonEvent(CommonEvent.SENDNOTIFICATION, true, CommonEvent.URGED_ALL));
                }else {
                    EventBusUtils.post(new CommonEvent(CommonEvent.SENDNOTIFICATION, true, CommonEvent.URGED_SINGLE));
                }
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CommonEvent(CommonEvent.SENDNOTIFICATION, false, CommonEvent.URGED_SINGLE));
            }
        });
    }

    /**
     * Clears the whole urged_user_info table, covering every homework and activity.
     */
    @Override
    public void deleteUrgedInfoFromDb() {
        deleteAll(UrgedUserInfo.class);
    }

    /**
     * Activity version of loadCourseHwMarkList, with the same order of read, recompute, save and
     * reapply. From 3 posts ACTSHOWUPDATE and from 2 posts ACTVOTEUPDATE; other values post no
     * event. The reply is parsed directly rather than through PagerUtil.
     */
    @Override
    public void getActUserListFromWeb(final int from,final String actId, final String labelId) {
        HttpMgrV10.postString("selectActUserList", new RequestCommon<Object>() {
            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("activityId", actId);
                PagerUtil.defaultPage(params);
            }

            @Override
            public Object hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug(" get act user list " + response);
                List<UrgedUserInfoActMapper> tempList = JSON.parseArray(response, UrgedUserInfoActMapper.class);
                List<UrgedUserInfo> urgedUserInfoList = new ArrayList<>();
                for (UrgedUserInfoActMapper info : tempList) {
                    info.setActivityId(actId);
                    urgedUserInfoList.add(info.getUrgedUserInfo());
                }
                List<UrgedUserInfo> localInfos = findAll(Selector.from(UrgedUserInfo.class).where("activity_id", "=", actId));
                updateUrgedTimeIntervalTag(localInfos);
                saveOrUpdateAll(urgedUserInfoList);
                updateAll(localInfos, "last_urged_time", "can_urged");
                if(from == 3) {
                    EventBusUtils.post(new CommonEvent(CommonEvent.ACTSHOWUPDATE, true));
                }
                if(from == 2){
                    EventBusUtils.post(new CommonEvent(CommonEvent.ACTVOTEUPDATE, true));
                }
                RefreshViewUtil.updateRefreshTimeByLabel(labelId);
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if(from == 3) {
                    EventBusUtils.post(new CommonEvent(CommonEvent.ACTSHOWUPDATE, false));
                }
                if(from == 2){
                    EventBusUtils.post(new CommonEvent(CommonEvent.ACTVOTEUPDATE, false));
                }
            }
        });
    }

    /**
     * can_urged becomes 1 while less than 24*60*60*1000 = 86,400,000 ms have passed since the last
     * urge, else 0. For example, an urge 3,600,000 ms ago gives 1, while a last urge time of 0
     * gives an interval equal to the current millis and so 0. Only the objects change; the callers
     * write them.
     */
    private void updateUrgedTimeIntervalTag(List<UrgedUserInfo> list) {
        if(list == null || list.size() == 0){
            return;
        }
        for(UrgedUserInfo urgedInfo : list) {
            Long timeInterval = System.currentTimeMillis() - urgedInfo.getLastUrgedTime();
            if(timeInterval < 24*60*60*1000L){
                urgedInfo.setCanUrged(1);
            }else {
                urgedInfo.setCanUrged(0);
            }
        }
    }

    /**
     * Parses preview data only when the reply code is 0 and tags it with the homework id;
     * otherwise the callback gets null data.
     */
    @Override
    public void findPaperData(final Homework hw, final CommonCallBack<UrlHwPreviewData> callBack) {
        HttpMgrV10.postString("findPaperData", new RequestCommon<UrlHwPreviewData>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("paperid", hw.getRefPaperId());
            }

            @Override
            public UrlHwPreviewData hanleResponse(ErrInfo e, String response) {
                UrlHwPreviewData data = null;
                if (e.getCode() == 0){
                    data = JSON.parseObject(response, UrlHwPreviewData.class);
                    data.setHomeworkId(hw.getHomeworkId());
                }
                return data;
            }

            @Override
            public void onResponse(ErrInfo e, UrlHwPreviewData data) {
                super.onResponse(e, data);
                callBack.onResult(e.getCode(), e.getInfo(),data);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo(),null);
            }
        });
    }

    /**
     * Sends publishScoreStatus 1 for the homework; nothing changes locally.
     */
    @Override
    public void publishCourseHomeGrade(final String courseId, final String testId, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString("publishCourseHomeGrade", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("testId", testId);
                params.put("courseId", courseId);
                params.put("publishScoreStatus", "1");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String data) {
                super.onResponse(e, data);
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo());
            }
        });
    }


    /**
     * Writes only paper_status for the given id through an otherwise empty Homework, the same
     * pattern canclePublishCourseHome uses.
     */
    private void updatePaperStatus(String testId, Integer paperStatus) {
        Homework homework = new Homework();
        homework.setHomeworkId(testId);
        homework.setPaperStatus(paperStatus);
        update(homework, "paper_status");
    }


    /**
     * Writes the whole row, unlike the column-limited updates elsewhere in this class.
     */
    @Override
    public void updateHomework(Homework homework) {
        update(homework);
    }
}
