/*
 * Asks the server where a book resource can be downloaded. One request through HttpMgrV10 carries
 * the file id, fastjson parses the body into SourceInfo, and the result or the error reaches the
 * caller's callback.
 */
package com.up366.logic.flipbook.logic.listenbook;

import com.alibaba.fastjson.JSON;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.flipbook.logic.listenbook.model.SourceInfo;

import java.util.Map;

public class FlipbookMgr extends BaseMgr implements IFlipbookMgr {
    public FlipbookMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void getSourceInfoFromWeb(final String fileId, final CommonCallBack<SourceInfo> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.getViewUrlByFileId, new RequestCommon<SourceInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("fileId", fileId);
            }

            @Override
            public SourceInfo hanleResponse(ErrInfo e, String response) {
                // fastjson fills SourceInfo's properties by matching JSON keys to their names.
                return JSON.parseObject(response, SourceInfo.class);
            }

            @Override
            public void onResponse(ErrInfo e, SourceInfo source) {
                // Code and message from ErrInfo pass through unchanged with the parsed source.
                callBack.onResult(e.getCode(), e.getInfo(), source);
            }

            @Override
            public void onErrorResponse(ErrInfo e) {
                // The base handler runs before the caller hears of the failure, which arrives with
                // a null source.
                super.onErrorResponse(e);
                callBack.onResult(e.getCode(), e.getInfo(), null);
            }
        });
    }
}
