/*
 * Maps service keys to server addresses. The public constants are the keys. getServiceAddress
 * copies the address table from GB.getCallBack().getHttpUrlMap() into gServicesMap when it finds
 * that cache empty, then looks the key up. The table must contain a key's string value, not its
 * field name, and several values differ from their names by suffix or letter case. A key with no
 * entry is logged and yields null.
 */
package com.up366.logic.common.utils.http;

import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and keeps no per-instance state.
 */
public class HttpMgrUtils {

    private static final String kJsonServiceName = "serviceName";
    private static final String kJsonServiceUrl = "serviceUrl";

    /**
     * Process-wide copy of the address table. Nothing here clears or refreshes it, so once filled
     * it keeps the entries from that first copy, while an empty copy is retried on every lookup.
     */
    private static final Map<String, String> gServicesMap = new HashMap<>();

    /**
     * Example: login resolves through the map key loginV10, so the table must hold that exact
     * string; the same rule holds for every constant below.
     */
    public static final String getRegisterSms = "sendsmsV10";
    public static final String getRegisterEmail = "getRegisterEmail";
    /**
     * The value carries an _AZV10 suffix that the field name lacks.
     */
    public static final String appRegister = "appRegister_AZV10";
    public static final String login = "loginV10";
    public static final String tickets = "tickets";
    /**
     * ErrCodeHandleV1 posts to this key, with a service parameter, whenever a request needs a new
     * service ticket.
     */
    public static final String serviceTicket = "serviceTicket";
    public static final String getUserInfo = "getUserInfoV10";
    public static final String feedBack = "feedBack";
    public static final String checkVersion = "checkAppVersionV10";

    /**
     * All three keys end in V10 while their field names do not.
     */
    public static final String getForgetpwdCheckcode = "getForgetpwdCheckcodeV10";
    public static final String getForgetpwdSendVerify = "getForgetpwdSendVerifyV10";
    public static final String getForgetpwdUpdatePwd = "getForgetpwdUpdatePwdV10";

    /**
     * From here to getReplyAndViewNum the keys match the field names with four exceptions:
     * getClassMessageByCode (getClassMessageByCodeV10), findUnreadMsgList (findUnreadMsgListV10),
     * getAliPaySign (getAliPaySignV10) and getWXPayOrder, whose key is getwxprepayidV10.
     */
    public static final String updateUser = "updateUser";
    public static final String alertUserName = "alertUserName";
    public static final String alertUserGender = "alertUserGender";
    public static final String alertUserBirth = "alertUserBirth";
    public static final String alertUserAccount = "alertUserAccount";
    public static final String alertStudentId = "alertStudentId";
    public static final String alertUserEmailPhone = "alertUserEmailPhone";
    public static final String alertUserEmailMobileSendCode = "alertUserEmailMobileSendCode";
    public static final String alertUserJoinedClass = "alertUserJoinedClass";
    public static final String joinCourseByCourseId = "joinCourseByCourseId";
    public static final String quitCourseByCourseId = "quitCourseByCourseId";
    public static final String updateUserClientId = "updateUserClientId";
    public static final String getClassMessageByCode = "getClassMessageByCodeV10";
    public static final String alertUserClassByCode = "alertUserClassByCode";
    public static final String activeBookByCode = "activeBookByCode";
    public static final String getBookInfoByCode = "getBookInfoByCode";
    public static final String delMyNote = "delMyNote";
    public static final String saveMyNote = "saveMyNote";//保存笔记
    public static final String getNoteInfo = "getNoteInfo";//笔记详细信息
    public static final String getNoteList = "getNoteList";//笔记列表
    public static final String findUnreadMsgList = "findUnreadMsgListV10";//未读消息列表
    public static final String updateMarkReaded = "updateMarkReaded";
    public static final String getAliPay = "getAliPay";
    public static final String getAliPaySign = "getAliPaySignV10";
    public static final String getWXPayOrder = "getwxprepayidV10";
    public static final String getMobilePayOrder = "getMobilePayOrder";
    public static final String delStuQuestionList = "delStuQuestionList";
    public static final String getQustionNum = "getQustionNum";
    public static final String getReplyAndViewNum = "getReplyAndViewNum";

