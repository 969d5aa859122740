/*
 * Filters a student list by keyword and keeps the original order. A null or blank keyword returns
 * the given list itself, not a copy.
 */
package com.up366.mobile.course.detail.question.publish;

import com.up366.logic.course.logic.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * 按姓名或首字母筛选学生
 */
public class SearchUtils {

    public static List<Student> searchByKeyword(String keyword, List<Student> students) {
        String key = keyword == null ? "" : keyword.trim();
        if (key.isEmpty()) {
            return students;
        }
        List<Student> result = new ArrayList<>();
        for (Student s : students) {
            // A student matches when the trimmed keyword occurs in the real name, or when a
            // one-character keyword, upper-cased, equals the student's first char; for example,
            // "z" matches a first char of 'Z'.
            if (s.getRealName().contains(key)
                    || key.length() == 1 && Character.toUpperCase(key.charAt(0)) == s.getFirstChar()) {
                result.add(s);
            }
        }
        return result;
    }
}
