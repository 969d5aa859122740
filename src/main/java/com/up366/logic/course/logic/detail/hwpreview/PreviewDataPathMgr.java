/*
 * Supplies the paths and stored data that the exercise engine asks for when showing a homework
 * preview. Local directories and XML paths come from HwFileUtils, keyed by the homework id read at
 * construction. The paper directory is the preview's path prefix, and the student answer is read
 * from and written to the UrlHwPreviewData object in memory rather than a file.
 */
package com.up366.logic.course.logic.detail.hwpreview;

import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwFileUtils;

public class PreviewDataPathMgr extends ExcisePathMgr<UrlHwPreviewData> {

    private UrlHwPreviewData pData;

    /**
     * The homework id captured in the constructor; setpData does not update it, so the directory
     * methods keep using the id from construction.
     */
    private String data;

    public PreviewDataPathMgr(final UrlHwPreviewData pData) {
        super(pData);
        this.pData = pData;
        // With a null pData, data stays null, and the methods that read pData throw
        // NullPointerException.
        if (pData != null) {
            data = this.pData.getHomeworkId();
        }
    }

    public UrlHwPreviewData getpData() {
        return pData;
    }


    /**
     * 修改数据
     */
    public void setpData(UrlHwPreviewData pData) {
        // Changes only what getExcisePaperDir and the student-answer methods read.
        this.pData = pData;
    }

    @Override
    public String getStuExciseDir() {
        return HwFileUtils.getHomeworkDir(data);
    }

    @Override
    public String getExcisePaperDir() {
        // The paper directory is the path prefix given with the preview data, not a local folder
        // derived from the id.
        return pData.getPathPrefix();
    }


    /**
     * 学生题目旁边的作答的数据
     */
    @Override
    public String getStuExciseAnswerDir() {
        return HwFileUtils.getStuHomeworkAnswerDir(data);

    }


    /**
     * 试题的数据路径
     */
    @Override
    public String getExcisePaperXMLPath() {
        return HwFileUtils.getHomeworkPaperXMLPath(data);
    }

    /**
     * 标准答案的路径
     */
    @Override
    public String getExciseStandardAnswerXMLPath() {
        return HwFileUtils.getHomeworkStandardAnswerXMLPath(data);
    }

    /**
     * 学生答案的路径
     */
    @Override
    public String getExciseStuAnswerXmlPath() {
        return HwFileUtils.getHomeStuAnswerPath(data);
    }

    /**
     * 从stuAnswerXml中取数据
     */
    @Override
    public String getDataFromStuAnswerXml() {
        // Student answers stay in memory on pData, which PreviewDataEngineHelper also reads as the
        // student data.
        return pData.getStuAnswer();
    }

    /**
     * 存数据到stuAnswerXml中
     */
    @Override
    public synchronized void saveDataToStuAnswerXml(String data) {
        // Overwrites the in-memory answer; the lock is this manager instance.
        pData.setStuAnswer(data);
    }

    /**
     * paper.xml 所在的文件夹 学生答案的后缀文件都在这里面
     */
    @Override
    public String getExcisePaperRecordDir() {
        return HwFileUtils.getHomePaperRecordDir(data);
    }

    //获取学生作答目录
    @Override
    public String getExciseStuAnswerResDir() {
        return HwFileUtils.getHomeworkStuAnswerResDir(data);
    }

    @Override
    public String getExciseStuCameraDir() {
        return HwFileUtils.getHomeworkStuCameraDir(data);
    }

    @Override
    public String getLocalVideoPath() {
        // The video path does not depend on the homework id.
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
