// Part of the platform stand-in for tests and the start example: course questions with replies, and live lessons.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Questions and live lessons of data/course1.json. A question (status 0 open, 1 closed) may invite
 * students; its asker and the course teacher may close it, only its asker may delete it, and a
 * reply may be deleted by its author or the course teacher.
 */
public class DiscussArea {

    public final JSONArray questions;
    public final JSONArray lives;
    private final CourseArea courses;

    DiscussArea(PlatformServer s) {
        courses = s.area(CourseArea.class);
        JSONObject seed = s.data.object("course1.json");
        questions = CourseArea.days(seed.getJSONArray("questions"));
        lives = CourseArea.days(seed.getJSONArray("lives"));
        for (int i = 0; i < questions.size(); i++) {
            JSONObject q = questions.getJSONObject(i);
            q.put("attachments", new JSONArray());
            for (Object r : q.getJSONArray("replies")) {
                courses.files((JSONObject) r);
            }
        }
        s.api.on("/client/discuss/list", this::list);
        s.api.on("/client/discuss/info", this::info);
        s.api.on("/client/discuss/del", this::delete);
        s.api.on("/client/discuss/close", this::close);
        s.api.on("/client/discuss/save", this::ask);
        s.api.on("/client/discuss/reply/list", this::replies);
        s.api.on("/client/discuss/reply/save", this::reply);
        s.api.on("/client/discuss/reply/like", this::like);
        s.api.on("/client/discuss/reply/del", this::deleteReply);
        s.api.on("/client/liveclass/one-of-student", this::liveList);
    }

