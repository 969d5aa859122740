/*
 * Lists the students who have responded to one homework, vote or show activity and keeps that list
 * in step with the server. onCreateView reads the type and id from the host Activity's Intent,
 * then builds the adapter and pull-to-refresh and starts a server load when online. It then reads
 * the current rows from the database. That order matters: the loaders read `from`, and
 * initViewData hands its result to the adapter built in initView. Server loads are followed by
 * update events, after which the rows are read again on a background task and given to the
 * adapter, sorted by score for homework.
 */
package com.up366.mobile.course.detail.urged;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.event_bus.CommonEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(value = R.layout.fragment_hw_has_answered)
public class UrgedHasFinishFragment extends BaseFragment {
    @ViewInject(R.id.hw_has_answered_pull_layout)
    private PullRefreshLayout mPullRefreshLayout;
    @ViewInject(R.id.hw_has_answered_network_error)
    private TextView networkError;
    @ViewInject(R.id.hw_has_answered_recycleview)
    private RecyclerView mRecycleView;

    private UrgedHasFinishAdapter hwAdapter;
    private Homework homework;
    private String activityId;
    List<UrgedUserInfo> mUrgedUserInfoList = new ArrayList<>();

    private int from;// 1作业 2.投票 3.评选

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here and fields are injected against this view, so the views
        // exist before initView uses them; the EventBus registration is paired with the unregister
        // in onDestroy.
        View v = inflater.inflate(R.layout.fragment_hw_has_answered, container,false);
        ViewUtils.inject(this,v);
        EventBusUtils.register(this);
        initIntentData();
        initView();
        initViewData();
        return v;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initIntentData(){
        // Reads the host Activity's Intent rather than fragment arguments; a missing "from" counts
        // as 1, and only the extras for that type are read.
        Intent intent = getActivity().getIntent();
        from = intent.getIntExtra("from",1);
        switch (from){
            case 1:
                homework = (Homework)intent.getSerializableExtra("homework");
                break;
            case 2:
            case 3:
                activityId = intent.getStringExtra("activityId");
                break;
        }
    }

    private void initViewData() {
        // The database query runs in doInBackground and only assigns mUrgedUserInfoList; the
        // adapter is touched only in onPostExecute. For a `from` outside 1 to 3 the field keeps
        // its previous list.
        DbTask.handle(new DbTask.DBNoParamHandler<String>() {
            @Override
            protected String doInBackground(Void... params) {
                switch (from){
                    case 1:
                        mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(1,homework.getHomeworkId(),false);
                        break;
                    case 2:
                        mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(2,activityId,false);
                        break;
                    case 3:
                        mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(3,activityId,false);
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Homework rows are sorted by score, highest first: for the pair (80, 95) compare
                // returns 95 - 80 = 15, so 95 comes before 80. Vote and show rows stay in query
                // order.
                if(from==1){
                    Collections.sort(mUrgedUserInfoList, new Comparator<UrgedUserInfo>() {
                        @Override
                        public int compare(UrgedUserInfo o1, UrgedUserInfo o2) {
                            return o2.getHwScore() - o1.getHwScore();
                        }
                    });
                }
                hwAdapter.setDatas(mUrgedUserInfoList);
            }
        });
    }

    private void initView() {
        // 初始化RecycleVIew
        hwAdapter = new UrgedHasFinishAdapter(getActivity(), R.layout.hw_statistic_has_answered_item);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycleView.addItemDecoration(
                new RecycleViewDivider(getActivity()).height(5));
        mRecycleView.setAdapter(hwAdapter);

        // The same tag string is used here and in getLabelName in loadDataFromWebDependSource;
        // while offline a pull starts no load.
        RefreshViewUtil.initRefreshView("HwHasAnsweredFragment", mPullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String tag) {
                if (NetworkStatus.isConnected()) {
                    networkError.setVisibility(View.GONE);
                    loadDataFromWebDependSource();
                }
            }
        });
        //网络状态的设置
        if (!NetworkStatus.isConnected()) {
            networkError.setVisibility(View.VISIBLE);
        } else {
            loadDataFromWebDependSource();
        }
    }

    /**
     * Nothing is returned here; rows are reloaded from the database in onEventMainThread when an
     * update event arrives with isSuccess set. Homework loads pass the homework id, course id and
     * join type as strings, while votes and shows pass the type number and activity id.
     */
    public void loadDataFromWebDependSource() {
        switch (from){
            case 1:
                ContextMgr.getService(ICourseHomeMgr.class).loadCourseHwMarkList(homework.getHomeworkId()+"",
                        homework.getCourseId()+"", RefreshViewUtil.getLabelName("HwHasAnsweredFragment"),homework.getUserJoinType()+"");
                break;
            case 2:
                ContextMgr.getService(ICourseHomeMgr.class).getActUserListFromWeb(2,activityId,
                        RefreshViewUtil.getLabelName("HwHasAnsweredFragment"));
                break;
            case 3:
                ContextMgr.getService(ICourseHomeMgr.class).getActUserListFromWeb(3,activityId,
                        RefreshViewUtil.getLabelName("HwHasAnsweredFragment"));
                break;
        }
    }

    /**
     * Any of the three update tags is handled regardless of `from`, and completeOnlyPullDown is
     * called whether or not the update succeeded.
     */
    public void onEventMainThread(CommonEvent commonEvent) {
        int eventTag = commonEvent.eventTag;
        if (eventTag == CommonEvent.HWMARKUPDATE || eventTag == CommonEvent.ACTSHOWUPDATE
                || eventTag == CommonEvent.ACTVOTEUPDATE) {
            if (commonEvent.isSuccess) {
                initViewData();
            }
            RefreshViewUtil.completeOnlyPullDown(mPullRefreshLayout);
        }
    }
}
