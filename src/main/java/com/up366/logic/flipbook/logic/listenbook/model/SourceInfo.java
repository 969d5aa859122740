/*
 * FlipbookMgr fills this from the server response with fastjson, which binds JSON keys to these
 * property names, so renaming a setter changes which key is read.
 */
package com.up366.logic.flipbook.logic.listenbook.model;

/**
 * Download address, digest and size of a book resource.
 */
public class SourceInfo {
    private String viewurl;
    private String filemd5;
    private long filesize;

    public String getViewurl() {
        return viewurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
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
