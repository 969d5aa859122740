/*
 * Builds the score record of one task from a BookTaskLogV2 and the catalog page holding the task,
 * then gathers the answers reported for that page. init copies ids, score and study date from the
 * log, converts study time to seconds and takes the chapter id from the page tree. addAnswers
 * stamps each answer with a class id and time and keeps one answer per question id. percent and
 * result change only through their setters.
 */
package com.up366.logic.flipbook.logic.gjsbook.model;

import com.up366.logic.flipbook.db.BookTaskLogV2;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The score record of one book task as uploaded (one element of addTasksScores' tasksJson): the
 * task, its score and time, and the answers the page reported, one per question.
 */
public class AnswerEleAttrInfo {
    private String bookId;
    private String chapterId;
    private String taskId;
    private String taskNo;
    private float score;
    private float percent;
    /**
     * Whole seconds; init truncates the log's milliseconds, so 61999 ms gives 61.
     */
    private int seconds;
    private long studyDate;
    private String result;
    /**
     * Starts empty so addAnswers can append to a fresh record.
     */
    private List<AnswerJSLog> qstJson = new ArrayList<>();

    /**
     * One answer of a page question, as the page script reports it.
     */
    public static class AnswerJSLog {
        private String id;
        private String answer;
        private float score;
        private int classId;
        private long addTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }
    }

    /**
     * Fields stay at their defaults until init or the setters fill them.
     */
    public AnswerEleAttrInfo() {
    }

    public AnswerEleAttrInfo(CatalogPage page, BookTaskLogV2 log) {
        init(page, log);
    }

    public void init(CatalogPage page, BookTaskLogV2 log) {
        bookId = log.getBookId();
        taskId = log.getTaskId();
        taskNo = log.getTaskNo();
        score = log.getScore();
        studyDate = log.getStudyDate();
        // Integer division drops the remainder rather than rounding.
        seconds = (int) (log.getStudyTime() / 1000);
        CatalogPage chapter = page.getChapterPPage();
        // A page under a chapter reports that nearest chapter's id; a page with no chapter above
        // it reports its own id.
        chapterId = (chapter != null ? chapter : page).obj.getId();
    }

    /**
     * A later answer to the same question replaces the earlier one.
     */
    public void addAnswers(CatalogPage page, int classId, long addTime, List<AnswerJSLog> answers) {
        for (AnswerJSLog answer : answers) {
            // These set calls change the caller's objects, overwriting any class id or time the
            // page sent.
            answer.setClassId(classId);
            answer.setAddTime(addTime);
            // Runs backward so removing index i does not shift entries still to be checked, and
            // drops every earlier match, not just one. Answers with a null id never match, so they
            // are always appended. Example: [q1, q2] plus [q2', q3] gives [q1, q2', q3].
            for (int i = qstJson.size() - 1; i >= 0; i--) {
                if (qstJson.get(i).getId() != null && qstJson.get(i).getId().equals(answer.getId())) {
                    qstJson.remove(i);
                }
            }
            qstJson.add(answer);
        }
    }

    /**
     * A random UUID with its hyphens removed: 32 hex characters.
     */
    public static String UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public long getStudyDate() {
        return studyDate;
    }

    public void setStudyDate(long studyDate) {
        this.studyDate = studyDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<AnswerJSLog> getQstJson() {
        return qstJson;
    }

    public void setQstJson(List<AnswerJSLog> qstJson) {
        this.qstJson = qstJson;
    }
}
