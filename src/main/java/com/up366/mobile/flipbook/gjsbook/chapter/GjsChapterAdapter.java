/*
 * Shows a book's chapter tree as a flat, collapsible RecyclerView list. It has one header row
 * hosting a chapter-head fragment, and chapter rows carrying indentation, an expand arrow, tree
 * connector lines and download, lock and update indicators. setDatas keeps the full node list in
 * realDatas and copies only visible nodes into the inherited datas list that the RecyclerView
 * shows. onItemClick flips a node's expansion and rebuilds that visible list from realDatas.
 * Download events received on the main thread update the matching chapter's state and redraw only
 * its row, while setBook supplies the book that the purchase check reads.
 */
package com.up366.mobile.flipbook.gjsbook.chapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.DPUtils;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.TreeNode;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.R;
import com.up366.mobile.market.views.BackGroudLineView;
import com.up366.mobile.market.views.LoadProgressView;

import java.util.ArrayList;
import java.util.List;

public class GjsChapterAdapter extends RecyclerCommonAdpter<TreeNode<CatalogPage>> {

    /**
     * Full tree in display order, collapsed nodes included; RecyclerView positions index the
     * inherited datas list, never this one.
     */
    private List<TreeNode<CatalogPage>> realDatas = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Per-level indent in pixels, converted once from 20dp; a node at depth 2 gets a 40dp left
     * margin on its arrow.
     */
    private int marginLeft;
    private BookInfo book;
    private boolean isMarket;
    /**
     * Single header fragment, created lazily by whichever runs first: the header holder's
     * constructor or getChapterHeadFragment.
     */
    private ChapterHeadFragment chapterHeadFragment;

