package com.up366.logic.mine.logic;

import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.logic.common.logic.callback.CommonCallBack;

import java.util.Map;

/**
 * A request whose answer counts only by code and info. The name/value pairs go as query
 * parameters of a GET or as form fields of a POST; the callback (may be null) gets
 * onResult(code, info) on success and on error.
 */
public class SimpleRequest extends RequestCommon<String> {
    private final CommonCallBack<String> callBack;
    private final String[] pairs;

    public SimpleRequest(CommonCallBack<String> callBack, String... pairs) {
        this.callBack = callBack;
        this.pairs = pairs;
    }

    @Override
    public void initParams(Map<String, String> params) {
        if (getMethod() == Method.GET) {
            initPostParams(params);
        }
    }

    @Override
    protected void initPostParams(Map<String, String> params) {
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
    }

    @Override
    public String hanleResponse(ErrInfo errInfo, String response) {
        return response;
    }

    @Override
    public void onResponse(ErrInfo errInfo, String response) {
        if (callBack != null) {
            callBack.onResult(errInfo.getCode(), errInfo.getInfo());
        }
    }

    @Override
    public void onErrorResponse(ErrInfo errInfo) {
        super.onErrorResponse(errInfo);
        if (callBack != null) {
            callBack.onResult(errInfo.getCode(), errInfo.getInfo());
        }
    }
}
