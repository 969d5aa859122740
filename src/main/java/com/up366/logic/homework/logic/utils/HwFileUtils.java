/*
 * Builds the file paths for a homework under the app root: a paper folder and a student answer
 * folder per homework, the answer folder with res and camera subfolders, and one shared local
 * video folder. Directory paths end with a separator, so callers append file names directly. Of
 * these methods, only the recording folder getter creates its folder.
 */
package com.up366.logic.homework.logic.utils;

import com.up366.common.digest.MD5;
import com.up366.common.utils.FileUtils;
import com.up366.logic.common.utils.file.FileHelper;

import java.io.File;

/**
 * 作业文件: homework/&lt;id&gt;/ 为解压的试卷包(paper.xml, stdanswer.xml, 媒体, &lt;题id&gt;/评测文件)和学生的录音,
 * hwanswer/&lt;id&gt;/ 为学生作答(answer.xml, res/, camera/). 目录均以分隔符结尾.
 */
public class HwFileUtils {

    /**
     * Joins the app root and each name with the platform separator and adds a trailing one, e.g.
     * ("homework", "42") gives root/homework/42/ on Unix-like systems.
     */
    private static String dir(String... names) {
        StringBuilder sb = new StringBuilder(FileHelper.getAppRootPath());
        for (String name : names)
            sb.append(File.separator).append(name);
        return sb.append(File.separator).toString();
    }

    public static String getHomeworkDir(String id) {
        return dir("homework", id);
    }

    public static String getHomeworkPaperXMLPath(String id) {
        return getHomeworkDir(id) + "paper.xml";
    }

    public static String getHomeworkStandardAnswerXMLPath(String id) {
        return getHomeworkDir(id) + "stdanswer.xml";
    }

    public static String getStuHomeworkAnswerDir(String id) {
        return dir("hwanswer", id);
    }

    public static String getHomeStuAnswerPath(String id) {
        return getStuHomeworkAnswerDir(id) + "answer.xml";
    }

    public static void saveDataToStuAnswerXml(String id, String xml) {
        FileHelper.saveFile(getStuHomeworkAnswerDir(id), "answer.xml", xml);
    }

    /**
     * paper.xml 所在的文件夹, 录音也存在这里
     */
    public static String getHomePaperRecordDir(String id) {
        String dir = getHomeworkDir(id);
        // Created on every call, so recording code can write into it without checking first.
        FileUtils.mkdirs(dir);
        return dir;
    }

    public static String getHomeworkStuAnswerResDir(String id) {
        return dir("hwanswer", id, "res");
    }

    public static String getHomeworkStuCameraDir(String id) {
        return dir("hwanswer", id, "camera");
    }

    public static String getLocalVideoPath() {
        return dir("hwvideo");
    }

    public static String coverLocalVideoPath(String url) {
        // The file is named by the MD5 of the URL, so a given URL always maps to the same local
        // file.
        return getLocalVideoPath() + MD5.md5(url) + ".mp4";
    }
}
