/*
 * Shows a course's MyLab ranking: one overall top list plus top-five lists for listening,
 * vocabulary, reading and grammar, each with its own adapter. onCreate shows a progress dialog.
 * onCreateView wires the adapters, layout managers and pull-to-refresh, then starts a ranking
 * request. The request's callback stores the result in mylabData and passes each list to its
 * adapter. Tapping any person opens their personal statistics, and each "view all" link opens the
 * full ranking list at a page index.
 */
package com.up366.mobile.course.detail.countteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabData;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlMyLabRecord;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.countteacher.orderlist.OrderListMyLabActivity;
import com.up366.mobile.course.detail.countteacher.personal.PersonalStatisticsActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

public class TCourseCountMyLabFragment extends BaseCourseFragment {

    @ViewInject(R.id.is_course_count_pull_layout)
    private PullRefreshLayout pullLayout;
    @ViewInject(R.id.is_count_has_data_ss)
    private ScrollView dataSs;
    @ViewInject(R.id.top_three)
    private RecyclerView listTopThree;
    @ViewInject(R.id.top_five_list_listen)
    private RecyclerView listListen;
    @ViewInject(R.id.top_five_list_vocabulary)
    private RecyclerView listVocabulary;

    @ViewInject(R.id.top_five_list_read)
    private RecyclerView listRead;

    @ViewInject(R.id.top_five_list_grammar)
    private RecyclerView listGrammar;

    @ViewInject(R.id.view_all_listen)
    private TextView allListen;
    @ViewInject(R.id.view_all_vocabulary)
    private TextView allVocabulary;
    @ViewInject(R.id.view_all_read)
    private TextView allRead;
    @ViewInject(R.id.view_all_grammar)
    private TextView allGrammar;

    @ViewInject(R.id.top_five_listen)
    private TextView fiveListen;
    @ViewInject(R.id.top_five_vocabulary)
    private TextView fiveVocabulary;
    @ViewInject(R.id.top_five_read)
    private TextView fiveRead;
    @ViewInject(R.id.top_five_grammar)
    private TextView fiveGrammar;
    @ViewInject(R.id.is_course_count_pull_layout)
    private PullRefreshLayout pullRefreshLayout;

    private MyLabAdapter myLabAdapter;
    private TopFiveAdapter listenAdapter;
    private TopFiveAdapter vocabularyAdapter;
    private TopFiveAdapter readAdapter;
    private TopFiveAdapter grammarAdapter;
    /**
     * Holds the latest successful ranking result. It stays null until a request succeeds, and
     * while it is null initViewData leaves the adapters untouched.
     */
    private MyLabData mylabData;
    /**
     * Shared by all five adapters. A tap in any list opens PersonalStatisticsActivity with the
     * course id and the tapped record's uid.
     */
    RecyclerCommonAdpter.OnItemClickListener onItemClickListener = new RecyclerCommonAdpter.OnItemClickListener<UrlMyLabRecord>() {
        @Override
        public void onClick(View v, UrlMyLabRecord data, int position) {
            Intent intent = new Intent(getActivity(), PersonalStatisticsActivity.class);
            intent.putExtra("courseId", getCourseId());
            intent.putExtra("uid", data.getUid());
            getActivity().startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_t_course_count_mylab, null);
        ViewUtils.inject(this, v);
        // initView starts the network request. initViewData then fills the adapters from any
        // result already held, as when the view is created again.
        initView();
        initViewData();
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
        // Ends a pending pull-down refresh animation whenever the fragment is hidden or shown.
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void initViewData() {
        if (mylabData != null) {
            myLabAdapter.setDatas(mylabData.listTotal);
            listenAdapter.setDatas(mylabData.listListen);
            vocabularyAdapter.setDatas(mylabData.listVocabulary);
            readAdapter.setDatas(mylabData.listReading);
            // The grammar list is filled from listGrammarG.
            grammarAdapter.setDatas(mylabData.listGrammarG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        initTopThreeList();
        // A pull-down refresh under the label "TCourseCountMyLabFragment" reruns refreshWebData. A
        // successful request records its refresh time under the same label.
        RefreshViewUtil.initRefreshView("TCourseCountMyLabFragment", pullRefreshLayout, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshWebData();
            }
        });
        refreshWebData();
    }

    private void initTopThreeList() {
        myLabAdapter = new MyLabAdapter(getActivity());
        listenAdapter = new TopFiveAdapter(getActivity());
        vocabularyAdapter = new TopFiveAdapter(getActivity());
        readAdapter = new TopFiveAdapter(getActivity());
        grammarAdapter = new TopFiveAdapter(getActivity());
        // Each list gets its own layout manager instance, because a RecyclerView layout manager
        // can be attached to only one view. The top list's manager is built with its RecyclerView.
        listTopThree.setLayoutManager(new ThreeTopLayoutManager(listTopThree));
        listListen.setLayoutManager(new FiveTopLayoutManager());
        listVocabulary.setLayoutManager(new FiveTopLayoutManager());
        listGrammar.setLayoutManager(new FiveTopLayoutManager());
        listRead.setLayoutManager(new FiveTopLayoutManager());
        listTopThree.setAdapter(myLabAdapter);
        listListen.setAdapter(listenAdapter);
        listVocabulary.setAdapter(vocabularyAdapter);
        listRead.setAdapter(readAdapter);
        listGrammar.setAdapter(grammarAdapter);
        myLabAdapter.setOnItemClickListener(onItemClickListener);
        listenAdapter.setOnItemClickListener(onItemClickListener);
        vocabularyAdapter.setOnItemClickListener(onItemClickListener);
        readAdapter.setOnItemClickListener(onItemClickListener);
        grammarAdapter.setOnItemClickListener(onItemClickListener);
    }

    private void refreshWebData() {
        showProgressDialog();
        // The callback first dismisses the dialog and stops the pull animation, whether the
        // request succeeded or failed.
        ContextMgr.getService(ICourseBookMgr.class).getCourseRanking(getCourseId(), 1, "", 1, 5, new CommonCallBack<MyLabData>() {
            @Override
            public void onResult(int code, String info, MyLabData data) {
                dismissProgressDialog();
                RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
                // Only code 0 replaces mylabData and updates the refresh time. On failure the old
                // lists stay on screen, and the toast appears only while the fragment is visible.
                if (code == 0) {
                    RefreshViewUtil.updateRefreshTimeByLabelName("TCourseCountMyLabFragment");
                    mylabData = data;
                    initViewData();
                } else if (isVisible()) {
                    showToastMessage("刷新失败！" + info);

                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initData() {
        // Shows the progress dialog from onCreate. refreshWebData shows it again, and its callback
        // dismisses it.
        showProgressDialog();
    }

    @OnClick({R.id.view_all, R.id.view_all_listen, R.id.view_all_vocabulary, R.id.view_all_read, R.id.view_all_grammar})
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), OrderListMyLabActivity.class);
        intent.putExtra("courseId", getCourseId());
        // The page indices do not follow the on-screen order: view_all 0, grammar 1, listen 2,
        // read 3, vocabulary 4.
        switch (v.getId()) {
            case R.id.view_all:
                intent.putExtra("page", 0);
                break;
            case R.id.view_all_listen:
                intent.putExtra("page", 2);
                break;
            case R.id.view_all_vocabulary:
                intent.putExtra("page", 4);
                break;
            case R.id.view_all_read:
                intent.putExtra("page", 3);
                break;
            case R.id.view_all_grammar:
                intent.putExtra("page", 1);
                break;
        }
        startActivity(intent);
    }
}
