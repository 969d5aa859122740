/*
 * Links the course-activity screens, the activity web API and the local database for vote and show
 * activities. Each network method builds an HttpMgrV10 request, mostly with an anonymous
 * RequestCommon: its initParams or initPostParams fills the form, its hanleResponse parses or
 * caches the body, and its success and error hooks report back. That report goes either through an
 * EventBus event or through a result callback the caller passes in, so the network methods never
 * return data directly. Paged fetches store pages in the CourseAct and ActShowReplyInfo tables and
 * mark a short page with code 100, while the ...FormDB and ...FromLocal methods read those tables
 * back. Show replies can also go through a task queue kept by the log service, which
 * uploadMyShowToServer drains one task at a time.
 */
package com.up366.logic.course.logic.detail.active;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.http.RequestParams;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.httpV10.request.XhttpRequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.ActListUpdateEvent;
import com.up366.logic.common.event_bus.ActShowCreateEvent;
import com.up366.logic.common.event_bus.ActVoteCreateEvent;
import com.up366.logic.common.event_bus.CourseActCopyEvent;
import com.up366.logic.common.event_bus.CourseActReplyDeleteEvent;
import com.up366.logic.common.event_bus.CourseActSetDeleteEvent;
import com.up366.logic.common.event_bus.CourseActSetOverEvent;
import com.up366.logic.common.event_bus.UploadShowEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PagerUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.show.ActShowInfo;
import com.up366.logic.course.db.show.ActShowReplyInfo;
import com.up366.logic.course.db.show.MyShowReplyLog;
import com.up366.logic.course.db.vote.ActVoteInfo;
import com.up366.logic.course.db.vote.ActVotePeople;
import com.up366.logic.course.db.vote.ActVoteResult;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The local cache is read and written through the database helpers inherited from BaseMgr: delete,
 * saveOrUpdateAll, execute, findAll and update.
 */
public class ActivityMgr extends BaseMgr implements IActivityMgr {
    /**
     * Log-task store used as a persistent queue for show uploads. uploadShowToServer adds a
     * MyShowReplyLog, and uploadMyShowToServer takes tasks out and records whether each is
     * running, complete or failed.
     */
    private ILogMgr logMgr = ContextMgr.getService(ILogMgr.class);

    public ActivityMgr(MgrFactory mgr) {
        super(mgr);
    }

