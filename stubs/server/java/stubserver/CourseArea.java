// Part of the platform stand-in for tests and the start example: courses, members, classroom activities (votes, shows) and urging.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * State from data/course1.json. A course has an owner (its teacher) and members (students); an
 * activity is a vote (activityType 2) or a show (1) with activityStatus 0 not released, 1 running,
 * 2 ended (a running one past its end time counts as ended). A course's picture is data/course1/PICTURE.
 */
public class CourseArea {

    /** Fills more counts into a course's statistics row (e.g. homework counts of another area). */
    public interface Stats {
        void fill(int courseId, int uid, JSONObject row);
    }

    public final JSONArray courses;
    public final JSONArray students;
    public final JSONArray activities;
    /** Notices sent by urging: {courseId, fromUid, inviteIds, subject, content, time}. */
    public final JSONArray notices = new JSONArray();
    public final List<Stats> stats = new ArrayList<>();
    private final PlatformServer server;
    private int seq = 1000;

    CourseArea(PlatformServer s) {
        server = s;
        JSONObject seed = s.data.object("course1.json");
        courses = days(seed.getJSONArray("courses"));
        students = seed.getJSONArray("students");
        activities = days(seed.getJSONArray("activities"));
        for (int i = 0; i < courses.size(); i++) {
            JSONObject c = courses.getJSONObject(i);
            c.put("pictureUrl", seedFile(c.getString("picture")).getString("downloadUrl"));
        }
        for (int i = 0; i < activities.size(); i++) {
            JSONObject a = activities.getJSONObject(i);
            if (a.containsKey("picture")) {
                a.put("pictureUrl", seedFile(a.getString("picture")).getString("downloadUrl"));
            }
            JSONArray replies = a.getJSONArray("replies");
            for (int j = 0; replies != null && j < replies.size(); j++) {
                files(replies.getJSONObject(j));
            }
        }
        s.api.on("/client/course/list-of-student", req -> courseList(req, false));
        s.api.on("/client/course/list-of-teacher", req -> courseList(req, true));
        s.api.on("/client/course/statistical", this::statistical);
        s.api.on("/client/course/coursecode", this::byCode);
        s.api.on("/client/course/join", this::join);
        s.api.on("/client/course/exit", this::exit);
        s.api.on("/client/user/course-users", this::courseUsers);
        s.api.on("/client/activity/list-of-teacherv10", req -> actList(req, true));
        s.api.on("/client/activity/list-of-student", req -> actList(req, false));
        s.api.on("/client/activity/close", this::close);
        s.api.on("/client/activity/del", this::delete);
        s.api.on("/client/activity/vote/save", req -> save(req, 2));
        s.api.on("/client/activity/show/save", req -> save(req, 1));
        s.api.on("/client/vote/info", this::voteInfo);
        s.api.on("/client/vote/result", this::voteResult);
        s.api.on("/client/vote/option/users", this::voteUsers);
        s.api.on("/client/vote/student/vote", this::vote);
        s.api.on("/client/show/info", this::showInfo);
        s.api.on("/client/show/list", this::showReplies);
        s.api.on("/client/show/like", this::like);
        s.api.on("/client/show/del/reply", this::deleteReply);
        s.api.on("/client/show/save", this::reply);
        s.api.on("/client/activity/user/list", this::actUsers);
        s.api.on("/client/notice/batch-save", this::notice);
    }

    // ---------------------------------------------------------------- shared helpers

    /** Every field NAMEDays of the seed becomes NAMETime = now + days (in millis). */
    static JSONObject days(JSONObject o) {
        long now = System.currentTimeMillis();
        for (String key : new ArrayList<>(o.keySet())) {
            Object v = o.get(key);
            if (key.endsWith("Days")) {
                String name = key.substring(0, key.length() - 4);
                o.put(name.endsWith("time") ? name : name + "Time", now + (long) (((Number) v).doubleValue() * 86400000L));
                o.remove(key);
            } else if (v instanceof JSONArray) {
                days((JSONArray) v);
            }
        }
        return o;
    }

