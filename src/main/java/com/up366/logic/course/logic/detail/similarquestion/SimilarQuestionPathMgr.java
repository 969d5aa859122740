/*
 * Serves ExcisePathMgr paths for one similar question that has no homework. The paper directory is
 * the info's path prefix, the student answer and mark data live in memory on the info, and every
 * other directory or file comes from HwFileUtils, keyed by the question id. After practice,
 * getQuestionInfo gives access to the stored answer and mark data.
 */
package com.up366.logic.course.logic.detail.similarquestion;

import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwFileUtils;

/**
 * 同类题: 试卷与答案在 info 中, 试卷位置为地址前缀, 学生文件按题 id 存放
 */
public class SimilarQuestionPathMgr extends ExcisePathMgr<UrlSimilarQuestionInfo> {
    private final UrlSimilarQuestionInfo info;

    public SimilarQuestionPathMgr(UrlSimilarQuestionInfo info) {
        super(info);
        this.info = info;
    }

    public UrlSimilarQuestionInfo getQuestionInfo() {
        return info;
    }

    @Override
    public String getStuExciseDir() {
        // Returns the same directory as getStuExciseAnswerDir.
        return HwFileUtils.getStuHomeworkAnswerDir(info.getQuestionId());
    }

    @Override
    public String getExcisePaperDir() {
        // Returns the info's prefix as stored, not a directory built by HwFileUtils. It is null if
        // the info has none.
        return info.getPathPrefix();
    }

    @Override
    public String getStuExciseAnswerDir() {
        return HwFileUtils.getStuHomeworkAnswerDir(info.getQuestionId());
    }

    @Override
    public String getExcisePaperXMLPath() {
        return HwFileUtils.getHomeworkPaperXMLPath(info.getQuestionId());
    }

    @Override
    public String getExciseStandardAnswerXMLPath() {
        return HwFileUtils.getHomeworkStandardAnswerXMLPath(info.getQuestionId());
    }

    @Override
    public String getExciseStuAnswerXmlPath() {
        return HwFileUtils.getHomeStuAnswerPath(info.getQuestionId());
    }

    @Override
    public String getDataFromStuAnswerXml() {
        // Returns the in-memory answer, which is null until saveDataToStuAnswerXml runs. No file
        // is read.
        return info.getStuAnswer();
    }

    @Override
    public void saveDataToStuAnswerXml(String data) {
        // Each save replaces the previous answer on the info. No file is written.
        info.setStuAnswer(data);
    }

    @Override
    public String getExcisePaperRecordDir() {
        return HwFileUtils.getHomePaperRecordDir(info.getQuestionId());
    }

    @Override
    public String getExciseStuAnswerResDir() {
        return HwFileUtils.getHomeworkStuAnswerResDir(info.getQuestionId());
    }

    @Override
    public String getExciseStuCameraDir() {
        return HwFileUtils.getHomeworkStuCameraDir(info.getQuestionId());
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
        // Keeps mark data on the info, where CourseHomePathMgr ignores it.
        info.setMarkData(markData);
    }
}
