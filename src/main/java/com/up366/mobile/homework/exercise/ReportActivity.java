/*
 * Shows a student's report for one homework. The homework is reloaded by id from the
 * course-homework service, and the title, a score or grade line and the teacher's comment are
 * filled in from it. One text row per question is then built on a background task and appended to
 * a vertical list on the main thread. The intent must carry a serialized Homework under
 * "homework".
 */
package com.up366.mobile.homework.exercise;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.page.QuestionDTO;
import com.up366.logic.homework.logic.homework.HomeworkEngineHelper;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生的作业报告: 成绩、评语和每题的批改结果
 */
@ContentView(R.layout.hw_report_activity)
public class ReportActivity extends BaseFragmentActivity {
    @ViewInject(R.id.hw_report_title)
    private TextView title;
    @ViewInject(R.id.hw_report_score)
    private TextView score;
    @ViewInject(R.id.hw_report_comment)
    private TextView comment;
    @ViewInject(R.id.hw_report_list)
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Only the id of the intent's copy is used. The record returned by the service supplies
        // every value shown.
        Homework extra = (Homework) getIntent().getSerializableExtra("homework");
        final Homework homework = ContextMgr.getService(ICourseHomeMgr.class).findById(extra.getHomeworkId());
        title.setText(homework.getHomeworkName());
        // Three cases: if the score may not be shown, a placeholder appears; isScore 1 shows the
        // numeric score; any other value shows the grade.
        if (!homework.canShowScore())
            score.setText("成绩未公布");
        else if (homework.getIsScore() == 1)
            score.setText("得分：" + homework.getScore());
        else
            score.setText("等级：" + homework.getGrade());
        comment.setText(StringUtils.isEmptyOrNull(homework.getMarkComment()) ? "暂无评语" : homework.getMarkComment());
        // Page data is prepared in a global background task. Rows are collected first and then
        // handed to a main-thread task, because views are added only there.
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                HomeworkEngineHelper helper = new HomeworkEngineHelper();
                helper.doPrepareData(homework);
                final List<String> rows = new ArrayList<>();
                for (PageData page : helper.getPageDatas()) {
                    // A page of type -1 contributes its bottom question list. Any other page
                    // contributes only its top question, if present. For example, a combined page
                    // with three sub-questions gives three rows, and a single-question page gives
                    // one.
                    List<QuestionDTO> questions = page.getType() == -1 ? page.getBottomDatas() : new ArrayList<QuestionDTO>();
                    if (page.getType() != -1 && page.getTopData() != null)
                        questions.add(page.getTopData());
                    for (QuestionDTO question : questions)
                        rows.add(row(question));
                }
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        for (String row : rows) {
                            TextView view = new TextView(ReportActivity.this);
                            view.setText(row);
                            view.setPadding(0, 8, 0, 8);
                            list.addView(view);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the "mark" object from the question JSON. With no mark the question is ungraded.
     * Otherwise result "1" gets a check and any other value a cross, followed by the score.
     * Example: question 3 with mark {result:"1",score:"5"} gives "第3题    ✔ 5分".
     */
    private String row(QuestionDTO question) {
        JSONObject mark = JSON.parseObject(question.getJson()).getJSONObject("mark");
        String result = mark == null ? "待批改" : ("1".equals(mark.getString("result")) ? "✔ " : "✘ ")
                + mark.getString("score") + "分";
        return "第" + question.getQuestion().getQuestionNo() + "题    " + result;
    }

    @OnClick(R.id.hw_report_back)
    public void onClick(View v) {
        finish();
    }
}
