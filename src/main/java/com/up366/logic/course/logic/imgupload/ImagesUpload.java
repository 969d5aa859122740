/*
 * Uploads a batch of local image files and collects the stored results as ImageAttachInfo objects.
 * upload makes one entry per path and starts every upload. Each callback fills its entry and calls
 * answered, which counts the replies and calls done once, when the count reaches the list size.
 * The counter and the failure text are shared by all callbacks of a batch.
 */
package com.up366.logic.course.logic.imgupload;

import com.up366.common.exception.NetException;
import com.up366.common.file.FileUplaodMgr;
import com.up366.common.file.FileUploadRequestFaceBack;
import com.up366.common.file.StorageObject;
import com.up366.logic.common.config.GbConfig;
import com.up366.logic.common.logic.callback.CommonCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次提交要上传的附件
 */
public class ImagesUpload {
    /**
     * Reused across calls. upload clears it, so a list returned earlier changes with the next
     * batch.
     */
    private final List<ImageAttachInfo> attachUrls = new ArrayList<>();
    private int finished;
    /**
     * Holds the last failure text of the batch. A later failure replaces an earlier one.
     */
    private String failure;

    public List<ImageAttachInfo> getAttachUrls() {
        return attachUrls;
    }

    /**
     * Uploads every local file; when all have answered, done gets 0 and the attachments, or -1 and
     * the failure text when any upload failed. Without files done is called at once.
     */
    public void upload(List<String> localPaths, final CommonCallBack<List<ImageAttachInfo>> done) {
        attachUrls.clear();
        // The counter is reset for the new batch. failure is cleared only after a batch reports.
        finished = 0;
        for (String path : localPaths) {
            ImageAttachInfo info = new ImageAttachInfo();
            info.initLocalPath(path);
            attachUrls.add(info);
        }
        if (attachUrls.isEmpty()) {
            done.onResult(0, "", attachUrls);
        }
        // Iterates a copy, so the loop is not disturbed when callbacks or a new upload call clear
        // the list.
        for (final ImageAttachInfo info : new ArrayList<>(attachUrls)) {
            // The upload type comes from the BUILD_CONFIG_UPLOAD_TYPE_PICTURE config entry.
            FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"), new File(info.loadLocalPath()),
                    new FileUploadRequestFaceBack() {
                        @Override
                        public void onSuccess(StorageObject result) {
                            info.setId(result.getObjectId());
                            info.setFileName(result.getObjectName());
                            info.setSize(result.getObjectSize());
                            info.setDownloadUrl(result.getDownloadUrl());
                            answered(done, null);
                        }

                        @Override
                        public void onFailure(NetException netException, String error) {
                            answered(done, error);
                        }
                    });
        }
    }

    private void answered(CommonCallBack<List<ImageAttachInfo>> done, String error) {
        if (error != null) {
            failure = error;
        }
        // For example, with three files where the second fails, the count goes 1, 2, 3. At 3 the
        // saved error is reported with -1 and null, even though the other two uploads succeeded.
        if (++finished == attachUrls.size()) {
            if (failure != null) {
                done.onResult(-1, failure, null);
            } else {
                done.onResult(0, "", attachUrls);
            }
            // Cleared after the report, so the next batch starts without an old error.
            failure = null;
        }
    }
}
