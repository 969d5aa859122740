/*
 * A homework record that xUtils maps to the "homework" table, one row per homework id. Fields
 * marked @Transient are not stored in the table; they carry download progress and display values.
 * The end time is normalized to millisecond text when set. compareTo then orders records by that
 * value, and convertTime reads it back when getHomeworkInfo builds a HomeworkInfo. getDownloadInfo
 * turns the package path and id into a download task that is checked and unzipped, and
 * getXotParamObj parses the JSON in xotParam with fastjson.
 */
package com.up366.logic.homework.db.homework;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.common.download.DownloadInfo;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.course.logic.detail.homework.HomeworkInfo;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.logic.homework.logic.utils.HwTimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

@Table(name = Homework.HOMEWORK)
public class Homework implements Serializable, Comparable<Homework> {

    /**
     * Changing this value stops earlier Java-serialized Homework objects from being read back.
     */
    private static final long serialVersionUID = 4230514037443813068L;

    public static final String HOMEWORK = "homework";

    public final static int HAS_DELETED = 1;

    /**
     * The status field is a plain int and setStatus accepts any value, so these constants do not
     * restrict what status holds.
     */
    public final static int NOT_START = 0;
    public final static int HAS_START = 1;
    public final static int HAS_SUBMIT = 2;
    public final static int HAS_MARK = 3;
    public final static int END_NO_ANSWER = 4;
    public final static int UPLOAD_FAILED = 5;
    public final static int UPLOADING = 6;
    public final static int UPLOAD_SUCCESS = 7;

    /**
     * The column strings are the names stored in the table, so renaming one would stop existing
     * rows from loading into that field. The id is also the download key and names the homework
     * directory in getDownloadInfo.
     */
    @Id(column = "homework_id")
    private String homeworkId;

    @Column(column = "zip_path")
    private String zipPath;

    @Column(column = "grade")
    private String grade;

    @Column(column = "ref_paper_id")
    private String refPaperId;

    @Column(column = "mark_data")
    private String markData;

    @Column(column = "mark_comment")
    private String markComment;

    @Column(column = "subject_id")
    private int subjectId;

    @Column(column = "grade_id")
    private int gradeId;

    @Column(column = "duration")
    private int duration;

    @Column(column = "is_score")
    private int isScore;

    @Column(column = "is_show_score")
    private int isShowScore;

    @Column(column = "status")
    private int status;

    /**
     * Begin time is stored exactly as given. convertTime accepts either millisecond digits or a
     * date text containing ':'.
     */
    @Column(column = "begin_time")
    private String beginTime;

    @Column(column = "stay_time")
    private int stayTime;

    @Column(column = "homework_name")
    private String homeworkName;

    @Column(column = "ifdeleted")
    private int ifdeleted;

    /**
     * After setEndTime this holds null, an empty string, text without ':' that is read as
     * milliseconds, or the millisecond text produced by parsing a date.
     */
    @Column(column = "end_time")
    private String endTime;

    @Column(column = "create_time")
    private long createTime;

    @Column(column = "submit_time")
    private String submitTime;

    @Column(column = "downstate")
    private int downstate;

    /**
     * JSON text, parsed again on each getXotParamObj call.
     */
    @Column(column = "xot_param")
    private String xotParam;

    @Column(column = "finished_num")
    private int finishedNum;

    @Column(column = "score")
    private double score;

    @Column(column = "course_id")
    private int courseId;

    @Column(column = "join_num")
    private int joinNum;

    @Column(column = "count_finished")
    private int countFinished;

    @Column(column = "count_marked")
    private int countMarked;

    @Column(column = "publish_time")
    private long publishTime;

    @Column(column = "sorce_table")
    private String sorceTable;

    @Column(column = "paper_status")
    private int paperStatus;

    @Column(column = "publish_score")
    private int publishScore;

    @Column(column = "sorce_time")
    private int sorceTime;

    @Transient
    private String editTime;

    @Transient
    private int viewType;

    @Transient
    private long fileSize;