    static JSONArray days(JSONArray a) {
        for (Object o : a) {
            if (o instanceof JSONObject) {
                days((JSONObject) o);
            }
        }
        return a;
    }

    /** A seed file stored in FileArea, as an attachment {id, fileName, size, downloadUrl} (relative url). */
    JSONObject seedFile(String name) {
        byte[] bytes = server.data.bytes("course1/" + name);
        String path = server.area(FileArea.class).put(name, null, bytes);
        JSONObject f = new JSONObject(true);
        f.put("id", path.split("/")[2]);
        f.put("fileName", name);
        f.put("size", bytes.length);
        f.put("downloadUrl", path);
        return f;
    }

    /** Turns a seed row's "files" into its attachmentUrl text. */
    void files(JSONObject row) {
        JSONArray files = row.getJSONArray("files");
        JSONArray att = new JSONArray();
        for (int i = 0; files != null && i < files.size(); i++) {
            att.add(seedFile(files.getString(i)));
        }
        row.remove("files");
        row.put("attachments", att);
    }

    /** Attachments as sent by the client (id, fileName, size), with download URLs filled in. */
    static JSONArray attachments(Req req, String json) {
        JSONArray att = json == null || json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        for (int i = 0; i < att.size(); i++) {
            JSONObject f = att.getJSONObject(i);
            if (f.getString("downloadUrl") == null) {
                f.put("downloadUrl", fileUrl(f.getString("id"), f.getString("fileName")));
            }
        }
        return att;
    }

