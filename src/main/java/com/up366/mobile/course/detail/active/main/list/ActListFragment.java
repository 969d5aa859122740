/*
 * Shows a course's activities for one status value (dataType) in a pull-to-refresh RecyclerView,
 * reading from the local database first and then asking the web. onCreate fetches the activity
 * manager; onCreateView injects views, registers for event-bus events, builds the adapter and
 * sticky time header, sets up pull-to-refresh and starts a database load. Web loads started by
 * refreshData return nothing directly: the manager posts an ActListUpdateEvent, and a matching
 * status makes initViewData read the database again. Create, edit, copy, delete and set-over
 * events show a toast and reload page 1.
 */
package com.up366.mobile.course.detail.active.main.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.ActListUpdateEvent;
import com.up366.logic.common.event_bus.ActShowCreateEvent;
import com.up366.logic.common.event_bus.ActVoteCreateEvent;
import com.up366.logic.common.event_bus.CourseActCopyEvent;
import com.up366.logic.common.event_bus.CourseActSetDeleteEvent;
import com.up366.logic.common.event_bus.CourseActSetOverEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.active.show.ActShowCreateActivity;
import com.up366.mobile.course.detail.active.show.showdetail.ActShowActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteCreateActivity;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.List;

/**
 * 活动列表Fragment
 * 活动类型列表
 */
public class ActListFragment extends BaseCourseFragment {

    /**
     * Shown only when the last database read returned at least one activity, hidden otherwise.
     */
    @ViewInject(R.id.is_course_act_time_line)
    private View viewTimeLine;

    private View view = null;
    @ViewInject(R.id.act_fragment_pull_refresh_list)
    private RecyclerView recyclerView;

    @ViewInject(R.id.act_fragment_pull_layout)
    private PullRefreshLayout pullRefreshLayout;

    private ActListAdapter adapter;
    //活动条件
    private int dataType = 1;
    //通过dataType来在数据库和列表上展示不同状态的数据

    private IActivityMgr actMgr;

    /**
     * Last list read from the database; pullUp also uses its size to work out the next page.
     */
    private List<CourseAct> activityList;
    /**
     * Task name handed to DbTask for the database read.
     */
    private final String DB_FIND_CURRENT_ACT_LIST = "dbFindCurrentActList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be injected before initView, because initView uses recyclerView and
        // pullRefreshLayout; the event-bus registration made here is removed in onDestroy.
        view = inflater.inflate(R.layout.is_act_fragment_list, container, false);
        ViewUtils.inject(this, view);
        EventBusUtils.register(this);
        initView();
        initViewData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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

    //初始化数据
    private void initData() {
        // May leave actMgr null, in which case initViewData loads nothing.
        actMgr = ContextMgr.getService(IActivityMgr.class);
    }

    /**
     * 初始化view
     */
    private void initView() {
        //初始化adapter
        adapter = new ActListAdapter(getActivity(), dataType);
        adapter.setItemId(R.id.act_item_normal);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Draws the time row of the first visible item as a header pinned to the top of the list.
        recyclerView.addItemDecoration(new FloatActTimeItem());
        setOnItemClick();
        initRefreshListView();
    }

    private void initViewData() {
        // A dataType of -1 means no list is loaded.
        if (dataType == -1)
            return;
        if (actMgr == null)
            return;
        // Reads the database off the main thread, then updates the adapter, refresh state and time
        // line in onPostExecute.
        DbTask.handle(new DbTask.DBNoParamHandler<List<CourseAct>>(DB_FIND_CURRENT_ACT_LIST) {
            @Override
            protected List<CourseAct> doInBackground(Void... params) {
                return actMgr.getActListFormDB(getCourseId(), dataType);
            }

            @Override
            protected void onPostExecute(List<CourseAct> acts) {
                activityList = acts;
                if (null != adapter) {
                    adapter.setDatas(activityList);
                }
                //数据请求完成
                RefreshViewUtil.complete(pullRefreshLayout, activityList);
                if (acts != null && acts.size() > 0) {
                    visible(viewTimeLine);
                } else {
                    gone(viewTimeLine);
                }
            }
        });
    }

