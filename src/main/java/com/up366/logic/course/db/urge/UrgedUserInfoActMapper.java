/*
 * Holds one participant's activity record and turns it into an UrgedUserInfo row through
 * getUrgedUserInfo. Only the activity-side fields are copied; selectId and username stay on this
 * object.
 */
package com.up366.logic.course.db.urge;

public class UrgedUserInfoActMapper {
    private String activityId;
    private String headPic;
    private int mark;
    private String realname;
    private String selectId;
    private int uid;
    private String username;
    private long voteTime;
    private long replyTime;

    /**
     * Builds a new row on each call. replyTime goes into actShowTime and voteTime into
     * actVoteTime, while the homework fields keep their defaults of null and 0.
     */
    public UrgedUserInfo getUrgedUserInfo() {
        UrgedUserInfo urgedUserInfo = new UrgedUserInfo();
        urgedUserInfo.setuId(uid);
        urgedUserInfo.setHeadPhoto(headPic);
        urgedUserInfo.setActivityId(activityId);
        urgedUserInfo.setRealName(realname);
        urgedUserInfo.setActivityMark(mark);
        urgedUserInfo.setActShowTime(replyTime);
        urgedUserInfo.setActVoteTime(voteTime);
        //复合主键的 joiningString方式
        urgedUserInfo.setId(Integer.toString(uid) + activityId);
        return urgedUserInfo;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getMark() {
        return mark;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname() {
        return realname;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public String getSelectId() {
        return selectId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setVoteTime(long voteTime) {
        this.voteTime = voteTime;
    }

    public long getVoteTime() {
        return voteTime;
    }

    /**
     * replyTime has no getter; it leaves this object only as actShowTime in getUrgedUserInfo.
     */
    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

}
