// Part of the platform stand-in for tests and the start example: course homework as the teacher manages it (lists, publishing, grades, urging, preview).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Seed data/course2.json "homework": server records (test_id, course_id, status 1 unpublished / 2
 * published, ...) whose *_days fields are day offsets from now, "students" (the chosen uids when
 * userJoinType is 2, else every student of the course) and "results" {uid: {stustatus, score,
 * end_days}}; "papers" {paperId, paperData, answerData, testTotalScore}.
 */
public class CourseHomeworkArea {

    public final JSONArray homework;
    public final JSONArray papers;
    private final PlatformServer server;

    CourseHomeworkArea(PlatformServer s) {
        server = s;
        JSONObject seed = s.data.object("course2.json");
        homework = seed.getJSONArray("homework");
        papers = seed.getJSONArray("papers");
        for (int i = 0; i < homework.size(); i++) {
            JSONObject hw = homework.getJSONObject(i);
            days(hw, "begin", "end", "create", "publish");
            for (Object r : hw.getJSONObject("results").values()) {
                days((JSONObject) r, "end");
            }
        }
        s.area(CourseArea.class).stats.add(this::counts);
        s.api.on("/client/homework/tests/V2/list-of-teacher", this::teacherList);
        s.api.on("/client/homework/tests/info", this::info);
        s.api.on("/client/homework/tests/save", this::save);
        s.api.on("/client/homework/tests/publish", this::publish);
        s.api.on("/client/homework/tests/publishCancel", req -> set(req, "status", 1));
        s.api.on("/client/homework/tests/publish-score", req -> set(req, "publish_score", 1));
        s.api.on("/client/homework/tests/add/student", this::addStudents);
        s.api.on("/client/homework/tests/student/list", this::students);
        s.api.on("/client/homework/tests/mark-list", this::markList);
        s.api.on("/testing/findPaperDataForPreview.action", this::paper);
    }

    private static void days(JSONObject o, String... names) {
        for (String n : names) {
            o.put(n + "_time", System.currentTimeMillis() + Math.round(o.getDoubleValue(n + "_days") * 86400000L));
        }
    }

    public JSONObject homework(String testId) {
        List<JSONObject> found = CourseBookArea.where(homework, "test_id", testId);
        if (found.isEmpty()) {
            throw Reply.of(-1, "作业不存在", null);
        }
        return found.get(0);
    }

    /** The uids taking part: the chosen ones, or every student of the course. */
    public List<Integer> participants(JSONObject hw) {
        List<Integer> uids = new ArrayList<>();
        if (hw.getIntValue("userJoinType") == 2) {
            uids.addAll(hw.getJSONArray("students").toJavaList(Integer.class));
        } else {
            for (JSONObject st : server.area(CourseBookArea.class).students(hw.getIntValue("course_id"))) {
                uids.add(st.getIntValue("uid"));
            }
        }
        return uids;
    }

    /** A homework as the lists send it, with finished and marked counts as text. */
    private JSONObject row(JSONObject hw) {
        JSONObject row = new JSONObject(true);
        for (String k : hw.keySet()) {
            if (!k.endsWith("_days") && !k.equals("students") && !k.equals("results")) {
                row.put(k, hw.get(k));
            }
        }
        List<Integer> uids = participants(hw);
        int finished = 0;
        int marked = 0;
        for (int uid : uids) {
            JSONObject r = hw.getJSONObject("results").getJSONObject(String.valueOf(uid));
            finished += r != null && r.getIntValue("stustatus") >= 2 ? 1 : 0;
            marked += r != null && r.getIntValue("stustatus") == 3 ? 1 : 0;
        }
        row.put("join_num", uids.size());
        row.put("countfinished", String.valueOf(finished));
        row.put("countmarked", String.valueOf(marked));
        return row;
    }

    /**
     * A teacher's unpublished and running homework; a student's running homework not yet handed in
     * (homeWorkNum: the teacher's running ones).
     */
    private void counts(int courseId, int uid, JSONObject row) {
        boolean teacher = server.area(CourseArea.class).isTeacher(courseId, uid);
        int notRelease = 0;
        int doing = 0;
        int todo = 0;
        for (JSONObject hw : CourseBookArea.where(homework, "course_id", courseId)) {
            boolean running = hw.getIntValue("status") == 2 && hw.getLongValue("end_time") > System.currentTimeMillis();
            JSONObject r = hw.getJSONObject("results").getJSONObject(String.valueOf(uid));
            notRelease += teacher && hw.getIntValue("status") == 1 ? 1 : 0;
            doing += running && teacher ? 1 : 0;
            todo += running && !teacher && participants(hw).contains(uid) && (r == null || r.getIntValue("stustatus") < 2) ? 1 : 0;
        }
        row.put("homeWorkNum", teacher ? doing : todo);
        row.put("homeWorkNotReleaseNum", notRelease);
        row.put("homeWorkDoingNum", doing);
    }