    static String fileUrl(String id, String name) {
        return "/files/" + id + "/" + URLEncoder.encode(name == null ? "file" : name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The attachment list as text with absolute URLs for this request. */
    static String attachmentText(Req req, JSONArray att) {
        JSONArray out = new JSONArray();
        for (int i = 0; att != null && i < att.size(); i++) {
            JSONObject f = att.getJSONObject(i).clone();
            f.put("downloadUrl", absolute(req, f.getString("downloadUrl")));
            out.add(f);
        }
        return out.toJSONString();
    }

    static String absolute(Req req, String url) {
        return url != null && url.startsWith("/") ? req.base() + url : url;
    }

    String newId() {
        return String.valueOf(++seq);
    }

    public JSONObject course(int courseId) {
        for (int i = 0; i < courses.size(); i++) {
            if (courses.getJSONObject(i).getIntValue("courseId") == courseId) {
                return courses.getJSONObject(i);
            }
        }
        throw Reply.of(-1, "课程不存在", null);
    }

    public boolean isTeacher(int courseId, int uid) {
        return course(courseId).getIntValue("ownerId") == uid;
    }

    public JSONObject member(int courseId, int uid) {
        JSONArray members = course(courseId).getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (members.getJSONObject(i).getIntValue("uid") == uid) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The uids of the course's students. */
    public List<Integer> studentIds(int courseId) {
        List<Integer> ids = new ArrayList<>();
        JSONArray members = course(courseId).getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            ids.add(members.getJSONObject(i).getIntValue("uid"));
        }
        return ids;
    }

    /** A user of the sign-in area or a seeded course student: {uid, realname, photoUrl}. */
    public JSONObject person(int uid) {
        JSONObject u = server.area(SignInArea.class).user(uid);
        if (u == null) {
            for (int i = 0; i < students.size(); i++) {
                if (students.getJSONObject(i).getIntValue("uid") == uid) {
                    u = students.getJSONObject(i);
                }
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("uid", uid);
        p.put("realname", u == null ? String.valueOf(uid) : u.getString("realname"));
        p.put("photoUrl", u == null ? "" : u.getString("photoUrl"));
        return p;
    }

    /** The course the user may see as teacher or member, else -1. */
    JSONObject visibleCourse(Req req, int courseId) {
        if (!isTeacher(courseId, req.uid()) && member(courseId, req.uid()) == null) {
            throw Reply.of(-1, "你不在该课程中", null);
        }
        return course(courseId);
    }

    void requireTeacher(Req req, int courseId) {
        if (!isTeacher(courseId, req.uid())) {
            throw Reply.of(-1, "只有本课程的老师可以操作", null);
        }
    }

    /** {currentPage, pageSize, total, list}: the page after the row whose idKey is pager.id, else by page number. */
    static JSONObject page(Req req, List<JSONObject> rows, String idKey) {
        int size = req.intParam("pager.pageSize", 10);
        int pageNo = req.intParam("pager.currentPage", 1);
        int from = (pageNo - 1) * size;
        String after = req.param("pager.id");
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                if (after.equals(rows.get(i).getString(idKey))) {
                    from = i + 1;
                }
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("currentPage", pageNo);
        p.put("pageSize", size);
        p.put("total", rows.size());
        p.put("list", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return p;
    }

    // ---------------------------------------------------------------- courses

    private Object courseList(Req req, boolean ofTeacher) {
        int status = req.intParam("status", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            JSONObject c = courses.getJSONObject(i);
            JSONObject m = member(c.getIntValue("courseId"), req.uid());
            boolean mine = ofTeacher ? c.getIntValue("ownerId") == req.uid() : m != null && !m.getBooleanValue("pending");
            if (mine && c.getIntValue("status") == status) {
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"courseId", "courseCode", "courseName", "teacherName",
                        "status", "endTime", "ownerId", "createTime"}) {
                    row.put(k, c.get(k));
                }
                row.put("pictureUrl", absolute(req, c.getString("pictureUrl")));
                row.put("joinTime", m == null ? c.getLongValue("createTime") : m.getLongValue("joinTime"));
                rows.add(row);
            }
        }
        return page(req, rows, "courseId");
    }

    private Object statistical(Req req) {
        JSONArray out = new JSONArray();
        for (String id : req.param("courseIdString").split(";")) {
            if (id.isEmpty()) {
                continue;
            }
            int courseId = Integer.parseInt(id.trim());
            boolean teacher = isTeacher(courseId, req.uid());
            int notRelease = 0;
            int doing = 0;
            int todo = 0;
            for (JSONObject a : courseActs(courseId)) {
                int st = status(a);
                notRelease += teacher && st == 0 ? 1 : 0;
                doing += st == 1 && (teacher || participant(a, req.uid())) ? 1 : 0;
                todo += st == 1 && !teacher && participant(a, req.uid()) && !joined(a, req.uid()) ? 1 : 0;
            }
            JSONObject row = new JSONObject(true);
            row.put("courseId", courseId);
            row.put("activityNum", teacher ? doing : todo);
            row.put("activityNotReleaseNum", notRelease);
            row.put("activityDoingNum", doing);
            row.put("discussNum", server.area(DiscussArea.class).askedMe(courseId, req.uid()));
            for (Stats s : stats) {
                s.fill(courseId, req.uid(), row);
            }
            out.add(row);
        }
        return out;
    }

    private Object byCode(Req req) {
        String code = req.param("courseCode");
        for (int i = 0; i < courses.size(); i++) {
            JSONObject c = courses.getJSONObject(i);
            if (c.getString("courseCode").equalsIgnoreCase(code == null ? "" : code.trim())) {
                JSONObject d = new JSONObject(true);
                for (String k : new String[]{"courseId", "classId", "courseName", "courseDesc", "isApprove"}) {
                    d.put(k, c.get(k));
                }
                d.put("pictureUrl", absolute(req, c.getString("pictureUrl")));
                return d;
            }
        }
        return Reply.of(-1, "课程码不存在，请核对后重新输入", null);
    }

    private Object join(Req req) {
        int courseId = req.intParam("courseId", 0);
        JSONObject c = course(courseId);
        if (c.getIntValue("status") != 1) {
            return Reply.of(-1, "该课程已结束", null);
        }
        if (isTeacher(courseId, req.uid()) || member(courseId, req.uid()) != null) {
            return Reply.of(-1, "你已加入该课程", null);
        }
        JSONObject m = new JSONObject(true);
        m.put("uid", req.uid());
        m.put("joinTime", System.currentTimeMillis());
        m.put("pending", c.getIntValue("isApprove") != 0);
        c.getJSONArray("members").add(m);
        return c.getIntValue("isApprove") != 0 ? "已提交申请" : "加入成功";
    }

    private Object exit(Req req) {
        int courseId = req.intParam("courseId", 0);
        JSONObject m = member(courseId, req.uid());
        if (m == null) {
            return Reply.of(-1, "你不在该课程中", null);
        }
        course(courseId).getJSONArray("members").remove(m);
        return null;
    }

    private Object courseUsers(Req req) {
        int courseId = req.intParam("courseId", 0);
        visibleCourse(req, courseId);
        JSONArray out = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("uid", "0");
        all.put("realname", "全部学生");
        out.add(all);
        for (int uid : studentIds(courseId)) {
            if (!member(courseId, uid).getBooleanValue("pending")) {
                JSONObject p = person(uid);
                p.put("uid", String.valueOf(uid));
                out.add(p);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- activities

    public JSONObject act(String activityId) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.getJSONObject(i).getString("activityId").equals(activityId)) {
                return activities.getJSONObject(i);
            }
        }
        throw Reply.of(-1, "活动不存在", null);
    }

    public List<JSONObject> courseActs(int courseId) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            if (activities.getJSONObject(i).getIntValue("courseId") == courseId) {
                out.add(activities.getJSONObject(i));
            }
        }
        return out;
    }

    public static int status(JSONObject a) {
        int st = a.getIntValue("activityStatus");
        return st == 1 && a.getLongValue("endTime") <= System.currentTimeMillis() ? 2 : st;
    }

    /** The students an activity is for: its picked participants, else every student of the course. */
    List<Integer> participants(JSONObject a) {
        JSONArray picked = a.getJSONArray("joinUserIds");
        if (picked == null || picked.isEmpty()) {
            return studentIds(a.getIntValue("courseId"));
        }
        return picked.toJavaList(Integer.class);
    }

    /** The picked participants as "uid,uid" ("" = every student). */
    static String picked(JSONObject a) {
        JSONArray picked = a.getJSONArray("joinUserIds");
        return picked == null ? "" : picked.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    boolean participant(JSONObject a, int uid) {
        return participants(a).contains(uid);
    }

    /** The user's vote or the user's first live reply, else null. */
    JSONObject joinOf(JSONObject a, int uid) {
        JSONArray list = a.getJSONArray(a.getIntValue("activityType") == 2 ? "votes" : "replies");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject j = list.getJSONObject(i);
            if (j.getIntValue("uid") == uid && j.getIntValue("delFlag") == 0) {
                return j;
            }
        }
        return null;
    }

    boolean joined(JSONObject a, int uid) {
        return joinOf(a, uid) != null;
    }

    int joinedCount(JSONObject a) {
        int n = 0;
        for (int uid : participants(a)) {
            n += joined(a, uid) ? 1 : 0;
        }
        return n;
    }

    private Object actList(Req req, boolean ofTeacher) {
        int courseId = req.intParam("courseId", 0);
        int status = req.intParam("activityStatus", 1);
        if (ofTeacher) {
            requireTeacher(req, courseId);
        } else {
            visibleCourse(req, courseId);
        }
        String order = status == 0 ? "createTime" : status == 1 ? "releaseTime" : "endTime";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : courseActs(courseId)) {
            if (status(a) == status && (ofTeacher || status != 0 && participant(a, req.uid()))) {
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"activityId", "courseId", "activityName", "activityType", "createTime",
                        "releaseTime", "endTime", "pictureUrl"}) {
                    row.put(k, a.get(k));
                }
                row.put("desc", a.getString("content"));
                row.put("activityStatus", status);
                row.put("joinedCount", joinedCount(a));
                row.put("totalCount", participants(a).size());
                row.put("pictureUrl", absolute(req, a.getString("pictureUrl")));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue(order)).reversed());
        return page(req, rows, "activityId");
    }

    private Object close(Req req) {
        JSONObject a = act(req.param("activityId"));
        requireTeacher(req, a.getIntValue("courseId"));
        if (status(a) != 1) {
            return Reply.of(-1, "活动不在进行中", null);
        }
        a.put("activityStatus", 2);
        a.put("endTime", System.currentTimeMillis());
        return null;
    }

    private Object delete(Req req) {
        JSONObject a = act(req.param("activityId"));
        requireTeacher(req, a.getIntValue("courseId"));
        activities.remove(a);
        return null;
    }

    /** Creates (empty activityId) or updates a vote (type 2) or show (type 1); status 1 releases it. */
    private Object save(Req req, int type) {
        int courseId = req.intParam("courseId", 0);
        requireTeacher(req, courseId);
        String name = req.param("name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.of(-1, "标题不能为空", null);
        }
        long endTime;
        try {
            endTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse(req.param("endTime")).getTime();
        } catch (ParseException | NullPointerException e) {
            return Reply.of(-1, "结束时间格式错误", null);
        }
        String id = req.param("activityId");
        JSONObject a;
        if (id == null || id.isEmpty()) {
            a = new JSONObject(true);
            a.put("activityId", newId());
            a.put("courseId", courseId);
            a.put("activityType", type);
            a.put("createTime", System.currentTimeMillis());
            a.put(type == 2 ? "votes" : "replies", new JSONArray());
            activities.add(a);
        } else {
            a = act(id);
            if (a.getIntValue("courseId") != courseId || a.getIntValue("activityType") != type) {
                return Reply.of(-1, "活动不存在", null);
            }
        }
        a.put("activityName", name.trim());
        a.put("content", req.param("content"));
        a.put("endTime", endTime);
        String picture = req.param("pictureUrl");
        a.put("pictureUrl", picture == null || picture.isEmpty() || picture.contains("/") ? picture : fileUrl(picture, "picture"));
        String users = req.param("joinUserIds");
        JSONArray picked = new JSONArray();
        for (String u : users == null ? new String[0] : users.split(",")) {
            if (!u.trim().isEmpty() && !"0".equals(u.trim())) {
                picked.add(Integer.parseInt(u.trim()));
            }
        }
        a.put("joinUserIds", picked);
        if (type == 2) {
            JSONArray options = JSON.parseArray(req.param("voteJson"));
            if (options == null || options.size() < 2) {
                return Reply.of(-1, "投票至少需要两个选项", null);
            }
            for (int i = 0; i < options.size(); i++) {
                options.getJSONObject(i).put("id", a.getString("activityId") + (i + 1));
            }
            a.put("options", options);
            a.put("isSingle", req.intParam("voteType", 1));
            a.put("isPublic", req.intParam("isPublic", 1));
            a.put("selectNum", req.intParam("voteType", 1) == 1 ? 1 : req.intParam("voteMax", 1));
        }
        if (req.intParam("status", 0) == 1 && a.getIntValue("activityStatus") == 0) {
            a.put("activityStatus", 1);
            a.put("releaseTime", System.currentTimeMillis());
        }
        return a.getString("activityId");
    }

    private Object voteInfo(Req req) {
        JSONObject a = act(req.param("activityId"));
        visibleCourse(req, a.getIntValue("courseId"));
        JSONObject v = new JSONObject(true);
        v.put("activityId", a.getString("activityId"));
        v.put("activityTitle", a.getString("activityName"));
        v.put("content", a.getString("content"));
        v.put("courseId", a.getIntValue("courseId"));
        v.put("endTime", a.getLongValue("endTime"));
        v.put("options", a.getJSONArray("options"));
        v.put("isSingle", a.getIntValue("isSingle"));
        v.put("isPublic", a.getIntValue("isPublic"));
        v.put("votePictureUrl", absolute(req, a.getString("pictureUrl")));
        v.put("selectNum", a.getIntValue("selectNum"));
        v.put("status", joined(a, req.uid()) ? 2 : a.getIntValue("activityStatus") == 0 ? 0 : 1);
        v.put("joinedCount", joinedCount(a));
        v.put("totalCount", participants(a).size());
        v.put("joinUserIds", picked(a));
        return v;
    }

    private Object voteResult(Req req) {
        JSONObject a = act(req.param("activityId"));
        visibleCourse(req, a.getIntValue("courseId"));
        JSONArray out = new JSONArray();
        JSONArray options = a.getJSONArray("options");
        for (int i = 0; i < options.size(); i++) {
            JSONObject r = new JSONObject(true);
            r.put("id", options.getJSONObject(i).getString("id"));
            r.put("name", options.getJSONObject(i).getString("desc"));
            r.put("value", voters(a, r.getString("id")).size());
            out.add(r);
        }
        return out;
    }

    public List<JSONObject> voters(JSONObject a, String optionId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray votes = a.getJSONArray("votes");
        for (int i = 0; i < votes.size(); i++) {
            if (votes.getJSONObject(i).getJSONArray("optionIds").contains(optionId)) {
                out.add(votes.getJSONObject(i));
            }
        }
        return out;
    }

    private Object voteUsers(Req req) {
        JSONObject a = act(req.param("activityId"));
        visibleCourse(req, a.getIntValue("courseId"));
        JSONArray out = new JSONArray();
        for (JSONObject v : voters(a, req.param("optionId"))) {
            JSONObject p = person(v.getIntValue("uid"));
            JSONObject r = new JSONObject(true);
            boolean open = a.getIntValue("isPublic") == 1;
            r.put("realname", open ? p.getString("realname") : "匿名");
            r.put("headPic", open ? p.getString("photoUrl") : "");
            r.put("voteTime", v.getLongValue("time"));
            out.add(r);
        }
        return out;
    }

    private Object vote(Req req) {
        JSONObject a = act(req.param("activityId"));
        if (status(a) != 1) {
            return Reply.of(-1, "投票不在进行中", null);
        }
        if (!participant(a, req.uid())) {
            return Reply.of(-1, "你不是本次投票的参与者", null);
        }
        if (joined(a, req.uid())) {
            return Reply.of(-1, "你已经投过票了", null);
        }
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(req.param("optionIdList")).split(",")) {
            for (Object o : a.getJSONArray("options")) {
                if (((JSONObject) o).getString("id").equals(id.trim()) && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        int max = a.getIntValue("isSingle") == 1 ? 1 : a.getIntValue("selectNum");
        if (ids.isEmpty() || ids.size() > max) {
            return Reply.of(-1, "请选择 1 到 " + max + " 个选项", null);
        }
        JSONObject v = new JSONObject(true);
        v.put("uid", req.uid());
        v.put("optionIds", ids);
        v.put("time", System.currentTimeMillis());
        a.getJSONArray("votes").add(v);
        return null;
    }

    // ---------------------------------------------------------------- shows

    private Object showInfo(Req req) {
        JSONObject a = act(req.param("activityId"));
        visibleCourse(req, a.getIntValue("courseId"));
        JSONObject mine = joinOf(a, req.uid());
        JSONObject v = new JSONObject(true);
        v.put("id", a.getIntValue("activityId"));
        v.put("name", a.getString("activityName"));
        v.put("content", a.getString("content"));
        v.put("courseId", a.getIntValue("courseId"));
        v.put("endTime", a.getLongValue("endTime"));
        v.put("showPictureUrl", absolute(req, a.getString("pictureUrl")));
        v.put("status", mine != null ? 2 : a.getIntValue("activityStatus") == 0 ? 0 : 1);
        v.put("joinCount", joinedCount(a));
        v.put("totalCount", participants(a).size());
        v.put("joinUserIds", picked(a));
        v.put("myShowId", mine == null ? "" : mine.getString("showId"));
        return v;
    }

    JSONObject reply(JSONObject a, String showId) {
        for (Object o : a.getJSONArray("replies")) {
            if (((JSONObject) o).getString("showId").equals(showId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    JSONObject replyById(String showId) {
        for (int i = 0; i < activities.size(); i++) {
            JSONArray replies = activities.getJSONObject(i).getJSONArray("replies");
            if (replies != null && reply(activities.getJSONObject(i), showId) != null) {
                return reply(activities.getJSONObject(i), showId);
            }
        }
        throw Reply.of(-1, "回复不存在", null);
    }

    private Object showReplies(Req req) {
        JSONObject a = act(req.param("activityId"));
        visibleCourse(req, a.getIntValue("courseId"));
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : a.getJSONArray("replies")) {
            JSONObject r = (JSONObject) o;
            JSONObject p = person(r.getIntValue("uid"));
            JSONObject row = new JSONObject(true);
            row.put("showId", r.getString("showId"));
            row.put("activityId", a.getString("activityId"));
            row.put("floor", r.getIntValue("floor"));
            row.put("content", r.getString("content"));
            row.put("attachmentUrl", attachmentText(req, r.getJSONArray("attachments")));
            row.put("likeNum", r.getJSONArray("likes").size());
            row.put("hasLiked", r.getJSONArray("likes").contains(req.uid()) ? 1 : 0);
            row.put("userId", String.valueOf(r.getIntValue("uid")));
            row.put("userName", p.getString("realname"));
            row.put("userPic", p.getString("photoUrl"));
            row.put("createTime", r.getLongValue("createTime"));
            row.put("delFlag", r.getIntValue("delFlag"));
            rows.add(row);
        }
        Comparator<JSONObject> byFloor = Comparator.comparingInt(r -> r.getIntValue("floor"));
        rows.sort(req.intParam("order", 2) == 1 ? byFloor : byFloor.reversed());
        return page(req, rows, "showId");
    }

    private Object like(Req req) {
        JSONArray likes = replyById(req.param("showId")).getJSONArray("likes");
        if (!likes.remove((Object) req.uid())) {
            likes.add(req.uid());
        }
        return null;
    }

    private Object deleteReply(Req req) {
        JSONObject r = replyById(req.param("showId"));
        if (r.getIntValue("uid") != req.uid() && !isTeacher(req.intParam("courseId", 0), req.uid())) {
            return Reply.of(-1, "只能删除自己的回复", null);
        }
        r.put("delFlag", 1);
        return null;
    }

    private Object reply(Req req) {
        JSONObject a = act(req.param("activityId"));
        if (status(a) != 1) {
            return Reply.of(-1, "展示不在进行中", null);
        }
        if (!participant(a, req.uid())) {
            return Reply.of(-1, "你不是本次展示的参与者", null);
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.of(-1, "请输入回复的内容", null);
        }
        JSONArray replies = a.getJSONArray("replies");
        JSONObject r = new JSONObject(true);
        r.put("showId", newId());
        r.put("uid", req.uid());
        r.put("floor", replies.size() + 1);
        r.put("content", content);
        r.put("attachments", attachments(req, req.param("attachmentUrl")));
        r.put("likes", new JSONArray());
        r.put("createTime", System.currentTimeMillis());
        replies.add(r);
        return r.getString("showId");
    }

    // ---------------------------------------------------------------- urging

    private Object actUsers(Req req) {
        JSONObject a = act(req.param("activityId"));
        requireTeacher(req, a.getIntValue("courseId"));
        JSONArray out = new JSONArray();
        for (int uid : participants(a)) {
            JSONObject p = person(uid);
            JSONObject j = joinOf(a, uid);
            JSONObject row = new JSONObject(true);
            row.put("activityId", a.getString("activityId"));
            row.put("uid", uid);
            row.put("realname", p.getString("realname"));
            row.put("headPic", p.getString("photoUrl"));
            row.put("mark", j == null ? 0 : 1);
            row.put("voteTime", j == null ? 0 : j.getLongValue("time"));
            row.put("replyTime", j == null ? 0 : j.getLongValue("createTime"));
            out.add(row);
        }
        return out;
    }

    private Object notice(Req req) {
        int courseId = req.intParam("courseId", 0);
        requireTeacher(req, courseId);
        JSONArray infos = JSON.parseArray(req.param("noticeInfos"));
        if (infos == null || infos.isEmpty()) {
            return Reply.of(-1, "没有要发送的通知", null);
        }
        for (int i = 0; i < infos.size(); i++) {
            JSONObject n = infos.getJSONObject(i).clone();
            n.put("courseId", courseId);
            n.put("fromUid", req.uid());
            n.put("time", System.currentTimeMillis());
            notices.add(n);
        }
        return null;
    }
}