    JSONObject question(String discussId) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.getJSONObject(i).getString("discussId").equals(discussId)) {
                return questions.getJSONObject(i);
            }
        }
        throw Reply.of(-1, "问题不存在", null);
    }

    /** Open questions of the course that invite the user and have no reply of the user yet. */
    int askedMe(int courseId, int uid) {
        int n = 0;
        for (int i = 0; i < questions.size(); i++) {
            JSONObject q = questions.getJSONObject(i);
            n += q.getIntValue("courseId") == courseId && q.getIntValue("status") == 0
                    && q.getJSONArray("inviteIds").contains(uid) && !replied(q, uid) ? 1 : 0;
        }
        return n;
    }

    static boolean replied(JSONObject q, int uid) {
        for (Object r : q.getJSONArray("replies")) {
            if (((JSONObject) r).getIntValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    private Object list(Req req) {
        int courseId = req.intParam("courseId", 0);
        courses.visibleCourse(req, courseId);
        boolean askedMe = req.intParam("dataType", 0) == 2;
        String bookId = req.param("bookId");
        String pageId = req.param("pageId");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (q.getIntValue("courseId") != courseId || askedMe && !q.getJSONArray("inviteIds").contains(req.uid())
                    || bookId != null && !bookId.isEmpty() && !bookId.equals(q.getString("bookId"))
                    || pageId != null && !pageId.isEmpty() && !pageId.equals(q.getString("pageId"))) {
                continue;
            }
            JSONObject p = courses.person(q.getIntValue("uid"));
            JSONObject row = new JSONObject(true);
            row.put("discussId", q.getString("discussId"));
            row.put("subject", q.getString("subject"));
            row.put("content", q.getString("content"));
            row.put("creatorHeadPhoto", p.getString("photoUrl"));
            row.put("realName", p.getString("realname"));
            row.put("viewNum", q.getIntValue("viewNum"));
            row.put("replyNum", q.getJSONArray("replies").size());
            row.put("createTime", q.getLongValue("createTime"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createTime")).reversed());
        return CourseArea.page(req, rows, "discussId");
    }

    private Object info(Req req) {
        JSONObject q = question(req.param("discussId"));
        courses.visibleCourse(req, q.getIntValue("courseId"));
        q.put("viewNum", q.getIntValue("viewNum") + 1);
        JSONObject p = courses.person(q.getIntValue("uid"));
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"discussId", "bookId", "pageId", "fullPath", "subject", "content", "viewNum",
                "createTime", "status"}) {
            v.put(k, q.get(k));
        }
        v.put("courseId", q.getString("courseId"));
        v.put("attachmentUrl", CourseArea.attachmentText(req, q.getJSONArray("attachments")));
        v.put("creatorId", q.getString("uid"));
        v.put("headPhoto", p.getString("photoUrl"));
        v.put("realName", p.getString("realname"));
        v.put("replyNum", q.getJSONArray("replies").size());
        return v;
    }

    private Object delete(Req req) {
        JSONObject q = question(req.param("discussId"));
        if (q.getIntValue("uid") != req.uid()) {
            return Reply.of(-1, "只能删除自己提的问题", null);
        }
        questions.remove(q);
        return null;
    }

    private Object close(Req req) {
        JSONObject q = question(req.param("discussId"));
        if (q.getIntValue("uid") != req.uid() && !courses.isTeacher(q.getIntValue("courseId"), req.uid())) {
            return Reply.of(-1, "只有提问人或老师可以关闭问题", null);
        }
        q.put("status", 1);
        return null;
    }

    private Object ask(Req req) {
        int courseId = req.intParam("courseId", 0);
        if (courses.member(courseId, req.uid()) == null) {
            return Reply.of(-1, "你不在该课程中", null);
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.of(-1, "问题内容不能为空", null);
        }
        JSONArray invite = new JSONArray();
        for (String u : String.valueOf(req.param("inviteIds")).split(",")) {
            if (u.trim().matches("[1-9][0-9]*")) {
                invite.add(Integer.parseInt(u.trim()));
            } else if ("0".equals(u.trim())) {
                invite.addAll(courses.studentIds(courseId));
            }
        }
        JSONObject q = new JSONObject(true);
        q.put("discussId", courses.newId());
        q.put("courseId", courseId);
        q.put("uid", req.uid());
        String subject = req.param("subject");
        q.put("subject", subject == null || subject.trim().isEmpty() ? content.trim() : subject.trim());
        q.put("content", content);
        for (String k : new String[]{"bookId", "chapterId", "pageId", "fullPath"}) {
            q.put(k, req.param(k));
        }
        q.put("inviteIds", invite);
        q.put("status", 0);
        q.put("viewNum", 0);
        q.put("createTime", System.currentTimeMillis());
        q.put("attachments", CourseArea.attachments(req, req.param("attachmentUrl")));
        q.put("replies", new JSONArray());
        questions.add(q);
        return q.getString("discussId");
    }

    private Object replies(Req req) {
        JSONObject q = question(req.param("discussId"));
        courses.visibleCourse(req, q.getIntValue("courseId"));
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : q.getJSONArray("replies")) {
            JSONObject r = (JSONObject) o;
            JSONObject p = courses.person(r.getIntValue("uid"));
            JSONObject row = new JSONObject(true);
            row.put("replyId", r.getString("replyId"));
            row.put("floor", r.getIntValue("floor"));
            row.put("content", r.getString("content"));
            row.put("attachmentUrl", CourseArea.attachmentText(req, r.getJSONArray("attachments")));
            row.put("headPhoto", p.getString("photoUrl"));
            row.put("replyName", p.getString("realname"));
            row.put("replyTime", r.getLongValue("createTime"));
            row.put("likeNum", r.getJSONArray("likes").size());
            row.put("isLike", r.getJSONArray("likes").contains(req.uid()) ? 1 : 0);
            row.put("delFlag", r.getIntValue("delFlag"));
            rows.add(row);
        }
        return CourseArea.page(req, rows, "replyId");
    }

    private Object reply(Req req) {
        JSONObject q = question(req.param("discussId"));
        courses.visibleCourse(req, q.getIntValue("courseId"));
        if (q.getIntValue("status") != 0) {
            return Reply.of(-1, "问题已关闭，不能再回复", null);
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.of(-1, "请输入回复的内容", null);
        }
        JSONArray replies = q.getJSONArray("replies");
        JSONObject r = new JSONObject(true);
        r.put("replyId", courses.newId());
        r.put("uid", req.uid());
        r.put("floor", replies.size() + 1);
        r.put("content", content);
        r.put("attachments", CourseArea.attachments(req, req.param("attachmentUrl")));
        r.put("likes", new JSONArray());
        r.put("createTime", System.currentTimeMillis());
        replies.add(r);
        return r.getString("replyId");
    }

    /** The reply with its question as [question, reply]. */
    JSONObject[] reply(String replyId) {
        for (int i = 0; i < questions.size(); i++) {
            for (Object r : questions.getJSONObject(i).getJSONArray("replies")) {
                if (((JSONObject) r).getString("replyId").equals(replyId)) {
                    return new JSONObject[]{questions.getJSONObject(i), (JSONObject) r};
                }
            }
        }
        throw Reply.of(-1, "回复不存在", null);
    }

    private Object like(Req req) {
        JSONArray likes = reply(req.param("replyId"))[1].getJSONArray("likes");
        if (!likes.remove((Object) req.uid())) {
            likes.add(req.uid());
        }
        return null;
    }

    private Object deleteReply(Req req) {
        JSONObject[] qr = reply(req.param("replyId"));
        if (qr[1].getIntValue("uid") != req.uid() && !courses.isTeacher(qr[0].getIntValue("courseId"), req.uid())) {
            return Reply.of(-1, "只能删除自己的回复", null);
        }
        qr[1].put("delFlag", 1);
        return null;
    }

    private Object liveList(Req req) {
        int courseId = req.intParam("courseId", 0);
        courses.visibleCourse(req, courseId);
        JSONArray out = new JSONArray();
        for (int i = 0; i < lives.size(); i++) {
            if (lives.getJSONObject(i).getIntValue("courseId") == courseId) {
                out.add(lives.getJSONObject(i));
            }
        }
        return out;
    }
}
