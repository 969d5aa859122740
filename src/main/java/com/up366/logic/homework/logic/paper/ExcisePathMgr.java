/*
 * Abstract contract for where one exercise keeps its paper, standard answer, student answer,
 * recordings, camera files, video and mark data; each kind of exercise supplies its own locations.
 */
package com.up366.logic.homework.logic.paper;

/**
 * 一次练习(作业、预览、同类题、课本任务)的试卷与学生作答文件位置
 */
public abstract class ExcisePathMgr<T> {

    /**
     * The data argument is not stored by this class.
     */
    public ExcisePathMgr(T data) {
    }

    public abstract String getStuExciseDir();

    /**
     * 试卷所在位置(目录或地址前缀), 以分隔符结尾
     */
    public abstract String getExcisePaperDir();

    public abstract String getStuExciseAnswerDir();

    public abstract String getExcisePaperXMLPath();

    public abstract String getExciseStandardAnswerXMLPath();

    public abstract String getExciseStuAnswerXmlPath();

    public abstract String getDataFromStuAnswerXml();

    public abstract void saveDataToStuAnswerXml(String data);

    public abstract String getExcisePaperRecordDir();

    public abstract String getExciseStuAnswerResDir();

    public abstract String getExciseStuCameraDir();

    public abstract String getLocalVideoPath();

    public abstract String coverLocalVideoPath(String videoPath);

    public abstract void saveMarkDataXml(String markData);

    /**
     * 学生答案在 ISpeechMgr 中的键
     */
    public String getKey() {
        // By default the student answer XML path doubles as the key, so two exercises with the
        // same answer path share one key.
        return getExciseStuAnswerXmlPath();
    }
}