    /**
     * Keys in this group match the field names except getMobileCreateOrderUrl, whose key is
     * getMobileCreateOrderUrl_AZV10, and the three integral keys, which add V10.
     */
    public static final String getMyNoPayOrder = "getMyNoPayOrder";
    public static final String getMyOrder = "getMyOrder";
    public static final String deleteMyNoPayOrder = "deleteMyNoPayOrder";
    public static final String getGoodsInfo = "getGoodsInfo";
    public static final String getMyToPayOrderAgain = "getMyToPayOrderAgain";
    public static final String cancleMyNoPayOrder = "cancleMyNoPayOrder";
    public static final String getMyTransaction = "getMyTransaction";
    public static final String getMyBalance = "getMyBalance";
    public static final String getMobileRecharge = "getMobileRecharge";
    public static final String getMobileCreateOrder = "getMobileCreateOrder";
    public static final String getMobileCreateOrderUrl = "getMobileCreateOrderUrl_AZV10";
    public static final String getCourseQuestionInfo = "getCourseQuestionInfo";
    public static final String setCourseQuestionOK = "setCourseQuestionOK";
    public static final String setGoodQuestionOK = "setGoodQuestionOK";
    public static final String getMyCoupons = "getMyCoupons";
    public static final String alertUserPassword = "alertUserPassword";
    public static final String mobileGetIntegralRule = "mobileGetIntegralRuleV10";
    public static final String mobileGetUserIntegral = "mobileGetUserIntegralV10";
    public static final String mobileExchangeIntegral = "mobileExchangeIntegralV10";

    /**
     * 请求活动列表
     */
    public static final String selectActivityListOfStudent = "selectActivityListOfStudent";
    /**
     * This is a separate key from selectActivityListOfTeacher further down; both the field and the
     * value end in 3.
     */
    public static final String selectActivityListOfTeacher3 = "selectActivityListOfTeacher3";
    public static final String selectActUserList = "selectActUserList";

    public static final String getLearnTimeList = "getLearnTimeList";

    /**
     * The key is studentChangeClassV10.
     */
    public static final String studentChangeClass = "studentChangeClassV10";

    /**
     * 请求课程学时
     */
    public static final String selectCourseByCourseCode = "selectCourseByCourseCode";
    /**
     * These four keys equal their field names.
     */
    public static final String getUnitScoreList = "getUnitScoreList";
    public static final String getAllInfoOfSubjects = "getAllInfoOfSubjects";
    public static final String getCourseListByTextBookId = "getCourseListByTextBookId";
    public static final String getCourseBookChapters = "getCourseBookChapters";
    public static final String getChapterScoreProgressList = "selectChapterScoreProgressList ";
    public static final String selectScoreList = "selectScoreList ";

    //老师端课程信息
    public static final String getSelectTestsStudent = "getSelectTestsStudent";
    //新增活动
    public static final String saveDiscuss = "saveDiscuss";
    /**
     * The discussion and reply keys from here to deleteActReply equal their field names.
     */
    public static final String selectDiscussInfoList = "selectDiscussInfoList";
    public static final String selectDiscussReplyList = "selectDiscussReplyList";
    public static final String delDiscuss = "delDiscuss";
    public static final String saveReply = "saveReply";
    public static final String deleteActReply = "deleteActReply";

