/*
 * Shows one course's homework list for the dataType set before the view is created, using student
 * loaders for types 0 and 4 and teacher loaders otherwise. When the view is created it asks the
 * manager to reload the list and also reads the stored list on a background DbTask. Before the
 * adapter gets the stored list, overdue homework with a local answer directory is marked uploading
 * and submitted instead of shown. Event-bus events then trigger further reloads or database reads.
 * The fragment and its adapter are registered with the bus at creation and unregistered in
 * onDestroy.
 */
package com.up366.mobile.course.detail.homework.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.HomeworkPublishEvent;
import com.up366.logic.common.event_bus.HwsUpdateEvent;
import com.up366.logic.common.event_bus.UploadEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.logic.homework.logic.utils.HwTimeUtils;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.course.detail.homework.CourseHwMainFragment;
import com.up366.mobile.course.detail.urged.UrgedActivity;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HwListFragment extends BaseCourseFragment {

    @ViewInject(R.id.is_course_hw_fragment_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.is_course_hw_fragment_pull_refresh_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.is_course_hw_time_line)
    private View viewTimeLine;
    /**
     * Holds the filtered database result: null when the database returned nothing, otherwise what
     * the adapter shows; UploadEvent removes entries from it directly.
     */
    private List<Homework> hwList = null;

    private ICourseHomeMgr hwMgr;
    private HwListAdpter hwCurrentAdapter;

    /**
     * Name under which the background load is queued, so onDestroy can cancel it by the same name.
     */
    private String DB_LOAD_HW_LIST = "dbLoadHwList";
    /**
     * List kind: 0 and 4 are student lists, other values are compared with the
     * CourseHwMainFragment constants; it must be set before onCreateView, because initView passes
     * it to the adapter and builds the refresh label key from it.
     */
    private int dataType = 0;

    /**
     * Only items whose view type is 1 react. Published or finished teacher lists open the urge
     * screen, with hasEnd false or true; the unpublished list publishes through the adapter's
     * helper; student lists download homework that is not yet downloaded and otherwise open the
     * exercise screen.
     */
    RecyclerCommonAdpter.OnItemClickListener onItemClickListener = new RecyclerCommonAdpter.OnItemClickListener() {
        @Override
        public void onClick(View v, Object data, int position) {
            Homework homework = (Homework) data;
            if (homework.getViewType() == 1){
                //如果是老师作业列表除待开始以外的界面 到催作业界面
                if (dataType == CourseHwMainFragment.HW_TYPE_PUBLISHED || dataType == CourseHwMainFragment.HW_TYPE_HAS_FINISHED ) {
                    Intent intent = new Intent(getActivity(), UrgedActivity.class);
                    intent.putExtra("homework", homework);
                    intent.putExtra("from", 1);
                    intent.putExtra("courseId",homework.getCourseId());
                    if (dataType == CourseHwMainFragment.HW_TYPE_PUBLISHED){
                        intent.putExtra("hasEnd",false);
                    }
                    if (dataType == CourseHwMainFragment.HW_TYPE_HAS_FINISHED){
                        intent.putExtra("hasEnd",true);
                    }
                    startActivity(intent);
                }
                //如果是待开始状态 则直接发布
                if (dataType == CourseHwMainFragment.HW_TYPE_NO_PUBLISH){
                    hwCurrentAdapter.helper.publishHomework(homework);
                }
                // A student's homework is downloaded first, then done (current list) or viewed.
                if (isStudentList()) {
                    if (homework.getDownstate() != DownloadInfo.STAT_SUCCESS) {
                        DownloadHelper.addToDownload(getActivity(), homework.getDownloadInfo());
                    } else {
                        Intent intent = new Intent(getActivity(), DetailMainActivity.class);
                        intent.putExtra("homework", homework);
                        // The current list (dataType 0) sends from 1; any other student list, such
                        // as type 4, sends 2.
                        intent.putExtra("from", dataType == 0 ? 1 : 2);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_hw_current, null);
        EventBusUtils.register(this);
        ViewUtils.inject(this,v);
        hwMgr =  ContextMgr.getService(ICourseHomeMgr.class);
        initView();
        initData();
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
        // Any pull-down refresh indicator is stopped whenever the fragment is hidden or shown, so
        // it isn't left spinning.
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        DbTask.cancleDBHandleByName(DB_LOAD_HW_LIST);
        super.onDestroy();
        EventBusUtils.unregister(this);
        // The adapter was registered separately in initView, so it needs its own unregister call.
        EventBusUtils.unregister(hwCurrentAdapter);
    }

    private void initView(){
        hwCurrentAdapter = new HwListAdpter(getActivity());
        hwCurrentAdapter.setType(dataType);
        hwCurrentAdapter.setItemId(R.id.is_chw_container);
        //把adapter 也注册到eventbus
        EventBusUtils.register(hwCurrentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new FloatHwTimeItem());
        recyclerView.setAdapter(hwCurrentAdapter);
        hwCurrentAdapter.setOnItemClickListener(onItemClickListener);
        // The label key joins the course id and dataType, so each list keeps its own refresh
        // label; for example, course 12 with dataType 4 gives "HwListFragment124". refreshData
        // rebuilds the same key when it reads the label.
        RefreshViewUtil.initRefreshView("HwListFragment"+getCourseId()+dataType, pullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshData();
            }
        });
        // The first reload is requested here, while initData, called right after, reads what is
        // already stored.
        refreshData();
    }

    private void refreshData(){
        if (isStudentList())
            hwMgr.loadCourseHomeList(""+getCourseId(), dataType,
                    RefreshViewUtil.getLabelName("HwListFragment" + getCourseId() + dataType));
        else
            hwMgr.loadTeacherCourseHomeList(""+getCourseId(), dataType,
                    RefreshViewUtil.getLabelName("HwListFragment" + getCourseId() + dataType));
    }

    /**
     * dataType 0 and 4 are the student's current and finished lists.
     */
    private boolean isStudentList() {
        return dataType == 0 || dataType == 4;
    }

    protected void initData() {
        hwMgr =  ContextMgr.getService(ICourseHomeMgr.class);
        // Reads the stored homework for this course and dataType off the main thread.
        // onPostExecute filters the result, shows the timeline only when at least one item
        // remains, and hands the list to the adapter.
        DbTask.handle(new DbTask.DBNoParamHandler<List<Homework>>(DB_LOAD_HW_LIST) {
            @Override
            protected List<Homework> doInBackground(Void... params) {
                if (isStudentList())
                    return hwMgr.getHWListFormDBByStatus(""+getCourseId(), dataType);
                return hwMgr.getTeacherHWListFormDBByStatus(""+getCourseId(), dataType);
            }
            @Override
            protected void onPostExecute(List<Homework> homeworks) {
                hwList = checkHomeWorkSubmit(homeworks);
                if (hwList != null && hwList.size() > 0){
                    visible(viewTimeLine);
                }else{
                    gone(viewTimeLine);
                }
                initHwData();
            }
        }, new Void[0]);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it drops each homework
     * that is past its duration and has an answer directory: the submit time is set to now and
     * saved, the status is set to UPLOADING and saved, and then it is submitted. For example,
     * three homeworks with one overdue and answered return two. If every item is dropped the
     * result is an empty list, which also hides the timeline.
     */
    private List<Homework> checkHomeWorkSubmit(List<Homework> homeworks){
        List<Homework> results = new ArrayList<>();
        if (homeworks != null && homeworks.size() > 0){
            for (Homework homework : homeworks){
                boolean answerFileExist = FileHelper.isFileExists(HwFileUtils.getStuHomeworkAnswerDir(homework.getHomeworkId()));
                //学生作业进行中，超过结束时间过了 手动提交作业
                if (HwTimeUtils.judgeIfOutDuration(homework) && answerFileExist){
                    homework.setSubmitTime(TimeUtils.getCurrentDateTimeString());
                    hwMgr.updateHWSubmitTime(homework);
                    //数据库更新作业状态 然后上传
                    homework.setStatus(Homework.UPLOADING);
                    hwMgr.updateHWStatus(homework);
                    hwMgr.submitToServer(homework);
                }else{
                    results.add(homework);
                }
            }
        }else{
            results = null;
        }
        return results;
    }

    private void refreshComplete(){
        // Completing the pull-down is deferred by 100 ms on the main thread rather than done
        // inline.
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
            }
        }, 100);
    }

    private void initHwData() {
        refreshComplete();
        hwCurrentAdapter.setDatas(hwList);
    }

        /**
         * A stat of -1 rereads the database for every list. A stat equal to this list's dataType
         * first completes the refresh with the event code, then shows a toast on error or rereads
         * the database on success. Any other stat is ignored.
         */
        public void onEventMainThread(HwsUpdateEvent e){
        if(e.getStat() == -1)
            initData();
        else if(e.getStat() == dataType) {
            RefreshViewUtil.complete(pullRefreshLayout, e.getCode());
            if(ErrInfo.isError(e.getCode()))
                showToastMessage("刷新失败！" + e.getInfo());
            else
                initData(); //取出最新的数据库内容
        }
    }

    public void onEventMainThread(HomeworkPublishEvent e) {
        refreshData();
    }

    /**
     * Each upload event requests a reload. On the current student list (0) the matching homework
     * gets the new status, is removed from the shown list and saved, and the adapter is updated.
     * The break is required because removing during the for-each would otherwise throw
     * ConcurrentModificationException on the next step.
     */
    public void onEventMainThread(UploadEvent e) {
        refreshData();
        if (dataType == 0){
            if (hwList != null){
                for (Homework h : hwList){
                    if (e.getHomeId().equals(h.getHomeworkId())){
                        h.setStatus(e.getStatus());
                        hwList.remove(h);
                        hwMgr.updateHWStatus(h);
                        hwCurrentAdapter.setDatas(hwList);
                        break;
                    }
                }
            }
        }else{ //其他列表只更新数据库中对应作业的状态
            // A bare Homework carrying only the id and the new status is enough for the status
            // update.
            Homework homework = new Homework();
            homework.setHomeworkId(e.getHomeId());
            homework.setStatus(e.getStatus());
            ContextMgr.getService(ICourseHomeMgr.class).updateHWStatus(homework);
        }
    }

    /**
     * Has effect only if called before onCreateView, since the adapter and refresh label take the
     * value during initView.
     */
    public void setDataType(int dataType){
          this.dataType = dataType;
    }
}
