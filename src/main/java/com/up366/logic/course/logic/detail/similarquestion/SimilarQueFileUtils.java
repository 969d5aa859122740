/*
 * Builds local file paths for similar-question files.
 */
package com.up366.logic.course.logic.detail.similarquestion;

import com.up366.logic.common.utils.file.FilePathRootHelper;

import java.io.File;

public class SimilarQueFileUtils {

    /**
     * 口语题评测文件的本地位置: &lt;同类题目录&gt;/&lt;题id&gt;/&lt;文件&gt;
     */
    public static String getLocalNetPath(String questionId, String netFile) {
        // No separator is added after the root, so the root must end with one. For example, root
        // "/sd/sq/", id "q1" and file "a.wav" give "/sd/sq/q1/a.wav".
        return FilePathRootHelper.getSimilarQueRootDir() + questionId + File.separator + netFile;
    }
}
