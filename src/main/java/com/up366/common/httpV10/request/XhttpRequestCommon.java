package com.up366.common.httpV10.request;

import com.lidroid.xutils.http.RequestParams;

/**
 * A multipart upload: handleResponse runs on a background thread, onSuccess and onFailure on the
 * main thread.
 */
public abstract class XhttpRequestCommon<A, B> {

    public abstract void initParams(RequestParams params);

    public abstract A handleResponse(ErrInfo errInfo, B response) throws Exception;

    public abstract void onSuccess(A result);

    public abstract void onFailure(ErrInfo errInfo);
}
