/*
 * Turns the ordered list of answer pages into a flat list of answer-sheet entries in a single
 * pass, keeping page order.
 */
package com.up366.logic.homework.logic.paper.answersheet;

import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.page.QuestionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 由答题页生成答题卡, 位置即页在列表中的下标
 */
public class AnswerSheetBuilder {

    /**
     * A page with no top question becomes a title entry; a type -1 page gives a hidden compound
     * entry, then one entry per sub-question; any other page gives one entry. E.g. pages [title,
     * compound with 2 subs] yield (0,0), (1,0), (1,0), (1,1). Null input gives an empty list.
     */
    public static List<AnswerSheet> getSheetDatas(List<PageData> pages) {
        List<AnswerSheet> sheets = new ArrayList<>();
        if (pages == null)
            return sheets;
        for (int i = 0; i < pages.size(); i++) {
            PageData page = pages.get(i);
            QuestionDTO top = page.getTopData();
            if (top == null) {
                AnswerSheet title = new AnswerSheet(-2, null, i, 0);
                title.setTitle(page.getTitle());
                sheets.add(title);
            } else if (page.getType() == -1) {
                sheets.add(new AnswerSheet(-1, top.getQuestion().getQuestionId(), i, 0));
                List<QuestionDTO> subs = page.getBottomDatas();
                for (int j = 0; j < subs.size(); j++)
                    sheets.add(sheet(subs.get(j), i, j));
            } else {
                sheets.add(sheet(top, i, 0));
            }
        }
        return sheets;
    }

    private static AnswerSheet sheet(QuestionDTO dto, int bigPos, int smallPos) {
        AnswerSheet sheet = new AnswerSheet(dto.getQuestion().getQuestionType(),
                dto.getQuestion().getQuestionId(), bigPos, smallPos);
        sheet.setStatus(dto.hasAnswer() ? 1 : 0);
        return sheet;
    }
}
