/*
 * Wraps one multipart upload in HttpMgrV10.upload and adapts its callbacks to
 * FileUploadRequestFaceBack.
 */
package com.up366.common.file;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.up366.common.exception.NetException;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.XhttpRequestCommon;

import java.io.File;

/**
 * Uploads one file (multipart fields "type" and "file") to the "fileUpload" service; the callback
 * gets the stored object on the main thread.
 */
public class FileUplaodMgr {

    public static void uploadFile(final String type, final File file, final FileUploadRequestFaceBack callBack) {
        // The key is resolved to a URL through GB's service map; a key without an entry is used as
        // the URL itself.
        HttpMgrV10.upload("fileUpload", new XhttpRequestCommon<StorageObject, String>() {
            @Override
            public void initParams(RequestParams params) {
                params.addBodyParameter("type", type);
                params.addBodyParameter("file", file);
            }

            @Override
            public StorageObject handleResponse(ErrInfo errInfo, String response) {
                // This runs on the upload thread and receives the envelope's data part, not the
                // whole answer.
                return JSON.parseObject(response, StorageObject.class);
            }

            @Override
            public void onSuccess(StorageObject result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(ErrInfo errInfo) {
                // Reached both for a negative server code and for local errors, which HttpMgrV10
                // reports as code -201.
                callBack.onFailure(new NetException(errInfo.toString()), errInfo.getInfo());
            }
        });
    }
}
