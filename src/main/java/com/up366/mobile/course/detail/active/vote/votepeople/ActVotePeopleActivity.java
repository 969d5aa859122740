/*
 * Lists the people who chose one option of a vote. onCreate quits when offline. Otherwise it
 * injects views, attaches the adapter, reads activityId, optionId and courseName from the intent
 * and starts the web request. initViewData runs once straight away on the empty list, showing
 * "无人投票" and a count of 0. It runs again on the server's list when the request succeeds. A failed
 * request keeps the empty state and shows a toast with the server message.
 */
package com.up366.mobile.course.detail.active.vote.votepeople;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.vote.ActVotePeople;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.is_act_vote_people_refresh_list)
public class ActVotePeopleActivity extends BaseActivity {
    @ViewInject(R.id.is_course_vote_people_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.is_course_vote_people_refresh_list)
    private ListView listView;
    @ViewInject(R.id.is_course_vote_people_listsize)
    private TextView tvListSize;
    @ViewInject(R.id.act_title_tv)
    private TextView courseTitle;
    @ViewInject(R.id.is_course_vote_people_load_tip)
    private View noHomeworkTip;

    private ActVotePeopleAdapter adapter;
    private String activityId;
    private String optionId;
    /**
     * Starts empty in initData so the immediate initViewData call has a list to read; the server
     * result replaces it outright.
     */
    private List<ActVotePeople> votePersonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkStatus.isConnected()) {
            showToastMessage("请先连接网络！");
            finish();
        } else {
            ViewUtils.inject(this);
            initView();
            initData();
            // Called before the response arrives, so the empty state shows while loading.
            initViewData();
        }
    }

    private void initView() {
        // The adapter is attached before any data arrives, so later setDatas calls only swap its
        // content.
        adapter = new ActVotePeopleAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        Intent intent = getIntent();
        activityId = intent.getStringExtra("activityId");
        optionId = intent.getStringExtra("optionId");
        String courseName = intent.getStringExtra("courseName");
        courseTitle.setText(courseName);
        votePersonList = new ArrayList<>();

        IActivityMgr activityMgr = ContextMgr.getService(IActivityMgr.class);
        activityMgr.getActVotePeopleFromWeb(activityId, optionId, new IActivityMgr.actVotePeopleResult() {
            @Override
            public void onResult(int code, String info, List<ActVotePeople> votePeoples) {
                if (code == 0) {
                    // The server list replaces the field, then the count, the empty tip and the
                    // adapter are refreshed from it.
                    votePersonList = votePeoples;
                    initViewData();
                }else {
                    showToastMessage("刷新失败！" + info);
                }
            }
        });
    }

    private void initViewData() {
        // An empty list shows the tip reading "无人投票", and a non-empty one hides it. The count line
        // reads "共3人投票" for three voters.
        if (votePersonList.size() <= 0){
            noHomeworkTip.setVisibility(View.VISIBLE);
            ((TextView)noHomeworkTip).setText("无人投票");
        }else {
            noHomeworkTip.setVisibility(View.GONE);
        }
        tvListSize.setText("共" + votePersonList.size() + "人投票");
        adapter.setDatas(votePersonList);
    }

    //================重载====================
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //==========点击===========
    @OnClick({R.id.title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
