/*
 * Maps one row of book_info, holding a book's catalog data, the metadata of its zip download and
 * several progress fields. The primary key guid is courseId and bookId joined by an underscore.
 * The same book stored for two courses, or for a course and the market, therefore takes two rows.
 * getDownloadInfo combines the stored zip fields with the in-memory download state into a
 * DownloadInfo. Fields marked @Transient live only in memory and are zero whenever a row is read
 * back.
 */
package com.up366.logic.flipbook.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.common.download.DownloadInfo;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;

/**
 * A book of a course (courseId > 0) or of the market (courseId 0). The key guid is built from
 * courseId and bookId, so both setters keep it current.
 */
@Table(name = "book_info")
public class BookInfo {
    /**
     * Download type set on the book zip; ChapterInfo uses 2 for its chapter zips.
     */
    public static final int DOWN_TYPE_BOOK = 1;

    /**
     * Only setBookId and setCourseId write this, each rebuilding it from both values: courseId 12
     * and bookId "b7" give "12_b7", and a market copy gives "0_b7".
     */
    @Id(column = "guid")
    private String guid;
    @Column(column = "book_id")
    private String bookId;
    /**
     * Positive for a course book and 0 for the market; see isCourseBook.
     */
    @Column(column = "course_id")
    private int courseId;
    @Column(column = "book_name")
    private String bookName;
    @Column(column = "book_type")
    private int bookType;
    @Column(column = "pack_type")
    private int packType;
    @Column(column = "img_url")
    private String imgUrl;
    @Column(column = "display_order")
    private int displayOrder;
    @Column(column = "flag")
    private int flag;
    @Column(column = "valid")
    private int valid;
    @Column(column = "valid_time")
    private long validTime;
    @Column(column = "end_date")
    private long endDate;
    @Column(column = "start_time")
    private long startTime;
    @Column(column = "end_time")
    private long endTime;
    @Column(column = "price")
    private float price;
    @Column(column = "product_id")
    private int productId;
    @Column(column = "version")
    private String version;
    /**
     * Stored percent, kept separately from the unsaved downPercent below.
     */
    @Column(column = "percent")
    private int percent;
    @Column(column = "update_time")
    private String updateTime;
    @Column(column = "is_shelf")
    private int isShelf;
    @Column(column = "to_mobile")
    private int toMobile;
    @Column(column = "to_pc")
    private int toPc;
    @Column(column = "to_ios")
    private int toIos;
    @Column(column = "subject_id")
    private int subjectId;
    @Column(column = "stage_id")
    private int stageId;
    @Column(column = "file_id")
    private long fileId;
    @Column(column = "extname")
    private String extname;
    @Column(column = "filemd5")
    private String filemd5;
    @Column(column = "filesize")
    private int filesize;
    /**
     * Source of the zip download; filemd5, filesize and version below go with it into
     * DownloadInfo.
     */
    @Column(column = "zipfile_url")
    private String zipfileUrl;
    /**
     * Field and column names differ here: the value is stored in column schedule_local.
     */
    @Column(column = "schedule_local")
    private String schedule;
    @Column(column = "short_schedule")
    private String shortSchedule;
    @Column(column = "chapter_id")
    private String chapterId;
    @Column(column = "chapter_name")
    private String chapterName;
    @Column(column = "page_id")
    private String pageId;
    @Column(column = "task_id")
    private String taskId;
    /**
     * Kept as an int here, while BookTaskLogV2 stores taskNo as a String.
     */
    @Column(column = "task_no")
    private int taskNo;
    @Column(column = "study_time")
    private long studyTime;
    @Column(column = "chapter_study_task_num")
    private int chapterStudyTaskNum;
    /**
     * Download state held only in memory; getDownloadInfo copies it into the DownloadInfo state,
     * and a freshly loaded row starts at 0.
     */
    @Transient
    private int downState;
    /**
     * Download progress held only in memory; getDownloadInfo does not pass it on.
     */
    @Transient
    private int downPercent;

    public boolean isCourseBook() {
        // Only strictly positive ids count, so the market id 0 and any negative id both give
        // false.
        return courseId > 0;
    }

    /**
     * The book zip (catalog page and shared files), keyed by the book id, unpacked into the book
     * folder.
     */
    public DownloadInfo getDownloadInfo() {
        DownloadInfo info = new DownloadInfo();
        // Keyed by bookId rather than guid, so copies of one book in several courses share one
        // download key.
        info.setKey(bookId);
        info.setDowntype(DOWN_TYPE_BOOK);
        info.setName(bookName);
        // A new DownloadInfo is built on every call, so later changes to the returned object do
        // not reach this book.
        info.setDownloadUrl(zipfileUrl);
        info.setFileMD5(filemd5);
        info.setFilesize(filesize);
        info.setFileVersion(version);
        // Passes the in-memory state rather than anything read from the database, so call
        // setDownState first if the current state matters.
        info.setState(downState);
        info.setNeedUnzip(true);
        // Files unpack into FlipbookFileHelper.getFlipBookDir(bookId), the same folder
        // GJSFileHelper.getVideoPath builds its video paths under.
        info.setFilePath(FlipbookFileHelper.getFlipBookDir(bookId));
        return info;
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

    public String getGuid() {
        return guid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
        // Rebuilds the key from the current courseId. If this runs before setCourseId, guid
        // briefly reads "0_<bookId>" until setCourseId rebuilds it, so either call order ends with
        // the right key once both have run.
        guid = courseId + "_" + bookId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
        // Same rebuild as setBookId; while bookId is still null the key reads, for example,
        // "5_null" until setBookId runs.
        guid = courseId + "_" + bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsShelf(int isShelf) {
        this.isShelf = isShelf;
    }

    public void setToMobile(int toMobile) {
        this.toMobile = toMobile;
    }

    public void setToPc(int toPc) {
        this.toPc = toPc;
    }

    public void setToIos(int toIos) {
        this.toIos = toIos;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getExtname() {
        return extname;
    }

    public void setExtname(String extname) {
        this.extname = extname;
    }

    public String getFilemd5() {
        return filemd5;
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

    public String getZipfileUrl() {
        return zipfileUrl;
    }

    public void setZipfileUrl(String zipfileUrl) {
        this.zipfileUrl = zipfileUrl;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getShortSchedule() {
        return shortSchedule;
    }

    public void setShortSchedule(String shortSchedule) {
        this.shortSchedule = shortSchedule;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskNo(int taskNo) {
        this.taskNo = taskNo;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }

    public int getChapterStudyTaskNum() {
        return chapterStudyTaskNum;
    }

    public void setChapterStudyTaskNum(int chapterStudyTaskNum) {
        this.chapterStudyTaskNum = chapterStudyTaskNum;
    }
}
