/*
 * fastjson fills it through the no-argument constructor and setters when FileUplaodMgr parses the
 * upload answer, matching JSON keys to property names.
 */
package com.up366.common.file;

/**
 * A stored file as the upload service answers it.
 */
public class StorageObject {
    private String objectId;
    private String objectName;
    /**
     * A size missing from the answer leaves 0.
     */
    private long objectSize;
    private String downloadUrl;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
