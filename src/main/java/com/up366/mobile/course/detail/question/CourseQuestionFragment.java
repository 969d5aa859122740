/*
 * Shows a course's Q&A screen: a title with the course name and two tabs, each a
 * CourseQuestionListFragment, for type 0 ("所有问答") and type 2 ("问我的"). Tab badges come from
 * mBadgeCountList: the first is fixed at 0, and the second starts from the course's discussNum and
 * is replaced whenever a CourseStaticsUpdate carries stats for this course. Changes to the hidden
 * state are passed down to both tab fragments. The ask button opens the question publish screen
 * for non-teachers only.
 */
package com.up366.mobile.course.detail.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import com.up366.logic.common.event_bus.CourseStaticsUpdate;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseStatics;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.SimpleFragmentPagerAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;
import com.up366.mobile.course.detail.question.quelist.CourseQuestionListFragment;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerViewPager;

import java.util.ArrayList;
import java.util.List;

public class CourseQuestionFragment extends BaseCourseFragment {

    @ViewInject(R.id.title_text)
    private TextView tvTitle;
    @ViewInject(R.id.course_que_tablayout)
    private TabLayout mTabLayout;
    @ViewInject(R.id.course_que_viewpager)
    private AnswerViewPager mViewPager;

    private CourseQuestionListFragment allfragment;
    private CourseQuestionListFragment inviteMeFragment;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private SimpleFragmentPagerAdapter adapter;
    /**
     * Badge counts by tab position, matching fragments and titles; index 1 is the only entry that
     * changes later.
     */
    private List<Integer> mBadgeCountList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_que, null);
        ViewUtils.inject(this, v);
        EventBusUtils.register(this);
        tvTitle.setText(getCourseInfo().getCourseName());
        setupViewPager();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments shown in the child pager are not notified by the parent's hide or show, so the
        // change is passed on explicitly.
        allfragment.onHiddenChanged(hidden);
        inviteMeFragment.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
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

    private void setupViewPager() {
        titles = new ArrayList<>();
        allfragment = new CourseQuestionListFragment();
        allfragment.setDataType(0);
        inviteMeFragment = new CourseQuestionListFragment();
        inviteMeFragment.setDataType(2);

        fragments.clear();
        fragments.add(allfragment);
        fragments.add(inviteMeFragment);
        CourseInfo courseInfo = getCourseInfo();
        titles.clear();
        titles.add("所有问答");
        titles.add("问我的");
        mBadgeCountList.clear();
        mBadgeCountList.add(0);
        // Holds the course info count until a statistics event replaces it.
        mBadgeCountList.add(courseInfo.getDiscussNum());
        initView();
    }

    @OnClick({R.id.iscdm_title_back, R.id.curse_detail_ask_question})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscdm_title_back:
                getActivity().finish();
                break;
            case R.id.curse_detail_ask_question:
                // Teachers get no action from the ask button.
                if (!UserInfo.isTeacher()) {
                    // The static image selection is cleared before the publish screen opens.
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent(getActivity(), QuestionPublishActivity.class);
                    intent.putExtra("name", getCourseInfo().getCourseName());
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("fromType", QuestionPublishActivity.QUESTION_FLAG);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    private void initView() {
        adapter = new SimpleFragmentPagerAdapter(getActivity(), getChildFragmentManager(), fragments, titles, mBadgeCountList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setScrollable(false);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        setUpTabBadge();
    }

    /**
     * Rebuilds every tab's custom view from the adapter so badge counts show. Any old custom view
     * is removed from its parent before a new one is set. The selected tab's new view is then
     * marked selected so its selected look comes back after the rebuild.
     */
    private void setUpTabBadge() {
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null)
                    ((ViewGroup) parent).removeView(customView);
            }
            tab.setCustomView(adapter.getTabItemView(i));
        }
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
    }

    /**
     * Ignores updates without stats for this course; otherwise, for example, a discussNum of 3
     * puts 3 in slot 1, and the tabs are rebuilt to show it.
     */
    public void onEventMainThread(CourseStaticsUpdate e) {
        CourseStatics courseStatic = e.getCourseStatics(getCourseId());
        if (courseStatic == null) {
            return;
        }
        int discussNum = courseStatic.getDiscussNum();
        mBadgeCountList.set(1, discussNum);
        setUpTabBadge();
    }


}
