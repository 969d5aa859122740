/*
 * Requests a student summary for one course and book over HTTP, parses the response body into
 * UrlCountInfo and hands the code, message and result to the caller's CountInfoResult. Success and
 * error paths both report through the same onResult method, with null info on the error path.
 */
package com.up366.logic.course.logic.detail.count;

import com.alibaba.fastjson.JSON;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

import java.util.Map;

public class CountMgr extends BaseMgr implements ICountMgr {
    public CountMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void getCountInfoFromWeb(final int courseId, final String bookId, final CountInfoResult result) {
        HttpMgrV10.postString("selectStudentSummery ", new RequestCommon<UrlCountInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                // The int course id is sent as its decimal text, for example 12 becomes "12".
                params.put("courseId", "" + courseId);
                params.put("bookId", bookId);
            }

            @Override
            public UrlCountInfo hanleResponse(ErrInfo e, String rsp) {
                UrlCountInfo countInfo = JSON.parseObject(rsp, UrlCountInfo.class);
                return countInfo;
            }

            @Override
            public void onResponse(ErrInfo e, UrlCountInfo info) {
                super.onResponse(e, info);
                // The callback is optional; with a null result the request still runs, but nothing
                // is reported.
                if (result != null) {
                    result.onResult(e.getCode(), e.getInfo(), info);
                }
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                super.onErrorResponse(error);
                if (result != null) {
                    result.onResult(error.getCode(), error.getInfo(), null);
                }
            }
        });
    }
}
