/*
 * Wires a PullRefreshLayout to pull-down refresh and to scroll-to-bottom loading. Per-user
 * preference keys (label plus the current UUID) hold the last refresh time in seconds, and a
 * matching "tip" key records whether the user has ever pulled. A ListFooter stored as the layout's
 * tag is the state shared between the init methods and the complete/setOver methods. Those methods
 * read it back with getTag, so one of the init methods must run first. Each pull goes through
 * initTip, which also arms a 10-second fallback that ends the refresh if no complete call arrives.
 */
package com.up366.mobile.common.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.up366.common.log.Logger;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.mobile.R;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.List;

/**
 * 删除动画,
 * 监听上下滑动
 */
public class RefreshViewUtil {

    public interface OnRefresh {
        void onRefresh(String labelName);
    }

    /**
     * The helpTip and noItemTip views are passed as null here, so the tip and the empty-text steps
     * are skipped.
     */
    public static void initRefreshView(String labelName, PullRefreshLayout pullToRefreshLayout, OnRefresh onRefresh) {
        initRefreshView(labelName, pullToRefreshLayout, null, null, onRefresh);
    }

    public static void initRefreshView(String labelName, PullRefreshLayout pullToRefreshLayout, TextView noItemTip, final OnRefresh onRefresh) {
        initRefreshView(labelName, pullToRefreshLayout, null, noItemTip, onRefresh);
    }

    /**
     * Keys are per user: for label "course" and UUID "u1" the key is "course" + "u1", and
     * appending "tip" gives the help-tip flag key.
     */
    public static String getLabelName(String labelName) {
        return labelName + AuthInfo.getUUID();
    }

    public static void initRefreshView(String labelName, final PullRefreshLayout pullToRefreshLayout,
                                       final ImageView helpTip, TextView noItemTip, final OnRefresh onRefresh) {
        // The layout is finished before a new tag is set, so this acts on a tag left by an earlier
        // init, if there is one. Because the only-pull-down flag is set, that footer's text is not
        // changed.
        completeOnlyPullDown(pullToRefreshLayout);
        int cCount = pullToRefreshLayout.getChildCount();
        for(int i = 0;i < cCount;i++){
            View view = pullToRefreshLayout.getChildAt(i);
            if(view instanceof RecyclerView) {
                ((RecyclerView)view).setItemAnimator(new DefaultItemAnimator() {
                    @Override
                    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
                        boolean result = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
                        ViewCompat.setAlpha(newHolder.itemView, 1);
                        return result;
                    }
                });
                // Only the first RecyclerView child gets the animator.
                break;
            }
        }

        final String tag = getLabelName(labelName);
        final String helpTipTag = tag + "tip";
        if(helpTip != null) {
            // Flag value 0 means the user has never pulled; initTip writes 1, so the tip is shown
            // until the first pull.
            if(PreferenceUtils.getInt(helpTipTag,0) == 0){
                helpTip.setVisibility(View.VISIBLE);
                helpTip.setImageResource(R.drawable.shuaxin);
            }else {
                helpTip.setVisibility(View.GONE);
            }
        }