    public GjsChapterAdapter(Context context) {
        super(context, R.layout.is_course_book_chapter_item);

        // The context must be a FragmentActivity, because the header holder adds a fragment
        // through its support fragment manager; any other Context fails this cast.
        this.activity = (FragmentActivity) context;
        // Inherited header layout; the holder built from it finds iscbc_head_layout and hosts the
        // chapter-head fragment.
        headerLayoutId = R.layout.iscbc_head_layout;

        marginLeft = DPUtils.dp2px(20);

        // Calls the base setDatas directly so the inherited list starts empty and non-null without
        // passing through this class's override.
        super.setDatas(new ArrayList<TreeNode<CatalogPage>>());
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        ChapterHolder holder;
        switch (viewType) {
            case 0:
                holder = new ChapterHolder(view);
                break;
            default:
                holder = new ChapterHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void setDatas(List<TreeNode<CatalogPage>> datas) {
        this.realDatas = datas;

        for (TreeNode<CatalogPage> ainfo : realDatas) {
            if (ainfo.deep == -2) {
                ainfo.setViewType(0);
            } else {
                ainfo.setViewType(1);
            }
        }

        // Same visibility filter as initDatas, so only nodes whose ancestors allow it reach the
        // screen.
        this.datas.clear();
        for (TreeNode<CatalogPage> node : realDatas) {
            if (node.isVisible()) {
                this.datas.add(node);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder viewHolder, TreeNode<CatalogPage> data, int position) {
        switch (data.getViewType()) {
            default:
                break;
            case 1:
                ChapterHolder holder = (ChapterHolder) viewHolder;
                TreeNode<CatalogPage> node = data;
                holder.name.setText(node.obj.obj.getName());

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.headFlag.getLayoutParams();
                // Indents only the arrow; the row content follows it within the LinearLayout.
                lp.setMargins(marginLeft * node.deep, 0, 0, 0);
                holder.headFlag.requestLayout();

                if (node.hasSub) {
                    holder.headFlag.setVisibility(View.VISIBLE);
                    // An expanded parent shows the arrow turned 180 degrees; leaves keep the
                    // arrow's space but hide it, so names stay aligned.
                    if (node.isExpand) {
                        holder.headFlag.setRotation(180);
                    } else {
                        holder.headFlag.setRotation(0);
                    }
                } else {
                    holder.headFlag.setVisibility(View.INVISIBLE);
                }

                // Resets and sets the download indicators first; the steps below may still hide
                // the cursor or reveal the lock.
                initDownState(holder, node.obj, position);

                // The cursor stays only for leaves that are non-content or fully downloaded
                // content (state 4); a locked leaf, or one inside a locked chapter, shows the lock
                // instead.
                if (node.hasSub) {
                    holder.cursor.setVisibility(View.GONE);
                } else if (node.obj.obj.isContent() && node.obj.obj.getDownState() != 4) {
                    holder.cursor.setVisibility(View.GONE);
                } else {
                    holder.cursor.setVisibility(View.VISIBLE);
                    ChapterInfo c = node.obj.obj;

                    if (c.isLock() || node.obj.isInLockChapter()) {
                        holder.cursor.setVisibility(View.GONE);
                        holder.lock.setVisibility(View.VISIBLE);
                    }
                }

                // A pending update hides the cursor even after download, leaving the update marker
                // set by initDownState.
                if (node.obj.obj.isContent() && node.obj.obj.isNeedUpdate()) {
                    ViewUtil.gone(holder.cursor);
                }

                // pic_line
                holder.bgLine.setHasSub(node.hasSub);
                // 0 means no adjacent sibling has children, 1 the previous one, 2 both, 3 the
                // next. For example, a middle node whose previous sibling has children and whose
                // next does not gets 1.
                int lineType = 0;
                if (node.deep == 0) {
                    lineType = 0;
                } else if (node.isEnd) {
                    TreeNode<CatalogPage> ls = node.lastSameLevelNode();
                    if (ls == null) {
                        lineType = 0;
                    } else if (ls.hasSub) {
                        lineType = 1;// last share it
                    }
                } else if (node.isHead) {
                    TreeNode<CatalogPage> ns = node.nextSameLevelNode();
                    if (ns == null) {
                        lineType = 0;
                    } else if (ns.hasSub) {
                        lineType = 3;// next share it
                    }
                } else {
                    TreeNode<CatalogPage> lsn = node.lastSameLevelNode();
                    TreeNode<CatalogPage> nsn = node.nextSameLevelNode();
                    if (lsn == null) {
                        lineType = 0; // no one share it
                    } else if (lsn.hasSub) {
                        if (nsn == null) {
                            lineType = 1; // last share it
                        } else if (nsn.hasSub) {
                            lineType = 2; // all share it
                        } else {
                            lineType = 1; // last share it
                        }
                    } else {
                        if (nsn == null) {
                            lineType = 0; // no one share it
                        } else if (nsn.hasSub) {
                            lineType = 3; // next share it
                        } else {
                            lineType = 0; // no one share it
                        }
                    }
                }

                // one bit per ancestor: set when the ancestor's next sibling has children
                int pl = 0;
                TreeNode<CatalogPage> temNode = node;
                while (true) {
                    temNode = temNode.parent;
                    if (temNode == null) {
                        break;
                    }

                    TreeNode<CatalogPage> pn = temNode.nextSameLevelNode();
                    // Shifting before each set bit means the parent, handled first, ends in the
                    // highest bit. With two ancestors where only the parent's next sibling has
                    // children, pl goes 1 then 2 (binary 10).
                    pl = pl << 1;
                    if (pn != null && pn.hasSub) {
                        pl = pl | 1;
                    }
                }

                // Depth the line below this row reaches: an expanded parent keeps its own depth,
                // otherwise the next visible row's depth; the last visible row stays 0.
                int bDeep = 0;
                if (node.nextVisibleNode() != null) {
                    if (node.hasSub && node.isExpand) {
                        bDeep = node.deep;
                    } else {
                        bDeep = node.nextVisibleNode().deep;
                    }
                }

                // All four values are set before invalidate so the redraw uses them together.
                holder.bgLine.setVlMode(pl);
                holder.bgLine.setLevel(node.deep);
                holder.bgLine.setbLevel(bDeep);
                holder.bgLine.setLineType(lineType);
                holder.bgLine.invalidate();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        TreeNode<CatalogPage> info = datas.get(position);
        return info.getViewType();
    }

    public void onItemClick(int position) {
        // Position indexes the visible list; leaf clicks do nothing, and toggling a parent
        // rebuilds the list so its descendants appear or vanish through isVisible.
        TreeNode node = datas.get(position);
        if (node.hasSub) {
            node.isExpand = !node.isExpand;
            initDatas();
        }
    }

    private void initDatas() {
        datas.clear();
        for (TreeNode<CatalogPage> node : realDatas) {
            if (node.isVisible()) {
                datas.add(node);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Every indicator is hidden first because rows are recycled; non-content chapters end with
     * none shown. Unpurchased or locked content shows only the lock, whatever its download state.
     */
    private void initDownState(ChapterHolder holder, CatalogPage info, int position) {
        int downState = info.obj.getDownState();
        ViewUtil.invisible(holder.download_wait, holder.cursor, holder.downloadProgress, holder.tipPic, holder.lock, holder.update);

        if (info.obj.isContent()) {
            if (!BuyStateUtil.hasBuy(book, info.obj)) {
                holder.lock.setVisibility(View.VISIBLE);
            } else if (info.obj.isLock()) {
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                switch (downState) {
                    case -1:
                    case 0:
                        // States -1 and 0 both show the download tip.
                        holder.tipPic.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.download_wait.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        holder.downloadProgress.setProgress(info.obj.getDownPercent());
                        break;
                    case 3:
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        // The unzip percent is offset by 100 so it continues after the download
                        // range: 40% unzipped shows as 140. Reaching this state also clears the
                        // update flag.
                        holder.downloadProgress.setProgress(info.obj.getUnzipPercent() + 100);
                        info.obj.setNeedUpdate(false);
                        break;
                    case 4:
                        // Downloaded content shows the update marker only while an update is
                        // flagged.
                        if (info.obj.isNeedUpdate()) {
                            ViewUtil.visible(holder.update);
                        }
                        break;
                    default:
                        Logger.warn("unkonw download state...");
                        break;
                }
            }
        }
    }

    public void setIsMarket(boolean isMarket) {
        this.isMarket = isMarket;
    }

    class ChapterHolder extends BaseViewHolder<TreeNode<CatalogPage>> {

        @ViewInject(R.id.icbci_charpet_name)
        TextView name;
        @ViewInject(R.id.icbci_head_flag)
        ImageView headFlag;
        @ViewInject(R.id.icbci_bg_line)
        BackGroudLineView bgLine;
        @ViewInject(R.id.icbci_download_progress)
        LoadProgressView downloadProgress;
        @ViewInject(R.id.icbci_download_wait)
        TextView download_wait;
        @ViewInject(R.id.icbci_download_tip)
        ImageView tipPic;
        @ViewInject(R.id.icbci_cursor)
        View cursor;
        @ViewInject(R.id.icbci_lock)
        View lock;
        @ViewInject(R.id.iscbc_head_layout)
        FrameLayout headLayout;
        @ViewInject(R.id.icbci_update)
        View update;

        /**
         * headLayout is injected only when the inflated view has that id, so only the header row
         * adds the fragment; commitAllowingStateLoss lets the add go through even after the
         * activity has saved its state.
         */
        public ChapterHolder(View view) {
            super(view);

            if (headLayout != null) {
                if (chapterHeadFragment == null) {
                    chapterHeadFragment = new ChapterHeadFragment();
                }
                activity.getSupportFragmentManager().beginTransaction().add(
                        R.id.iscbc_head_layout, chapterHeadFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Passes the book and chapter tree to the header fragment and redraws every row, since lock
     * state depends on the book.
     */
    public void setBook(BookInfo flipbook, TreeBookChapter bookChapter) {
        this.book = flipbook;
        getChapterHeadFragment().setBook(flipbook, bookChapter);
        this.notifyDataSetChanged();
    }

    public void onEventMainThread(DownloadEvent event) {
        // Only downtype 2 events concern chapters here; a failure shows a toast, and its state is
        // still written to the chapter below.
        if (event.getDownloadInfo().getDowntype() != 2) {
            return;
        }

        if (event.getDownloadInfo().getState() == DownloadInfo.STAT_FAILED) {
            ToastUtils.showToastMessage(event.getDownloadInfo().getName() + "下载失败...");
        }

        DownloadInfo downInfo = event.getDownloadInfo();
        // All nodes are searched, collapsed ones included; the first one whose id matches the
        // download key is updated, and redrawn if it is in the visible list.
        for (int i = 0; i < realDatas.size(); i++) {
            TreeNode<CatalogPage> info = realDatas.get(i);
            CatalogPage cInfo = info.obj;
            if (cInfo == null || !cInfo.obj.isContent() || !downInfo.getKey().equals(cInfo.obj.getId())) {
                continue;
            }

            // Copies state, download percent and unzip percent so the next bind of this row
            // reflects them.
            cInfo.obj.setDownState(downInfo.getState());
            cInfo.obj.setDownPercent(downInfo.getDownPercent());
            cInfo.obj.setUnzipPercent(downInfo.getCompressPercent());

            // A match that is collapsed is updated without a redraw; it shows its new state once
            // it becomes visible.
            int pos = datas.indexOf(info);
            if (pos >= 0) {
                notifyItemChanged(pos);
            }
            return;
        }
    }

    public ChapterHeadFragment getChapterHeadFragment() {
        // Created on demand so setBook can reach the fragment even before the header row has been
        // bound.
        if (chapterHeadFragment == null) {
            chapterHeadFragment = new ChapterHeadFragment();
        }
        return chapterHeadFragment;
    }
}
