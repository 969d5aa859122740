/*
 * Holds the download data of one paper zip. The MD5 and the size come with the url, so a finished
 * file can be compared with them.
 */
package com.up366.logic.course.logic.detail.homework;

/**
 * Where a paper's zip is downloaded from, with its MD5 and size.
 */
public class UrlPaperDownInfo {
    private String downloadurl;
    private String filemd5;
    /**
     * A long, so sizes past 2147483647 bytes still fit.
     */
    private long filesize;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