        // A stored time of 0 (nothing saved yet) shows the never-refreshed text instead of a
        // formatted date.
        int lastRefreshTime = PreferenceUtils.getInt(tag, 0);
        String label = TimeUtils.getDateTimeStringInSeconds(lastRefreshTime);
        if(lastRefreshTime == 0){
            label = "从未刷新过!";
        }
        pullToRefreshLayout.getRefreshView().setRefreshTime(label);
        // This footer has neither a context nor an adapter, so its view-updating methods find no
        // views and only its flags matter.
        final ListFooter listFooter = new ListFooter(pullToRefreshLayout);
        pullToRefreshLayout.setTag(listFooter);
        pullToRefreshLayout.setOnPullDownListener(new PullRefreshLayout.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets the 10-second fallback in initTip end this pull if the
                // caller never calls complete.
                listFooter.hasComplate = false;
                // The key is built again on each pull, so it uses the UUID of the user at pull
                // time rather than at init time.
                if(initTip(helpTip, helpTipTag, getLabelName(labelName), pullToRefreshLayout)) {
                    onRefresh.onRefresh(getLabelName(labelName));
                }
            }
        });

        // After 5 seconds the empty-state text is set, whatever the load state is at that moment.
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                if(noItemTip != null) {
                    noItemTip.setText("暂无内容");
                }
            }
        }, 5000L);
    }

    public interface OnRefresh2 {
        void pullDown(String labelName);
        void pullUp(String labelName);
    }

    /**
     * The context is cast to Activity inside ListFooter to inflate the footer, so it must be an
     * Activity.
     */
    public static void initRefreshLayoutDownUp(final String labelName, final Context context, final PullRefreshLayout pullToRefreshLayout,
                                               final ListView listView, final View helpTip, final OnRefresh2 onRefresh) {
        final String tag = labelName + AuthInfo.getUUID();
        final String helpTipTag = tag + "tip";
        if(helpTip != null) {
            if(PreferenceUtils.getInt(helpTipTag, 0) == 0){
                helpTip.setVisibility(View.VISIBLE);
            }else {
                helpTip.setVisibility(View.GONE);
            }
        }
        int lastRefreshTime = PreferenceUtils.getInt(tag, 0);
        String label = TimeUtils.getDateTimeStringInSeconds(lastRefreshTime);
        if(lastRefreshTime == 0){
            label = " 从未刷新过!";
        }
        pullToRefreshLayout.getRefreshView().setRefreshTime(label);

        pullToRefreshLayout.setOnPullDownListener(new PullRefreshLayout.OnPullDownListener() {
            @Override
            public void onRefresh() {
                ((ListFooter)pullToRefreshLayout.getTag()).hasComplate = false;
                if (initTip(helpTip, helpTipTag, tag, pullToRefreshLayout)) {
                    onRefresh.pullDown(tag);//下拉刷新
                }
            }
        });

        final ListFooter listFooter = new ListFooter(context, pullToRefreshLayout);
        pullToRefreshLayout.setTag(listFooter);
        listView.addFooterView(listFooter.footer);

        pullToRefreshLayout.setOnScrollBottomListener(new PullRefreshLayout.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // Every bottom scroll shows the loading state and calls pullUp; this ListView
                // variant does not check endPage.
                listFooter.setView();
                onRefresh.pullUp(tag);//上拉加载
            }
        });
    }


    /**
     * Returns true only when the network is connected; the caller starts its refresh callback only
     * in that case. The pull counts as the first use, so the tip flag is set to 1 and the tip is
     * hidden.
     */
    private static boolean initTip(View helpTip, String helpTipTag, String tag, PullRefreshLayout pullToRefreshLayout) {
        boolean result = false;
        if(helpTip != null) {
            PreferenceUtils.putInt(helpTipTag,1);
            helpTip.setVisibility(View.GONE);
        }
        int lastRefreshTime = PreferenceUtils.getInt(tag, 0);
        String label = TimeUtils.getDateTimeStringInSeconds(lastRefreshTime);
        if(lastRefreshTime == 0){
            label = "从未刷新过!";
        }
        pullToRefreshLayout.getRefreshView().setRefreshTime(label);
        if(!NetworkStatus.isConnected()) {
            ToastUtils.showToastMessage("请联网...");
            // Offline pulls are ended at once, and the footer is switched to its end-of-list look.
            complete(pullToRefreshLayout, true, false);
        }else {
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    // Ten seconds later the refresh is ended only if no complete call has set
                    // hasComplate in the meantime.
                    if(pullToRefreshLayout.getTag() != null && !((ListFooter)pullToRefreshLayout.getTag()).hasComplate) {
                        complete(pullToRefreshLayout, true, false);
                    }
                }
            }, 10000L);
            result = true;
        }
        return result;
    }

    /**
     * Ends the refresh and marks the footer complete without changing the footer's text.
     */
    public static void completeOnlyPullDown(PullRefreshLayout pullToRefreshLayout) {
        complete(pullToRefreshLayout, false, true);
    }

    public static void complete(PullRefreshLayout pullToRefreshLayout) {
        complete(pullToRefreshLayout, false, false);
    }

    /**
     * Ends the refresh, then applies the result code to the footer through setOver.
     */
    public static void complete(PullRefreshLayout pullToRefreshLayout, int code) {
        pullToRefreshLayout.complete();
        setOver(pullToRefreshLayout, code);
    }

    public static void complete(PullRefreshLayout pullToRefreshLayout, boolean isBottomShow,
                                boolean isOnlyPullDown) {
        if (null != pullToRefreshLayout) {
            // Unless only the pull-down part is being finished, the footer is set to its
            // end-of-list view.
            if (!isOnlyPullDown && pullToRefreshLayout.getTag() != null) {
                (((ListFooter)pullToRefreshLayout.getTag())).setDownView();
            }
            if(pullToRefreshLayout.getTag() != null) {
                (((ListFooter)pullToRefreshLayout.getTag())).hasComplate = true;
            }
            pullToRefreshLayout.complete();
        }
    }

    static class ListFooter {
        /**
         * hasComplate records whether the latest pull has been completed. endPage is set only by
         * setOver with code 100, and it stops the RecyclerView variant from calling pullUp.
         */
        private boolean hasComplate = false;
        private boolean endPage = false;
        /**
         * isShowFooterView is set by complete(layout, list); while it is false the footer's
         * progress bar and text stay hidden. code keeps the last setOver code so complete(layout,
         * list) can apply it again.
         */
        public boolean isShowFooterView = false;
        public int code = 0;
        View footer;
        ProgressBar footProgressBar;
        TextView footTextView;
        PullRefreshLayout pullToRefreshLayout;

        public ListFooter(Context context, PullRefreshLayout pullToRefreshLayout) {
            // A null context leaves all footer views null, and every footer update then does
            // nothing.
            if (context != null) {
                footer = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.listview_footerview, null);
                footProgressBar = (ProgressBar) footer
                        .findViewById(R.id.listview_footview_progressBar);
                footTextView = (TextView) footer.findViewById(R.id.listview_footview_textview);
                this.pullToRefreshLayout = pullToRefreshLayout;
            }
        }

        private RecyclerCommonAdpter adapter;
        public ListFooter(RecyclerCommonAdpter adapter, PullRefreshLayout pullToRefreshLayout) {
            this.adapter = adapter;
            this.pullToRefreshLayout = pullToRefreshLayout;
            // The adapter inflates the footer from this layout id. The views are looked up later
            // in initAdapterView because the adapter's footer view may not exist yet.
            adapter.footerLayoutId = R.layout.listview_footerview;
        }

        public ListFooter(PullRefreshLayout pullToRefreshLayout) {
            this.pullToRefreshLayout = pullToRefreshLayout;
        }

        public void setView() {
            initAdapterView();
            if (footTextView != null) {
                footTextView.setText("加载中...");
                footProgressBar.setVisibility(View.VISIBLE);
            }
        }

        public void setDownView() {
            initAdapterView();
            if (footTextView != null && footProgressBar != null) {
                footTextView.setText("到底了");
                footProgressBar.setVisibility(View.GONE);
            }
        }

        private void initAdapterView() {
            // Views are looked up only while one is still missing and the adapter already has its
            // footer view, so once found they are not searched for again.
            if((footTextView == null || footProgressBar == null)
                    && adapter != null && adapter.getFooterView() != null) {
                footer = adapter.getFooterView();
                footProgressBar = (ProgressBar) adapter.getFooterView()
                        .findViewById(R.id.listview_footview_progressBar);
                footTextView = (TextView) adapter.getFooterView().findViewById(R.id.listview_footview_textview);
            }
        }
    }

    public static void updateRefreshTimeByLabelName(String labelName) {
        updateRefreshTimeByLabel(getLabelName(labelName));
    }

    public static void updateRefreshTimeByLabel(String label) {
        // The current time in seconds is stored under the key; the next init or pull shows it as
        // the last refresh time.
        PreferenceUtils.putInt(label,TimeUtils.getCurrentTimeInSeconds());
    }

    public static void initRefreshLayoutDownUp(final String labelName,  final PullRefreshLayout pullToRefreshLayout,
                                               final RecyclerCommonAdpter adapter, final View helpTip, final OnRefresh2 onRefresh) {
        final String tag = labelName + AuthInfo.getUUID();

        int cCount = pullToRefreshLayout.getChildCount();
        for(int i = 0;i < cCount;i++){
            View view = pullToRefreshLayout.getChildAt(i);
            if(view instanceof RecyclerView) {
                ((RecyclerView)view).setItemAnimator(new DefaultItemAnimator() {
                    @Override
                    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
                        boolean result = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
                        ViewCompat.setAlpha(newHolder.itemView, 1);
                        return result;
                    }
                });
                break;
            }
        }
        // This gives the same value as tag + "tip".
        final String helpTipTag = getLabelName(labelName) + "tip";
        if(helpTip != null) {
            if(PreferenceUtils.getInt(helpTipTag,0) == 0){
                helpTip.setVisibility(View.VISIBLE);
            }else {
                helpTip.setVisibility(View.GONE);
            }
        }

        int lastRefreshTime = PreferenceUtils.getInt(tag, 0);
        String label = TimeUtils.getDateTimeStringInSeconds(lastRefreshTime);
        if(lastRefreshTime == 0){
            label = " 从未刷新过!";
        }
        pullToRefreshLayout.getRefreshView().setRefreshTime(label);

        pullToRefreshLayout.setOnPullDownListener(new PullRefreshLayout.OnPullDownListener() {
            @Override
            public void onRefresh() {
                ((ListFooter)pullToRefreshLayout.getTag()).hasComplate = false;
                if (initTip(helpTip, helpTipTag, tag, pullToRefreshLayout)) {
                    onRefresh.pullDown(tag);//下拉刷新
                }
            }
        });

        final ListFooter listFooter = new ListFooter(adapter, pullToRefreshLayout);
        pullToRefreshLayout.setTag(listFooter);

        pullToRefreshLayout.setOnScrollBottomListener(new PullRefreshLayout.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                Logger.debug("onScrollBottom endPage : " + listFooter.endPage);
                listFooter.setView();
                // Nothing happens, not even pullUp, until the adapter's footer views have been
                // found.
                if(listFooter.footTextView != null){
                    // When endPage is false, the next page is requested and the loading state
                    // shown. When it is true, the end-of-list text is shown and pullUp is not
                    // called.
                    if(!listFooter.endPage) {
                        onRefresh.pullUp(tag);                       //上拉加载
                        ViewUtil.visible(listFooter.footProgressBar,listFooter.footTextView);
                        listFooter.footTextView.setText("加载中...");
                    }else{
                        ViewUtil.visible(listFooter.footTextView);
                        ViewUtil.gone(listFooter.footProgressBar);
                        listFooter.footTextView.setText("到底了");
                    }
                    // A short list hides both footer views, even after the branch above has made
                    // them visible.
                    if(!listFooter.isShowFooterView){
                        ViewUtil.gone(listFooter.footProgressBar, listFooter.footTextView);
                    }
                }
            }
        });
    }

    /**
     * The tag must be a ListFooter, otherwise the cast or field access fails. Code 100 marks the
     * last page, 0 shows loading again, and any other code shows the load-failed text; only 100
     * sets endPage. For example, setOver(layout, 100) followed by a bottom scroll shows the
     * end-of-list text without calling pullUp.
     */
    public static void setOver(PullRefreshLayout pullRefreshLayout, int code){
        Logger.debug("complete code : " + code);
        ListFooter listFooter = (ListFooter) pullRefreshLayout.getTag();
        listFooter.code = code;
        listFooter.setView();
        if(listFooter.footTextView != null){
            if(100 == code){
                listFooter.endPage = true;
                listFooter.footTextView.setText("到底了");
                ViewUtil.visible(listFooter.footTextView);
                ViewUtil.gone(listFooter.footProgressBar);
            }else if(code == 0){
                ViewUtil.visible(listFooter.footProgressBar,listFooter.footTextView);
                listFooter.footTextView.setText("加载中...");
                listFooter.endPage = false;
            }else{
                listFooter.endPage = false;
                listFooter.footTextView.setText("加载失败");
                ViewUtil.visible(listFooter.footTextView);
                ViewUtil.gone(listFooter.footProgressBar);
            }

            if(!listFooter.isShowFooterView){
                ViewUtil.gone(listFooter.footProgressBar,listFooter.footTextView);
            }
        }
    }

    /**
     * Shows the footer only for lists of 10 or more items: a list of 10 shows it, while 9 items or
     * null hide it. The last stored code is then applied again, and the layout's own refresh is
     * not ended here.
     */
    public static void complete(PullRefreshLayout pullRefreshLayout, List<?> list) {
        ListFooter listFooter = (ListFooter) pullRefreshLayout.getTag();
        listFooter.initAdapterView();
        listFooter.isShowFooterView = (list != null && list.size() >= 10) ? true : false;
        setOver(pullRefreshLayout, listFooter.code);
    }
}
