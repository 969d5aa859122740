/*
 * Shows the students who have not yet finished a homework or activity and lets the teacher urge
 * them, one at a time or all at once. The launching intent picks the source (from 1 is homework, 2
 * or 3 is an activity) and the id that every database and web call is keyed on. The list is always
 * drawn from the database. A pull-down refresh asks the web to reload it, and the event bus result
 * then triggers a fresh database read. The urge-all button builds one notification per urgeable
 * user, serialises them to a JSON array and sends them with the course id. Its enabled state is
 * recomputed after each load or urge.
 */
package com.up366.mobile.course.detail.urged;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.event_bus.CommonEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_hw_not_answered)
public class UrgedNotFinishFragment extends BaseFragment {
	// 数据源
	List<UrgedUserInfo> mUrgedUserInfoList = new ArrayList<>();
	// adapter
	UrgedNotFinishAdapter mAdapter;

	/**
	 * Set only when from is 1. Every from-1 branch dereferences it, so it must be present in that
	 * case.
	 */
	private Homework mHomework;
	private int courseId;
	/**
	 * Set only when from is 2 or 3. It is the key for activity lookups in place of the homework
	 * id.
	 */
	private String activityId;

	@ViewInject(R.id.hw_has_not_answered_pulllayout)
	PullRefreshLayout mPullRefreshLayout;

	@ViewInject(R.id.hw_has_not_answered_recycleview)
	RecyclerView mRecyclerView;

	@ViewInject(R.id.hw_has_not_answered_network_error)
	TextView newworkError;

	@ViewInject(R.id.hw_statistic_not_submit_urged_all)
	Button urgedAll;

