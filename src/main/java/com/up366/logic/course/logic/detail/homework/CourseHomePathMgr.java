/*
 * Serves every ExcisePathMgr path for one downloaded course homework, all built by HwFileUtils
 * from the homework id given to the constructor. The student answer is read from and written to a
 * file at getExciseStuAnswerXmlPath. Mark data has no store here.
 */
package com.up366.logic.course.logic.detail.homework;

import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwFileUtils;

/**
 * Paths of a downloaded course homework, keyed by homework id. The student answer lives in the
 * homework's answer file.
 */
public class CourseHomePathMgr extends ExcisePathMgr<String> {

    private final String homeworkId;

    public CourseHomePathMgr(String homeworkId) {
        super(homeworkId);
        this.homeworkId = homeworkId;
    }

    @Override
    public String getStuExciseDir() {
        return HwFileUtils.getHomeworkDir(homeworkId);
    }

    @Override
    public String getExcisePaperDir() {
        // Returns the same directory as getExcisePaperRecordDir.
        return HwFileUtils.getHomePaperRecordDir(homeworkId);
    }

    @Override
    public String getStuExciseAnswerDir() {
        return HwFileUtils.getStuHomeworkAnswerDir(homeworkId);
    }

    @Override
    public String getExcisePaperXMLPath() {
        return HwFileUtils.getHomeworkPaperXMLPath(homeworkId);
    }

    @Override
    public String getExciseStandardAnswerXMLPath() {
        return HwFileUtils.getHomeworkStandardAnswerXMLPath(homeworkId);
    }

    @Override
    public String getExciseStuAnswerXmlPath() {
        return HwFileUtils.getHomeStuAnswerPath(homeworkId);
    }

    @Override
    public String getDataFromStuAnswerXml() {
        // Reads through FileHelper.getFullPathFile at the path that saveDataToStuAnswerXml writes
        // for this homework.
        return FileHelper.getFullPathFile(getExciseStuAnswerXmlPath());
    }

    @Override
    public synchronized void saveDataToStuAnswerXml(String data) {
        HwFileUtils.saveDataToStuAnswerXml(homeworkId, data);
    }

    @Override
    public String getExcisePaperRecordDir() {
        return HwFileUtils.getHomePaperRecordDir(homeworkId);
    }

    @Override
    public String getExciseStuAnswerResDir() {
        return HwFileUtils.getHomeworkStuAnswerResDir(homeworkId);
    }

    @Override
    public String getExciseStuCameraDir() {
        return HwFileUtils.getHomeworkStuCameraDir(homeworkId);
    }

    @Override
    public String getLocalVideoPath() {
        return HwFileUtils.getLocalVideoPath();
    }

    @Override
    public String coverLocalVideoPath(String videoPath) {
        return HwFileUtils.coverLocalVideoPath(videoPath);
    }

    @Override
    public void saveMarkDataXml(String markData) {
    }
}
