package com.up366.logic.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.log.Logger;

import java.util.Map;

/**
 * Paged payloads are {"currentPage":n,"pageSize":n,"total":n,"list":[...]}.
 */
public class PagerUtil {

    /**
     * The "list" of a paged payload as JSON text; key names the request in the log.
     */
    public static String parse(String response, String key) {
        JSONObject pager = JSON.parseObject(response);
        Logger.debug(key + " page " + pager.getIntValue("currentPage") + ", total " + pager.getIntValue("total"));
        return pager.getString("list");
    }

    /**
     * The first page, large enough for the whole list.
     */
    public static void defaultPage(Map<String, String> params) {
        params.put("pager.currentPage", "1");
        params.put("pager.pageSize", "500");
    }
}
