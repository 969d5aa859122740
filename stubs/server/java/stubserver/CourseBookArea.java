// Part of the platform stand-in for tests and the start example: course books, their statistics and the MyLab rankings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Seed data/course2.json: books of each course with their unit names,
 * bookResults {bookId, uid, units: [[score, percent] per unit], learn: [[day offset from today,
 * seconds]]} and mylab {courseId, uid, category code: [seconds, total, right]}; the students are
 * the course's members (CourseArea). Averages, ranks and sums are computed on every request.
 */
public class CourseBookArea {

    /** MyLab category codes in the order the client reads them; "total" sums them. */
    static final String[] CATEGORIES = {"008", "009", "010", "014"};

    public final JSONArray books;
    public final JSONArray bookResults;
    public final JSONArray mylab;
    private final PlatformServer server;

    CourseBookArea(PlatformServer s) {
        server = s;
        JSONObject seed = s.data.object("course2.json");
        books = seed.getJSONArray("books");
        bookResults = seed.getJSONArray("bookResults");
        mylab = seed.getJSONArray("mylab");
        s.api.on("/client/course/textbook/list-of-student", req -> courseBooks(req, req.uid()));
        s.api.on("/client/course/textbook/list-of-teacher", req -> page(courseBooks(req, 0)));
        s.api.on("/client/dashbordv2-ismart/course/book/unit/list", this::units);
        s.api.on("/client/dashbordv2-ismart/course/book/student/list", this::scoreList);
        s.api.on("/client/dashbordv2-ismart/course/book/learntime/list", this::learnTime);
        s.api.on("/client/dashbordv2-ismart/course/book/info", this::summary);
        s.api.on("/selfstudy/getCourseRanking.action", this::courseRanking);
        s.api.on("/selfstudy/studentRanking.action", this::studentRanking);
    }

    /** A paged payload as PagerUtil reads it. */
    static JSONObject page(List<?> list) {
        JSONObject p = new JSONObject(true);
        p.put("currentPage", 1);
        p.put("pageSize", 500);
        p.put("total", list.size());
        p.put("list", list);
        return p;
    }

