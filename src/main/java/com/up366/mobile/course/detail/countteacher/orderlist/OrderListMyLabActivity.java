/*
 * Shows one of five course rankings, chosen by the page extra, and opens a student's personal
 * statistics when a row is tapped. initData maps the page to a request type, a knowledge id and a
 * title, and initView sets up the list and pull-to-refresh. loadWebData asks the course book
 * service for the ranking; the response is kept in mylabData, and initViewData copies the list
 * that matches the page into the adapter. A static counter tracks live instances, and back
 * navigation depends on the counter kept by PersonalStatisticsActivity.
 */
package com.up366.mobile.course.detail.countteacher.orderlist;

import android.content.Intent;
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
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabData;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlMyLabRecord;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.course.detail.DetailCourseMainActivity;
import com.up366.mobile.course.detail.countteacher.MyLabAdapter;
import com.up366.mobile.course.detail.countteacher.personal.PersonalStatisticsActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.is_course_count_my_lab_order_list)
public class OrderListMyLabActivity extends BaseFragmentActivity {
    /**
     * Incremented in onCreate and decremented in onDestroy, so it counts how many instances of
     * this screen are alive.
     */
    public static int stack = 0;
    @ViewInject(R.id.titleBar)
    private FrameLayout titleBar;
    @ViewInject(R.id.iscbc_title_back)
    private ImageView titleBack;
    @ViewInject(R.id.iscbc_title_text)
    private TextView titleText;
    private MyLabAdapter adapter;
    @ViewInject(R.id.iscbc_pull_layout)
    private PullRefreshLayout pullLayout;
    @ViewInject(R.id.iscbc_refresh_list)
    private RecyclerView refreshList;

    private List<UrlMyLabRecord> datas = new ArrayList<>();
    int page = 0;

    private int courseId;
    private int type = 1;
    private String knowledgeId;
    private MyLabData mylabData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // initData must come after injection because it writes to the injected title text view.
        stack++;
        initData();
        initView();
        // This call has an effect only if a response has already stored mylabData; otherwise the
        // list is filled when a response arrives.
        initViewData();
    }

    private void initViewData() {
        if (mylabData != null) {
            // On success the progress dialog is dismissed once data has arrived.
            dismissProgressDialog();
            // Page 0 shows the total list, 1 grammar, 2 listening, 3 reading and 4 vocabulary; any
            // other page leaves the adapter's current list in place.
            switch (page) {
                case 0:
                    adapter.setDatas(mylabData.listTotal);
                    break;
                case 1:
                    adapter.setDatas(mylabData.listGrammarG);
                    break;
                case 2:
                    adapter.setDatas(mylabData.listListen);
                    break;
                case 3:
                    adapter.setDatas(mylabData.listReading);
                    break;
                case 4:
                    adapter.setDatas(mylabData.listVocabulary);
                    break;
            }
        }
    }

    private void initView() {
        adapter = new MyLabAdapter(this);
        adapter.setPage(page);
        // Starts with an empty list, so the adapter has data to show before the first response.
        adapter.setDatas(datas);
        refreshList.setLayoutManager(new LinearLayoutManager(this));
        RecycleViewDivider divider = new RecycleViewDivider(this).height(1).color(0xffdddddd);
        refreshList.addItemDecoration(divider);
        refreshList.setAdapter(adapter);

        RefreshViewUtil.initRefreshView("OrderListMyLabActivity", pullLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                loadWebData();
            }
        });

        // Issues a request from initView as well; initData already issued one at its end, so
        // start-up sends two.
        loadWebData();

        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<UrlMyLabRecord>() {
            @Override
            public void onClick(View v, UrlMyLabRecord data, int position) {
                Intent intent = new Intent(OrderListMyLabActivity.this, PersonalStatisticsActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("uid", data.getUid());
                // The current page is passed on as comeInPage along with the course and the tapped
                // record's uid.
                intent.putExtra("comeInPage", page);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        datas = new ArrayList<>();
        page = getIntent().getIntExtra("page", page);
        courseId = getIntent().getIntExtra("courseId", 0);

        // A page outside 0 to 4 keeps type 0 and an empty knowledge id and leaves the title
        // unchanged.
        type = 0;
        knowledgeId = "";
        switch (page) {
            case 0:
                // Every known page uses type 2 and differs from the others only in its knowledge
                // id and title.
                type = 2;
                knowledgeId = "-1";
                titleText.setText("综合总排名");
                break;
            case 1:
                type = 2;
                knowledgeId = "009";
                titleText.setText("语法排名");
                break;
            case 2:
                type = 2;
                knowledgeId = "008";
                titleText.setText("听力排名");
                break;
            case 3:
                type = 2;
                knowledgeId = "010";
                titleText.setText("阅读排名");
                break;
            case 4:
                type = 2;
                knowledgeId = "014";
                titleText.setText("词汇排名");
                break;
        }
        loadWebData();
    }

    private void loadWebData() {
        // Closed in initViewData on success, or directly in the failure branch.
        showProgressDialog();
        // Sends the page's type and knowledge id together with the fixed arguments 1 and 300.
        ContextMgr.getService(ICourseBookMgr.class).getCourseRanking(courseId,
                type,
                knowledgeId,
                1,
                300,
                new CommonCallBack<MyLabData>() {
                    @Override
                    public void onResult(int code, String info, MyLabData labData) {
                        RefreshViewUtil.complete(pullLayout);
                        if (code == 0) {
                            // Only a successful response replaces the stored data; after a failure
                            // the previous rows stay on screen.
                            mylabData = labData;
                            initViewData();
                            RefreshViewUtil.updateRefreshTimeByLabelName("OrderListMyLabActivity");
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Runs for every instance, so the counter returns to zero once all of them are closed.
        stack--;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // While a statistics screen is still alive, back goes to the course main screen;
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing instance
        // of it rather than stack a new one.
        if (PersonalStatisticsActivity.stack > 0) {
            Intent intent = new Intent(this, DetailCourseMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(value = {R.id.iscbc_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscbc_title_back:
                // The title back button goes through onBackPressed, so it follows the same rule as
                // the system back key.
                onBackPressed();
                break;
        }
    }
}
