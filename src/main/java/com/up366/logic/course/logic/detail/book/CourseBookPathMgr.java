/*
 * Resolves the file paths of one course-book task from its bookId and taskId. The paper and the
 * standard answer come from the chapter directory that FlipbookFileHelper gives. The student-side
 * directories the class overrides all resolve to the folder that holds the XB student-answer file.
 * Reads go through FileHelper.getFullPathFile. Writes go through the private save method, which
 * splits a full path into a parent directory and a file name.
 */
package com.up366.logic.course.logic.detail.book;

import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwFileUtils;

import java.io.File;

/**
 * Paths of a course-book task {bookId, taskId}: the paper and its standard answer come from the
 * task's unzipped chapter dir, the student's answer and marks are the book's XB files.
 */
public class CourseBookPathMgr extends ExcisePathMgr<String[]> {

    private final String bookId;
    private final String taskId;

    /**
     * ids needs at least two elements, bookId first and taskId second; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public CourseBookPathMgr(String[] ids) {
        super(ids);
        bookId = ids[0];
        taskId = ids[1];
    }

    @Override
    public String getStuExciseDir() {
        return new File(getExciseStuAnswerXmlPath()).getParent() + File.separator;
    }

    @Override
    public String getExcisePaperDir() {
        return FlipbookFileHelper.getChapterDir(bookId, taskId);
    }

    @Override
    public String getStuExciseAnswerDir() {
        return getStuExciseDir();
    }

    @Override
    public String getExcisePaperXMLPath() {
        // The file name is appended without a separator, so the chapter directory is expected to
        // end with one.
        return getExcisePaperDir() + "paper.xml";
    }

    @Override
    public String getExciseStandardAnswerXMLPath() {
        return getExcisePaperDir() + "stdanswer.xml";
    }

    @Override
    public String getExciseStuAnswerXmlPath() {
        return FlipbookFileHelper.getXBStuAnswerXml(bookId, taskId);
    }

    @Override
    public String getDataFromStuAnswerXml() {
        return FileHelper.getFullPathFile(getExciseStuAnswerXmlPath());
    }

    /**
     * Synchronized only on this instance; CourseBookEngineHelper creates a new instance on each
     * doPrepareData, so separate instances do not share this lock.
     */
    @Override
    public synchronized void saveDataToStuAnswerXml(String data) {
        save(getExciseStuAnswerXmlPath(), data);
    }

    /**
     * The record, resource and camera directories all resolve to the student folder, so those
     * files sit beside the answer XML.
     */
    @Override
    public String getExcisePaperRecordDir() {
        return getStuExciseDir();
    }

    @Override
    public String getExciseStuAnswerResDir() {
        return getStuExciseDir();
    }

    @Override
    public String getExciseStuCameraDir() {
        return getStuExciseDir();
    }

    /**
     * Both video path methods delegate to HwFileUtils and do not depend on bookId or taskId.
     */
    @Override
    public String getLocalVideoPath() {
        return HwFileUtils.getLocalVideoPath();
    }

    @Override
    public String coverLocalVideoPath(String videoPath) {
        return HwFileUtils.coverLocalVideoPath(videoPath);
    }

    /**
     * Mark data goes to its own XB file, which is chosen by the same bookId and taskId.
     */
    @Override
    public void saveMarkDataXml(String markData) {
        save(FlipbookFileHelper.getXBStuMarkDataXml(bookId, taskId), markData);
    }

    /**
     * FileHelper.saveFile takes a directory and a file name separately, so the full path is split
     * here.
     */
    private static void save(String path, String data) {
        File file = new File(path);
        FileHelper.saveFile(file.getParent() + File.separator, file.getName(), data);
    }
}
