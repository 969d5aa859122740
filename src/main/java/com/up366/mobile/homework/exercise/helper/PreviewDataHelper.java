/*
 * Holds a completion callback type and a plain pair linking a homework id to its preview data.
 */
package com.up366.mobile.homework.exercise.helper;

import com.up366.logic.course.logic.detail.hwpreview.UrlHwPreviewData;

public class PreviewDataHelper {
    public interface ISimiQueHelper{
        void onResult();
    }

    public static class PreviewData {
        public String homeworkId;
        public UrlHwPreviewData data;
    }
}