    /**
     * 获得列表数据
     */
    @Override
    public void getActListFromWeb(final int courseId, final CourseAct actInfo, final int status, final int page, final String tipLabel) {
        // Students and teachers query different endpoints, but the parameters and response
        // handling below are the same for both.
        String url = "selectActivityListOfStudent";
        if (UserInfo.isTeacher()) {
            url = "selectActivityListOfTeacher";
        }

        // The method returns nothing, and the outcome arrives as ActListUpdateEvent from the
        // callbacks below.
        HttpMgrV10.postString(url, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", String.valueOf(courseId));
                params.put("activityStatus", String.valueOf(status));
                params.put("pager.currentPage", String.valueOf(page));
                // Pages hold 10 items, and the same 10 is the threshold below for deciding that
                // the last page has been reached.
                params.put("pager.pageSize", String.valueOf(10));
                // From page 2 on, the id of the last activity already shown is sent as a cursor
                // together with the page number. Page 1 sends no cursor, and an activity with an
                // empty id sends an empty string.
                if (page != 1 && actInfo != null) {
                    params.put("pager.id", StringUtils.isEmptyOrNull(actInfo.getActivityId()) ? "" : actInfo.getActivityId());
                }
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Stores the time of this successful fetch, in seconds, under the caller's
                // tipLabel key, so the screen can read when it last refreshed.
                PreferenceUtils.putInt(tipLabel, TimeUtils.getCurrentTimeInSeconds());
                // PagerUtil removes the paging wrapper for this endpoint's URL and leaves the JSON
                // array of activities.
                String data = PagerUtil.parse(response, getUrl());
                List<CourseAct> courseActs = JSON.parseArray(data, CourseAct.class);
                // The first page replaces the cache: every stored row of this course with this
                // activity_status is deleted before the new rows are saved, so activities the
                // server no longer returns do not linger. Later pages only add or update rows.
                if (page == 1) {
                    ActivityMgr.this.delete(CourseAct.class, WhereBuilder.b("activity_status", "=", status).and("course_id", "=", courseId));
                }
                saveOrUpdateAll(courseActs);
                // A page with fewer than 10 rows, or with none, is the last one. The code is
                // changed to 100 before the event is built, so listeners see 100 instead of the
                // server's code. For example, 7 rows on page 3 gives 100, while exactly 10 rows
                // keeps the server code and page 4 may still be requested.
                if (courseActs == null || courseActs.size() < 10) {
                    e.setCode(100);
                }
                // After the list is stored, the statistics of the same course are fetched again.
                ContextMgr.getService(ICourseMgr.class).getCourseStatiscalFromWeb(courseId + ";");
                // The status travels in the event, so a list showing one status can ignore updates
                // for another.
                EventBusUtils.post(new ActListUpdateEvent(e.getCode(), e.getInfo(), status));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // Failures post the same event type carrying the error code, so one listener
                // handles both outcomes.
                EventBusUtils.post(new ActListUpdateEvent(error.getCode(), error.getInfo(), status));
            }
        });
    }

    /**
     * 获得列表数据
     */
    @Override
    public List<CourseAct> getActListFormDB(int courseId, int dataType) {
        Class cl = CourseAct.class;
        String orderBy = "";
        // dataType is used twice: as the activity_status filter and to choose the sort column. 0
        // sorts by create_time, 1 by release_time and 2 by end_time, always newest first.
        switch (dataType) {
            case 0:
                orderBy = "create_time";
                break;
            case 1:
                orderBy = "release_time";
                break;
            case 2:
                orderBy = "end_time";
                break;
            default:
                break;
        }
        // The query is built by joining the two ints into the text. For example, course 12 with
        // dataType 1 returns the rows with activity_status 1 ordered by release_time desc.
        String sql = "SELECT * from course_activity where course_id = " + courseId + " and activity_status = " + dataType + " order by " + orderBy + " desc";
        List<CourseAct> actList = execute(cl, sql);
        // A null result from execute becomes an empty immutable list. Callers can iterate it
        // without a null check but must not add to it.
        if (actList == null) {
            actList = Collections.emptyList();
        }
        return actList;
    }

    /**
     * 获得当前列表数据
     */
    @Override
    @Deprecated
    public List<CourseAct> getCurrentActListFormDB(int courseId) {
        Class cl = CourseAct.class;
        // Reads the same rows as getActListFormDB with dataType 2, but sorts them by create_time
        // instead of end_time.
        String sql = "SELECT * from course_activity where course_id = " + courseId + " and activity_status = 2  order by create_time desc";
        List<CourseAct> actList = execute(cl, sql);
        if (actList == null) {
            actList = Collections.emptyList();
        }
        return actList;
    }

    /**
     * 获得已经完成的列表数据
     */
    @Override
    @Deprecated
    public List<CourseAct> getFinishedActListFormDB(int courseId) {
        Class cl = CourseAct.class;
        // Reads the same rows as getActListFormDB with dataType 1, but sorts them by create_time
        // instead of release_time.
        String sql = "SELECT * from course_activity where course_id = " + courseId + " and activity_status = 1  order by create_time desc";
        List<CourseAct> actList = execute(cl, sql);
        if (actList == null) {
            actList = Collections.emptyList();
        }
        return actList;
    }

    /**
     * 结束活动接口
     */
    @Override
    public void setActOver(final CourseAct act) {
        // Ending an activity only sends notice through CourseActSetOverEvent. No stored CourseAct
        // row is changed here, so the list shows the new status only after another fetch.
        HttpMgrV10.getString("setActivityOverOfTeacher", new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("activityId", act.getActivityId());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                EventBusUtils.post(new CourseActSetOverEvent(e.getCode(), e.getInfo()));
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseActSetOverEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * 复制活动接口
     */
    @Override
    public void setActCopy(final String activityId) {
        // The copy result is only announced through CourseActCopyEvent. The new activity reaches
        // the local table only through a later list fetch.
        HttpMgrV10.getString("setActivityCopyOfTeacher", new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("activityId", activityId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                EventBusUtils.post(new CourseActCopyEvent(e.getCode(), e.getInfo()));
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseActCopyEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    @Override
    public void deleteActReplyToWed(final String showId, final int courseId) {
        // Removes one show reply on the server, sending the course id along with the reply's
        // showId.
        HttpMgrV10.postString("deleteActReply", new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("showId", showId);
                params.put("courseId", courseId + "");
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // The stored reply is removed only after the server answers, so a failed request
                // leaves the local row in place.
                ActivityMgr.this.delete(ActShowReplyInfo.class, WhereBuilder.b("show_id", "=", showId));
                EventBusUtils.post(new CourseActReplyDeleteEvent(e.getCode(), e.getInfo()));
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseActReplyDeleteEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * 删除活动接口
     */
    @Override
    public void setActDelete(final CourseAct act) {
        // Deleting an activity posts CourseActSetDeleteEvent on both paths and does not touch the
        // CourseAct table.
        HttpMgrV10.getString("setActivityDeleteOfTeacher", new RequestCommon<String>() {

            @Override
            public void initParams(Map<String, String> params) {
                super.initParams(params);
                params.put("activityId", act.getActivityId());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                EventBusUtils.post(new CourseActSetDeleteEvent(e.getCode(), e.getInfo()));
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseActSetDeleteEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    /**
     * 获得投票的活动详情接口
     */
    @Override
    public void getActVoteInfoFromWeb(final String activityId, final actVoteInfoResult result) {
        // Vote details are not cached: the parsed ActVoteInfo goes straight to the callback.
        HttpMgrV10.postString("selectVoteInfo", new RequestCommon<ActVoteInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
            }

            @Override
            public ActVoteInfo hanleResponse(ErrInfo e, String response) {
                ActVoteInfo actVoteInfo = JSON.parseObject(response, ActVoteInfo.class);
                return actVoteInfo;
            }

            @Override
            public void onResponse(ErrInfo rsp, ActVoteInfo data) {
                super.onResponse(rsp, data);
                // The result callback is optional. On success it gets the parsed object, and on
                // error it gets null with the error code and info.
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo(), data);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }

    /**
     * 获得投票投票结果接口
     */
    @Override
    public void getActVoteResultFromWeb(final String activityId, final actVoteResult result) {
        // Per-option results are parsed as a JSON array and passed to the callback, again without
        // caching.
        HttpMgrV10.postString("selectVoteResult", new RequestCommon<List<ActVoteResult>>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
            }

            @Override
            public List<ActVoteResult> hanleResponse(ErrInfo e, String response) {
                List<ActVoteResult> actVoteResults = JSON.parseArray(response, ActVoteResult.class);
                return actVoteResults;
            }

            @Override
            public void onResponse(ErrInfo rsp, List<ActVoteResult> data) {
                super.onResponse(rsp, data);
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo(), data);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }

    /**
     * 提交投票结果
     */
    @Override
    public void submitActVoteResultToWeb(final String activityId, final List<String> optionIds, final actVoteVoteResult result) {
        // Sent with postStringNoRetry, unlike the other requests here, which use postString.
        HttpMgrV10.postStringNoRetry("saveVote", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
                // optionIds must not be null, since the loop iterates over it. The ids are joined
                // with commas: ["a","b"] first builds "a,b," and the trim below gives "a,b". An
                // empty list sends an empty string.
                String options = "";
                for (String id : optionIds) {
                    options = options + id + ",";
                }
                // drop the trailing comma
                if (options.length() > 0) {
                    options = options.substring(0, options.length() - 1);
                }
                params.put("optionIdList", options);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // The body is ignored, and only the status in rsp reaches the callback.
                return "";
            }

            @Override
            public void onResponse(ErrInfo rsp, String data) {
                super.onResponse(rsp, data);
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo());
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo());
                }
            }
        });
    }

    @Override
    public void getActVotePeopleFromWeb(final String activityId, final String optionId, final actVotePeopleResult result) {
        // Lists the users who chose one option, identified by activityId and optionId, and hands
        // the parsed list to the callback without storing it.
        HttpMgrV10.postString("selectVoteUsers", new RequestCommon<List<ActVotePeople>>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
                params.put("optionId", optionId);
            }

            @Override
            public List<ActVotePeople> hanleResponse(ErrInfo e, String response) {
                List<ActVotePeople> actVoteResults = JSON.parseArray(response, ActVotePeople.class);
                return actVoteResults;
            }

            @Override
            public void onResponse(ErrInfo rsp, List<ActVotePeople> data) {
                super.onResponse(rsp, data);
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo(), data);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }

    /**
     * 获得展示的活动详情接口
     */
    @Override
    public void getActShowInfoFromWeb(final String activityId, final actShowInfoResult result) {
        // The show details are parsed and passed to the callback without being stored.
        HttpMgrV10.postString("selectShowInfo", new RequestCommon<ActShowInfo>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
            }

            @Override
            public ActShowInfo hanleResponse(ErrInfo e, String response) {
                ActShowInfo actShowInfo = JSON.parseObject(response, ActShowInfo.class);
                return actShowInfo;
            }

            @Override
            public void onResponse(ErrInfo rsp, ActShowInfo data) {
                super.onResponse(rsp, data);
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo(), data);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }

    /**
     * 获得展示的回复列表数据接口
     */
    @Override
    public void getActShowReplyListFromWeb(final String activityId, final ActShowReplyInfo lastReplyInfo, final int order, final int page, final String tipLabel, final actShowReplyListResult result) {
        // Reply paging follows the pattern of getActListFromWeb. Here, though, the cursor is the
        // last reply's showId and floor, and the order value is sent as well.
        HttpMgrV10.postString("selectReplyList", new RequestCommon<List<ActShowReplyInfo>>() {

            @Override
            public void initParams(Map<String, String> params) {
                params.put("activityId", activityId);
                params.put("order", "" + order);
                params.put("pager.currentPage", String.valueOf(page));
                params.put("pager.pageSize", String.valueOf(10));
                if (page != 1 && lastReplyInfo != null) {
                    params.put("pager.id", lastReplyInfo.getShowId());
                    params.put("pager.floor", "" + lastReplyInfo.getFloor());
                }
            }

            @Override
            public List<ActShowReplyInfo> hanleResponse(ErrInfo e, String response) {
                PreferenceUtils.putInt(tipLabel, TimeUtils.getCurrentTimeInSeconds());
                // 分页解析
                String data = PagerUtil.parse(response, "selectReplyList");
                List<ActShowReplyInfo> actShowReplyInfos = JSON.parseArray(data, ActShowReplyInfo.class);
                saveOrUpdateAll(actShowReplyInfos);
                // The last-page test here is size != 10. A page of exactly 10 keeps the server
                // code, while any other size, or a null list, sets 100.
                if (actShowReplyInfos == null || actShowReplyInfos.size() != 10) {
                    e.setCode(100);
                }
                // The callback receives the whole stored reply list of the activity in the
                // requested order, not just this page. Fetched pages therefore build up in the
                // cache, and each response carries all of them.
                return getActShowReplyListFromLocal(activityId, order);
            }

            @Override
            public void onResponse(ErrInfo rsp, List<ActShowReplyInfo> data) {
                super.onResponse(rsp, data);
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo(), data);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }

    @Override
    public List<ActShowReplyInfo> getActShowReplyListFromLocal(String activityId, int order) {
        // The second argument of Selector.orderBy is the descending flag. Order 1 sorts by floor
        // ascending, and any other value sorts descending.
        List<ActShowReplyInfo> replyList = findAll(Selector.from(ActShowReplyInfo.class).where("activity_id", "=", activityId).orderBy("floor", order != 1));

        if (replyList == null) {
            replyList = Collections.emptyList();
        }
        return replyList;
    }

    /**
     * 新建投票活动接口
     */
    @Override
    public void submitCreateVoteToWeb(final ActVoteInfo actVoteInfo, final int type) {
        // Creates a vote, or sends an existing activityId when one is set. The type is not sent to
        // the server; it only comes back in ActVoteCreateEvent on both success and error.
        HttpMgrV10.postString("saveAddVote", new RequestCommon<String>() {

            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("name", actVoteInfo.getActivityTitle());
                params.put("content", actVoteInfo.getContent());
                params.put("courseId", "" + actVoteInfo.getCourseId());
                // The options go as a single JSON string. Nullable fields such as pictureUrl,
                // joinUserIds and activityId fall back to empty strings.
                params.put("voteJson", JSON.toJSONString(actVoteInfo.getOptions()));
                params.put("voteType", "" + actVoteInfo.getIsSingle());
                params.put("isPublic", "" + actVoteInfo.getIsPublic());
                params.put("pictureUrl", actVoteInfo.getVotePictureUrl() != null ? actVoteInfo.getVotePictureUrl() : "");
                params.put("voteMax", "" + actVoteInfo.getSelectNum());
                params.put("status", "" + actVoteInfo.getStatus());
                params.put("joinUserIds", actVoteInfo.getJoinUserIds() != null ? actVoteInfo.getJoinUserIds() : "");
                params.put("activityId", actVoteInfo.getActivityId() != null ? ("" + actVoteInfo.getActivityId()) : "");
                // The end time is formatted from getEndTime() with the pattern yyyy-MM-dd-HH-mm,
                // which uses dashes throughout.
                params.put("endTime", com.up366.logic.common.utils.TimeUtils.getTimeStringByMill(actVoteInfo.getEndTime(), "yyyy-MM-dd-HH-mm"));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo rsp, String data) {
                super.onResponse(rsp, data);
                EventBusUtils.post(new ActVoteCreateEvent(rsp.getCode(), rsp.getInfo(), type));
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new ActVoteCreateEvent(error.getCode(), error.getInfo(), type));
            }
        });
    }

    /**
     * 新建展示活动接口
     */
    @Override
    public void submitCreateShowToWeb(final ActShowInfo actShowInfo, final int type) {
        // Creating a show follows the same path as creating a vote: form fields go out, and
        // ActShowCreateEvent carries the caller's type on both success and error.
        HttpMgrV10.postString("saveAddShow", new RequestCommon<String>() {

            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("name", actShowInfo.getName());
                params.put("content", actShowInfo.getContent());
                params.put("courseId", "" + actShowInfo.getCourseId());
                params.put("endTime", com.up366.logic.common.utils.TimeUtils.getTimeStringByMill(actShowInfo.getEndTime(), "yyyy-MM-dd-HH-mm"));
                params.put("pictureUrl", actShowInfo.getShowPictureUrl() != null ? actShowInfo.getShowPictureUrl() : "");
                params.put("status", "" + actShowInfo.getStatus());
                params.put("joinUserIds", actShowInfo.getJoinUserIds() != null ? actShowInfo.getJoinUserIds() : "");
                // An id of 0 means there is no existing activity, so activityId is sent empty. Any
                // other id is sent as text.
                params.put("activityId", actShowInfo.getId() == 0 ? "" : ("" + actShowInfo.getId()));
                params.put("endTime", com.up366.logic.common.utils.TimeUtils.getTimeStringByMill(actShowInfo.getEndTime(), "yyyy-MM-dd-HH-mm"));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo rsp, String data) {
                super.onResponse(rsp, data);
                EventBusUtils.post(new ActShowCreateEvent(rsp.getCode(), rsp.getInfo(), type));
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new ActShowCreateEvent(error.getCode(), error.getInfo(), type));
            }
        });
    }

    /**
     * 我的展示回复提交
     */
    @Override
    public void submitMyActShowReplyToWeb(final String showId, final String activityId, final String content, final List<ImageAttachInfo> attachInfos, final CommonCallBack<String> result) {
        // Posts a show reply directly, with the attachments serialized as a JSON array in
        // attachmentUrl.
        HttpMgrV10.postString("CommitWork", new RequestCommon<String>() {
            @Override
            public void initPostParams(Map<String, String> params) {
                params.put("activityId", activityId);
                params.put("content", content);
                params.put("attachmentUrl", JSON.toJSONString(attachInfos));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return response;
            }

            @Override
            public void onResponse(ErrInfo rsp, String data) {
                super.onResponse(rsp, data);
                // The stored attachments for this showId are removed only after a successful
                // answer. On error they stay in place.
                ActivityMgr.this.delete(ImageAttachInfo.class, WhereBuilder.b("show_id", "==", showId));
                if (result != null) {
                    result.onResult(rsp.getCode(), rsp.getInfo());
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo());
                }
            }
        });
    }

    /**
     * Adds a reply to the log-service queue instead of posting it, using the activityId also as
     * the task guid. It then posts UploadShowEvent with state 6 and starts draining the queue.
     */
    private void uploadShowToServer(final String activityId, final String content, final List<ImageAttachInfo> attachInfos) {
        MyShowReplyLog log = new MyShowReplyLog();
        log.setGuid(activityId);
        log.setActivityId(activityId);
        log.setContent(content);
        log.setAttachmentUrl(JSON.toJSONString(attachInfos));
        logMgr.saveOneTask(log.getGuid(), log);
        EventBusUtils.post(new UploadShowEvent(6, log.getGuid()));
        uploadMyShowToServer();
    }

    @Override
    public void uploadMyShowToServer() {
        // Takes one pending task. When there is none, nothing happens and the drain ends.
        final MyShowReplyLog myShowReplyLog = logMgr.getOneTask(MyShowReplyLog.class);
        if (null != myShowReplyLog) {
            // The task is marked running before the upload starts.
            logMgr.updateStateRunning(myShowReplyLog.getGuid());
            HttpMgrV10.upload("CommitWork", new XhttpRequestCommon<ErrInfo, String>() {
                @Override
                public void initParams(RequestParams params) {
                    params.addBodyParameter("activityId", myShowReplyLog.getActivityId());
                    params.addBodyParameter("content", myShowReplyLog.getContent());
                    params.addBodyParameter("attachmentUrl", myShowReplyLog.getAttachmentUrl());
                }

                @Override
                public ErrInfo handleResponse(ErrInfo e, String result) {
                    return e;
                }

                @Override
                public void onSuccess(ErrInfo rsp) {
                    // On success the task is marked complete, event 7 is posted, and the method
                    // calls itself to take the next task, so queued replies upload one after
                    // another.
                    logMgr.updateStateComplate(myShowReplyLog.getGuid());
                    EventBusUtils.post(new UploadShowEvent(7, myShowReplyLog.getGuid()));
                    uploadMyShowToServer();
                }

                @Override
                public void onFailure(ErrInfo error) {
                    // A failure marks the task failed, posts event 5 and stops the chain. No
                    // further task is taken until uploadMyShowToServer is called again.
                    logMgr.updateStatefailed(myShowReplyLog.getGuid());
                    EventBusUtils.post(new UploadShowEvent(5, myShowReplyLog.getGuid()));
                    Logger.error("展示中我的上传 onFailure：" + error.toString());
                }
            });
        }
    }

    @Override
    public void updateLikedShowReplyCountToWeb(final ActShowReplyInfo showReplyInfo, final actShowReplyLikeResult likeResult) {
        HttpMgrV10.postString("like", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("showId", showReplyInfo.getShowId());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // After the server answers, the liked flag is flipped and the count moves the same
                // way. The count check reads the new flag, so NOT_LIKED with 5 likes becomes
                // HAS_LIKED with 6, and HAS_LIKED with 6 becomes NOT_LIKED with 5.
                showReplyInfo.setHasLiked(showReplyInfo.getHasLiked() == ActShowReplyInfo.NOT_LIKED ? ActShowReplyInfo.HAS_LIKED : ActShowReplyInfo.NOT_LIKED);
                showReplyInfo.setLikeNum(showReplyInfo.getHasLiked() == ActShowReplyInfo.HAS_LIKED ? showReplyInfo.getLikeNum() + 1 : showReplyInfo.getLikeNum() - 1);
                // The changed object is written back to its stored row. The callback then receives
                // the caller's own instance in its changed state.
                update(showReplyInfo);
                return null;
            }

            @Override
            public void onResponse(ErrInfo rsp, String data) {
                super.onResponse(rsp, data);
                if (likeResult != null) {
                    likeResult.onResult(rsp.getCode(), showReplyInfo);
                }
            }
        });
    }
}
