package com.up366.logic.flipbook.logic.gjsbook.pagemodel;

import com.up366.logic.flipbook.db.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node with its children (pages) and the tasks among them. A chapter without children stands
 * as a page itself.
 */
public class CatalogChapter extends CatalogPage {
    public List<CatalogChapter> pages = new ArrayList<>();
    public List<CatalogChapter> tasks = new ArrayList<>();
    private CatalogChapter endPage;

    public CatalogChapter(ChapterInfo obj) {
        this.obj = obj;
    }

    public void setpPage(CatalogChapter pPage) {
        this.pPage = pPage;
    }

    /**
     * The first page inside this chapter, in reading order.
     */
    public CatalogChapter getNextPage() {
        for (CatalogChapter c : pages) {
            if (c.obj.isPage() || c.obj.isWelcome() || (c.obj.isChapter() && c.pages.isEmpty())) {
                return c;
            }
            if (c.obj.isChapter()) {
                CatalogChapter p = c.getNextPage();
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The first page after this chapter, null at the end of the book.
     */
    public CatalogChapter getEndPage() {
        return endPage;
    }

    public void setEndPage(CatalogChapter endPage) {
        this.endPage = endPage;
    }

    public int getStudyTaskNum() {
        int n = 0;
        for (CatalogChapter t : tasks) {
            if (t.obj.getIsFinished() == 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * The chapter's score is the total of its tasks' and sub-chapters' scores.
     */
    public void countScore() {
        if (tasks.isEmpty() && pages.isEmpty()) {
            return;
        }
        float score = 0;
        for (CatalogChapter c : pages) {
            if (c.obj.isChapter()) {
                c.countScore();
            }
            if (c.obj.isChapter() || c.obj.isTask()) {
                score += c.obj.getScore();
            }
        }
        obj.setScore(score);
    }
}
