/*
 * Looks up a lesson's video URL. It answers from a process-wide map when the map holds one, and
 * otherwise asks the getPlayUrlOfCourseV10 service, storing the reply before the callback runs.
 * Failures are not stored, so the next call for that lesson asks the server again.
 */
package com.up366.logic.homework.logic.video;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 点播课视频的播放地址, 按课程 id 取一次后缓存
 */
public class VideoPathCache {

    public interface CacheCallback {
        void onResult(String pathOrError, String lessonId);
    }

    /**
     * Static and concurrent, so every caller shares one cache keyed by lesson id; a null lessonId
     * makes ConcurrentHashMap.get throw NullPointerException.
     */
    private static final Map<String, String> paths = new ConcurrentHashMap<>();

    public static void getVideoHttpPathByLessionId(final String lessonId, final CacheCallback callback) {
        String path = paths.get(lessonId);
        if (path != null) {
            callback.onResult(path, lessonId);
            return;
        }
        HttpMgrV10.getString("getPlayUrlOfCourseV10", new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("lesson_id", lessonId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                paths.put(lessonId, response);
                return response;
            }

            @Override
            public void onResponse(ErrInfo e, String url) {
                callback.onResult(url, lessonId);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                // The error text arrives in the same argument a path would, so callers must tell
                // the two apart themselves.
                callback.onResult(e.getInfo(), lessonId);
            }
        });
    }
}