    /** testStatus 1 unpublished (newest first), 2 published and running, 3 published and ended. */
    private Object teacherList(Req req) {
        int status = req.intParam("testStatus", 1);
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject hw : CourseBookArea.where(homework, "course_id", req.param("courseId"))) {
            boolean ended = hw.getLongValue("end_time") <= now;
            if (status == 1 ? hw.getIntValue("status") == 1
                    : hw.getIntValue("status") == 2 && ended == (status == 3)) {
                rows.add(row(hw));
            }
        }
        String order = status == 1 ? "create_time" : status == 2 ? "publish_time" : "end_time";
        rows.sort(Comparator.comparing((JSONObject r) -> r.getLongValue(order)).reversed());
        return CourseBookArea.page(rows);
    }

    private Object info(Req req) {
        JSONObject hw = homework(req.param("testId"));
        JSONObject info = new JSONObject(true);
        info.put("testId", hw.getString("test_id"));
        info.put("testName", hw.getString("test_name"));
        info.put("courseId", hw.getIntValue("course_id"));
        info.put("paperId", hw.getString("paper_id"));
        info.put("beginTime", hw.getLongValue("begin_time"));
        info.put("endTime", hw.getLongValue("end_time"));
        info.put("createTime", hw.getLongValue("create_time"));
        info.put("duration", hw.getIntValue("duration"));
        info.put("sorceTime", hw.getIntValue("sorce_time"));
        info.put("status", hw.getIntValue("status"));
        info.put("isScore", hw.getIntValue("is_score"));
        info.put("userJoinType", hw.getIntValue("userJoinType"));
        info.put("joinNum", participants(hw).size());
        JSONObject out = new JSONObject(true);
        out.put("paperUseNum", CourseBookArea.where(homework, "paper_id", hw.getString("paper_id")).size());
        out.put("info", info);
        return out;
    }

    /** Milliseconds, or a date text "yyyy-MM-dd[ HH:mm[:ss]]". */
    static long time(String value) throws ParseException {
        if (!value.contains("-")) {
            return Long.parseLong(value);
        }
        String pattern = "yyyy-MM-dd HH:mm:ss".substring(0, Math.min(value.trim().length(), 19));
        return new SimpleDateFormat(pattern).parse(value.trim()).getTime();
    }

    private void edit(Req req, JSONObject hw) throws ParseException {
        hw.put("test_name", req.param("testName"));
        hw.put("duration", req.intParam("duration", 0));
        hw.put("begin_time", time(req.param("beginTime")));
        hw.put("end_time", time(req.param("endTime")));
    }

    private Object save(Req req) throws ParseException {
        JSONObject hw = homework(req.param("testId"));
        edit(req, hw);
        if (req.param("userJoinType") != null) {
            hw.put("userJoinType", req.intParam("userJoinType", 1));
        }
        return hw.getString("test_id");
    }

    private Object publish(Req req) throws ParseException {
        JSONObject hw = homework(req.param("testId"));
        edit(req, hw);
        hw.put("sorce_time", req.intParam("publishScoreType", 1));
        hw.put("status", 2);
        hw.put("publish_time", System.currentTimeMillis());
        return null;
    }

    private Object set(Req req, String field, int value) {
        homework(req.param("testId")).put(field, value);
        return null;
    }

    /** uidStr: the chosen students joined by ";". */
    private Object addStudents(Req req) {
        JSONObject hw = homework(req.param("testId"));
        JSONArray uids = new JSONArray();
        for (String uid : req.param("uidStr").split(";")) {
            if (!uid.trim().isEmpty()) {
                uids.add(Integer.parseInt(uid.trim()));
            }
        }
        hw.put("students", uids);
        hw.put("userJoinType", 2);
        return null;
    }

    private Object students(Req req) {
        JSONObject hw = homework(req.param("testId"));
        List<JSONObject> rows = new ArrayList<>();
        for (int uid : participants(hw)) {
            JSONObject row = new JSONObject(true);
            row.put("uid", uid);
            row.put("realname", server.area(CourseArea.class).person(uid).getString("realname"));
            rows.add(row);
        }
        return CourseBookArea.page(rows);
    }

    /** Every participant with the state of their work (stustatus below 2 = not submitted). */
    private Object markList(Req req) {
        JSONObject hw = homework(req.param("testId"));
        List<JSONObject> rows = new ArrayList<>();
        for (int uid : participants(hw)) {
            JSONObject st = server.area(CourseArea.class).person(uid);
            JSONObject r = hw.getJSONObject("results").getJSONObject(String.valueOf(uid));
            JSONObject row = new JSONObject(true);
            row.put("uid", uid);
            row.put("realname", st.getString("realname"));
            row.put("head_photo", st.getString("photoUrl"));
            row.put("stustatus", r == null ? 0 : r.getIntValue("stustatus"));
            row.put("score", r == null ? 0 : r.getIntValue("score"));
            row.put("end_time", r == null ? 0 : r.getLongValue("end_time"));
            rows.add(row);
        }
        return CourseBookArea.page(rows);
    }

    /** The paper and standard answer XML; relative media urls resolve under pathPrefix. */
    private Object paper(Req req) {
        List<JSONObject> found = CourseBookArea.where(papers, "paperId", req.param("paperid"));
        if (found.isEmpty()) {
            return Reply.of(-1, "试卷不存在", null);
        }
        JSONObject out = found.get(0).clone();
        out.put("pathPrefix", req.base() + "/files/");
        return out;
    }
}
