package com.up366.logic.flipbook.logic.gjsbook.pagemodel;

import com.up366.logic.flipbook.db.ChapterInfo;

/**
 * A node of the catalog tree with its reading-order page number.
 */
public class CatalogPage {
    public ChapterInfo obj;
    CatalogPage pPage;
    private int pageNo;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public CatalogPage getpPage() {
        return pPage;
    }

    /**
     * The nearest ancestor chapter, null for a root.
     */
    public CatalogPage getChapterPPage() {
        for (CatalogPage p = pPage; p != null; p = p.pPage) {
            if (p.obj.isChapter()) {
                return p;
            }
        }
        return null;
    }

    /**
     * This node or its nearest ancestor whose files come as one download.
     */
    public CatalogPage getContentPPage() {
        for (CatalogPage p = this; p != null; p = p.pPage) {
            if (p.obj.isContent()) {
                return p;
            }
        }
        return null;
    }

    public boolean isInLockChapter() {
        for (CatalogPage p = this; p != null; p = p.pPage) {
            if (p.obj.isLock()) {
                return true;
            }
        }
        return false;
    }
}
