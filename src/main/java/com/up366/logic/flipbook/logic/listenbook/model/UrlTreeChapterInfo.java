/*
 * Holds one chapter-tree node as the server sends it and turns it into a local ChapterInfo.
 * Setters fill it, and getTreeChapterInfo copies every field across, adding the course and book
 * ids from the given book. pid is kept as a plain string, so this class builds no tree links.
 */
package com.up366.logic.flipbook.logic.listenbook.model;

import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;

/**
 * A chapter-tree node as the server sends it (course and market chapter lists).
 */
public class UrlTreeChapterInfo {
    private String id;
    private String pid;
    private String name;
    private int orderNo;
    private int nodeType;
    private int isContent;
    private int type;
    private int isFree;
    private int isLock;
    private String taskId;
    private String welFile;
    private String zipUrl;
    private String filemd5;
    private int filesize;
    private String version;

    /**
     * Each call builds a fresh ChapterInfo. Local fields such as download state and needUpdate are
     * not set here. book must not be null.
     */
    public ChapterInfo getTreeChapterInfo(BookInfo book) {
        ChapterInfo info = new ChapterInfo();
        // Course and book ids come from the book, not from the node.
        info.setCourseId(book.getCourseId());
        info.setBookId(book.getBookId());
        info.setId(id);
        info.setPid(pid);
        info.setName(name);
        info.setOrderNo(orderNo);
        info.setNodeType(nodeType);
        info.setIsContent(isContent);
        info.setType(type);
        info.setIsFree(isFree);
        info.setIsLock(isLock);
        info.setTaskId(taskId);
        info.setWelFile(welFile);
        info.setZipUrl(zipUrl);
        info.setFilemd5(filemd5);
        info.setFilesize(filesize);
        // NotBookUtils.initTreeChapterStatus later compares this version with the downloaded
        // chapter's version file to set needUpdate.
        info.setVersion(version);
        return info;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setIsContent(int isContent) {
        this.isContent = isContent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setWelFile(String welFile) {
        this.welFile = welFile;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
