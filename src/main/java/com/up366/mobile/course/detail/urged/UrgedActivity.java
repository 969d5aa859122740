/*
 * Shows two pages of students for one homework or activity: those who have responded and those who
 * have not. The pages sit in a ViewPager bound to a TabLayout, and the tab counts and screen title
 * are kept current. onCreate reads the launch Intent first, because the `from` value and the
 * homework or activity name stored there are read when the tab titles are built. The titles live
 * in titleList, which the pager adapter shares and initTabUserNums rebuilds: first with zero
 * counts, then from database counts on each homework-mark, vote or show update event.
 */
package com.up366.mobile.course.detail.urged;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CommonEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.homework.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(value = R.layout.activity_hw_answer_statistic)
public class UrgedActivity extends BaseFragmentActivity {

    @ViewInject(R.id.hw_statistic_title_back)
    ImageView titleBackImg;
    @ViewInject(R.id.hw_statistic_title_name)
    TextView titleNameTex;
    //tablayout widget
    @ViewInject(R.id.hw_statistic_pager_tablayout)
    TabLayout mTablayout;
    @ViewInject(R.id.hw_statistic_pager_viewpager)
    ViewPager mViewPager;

    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    /**
     * Holds the two pages in tab order: index 0 is the finished list and index 1 the not-finished
     * list, and titleList must keep the same order.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();

    private Homework homework;
    private String activityId;
    private String activityName;
    /**
     * Read from the "from" extra; it picks which Intent extras are read, the query type passed to
     * getUrgedInfoFromDb and the wording of the tab labels.
     */
    private int from;  //    作业  1   投票 2  评选 3


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initViewDependOnFrom touches the title view and the tabs;
        // the EventBus registration here is paired with the unregister in onDestroy.
        ViewUtils.inject(this);
        EventBusUtils.register(this);
        initIntent();
        initViewDependOnFrom();
    }

    private void initViewDependOnFrom(){
        // Fills titleList with "(0)" labels before the adapter is built, so the tabs have text
        // before any counts are known.
        initTabUserNums(0,0);
        Fragment fragment1 = new UrgedHasFinishFragment();
        Fragment fragment2 = new UrgedNotFinishFragment();
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),
                fragmentList, titleList);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        mTablayout.setupWithViewPager(mViewPager);
    }

    private void initIntent(){
        Intent intent = getIntent();
        // A missing extra counts as 1; for values other than 1 to 3 no further extras are read,
        // and initTabUserNums then adds no titles.
        from = intent.getIntExtra("from",1);
        switch (from){
            case 1:
                homework = (Homework)intent.getSerializableExtra("homework");
                break;
            case 2:
            case 3:
                activityId = intent.getStringExtra("activityId");
                activityName = intent.getStringExtra("activityName");
                break;
        }
    }

    /**
     * Called on the main thread for EventBus posts, and tags other than the three update tags are
     * ignored. Each count is the size of a list from getUrgedInfoFromDb: the false query is
     * counted as answered and the true query as not answered.
     */
    public void onEventMainThread(CommonEvent commonEvent) {
        int eventTag = commonEvent.eventTag;
        if (eventTag == CommonEvent.HWMARKUPDATE
                || eventTag == CommonEvent.ACTVOTEUPDATE
                || eventTag == CommonEvent.ACTSHOWUPDATE){
            int answeredCount = 0;
            int notAnsweredCount = 0;
            switch (eventTag){
                // The event tag, not `from`, picks the query type and key; a homework update reads
                // the homework id, so it relies on the homework extra having been read.
                case CommonEvent.HWMARKUPDATE:
                    answeredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(1,homework.getHomeworkId(),false).size();
                    notAnsweredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(1,homework.getHomeworkId(),true).size();
                    initTabUserNums(answeredCount,notAnsweredCount);
                    break;
                case CommonEvent.ACTVOTEUPDATE:
                    answeredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(2,activityId,false).size();
                    notAnsweredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(2,activityId,true).size();
                    initTabUserNums(answeredCount,notAnsweredCount);
                    break;
                case CommonEvent.ACTSHOWUPDATE:
                    answeredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(3,activityId,false).size();
                    notAnsweredCount = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(3,activityId,true).size();
                    initTabUserNums(answeredCount,notAnsweredCount);
                    break;
            }
            // initTabUserNums only rebuilt the strings, so each existing tab's text is set again
            // from titleList by position.
            for (int i = 0; i < titleList.size(); i++) {
                mTablayout.getTabAt(i).setText(titleList.get(i));
            }
        }
    }

    @OnClick(R.id.hw_statistic_title_back)
    public void onClick(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Clears and refills titleList in place because the pager adapter was constructed with this
     * list object. For example, counts 12 and 3 with from 1 give "已作答 (12)" and "未作答 (3)". It also
     * sets the screen title from the homework name or the activity name.
     */
    private void initTabUserNums(int answeredCount,int notAnsweredCount){
        titleList.clear();
        switch (from){
            case 1:
                titleList.add("已作答 ("+answeredCount+")");
                titleList.add("未作答 ("+notAnsweredCount+")");
                titleNameTex.setText(homework.getHomeworkName());
                break;
            case 2:
                titleList.add("已投票 ("+answeredCount+")");
                titleList.add("未投票 ("+notAnsweredCount+")");
                titleNameTex.setText(activityName);
                break;
            case 3:
                titleList.add("已参与 ("+answeredCount+")");
                titleList.add("未参与 ("+notAnsweredCount+")");
                titleNameTex.setText(activityName);
                break;
        }
    }
}
