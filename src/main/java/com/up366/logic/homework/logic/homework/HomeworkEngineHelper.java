/*
 * Builds the pages for one homework from files under its directory. Media urls in the paper are
 * prefixed with the homework directory, and the paper is then combined with the student and
 * standard answer files and the homework's mark data.
 */
package com.up366.logic.homework.logic.homework;

import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.engine.EngineHelper;
import com.up366.logic.homework.logic.engine.page.PageBuilder;
import com.up366.logic.homework.logic.utils.HwFileUtils;

/**
 * 课程作业: 读取解压的试卷包、学生的 answer.xml 和作业的批改数据
 */
public class HomeworkEngineHelper extends EngineHelper<Homework> {

    @Override
    public void doPrepareData(Homework homework) {
        String id = homework.getHomeworkId();
        // The prefix must be applied before PageBuilder parses the paper, because media entries
        // keep the url attribute exactly as written.
        String paper = prefixMediaUrl(FileHelper.getFullPathFile(HwFileUtils.getHomeworkPaperXMLPath(id)),
                HwFileUtils.getHomeworkDir(id));
        prePageDatas = PageBuilder.getPageDatas(paper,
                FileHelper.getFullPathFile(HwFileUtils.getHomeStuAnswerPath(id)),
                FileHelper.getFullPathFile(HwFileUtils.getHomeworkStandardAnswerXMLPath(id)),
                homework.getMarkData());
    }
}
