/*
 * Fetches similar-question and self-study question lists from the server, prepares question pages
 * for display, and submits student answers and batch reports. An answer is first saved as a log
 * record through ILogMgr, and an upload pass then processes one pending log at a time. Each pass
 * marks the log running, scans its answer XML for local paths in url and answer_url elements, and
 * uploads those files, converting wav to mp3 when the encoder produces one. It rewrites the answer
 * with the returned URLs and posts it; when the server replies with code 0, the pass starts again
 * for the next pending log. Two parallel pipelines, one for SimilarQueLog and one for
 * SelfStudyLog, share the upload list and the attachInfo field, and both upload entry points are
 * synchronized on this manager.
 */
package com.up366.logic.course.logic.detail.similarquestion;

import com.alibaba.fastjson.JSON;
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
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.config.GbConfig;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.Wav2mp3Util;
import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.engine.question.oral.OralQuestion;
import com.up366.logic.homework.logic.similarquestion.SimilarQueEngineHelper;
import com.up366.logic.homework.logic.similarquestion.model.SelfStudyLog;
import com.up366.logic.homework.logic.similarquestion.model.SimilarQueLog;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.logic.homework.logic.utils.XmlUtils;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

/**
 * Gets ILogMgr once at construction. Every submission goes through that log store before any
 * network call, so a record exists even when the upload does not finish.
 */
public class CourseSimilarQueMgr extends BaseMgr implements ICourseSimilarQueMgr {


    /**
     * Matches a whole url element whose text has no '<', e.g. "<url>/sd/a.jpg</url>". The match is
     * then parsed as XML to read its text.
     */
    private final String picRex = "<url>[^<]*</url>";//获取图片
    /**
     * Same shape as picRex, but for answer_url elements, which hold recording paths.
     */
    private final String recordRex = "<answer_url>[^<]*</answer_url>";//获取录音

    /**
     * Shared by both upload pipelines. Each pass clears the attach list, refills it from one log's
     * answer, then copies it before starting uploads.
     */
    final ImagesUpload upload = new ImagesUpload();
    /**
     * Holds only the entry created most recently by a collect method. Uploads read the entries
     * from the upload list, not from this field.
     */
    ImageAttachInfo attachInfo = null;
    ImageAttachInfo ssattachInfo = null;


    /**
     * Persistent queue of pending submissions. getOneTask returns one pending record of a class,
     * or null, and the state methods move a record to running, complete or failed.
     */
    private ILogMgr logMgr;


    public CourseSimilarQueMgr(MgrFactory factory) {
        super(factory);
        logMgr = ContextMgr.getService(ILogMgr.class);
    }

