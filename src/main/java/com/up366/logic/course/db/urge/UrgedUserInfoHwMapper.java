/*
 * Holds one student's homework record and converts it into an UrgedUserInfo row through
 * getUrgedUserInfo. Only photo, test id, end time, name, score, stustatus and uid are carried
 * over. The remaining fields are kept only behind their accessors. The row's key uses the same
 * uid-plus-id scheme as the activity mapper, so homework and activity rows can share one table.
 */
package com.up366.logic.course.db.urge;

public class UrgedUserInfoHwMapper {

    private long begin_time;
    private int class_id;
    private int duration;
    private long end_time;
    private int organ_id;
    private String pkid;
    private String realname;
    private int score;
    private int status;
    private int stustatus;
    private int test_no;
    private int uid;
    private String user_uuid;
    private String head_photo;
    private String test_id;

    /**
     * Builds a new row on each call. The activity-side fields (activityId, mark, vote and show
     * times) keep their defaults of null and 0.
     */
    public UrgedUserInfo getUrgedUserInfo(){
        UrgedUserInfo urgedUserInfo = new UrgedUserInfo();
        urgedUserInfo.setHeadPhoto(head_photo);
        urgedUserInfo.setHwId(test_id);
        // end_time is what becomes the row's homework submit time; begin_time and duration are not
        // used.
        urgedUserInfo.setHwSubmitTime(end_time);
        urgedUserInfo.setRealName(realname);
        urgedUserInfo.setHwScore(score);
        // stustatus, not status, is the value copied; status is only reachable through getStatus.
        urgedUserInfo.setHwStustatus(stustatus);
        urgedUserInfo.setuId(uid);
        //复合主键的 joiningString方式
        urgedUserInfo.setId(Integer.toString(uid) + test_id);
        return urgedUserInfo;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setOrgan_id(int organ_id) {
        this.organ_id = organ_id;
    }

    public int getOrgan_id() {
        return organ_id;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getPkid() {
        return pkid;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname() {
        return realname;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStustatus(int stustatus) {
        this.stustatus = stustatus;
    }

    public int getStustatus() {
        return stustatus;
    }

    public void setTest_no(int test_no) {
        this.test_no = test_no;
    }

    public int getTest_no() {
        return test_no;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public String getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(String head_photo) {
        this.head_photo = head_photo;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }
}
