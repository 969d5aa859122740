/*
 * Holds one voter returned by getActVotePeopleFromWeb for a chosen option: the display name, the
 * head picture and the vote time, all stored exactly as received.
 */
package com.up366.logic.course.db.vote;

/**
 * 选择了某个选项的一名投票人
 */
public class ActVotePeople {
    private String realname;
    private String headPic;
    private long voteTime;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public long getVoteTime() {
        return voteTime;
    }

    public void setVoteTime(long voteTime) {
        this.voteTime = voteTime;
    }
}
