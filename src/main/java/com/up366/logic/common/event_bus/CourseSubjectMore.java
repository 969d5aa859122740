/*
 * Event payload of two untyped objects, an info and a tag; receivers must cast them to the types
 * the sender used.
 */
package com.up366.logic.common.event_bus;

public class CourseSubjectMore {
    private final Object subjectInfo;
    private final Object subjectTag;

    public CourseSubjectMore(Object subjectInfo, Object subjectTag) {
        this.subjectInfo = subjectInfo;
        this.subjectTag = subjectTag;
    }

    public Object getSubjectInfo() {
        return subjectInfo;
    }

    public Object getSubjectTag() {
        return subjectTag;
    }
}