    @Transient
    private long downFileSize;

    @Transient
    private int downPercent;

    @Transient
    private int unzipPercent = 0;

    @Transient
    private float totalScore;

    @Transient
    private String subjectName;

    @Column(column = "user_join_type")
    private int userJoinType;

    /**
     * Not stored in the table, so it starts as false on every newly built or loaded object.
     */
    @Transient
    private boolean hasSendUrged = false;

    /**
     * True only when isShowScore is exactly 1; 0, 2 or any other value hides the score.
     */
    public boolean canShowScore() {
        return isShowScore == 1;
    }

    /**
     * Sorts by end time (millisecond text, see setEndTime), latest first, and puts a missing end
     * time last. When this end time is null, the result is 1 even if the other end time is also
     * null.
     */
    @Override
    public int compareTo(Homework another) {
        int i = 1;
        if (this.endTime == null) {
            i = 1;
        } else if (another.getEndTime() == null) {
            i = -1;
        } else {
            // Both end times go through HwTimeUtils.toMillis, and only the resulting millisecond
            // values are compared. For example, "2000" against "1000" gives -1, so the later
            // homework sorts first.
            Date h1EndTime = new Date(HwTimeUtils.toMillis(getEndTime()));
            Date h2EndTIme = new Date(HwTimeUtils.toMillis(another.getEndTime()));
            if (h1EndTime.getTime() > h2EndTIme.getTime()) {
                i = -1;
            } else if (h1EndTime.getTime() >= h2EndTIme.getTime()) {
                i = 0;
            }
        }
        return i;
    }

