// Part of the platform stand-in for tests and the start example: users and the CAS-like sign-in (tickets, service tickets, sessions).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Login grants a TGC cookie (Path=/v1); with it serviceTicket hands out one-time service tickets;
 * a protected call with a valid ticket opens a session (SID cookie, Path=/).
 */
public class SignInArea {

    /** Users of data/users.json; each holds its password, which views leave out. */
    public final JSONArray users;
    private final Map<String, Integer> grants = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Object[]> tickets = new HashMap<>();
    private int ticketSeq;

    SignInArea(PlatformServer s) {
        users = s.data.array("users.json");
        s.api.on("/v1/tickets", this::login);
        s.api.on("/v1/serviceTicket", this::serviceTicket);
        s.api.on("/client/user/currentuser", req -> view(req.user()));
    }

    public JSONObject user(int uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("uid") == uid) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user as the client reads it (no password). */
    public static JSONObject view(JSONObject user) {
        JSONObject v = user.clone();
        v.remove("password");
        return v;
    }

    private Object login(Req req) {
        String name = req.param("username");
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(name) && u.getString("password").equals(req.param("password"))) {
                String tgc = "TGT-" + newId();
                grants.put(tgc, u.getIntValue("uid"));
                req.setCookie("TGC", tgc, "/v1");
                return Reply.of(-26, "登录成功", view(u));
            }
        }
        return Reply.of(-1, "用户名或密码错误", null);
    }

    private Object serviceTicket(Req req) {
        String tgc = req.cookies.get("TGC");
        if (tgc == null) {
            return Reply.of(-23, "未登录", null);
        }
        Integer uid = grants.get(tgc);
        if (uid == null) {
            return Reply.of(-25, "登录已失效，请重新登录", null);
        }
        String service = req.param("service");
        String st = "ST-" + (++ticketSeq);
        tickets.put(st, new Object[]{uid, service == null ? null : URI.create(service).getPath()});
        return Reply.of(-24, "获取服务票据成功", null).with("serverTicket", st);
    }

    /**
     * Finds the request's user by its SID cookie, else by its ticket (which opens a session);
     * on a protected path without either answers -21 (no ticket) or -22 (bad or used ticket).
     */
    void authorize(Req req, boolean required) {
        Integer uid = sessions.get(req.cookies.get("SID"));
        String st = req.query.get("ticket");
        if (uid == null && st != null && required) {
            Object[] t = tickets.remove(st);
            if (t == null || (t[1] != null && !t[1].equals(req.path))) {
                throw Reply.of(-22, "服务票据无效", null);
            }
            uid = (Integer) t[0];
            String sid = newId();
            sessions.put(sid, uid);
            req.setCookie("SID", sid, "/");
        }
        if (uid == null && required) {
            throw Reply.of(-21, "缺少服务票据", null);
        }
        req.user = uid == null ? null : user(uid);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
