/*
 * Builds the lookup table that turns a short service key, used by both the Java side and the
 * script side of the client, into the full remote endpoint address for that call. getServicesMap
 * fills a new HashMap with fixed key-to-address pairs grouped by feature: sign-on tickets, account
 * and profile, orders and payment, courses, homework and exams, flipbooks, question practice,
 * activities, discussions, and version and feedback. It then passes every value through
 * replaceTarget before returning the map. No state is kept between calls, because each call builds
 * and returns its own map. replaceTarget is the single place where a host fragment is rewritten in
 * all entries at once.
 */
package com.up366.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造远程地址对应java和js方法名的映射及对应关系
 * 
 */
public class Up366UrlMapper {

    /**
     * Returns a freshly built map. Keys are compared with String.equals, so a lookup must match
     * spelling, case and spacing exactly, and a key that is not present gives null from Map.get.
     * Values are stored raw first and rewritten by the loop at the end, so the addresses returned
     * are the replaceTarget form, not the literals written below.
     */
    public static Map<String, String> getServicesMap() {
        // A plain HashMap keeps no insertion order, so iterating the result will not follow the
        // grouping below. A second put of the same key would silently replace the earlier address.
        Map<String, String> gServicesMap = new HashMap<String, String>();
        {
            // java和客户端候台用来交互的接口
            gServicesMap.put("tickets", "https://sso.platform.example/v1/tickets");
            // Only these two sign-on entries use https; every other address here is plain http.
            // replaceTarget swaps only the host fragment, so it never changes the scheme.
            gServicesMap.put("serviceTicket", "https://sso.platform.example/v1/serviceTicket");

            // 用户相关
            // 找回密码
            gServicesMap.put("getForgetpwdSendVerifyV10",
                    "http://school.platform.example/front/user/security/sendverify_v2");
            // The password-recovery entries sit under front/ paths, like the registration entries
            // further down, while the profile-edit entries below use client/ paths.
            gServicesMap.put("getForgetpwdCheckcodeV10",
                    "http://school.platform.example/front/user/security/verify");
            gServicesMap.put("getForgetpwdUpdatePwdV10",
                    "http://school.platform.example/front/user/security/password/update");
            // 修改用户信息
            gServicesMap.put("alertStudentId", "http://school.platform.example/client/user/student-info/save");
            // Each profile-edit key shares the alert prefix but maps to its own path. Renaming a
            // key here means renaming it in every caller too, because lookups are by exact string.
            gServicesMap.put("alertUserAccount", "http://school.platform.example/client/user/username/update");
            gServicesMap.put("alertUserName", "http://school.platform.example/client/user/realname/update");
            gServicesMap.put("alertUserGender", "http://school.platform.example/client/user/gender/update");
            gServicesMap.put("alertUserBirth", "http://school.platform.example/client/user/birth/update");
            gServicesMap.put("alertUserClassByCode", "http://school.platform.example/client/user/getclassinfo");
            gServicesMap.put("alertUserJoinedClass", "http://school.platform.example/client/organ/approve/save");
            // 更新个人修改
            gServicesMap.put("alertUserPassword",
                    "http://school.platform.example/client/security/password/changePassword");
            gServicesMap.put("alertUserEmailPhone",
                    "http://school.platform.example/client/security/mobile/verifyFroChangME");
            gServicesMap.put("alertUserEmailMobileSendCode",
                    "http://school.platform.example/client/security/mobile/sendVerifyForChangeME");
            // This notice entry is grouped with the profile entries but points at a notice path.
            // Its place in the block has no effect, since map order is not kept.
            gServicesMap.put("updateMarkReaded", "http://school.platform.example/client/notice/reply/save");
            // 我的订单相关
            gServicesMap.put("getMyCoupons", "http://mall.platform.example/client/bonus/my-list");
            gServicesMap.put("getMyTransaction", "http://mall.platform.example/client/account/detail");
            gServicesMap.put("getMyOrder", "http://mall.platform.example/client/order/list");
            gServicesMap.put("getMyNoPayOrder", "http://mall.platform.example/client/order/order-pay-data");
            gServicesMap.put("cancleMyNoPayOrder", "http://mall.platform.example/client/order/order-cancel");
            gServicesMap.put("deleteMyNoPayOrder", "http://mall.platform.example/client/order/order-del");
            // This key and getAliPay below hold the same value. A map may hold one value under
            // several keys, so both names reach one endpoint.
            gServicesMap.put("getMyToPayOrderAgain", "http://pay.platform.example/client/alipay/mobile-go");
            gServicesMap.put("getMyBalance", "http://mall.platform.example/client/account/my-balance");

            // 我的订单操作
            gServicesMap.put("getMobileCreateOrder", "http://mall.platform.example/client/order/submit-init");
            gServicesMap.put("getMobilePayOrder", "http://mall.platform.example/client/order/submit");
            // Holds the same address as getMyToPayOrderAgain above. Changing one does not change
            // the other, so edit both together to keep them equal.
            gServicesMap.put("getAliPay", "http://pay.platform.example/client/alipay/mobile-go");

            // 微信支付
            gServicesMap.put("getwxprepayidV10", "http://pay.platform.example/client/weixinpay/mobile-go");

            // The recharge entry lives on the same host as the account and order entries, not on
            // the host used by the payment keys just above.
            gServicesMap.put("getMobileRecharge", "http://mall.platform.example/client/account/recharge-init");
            // 获取关于书籍的信息
            gServicesMap.put("getBookInfoByCode", "http://mall.platform.example/client/goods/goods-info");
            // Book lookup and book activation are both keyed by a code and share the host used for
            // orders.
            gServicesMap.put("activeBookByCode", "http://mall.platform.example/client/goods/active-book");
            // 首页或课程相关
            // 学生获取所有课程列表
            gServicesMap.put("courselist", "http://school.platform.example/client/course/list-of-student");
            // 老师获取所有课程列表
            gServicesMap.put("courseListOfTeacher", "http://school.platform.example/client/course/list-of-teacher");
            // 老师获取所有课程中的教材列表
            gServicesMap.put("courseBookListOfTeacher", "http://school.platform.example/client/course/textbook/list-of-teacher");
            // 学生获取所有课程中的教材列表
            gServicesMap.put("courseBookList", "http://school.platform.example/client/course/textbook/list-of-student");
            // 学生统计信息
            gServicesMap.put("getCourseStatiscal", "http://school.platform.example/client/course/statistical");

            // ---InteractiveExerciseli---
            // ---提交答案
            gServicesMap.put("submitAnswerDataV10", "http://xot.platform.example/client/submitAnswerDataV10.action");
            // ---作业删除
            gServicesMap.put("homeworkDelV10", "http://school.platform.example/client/homeworkDelV10.action");
            // ---下载答案
            gServicesMap.put("getAnswerDataOfTestV10",
                    "http://xot.platform.example/client/getAnswerDataOfTestV10.action");
            // ---交卷
            gServicesMap.put("uploadTestingStartV10",
                    "http://xot.platform.example/client/getResultTestingStartV10.action");

            // 获取做题卡
            gServicesMap.put("getPaperDownInfo",
                    "http://school.platform.example/client/homework/paper/zipinfo");
            // 进入报告
            gServicesMap.put("showStuReport",
                    "http://report.platform.example/report/showreport.action");

            // -----------------------视频课程部分---------------------
            // 获取视频播放地址
            gServicesMap.put("getPlayUrlOfCourseV10",
                    "http://lsp.platform.example/client/getPlayUrlOfCourse.up");
            // 视频观看上传
            gServicesMap.put("submitViewLogV10", "http://lsp.platform.example/client/submitViewLogV10.up");
            // app模拟考试提交
            gServicesMap.put("testingLogV10", "http://xot.platform.example/client/testingLogV10.action");

            // 互动教室
            gServicesMap.put("selectActivityListOfStudent", "http://school.platform.example/client/activity/list-of-student");
            // Within the activity group, only the teacher list path carries a version suffix.
            // Close, delete and copy each have their own key and path.
            gServicesMap.put("selectActivityListOfTeacher", "http://school.platform.example/client/activity/list-of-teacherv10");
            gServicesMap.put("setActivityOverOfTeacher", "http://school.platform.example/client/activity/close");
            gServicesMap.put("setActivityDeleteOfTeacher", "http://school.platform.example/client/activity/del");
            gServicesMap.put("setActivityCopyOfTeacher", "http://school.platform.example/client/activity/copy");

            // 投票开始
            gServicesMap.put("selectVoteInfo", "http://school.platform.example/client/vote/info");
            // 留言板:
            gServicesMap.put("selectShowInfo", "http://school.platform.example/client/show/info");
            // Show-board replies are listed, deleted and liked through separate keys. A bare key
            // such as like is matched literally, like every other key.
            gServicesMap.put("selectReplyList", "http://school.platform.example/client/show/list");
            gServicesMap.put("deleteActReply", "http://school.platform.example/client/show/del/reply");
            gServicesMap.put("like", "http://school.platform.example/client/show/like");
            // 投票
            gServicesMap.put("saveVote", "http://school.platform.example/client/vote/student/vote");
            gServicesMap.put("saveAddVote", "http://school.platform.example/client/activity/vote/save");
            gServicesMap.put("saveAddShow", "http://school.platform.example/client/activity/show/save");
            gServicesMap.put("selectVoteResult", "http://school.platform.example/client/vote/result");
            gServicesMap.put("selectVoteUsers", "http://school.platform.example/client/vote/option/users");
            // CommitWork begins with a capital letter, unlike its neighbours. Lookups are
            // case-sensitive, so callers must request it with exactly this case.
            gServicesMap.put("CommitWork", "http://school.platform.example/client/show/save");

            // 课程圈接口
            gServicesMap.put("getQuestionListOfCourse", "http://school.platform.example/client/discuss/list");
            gServicesMap.put("getCourseQuestionInfo", "http://school.platform.example/client/discuss/info");
            // Discussion replies use their own save and like keys, separate from the show-board
            // keys above. The two boards do not share an endpoint.
            gServicesMap.put("getReplyAndViewNum", "http://school.platform.example/client/discuss/getReplyAndViewNum");
            gServicesMap.put("setCourseQuestionOK", "http://school.platform.example/client/discuss/close");
            gServicesMap.put("selectDiscussReplyList", "http://school.platform.example/client/discuss/reply/list");
            gServicesMap.put("saveReply", "http://school.platform.example/client/discuss/reply/save");
            gServicesMap.put("saveLike", "http://school.platform.example/client/discuss/reply/like");
            // 点赞列表
            gServicesMap.put("getCourseUsers", "http://school.platform.example/client/user/course-users");
            // @提醒
            gServicesMap.put("selectDiscussInfoList", "http://school.platform.example/client/discuss/detailList");
            // 提交回复
            gServicesMap.put("saveDiscuss", "http://school.platform.example/client/discuss/save");
            gServicesMap.put("delDiscuss", "http://school.platform.example/client/discuss/del");
            // Deleting a whole discussion and deleting one reply are separate keys on separate
            // paths.
            gServicesMap.put("delReply", "http://school.platform.example/client/discuss/reply/del");

            // 学习中心学生概要信息
            gServicesMap.put("selectStudentSummery ",

                    "http://dsb-api.platform.example/client/dashbordv2-ismart/course/book/info");
            // 学习时间列表
            gServicesMap.put("getLearnTimeList",

                    "http://dsb-api.platform.example/client/dashbordv2-ismart/course/book/learntime/list");

            // This key and selectChapterScoreProgressList further down hold the same address, so
            // both need editing together. Several keys in this dashboard and ranking block are
            // written with a trailing space, and exact key matching means lookups for them must
            // include that space. This key has none.
            gServicesMap.put("getUnitScoreList",

                    "http://dsb-api.platform.example/client/dashbordv2-ismart/course/book/unit/list");

            // 学习成绩列表
            gServicesMap.put("selectScoreList ",

                    "http://dsb-api.platform.example/client/dashbordv2-ismart/course/book/student/list");

            // 班级排名
            gServicesMap.put("getCourseRanking ", "http://xot.platform.example/selfstudy/getCourseRanking.action");
            // 学校排名
            gServicesMap.put("studentRanking ", "http://xot.platform.example/selfstudy/studentRanking.action");

            // 章节列表
            gServicesMap.put("selectChapterScoreProgressList ",
                    "http://dsb-api.platform.example/client/dashbordv2-ismart/course/book/unit/list");

            // 新注册接口
            gServicesMap.put("appRegister_AZV10", "http://school.platform.example/front/user/register");

            // Phone and email verification for registration are separate entries. Each can be
            // retargeted on its own.
            gServicesMap.put("sendsmsV10", "http://school.platform.example/front/user/mobile/verify");

            gServicesMap.put("getRegisterEmail", "http://school.platform.example/front/user/email/verify");


            // 获取用户信息,// 个人中心接口上传头像
            gServicesMap.put("getUserInfoV10", "http://school.platform.example/client/user/currentuser");
            // Avatar upload has its own key, apart from the general fileUpload entry just below.
            gServicesMap.put("uploadPhotoV10", "http://school.platform.example/client/user/photo/update");
            // 上传文件（图片、录音）
            gServicesMap.put("fileUpload", "http://school.platform.example/client/file/upload");

            // 翻页类
            gServicesMap.put("getFlipbookOfAllV12","http://feishu.platform.example/mobile/flipbook/getFlipbookOfAllV20.action");
            // Both V12 keys map to addresses whose names carry V20 and V21. A key suffix is only
            // the client-side name and does not have to match the server path, so change one
            // without the other only with care.
            gServicesMap.put("getFlipbookOfChaptersV12","http://feishu.platform.example/mobile/flipbook/getFlipbookOfChaptersV21.action");
            // 获取本章css和js
            gServicesMap.put("getCourseBookChapters", "http://school.platform.example/client/course/textbook/chaptersV10");
            // 获取第翻页地址
            gServicesMap.put("getViewUrlByFileIdV10", "http://feishu.platform.example/client/flipbook/getViewUrlByFileIdV10.action");
            // 翻页行为上传
            gServicesMap.put("uploadActionsLogIsmartV20",
                    "http://feishu.platform.example/client/flipbook/uploadActionsLogIsmartV20.action");
            // 任务列表
            gServicesMap.put("getTasksOfBook", "http://school.platform.example/client/course/getTasksOfBook.action");
            // 任务列表:获取步骤和步骤的分数
            gServicesMap.put("getChaptersAndTasksWeight",
                    "http://school.platform.example/client/textbook/chapter/weight/list");
            // 任务列表:获提交好结果
            gServicesMap.put("addTasksScores", "http://school.platform.example/client/taskscore/add");
            // 进入和退出书籍获取进度信息
            gServicesMap.put("addTasksProgress",
                    "http://school.platform.example/client/course/addTasksProgress.action");

            // 翻译评测和批改
            gServicesMap.put("fyapi", "http://fy.platform.example/essay/assess/api");
            // The two translation keys point at two different hosts. Any value lacking the
            // fragment that replaceTarget searches for comes back from String.replace with the
            // same content.
            gServicesMap.put("fyapiV2","http://fanyi.platform.example/correct");

            // 以下是其它对应接口
            // 课程列表老师对应
            gServicesMap.put("getAllFlipBookType","http://feishu.platform.example/mobile/flipbook/getAllFlipBookTypeV20.action");
            // 扫描加入课程老师/学生一致
            gServicesMap.put("selectCourseByCourseCode","http://school.platform.example/client/course/coursecode");
            // 加入课程-
            gServicesMap.put("joinCourseByCourseId", "http://school.platform.example/client/course/join");
            // 退出课程-
            gServicesMap.put("quitCourseByCourseId", "http://school.platform.example/client/course/exit");

            // 获取课程中的作业列表
            gServicesMap.put("getCourseHomeworkList", "http://school.platform.example/client/homework/tests/list-of-student");
            // The teacher homework list uses a V2 path and the student list does not, so the two
            // keys are not interchangeable.
            gServicesMap.put("getCourseTeacherHomeworkList", "http://school.platform.example/client/homework/tests/V2/list-of-teacher");
            
            
            // 动态获取学段
            gServicesMap.put("getDictOfStageV10","http://xot.platform.example/client/getDictOfStageV10.action");
            
            // 动态获取年级
            gServicesMap.put("getDictOfGradeV10","http://xot.platform.example/client/getDictOfGradeV10.action");
            
            // 动态获取学科
            gServicesMap.put("getDictOfSubjectV10","http://xot.platform.example/client/getDictOfSubjectV10.action");
            // In this run of dictionary and course entries, this is the only address under front/
            // rather than client/.
            gServicesMap.put("getAllRecommendCourseV10","http://xot.platform.example/front/getAllRecommendCourseV10.action");
            gServicesMap.put("getListDataOfMyMicroCourseV10","http://xot.platform.example/client/getListDataOfMyMicroCourseV10.action");
            gServicesMap.put("getListDataOfMyCollectedCourseV10","http://xot.platform.example/client/getListDataOfMyCollectedCourseV10.action");
            
            // 动态获取题型
            gServicesMap.put("getDictOfQuestionTypeV10","http://xot.platform.example/client/getDictOfQuestionTypeV10.action");
            
            //获得练习题
            gServicesMap.put("getWrongQuestionsV10","http://xot.platform.example/client/getWrongQuestionsV10.action");
            
            //获得习题列表中单个习题数据
            gServicesMap.put("getAnswerDataOfWrongQuestionV10","http://xot.platform.example/client/getAnswerDataOfWrongQuestionV10.action");
            
            
            // Download and update of wrong-question sets follow the same action naming and host as
            // the fetch entries just above.
            gServicesMap.put("downLoadWrongQuestionsV10","http://xot.platform.example/client/downLoadWrongQuestionsV10.action");
            
            gServicesMap.put("updateWrongQuestionsV10","http://xot.platform.example/client/updateWrongQuestionsV10.action");
            
            //获取类似题接口
            gServicesMap.put("getSimilarQuestionV10","http://xot.platform.example/client/getSimilarQuestionV10.action");
            // From here on, the self-study keys drop the V10 suffix and use a different path
            // segment. Key names alone do not show which path family an address belongs to.
            gServicesMap.put("getSimilarQuestionList","http://xot.platform.example/selfstudy/getSimilarQuestionList.action");
            gServicesMap.put("getSelfStudyQuestionList","http://xot.platform.example/selfstudy/getSelfStudyQuestionList.action");
            gServicesMap.put("selfStudySubmitResult","http://xot.platform.example/selfstudy/submitResult.action");
            gServicesMap.put("selfStudySubmitReport","http://xot.platform.example/selfstudy/submitReport.action");
            gServicesMap.put("delStuQuestionList","http://xot.platform.example/selfstudy/delStuQuestionList.action");
         
            // 获取视频课程列表接口
            gServicesMap.put("getCourseLiveList", "http://school.platform.example/client/liveclass/one-of-student");
            
            
            //更新UserClientId
            gServicesMap.put("updateUserClientId", "http://school.platform.example/client/user/updateUserClientId");
            
            
            //-----------------以下为版本信息和反馈信息---------------------------//
            //版本更新信息
            gServicesMap.put("checkAppVersionV10", "http://setup.platform.example/manage/appversion/latestVersion");
            //反馈信息
            gServicesMap.put("feedBack", "http://setup.platform.example/manage/userfeedback/save");

            //-------------以下为考试-----------------------//
            //获取服务器日期
            gServicesMap.put("getCurrentDateStr", "http://school.platform.example/front/system/getCurrentTime");
            //服务器添加考试后添加到本地
            gServicesMap.put("publishCourseHome", "http://school.platform.example/client/homework/tests/publish");
            //发布作业方法
            gServicesMap.put("finishCourseHome", "http://school.platform.example/client/homework/tests/setfile");
            //取消发布
            gServicesMap.put("canclePublishCourseHome", "http://school.platform.example/client/homework/tests/publishCancel");
            //获取考试详细信息
            gServicesMap.put("loadCourseHomeInfo", "http://school.platform.example/client/homework/tests/info");
            //保存考试基础信息 第二步
            gServicesMap.put("saveCourseHomeInfo", "http://school.platform.example/client/homework/tests/save");
            //保存考试班级学生信息 第三步
            gServicesMap.put("addStudentToCourseHome", "http://school.platform.example/client/homework/tests/add/student");
            //服务器添加考试获取班级列表
            gServicesMap.put("getSelectTestsStudent", "http://school.platform.example/client/homework/tests/student/list");
            //服务器添加考试添加或者修改考卷(第一步)
            gServicesMap.put("findPaperData", "http://xot.platform.example/testing/findPaperDataForPreview.action");
            //教师发布成绩
            gServicesMap.put("publishCourseHomeGrade", "http://school.platform.example/client/homework/tests/publish-score");
            //获取批阅考试详情
            gServicesMap.put("loadCourseHwMarkList", "http://school.platform.example/client/homework/tests/mark-list");

            //群发短信
            gServicesMap.put("createNewNotification", "http://school.platform.example/client/notice/batch-save");

            //互动课堂
            gServicesMap.put("selectActUserList", "http://school.platform.example/client/activity/user/list");
        }
        // Runs once over every key after all puts are done. This is why every value in the
        // returned map has been through replaceTarget exactly once.
        for(String key : gServicesMap.keySet()){
            String value = gServicesMap.get(key);
            // Running this loop a second time would apply the replacement again to already
            // rewritten values.
            value = replaceTarget(value);
            // A put on a key that already exists only swaps the value and is not a structural
            // change. The keySet iteration therefore does not throw
            // ConcurrentModificationException, though putting a new key inside this loop would.
            gServicesMap.put(key, value);
        }
        // The returned map is mutable and owned by the caller. Since every call builds a new one,
        // a caller's changes stay in that caller's copy.
        return gServicesMap;
    }
    
    
    /**
     * String.replace swaps every literal, non-regex occurrence of the first argument for the
     * second and returns the resulting string. A null value would throw NullPointerException, but
     * getServicesMap passes only the non-null literals above. These two literals are the only
     * place to change in order to retarget the host of every entry.
     */
    public static String replaceTarget(String value){
        return value.replace("platform.example", "platform.example");
    }
    
}
