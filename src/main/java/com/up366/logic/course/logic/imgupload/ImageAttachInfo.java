/*
 * Holds one attachment: the local file to send and, after upload, the stored object's id, name,
 * size and download url.
 */
package com.up366.logic.course.logic.imgupload;

/**
 * 上传的附件：本地路径只在上传前使用，不随 JSON 发送
 */
public class ImageAttachInfo {
    private String localPath;
    private String id;
    private String fileName;
    private long size;
    private String downloadUrl;

    /**
     * With no get/set pair for this field, bean-based JSON such as fastjson finds no property for
     * it. That is how the local path stays out of the JSON.
     */
    public void initLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String loadLocalPath() {
        return localPath;
    }

    /**
     * The id, file name, size and download url are filled by ImagesUpload when the upload
     * succeeds.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
