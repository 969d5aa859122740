/*
 * Course homework screen: one `HwListFragment` per tab in a pager that cannot be swiped, with a
 * count badge on each tab. Students get two lists (data types 0 and 4); teachers get three
 * (unpublished, published, finished). Teacher badges start from the course info and are then
 * refreshed from `CourseStaticsUpdate` events. The fragment registers with the event bus in
 * `onCreateView` and unregisters in `onDestroy`.
 */
package com.up366.mobile.course.detail.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.up366.mobile.course.detail.homework.list.HwListFragment;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerViewPager;

import java.util.ArrayList;
import java.util.List;

public class CourseHwMainFragment extends BaseCourseFragment {
    /**
     * 未发布 作业
     */
    public static final int HW_TYPE_NO_PUBLISH = 1;
    /**
     * 已发布 未提交 自由练等
     */
    public static final int HW_TYPE_PUBLISHED = 2;
    /**
     * 已提交作业 评测等
     */
    public static final int HW_TYPE_HAS_FINISHED = 3;
    /**
     * These lists run in parallel: index i of each describes the same tab, and `setUpTabBadge` and
     * the adapter read them together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<String>();
    private List<Integer> mBadgeCountList = new ArrayList<Integer>();
    private SimpleFragmentPagerAdapter adapter;

    @ViewInject(R.id.course_hw_viewpager)
    private AnswerViewPager mViewPager;
    @ViewInject(R.id.course_hw_tablayout)
    private TabLayout mTabLayout;
    @ViewInject(R.id.title_text)
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_hw, null);
        ViewUtils.inject(this, v);
        EventBusUtils.register(this);

        tvTitle.setText(getCourseInfo().getCourseName());
        // Clearing keeps the lists from growing if the view is created again on the same instance;
        // `titles` is cleared in each branch below.
        fragments.clear();
        mBadgeCountList.clear();

        if (!UserInfo.isTeacher()) {
            // A student gets two lists of their own homework: current (0) and finished (4).
            for (int type : new int[]{0, 4}) {
                HwListFragment fragment = new HwListFragment();
                fragment.setDataType(type);
                fragments.add(fragment);
                mBadgeCountList.add(0);
            }
            titles.clear();
            titles.add(getString(R.string.hw_student_current));
            titles.add(getString(R.string.hw_student_finished));
            initView();
            // `initView` selects page 1, so students are moved back to their first page here.
            mViewPager.setCurrentItem(0);
            return v;
        }
        HwListFragment fragment1 = new HwListFragment();
        fragment1.setDataType(HW_TYPE_NO_PUBLISH);
        fragments.add(fragment1);
        HwListFragment fragment2 = new HwListFragment();
        fragment2.setDataType(HW_TYPE_PUBLISHED);
        fragments.add(fragment2);
        HwListFragment fragment3 = new HwListFragment();
        fragment3.setDataType(HW_TYPE_HAS_FINISHED);
        fragments.add(fragment3);

        CourseInfo courseInfo = getCourseInfo();

        titles.clear();
        titles.add(getString(R.string.course_hw_main_fragment_not_upload));
        titles.add(getString(R.string.course_hw_main_fragment_current));
        titles.add(getString(R.string.course_hw_main_fragment_finish));

        // The first two teacher badges come from the course info, and the finished tab starts at
        // 0.
        mBadgeCountList.add(courseInfo.getHomeWorkNotReleaseNum());
        mBadgeCountList.add(courseInfo.getHomeWorkDoingNum());
        mBadgeCountList.add(0);
        initView();
        return v;
    }
    private void initView() {
        adapter = new SimpleFragmentPagerAdapter(getActivity(), getChildFragmentManager(), fragments, titles, mBadgeCountList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Swiping is off; pages change through the tabs linked by `setupWithViewPager`.
        mViewPager.setScrollable(false);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setCurrentItem(1);
        // A limit of 2 keeps every page of the three-tab layout alive.
        mViewPager.setOffscreenPageLimit(2);
        setUpTabBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on so each list knows when this screen is hidden or shown.
        for (Fragment f : fragments) {
            f.onHiddenChanged(hidden);
        }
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

    @OnClick({R.id.iscdm_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscdm_title_back:
                // Back closes the hosting activity itself.
                getActivity().finish();
                break;
        }
    }

    /**
     * 给Tab设置作业数小角标
     */
    private void setUpTabBadge() {
        // Each tab's custom view is rebuilt from the adapter, so a count change shows up. The old
        // view is detached from its parent before being replaced.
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
        // Marks the selected tab's new view as selected, so its look matches the current page
        // after every rebuild.
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
    }
    /**
     * 监听Tab作业数的变化
     */
    public void onEventMainThread(CourseStaticsUpdate e) {
        // The counts are the teacher's tabs.
        if (!UserInfo.isTeacher())
            return;
        // Only this course's entry is read; an update without it changes nothing.
        CourseStatics courseStatic = e.getCourseStatics(getCourseId());
        if (courseStatic == null)
            return;
        // Only the first two counts change; the finished tab keeps its badge of 0.
        int homeWorkNotReleaseNum = courseStatic.getHomeWorkNotReleaseNum();
        int homeWorkDoingNum = courseStatic.getHomeWorkDoingNum();
        mBadgeCountList.set(0, homeWorkNotReleaseNum);
        mBadgeCountList.set(1, homeWorkDoingNum);
        setUpTabBadge();
    }
}
