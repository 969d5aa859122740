/*
 * Shows one course's questions in a pull-to-refresh RecyclerView, filtered by dataType. Pulling or
 * a publish, close or delete event calls loadCourseQuestionFromWeb; the list is redrawn only when
 * a CourseQuestionRefresh event with a matching status arrives, which rereads the database off the
 * UI thread and feeds the adapter. onCreate runs initData before the view exists, because initView
 * and refreshData need courseInfo and questionMgr. Event bus registration spans onCreate to
 * onDestroy.
 */
package com.up366.mobile.course.detail.question.quelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.utils.DPUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CoursePublishQuestionEvent;
import com.up366.logic.common.event_bus.CourseQuestionCloseEvent;
import com.up366.logic.common.event_bus.CourseQuestionDeleteEvent;
import com.up366.logic.common.event_bus.CourseQuestionRefresh;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseQuestion;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.question.detail.QueShowActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表查询
 */
public class CourseQuestionListFragment extends BaseFragment {

    @ViewInject(R.id.is_course_que_fragment_pull_refresh_list)
    private RecyclerView listView;
    @ViewInject(R.id.is_course_que_fragment_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Built by QuestionListAadpter.setDatas, whose list always ends with a footer item of viewType
     * 2.
     */
    private QuestionListAadpter adapter;
    /**
     * Passed to both the web load and the database query, and compared with each refresh event's
     * status; -1 makes initViewData do nothing.
     */
    private int dataType = 0;
    /**
     * Last list read from the database; its size sets the page number in pullUp, which also copes
     * with it being null.
     */
    private List<CourseQuestion> questions;
    private CourseInfo courseInfo;
    private ICourseQuestionMgr questionMgr;
    private boolean isBottomShow = false;
    /**
     * Cleared after the first post, so UpdateCourseStatics is posted at most once per fragment
     * instance.
     */
    boolean isBottomFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        // Must run before onCreateView, since the refresh started from initView reads courseInfo
        // and questionMgr.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_que_list, null);
        // Fills listView and pullRefreshLayout from the layout; initView would fail on null views
        // without it.
        ViewUtils.inject(this, v);
        // initView starts a web load of page 1, then initViewData shows what the database already
        // holds.
        initView();
        initViewData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Ends any running refresh indicator whenever the fragment is hidden or shown again.
        RefreshViewUtil.complete(pullRefreshLayout, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initData() {
        // Read from the host activity's intent under "course"; refreshData, initViewData and the
        // click handler all call methods on it.
        courseInfo = (CourseInfo) getActivity().getIntent().getSerializableExtra("course");
        if (isBottomFirst) {
            EventBusUtils.post(new UpdateCourseStatics());
            isBottomFirst = false;
        }
        questions = new ArrayList<>();
        questionMgr = ContextMgr.getService(ICourseQuestionMgr.class);
        adapter = new QuestionListAadpter(getActivity());
    }

    /**
     * Sends the web request only; nothing is returned here, and the list changes later in the
     * CourseQuestionRefresh handler.
     */
    private void refreshData(int page) {
        CourseQuestion lastItemQue = null;
        // Takes the second-to-last item because the last is always the footer: three questions
        // plus footer gives size 4, so index 2, the third question. An empty list gives
        // [placeholder, footer], so the placeholder is sent; before any data is set, null is sent.
        if (adapter.getDatas().size() > 1) {
            lastItemQue = adapter.getDatas().get(adapter.getDatas().size() - 2);
        }
        questionMgr.loadCourseQuestionFromWeb(lastItemQue, page, courseInfo.getCourseId() + "", "", "", dataType, RefreshViewUtil.getLabelName("CourseQuestionListFragment"));
    }

    private void initView() {
        // Replaces the adapter made in initData, so each new view gets a fresh adapter.
        adapter = new QuestionListAadpter(getActivity());
        adapter.setItemId(R.id.que_list_item_ll);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new RecycleViewDivider(getActivity()).height(DPUtils.dp2px(1))
                .color(0xfff0f0f0));
        setOnItemClick2();
        initRefreshListView();
    }

    private void setOnItemClick2() {
        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<CourseQuestion>() {
            @Override
            public void onClick(View v, final CourseQuestion data, int position) {
                // Only real question rows (viewType 1) open the detail screen; the footer and the
                // empty placeholder ignore clicks.
                if (data.getViewType() == 1) {
                    // Empties the shared static selected-bitmap list before the detail screen
                    // starts.
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent(getActivity(), QueShowActivity.class);
                    intent.putExtra("discussId", data.getDiscussId());
                    intent.putExtra("courseName", courseInfo.getCourseName());
                    startActivity(intent);

                }
            }
        });
    }

