// Part of the platform stand-in for tests and the start example: server time and the app version record.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SystemArea {

    /** Records of data/appversion.json: platform, versionCode, versionName, description, downUrl. */
    public final JSONArray versions;

    SystemArea(PlatformServer s) {
        versions = s.data.array("appversion.json");
        s.api.on("/front/system/getCurrentTime", req -> System.currentTimeMillis());
        s.api.on("/manage/appversion/latestVersion", this::latestVersion);
    }

    /**
     * The newest record of the asked platform (default android) and hasNew = its versionCode is
     * above the client's versionCode; a downUrl starting with "/" is made absolute.
     */
    private Object latestVersion(Req req) {
        String platform = req.param("platform") == null ? "android" : req.param("platform");
        JSONObject latest = null;
        for (int i = 0; i < versions.size(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (platform.equals(v.getString("platform"))
                    && (latest == null || v.getIntValue("versionCode") > latest.getIntValue("versionCode"))) {
                latest = v;
            }
        }
        if (latest == null) {
            return Reply.of(-1, "没有该平台的版本", null);
        }
        JSONObject out = latest.clone();
        if (out.getString("downUrl").startsWith("/")) {
            out.put("downUrl", req.base() + out.getString("downUrl"));
        }
        out.put("hasNew", out.getIntValue("versionCode") > req.intParam("versionCode", 0));
        return out;
    }
}
