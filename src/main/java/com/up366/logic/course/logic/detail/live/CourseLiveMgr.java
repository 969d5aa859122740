/*
 * Refreshes the cached live lessons of one course from the server. The response replaces every
 * stored row for that course.
 */
package com.up366.logic.course.logic.detail.live;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.course.db.CourseLive;

import java.util.List;
import java.util.Map;

public class CourseLiveMgr extends BaseMgr implements ICourseLiveMgr {
    public CourseLiveMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void loadCourseLiveList(final String courseId) {
        HttpMgrV10.getString(HttpMgrUtils.getCourseLiveList, new RequestCommon<String>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("courseId", courseId);
            }

            @Override
            public String hanleResponse(ErrInfo e, String response) {
                // The response is parsed as a JSON array of CourseLive. Each row is stamped with
                // courseId, because the delete below selects by course_id.
                List<CourseLive> lives = JSON.parseArray(response, CourseLive.class);
                for (CourseLive live : lives) {
                    live.setCourseId(courseId);
                }
                // Old rows of this course are removed before saving, so lessons dropped on the
                // server disappear and other courses stay. A failed request reaches no override
                // here, so the cache is left as it was.
                delete(CourseLive.class, WhereBuilder.b("course_id", "=", courseId));
                saveOrUpdateAll(lives);
                // Nothing is handed on. Callers read the table instead.
                return null;
            }
        });
    }
}
