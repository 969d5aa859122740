/*
 * Declares the manager for class activities, both votes and shows. Web calls report through the
 * nested callback interfaces with an int code, and all of them except the like callback also pass
 * an info string. The FormDB and FromLocal methods return their lists directly instead of through
 * a callback.
 */
package com.up366.logic.course.logic.detail.active;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.show.ActShowInfo;
import com.up366.logic.course.db.show.ActShowReplyInfo;
import com.up366.logic.course.db.vote.ActVoteInfo;
import com.up366.logic.course.db.vote.ActVotePeople;
import com.up366.logic.course.db.vote.ActVoteResult;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;

import java.util.List;

/**
 * 课堂活动：投票与展示
 */
public interface IActivityMgr extends IBaseMgr {

    /**
     * Returns void and takes no callback, unlike the other FromWeb methods.
     */
    void getActListFromWeb(int courseId, CourseAct actInfo, int status, int page, String tipLabel);

    /**
     * getCurrentActListFormDB and getFinishedActListFormDB take only the courseId, while this
     * method also takes a dataType.
     */
    List<CourseAct> getActListFormDB(int courseId, int dataType);

    List<CourseAct> getCurrentActListFormDB(int courseId);

    List<CourseAct> getFinishedActListFormDB(int courseId);

    void setActOver(CourseAct act);

    void setActCopy(String activityId);

    void deleteActReplyToWed(String showId, int courseId);

    void setActDelete(CourseAct act);

    void getActVoteInfoFromWeb(String activityId, actVoteInfoResult result);

    void getActVoteResultFromWeb(String activityId, actVoteResult result);

    void submitActVoteResultToWeb(String activityId, List<String> optionIds, actVoteVoteResult result);

    void getActVotePeopleFromWeb(String activityId, String optionId, actVotePeopleResult result);

    void getActShowInfoFromWeb(String activityId, actShowInfoResult result);

    /**
     * Takes the same activityId and order as getActShowReplyListFromLocal, plus a lastReplyInfo, a
     * page and a tipLabel; results come back through actShowReplyListResult.
     */
    void getActShowReplyListFromWeb(String activityId, ActShowReplyInfo lastReplyInfo, int order, int page,
                                    String tipLabel, actShowReplyListResult result);

    List<ActShowReplyInfo> getActShowReplyListFromLocal(String activityId, int order);

    void submitCreateVoteToWeb(ActVoteInfo actVoteInfo, int type);

    void submitCreateShowToWeb(ActShowInfo actShowInfo, int type);

    /**
     * Reports through the shared CommonCallBack<String> rather than one of the nested interfaces.
     */
    void submitMyActShowReplyToWeb(String showId, String activityId, String content,
                                   List<ImageAttachInfo> attachInfos, CommonCallBack<String> result);

    /**
     * Takes no arguments and returns nothing.
     */
    void uploadMyShowToServer();

    /**
     * The like result hands the reply info back through actShowReplyLikeResult, which has no info
     * string.
     */
    void updateLikedShowReplyCountToWeb(ActShowReplyInfo showReplyInfo, actShowReplyLikeResult likeResult);

    interface actVoteInfoResult {
        void onResult(int code, String info, ActVoteInfo actVoteInfo);
    }

    interface actVoteResult {
        void onResult(int code, String info, List<ActVoteResult> voteResults);
    }

    interface actVoteVoteResult {
        void onResult(int code, String info);
    }

    interface actVotePeopleResult {
        void onResult(int code, String info, List<ActVotePeople> votePeople);
    }

    interface actShowInfoResult {
        void onResult(int code, String info, ActShowInfo actShowInfo);
    }

    interface actShowReplyListResult {
        void onResult(int code, String info, List<ActShowReplyInfo> replyInfos);
    }

    interface actShowReplyLikeResult {
        void onResult(int code, ActShowReplyInfo replyInfo);
    }
}