    private void initRefreshListView() {
        RefreshViewUtil.initRefreshLayoutDownUp("CourseQuestionListFragment", pullRefreshLayout, adapter, null, new RefreshViewUtil.OnRefresh2() {
            @Override
            public void pullUp(String labelId) {
                // Pages hold ten questions: 20 loaded gives 20/10+1 = 3, and 25 loaded also gives
                // 3, so a partly filled page is requested again.
                int actQuestionListSize = questions == null ? 0 : questions.size();
                int page = 1;
                try {
                    page = actQuestionListSize / 10 + 1;
                } catch (Exception e) {
                }
                refreshData(page);
            }

            @Override
            public void pullDown(String labelId) {
                // Pulling down always reloads from the first page.
                refreshData(1);
            }
        });
        // Starts the first web load as soon as the view is built.
        refreshData(1);
    }

    private void initViewData() {
        if (dataType == -1 || questionMgr == null) {
            return;
        }
        // doInBackground reads the database; onPostExecute applies the result to the list and the
        // refresh layout.
        DbTask.handle(new DbTask.DBHandler<List<CourseQuestion>, Void>() {
            @Override
            protected List<CourseQuestion> doInBackground(Void... params) {
                return questionMgr.getCourseQuestionList(courseInfo.getCourseId() + "", dataType);
            }

            @Override
            protected void onPostExecute(List<CourseQuestion> courseQuestions) {
                super.onPostExecute(courseQuestions);
                // Replacing questions here keeps pullUp's page count in step with what is shown.
                questions = courseQuestions;
                if (adapter != null)
                    adapter.setDatas(questions);
                RefreshViewUtil.complete(pullRefreshLayout, questions);
            }
        });
    }

    //更新问答列表
    public void onEventMainThread(CourseQuestionRefresh e) {
        // Events for a different dataType are ignored, so fragments with other filters can share
        // this event.
        if (e.getStatus() == dataType) {
            // Stops the refresh indicator whether the load failed or succeeded.
            RefreshViewUtil.complete(pullRefreshLayout, e.getCode());
            if (ErrInfo.isError(e.getCode())) {
                showToastMessage("刷新失败！ " + e.getInfo());
            } else {
                // On success the new data is read back from the database, not taken from the
                // event.
                initViewData();
            }
        }
    }

    public void onEventMainThread(CoursePublishQuestionEvent e) {
        // Code 0 means success; after it the first page is loaded again.
        if (e.getCode() == 0) {
            showToastMessage("恭喜你，设置成功！");
            refreshData(1);
        } else {
            showToastMessage("设置失败");
        }
    }

    //关闭问答
    public void onEventMainThread(CourseQuestionCloseEvent e) {
        // Closes any open progress dialog first, whatever the result code.
        dismissProgressDialog();
        if (e.getCode() == 0) {
            refreshData(1);
        }
    }

    //删除问答
    public void onEventMainThread(CourseQuestionDeleteEvent e) {
        dismissProgressDialog();
        if (e.getCode() == 0) {
            showToastMessage("问题删除成功！");
            refreshData(1);
        } else {
            showToastMessage("问题删除失败");
        }
    }

    /**
     * Changes the filter and redraws from the database only; no web load is started.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        initViewData();
    }
}
