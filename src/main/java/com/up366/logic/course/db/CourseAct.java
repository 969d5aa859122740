/*
 * Persists one course activity as a row of the xUtils table course_activity, with each annotated
 * field stored in the named column and activity_id as the key. The fields viewType and pictureUrl
 * are marked @Transient, so they live only on the in-memory object and are not written or read
 * with the row. Two getters shape their values for display: getActivityName turns an empty or null
 * name into "", and getEndTimeStr formats endTime through TimeUtils.
 */
package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.homework.logic.markservice.util.StringUtil;

/**
 * Description: <活动实体类><br>
 */

@Table(name = "course_activity")
public class CourseAct {

    public static String TAG = "CourseAct";

    /**
     * Primary key held as a String, so the caller supplies it rather than the table generating a
     * numeric id.
     */
    @Id(column = "activity_id")
    private String activityId;
    @Column(column = "course_id")
    private int courseId;
    @Column(column = "activity_name")
    private String activityName;
    @Column(column = "desc")
    private String desc;
    @Column(column = "activity_type")
    private int activityType;
    @Column(column = "activity_status")
    private int activityStatus;
    @Column(column = "create_time")
    private long createTime;
    @Column(column = "end_time")
    private long endTime;
    @Column(column = "joined_count")
    private int joinedCount;
    @Column(column = "total_count")
    private int totalCount;
    @Column(column = "release_time")
    private long releaseTime;
    //UI专用
    @Transient
    private int viewType;
    /**
     * Not stored, so an object loaded from the table has a null pictureUrl until a caller sets it.
     */
    @Transient
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Returns "" when StringUtil.isEmptyOrNull flags the name, so callers can display or
     * concatenate it without a null check. The field itself keeps whatever setActivityName stored,
     * including null.
     */
    public String getActivityName() {
        return StringUtil.isEmptyOrNull(activityName) ? "" : activityName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }
    
    /**
     * Formatting is left to TimeUtils.getEndTime; callers that need the raw stored value use
     * getEndTime instead.
     */
    public String getEndTimeStr() {
        return TimeUtils.getEndTime(endTime);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(int joinedCount) {
        this.joinedCount = joinedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Not stored, so this is 0, the int default, on any object freshly loaded from the table until
     * a caller sets it.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
