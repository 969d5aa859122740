/*
 * Holds one homework as read from the server, with snake_case fields, and turns it into a Homework
 * record through getCourseHomework. That method formats the begin and end times as date-time text
 * and parses the finished and marked counts from strings into ints. It also maps the two status
 * fields crosswise onto Homework. The remaining members are accessors, plus a nested Count holder
 * for the distribution list.
 */
package com.up366.logic.course.logic.detail.homework;

import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.homework.db.homework.Homework;

import java.util.List;

public class UrlCourseHomework {
    private long begin_time;         //开始时间
    /**
     * Distribution entries, each holding a single int n.
     */
    private List<Count> count;       //分布信息
    /**
     * countfinished and countmarked arrive as strings and must hold decimal integers, because
     * getCourseHomework parses them.
     */
    private String countfinished;    //完成人数
    private String countmarked;      //已批阅
    private int course_id;           //课程ID
    private String course_name;      //课程名称
    private int duration;            //时长
    private long end_time;           //结束时间
    private int grade_id;
    private int isShowScore;         //显示分数
    private int is_score;            //是否计算成绩
    private int join_num;            //参与人数
    private String paper_id;         //试卷ID
    private String sorce_table;      //答案表名
    private int sorce_time;
    private long create_time;        //创建时间
    private int status;              //状态
    private int stustatus;           //学生状态
    private int subject_id;          //科目
    private String test_id;          //作业ID
    private String test_name;        //作业名称
    private int uid;                 //用户ID


    /**
     * zipPath is copied unchanged into Homework by getCourseHomework.
     */
    private String zipPath;          //作业包存放路径

    private String xot_param;
    private int userJoinType;
    private long publish_time;       //作业布置
    private int publish_score;       //成绩发布

    /**
     * Builds a new Homework on every call; an exception in the count parsing aborts the whole
     * conversion, so no partial Homework is returned.
     */
    public Homework getCourseHomework(){
        Homework info = new Homework();
        info.setHomeworkId(test_id);
        // begin_time and end_time are formatted with the pattern yyyy-MM-dd HH:mm:ss, so Homework
        // gets year-month-day hour:minute:second text rather than the raw long.
        info.setBeginTime(TimeUtils.getTimeStringByMill(begin_time,"yyyy-MM-dd HH:mm:ss"));
        info.setCourseId(course_id);
        info.setDuration(duration);
        info.setEndTime(TimeUtils.getTimeStringByMill(end_time,"yyyy-MM-dd HH:mm:ss"));
        info.setIsShowScore(isShowScore);
        info.setJoinNum(join_num);
        info.setRefPaperId(paper_id);
        info.setGradeId(grade_id);
        info.setSorceTime(sorce_time);
        // The student's status becomes Homework's status, while this record's own status goes to
        // setPaperStatus below; swapping them would mix per-student state with the paper's state.
        info.setStatus(stustatus);
        info.setSubjectId(subject_id);
        info.setHomeworkName(test_name);
        info.setZipPath(zipPath);
        // create_time stays a raw long, unlike the formatted begin and end times.
        info.setCreateTime(create_time);
        info.setIsScore(is_score);
        info.setPaperStatus(status);
        info.setXotParam(xot_param);
        info.setSorceTable(sorce_table);
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text; for
        // example "7" gives 7, but "7.0" or a missing value fails the whole call.
        info.setCountFinished(Integer.parseInt(countfinished));
        info.setCountMarked(Integer.parseInt(countmarked));
        info.setUserJoinType(userJoinType);
        // publish_time and publish_score are copied unchanged, with no formatting applied, unlike
        // begin_time and end_time.
        info.setPublishTime(publish_time);
        info.setPublishScore(publish_score);
        return info;
    }

    public String getXot_param() {
        return xot_param;
    }

    public void setXot_param(String xot_param) {
        this.xot_param = xot_param;
    }

    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setCount(List<Count> count) {
        this.count = count;
    }

    /**
     * Returns the held list itself, so changes made through it show in this record.
     */
    public List<UrlCourseHomework.Count> getCount() {
        return count;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_name() {
        return course_name;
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

    public void setIsShowScore(int isShowScore) {
        this.isShowScore = isShowScore;
    }

    public int getIsShowScore() {
        return isShowScore;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setPaper_id(String paper_id) {
        this.paper_id = paper_id;
    }

    public String getPaper_id() {
        return paper_id;
    }

    public void setSorce_table(String sorce_table) {
        this.sorce_table = sorce_table;
    }

    public String getSorce_table() {
        return sorce_table;
    }

    public void setSorce_time(int sorce_time) {
        this.sorce_time = sorce_time;
    }

    public int getSorce_time() {
        return sorce_time;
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

    /**
     * Declared as Number, so the int is autoboxed to an Integer on each call; callers needing an
     * int must unbox it with intValue.
     */
    public Number getStustatus() {
        return stustatus;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Non-static inner class, so each Count is created in the context of an enclosing
     * UrlCourseHomework instance.
     */
    public class Count {
        private int n;

        /**
         * Returns a new Count with the same n, bound to the same enclosing instance as this one.
         */
        public Count getCount(){
            Count info = new Count();
            info.setN(n);
            return info;
        }

        public void setN(int n) {
            this.n = n;
        }

        public int getN() {
            return n;
        }
    }

    public String getCountfinished() {
        return countfinished;
    }

    public void setCountfinished(String countfinished) {
        this.countfinished = countfinished;
    }

    public String getCountmarked() {
        return countmarked;
    }

    public void setCountmarked(String countmarked) {
        this.countmarked = countmarked;
    }

    public int getUserJoinType() {
        return userJoinType;
    }

    public void setUserJoinType(int userJoinType) {
        this.userJoinType = userJoinType;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(long publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * The int field is widened to long on return while the setter still takes an int, so the
     * getter and setter types differ.
     */
    public long getPublish_score() {
        return publish_score;
    }

    public void setPublish_score(int publish_score) {
        this.publish_score = publish_score;
    }
}