    //作业
    public static final String getAnswerDataOfTest = "getAnswerDataOfTestV10";
    /**
     * Like getAnswerDataOfTestV10 above, every key from here to uploadTestingStartV10 ends in V10;
     * homeworkDel resolves through homeworkDelV10.
     */
    public static final String updateWrongQuestions = "updateWrongQuestionsV10";
    public static final String submitAnswerData = "submitAnswerDataV10";
    public static final String getSourceUrlOfCourse = "getSourceUrlOfCourseV10";
    public static final String getListDataOfHomeworkV10 = "getListDataOfHomeworkV10";
    public static final String homeworkDel = "homeworkDelV10";
    public static final String uploadTestingStart = "uploadTestingStartV10";
    //课后作业
    public static final String getWrongQuestions = "getWrongQuestionsV10";
    /**
     * The key uses the singular WrongQuestion, unlike the field name, so the table entry must
     * match the value.
     */
    public static final String getAnswerDataOfWrongQuestions = "getAnswerDataOfWrongQuestionV10";
    public static final String downLoadWrongQuestions = "downLoadWrongQuestionsV10";
    // 作业
    public static final String loadCourseHwMarkList = "loadCourseHwMarkList";
    public static final String addStudentToCourseHome = "addStudentToCourseHome";
    public static final String saveCourseHomeInfo = "saveCourseHomeInfo";
    public static final String getCourseHomeworkList = "getCourseHomeworkList";
    public static final String getCourseTeacherHomeworkList = "getCourseTeacherHomeworkList";
    public static final String canclePublishCourseHome = "canclePublishCourseHome";
    public static final String finishCourseHome = "finishCourseHome";
    public static final String loadCourseHomeInfo = "loadCourseHomeInfo";
    /**
     * The key starts with a capital C, and map lookups are case-sensitive, so CommitWork and
     * commitWork are different entries.
     */
    public static final String commitWork = "CommitWork";
    //试卷下载相关参数
    public static final String getPaperDownInfo = "getPaperDownInfo";
    /**
     * The keys from here through getCourseUsers equal their field names.
     */
    public static final String findPaperData = "findPaperData";
    public static final String delReply = "delReply";
    public static final String getCourseUsers = "getCourseUsers";
    //小节相关
    public static final String getCurrentDateStr = "getCurrentDateStr";
    /**
     * The key is courselist with a lowercase l; lookups match case exactly.
     */
    public static final String courseList = "courselist";
    public static final String courseListOfTeacher = "courseListOfTeacher";
    public static final String courseBookListOfTeacher = "courseBookListOfTeacher";
    /**
     * The field name and key differ: the key is getFlipbookOfChaptersV12, with a V12 suffix rather
     * than V10.
     */
    public static final String getBookOfTreeChapters = "getFlipbookOfChaptersV12";
    public static final String getCourseBookChaptersStandard = "getCourseBookChaptersStandard";
    public static final String courseBookList = "courseBookList";
    /**
     * The key is getSourceInfoOfCourseV10.
     */
    public static final String getSourceInfoOfCourse = "getSourceInfoOfCourseV10";
    public static final String createNewNotification = "createNewNotification";
    /**
     * The key is deleteMsgV10.
     */
    public static final String deleteMsg = "deleteMsgV10";
    /**
     * The key is getFlipbookOfAllV12, which also uses the V12 suffix.
     */
    public static final String getMobileOfFlipbook = "getFlipbookOfAllV12";
    /**
     * All four dictionary keys add V10 to their field names.
     */
    public static final String getDictOfGrade = "getDictOfGradeV10";
    public static final String getDictOfStage = "getDictOfStageV10";
    public static final String getDictOfSubject = "getDictOfSubjectV10";
    public static final String getDictOfQuestionType = "getDictOfQuestionTypeV10";
    public static final String getChaptersAndTasksWeight = "getChaptersAndTasksWeight";

    /**
     * Deprecated keys still resolve like any other key; the annotation only makes the compiler
     * warn where they are used.
     */
    @Deprecated
    public static final String getDictOfKnowtag = "getDictOfKnowtagV10";
    @Deprecated
    public static final String getDictOfSubjectCourse = "getDictOfSubjectCourseV10";
    @Deprecated
    public static final String getTasksOfBook = "getTasksOfBook";

    /**
     * Each key in this group ends in V10 even where the field name does not.
     */
    public static final String getDetailOfOneCourse = "getDetailOfOneCourseV10";
    public static final String getListDataOfMicroCourse = "getListDataOfMicroCourseV10";
    public static final String getListDataOfRollingPicture = "getListDataOfRollingPictureV10";
    public static final String getViewUrlByFileId = "getViewUrlByFileIdV10";

    public static final String getListDataOfMyMicroCourse = "getListDataOfMyMicroCourseV10";
    public static final String getListDataOfMyCollectedCourse = "getListDataOfMyCollectedCourseV10";
    public static final String getListDataOfMyLikedCourse = "getListDataOfMyLikedCourseV10";
    public static final String addCollectedCourse = "addCollectedCourseV10";
    public static final String updateLikedCourseCount = "updateLikedCourseCountV10";
    public static final String saveAddShow = "saveAddShow";
    public static final String saveAddVote = "saveAddVote";
    public static final String selectShowInfo = "selectShowInfo";
    public static final String like = "like";
    public static final String selectReplyList = "selectReplyList";
    public static final String saveLike = "saveLike";
    public static final String addTasksProgress = "addTasksProgress";
    public static final String addTasksScores = "addTasksScores";
    public static final String getPlayUrlOfCourseV10 = "getPlayUrlOfCourseV10";
    public static final String studentRanking = "studentRanking ";
    public static final String getCourseRanking = "getCourseRanking ";
    public static final String selectVoteInfo = "selectVoteInfo";
    public static final String selectVoteResult = "selectVoteResult";
    public static final String saveVote = "saveVote";
    public static final String selectVoteUsers = "selectVoteUsers";
    /**
     * These three keys add V10 to their field names.
     */
    public static final String getAllRecommendCourse = "getAllRecommendCourseV10";
    public static final String saveRecordShare = "saveRecordShareV10";
    public static final String getListOfRecordShare = "getListOfRecordShareV10";


