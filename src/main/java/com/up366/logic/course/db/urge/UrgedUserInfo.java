/*
 * Persistent row for the urged_user_info table, mapped through xUtils column annotations. It holds
 * one student's homework or activity status together with the student's name, photo and
 * urge-related times. UrgedUserInfoHwMapper fills the homework fields and UrgedUserInfoActMapper
 * fills the activity fields. Each mapper builds the string primary key from the user id followed
 * by the homework or activity id.
 */
package com.up366.logic.course.db.urge;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "urged_user_info")
public class UrgedUserInfo {
    @Column(column = "real_name")
    private String realName;
    @Column(column = "head_photo")
    private String headPhoto;
    /**
     * Numeric user id; the mappers also prepend it, in decimal, to the homework or activity id to
     * form the primary key.
     */
    @Column(column = "u_id")
    private int uId;
    @Column(column = "hw_id")
    private String hwId;
    @Column(column = "activity_id")
    private String activityId;
    /**
     * hwScore and hwStustatus come only from the homework mapper; an activity-built row leaves
     * them at 0.
     */
    @Column(column = "hw_score")
    private int hwScore;
    @Column(column = "hw_stustatus")
    private int hwStustatus;
    /**
     * Activity score from the activity mapper; a homework-built row leaves it at 0.
     */
    @Column(column = "activity_mark")
    private int activityMark;
    /**
     * The three time columns are filled from different sources: vote and show times by the
     * activity mapper, submit time by the homework mapper.
     */
    @Column(column = "act_vote_time")
    private long actVoteTime;
    @Column(column = "act_show_time")
    private long actShowTime;
    @Column(column = "hw_submit_time")
    private long hwSubmitTime;
    @Column(column = "last_urged_time")
    private long lastUrgedTime;
    //这个值表示这个学生是否能够被催
    @Column(column = "can_urged")
    private int canUrged;

    /**
     * The key is supplied by the caller, not generated by the database, so it must be set before
     * saving. The mappers build it by concatenation, for example uid 42 and activity id "a7" give
     * "42a7".
     */
    @Id(column = "id")
    @NoAutoIncrement
    private String id;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getHwScore() {
        return hwScore;
    }

    public void setHwScore(int hwScore) {
        this.hwScore = hwScore;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getHwStustatus() {
        return hwStustatus;
    }

    public void setHwStustatus(int hwStustatus) {
        this.hwStustatus = hwStustatus;
    }

    public int getActivityMark() {
        return activityMark;
    }

    public void setActivityMark(int activityMark) {
        this.activityMark = activityMark;
    }

    public long getActVoteTime() {
        return actVoteTime;
    }

    public void setActVoteTime(long actVoteTime) {
        this.actVoteTime = actVoteTime;
    }

    public long getActShowTime() {
        return actShowTime;
    }

    public void setActShowTime(long actShowTime) {
        this.actShowTime = actShowTime;
    }

    public long getHwSubmitTime() {
        return hwSubmitTime;
    }

    public void setHwSubmitTime(long hwSubmitTime) {
        this.hwSubmitTime = hwSubmitTime;
    }

    public long getLastUrgedTime() {
        return lastUrgedTime;
    }

    public void setLastUrgedTime(long lastUrgedTime) {
        this.lastUrgedTime = lastUrgedTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the raw int stored in can_urged, with no conversion to boolean, so callers compare
     * the number themselves.
     */
    public int isCanUrged() {
        return canUrged;
    }

    public void setCanUrged(int canUrged) {
        this.canUrged = canUrged;
    }
}