    /**
     * Builds a new DownloadInfo on each call, with its add time taken at that moment. The current
     * downstate is copied in, so a caller persisting download state should update downstate first.
     */
    public DownloadInfo getDownloadInfo() {
        DownloadInfo biz = new DownloadInfo();

        biz.setAddtime(TimeUtils.getCurrentTimeInMillSeconds());
        biz.setFilesize(fileSize); // 压缩包大小
        biz.setDowntype(7);
        biz.setDownloadUrl(zipPath);
        biz.setKey(homeworkId);
        biz.setPassword("");
        biz.setName("作业 >" + homeworkName);
        // Files go into the per-homework directory derived from the id, so two records with the
        // same id share one directory.
        biz.setFilePath(HwFileUtils.getHomeworkDir(homeworkId));
        biz.setState(downstate);
        // Both flags are set, so the downloaded package is checked and then unpacked rather than
        // left as a zip.
        biz.setNeedCheck(true);
        biz.setNeedUnzip(true);

        return biz;
    }


    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getStayTime() {
        return stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public String getEndTime() {
        return endTime;
    }

    //服务的结束时间很奇怪，一般是long ， 但有时来个字符串的时间...
    public void setEndTime(String endTime) {
        // Null, empty or colon-free input is stored unchanged; for example "1500000000000" is kept
        // as it is. A date text such as "2015-01-01 10:00:00" contains ':', so it is parsed and
        // stored as decimal milliseconds.
        if (StringUtils.isEmptyOrNull(endTime)
                || !endTime.contains(":")) {
            this.endTime = endTime;
        } else {
            try {
                this.endTime = "" + TimeUtils.getDateTimeInMillSeconds(endTime);
            } catch (ParseException e) {
                // On a ParseException the field keeps its previous value, so a malformed date
                // leaves the old end time (or null) in place.
                e.printStackTrace();
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getIsScore() {
        return isScore;
    }

    public void setIsScore(int isScore) {
        this.isScore = isScore;
    }

    public String getRefPaperId() {
        return refPaperId;
    }

    public void setRefPaperId(String refPaperId) {
        this.refPaperId = refPaperId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public int getDownstate() {
        return downstate;
    }

    public void setDownstate(int downstate) {
        this.downstate = downstate;
    }

    public int getIfdeleted() {
        return ifdeleted;
    }

    public void setIfdeleted(int ifdeleted) {
        this.ifdeleted = ifdeleted;
    }

    public String getMarkData() {
        return markData;
    }

    public void setMarkData(String markData) {
        this.markData = markData;
    }

    public String getXotParam() {
        return xotParam;
    }

    /**
     * Returns a newly parsed object each call; changes to it are not written back to xotParam.
     */
    public HomewoekXotParamInfo getXotParamObj() {
        return JSON.parseObject(xotParam, HomewoekXotParamInfo.class);
    }

    public void setXotParam(String xotParam) {
        this.xotParam = xotParam;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMarkComment() {
        return markComment;
    }

    public void setMarkComment(String markComment) {
        this.markComment = markComment;
    }

    public int getIsShowScore() {
        return isShowScore;
    }

    public void setIsShowScore(int isShowScore) {
        this.isShowScore = isShowScore;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public long getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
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

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public String getSorceTable() {
        return sorceTable;
    }

    public void setSorceTable(String sorceTable) {
        this.sorceTable = sorceTable;
    }

    public int getPaperStatus() {
        return paperStatus;
    }

    public void setPaperStatus(int paperStatus) {
        this.paperStatus = paperStatus;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isHasSendUrged() {
        return hasSendUrged;
    }

    public void setHasSendUrged(boolean hasSendUrged) {
        this.hasSendUrged = hasSendUrged;
    }

    public int getCountFinished() {
        return countFinished;
    }

    public void setCountFinished(int countFinished) {
        this.countFinished = countFinished;
    }

    public int getCountMarked() {
        return countMarked;
    }

    public void setCountMarked(int countMarked) {
        this.countMarked = countMarked;
    }

    public int getUserJoinType() {
        return userJoinType;
    }

    public void setUserJoinType(int userJoinType) {
        this.userJoinType = userJoinType;
    }

    /**
     * Builds a fresh HomeworkInfo. Both times pass through convertTime, so a missing begin or end
     * time becomes the current time at the moment of the call.
     */
    public HomeworkInfo getHomeworkInfo() {
        HomeworkInfo homeworkInfo = new HomeworkInfo();
        homeworkInfo.setBeginTime(convertTime(this.beginTime));
        homeworkInfo.setEndTime(convertTime(this.endTime));
        homeworkInfo.setUserJoinType(userJoinType);
        homeworkInfo.setPaperId(this.refPaperId);
        homeworkInfo.setCourseId(this.courseId);
        homeworkInfo.setDuration(this.duration);
        homeworkInfo.setTestName(this.homeworkName);
        homeworkInfo.setTestId(this.homeworkId);
        return homeworkInfo;
    }

    /**
     * Resolves one of the three forms that the time fields may hold into epoch milliseconds.
     */
    private long convertTime(String time) {
        long result;
        if (StringUtils.isEmptyOrNull(time)) {
            // Empty or null means "now", so a homework without a time appears to start or end at
            // the call time.
            result = TimeUtils.getCurrentTimeInMillSeconds();
        } else if (time.contains(":")) {
            try {
                result = TimeUtils.getDateTimeInMillSeconds(time);
            } catch (ParseException e) {
                // An unparsable date text also falls back to the current time instead of failing.
                result = TimeUtils.getCurrentTimeInMillSeconds();
            }
        } else {
            // Colon-free text must be a whole number; anything else makes Long.parseLong throw
            // NumberFormatException, which is not caught here.
            result = Long.parseLong(time);
        }
        return result;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getPublishScore() {
        return publishScore;
    }

    public void setPublishScore(int publishScore) {
        this.publishScore = publishScore;
    }

    public int getSorceTime() {
        return sorceTime;
    }

    public void setSorceTime(int sorceTime) {
        this.sorceTime = sorceTime;
    }

    /**
     * True when publishScore is 1 or sorceTime is anything but 3. For example, publishScore 0 with
     * sorceTime 3 gives false, while publishScore 0 with sorceTime 1 gives true.
     */
    public boolean hasPublishGrade() {
        return publishScore == 1 || sorceTime != 3;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

}
