/*
 * Keeps a local cache of course questions (discussions), their details and their replies in step
 * with the server. Each method sends one request through HttpMgrV10 with a RequestCommon. Its
 * initParams or initPostParams fills the form, hanleResponse updates the database through the
 * BaseMgr helpers, and onResponse or onErrorResponse reports back. List loads, deletes and closing
 * report through EventBusUtils events; detail, reply, like and publish calls report through
 * callbacks. The two getters read only the cache. Paged loads ask for 10 items, clear the cache on
 * page 1 and send the last shown item's id for later pages.
 */
package com.up366.logic.course.logic.detail.question;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.CoursePublishQuestionEvent;
import com.up366.logic.common.event_bus.CourseQuestionCloseEvent;
import com.up366.logic.common.event_bus.CourseQuestionDeleteEvent;
import com.up366.logic.common.event_bus.CourseQuestionRefresh;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PagerUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.course.db.CourseQuestion;
import com.up366.logic.course.db.CourseQuestionInfo;
import com.up366.logic.course.db.CourseQuestionReply;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseQuestionMgr extends BaseMgr implements ICourseQuestionMgr {
    public CourseQuestionMgr(MgrFactory factory) {
        super(factory);
    }

    /**
     * Results reach listeners only as a CourseQuestionRefresh event carrying dataType and the
     * code, with no callback. tipLabel is a preference key that receives the time of each
     * successful response.
     */
    @Override
    public void loadCourseQuestionFromWeb(final CourseQuestion lastQuestion, final int page, final String courseId,
                                          final String bookId, final String pageId, final int dataType,
                                          final String tipLabel) {
        HttpMgrV10.getString(HttpMgrUtils.getQuestionListOfCourse, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", courseId);
                params.put("bookId", bookId);
                params.put("pageId", pageId);
                params.put("dataType", String.valueOf(dataType));
                params.put("pager.currentPage", String.valueOf(page));
                params.put("pager.pageSize", String.valueOf(10));
                // Later pages send the discuss id of the last question already shown as pager.id.
                // Page 1, or a missing last question or id, sends none.
                if (page != 1 && lastQuestion != null && lastQuestion.getDiscussId() != null) {
                    params.put("pager.id", lastQuestion.getDiscussId());
                }
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Stores the current time in seconds under the caller's key before the response is
                // parsed.
                PreferenceUtils.putInt(tipLabel, TimeUtils.getCurrentTimeInSeconds());
                // PagerUtil.parse extracts the list part of the paged response, which is then
                // parsed into CourseQuestion rows.
                List<CourseQuestion> questions = JSON.parseArray(PagerUtil.parse(response, getUrl()), CourseQuestion.class);
                // Page 1 is a fresh load, so cached questions of this course and dataType are
                // removed first and ones deleted on the server disappear. Later pages only add or
                // update rows.
                if (page == 1) {
                    delete(CourseQuestion.class, WhereBuilder.b("course_id", "=", courseId).and("data_type", "=", dataType));
                }
                // The server rows lack the course id and list type that the local queries filter
                // on, so they are stamped here.
                for (CourseQuestion question : questions) {
                    question.setCourseId(courseId);
                    question.setDataType(dataType);
                }
                saveOrUpdateAll(questions);
                // A page shorter than the 10 requested is reported with code 100. For example, 7
                // questions on page 3 give code 100, while 10 questions keep the server's code.
                if (questions.size() < 10) {
                    e.setCode(100);
                }
                EventBusUtils.post(new CourseQuestionRefresh(dataType, e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // A failure still posts the refresh event, with the error code, so a waiting list
                // is told.
                EventBusUtils.post(new CourseQuestionRefresh(dataType, error.getCode(), error.getInfo()));
            }
        });
    }

    @Override
    public List<CourseQuestion> getCourseQuestionList(String courseId, int dataType) {
        // Reads only the cache, newest create_time first. It is never null: an empty list is
        // returned when nothing is stored.
        List<CourseQuestion> list = findAll(Selector.from(CourseQuestion.class).where("course_id", "=", courseId)
                .and("data_type", "=", dataType).orderBy("create_time", true));
        return list == null ? new ArrayList<CourseQuestion>() : list;
    }

    /**
     * Removes the discussion from the cache only after the server accepts, then posts
     * CourseQuestionDeleteEvent. A failure posts the same event with the error code and leaves the
     * cache unchanged.
     */
    @Override
    public void deleteCourseQuestionToWed(final String discussId) {
        HttpMgrV10.postString(HttpMgrUtils.delDiscuss, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("discussId", discussId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                delete(CourseQuestion.class, WhereBuilder.b("discuss_id", "=", discussId));
                EventBusUtils.post(new CourseQuestionDeleteEvent(e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseQuestionDeleteEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    @Override
    public void getCourseQuestionInfo(final String discussId, final CommonCallBack<CourseQuestionInfo> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.getCourseQuestionInfo, new RequestCommon<CourseQuestionInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("discussId", discussId);
            }

            @Override
            public CourseQuestionInfo hanleResponse(ErrInfo e, String response) {
                CourseQuestionInfo info = JSON.parseObject(response, CourseQuestionInfo.class);
                saveOrUpdate(info);
                return info;
            }

            @Override
            public void onResponse(ErrInfo e, CourseQuestionInfo info) {
                callBack.onResult(e.getCode(), e.getInfo(), info);
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // On failure the callback still gets the cached detail for this discussId, or null
                // when it was never loaded.
                callBack.onResult(error.getCode(), error.getInfo(), findById(CourseQuestionInfo.class, discussId));
            }
        });
    }

    @Override
    public void loadQuestionReplyList(final String discussId, final CourseQuestionReply lastReply, final int page,
                                      final CommonCallBack<List<CourseQuestionReply>> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.selectDiscussReplyList, new RequestCommon<List<CourseQuestionReply>>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("discussId", discussId);
                params.put("pager.currentPage", String.valueOf(page));
                params.put("pager.pageSize", String.valueOf(10));
                // Later pages send the last reply's id as pager.id, as the question list does.
                if (page != 1 && lastReply != null && lastReply.getReplyId() != null) {
                    params.put("pager.id", lastReply.getReplyId());
                }
            }

            @Override
            public List<CourseQuestionReply> hanleResponse(ErrInfo e, String response) {
                List<CourseQuestionReply> replies = JSON.parseArray(PagerUtil.parse(response, getUrl()), CourseQuestionReply.class);
                // Page 1 drops the cached replies of this discussion before saving.
                if (page == 1) {
                    delete(CourseQuestionReply.class, WhereBuilder.b("discuss_id", "=", discussId));
                }
                for (CourseQuestionReply reply : replies) {
                    reply.setDiscussId(discussId);
                }
                saveOrUpdateAll(replies);
                // Fewer than 10 replies sets code 100, which onResponse passes to the callback.
                if (replies.size() < 10) {
                    e.setCode(100);
                }
                // Returns the whole cached list in floor order, which onResponse hands to the
                // callback.
                return getQuestionReplyList(discussId);
            }

            @Override
            public void onResponse(ErrInfo e, List<CourseQuestionReply> replies) {
                callBack.onResult(e.getCode(), e.getInfo(), replies);
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // On failure the callback gets null, not the cached replies.
                callBack.onResult(error.getCode(), error.getInfo(), null);
            }
        });
    }

    @Override
    public List<CourseQuestionReply> getQuestionReplyList(String discussId) {
        // Lowest floor first. It is never null.
        List<CourseQuestionReply> list = findAll(Selector.from(CourseQuestionReply.class)
                .where("discuss_id", "=", discussId).orderBy("floor", false));
        return list == null ? new ArrayList<CourseQuestionReply>() : list;
    }

    @Override
    public void submitReply(final String discussId, final String content, final List<ImageAttachInfo> attachInfos,
                            final CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.saveReply, new RequestCommon<String>() {
            @Override
            protected void initPostParams(Map<String, String> params) {
                params.put("discussId", discussId);
                params.put("content", content);
                params.put("attachmentUrl", JSON.toJSONString(attachInfos));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String data) {
                callBack.onResult(e.getCode(), e.getInfo());
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                callBack.onResult(error.getCode(), error.getInfo());
            }
        });
    }

    @Override
    public void setCourseQuestionReplyLike(final CourseQuestionReply reply, final queShowReplyLikeResult result) {
        HttpMgrV10.postString(HttpMgrUtils.saveLike, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("replyId", reply.getReplyId());
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // Flips isLike first, then adjusts likeNum from the new value. For example, isLike
                // 0 with likeNum 5 becomes isLike 1 with likeNum 6, and a second call returns it
                // to 0 and 5. The order matters because the second line reads the already flipped
                // flag.
                reply.setIsLike(reply.getIsLike() == 1 ? 0 : 1);
                reply.setLikeNum(reply.getIsLike() == 1 ? reply.getLikeNum() + 1 : reply.getLikeNum() - 1);
                // Writes the same reply object that onResponse passes back to result.
                update(reply);
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String data) {
                result.onResult(e.getCode(), reply);
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                // On failure the reply is passed back unchanged, so the caller sees its old like
                // state and count.
                result.onResult(error.getCode(), reply);
            }
        });
    }

    @Override
    public void deleteCourseQuestionReplyToWed(final String replyId) {
        HttpMgrV10.postString(HttpMgrUtils.delReply, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("replyId", replyId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                CourseQuestionReply reply = findById(CourseQuestionReply.class, replyId);
                // The reply may not be cached. In that case only the event is posted.
                if (reply != null) {
                    reply.setDelFlag(1);
                    update(reply);
                }
                EventBusUtils.post(new CourseQuestionRefresh(REPLY_LIST, e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseQuestionRefresh(REPLY_LIST, error.getCode(), error.getInfo()));
            }
        });
    }

    @Override
    public void closeCourseQuestion(final String discussId) {
        HttpMgrV10.postString(HttpMgrUtils.setCourseQuestionOK, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("discussId", discussId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                CourseQuestionInfo info = findById(CourseQuestionInfo.class, discussId);
                if (info != null) {
                    info.setStatus(1);
                    update(info);
                }
                EventBusUtils.post(new CourseQuestionCloseEvent(e.getCode(), e.getInfo()));
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                EventBusUtils.post(new CourseQuestionCloseEvent(error.getCode(), error.getInfo()));
            }
        });
    }

    @Override
    public void publishQuestion(final String courseId, final String bookId, final String chapterId, final String pageId,
                                final String fullPath, final String subject, final String content, final String inviteIds, final List<ImageAttachInfo> attachInfos,
                                final CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.saveDiscuss, new RequestCommon<String>() {
            @Override
            protected void initPostParams(Map<String, String> params) {
                params.put("courseId", courseId);
                params.put("bookId", bookId);
                params.put("chapterId", chapterId);
                params.put("pageId", pageId);
                params.put("fullPath", fullPath);
                params.put("subject", subject);
                params.put("content", content);
                params.put("inviteIds", inviteIds);
                params.put("attachmentUrl", JSON.toJSONString(attachInfos));
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                return null;
            }

            @Override
            public void onResponse(ErrInfo e, String data) {
                callBack.onResult(e.getCode(), e.getInfo());
                // Success also broadcasts CoursePublishQuestionEvent after the callback. The error
                // path reports only to the callback.
                EventBusUtils.post(new CoursePublishQuestionEvent(e.getCode(), e.getInfo()));
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                callBack.onResult(error.getCode(), error.getInfo());
            }
        });
    }
}
