/*
 * Target type for fastjson's conversion of the recommend response, so property names must match
 * the JSON keys.
 */
package com.up366.logic.vcourse.logic.bean;

import com.up366.logic.homework.db.dictdata.SubjectVCInfo;
import com.up366.logic.vcourse.db.SubjectTagInfo;

import java.util.List;

/**
 * The recommend page: its subjects in order, each with its tags.
 */
public class CourseSubjectAndTags {

    /**
     * Stays null when the response has no subjects key.
     */
    private List<SubjectAllInfo> subjects;

    public List<SubjectAllInfo> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectAllInfo> subjects) {
        this.subjects = subjects;
    }

    /**
     * One subject of the page: its SubjectVCInfo record and the tags whose ids select courses in
     * getRecommendCourseFromLocal.
     */
    public static class SubjectAllInfo {
        private SubjectVCInfo subjectInfo;
        private List<SubjectTagInfo> subjectTagList;

        public SubjectVCInfo getSubjectInfo() {
            return subjectInfo;
        }

        public void setSubjectInfo(SubjectVCInfo subjectInfo) {
            this.subjectInfo = subjectInfo;
        }

        public List<SubjectTagInfo> getSubjectTagList() {
            return subjectTagList;
        }

        public void setSubjectTagList(List<SubjectTagInfo> subjectTagList) {
            this.subjectTagList = subjectTagList;
        }
    }
}
