/*
 * Maps one row of chapter_info. Rows link into a tree through pid, and a null or empty pid marks a
 * root. The key guid joins courseId and the node id, so each course stores its own copy of a
 * book's tree. The type checks compare nodeType with the four constants. getDownloadInfo turns a
 * node's zip fields and its in-memory download state into a DownloadInfo for the chapter folder.
 * getUnitStudyPercent derives a whole-number percent from two in-memory task counts.
 */
package com.up366.logic.flipbook.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.common.download.DownloadInfo;
import com.up366.common.utils.StringUtils;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;

/**
 * One node of a book's chapter tree: a chapter, a page, a welcome page or a task (nodeType). A
 * content node (isContent) is a chapter whose files come as one zip. The transient fields at the
 * end are filled by the joins of ICourseBookMgr.getCourseChaptersFromDB and by the local files.
 */
@Table(name = "chapter_info")
public class ChapterInfo {
    /**
     * Values for nodeType; a row holding any other number returns false from all four type checks.
     */
    public static final int NODE_CHAPTER = 1;
    public static final int NODE_PAGE = 2;
    public static final int NODE_WELCOME = 3;
    public static final int NODE_TASK = 4;

    /**
     * Only setId and setCourseId write this, each rebuilding it as courseId + "_" + id: 3 and "c9"
     * give "3_c9".
     */
    @Id(column = "guid")
    private String guid;
    @Column(column = "id")
    private String id;
    @Column(column = "pid")
    private String pid;
    @Column(column = "book_id")
    private String bookId;
    @Column(column = "course_id")
    private int courseId;
    @Column(column = "name")
    private String name;
    @Column(column = "order_no")
    private int orderNo;
    @Column(column = "node_type")
    private int nodeType;
    /**
     * Stored as an int, and only the value 1 makes isContent() true; isLock works the same way.
     */
    @Column(column = "is_content")
    private int isContent;
    @Column(column = "type")
    private int type;
    @Column(column = "is_free")
    private int isFree;
    @Column(column = "is_lock")
    private int isLock;
    @Column(column = "task_id")
    private String taskId;
    @Column(column = "wel_file")
    private String welFile;
    @Column(column = "zip_url")
    private String zipUrl;
    @Column(column = "filemd5")
    private String filemd5;
    @Column(column = "filesize")
    private int filesize;
    @Column(column = "version")
    private String version;

    /**
     * Fields from here to the end are not stored in chapter_info and are 0, false or null after a
     * row is read.
     */
    @Transient
    private String pictureUrl;
    @Transient
    private int unitOverTaskNum;
    @Transient
    private int unitTaskNum;
    @Transient
    private int isFinished;
    @Transient
    private float score;
    @Transient
    private int downState;
    @Transient
    private int downPercent;
    @Transient
    private int unzipPercent;
    /**
     * In-memory flag that only setNeedUpdate changes; nothing in this class derives it from
     * version.
     */
    @Transient
    private boolean needUpdate;

    public boolean isChapter() {
        return nodeType == NODE_CHAPTER;
    }

    public boolean isPage() {
        return nodeType == NODE_PAGE;
    }

    public boolean isWelcome() {
        return nodeType == NODE_WELCOME;
    }

    public boolean isTask() {
        return nodeType == NODE_TASK;
    }

    public boolean isContent() {
        return isContent == 1;
    }

    public boolean isLock() {
        return isLock == 1;
    }

    /**
     * Both null and "" count as having no parent, so either one marks a root.
     */
    public boolean isRootNode() {
        return StringUtils.isEmptyOrNull(pid);
    }

    /**
     * The chapter zip, keyed by the chapter id, unpacked into the chapter's folder.
     */
    public DownloadInfo getDownloadInfo() {
        DownloadInfo info = new DownloadInfo();
        info.setKey(id);
        // Chapter zips use download type 2, while BookInfo uses DOWN_TYPE_BOOK, which is 1.
        info.setDowntype(2);
        info.setName(name);
        info.setDownloadUrl(zipUrl);
        info.setFileMD5(filemd5);
        info.setFilesize(filesize);
        info.setFileVersion(version);
        info.setState(downState);
        info.setNeedUnzip(true);
        // The folder depends only on bookId and the chapter id, not on courseId, so the same
        // chapter in two courses downloads to one place.
        info.setFilePath(FlipbookFileHelper.getChapterDir(bookId, id));
        return info;
    }

    public int getUnitStudyPercent() {
        // Integer arithmetic truncates, so 2 of 3 tasks gives 200 / 3 = 66. With no tasks it
        // returns 0 instead of dividing by zero.
        return unitTaskNum == 0 ? 0 : unitOverTaskNum * 100 / unitTaskNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        // Rebuilds guid with the current courseId, so either setter order gives the right key once
        // both have run; before setCourseId runs, the key reads, for example, "0_c9".
        guid = courseId + "_" + id;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
        // While id is still null the key reads, for example, "3_null" until setId runs.
        guid = courseId + "_" + id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNo() {
        return orderNo;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getWelFile() {
        return welFile;
    }

    public void setWelFile(String welFile) {
        this.welFile = welFile;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public int getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public int getUnzipPercent() {
        return unzipPercent;
    }

    public void setUnzipPercent(int unzipPercent) {
        this.unzipPercent = unzipPercent;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
