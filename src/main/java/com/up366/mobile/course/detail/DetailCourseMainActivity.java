/*
 * Course detail screen with five tabs, each hosted as a fragment in one container. The intent
 * supplies the starting tab id under "page" (the book tab by default) and a CourseInfo under
 * "course". initPage switches tabs through showFragment, which keeps one instance per fragment
 * class and shows only the selected one. Badges for homework, activities and questions are first
 * set from the CourseInfo counts. They are refreshed through the event bus: an UpdateCourseStatics
 * event triggers a web request, and the CourseStaticsUpdate reply applies the counts for this
 * course.
 */
package com.up366.mobile.course.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.SDCardNoSpace;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseStaticsUpdate;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseStatics;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.course.detail.active.main.CourseActiveFragment;
import com.up366.mobile.course.detail.book.CourseBookFragment;
import com.up366.mobile.course.detail.countteacher.TCourseCountFragment;
import com.up366.mobile.course.detail.homework.CourseHwMainFragment;
import com.up366.mobile.course.detail.question.CourseQuestionFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程详细页
 */
@ContentView(R.layout.is_course_detail_main)
public class DetailCourseMainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.d_c_btn_active)
    private View activeBtn;
    @ViewInject(R.id.d_c_btn_question)
    private View questionBtn;
    @ViewInject(R.id.d_c_btn_book)
    private View bookBtn;
    @ViewInject(R.id.d_c_btn_homework)
    private View homeworkBtn;
    @ViewInject(R.id.d_c_btn_count)
    private View countBtn;
    @ViewInject(R.id.iscdm_active_num)
    private View activityNum;
    @ViewInject(R.id.iscdm_question_num)
    private View questionNum;
    @ViewInject(R.id.iscdm_homework_num)
    private View homeworkNum;
    @ViewInject(R.id.iscc_top_course_name)
    private TextView countBookName;

    private CourseInfo courseInfo;
    private int page = R.id.d_c_btn_book;
    /**
     * Starts at 0, which no resource id equals, so the first initPage call always builds a tab.
     */
    private int currTab = 0;
    /**
     * Cache keyed by fragment class, so each tab is created at most once and keeps its state when
     * hidden.
     */
    private Map<Class<? extends Fragment>, Fragment> fragmentMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        EventBusUtils.register(this);
        Intent intent = getIntent();
        // The extra must be one of the five tab button ids, or initPage throws.
        page = intent.getIntExtra("page", R.id.d_c_btn_book);
        courseInfo = (CourseInfo) intent.getSerializableExtra("course");
        if (courseInfo != null) {
            updateStatics(courseInfo.getHomeWorkNum(), courseInfo.getActivityNum(), courseInfo.getDiscussNum());
        }
        initPage(page);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    private void initPage(int page) {
        // Clicking the tab that is already shown does nothing.
        if (currTab != page) {
            currTab = page;
            // Every button is re-enabled, then the selected one is disabled below, so exactly one
            // tab button is inactive at a time.
            enable(bookBtn, countBtn, activeBtn, homeworkBtn, questionBtn);
            gone(countBookName);
            switch (page) {
                case R.id.d_c_btn_count://统计
                    showFragment(TCourseCountFragment.class);
                    countBtn.setEnabled(false);
                    break;
                case R.id.d_c_btn_homework:// 作业
                    showFragment(CourseHwMainFragment.class);
                    homeworkBtn.setEnabled(false);
                    break;
                case R.id.d_c_btn_active: // 活动
                    showFragment(CourseActiveFragment.class);
                    activeBtn.setEnabled(false);
                    break;
                case R.id.d_c_btn_question: // 答疑
                    showFragment(CourseQuestionFragment.class);
                    questionBtn.setEnabled(false);
                    break;
                case R.id.d_c_btn_book:// 课本
                    showFragment(CourseBookFragment.class);
                    bookBtn.setEnabled(false);
                    break;
                default:
                    throw new IllegalArgumentException("page id error ");
            }
        }
    }

    private Fragment showFragment(Class<? extends Fragment> f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every cached fragment is hidden, including the target if it is cached; it is shown again
        // in the same transaction.
        for (Class<? extends Fragment> aClass : fragmentMap.keySet()) {
            ft.hide(fragmentMap.get(aClass));
        }
        Fragment fragment = fragmentMap.get(f);
        if (fragment == null) {
            // 新建并添加到队列
            try {
                // Needs a public no-argument constructor. If creation fails, the exception is only
                // logged.
                fragment = f.newInstance();
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
            assert fragment != null;
            // The fragment is added to the container only the first time. Later calls only show
            // and hide it.
            if (!fragment.isAdded()) {
                ft.add(R.id.d_c_fragment_container, fragment);
            }
            fragmentMap.put(f, fragment);
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change can then be lost on restore.
        ft.show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @OnClick({R.id.iscdm_title_back, R.id.d_c_btn_book, R.id.d_c_btn_count, R.id.d_c_btn_active, R.id.d_c_btn_question, R.id.d_c_btn_homework})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscdm_title_back:
                finish();
                break;
            default:
                initPage(v.getId());
                break;
        }

    }
    // Umeng统计页面使用时间
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void updateStatics(int homeWorkNum, int actNum, int discussNum) {
        // All badges are hidden first, so a count that drops to 0 clears its badge. For example,
        // (0, 3, 0) shows only the activity badge.
        gone(homeworkNum, activityNum, questionNum);
        if (homeWorkNum > 0)
            visible(homeworkNum);
        if (actNum > 0)
            visible(activityNum);
        if (discussNum > 0)
            visible(questionNum);
    }

    public void onEventMainThread(UpdateCourseStatics e) {
        if (courseInfo != null) {
            // Badges are updated from the cached CourseInfo counts right away. The fresh counts
            // arrive later as a CourseStaticsUpdate. The request string is the course id followed
            // by a semicolon, for example course 42 becomes "42;".
            updateStatics(courseInfo.getHomeWorkNum(), courseInfo.getActivityNum(), courseInfo.getDiscussNum());
            // 更新统计数字
            ContextMgr.getService(ICourseMgr.class).getCourseStatiscalFromWeb(courseInfo.getCourseId() + ";");
        }
    }

    public void onEventMainThread(CourseStaticsUpdate e) {
        // 只用本课程的统计
        CourseStatics courseStatic = courseInfo == null ? null : e.getCourseStatics(courseInfo.getCourseId());
        if (courseStatic == null) {
            return;
        }
        int aNum = courseStatic.getActivityNum();
        int hNum = courseStatic.getHomeWorkNum();
        int dNum = courseStatic.getDiscussNum();
        updateStatics(hNum, aNum, dNum);
    }

    public void onEventMainThread(SDCardNoSpace e) {
    }


    /**
     * Returns the CourseInfo read from the intent. It may be null if the intent had no "course"
     * extra.
     */
    public CourseInfo getCourseInfo() {
        return courseInfo;
    }
}