    private void setOnItemClick() {
        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<CourseAct>() {
            @Override
            public void onClick(View v, CourseAct data, int position) {
                // Only rows whose view type is 1 react to a click; other rows do nothing.
                if (data.getViewType() == 1) {
                    // With dataType 0 the row opens the create screen (activity type 1 for show,
                    // any other for vote) with type 4; any other dataType opens the detail screen.
                    if(dataType == 0){
                        Bundle bundle = new Bundle();
                        bundle.putInt("courseId", data.getCourseId());
                        bundle.putString("activityId", data.getActivityId());
                        bundle.putInt("type",4);
                        if (data.getActivityType() == 1) {
                            JumperUtils.JumpTo(getActivity(), ActShowCreateActivity.class, bundle);
                        }else{
                            JumperUtils.JumpTo(getActivity(), ActVoteCreateActivity.class, bundle);
                        }
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", data.getActivityId());
                        bundle.putInt("fromType", 1);
                        bundle.putString("activityName", data.getActivityName());
                        // The hosting activity must carry a CourseInfo under the "course" extra,
                        // or getCourseName fails here.
                        CourseInfo courseInfo = (CourseInfo) getActivity().getIntent().getSerializableExtra("course");
                        bundle.putString("courseName", courseInfo.getCourseName());
                        bundle.putInt("courseId", courseInfo.getCourseId());
                        bundle.putInt("activityStatus", data.getActivityStatus());
                        if (data.getActivityType() == 2) {
                            JumperUtils.JumpTo(getActivity(), ActVoteActivity.class, bundle);
                        } else {
                            // Clears the shared static bitmap selection before the show detail
                            // screen opens.
                            Bimp.tempSelectBitmap.clear();
                            JumperUtils.JumpTo(getActivity(), ActShowActivity.class, bundle);
                        }
                    }

                }
            }
        });
    }

    //刷新数据
    private void initRefreshListView() {
        //初始化刷新的MarkId以及它的监听器
        RefreshViewUtil.initRefreshLayoutDownUp("ActListFragment",
                pullRefreshLayout, adapter, null, new RefreshViewUtil.OnRefresh2() {
                    @Override
                    public void pullUp(String labelId) {
                        // Page size is 10: with 25 loaded rows the next page is 25 / 10 + 1 = 3,
                        // with 10 rows it is 2, and with none it is 1.
                        actShowReplyListSize = activityList == null ? 0 : activityList.size();
                        int page;
                        try {
                            page = actShowReplyListSize / 10 + 1;
                        } catch (Exception e) {
                            page = 1;
                        }
                        refreshData(page);
                    }

                    @Override
                    public void pullDown(String labelId) {
                        refreshData(1);
                    }
                });
        // Starts a web load of page 1 as soon as refreshing is set up.
        refreshData(1);
    }

    private void refreshData(int page) {
        CourseAct actInfo = null;
        // The last loaded activity, the row before the footer, is passed only when at least two
        // rows exist; otherwise null is sent.
        if (adapter.getDatas().size() > 1) {//最少有2条数据
            actInfo = adapter.getDatas().get(adapter.getDatas().size() - 2);
        }
        // Results come back as an ActListUpdateEvent, handled below.
        actMgr.getActListFromWeb(getCourseId(), actInfo, dataType, page, RefreshViewUtil.getLabelName("ActListFragment"));
    }

    public void onEventMainThread(final ActListUpdateEvent e) {
        // Events for another status are ignored, so fragments showing different statuses do not
        // react to each other's loads.
        if(e.getStatus() == dataType){
            RefreshViewUtil.complete(pullRefreshLayout, e.getCode());
            //成功后执行刷新操作
            if (!ErrInfo.isError(e.getCode())) {
                // On success the list is read again from the database rather than taken from the
                // event.
                initViewData();
            }else{
                showToastMessage("刷新失败！" +e.getInfo());
            }
        }
    }

    /**
     * Written only in pullUp, where it holds the row count used to pick the page.
     */
    private int actShowReplyListSize = 0;

    public void onEventMainThread(final CourseActSetOverEvent e) {
        // A code of 0 means success; any other code only shows a failure toast.
        if (e.getCode() == 0) {
            showToastMessage("恭喜你，设置成功！");
            refreshData(1);
        } else {
            showToastMessage("设置失败");
        }
    }

    public void onEventMainThread(final CourseActSetDeleteEvent e) {
        if (e.getCode() == 0) {
            showToastMessage("删除成功！");
            refreshData(1);
        } else {
            showToastMessage("删除失败");
        }
    }

    public void onEventMainThread(final CourseActCopyEvent e) {
        if (e.getCode() == 0) {
            showToastMessage("复制成功！");
            refreshData(1);
        } else {
            showToastMessage("复制失败");
        }
    }
    public void onEventMainThread(final ActVoteCreateEvent e) {//修改投票
        int code = e.getCode();
        if (code == 0) {
            refreshData(1);
            showToastMessage(e.getType() == ActVoteCreateEvent.TYPE_CREATE_OR_ALLCHANGE_CREATE ? "投票新建成功" : "修改成功");
        } else {
            // Code -5 gets a fixed message saying emoji are not supported; other failures show the
            // event's info text.
            showToastMessage("发送失败：" + (code == -5 ? "暂不支持表情！" : e.getInfo()));
        }
    }
    public void onEventMainThread(final ActShowCreateEvent e) {//更改展示
        int code = e.getCode();
        if (code == 0) {
            refreshData(1);
            // The show event's type is compared against the vote event's constant.
            showToastMessage(e.getType() == ActVoteCreateEvent.TYPE_CREATE_OR_ALLCHANGE_CREATE ? "展示新建成功" : "修改成功");
        } else {
            showToastMessage("发送失败：" + (code == -5 ? "暂不支持表情！" : e.getInfo()));
        }
    }

    public void setDataType(int dataType) {
        // Called before onCreate, initViewData returns early because actMgr is still null; the
        // adapter keeps the dataType it was built with in initView.
        this.dataType = dataType;
        initViewData();
    }
}
