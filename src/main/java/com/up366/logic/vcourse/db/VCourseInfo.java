/*
 * Row of the vcourse_info table, mapped by xUtils annotations. VCourseMgr both parses it from
 * server JSON and stores it, with one row per course whatever lists it is on.
 */
package com.up366.logic.vcourse.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 微课。flags marks the lists a course is on (FLAG_*); downState 4 = files downloaded.
 */
@Table(name = "vcourse_info")
public class VCourseInfo {

    /**
     * FLAG_* are distinct bits, so one row can sit on several lists: MINE | COLLECTED = 3 is a
     * course the user has and has also collected.
     */
    public static final int FLAG_MINE = 1;
    public static final int FLAG_COLLECTED = 2;
    public static final int FLAG_RECOMMEND = 4;

    /**
     * The course id is the primary key and, with NoAutoIncrement, comes from the data instead of
     * being generated, so saveOrUpdate of a course with a stored id updates that row.
     */
    @Id(column = "uclass_id")
    @NoAutoIncrement
    private int uclassId;
    @Column(column = "name")
    private String name;
    @Column(column = "teacher_name")
    private String teacherName;
    @Column(column = "video_url")
    private String videoUrl;
    @Column(column = "tag_id")
    private int tagId;
    @Column(column = "flags")
    private int flags;
    @Column(column = "down_state")
    private int downState;

    public int getUclassId() {
        return uclassId;
    }

    public void setUclassId(int uclassId) {
        this.uclassId = uclassId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }
}
