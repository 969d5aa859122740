/*
 * Carries one course book as read from the server and converts it into a BookInfo record through
 * getCourseBookInfo. That method copies most fields one to one, turns version and updateTime into
 * strings and marks the book as shelved. When a file descriptor is present, it also flattens the
 * nested ZipfileUrl into BookInfo's file fields. The remaining members are plain accessors that
 * only store and return values.
 */
package com.up366.logic.course.logic.detail.book.urlmodel;

import com.up366.logic.flipbook.db.BookInfo;

public class UrlCourseBook {
    private String allTaskList; //全部任务
    private int allTaskNum;     //全部的任务数
    private String bookId;      //本ID
    private String bookName;    //本名称
    private int bookType;       //本类型
    private int courseId;       //课程ID
    /**
     * Kept only through its accessors; getCourseBookInfo takes the book's validity time from
     * book_valid_time instead.
     */
    private long valid_time;
    private int displayOrder;   //序号
    /**
     * endDate and endTime are separate values and go to separate BookInfo fields, setEndDate and
     * setEndTime.
     */
    private long endDate;       //结束时间
    private long endTime;       //结束时间
    private int flag;
    private String lastTaskId;  //最后完成的任务
    private int overTaskNum;    //完成的任务数
    private String pictureUrl;  //图片地址
    private int productId;      //ProductID
    private int valid;          //有效
    private float price;
    private float version;
    /**
     * Nested file descriptor; may stay null, in which case getCourseBookInfo leaves BookInfo's
     * file fields unset.
     */
    private ZipfileUrl zipfile_url;
    private int percent;        //百分比
    private String schedule;    //进度
    private long updateTime;

    private int packType;       //包类型

    private int toios;           //支持iOS
    private int topc;            //支持Pc
    /**
     * Defaults to 1 while toios and topc default to 0, so a book whose data never sets these flags
     * counts as mobile-capable but not for PC or iOS.
     */
    private int tomobile = 1;    //支持移动

    private long startTime;             //开始时间
    private long book_valid_time;       //书本有效期

    private int stageId;
    private int subjectId;

    /**
     * Builds a fresh BookInfo on every call, filling it only with strings and primitive values, so
     * later field changes on this object do not reach a BookInfo already returned.
     */
    public BookInfo getCourseBookInfo() {
        BookInfo info = new BookInfo();
        info.setBookId(bookId);
        info.setCourseId(courseId);
        info.setBookName(bookName);
        info.setBookType(bookType);
        info.setImgUrl(pictureUrl);
        info.setDisplayOrder(displayOrder);
        info.setEndDate(endDate);
        info.setFlag(flag);
        info.setPrice(price);
        info.setProductId(productId);
        info.setValid(valid);
        info.setValidTime(book_valid_time);
        // String.valueOf on a float keeps the decimal form, so a version of 2 becomes "2.0" and
        // 1.5 becomes "1.5"; anything comparing BookInfo's version text must expect that form.
        info.setVersion(String.valueOf(version));
        info.setPercent(percent);
        info.setSchedule(schedule);
        // The long timestamp is stored as its decimal text, for example 1500 becomes "1500".
        info.setUpdateTime(String.valueOf(updateTime));
        info.setPackType(packType);

        // Every BookInfo built here is marked as on the shelf; this class has no field that could
        // set another value.
        info.setIsShelf(1); //表示已经加入书架
        info.setToMobile(tomobile);
        info.setToPc(topc);
        info.setToIos(toios);

        info.setStartTime(startTime);
        info.setEndTime(endTime);

        info.setSubjectId(subjectId);
        info.setStageId(stageId);

        // Without this guard a book lacking file data would throw NullPointerException; skipping
        // it leaves the five file fields at BookInfo's defaults.
        if(zipfile_url != null) {
            info.setFileId(zipfile_url.getFileId());
            info.setExtname(zipfile_url.getExtname());
            info.setFilemd5(zipfile_url.getFilemd5());
            info.setFilesize(zipfile_url.getFilesize());
            info.setZipfileUrl(zipfile_url.getViewurl());
        }

        return info;
    }

    public String getAllTaskList() {
        return allTaskList;
    }

    public void setAllTaskList(String allTaskList) {
        this.allTaskList = allTaskList;
    }

    public int getAllTaskNum() {
        return allTaskNum;
    }

    public void setAllTaskNum(int allTaskNum) {
        this.allTaskNum = allTaskNum;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLastTaskId() {
        return lastTaskId;
    }

    public void setLastTaskId(String lastTaskId) {
        this.lastTaskId = lastTaskId;
    }

    public int getOverTaskNum() {
        return overTaskNum;
    }

    public void setOverTaskNum(int overTaskNum) {
        this.overTaskNum = overTaskNum;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    /**
     * Returns the held descriptor itself, not the copy that ZipfileUrl.getZipfileUrl produces.
     */
    public ZipfileUrl getZipfile_url() {
        return zipfile_url;
    }

    public void setZipfile_url(ZipfileUrl zipfile_url) {
        this.zipfile_url = zipfile_url;
    }

    /**
     * Non-static inner class, so every instance needs an enclosing UrlCourseBook;
     * getCourseBookInfo copies its five fields into BookInfo's file fields, with viewurl going to
     * setZipfileUrl.
     */
    public class ZipfileUrl {
        private String extname;
        private long fileId;
        private String filemd5;
        /**
         * filesize is an int here and is handed to BookInfo.setFilesize unchanged.
         */
        private int filesize;
        private String viewurl;

        /**
         * Returns a new ZipfileUrl with the same five values; because it is created inside the
         * inner class, it shares this instance's enclosing UrlCourseBook and the same String
         * objects.
         */
        public ZipfileUrl getZipfileUrl() {
            ZipfileUrl info = new ZipfileUrl();
            info.setExtname(extname);
            info.setFileId(fileId);
            info.setFilemd5(filemd5);
            info.setFilesize(filesize);
            info.setViewurl(viewurl);
            return info;
        }

        public void setExtname(String extname) {
            this.extname = extname;
        }

        public String getExtname() {
            return extname;
        }

        public void setFileId(long fileId) {
            this.fileId = fileId;
        }

        public long getFileId() {
            return fileId;
        }

        public void setFilemd5(String filemd5) {
            this.filemd5 = filemd5;
        }

        public String getFilemd5() {
            return filemd5;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public int getFilesize() {
            return filesize;
        }

        public void setViewurl(String viewurl) {
            this.viewurl = viewurl;
        }

        public String getViewurl() {
            return viewurl;
        }
    }

    /**
     * percent and schedule are copied to BookInfo as given; no link between them is enforced here.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public int getPackType() {
        return packType;
    }

    /**
     * The tomobile, topc and toios accessors expose the platform flags that getCourseBookInfo
     * copies to setToMobile, setToPc and setToIos.
     */
    public int getTomobile() {
        return tomobile;
    }

    public void setTomobile(int tomobile) {
        this.tomobile = tomobile;
    }

    public int getTopc() {
        return topc;
    }

    public void setTopc(int topc) {
        this.topc = topc;
    }

    public int getToios() {
        return toios;
    }

    public void setToios(int toios) {
        this.toios = toios;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getBook_valid_time() {
        return book_valid_time;
    }

    public void setBook_valid_time(long book_valid_time) {
        this.book_valid_time = book_valid_time;
    }

    /**
     * stageId and subjectId are passed to BookInfo unchanged; nothing here checks their ranges.
     */
    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
