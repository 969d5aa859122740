/*
 * Teacher statistics page for one book of a course. Five chart helpers wrap the injected chart
 * views, and a top-five list shows leading students and opens the full ranking. onCreate runs
 * initData, which shows a progress dialog and asks services to load the course's book and live
 * lists. onCreateView injects views, and initView builds the helpers and the list and calls
 * refreshWebData. refreshWebData does nothing until bookInfo is set and the fragment is attached;
 * setBookInfo sets it and refreshes. Each refresh sends three independent requests, and their
 * callbacks feed the charts and the top-five list.
 */
package com.up366.mobile.course.detail.countteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.book.urlmodel.CourseBookCountData;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlMyLabRecord;
import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;
import com.up366.logic.course.logic.detail.live.ICourseLiveMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.countteacher.chart.AVGProgressView;
import com.up366.mobile.course.detail.countteacher.chart.ChartAVGProgressHelper;
import com.up366.mobile.course.detail.countteacher.chart.ChartAVGScoreHelper;
import com.up366.mobile.course.detail.countteacher.chart.ChartCompletionRateHelper;
import com.up366.mobile.course.detail.countteacher.chart.ChartScoreAndCountHelper;
import com.up366.mobile.course.detail.countteacher.chart.ChartStudyTimeHelper;
import com.up366.mobile.course.detail.countteacher.orderlist.OrderListCourseBookActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TCourseCountBookFragment extends BaseCourseFragment {
    /**
     * Helpers are created in initView, each bound to one injected chart, and refreshWebData feeds
     * them request results through setDatas.
     */
    ChartStudyTimeHelper chartStudyTimeHelper;
    ChartAVGScoreHelper chartAVGScoreHelper;
    ChartAVGProgressHelper chartAVGProgressHelper;
    ChartCompletionRateHelper chartCompletionRateHelper;
    ChartScoreAndCountHelper chartScoreAndCountHelper;
    @ViewInject(R.id.is_course_count_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.course_over_progress)
    private BarChart chartCompletionRate;
    @ViewInject(R.id.score_and_count)
    private LineChart scoreAndCount;
    @ViewInject(R.id.score)
    private PieChart chartScore;
    @ViewInject(R.id.study_time_chart)
    private LineChart chartStudyTime;
    @ViewInject(R.id.pro)
    private AVGProgressView chartProgress;
    /**
     * Set only through setBookInfo; refreshWebData and both click handlers read its book id.
     */
    private BookInfo bookInfo;

    @ViewInject(R.id.top_five_list)
    private RecyclerView topList;
    private TopFiveAdapter topFiveAdapter;

    public TCourseCountBookFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.is_t_course_count_book, null);
        ViewUtils.inject(this, v);
        initView();
        return v;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化top5
     */
    private void initDataTopFiveList(List<UrlCountScoreOrderInfo> result) {
        // Converts score-order entries into lab records for the top-five adapter, using the
        // entry's order as the rank and a fixed time of 100 for every record.
        List<UrlMyLabRecord> list = new ArrayList<>();
        for (UrlCountScoreOrderInfo info : result) {
            UrlMyLabRecord record = new UrlMyLabRecord();
            record.setRealname(info.getRealname());
            record.setRank(info.getOrder());
            record.setTime(100);
            record.setHeadPhoto(info.getHeadImage());
            list.add(record);
        }
        // Every result is passed on; this method does not cut the list to five.
        topFiveAdapter.setDatas(list);
    }

    private void initView() {
        chartAVGProgressHelper = new ChartAVGProgressHelper(chartProgress);
        chartCompletionRateHelper = new ChartCompletionRateHelper(chartCompletionRate);
        chartScoreAndCountHelper = new ChartScoreAndCountHelper(scoreAndCount);
        chartAVGScoreHelper = new ChartAVGScoreHelper(chartScore);
        chartStudyTimeHelper = new ChartStudyTimeHelper(chartStudyTime);

        // The list and its adapter are set up before the first refresh so that initDataTopFiveList
        // has an adapter to fill.
        initTopFiveList();

        // The label is one fixed name for every book, unlike the per-book label in
        // TimeListFragment. The learn-time callback updates the refresh time under this same name.
        RefreshViewUtil.initRefreshView("TCourseCountBookFragment", pullRefreshLayout, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshWebData();
            }
        });
        refreshWebData();
    }

    private void initTopFiveList() {
        topFiveAdapter = new TopFiveAdapter(getActivity());
        topList.setLayoutManager(new FiveTopLayoutManager());
        topList.setAdapter(topFiveAdapter);
        // A click on any item opens the full ranking for the current course and book, the same
        // intent as the view-all button; the item's data and position are ignored.
        topFiveAdapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener() {
            @Override
            public void onClick(View v, Object data, int position) {
                Intent intent = new Intent(getActivity(), OrderListCourseBookActivity.class);
                intent.putExtra("courseId", getCourseId());
                intent.putExtra("bookId", bookInfo.getBookId());
                startActivity(intent);
            }
        });
    }

    /**
     * 通过数据变动刷新view
     */
    private void refreshWebData() {
        // Book info may arrive before or after attachment. Either setBookInfo or initView makes
        // the call that gets past this check.
        if (bookInfo == null || getActivity() == null) {
            return;
        }
        // 完成率和单元章节分数
        ContextMgr.getService(ICourseBookMgr.class).getChapterScoreProgressList(getCourseId(), bookInfo.getBookId(), new CommonCallBack<CourseBookCountData>() {
            @Override
            public void onResult(int code, String info, CourseBookCountData result) {
                if (code == 0) {
                    chartScoreAndCountHelper.setDatas(result);
                    chartCompletionRateHelper.setDatas(result);
                } else {
                    showToastMessage("刷新失败：" + info);
                }
            }
        });
        String label = "getBookScoreOrderList";
        // One score-order result drives the progress view, the score pie chart and the top-five
        // list.
        ContextMgr.getService(ICourseBookMgr.class).getBookScoreOrderList(label, getCourseId(), bookInfo.getBookId(), new CommonCallBack<List<UrlCountScoreOrderInfo>>() {
            @Override
            public void onResult(int code, String info, List<UrlCountScoreOrderInfo>
                    result) {
                if (code == 0) {
                    chartAVGProgressHelper.setDatas(result);
                    chartAVGScoreHelper.setDatas(result);
                    initDataTopFiveList(result);
                } else {
                    showToastMessage("刷新失败：" + info);
                }
            }
        });
        final String labelTime = "getLearnTimeList";
        ContextMgr.getService(ICourseBookMgr.class).getLearnTimeList(labelTime, getCourseId(), bookInfo.getBookId(), new CommonCallBack<List<UrlBookTimeDetail>>() {
            @Override
            public void onResult(int code, String info, List<UrlBookTimeDetail> result) {
                // Only this callback stops the pull-down and dismisses the dialog, whatever the
                // code, so both can end before the other two requests have returned.
                RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
                dismissProgressDialog();
                if (code == 0) {
                    // The refresh time is updated only on success, under the fixed label used in
                    // initView.
                    RefreshViewUtil.updateRefreshTimeByLabelName("TCourseCountBookFragment");
                    chartStudyTimeHelper.setDatas(result);
                } else {
                    showToastMessage("刷新失败：" + info);
                }
            }
        });
    }

    /**
     * Asks for the teacher or the student book list depending on UserInfo.isTeacher, both under
     * the CourseBookFragment label, then loads live sessions using the course id as a string. No
     * result is handled in this method.
     */
    private void loadBookData() {
        ICourseBookMgr service = ContextMgr.getService(ICourseBookMgr.class);
        if (UserInfo.isTeacher()) {
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookListOfTeacher
                    (RefreshViewUtil.getLabelName("CourseBookFragment"), getCourseId());
        } else {
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookList
                    (RefreshViewUtil.getLabelName("CourseBookFragment"), getCourseId());
        }
        ContextMgr.getService(ICourseLiveMgr.class).loadCourseLiveList("" + getCourseId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from onCreate. The dialog shown here is dismissed only by the learn-time callback in
     * refreshWebData.
     */
    public void initData() {
        showProgressDialog();
        loadBookData();
    }

    @OnClick({R.id.view_all})
    public void onClick(View v) {
        // The intent is built before the id is checked; view_all is the only id handled.
        Intent intent = new Intent(getActivity(), OrderListCourseBookActivity.class);
        intent.putExtra("courseId", getCourseId());
        intent.putExtra("bookId", bookInfo.getBookId());
        switch (v.getId()) {
            case R.id.view_all:
                startActivity(intent);
                break;
        }
    }

    /**
     * A refresh starts at once. If the fragment is not yet attached, the guard in refreshWebData
     * skips it, and initView's own call loads the data later.
     */
    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
        refreshWebData();
    }
}
