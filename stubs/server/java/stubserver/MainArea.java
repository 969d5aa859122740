// Part of the platform stand-in for tests and the start example: micro-courses (recommend page, my courses, favourites).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Seed data/main.json: subjects with tags, courses (each gets a stored video file), and per user
 * id the course ids of "mine" and "collected".
 */
public class MainArea {

    public final JSONObject seed;

    MainArea(PlatformServer s) {
        seed = s.data.object("main.json");
        for (Object o : seed.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            c.put("video", s.area(FileArea.class).put(c.getString("uclassId") + ".mp4", "video/mp4",
                    c.getString("name").getBytes(StandardCharsets.UTF_8)));
        }
        s.api.on("/front/getAllRecommendCourseV10.action", this::recommend);
        s.api.on("/client/getListDataOfMyMicroCourseV10.action", req -> userCourses(req, "mine"));
        s.api.on("/client/getListDataOfMyCollectedCourseV10.action", req -> userCourses(req, "collected"));
    }

    private Object recommend(Req req) {
        JSONArray courses = new JSONArray();
        for (Object o : seed.getJSONArray("courses")) {
            if (((JSONObject) o).getBooleanValue("recommend")) {
                courses.add(course(req, (JSONObject) o));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("subjects", seed.getJSONArray("subjects"));
        out.put("courses", courses);
        return out;
    }

    /** The courses whose ids the list of the signed-in user names, in that order. */
    private Object userCourses(Req req, String list) {
        JSONArray ids = seed.getJSONObject(list).getJSONArray(String.valueOf(req.uid()));
        JSONArray courses = new JSONArray();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            for (Object o : seed.getJSONArray("courses")) {
                if (((JSONObject) o).getIntValue("uclassId") == ids.getIntValue(i)) {
                    courses.add(course(req, (JSONObject) o));
                }
            }
        }
        return courses;
    }

    private static JSONObject course(Req req, JSONObject c) {
        JSONObject out = new JSONObject(true);
        out.put("uclassId", c.getIntValue("uclassId"));
        out.put("name", c.getString("name"));
        out.put("teacherName", c.getString("teacherName"));
        out.put("tagId", c.getIntValue("tagId"));
        out.put("videoUrl", req.base() + c.getString("video"));
        return out;
    }
}
