/*
 * Receives one upload's outcome; a failure carries the wrapped error and its info text.
 */
package com.up366.common.file;

import com.up366.common.exception.NetException;

public interface FileUploadRequestFaceBack {
    void onSuccess(StorageObject result);

    void onFailure(NetException netException, String error);
}
