package com.up366.mobile.course.courselist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.CourseRefreshEvent;
import com.up366.logic.common.event_bus.CourseStaticsUpdate;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.course.detail.DetailCourseMainActivity;

import java.util.List;

/**
 * 课程 tab：我的课程（进行中 / 已结束）及其作业、活动、答疑数；学生可输入课程码加入课程。
 */
public class CourseFragment extends BaseFragment {
    @ViewInject(R.id.course_list_pull_layout)
    private com.ylw.pullrefreshlibrary.PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.course_list)
    private RecyclerView listView;
    @ViewInject(R.id.course_tab_current)
    private TextView tabCurrent;
    @ViewInject(R.id.course_tab_finish)
    private TextView tabFinish;
    @ViewInject(R.id.course_add)
    private View addBtn;
    @ViewInject(R.id.course_sel_container)
    private View selContainer;

    private int status = CourseInfo.CURRENT_COURSE_STATUS;
    private CourseListAdapter adapter;
    private SelCourseFragment selCourseFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.is_course_fragment, container, false);
        ViewUtils.inject(this, view);
        EventBusUtils.register(this);
        adapter = new CourseListAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<CourseInfo>() {
            @Override
            public void onClick(View v, CourseInfo data, int position) {
                openCourse(data, R.id.d_c_btn_book);
            }
        });
        if (UserInfo.isTeacher()) {
            gone(addBtn);
        }
        selCourseFragment = (SelCourseFragment) getChildFragmentManager().findFragmentById(R.id.course_sel_container);
        if (selCourseFragment == null) {
            selCourseFragment = new SelCourseFragment();
            getChildFragmentManager().beginTransaction().add(R.id.course_sel_container, selCourseFragment).commitAllowingStateLoss();
        }
        selCourseFragment.setCallback(new CommonCallBack<String>() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    hideSelCourse();
                }
            }
        });
        RefreshViewUtil.initRefreshView("CourseListFragment", pullRefreshLayout, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelName) {
                ContextMgr.getService(ICourseMgr.class).getStudentCourseListFromWeb(labelName, status);
            }
        });
        selectTab(CourseInfo.CURRENT_COURSE_STATUS);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    /**
     * true when the join panel was open and is now closed.
     */
    public boolean onBackPress() {
        if (selContainer != null && selContainer.getVisibility() == View.VISIBLE) {
            hideSelCourse();
            return true;
        }
        return false;
    }

    private void hideSelCourse() {
        selCourseFragment.hide();
        gone(selContainer);
    }

    private void selectTab(int newStatus) {
        status = newStatus;
        tabCurrent.setSelected(status == CourseInfo.CURRENT_COURSE_STATUS);
        tabFinish.setSelected(status == CourseInfo.FINISH_COURSE_STATUS);
        loadFromDB();
        ContextMgr.getService(ICourseMgr.class).getStudentCourseListFromWeb(
                RefreshViewUtil.getLabelName("CourseListFragment"), status);
    }

    private void loadFromDB() {
        final int shown = status;
        DbTask.handle(new DbTask.DBNoParamHandler<List<CourseInfo>>() {
            @Override
            protected List<CourseInfo> doInBackground(Void... params) {
                return ContextMgr.getService(ICourseMgr.class).getCourseListFromDB(shown);
            }

            @Override
            protected void onPostExecute(List<CourseInfo> courses) {
                if (shown == status && adapter != null) {
                    adapter.setDatas(courses);
                }
            }
        });
    }

    private void openCourse(CourseInfo course, int page) {
        Intent intent = new Intent(getActivity(), DetailCourseMainActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    @OnClick({R.id.course_tab_current, R.id.course_tab_finish, R.id.course_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_tab_current:
                selectTab(CourseInfo.CURRENT_COURSE_STATUS);
                break;
            case R.id.course_tab_finish:
                selectTab(CourseInfo.FINISH_COURSE_STATUS);
                break;
            case R.id.course_add:
                visible(selContainer);
                selCourseFragment.showInput();
                break;
        }
    }

    public void onEventMainThread(CourseRefreshEvent e) {
        if (e.getStatus() != status) {
            return;
        }
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
        if (ErrInfo.isError(e.getCode())) {
            showToastMessage("刷新失败！" + e.getInfo());
        }
        loadFromDB();
    }

    public void onEventMainThread(CourseStaticsUpdate e) {
        loadFromDB();
    }

    public void onEventMainThread(AuthLoginSuccess e) {
        addBtn.setVisibility(UserInfo.isTeacher() ? View.GONE : View.VISIBLE);
        selectTab(status);
    }

    public void onEventMainThread(AuthLogout e) {
        visible(addBtn);
        loadFromDB();
    }

    class CourseListAdapter extends RecyclerCommonAdpter<CourseInfo> {

        CourseListAdapter() {
            super(getActivity(), R.layout.is_course_list_item);
            noDataLayoutId = R.layout.void_course_list_layout;
        }

        @Override
        public void setDatas(List<CourseInfo> courses) {
            if (courses != null && courses.isEmpty()) {
                CourseInfo noData = new CourseInfo();
                noData.setViewType(3);
                courses.add(noData);
            }
            super.setDatas(courses);
        }

        @Override
        public int getItemViewType(int position) {
            return datas.get(position).getViewType() == 3 ? 3 : 1;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
            return viewType == 3 ? new BaseViewHolder<CourseInfo>(view) : new CourseHolder(view);
        }

        @Override
        public void viewBindData(RecyclerView.ViewHolder holder, CourseInfo course, int position) {
            if (!(holder instanceof CourseHolder)) {
                return;
            }
            CourseHolder h = (CourseHolder) holder;
            h.course = course;
            BitmapMgr.display(h.image, course.getPictureUrl());
            h.name.setText(course.getCourseName());
            h.teacher.setText(course.getTeacherName());
            h.homework.setText("作业 " + course.getHomeWorkNum());
            h.activity.setText("活动 " + course.getActivityNum());
            h.question.setText("答疑 " + course.getDiscussNum());
        }
    }

    class CourseHolder extends RecyclerCommonAdpter.BaseViewHolder<CourseInfo> {
        @ViewInject(R.id.course_item_image)
        ImageView image;
        @ViewInject(R.id.course_item_name)
        TextView name;
        @ViewInject(R.id.course_item_teacher)
        TextView teacher;
        @ViewInject(R.id.course_item_homework)
        TextView homework;
        @ViewInject(R.id.course_item_activity)
        TextView activity;
        @ViewInject(R.id.course_item_question)
        TextView question;
        CourseInfo course;

        CourseHolder(View view) {
            super(view);
        }

        @OnClick({R.id.course_item_homework, R.id.course_item_activity, R.id.course_item_question})
        private void onClick(View v) {
            openCourse(course, v.getId() == R.id.course_item_homework ? R.id.d_c_btn_homework
                    : v.getId() == R.id.course_item_activity ? R.id.d_c_btn_active : R.id.d_c_btn_question);
        }
    }
}