    @Override
    public void getSimilarQuestionList(String questionId, String num,
                                       final ICourseSimilarQueMgr.ISimilarCallback callBack) {
        // Sends a GET with questionId and num and parses the body as a JSON array of
        // UrlSimilarQuestionInfo. The callback receives that list on success, or null with the
        // error info on failure.
        HttpMgrV10.getString("getSimilarQuestionList", new RequestCommon<List<UrlSimilarQuestionInfo>>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("questionId", questionId);
                params.put("num", num);
            }

            @Override
            public List<UrlSimilarQuestionInfo> hanleResponse(ErrInfo e, String response) {
                return JSON.parseArray(response, UrlSimilarQuestionInfo.class);
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlSimilarQuestionInfo> list) {
                callBack.onResult(e, list);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e, null);
            }
        });
    }

    @Override
    public void getSelfStudyQuestionList(String stage, String subject, String knowlege,
                                         String difficulty, String num,
                                         final ICourseSimilarQueMgr.ISimilarCallback callBack) {
        // Same request pattern as getSimilarQuestionList, with stage, subject, knowlege,
        // difficulty and num as query values.
        HttpMgrV10.getString("getSelfStudyQuestionList", new RequestCommon<List<UrlSimilarQuestionInfo>>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("stage", stage);
                params.put("subject", subject);
                params.put("knowlege", knowlege);
                params.put("difficulty", difficulty);
                params.put("num", num);
            }

            @Override
            public List<UrlSimilarQuestionInfo> hanleResponse(ErrInfo e, String response) {
                return JSON.parseArray(response, UrlSimilarQuestionInfo.class);
            }

            @Override
            public void onResponse(ErrInfo e, List<UrlSimilarQuestionInfo> list) {
                callBack.onResult(e, list);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                callBack.onResult(e, null);
            }
        });
    }

    @Override
    public void loadPages(UrlSimilarQuestionInfo info, final IDetailCallBack callBack) {
        // The helper turns the question info into page data. The page list it returns is the same
        // list later handed to showPages.
        SimilarQueEngineHelper helper = new SimilarQueEngineHelper();
        helper.doPrepareData(info);
        final List<PageData> pDatas = helper.getPageDatas();
        BaseQuestion baseQ;
        for ( PageData data : pDatas ) {
            // Pages without top data have no question and get no file check.
            if (data.getTopData() == null)
                continue;
            baseQ = data.getTopData().getQuestion();
            //口语题：下载本地缺失的网络文件
            if (baseQ.getQuestionType() == 9) {
                OralQuestion oralQuestion = (OralQuestion) baseQ;
                List<String> netfiles = oralQuestion.getNetfiles();
                if (netfiles != null && netfiles.size() > 0) {
                    for (String netF : netfiles) {
                        // A net file is only queued when its local path, derived from the question
                        // id and file name, does not exist yet. Files already on disk are reused.
                        String localNetPath = SimilarQueFileUtils.getLocalNetPath(oralQuestion.getQuestionId(),netF);
                        if (!FileUtils.isFileExists(localNetPath)) {
                            // The URL joins the info's prefix, the question's base URL, the
                            // platform separator and the file name. For example, "p/" + "q1" + "/"
                            // + "a.mp3" gives "p/q1/a.mp3".
                            String netUrl = info.getPathPrefix() + oralQuestion.getBaseurl() + File.separator + netF;
                            DownloadInfo dInfo = new DownloadInfo();
                            dInfo.setDownloadUrl(netUrl);
                            dInfo.setAddtime(TimeUtils.getCurrentTimeInMillSeconds());
                            dInfo.setDowntype(4);
                            // The remote URL serves as both the download address and the download
                            // key.
                            dInfo.setKey(netUrl);
                            dInfo.setFilePath(SimilarQueFileUtils.getLocalNetPath(oralQuestion.getQuestionId(),netF));
                            dInfo.setName(oralQuestion.getBaseurl() + netF);
                            dInfo.setFileVersion("0");
                            DownloadMgr.addNewDownload(dInfo);
                        }
                    }
                }
            }
        }

        // Without a callback, the pages are still prepared and downloads queued, but nothing is
        // shown. With one, showPages is posted as a main task rather than called on the current
        // thread.
        if (callBack != null) {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    callBack.showPages(pDatas);
                }
            });
        }
    }

    @Override
    public void submitToServer(UrlSimilarQuestionInfo info, String bantchId, long time) {
        UserInfo userInfo = ContextMgr.getService(IAuthMgr.class).getUserInfo();
        SimilarQueLog log = new SimilarQueLog();
        // A random UUID string loses its four dashes, so the guid is 32 hex characters. It keys
        // the record in logMgr and is used for every later state change.
        log.setGuid(UUID.randomUUID().toString().replaceAll("-", ""));
        log.setQuestionId(info.getQuestionId());
        log.setStudentId(""+ userInfo.getUid());
        log.setBatchId(bantchId);
        // Stored as decimal text, e.g. 4500 becomes "4500", because the log and post parameters
        // are strings.
        log.setTime("" + time);
        log.setResult(info.getResultTOrF());
        log.setStudentAnswer(renderData(info.getStuAnswer()));
        log.setMarkResult(info.getMarkData());
        logMgr.saveOneTask(log.getGuid(), log);
        // Starts a pass at once. That pass takes whichever pending SimilarQueLog logMgr returns,
        // which need not be the one just saved.
        uploadToServer();
    }

    /**
     * Replaces a null or empty answer with an empty elements root. This way the regex scans in the
     * upload pass get a non-null string and the server always receives XML.
     */
    private String renderData(String answerdata) {
        String result = answerdata;
        if (StringUtils.isEmptyOrNull(result)) {
            result = "<elements></elements>";
        }
        return result;
    }

    @Override
    public synchronized void uploadToServer() {
        // A null result means nothing is pending, and that is what ends the chain of passes
        // started from the post response.
        final SimilarQueLog sqLog = logMgr.getOneTask(SimilarQueLog.class);
        if (sqLog != null) {
            // The state becomes running before any file goes out. Complete or failed is set only
            // later, by uploadHomeworkDataToServer.
            logMgr.updateStateRunning(sqLog.getGuid());
            upload.getAttachUrls().clear();//upload可能添加错误的
            // Each run gets a fresh counter, which only this run's upload callbacks see.
            final AtomicInteger runCount = new AtomicInteger(0);
            collectImageUpload(sqLog);
            collectRecordUpload(sqLog);
            // The copy fixes the set of files this pass waits for, so a later clear or refill of
            // the shared list by another pass does not change the count its callbacks compare
            // against.
            final List<ImageAttachInfo> picList = new ArrayList<>(upload.getAttachUrls());
            // With no local files to upload, the answer is posted unchanged.
            if (picList.size() == 0) {
                uploadHomeworkDataToServer(sqLog);
            } else {
                // Each file is uploaded asynchronously, and each callback, success or failure,
                // calls uploadHandle exactly once. The counter therefore reaches picList.size()
                // only after the last callback.
                for (final ImageAttachInfo img : picList) {
                    File uploadFile = new File(img.loadLocalPath());
                    // Only paths ending in ".wav" are converted. The ".wav" in the path is
                    // replaced to get the target, e.g. /rec/a.wav gives /rec/a.mp3. If the encoder
                    // leaves no mp3 behind, the original file is uploaded instead.
                    if (img.loadLocalPath().endsWith(".wav")) {
                        String map3Path = img.loadLocalPath().replace(".wav", ".mp3");
                        Wav2mp3Util.encode(img.loadLocalPath(), map3Path);
                        if (FileUtils.isFileExists(map3Path)) {
                            uploadFile = new File(map3Path);
                        }
                        Logger.info("upload mp3 " + map3Path);
                    }
                    FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"),
                            uploadFile, new FileUploadRequestFaceBack() {
                                @Override
                                public void onFailure(NetException netException, String error) {
                                    Logger.error("upload file error: " + error);
                                    uploadHandle(picList, sqLog, runCount);
                                }

                                @Override
                                public void onSuccess(StorageObject result) {
                                    // Storing the URL on the entry is what uploadHandle later
                                    // checks to see that this file succeeded.
                                    img.setDownloadUrl(result.getDownloadUrl());
                                    Logger.debug("上传图片成功:" + img.loadLocalPath() + "  地址：" + img.getDownloadUrl());
                                    // The answer is rewritten before uploadHandle runs, so the
                                    // final post already carries this file's URL.
                                    updateImageHttpDataToHomework(img, sqLog);
                                    uploadHandle(picList, sqLog, runCount);
                                }
                            });
                }
            }
        }
    }

    /**
     * String.replace swaps every occurrence of the local path for the download URL. For example,
     * "<url>/sd/a.jpg</url>" with URL u becomes "<url>u</url>". For a recording, the .wav path in
     * the answer is replaced even when the mp3 was the file sent. The updated log is written back
     * to logMgr and to the student answer XML file.
     */
    private void updateImageHttpDataToHomework(ImageAttachInfo img, SimilarQueLog queLog) {
        String answerData = queLog.getStudentAnswer();
        if (queLog == null || StringUtils.isEmptyOrNull(answerData))
            return;
        answerData = answerData.replace(img.loadLocalPath(), img.getDownloadUrl());
        queLog.setStudentAnswer(answerData);
        Logger.debug("after update img  answerData :" + answerData);
        logMgr.updateOneTask(queLog.getGuid(), queLog);
        HwFileUtils.saveDataToStuAnswerXml(queLog.getQuestionId(), queLog.getStudentAnswer());
    }


    /**
     * Adds one entry per url element whose trimmed text is a local file that exists. Empty values,
     * values containing "http" and missing files are skipped, the last with an error log.
     */
    private void collectImageUpload(SimilarQueLog hwLog) {
        Pattern pattern = Pattern.compile(picRex);
        Matcher m = pattern.matcher(hwLog.getStudentAnswer());
        while (m.find()) {
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if (StringUtils.isEmptyOrNull(picData)) {
                continue;
            } else if (picData.contains("http")) {
                continue;
            } else if (!FileUtils.isFileExists(picData)) {
                Logger.error("本地文件不存在" + picData);
                continue;
            }
            attachInfo = new ImageAttachInfo();
            attachInfo.initLocalPath(picData);
            upload.getAttachUrls().add(attachInfo);
        }
    }

    /**
     * Same filtering as collectImageUpload, but for answer_url elements. Recordings join the same
     * list as images, so one counter covers both kinds.
     */
    private void collectRecordUpload(SimilarQueLog hwLog) {
        Pattern pattern = Pattern.compile(recordRex);
        Matcher m = pattern.matcher(hwLog.getStudentAnswer());
        Logger.info("collectRecordUpload wav ");
        while (m.find()) {
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if (StringUtils.isEmptyOrNull(picData)) {
                continue;
            } else if (picData.contains("http")) {
                continue;
            } else if (!FileUtils.isFileExists(picData)) {
                Logger.error("本地文件不存在" + picData);
                continue;
            }
            Logger.info("collectRecordUpload wav path " + picData);
            attachInfo = new ImageAttachInfo();
            attachInfo.initLocalPath(picData);
            upload.getAttachUrls().add(attachInfo);
        }
    }

    /**
     * Only the callback whose increment makes the count equal to the list size goes on. With three
     * files the count goes 1, 2, 3, and only the third call checks. incrementAndGet is atomic, so
     * two concurrent callbacks cannot both see the final value.
     */
    private void uploadHandle(List<ImageAttachInfo> picList, SimilarQueLog hwLog, AtomicInteger count) {
        if (count.incrementAndGet() == picList.size()) {
            for (ImageAttachInfo img : picList) {
                // One entry without a download URL, meaning its upload failed, stops the post for
                // the whole log. Nothing here changes the log state.
                if(StringUtils.isEmptyOrNull(img.getDownloadUrl())){
                    Logger.error("上传作业失败，图片地址为空！");
                    return ;
                }
            }
            uploadHomeworkDataToServer(hwLog);
        }
    }

    private void uploadHomeworkDataToServer(final SimilarQueLog queLog) {
        // Posts every field of the log as form values, with the answer already holding the
        // uploaded URLs.
        HttpMgrV10.postString("selfStudySubmitResult", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                super.initPostParams(params);
                params.put("questionId", queLog.getQuestionId());
                params.put("batchId", queLog.getBatchId());
                params.put("studentId", queLog.getStudentId());
                params.put("time", queLog.getTime());
                params.put("result", queLog.getResult());
                params.put("studentAnswer", queLog.getStudentAnswer());
                params.put("markResult", queLog.getMarkResult());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug(" upload home data " + e.getCode() + "  info " + e.getInfo() + " response : " + response);
                // Code 0 marks the log complete and starts another pass, so pending logs are sent
                // one after another. Any other code marks this log failed and stops the chain.
                if (e.getCode() == 0) {
                    logMgr.updateStateComplate(queLog.getGuid());
                    uploadToServer();
                } else {
                    logMgr.updateStatefailed(queLog.getGuid());
                }
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // A transport error also marks the log failed, and no further pass is started from
                // here.
                logMgr.updateStatefailed(queLog.getGuid());
                Logger.error("同类题上传 onFailure：" + error.toString());
            }
        });
    }

    @Override
    public void submitBatchToServer(final String batchId, final long time, final int totalCount,
                                    final int rightCount, final int wrongCount, final long beginTime, final long endTime) {
        // Sends one report for a batch. Numbers go as decimal text, and the student id is read
        // from the current user when the parameters are built. No log record is kept, the response
        // body is ignored, and an error is only logged.
        HttpMgrV10.postString("selfStudySubmitReport", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("batchId", batchId);
                params.put("time", String.valueOf(time));
                params.put("studentId", ""+ContextMgr.getService(IAuthMgr.class).getUserInfo().getUid());
                params.put("totalCount", ""+totalCount);
                params.put("rightCount", ""+rightCount);
                params.put("wrongCount", ""+wrongCount);
                params.put("beginTime", String.valueOf(beginTime));
                params.put("endTime", String.valueOf(endTime));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return "";
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                Logger.info("submitBatchToServer error  "+error);
            }
        });
    }

    @Override
    public void deleteQuestionList(final String questionId, final String knowlege, final CommonCallBack callBack) {
        // A null question id or knowlege value is sent as an empty string. Success and error both
        // pass the code and info to the callback, when one is given.
        HttpMgrV10.getString("delStuQuestionList", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("questionId", questionId==null?"":questionId);
                params.put("knowlege", knowlege==null?"":knowlege);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return "";
            }

            @Override
            public void onResponse(ErrInfo e, String info) {
                if (callBack != null) {
                    callBack.onResult(e.getCode(), e.getInfo());
                }
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                if (callBack != null) {
                    callBack.onResult(e.getCode(), e.getInfo());
                }
            }
        });
    }

    @Override
    public void submitSelfStudyToServer(SelfStudyInfo info) {
        // Builds a SelfStudyLog the same way submitToServer builds its log, but with type,
        // duration, finish time and mark data fields. It is saved to logMgr and a self-study
        // upload pass starts.
        UserInfo userInfo = ContextMgr.getService(IAuthMgr.class).getUserInfo();
        SelfStudyLog log = new SelfStudyLog();
        log.setGuid(UUID.randomUUID().toString().replaceAll("-", ""));
        log.setQuestionId(info.getQuestionId());
        log.setStudentId(""+ userInfo.getUid());
        log.setBatchId(info.getBatchId());
        log.setTypeId(info.getTypeId());
        log.setDuration(info.getDuration());
        log.setFinishTime(info.getFinishTime());
        log.setResult(info.getResult());
        log.setAnswer(renderSSData(info.getAnswer()));
        log.setMarkdata(info.getMarkdata());
        logMgr.saveOneTask(log.getGuid(), log);
        uploadSelfStudyToServer();
    }

    /**
     * Same default as renderData: a null or empty answer becomes an empty elements root.
     */
    private String renderSSData(String answerdata) {
        String result = answerdata;
        if (StringUtils.isEmptyOrNull(result)) {
            result = "<elements></elements>";
        }
        return result;
    }

    /**
     * Mirrors uploadToServer for SelfStudyLog records. It reads and rewrites the answer field and
     * finishes through uploadSelfStudyDataToServer.
     */
    @Override
    public synchronized void uploadSelfStudyToServer() {
        final SelfStudyLog ssLog = logMgr.getOneTask(SelfStudyLog.class);//获取一条未完成的记录
        if (ssLog != null) {
            // As in uploadToServer, running is set before the uploads; the final state comes from
            // the post response.
            logMgr.updateStateRunning(ssLog.getGuid());//状态改为--进行中
            // The list is cleared so that it holds only this log's attachments.
            upload.getAttachUrls().clear();//upload可能添加错误的
            // A new counter per pass, shared only by this pass's upload callbacks.
            final AtomicInteger runCount = new AtomicInteger(0);
            collectSSImageUpload(ssLog);
            collectSSRecordUpload(ssLog);
            // A snapshot of the shared list, so the count these callbacks wait for is fixed.
            final List<ImageAttachInfo> picList = new ArrayList<>(upload.getAttachUrls());
            if (picList.size() == 0) {
                uploadSelfStudyDataToServer(ssLog);
            } else {
                for (final ImageAttachInfo img : picList) {
                    File uploadFile = new File(img.loadLocalPath());
                    // Same wav-to-mp3 step as in uploadToServer: the mp3 is sent only if the
                    // encoder left the file behind.
                    if (img.loadLocalPath().endsWith(".wav")) {
                        String map3Path = img.loadLocalPath().replace(".wav", ".mp3");
                        Wav2mp3Util.encode(img.loadLocalPath(), map3Path);
                        if (FileUtils.isFileExists(map3Path)) {
                            uploadFile = new File(map3Path);
                        }
                        Logger.info("upload mp3 " + map3Path);
                    }
                    FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"),
                            uploadFile, new FileUploadRequestFaceBack() {
                                @Override
                                public void onFailure(NetException netException, String error) {
                                    Logger.error("upload file error: " + error);
                                    // Failures count too, otherwise the last callback would never
                                    // reach the list size.
                                    uploadSSHandle(picList, ssLog, runCount);
                                }

                                @Override
                                public void onSuccess(StorageObject result) {
                                    img.setDownloadUrl(result.getDownloadUrl());
                                    Logger.debug("上传图片成功:" + img.loadLocalPath() + "  地址：" + img.getDownloadUrl());
                                    // The answer is rewritten before the count check, so the final
                                    // post includes this URL.
                                    updateSSImageHttpDataToHomework(img, ssLog);
                                    uploadSSHandle(picList, ssLog, runCount);
                                }
                            });
                }
            }
        }
    }

    /**
     * Replaces each occurrence of the local path in the answer with the download URL, then saves
     * the log and the answer XML file.
     */
    private void updateSSImageHttpDataToHomework(ImageAttachInfo img, SelfStudyLog ssLog) {
        String answerData = ssLog.getAnswer();
        if (ssLog == null || StringUtils.isEmptyOrNull(answerData))
            return;
        answerData = answerData.replace(img.loadLocalPath(), img.getDownloadUrl());
        ssLog.setAnswer(answerData);
        Logger.debug("after update img  answerData :" + answerData);
        logMgr.updateOneTask(ssLog.getGuid(), ssLog);
        HwFileUtils.saveDataToStuAnswerXml(ssLog.getQuestionId(), ssLog.getAnswer());
    }

    /**
     * Collects local image paths from the self-study answer with the same filters as
     * collectImageUpload.
     */
    private void collectSSImageUpload(SelfStudyLog ssLog) {
        Pattern pattern = Pattern.compile(picRex);
        Matcher m = pattern.matcher(ssLog.getAnswer());
        while (m.find()) {
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if (StringUtils.isEmptyOrNull(picData)) {
                continue;
            } else if (picData.contains("http")) {
                continue;
            } else if (!FileUtils.isFileExists(picData)) {
                Logger.error("本地文件不存在" + picData);
                continue;
            }
            attachInfo = new ImageAttachInfo();
            attachInfo.initLocalPath(picData);
            upload.getAttachUrls().add(attachInfo);
        }
    }

    /**
     * Collects local recording paths from the self-study answer with the same filters as
     * collectRecordUpload.
     */
    private void collectSSRecordUpload(SelfStudyLog ssLog) {
        Pattern pattern = Pattern.compile(recordRex);
        Matcher m = pattern.matcher(ssLog.getAnswer());
        Logger.info("collectRecordUpload wav ");
        while (m.find()) {
            String groupPic = m.group();
            Element ele = XmlUtils.parseXmlElement(groupPic);
            String picData = ele.getTextTrim();
            if (StringUtils.isEmptyOrNull(picData)) {
                continue;
            } else if (picData.contains("http")) {
                continue;
            } else if (!FileUtils.isFileExists(picData)) {
                Logger.error("本地文件不存在" + picData);
                continue;
            }
            Logger.info("collectRecordUpload wav path " + picData);
            attachInfo = new ImageAttachInfo();
            attachInfo.initLocalPath(picData);
            upload.getAttachUrls().add(attachInfo);
        }
    }

    /**
     * Posts the self-study answer only after the callback that completes the count, and only if
     * every entry has a download URL.
     */
    private void uploadSSHandle(List<ImageAttachInfo> picList, SelfStudyLog ssLog, AtomicInteger count) {
        if (count.incrementAndGet() == picList.size()) {
            for (ImageAttachInfo img : picList) {
                if(StringUtils.isEmptyOrNull(img.getDownloadUrl())){
                    Logger.error("上传作业失败，图片地址为空！");
                    return ;
                }
            }
            uploadSelfStudyDataToServer(ssLog);
        }
    }


    /**
     * Posts to the same action name as uploadHomeworkDataToServer, but with the self-study field
     * names.
     */
    private void uploadSelfStudyDataToServer(final SelfStudyLog ssLog) {
        HttpMgrV10.postString("selfStudySubmitResult", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                super.initPostParams(params);
                params.put("batchId", ssLog.getBatchId());
                params.put("studentId", ssLog.getStudentId());
                params.put("questionId", ssLog.getQuestionId());
                // Concatenation with an empty string turns each value into text; a duration of 30,
                // for example, becomes "30".
                params.put("typeId",""+ssLog.getTypeId());
                params.put("result",""+ssLog.getResult());
                params.put("finishTime",""+ssLog.getFinishTime());
                params.put("duration",""+ssLog.getDuration());
                params.put("answer", ssLog.getAnswer());
                params.put("markdata", ssLog.getMarkdata());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) throws Exception {
                Logger.debug(" upload home data " + e.getCode() + "  info " + e.getInfo() + " response : " + response);
                // Code 0 marks the self-study log complete and moves on to the next one. Any other
                // code marks it failed.
                if (e.getCode() == 0) {
                    logMgr.updateStateComplate(ssLog.getGuid());
                    uploadSelfStudyToServer();
                } else {
                    logMgr.updateStatefailed(ssLog.getGuid());
                }
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // A transport error marks the self-study log failed and starts no further pass.
                logMgr.updateStatefailed(ssLog.getGuid());
                Logger.error("同类题上传 onFailure：" + error.toString());
            }
        });
    }
}
