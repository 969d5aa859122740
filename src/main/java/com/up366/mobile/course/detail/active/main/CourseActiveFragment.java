/*
 * Shows one course's activities: a title, a three-page list pager with tab badges, and an action
 * button. onCreateView injects the views and registers for event delivery. It then calls
 * setupViewPager, which builds three ActListFragment pages with data types 0, 1 and 2, their
 * titles and their starting badge counts. initView passes these parallel lists to the pager
 * adapter and builds the tab views. Each CourseStaticsUpdate event overwrites the first two badge
 * counts and rebuilds the tab views. For teachers the action button opens a creation menu; for
 * everyone else it opens the question publishing screen.
 */
package com.up366.mobile.course.detail.active.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.CourseStaticsUpdate;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseStatics;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.utils.DropDownMenu;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.SimpleFragmentPagerAdapter;
import com.up366.mobile.course.detail.active.main.list.ActListFragment;
import com.up366.mobile.course.detail.active.show.ActShowCreateActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteCreateActivity;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerViewPager;

import java.util.ArrayList;
import java.util.List;

public class CourseActiveFragment extends BaseCourseFragment {
    @ViewInject(R.id.title_text)
    private TextView tvTitle;
    @ViewInject(R.id.curse_detail_ask_question)
    private View askQuestion;

    @ViewInject(R.id.act_sort_tablayout)
    private TabLayout mTabLayout;
    @ViewInject(R.id.act_sort_viewpager)
    private AnswerViewPager mViewPager;
    private SimpleFragmentPagerAdapter adapter;

    /**
     * titles, fragments and mBadgeCountList are index-aligned: entry i of each describes tab i,
     * and the adapter receives all three lists together.
     */
    private List<String> titles;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    ActListFragment overlistFragment;
    ActListFragment curlistFragment;
    ActListFragment notUplistFragment;
    /**
     * Entries 0 and 1 come from course data and are later replaced by events; entry 2 is always 0.
     */
    private List<Integer> mBadgeCountList = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.is_course_active, null);
        // Fields marked @ViewInject stay null until this injection runs, so it has to come before
        // tvTitle or the pager is touched.
        ViewUtils.inject(this, v);

        // Registration lets onEventMainThread receive CourseStaticsUpdate; onDestroy undoes it.
        EventBusUtils.register(this);
        tvTitle.setText(getCourseInfo().getCourseName());
        setupViewPager();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on to the pages with data types 1 and 2.
        curlistFragment.onHiddenChanged(hidden);
        overlistFragment.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @OnClick({R.id.iscdm_title_back, R.id.curse_detail_ask_question})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscdm_title_back: {
                getActivity().finish();
                break;
            }
            case R.id.curse_detail_ask_question: {

                // Teachers get the creation menu anchored to the button.
                if (UserInfo.isTeacher()) {
                    showActPopupWindow(v);
                }
                else {
                    // Empties the static image selection held by Bimp before the publish screen
                    // opens.
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent(getActivity(), QuestionPublishActivity.class);
                    intent.putExtra("name", getCourseInfo().getCourseName());
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("fromType", QuestionPublishActivity.QUESTION_FLAG);
                    startActivity(intent);
                }

                break;
            }

        }
    }

    private void showActPopupWindow(View v) {

        DropDownMenu dropMenu = new DropDownMenu(getActivity(), askQuestion, null, Gravity.END);
        dropMenu.addItem(1, "新建投票", -1141413);
        dropMenu.addItem(2, "新建展示", -14369411);
        dropMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("courseId", getCourseId());
                // The ids given to addItem come back as v.getId(). Item 1 opens vote creation and
                // item 2 opens show creation, and both receive only the course id.
                switch (v.getId()) {
                    case 1: {
                        JumperUtils.JumpTo(getActivity(), ActVoteCreateActivity.class, bundle);
                        break;
                    }
                    case 2: {
                        JumperUtils.JumpTo(getActivity(), ActShowCreateActivity.class, bundle);
                        break;
                    }
                }

            }
        });
        dropMenu.showTriangle();
        dropMenu.show();
    }

    private void setupViewPager() {
        titles = new ArrayList<>();
        // The fragment instance, and these lists with it, can outlive its view, so the lists are
        // cleared to stop a second onCreateView from appending a second set of pages.
        fragments.clear();
        notUplistFragment = new ActListFragment();
        curlistFragment = new ActListFragment();
        overlistFragment = new ActListFragment();
        // The data type fixes both which activities a page lists and which swipe buttons
        // ActListAdapter shows; page position i gets data type i.
        notUplistFragment.setDataType(0);
        curlistFragment.setDataType(1);
        overlistFragment.setDataType(2);
        fragments.add(notUplistFragment);
        fragments.add(curlistFragment);
        fragments.add(overlistFragment);
        CourseInfo courseInfo = getCourseInfo();
        titles.clear();
        titles.add(getString(R.string.course_hw_main_fragment_not_upload));
        titles.add(getString(R.string.course_hw_main_fragment_current));
        titles.add(getString(R.string.course_hw_main_fragment_finish));
        mBadgeCountList.clear();
        // Starting badges come from the cached course info until the first statistics event
        // arrives.
        mBadgeCountList.add(courseInfo.getActivityNotReleaseNum());
        mBadgeCountList.add(courseInfo.getActivityDoingNum());
        mBadgeCountList.add(0);
        initView();
    }

    private void initView() {
        adapter = new SimpleFragmentPagerAdapter(getActivity(),
                getChildFragmentManager(),
                fragments, titles, mBadgeCountList);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive whichever page is current.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        // Swiping is turned off, so the only way to change pages is through the tabs.
        mViewPager.setScrollable(false);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The pager opens on the middle page, data type 1.
        mViewPager.setCurrentItem(1);
        setUpTabBadge();
    }

    private void setUpTabBadge() {
        // A View that still has a parent cannot be added to another, so each tab's old custom view
        // is detached before the adapter's new one is set.
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            tab.setCustomView(adapter.getTabItemView(i));
        }
        // The new custom views start unselected, so the current tab's view is marked selected
        // again to keep its highlight.
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);

    }

    /**
     * Delivered on the main thread. Only this course's entry is read; an update without it changes
     * nothing. Only badges 0 and 1 are rewritten before the tabs are rebuilt.
     */
    public void onEventMainThread(CourseStaticsUpdate e) {
        CourseStatics courseStatic = e.getCourseStatics(getCourseId());
        if (courseStatic == null) {
            return;
        }
        int actNotReleaseNum = courseStatic.getActivityNotReleaseNum();
        int actDoingNum = courseStatic.getActivityDoingNum();
        mBadgeCountList.set(0, actNotReleaseNum);
        mBadgeCountList.set(1, actDoingNum);
        setUpTabBadge();
    }
}