    /** The rows whose key holds value (compared as text). */
    static List<JSONObject> where(List<?> rows, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object row : rows) {
            if (String.valueOf(value).equals(((JSONObject) row).getString(key))) {
                out.add((JSONObject) row);
            }
        }
        return out;
    }

    /** The course's students: {uid, realname, headPhoto}. */
    public List<JSONObject> students(int courseId) {
        CourseArea courses = server.area(CourseArea.class);
        List<JSONObject> out = new ArrayList<>();
        for (int uid : courses.studentIds(courseId)) {
            JSONObject person = courses.person(uid);
            JSONObject st = new JSONObject(true);
            st.put("uid", uid);
            st.put("realname", person.getString("realname"));
            st.put("headPhoto", person.getString("photoUrl"));
            out.add(st);
        }
        return out;
    }

    /** The course's books; percent is the given student's mean unit completion (0 for a teacher). */
    private List<JSONObject> courseBooks(Req req, int uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : where(books, "courseId", req.param("courseId"))) {
            JSONObject book = b.clone();
            book.remove("units");
            book.put("valid", 1);
            book.put("percent", uid == 0 ? 0 : Math.round(mean(result(b.getString("bookId"), uid), 1)));
            out.add(book);
        }
        return out;
    }

    private JSONObject result(String bookId, int uid) {
        for (JSONObject r : where(bookResults, "bookId", bookId)) {
            if (r.getIntValue("uid") == uid) {
                return r;
            }
        }
        return null;
    }

    /** The mean over the result's units of column 0 (score) or 1 (percent); 0 without a result. */
    private static float mean(JSONObject result, int column) {
        if (result == null || result.getJSONArray("units").isEmpty()) {
            return 0;
        }
        JSONArray units = result.getJSONArray("units");
        float sum = 0;
        for (int i = 0; i < units.size(); i++) {
            sum += units.getJSONArray(i).getFloatValue(column);
        }
        return sum / units.size();
    }

    private List<JSONObject> results(Req req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : students(req.intParam("courseId", 0))) {
            JSONObject r = result(req.param("bookId"), st.getIntValue("uid"));
            if (r != null) {
                out.add(r);
            }
        }
        return out;
    }

    /** Per unit the mean score and completion over the course's students. */
    private Object units(Req req) {
        List<JSONObject> results = results(req);
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> book = where(books, "bookId", req.param("bookId"));
        JSONArray names = book.isEmpty() ? new JSONArray() : book.get(0).getJSONArray("units");
        for (int u = 0; u < names.size(); u++) {
            float score = 0;
            float percent = 0;
            for (JSONObject r : results) {
                score += r.getJSONArray("units").getJSONArray(u).getFloatValue(0);
                percent += r.getJSONArray("units").getJSONArray(u).getFloatValue(1);
            }
            JSONObject unit = new JSONObject(true);
            unit.put("name", names.getString(u));
            unit.put("score", results.isEmpty() ? 0 : score / results.size());
            unit.put("percent", results.isEmpty() ? 0 : percent / results.size());
            out.add(unit);
        }
        return out;
    }

    private List<JSONObject> scores(Req req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : students(req.intParam("courseId", 0))) {
            JSONObject r = result(req.param("bookId"), st.getIntValue("uid"));
            JSONObject row = new JSONObject(true);
            row.put("uid", st.getIntValue("uid"));
            row.put("realname", st.getString("realname"));
            row.put("headImage", st.getString("headPhoto"));
            row.put("score", mean(r, 0));
            row.put("percent", mean(r, 1));
            out.add(row);
        }
        return out;
    }

    /** The students' mean scores and completion, sorted by orderField in orderType order. */
    private Object scoreList(Req req) {
        List<JSONObject> rows = scores(req);
        String field = req.param("orderField") == null ? "score" : req.param("orderField");
        Comparator<JSONObject> order = Comparator.comparing(r -> r.getFloatValue(field));
        rows.sort("asc".equals(req.param("orderType")) ? order : order.reversed());
        return page(rows);
    }

    /** Seconds studied per day, oldest first: the student's own, or the course's sum for a teacher. */
    private Object learnTime(Req req) {
        boolean student = req.user().getIntValue("utype") == 102;
        Map<String, Integer> days = new TreeMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject r : results(req)) {
            if (student && r.getIntValue("uid") != req.uid()) {
                continue;
            }
            JSONArray learn = r.getJSONArray("learn");
            for (int i = 0; i < learn.size(); i++) {
                String day = format.format(new Date(System.currentTimeMillis() + learn.getJSONArray(i).getLongValue(0) * 86400000L));
                days.merge(day, learn.getJSONArray(i).getIntValue(1), Integer::sum);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        days.forEach((day, seconds) -> {
            JSONObject d = new JSONObject(true);
            d.put("name", day);
            d.put("value", seconds);
            out.add(d);
        });
        return out;
    }

    /** The signed-in student's mean completion and score, study time and rank by score. */
    private Object summary(Req req) {
        List<JSONObject> rows = scores(req);
        rows.sort(Comparator.comparing((JSONObject r) -> r.getFloatValue("score")).reversed());
        JSONObject out = new JSONObject(true);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getIntValue("uid") == req.uid()) {
                JSONObject r = result(req.param("bookId"), req.uid());
                int seconds = 0;
                for (int d = 0; r != null && d < r.getJSONArray("learn").size(); d++) {
                    seconds += r.getJSONArray("learn").getJSONArray(d).getIntValue(1);
                }
                out.put("percent", Math.round(rows.get(i).getFloatValue("percent")));
                out.put("score", rows.get(i).getFloatValue("score"));
                out.put("studyTime", seconds);
                out.put("rank", i + 1);
                return out;
            }
        }
        return Reply.of(-1, "不是本课程的学生", null);
    }

    /** One student's MyLab record of a category ("total" sums the categories); null if unknown. */
    private JSONObject labRecord(int courseId, int uid, String category) {
        for (JSONObject m : where(mylab, "courseId", courseId)) {
            if (m.getIntValue("uid") != uid) {
                continue;
            }
            int[] sums = new int[3];
            for (String c : "total".equals(category) || "-1".equals(category) ? CATEGORIES : new String[]{category}) {
                for (int i = 0; i < 3; i++) {
                    sums[i] += m.getJSONArray(c).getIntValue(i);
                }
            }
            JSONObject rec = new JSONObject(true);
            JSONObject st = where(students(courseId), "uid", uid).stream().findFirst().orElse(new JSONObject());
            rec.put("uid", uid);
            rec.put("realname", st.getString("realname"));
            rec.put("headPhoto", st.getString("headPhoto"));
            rec.put("time", sums[0]);
            rec.put("total", sums[1]);
            rec.put("get", sums[2]);
            return rec;
        }
        return null;
    }

    /** The course's records of a category ranked by right answers, then study time, from 1. */
    private List<JSONObject> ranking(int courseId, String category) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : students(courseId)) {
            JSONObject rec = labRecord(courseId, st.getIntValue("uid"), category);
            if (rec != null) {
                out.add(rec);
            }
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.getIntValue("get"))
                .thenComparing(r -> r.getIntValue("time")).reversed());
        for (int i = 0; i < out.size(); i++) {
            out.get(i).put("rank", i + 1);
        }
        return out;
    }

    /** type 1: the first pageSize of every category and "total"; type 2: the knowledgeId's list. */
    private Object courseRanking(Req req) {
        int courseId = req.intParam("courseId", 0);
        int size = req.intParam("pageSize", 5);
        int from = (req.intParam("pageNo", 1) - 1) * size;
        List<String> keys = new ArrayList<>(List.of(CATEGORIES));
        keys.add("total");
        if (req.intParam("type", 1) == 2) {
            keys = List.of(req.param("knowledgeId"));
        }
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            List<JSONObject> list = ranking(courseId, key);
            out.put(key, list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
        }
        return out;
    }

    /** One student's record with rank in every category and "total". */
    private Object studentRanking(Req req) {
        int courseId = req.intParam("courseId", 0);
        int uid = req.intParam("studentId", 0);
        JSONObject out = new JSONObject(true);
        List<String> keys = new ArrayList<>(List.of(CATEGORIES));
        keys.add("total");
        for (String key : keys) {
            for (JSONObject rec : ranking(courseId, key)) {
                if (rec.getIntValue("uid") == uid) {
                    out.put(key, rec);
                }
            }
        }
        return out.isEmpty() ? Reply.of(-1, "没有该学生的数据", null) : out;
    }
}
