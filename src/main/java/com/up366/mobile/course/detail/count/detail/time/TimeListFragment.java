/*
 * Shows one course and book's study-time list in a pull-to-refresh RecyclerView, under a header
 * line of progress, average score, study minutes and rank. setData stores the course and book ids.
 * onCreate and onCreateView both run initData, and initView then builds the adapter and starts the
 * first load. getDataFromWeb sends two independent requests: the count summary fills leadTip, and
 * the time list replaces the shared scoreList, which initViewData pushes to the adapter. The
 * refresh label joins the class name with courseId and bookId, so each course and book pair keeps
 * its own label.
 */
package com.up366.mobile.course.detail.count.detail.time;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.utils.DPUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;
import com.up366.logic.course.logic.detail.count.ICountMgr;
import com.up366.logic.course.logic.detail.count.UrlCountInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TimeListFragment extends BaseFragment {

    @ViewInject(R.id.iscdl_refresh_list)
    private RecyclerView listView;
    @ViewInject(R.id.iscdl_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.iscdl_tip)
    private View leadTip;
    @ViewInject(R.id.iscdl_load_tip)
    private View noItemTip;

    private TimeListAdapter adapter;
    private List<UrlBookTimeDetail> scoreList;
    private int courseId;
    private String bookId;

    private ICourseBookMgr courseBookMgr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_count_detail_list, null);
        ViewUtils.inject(this, v);
        // initData runs again here after onCreate, so a recreated view starts from a fresh empty
        // scoreList. It must come before initView, because initViewData reads scoreList and
        // getDataFromWeb uses courseBookMgr.
        initData();
        initView();
        return v;
    }

    /**
     * Ids set before the view exists are only stored; initView reads them when it builds the label
     * and sends the first requests.
     */
    public void setData(int courseId, String bookId) {
        this.courseId = courseId;
        this.bookId = bookId;
        // Another book chosen after the view exists loads at once.
        if (adapter != null) {
            getDataFromWeb(RefreshViewUtil.getLabelName("TimeListFragment" + courseId + bookId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @OnItemClick(R.id.iscdl_refresh_list)
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long
            id) {
    }

    /**
     * Pushes the shared scoreList to the adapter and shows the no-content tip only when the list
     * is empty.
     */
    private void initViewData() {
        adapter.setDatas(scoreList);
        if (scoreList.size() <= 0) {
            noItemTip.setVisibility(View.VISIBLE);
            ((TextView) noItemTip).setText("暂无内容");
        } else {
            noItemTip.setVisibility(View.GONE);
        }
    }

    private void initView() {
        adapter = new TimeListAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new RecycleViewDivider(getActivity()).height(DPUtils.dp2px
                (2)));
        listView.setAdapter(adapter);
        // This label is fixed when the view is built, but the refresh callback rebuilds it from
        // the current fields, so a later setData changes what a pull-down loads.
        final String label = "TimeListFragment" + courseId + bookId;
        RefreshViewUtil.initRefreshView(label, pullRefreshLayout, new RefreshViewUtil.OnRefresh()
        {
            @Override
            public void onRefresh(String labelId) {
                getDataFromWeb(RefreshViewUtil.getLabelName("TimeListFragment" + courseId + bookId));
            }
        });
        // scoreList is still empty here, so the empty tip shows until the first list result
        // arrives.
        initViewData();
        getDataFromWeb(RefreshViewUtil.getLabelName(label));
    }

    private void getDataFromWeb(String labelId) {
        showProgressDialog();
        // Only code 0 updates the header; a failure leaves leadTip as it was and shows no message.
        // Pattern {1,number,#} prints the score with no decimals, for example 87.6 as 88, and
        // study time is divided by 60 to print minutes.
        ContextMgr.getService(ICountMgr.class).getCountInfoFromWeb(courseId, bookId, new ICountMgr.CountInfoResult() {
            @Override
            public void onResult(int code, String info, UrlCountInfo countInfo) {
                if (code == 0) {
                    leadTip.setVisibility(View.VISIBLE);
                    ((TextView) leadTip).setText(MessageFormat.format("学习进度：{0}%  平均成绩：{1,number,#}  学习时长：{2}分钟  排名：第{3}名",
                            countInfo.getPercent(), countInfo.getScore(), countInfo.getStudyTime() / 60, countInfo.getRank()));
                }
            }
        });
        courseBookMgr.getLearnTimeList(labelId, courseId, bookId, new
                CommonCallBack<List<UrlBookTimeDetail>>() {
            @Override
            public void onResult(int code, String info, List<UrlBookTimeDetail> result) {
                // The list is cleared before the code is checked, so a failed load empties it and
                // shows the empty tip; the failure toast appears only while the fragment is
                // visible.
                scoreList.clear();
                // Only this list callback dismisses the progress dialog; the summary request never
                // does.
                dismissProgressDialog();
                if (code == 0) {
                    scoreList.addAll(result);
                } else {
                    if (isVisible()) {
                        showToastMessage("刷新失败！" + info);
                    }
                }
                initViewData();
                // Stops the pull-down indicator whether the load succeeded or failed.
                RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
            }
        });
    }

    private void initData() {
        courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        scoreList = new ArrayList<>();
    }
}
