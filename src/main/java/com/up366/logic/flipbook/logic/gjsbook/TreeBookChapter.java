/*
 * Builds a book's catalog tree from a flat list of ChapterInfo rows and keeps flat chapter and
 * page views of it. init sorts the rows by order number and attaches children to parents by
 * matching pid to id, starting from root chapter rows. Along the way it collects page-like rows
 * into one flat page list, numbers those pages by position and gives each chapter the number of
 * its next page. It then carries download progress over from the previous build, swaps in the new
 * lists and lets ParseNodeUtil.parse build the node list that getPageRange and getChapterSize
 * search by chapter id.
 */
package com.up366.logic.flipbook.logic.gjsbook;

import com.up366.common.log.Logger;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.homework.logic.markservice.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeBookChapter {

    private BookInfo book;
    private List<CatalogChapter> chapters;
    /**
     * Holds only root chapters, rebuilt empty on each init and published as chapters at the end.
     */
    private List<CatalogChapter> localChapters;
    /**
     * Flat list of page-like rows in tree-walk order; a row's index here becomes its page number.
     */
    private List<CatalogPage> localPages;
    private List<CatalogPage> pages;
    /**
     * Every row wrapped and sorted by order number; the pool that initChapters and
     * initChapterPages scan for children.
     */
    private List<CatalogChapter> tempChapters;
    private List<ChapterInfo> treeChapters;
    private List<TreeNode<CatalogPage>> chapterList;
    private String jsonBookInfo;
    public boolean allDownOver;

    public TreeBookChapter(BookInfo book, List<ChapterInfo> chapters) {
        init(book, chapters);
    }

    /**
     * init can be called again on an existing instance to rebuild it. The steps must run in this
     * order: pages are collected before initPageNo numbers them, and the old chapters list must
     * still be in place when its progress is copied.
     */
    public void init(BookInfo book, List<ChapterInfo> chapters) {
        this.book = book;
        this.treeChapters = chapters;
        this.tempChapters = new ArrayList<>();
        this.localChapters = new ArrayList<>();
        this.localPages = new ArrayList<>();
        sortCoverList();
        initChapters();
        initPageNo();
        // Copies download state, download percent and unzip percent from the previous root
        // chapters by index, so a rebuild with the same number of roots keeps progress. On the
        // first call chapters is null and nothing is copied.
        if (this.chapters != null && this.chapters.size() == this.localChapters.size()) {
            for (int i = 0; i < this.localChapters.size(); i++) {
                CatalogChapter lc = localChapters.get(i);
                CatalogChapter c = this.chapters.get(i);
                lc.obj.setDownState(c.obj.getDownState());
                lc.obj.setDownPercent(c.obj.getDownPercent());
                lc.obj.setUnzipPercent(c.obj.getUnzipPercent());
            }
        }
        this.chapters = localChapters;
        this.pages = localPages;
        // parse receives this instance, so chapters and pages must already point to the new lists.
        this.chapterList = ParseNodeUtil.parse(this);
    }

    public BookInfo getBook() {
        return this.book;
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    public List<CatalogChapter> getChapters() {
        return this.chapters;
    }

    public void setChapters(List<CatalogChapter> chapters) {
        this.chapters = chapters;
    }

    public List<TreeNode<CatalogPage>> getChapterList() {
        return this.chapterList;
    }

    public List<CatalogPage> getPages() {
        return this.pages;
    }

    public void setPages(List<CatalogPage> pages) {
        this.pages = pages;
    }

    /**
     * Page numbers are 0-based positions in the flat list, so three pages get 0, 1 and 2. Only
     * root chapters are walked here; setPageNo recurses into nested ones.
     */
    private void initPageNo() {
        int i;
        for (i = 0; i < this.localPages.size(); i++) {
            this.localPages.get(i).setPageNo(i);
        }
        for (i = 0; i < this.localChapters.size(); i++) {
            CatalogChapter cInfo = this.localChapters.get(i);
            if (cInfo.obj.isChapter()) {
                setPageNo(cInfo);
            }
        }
    }

    /**
     * A chapter takes the page number of getNextPage's result; when that is null its number is
     * left as it was. Children are handled after the parent, depth first.
     */
    private void setPageNo(CatalogChapter cInfo) {
        CatalogChapter p = cInfo.getNextPage();
        if (p != null) {
            cInfo.setPageNo(p.getPageNo());
        }
        for (CatalogPage page : cInfo.pages) {
            if (page.obj.isChapter()) {
                setPageNo((CatalogChapter) page);
            }
        }
    }

    private void sortCoverList() {
        for (ChapterInfo tcInfo : this.treeChapters) {
            this.tempChapters.add(new CatalogChapter(tcInfo));
        }
        // Subtracting order numbers sorts ascending, and rows with equal order numbers keep their
        // input order because Collections.sort is stable.
        Collections.sort(this.tempChapters, new Comparator<CatalogChapter>() {
            public int compare(CatalogChapter lhs, CatalogChapter rhs) {
                return lhs.obj.getOrderNo() - rhs.obj.getOrderNo();
            }
        });
    }

    private void initChapters() {
        for (CatalogChapter tCInfo : this.tempChapters) {
            // Only rows that are both root nodes and chapters start a tree. A row whose pid never
            // matches a reachable chapter is neither attached nor listed as a page.
            if (tCInfo.obj.isRootNode() && tCInfo.obj.isChapter()) {
                this.localChapters.add(tCInfo);
                initChapterPages(tCInfo, 0);
                // The root is added after its children were collected, so it comes after them in
                // the flat list.
                if (tCInfo.obj.isPage() || tCInfo.obj.isWelcome()) {
                    addToPages(tCInfo);
                }
            }
        }
    }

    /**
     * Each call scans the whole sorted pool for rows whose pid equals this chapter's id, so
     * children attach in order-number order.
     */
    private void initChapterPages(CatalogChapter tCInfo, int deep) {
        for (CatalogChapter cInfo : this.tempChapters) {
            if (tCInfo.obj.getId().equals(cInfo.obj.getPid())) {
                tCInfo.pages.add(cInfo);
                cInfo.setpPage(tCInfo);
                if (cInfo.obj.isPage() || cInfo.obj.isWelcome()) {
                    addToPages(cInfo);
                }
                if (cInfo.obj.isTask()) {
                    tCInfo.tasks.add(cInfo);
                }
                if (cInfo.obj.isChapter()) {
                    // Nesting is followed through deep 10. A chapter met at that depth is still
                    // attached to its parent, but its own children are not collected, and a
                    // warning is logged.
                    if (deep < 10) {
                        initChapterPages(cInfo, deep + 1);
                    } else {
                        Logger.warn("ldx chapters too deep ........");
                    }
                }
            }
        }
        // Links each task to the sibling rows whose taskId equals the task's id. Only children of
        // the same chapter are matched.
        for (CatalogChapter task : tCInfo.tasks) {
            for (CatalogChapter page : tCInfo.pages) {
                if (task.obj.getId().equals(page.obj.getTaskId())) {
                    task.pages.add(page);
                }
            }
        }
        // A chapter with no children is itself listed as a page, so it still gets a page number.
        if (tCInfo.pages.size() == 0) {
            addToPages(tCInfo);
        }
    }

    /**
     * Rows for which isInLockChapter returns true stay out of the flat list and get no page number
     * from initPageNo.
     */
    void addToPages(CatalogChapter c) {
        if (!c.isInLockChapter()) {
            this.localPages.add(c);
        }
    }

    public List<ChapterInfo> getTreeChapters() {
        return this.treeChapters;
    }

    public String getJsonBookInfo() {
        return this.jsonBookInfo;
    }

    public void setJsonBookInfo(String jsonBookInfo) {
        this.jsonBookInfo = jsonBookInfo;
    }

    /**
     * Returns {start, end} for the node whose id matches. start is its page number, and end is its
     * end page's number, or the page count when getEndPage is null. A null, empty or unknown id
     * gives the whole book, e.g. {0, 40} for 40 pages.
     */
    public int[] getPageRange(String chapterId) {
        int start = 0;
        int end = this.pages.size();
        for (int i = 0; i < this.chapterList.size() && !StringUtil.isEmptyOrNull(chapterId); i++) {
            TreeNode<CatalogPage> t = this.chapterList.get(i);
            if (t.obj != null && chapterId.equals(t.obj.obj.getId())) {
                start = t.obj.getPageNo();
                // The cast expects matching nodes to hold CatalogChapter objects.
                CatalogChapter endPage = ((CatalogChapter) t.obj).getEndPage();
                if (endPage == null) {
                    end = this.pages.size();
                } else {
                    end = endPage.getPageNo();
                }
                return new int[]{start, end};
            }
        }
        return new int[]{start, end};
    }

    /**
     * Returns the file size only for a matching node whose row isContent. Otherwise, including for
     * a null or empty id, it returns 0.
     */
    public int getChapterSize(String chapterId) {
        for (int i = 0; i < this.chapterList.size() && !StringUtil.isEmptyOrNull(chapterId); i++) {
            TreeNode<CatalogPage> t = this.chapterList.get(i);
            if (t.obj != null && chapterId.equals(t.obj.obj.getId()) && t.obj.obj.isContent()) {
                return t.obj.obj.getFilesize();
            }
        }
        return 0;
    }
}