    public static final String getAllFlipBookType = "getAllFlipBookType";

    public static final String getSelfStudyQuestionList = "getSelfStudyQuestionList";
    public static final String getQuestionListOfCourse = "getQuestionListOfCourse";

    public static final String getSimilarQuestionList = "getSimilarQuestionList";
    /**
     * Unlike getSimilarQuestionList just above, this key is getSimilarQuestionV10, so the two
     * fields name different entries.
     */
    public static final String similarQuestion = "getSimilarQuestionV10";
    public static final String selfStudySubmitReport = "selfStudySubmitReport";

    public static final String selfStudySubmitResult = "selfStudySubmitResult";

    public static final String getCourseResInfo = "getCourseResInfo";
    public static final String getPublicResInfo = "getPublicResInfo";

    public static final String publishCourseHome = "publishCourseHome";//发布作业

    public static final String publishCourseHomeGrade = "publishCourseHomeGrade";//发布作业成绩

    /**
     * This is distinct from selectActivityListOfTeacher3 earlier; each key names its own table
     * entry.
     */
    public static final String selectActivityListOfTeacher = "selectActivityListOfTeacher";//获取活动
    public static final String setActivityOverOfTeacher = "setActivityOverOfTeacher";//结束活动
    public static final String setActivityCopyOfTeacher = "setActivityCopyOfTeacher";//复制活动
    public static final String setActivityDeleteOfTeacher = "setActivityDeleteOfTeacher";//删除活动
    public static final String showStuReport = "showStuReport";//获取学生报告
    public static final String getCourseStatiscal = "getCourseStatiscal";//统计
    public static final String getAllStudentOfCourse = "getAllStudentOfCourse";//所有的学生
    public static final String selectStudentSummery = "selectStudentSummery ";//协同课程总览
    public static final String getCourseLiveList = "getCourseLiveList";


    /**
     * The key is uploadPhotoV10.
     */
    public static final String uploadPhoto = "uploadPhotoV10";//上传图片

    /**
     * DTT问题上报, 以及日志写入
     */
    public static final String submitExerciseLogData = "submitExerciseLogDataV10";
    /**
     * submitPageLogDataBatch and submitLessonData both add V10 to the field name.
     */
    public static final String submitPageLogDataBatch = "submitPageLogDataBatchV10";
    public static final String submitLessonData = "submitLessonDataV10";
    @Deprecated
    public static final String fyapi = "fyapi";
    /**
     * fyapiV2 sits beside the deprecated fyapi, and both remain resolvable keys.
     */
    public static final String fyapiV2 = "fyapiV2";

    /**
     * The key is uploadActionsLogIsmartV20, which differs from the field name.
     */
    @Deprecated
    public static final String uploadActionsLog = "uploadActionsLogIsmartV20";



    /**
     * Both log keys match their field names, V10 suffix included.
     */
    public static final String testingLogV10 = "testingLogV10";//开始试题的日志
    public static final String submitViewLogV10 = "submitViewLogV10";//获取图书时的日志


    /**
     * Resolves serviceName to its address. It fills the cache on first use, then returns the
     * stored value, which is null when the table has no such key.
     */
    public static String getServiceAddress(String serviceName) {
        // The fill runs only while the cache is empty, so it happens once per process unless the
        // callback's table was itself empty. putAll copies the entries, so later changes to that
        // table are not seen after a successful fill.
        if (gServicesMap.isEmpty()) {
            gServicesMap.putAll(GB.getCallBack().getHttpUrlMap());
        }
        String address = gServicesMap.get(serviceName);
        // A missing or empty address is logged but not treated as a failure; the method still
        // returns it.
        if (StringUtils.isEmptyOrNull(address)) {
            Logger.error("getServiceAddress () " + "serviceName : "
                    + serviceName +" not find...");
        }
        // Callers must handle a null or empty result themselves.
        return address;
    }
}