	// 1：作业；2、3：活动
	private int from;
	/**
	 * Defaults to true when the extra is absent. The urge-all button is then both hidden and
	 * disabled.
	 */
	private boolean hasEnd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hw_not_answered, container, false);
		ViewUtils.inject(this, view);
		// Registered here and unregistered in onDestroy, so refresh and urge results reach
		// onEventMainThread for the fragment's whole life.
		EventBusUtils.register(this);
		// The intent must be read first, because intView checks hasEnd and initViewData switches
		// on from.
		initIntentData();
		intView();
		initViewData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}

	private void initIntentData(){
		Intent intent = getActivity().getIntent();
		// Any from outside 1–3 leaves both ids unset, and every later switch then falls through
		// without doing anything.
		from = intent.getIntExtra("from", 1);
		hasEnd = intent.getBooleanExtra("hasEnd", true);
		switch (from) {
			case 1:// 获得未提交的作业
				mHomework = (Homework) intent.getSerializableExtra("homework");
				courseId = intent.getIntExtra("courseId", 0);
				break;
			case 2:
			case 3:// 获得活动的ActivityId
				activityId = intent.getStringExtra("activityId");
				courseId = intent.getIntExtra("courseId", 0);
				break;
		}

	}
	
	private void intView() {
		mAdapter = new UrgedNotFinishAdapter(getActivity(), R.layout.hw_statistic_not_submit_item);
		//RecyclerView的分隔线，横向分隔
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getActivity()).height(5));
		//RecyclerView的LayoutManager
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mAdapter);

		
		// 下拉刷新初始化
		RefreshViewUtil.initRefreshView("HwNotAnsweredFragment", mPullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
			
			@Override
			public void onRefresh(String labelId) {
				// When offline, a pull does nothing and the error banner keeps whatever state it
				// had.
				if (NetworkStatus.isConnected()) {
					newworkError.setVisibility(View.GONE);
					loadDataFromWebDependSource();
				}
				
			}
		});
		// The banner is checked only at creation. A later connected refresh is what hides it
		// again.
		if (!NetworkStatus.isConnected()) {
			newworkError.setVisibility(View.VISIBLE);
		}
		if(hasEnd) {
			urgedAll.setVisibility(View.GONE);
		}
	}
	
	private void initViewData() {
		// 从数据库读数据
		DbTask.handle(new DbTask.DBNoParamHandler<String>() {

			@Override
			protected String doInBackground(Void... params) {
				switch (from) {
				case 1:
					// The first argument repeats the source type, so homework and the two activity
					// kinds are stored and queried separately.
					mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(1, mHomework.getHomeworkId(), true);
					break;
				case 2:
					mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(2, activityId, true);
					break;
				case 3:
					mUrgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getUrgedInfoFromDb(3, activityId, true);
					break;
				}
				// The return value is unused. The loaded list reaches onPostExecute through the
				// mUrgedUserInfoList field.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// 更新UI
				mAdapter.setDatas(mUrgedUserInfoList);

				// The button is enabled only when the item has not ended and at least one user can
				// still be urged, for example 3 urgeable and not ended gives enabled.
				if (getCanUrgedNum() == 0 || hasEnd) {
					urgedAll.setEnabled(false);
				} else {
					urgedAll.setEnabled(true);
				}
				
			}
		}, new Void[] {});
	}
	
	public void loadDataFromWebDependSource() {
		switch (from) {
		case 1:// 获得未提交的作业
			// The ids are turned into strings by concatenation. The label name uses the same key
			// that initRefreshView was given.
			ContextMgr.getService(ICourseHomeMgr.class).loadCourseHwMarkList("" + mHomework.getHomeworkId(), "" + mHomework.getCourseId(), RefreshViewUtil.getLabelName("HwNotAnsweredFragment"), "" + mHomework.getUserJoinType());
			break;
		case 2:
			ContextMgr.getService(ICourseHomeMgr.class).getActUserListFromWeb(2, activityId, RefreshViewUtil.getLabelName("HwNotAnsweredFragment"));
			break;
		case 3:
			ContextMgr.getService(ICourseHomeMgr.class).getActUserListFromWeb(3, activityId, RefreshViewUtil.getLabelName("HwNotAnsweredFragment"));
			break;
		}

	}
	
	/**
	 * 处理下拉刷新和催促结果的事件
	 * @param event
	 */
	public void onEventMainThread(CommonEvent event) {
		// Tags 1 to 3 end a web refresh. The pull indicator stops whatever the result.
		switch (event.eventTag) {
		// A failed refresh keeps the current list but still stops the indicator.
		case CommonEvent.HWMARKUPDATE:
		case CommonEvent.ACTVOTEUPDATE:
		case CommonEvent.ACTSHOWUPDATE:
			if (event.isSuccess) {
				initViewData();
			}
			RefreshViewUtil.completeOnlyPullDown(mPullRefreshLayout);
			break;
		case CommonEvent.SENDNOTIFICATION:
			// A failed urge only shows a message. The list and the button stay as they were.
			if(!event.isSuccess) {
				showToastMessage("催促发送失败！");
			} else {
				showToastMessage("催促已成功发出");
				initViewData();
				// 更新全部催过界面的按钮，在催过一次后设置为不可用状态。
				if(event.tag == CommonEvent.URGED_ALL) {
					urgedAll.setEnabled(false);
				}
				if(event.tag == CommonEvent.URGED_SINGLE) {
					if(getCanUrgedNum() == 0) {
						urgedAll.setEnabled(false);
					} else {
						urgedAll.setEnabled(true);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * This re-queries the database rather than filtering the loaded list, and returns 0 when from
	 * is outside 1–3.
	 */
	private int getCanUrgedNum() {
		List<UrgedUserInfo> urgedUserInfos = new ArrayList<>();
		switch (from) {
		case 1:
			urgedUserInfos = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(1, mHomework.getHomeworkId());
			break;
		case 2:
			urgedUserInfos = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(2, activityId);
			break;
		case 3:
			urgedUserInfos = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(3, activityId);
			break;
		}
		return urgedUserInfos.size();
	}

	// 催全部
	@OnClick(R.id.hw_statistic_not_submit_urged_all)
	public void onClick(View v) {
		if (!NetworkStatus.isConnected()) {
			ToastUtils.showToastMessage("网络连接异常");
		} else {
			// The selection matches getCanUrgedNum. The same list goes both into the JSON and, as
			// it is, to sendNewNotification.
			List<UrgedUserInfo> urgedUserInfoList = new ArrayList<>();
			switch (from) {
			case 1:
				urgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(1, mHomework.getHomeworkId());
				break;
			case 2:
				urgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(2, activityId);
				break;
			case 3:
				urgedUserInfoList = ContextMgr.getService(ICourseHomeMgr.class).getCanUrgedInfoFromDb(3, activityId);
				break;
			}
			String noticeInfos = formatJavaBean2JSON(urgedUserInfoList, from);
			ContextMgr.getService(ICourseHomeMgr.class).sendNewNotification(""+ courseId, noticeInfos, urgedUserInfoList);
		}
	}
	
    /**
     * 获得老师的姓名
     * @return
     */
    private String getTeacherName() {
        String teacherName = ContextMgr.getService(IAuthMgr.class).getUserInfo().getRealname();
        // This drops the two-character title suffix so it is not doubled when "老师" is appended,
        // for example "X老师" becomes "X" and then reads "X老师催你交作业了".
        if(teacherName.endsWith("老师")) {
        	teacherName = teacherName.substring(0, teacherName.length() - 2);
        }
        return teacherName;
    }
    
    /**
     * 获得课程名称
     * @return
     */
    private String getCourseName() {
    	// The course is looked up in the database by courseId taken from the intent.
    	CourseInfo courseInfo = ContextMgr.getService(ICourseMgr.class).getCourseInfoByCourseIdFromDb(courseId);
        return courseInfo.getCourseName();
    }
	
    /**
     * 生成催促通知的JSON
     */
    public String formatJavaBean2JSON(List<UrgedUserInfo> urgedList, int from) {
    	// Each user gets an entry holding their uId, a subject and a content. Only the content
    	// carries the student's name.
    	NotificationList notificationList = new NotificationList();
    	//concat
        String teacherName = getTeacherName();
        String courseName = getCourseName();
        String notificationTitle = null;
        String notificationContent = null;
        for(UrgedUserInfo urgedInfo : urgedList) {
            String studentName = urgedInfo.getRealName();
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setInviteIds(urgedInfo.getuId());
            // Activity kinds 2 and 3 share the same wording. Any other from leaves the title and
            // content null.
            switch (from) {
			case 1:
	            notificationTitle = teacherName + "老师催你交作业了";
	            notificationContent = studentName + "同学，" + courseName + "课程的" + teacherName + "老师催你交作业了。";
				break;
			case 2:
			case 3:
				notificationTitle = teacherName + "老师催你参加活动了";
				notificationContent = studentName + "同学，" + courseName + "课程的" + teacherName + "老师催你参加活动了。";
				break;
			}           
            notificationInfo.setSubject(notificationTitle);
            notificationInfo.setContent(notificationContent);
            notificationList.addNotificationInfo(notificationInfo);
        }
        //result
        String jsonString = JSON.toJSONString(notificationList);  
        // The wrapper object is serialised and only its "notificationList" property is taken back
        // out, so the result is just the JSON array string.
        String result = JSON.parseObject(jsonString).getString("notificationList");
        return result;
    }
}
