/*
 * Flattens a book's chapter tree into the row list for a collapsible catalog. parse seeds the
 * header row, and addLevel walks the chapters depth first, making one TreeNode per chapter and
 * linking siblings. endPage finds each chapter's successor in the book's flat page list. Once all
 * rows exist, parse chains next pointers in list order.
 */
package com.up366.logic.flipbook.logic.gjsbook;

import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the catalog tree into list rows: a header row (deep -2, no object), then the chapters
 * depth first. Also gives each chapter the first page after it.
 */
class ParseNodeUtil {

    static List<TreeNode<CatalogPage>> parse(TreeBookChapter bookChapter) {
        List<TreeNode<CatalogPage>> list = new ArrayList<>();
        TreeNode<CatalogPage> head = new TreeNode<>();
        head.deep = -2;
        list.add(head);
        addLevel(list, bookChapter.getChapters(), null, 0, bookChapter.getPages());
        // The last row keeps next null, which ends the walk in TreeNode.nextVisibleNode.
        for (int i = 0; i + 1 < list.size(); i++) {
            list.get(i).next = list.get(i + 1);
        }
        return list;
    }

    private static void addLevel(List<TreeNode<CatalogPage>> list, List<CatalogChapter> chapters,
                                 TreeNode<CatalogPage> parent, int deep, List<CatalogPage> pages) {
        TreeNode<CatalogPage> last = null;
        for (CatalogChapter c : chapters) {
            // Pages and tasks get no row, and their children are not visited.
            if (!c.obj.isChapter()) {
                continue;
            }
            c.setEndPage(endPage(c, pages));
            TreeNode<CatalogPage> node = new TreeNode<>();
            node.obj = c;
            node.parent = parent;
            node.deep = deep;
            // Only kept rows update last, so the first chapter at a level is the head even when
            // non-chapters come before it.
            node.isHead = last == null;
            node.lastSame = last;
            if (last != null) {
                last.nextSame = node;
                last.isEnd = false;
            }
            node.isEnd = true;
            list.add(node);
            int size = list.size();
            addLevel(list, c.pages, node, deep + 1, pages);
            // True only if the recursion added at least one chapter row below this one.
            node.hasSub = list.size() > size;
            last = node;
        }
    }

    /**
     * Takes the last index whose entry, or an ancestor on its pPage chain, is c, and returns the
     * next entry. Example: pages [A, B, C] with c above B gives end 1, so C is returned; with c
     * above C, or with c never found, the result is null.
     */
    private static CatalogChapter endPage(CatalogChapter c, List<CatalogPage> pages) {
        int end = -1;
        for (int i = 0; i < pages.size(); i++) {
            for (CatalogPage p = pages.get(i); p != null; p = p.getpPage()) {
                if (p == c) {
                    end = i;
                }
            }
        }
        return end >= 0 && end + 1 < pages.size() ? (CatalogChapter) pages.get(end + 1) : null;
    }
}
