/*
 * Shows a book's score ranking for a course. onCreate injects the views, reads the course and book
 * ids from the intent, builds the list inside a pull-to-refresh layout, and then asks the course
 * book service for the ranking. Each response turns the score entries into the record type the
 * rank adapter expects and replaces the adapter's data. Pulling down repeats the same request, and
 * the progress dialog shown during setup is closed by the first response, whether it succeeds or
 * fails.
 */
package com.up366.mobile.course.detail.countteacher.orderlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlMyLabRecord;
import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.is_course_count_book_order_list)
public class OrderListCourseBookActivity extends BaseFragmentActivity {

    @ViewInject(R.id.titleBar)
    private FrameLayout titleBar;
    @ViewInject(R.id.iscbc_title_back)
    private ImageView titleBack;
    @ViewInject(R.id.iscbc_title_text)
    private TextView titleText;
    private CourseBookListOrderAdapter adapter;
    @ViewInject(R.id.iscbc_pull_layout)
    private PullRefreshLayout pullLayout;
    @ViewInject(R.id.iscbc_refresh_list)
    private RecyclerView refreshList;

    private List<UrlMyLabRecord> datas = new ArrayList<>();
    int page = 0;

    private int courseId;
    private String bookId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // initData runs before initView, so the initViewData call inside it finds no adapter yet
        // and returns at once; the real first load is the call after initView.
        initData();
        initView();
        initViewData();
    }

    private void initViewData() {
        // Without an adapter there is nowhere to put results, and without a book id there is
        // nothing to ask for.
        if (adapter == null || bookId == null) return;

        ContextMgr.getService(ICourseBookMgr.class).getBookScoreOrderList("getBookScoreOrderList", courseId, bookId, new CommonCallBack<List<UrlCountScoreOrderInfo>>() {
            @Override
            public void onResult(int code, String info, List<UrlCountScoreOrderInfo> result) {
                // The refresh indicator and the progress dialog are closed on every response, so
                // neither stays on screen after an error.
                RefreshViewUtil.complete(pullLayout);
                dismissProgressDialog();

                if (code == 0) {
                    RefreshViewUtil.updateRefreshTimeByLabelName("OrderListCourseBookActivity");
                    List<UrlMyLabRecord> list = new ArrayList<>();
                    for (UrlCountScoreOrderInfo scoreInfo : result) {
                        UrlMyLabRecord record = new UrlMyLabRecord();
                        record.setRealname(scoreInfo.getRealname());
                        // The score is cast to int, which drops any fraction, so 87.9 becomes 87.
                        record.setGet((int)scoreInfo.getScore());
                        record.setRank(scoreInfo.getOrder());
                        record.setHeadPhoto(scoreInfo.getHeadImage());
                        list.add(record);
                    }
                    // The whole list is replaced each time, so a refresh never appends duplicate
                    // rows.
                    adapter.setDatas(list);
                } else {
                    // On failure the current rows stay and the server's message is added to the
                    // toast.
                    showToastMessage("刷新失败：" + info);
                }
            }
        });
    }

    private void initView() {
        // Closed again in the response callback of initViewData.
        showProgressDialog();
        adapter = new CourseBookListOrderAdapter(this);
        adapter.setPage(page);
        adapter.setDatas(datas);
        refreshList.setLayoutManager(new LinearLayoutManager(this));
        RecycleViewDivider divider = new RecycleViewDivider(this).height(1).color(0xffdddddd);
        refreshList.addItemDecoration(divider);
        refreshList.setAdapter(adapter);

        // The label name keys the stored last-refresh time and matches the name updated in the
        // success branch.
        RefreshViewUtil.initRefreshView("OrderListCourseBookActivity", pullLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                initViewData();
            }
        });

        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<UrlMyLabRecord>() {
            @Override
            public void onClick(View v, UrlMyLabRecord data, int position) {
            }
        });
    }

    private void initData() {
        // A missing courseId falls back to 0; a missing bookId stays null and stops initViewData
        // from loading.
        courseId = getIntent().getIntExtra("courseId", 0);
        bookId = getIntent().getStringExtra("bookId");
        initViewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start and resume calls pair with the end and pause calls in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @OnClick(value = {R.id.iscbc_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscbc_title_back:
                finish();
                break;
        }
    }
}
