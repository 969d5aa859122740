/*
 * Packs a download's key, state, download percent and unpack percent into one JSON string under
 * fixed keys.
 */
package com.up366.mobile.flipbook.htmlbook.jsonobj;

import com.alibaba.fastjson.JSONObject;
import com.up366.common.download.DownloadInfo;

/**
 * The argument of the catalog's EVT_DOWNLOAD_PROGRESS: chapter id, download state and percents.
 */
public class DownloadChapterParams {
    /**
     * An ordered fastjson object, so the keys are written in the order they are put.
     */
    private final JSONObject json = new JSONObject(true);

    public DownloadChapterParams(DownloadInfo info) {
        json.put("chapterId", info.getKey());
        json.put("state", info.getState());
        json.put("downPercent", info.getDownPercent());
        json.put("unzipPercent", info.getCompressPercent());
    }

    public String toJSONStr() {
        return json.toJSONString();
    }
}
