package com.up366.logic.flipbook.logic.gjsbook;

/**
 * A row of the collapsible chapter list. ParseNodeUtil links the rows: the previous and next
 * sibling, and the next row in list order.
 */
public class TreeNode<T> {
    public T obj;
    public TreeNode<T> parent;
    public int deep;
    public boolean hasSub;
    public boolean isExpand;
    public boolean isHead;
    public boolean isEnd;
    TreeNode<T> lastSame;
    TreeNode<T> nextSame;
    TreeNode<T> next;
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Shown when every ancestor is expanded.
     */
    public boolean isVisible() {
        for (TreeNode<T> p = parent; p != null; p = p.parent) {
            if (!p.isExpand) {
                return false;
            }
        }
        return true;
    }

    public TreeNode<T> lastSameLevelNode() {
        return lastSame;
    }

    public TreeNode<T> nextSameLevelNode() {
        return nextSame;
    }

    public TreeNode<T> nextVisibleNode() {
        for (TreeNode<T> n = next; n != null; n = n.next) {
            if (n.isVisible()) {
                return n;
            }
        }
        return null;
    }
}
