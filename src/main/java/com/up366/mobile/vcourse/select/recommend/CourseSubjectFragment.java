/*
 * Shows one subject inside the recommend list: its name, a row of selectable tags, and up to two
 * courses for the chosen tag, read from the local database. The host calls setSubject, which
 * stores the subject data and runs initData after 500 ms. initData builds the tag row with the
 * first tag selected, and initViewData then schedules a second 500 ms delayed load for that first
 * tag. A tag tap or that delayed load sets curSubjectTag and refills courseList from a DB task,
 * and the more button posts the subject with curSubjectTag on the event bus. The CourseListAdapter
 * stays registered on the bus from view creation until onDestroy.
 */
package com.up366.mobile.vcourse.select.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.log.Logger;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseSubjectMore;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.vcourse.db.SubjectTagInfo;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.logic.vcourse.logic.IVCourseMgr;
import com.up366.logic.vcourse.logic.bean.CourseSubjectAndTags;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.vcourse.CourseUtils;
import com.up366.mobile.vcourse.views.flowlayout.FlowLayout;
import com.up366.mobile.vcourse.views.flowlayout.TagAdapter;
import com.up366.mobile.vcourse.views.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一科目，包括科目名称，tag，二级（2个）课程数据
 */
public class CourseSubjectFragment extends BaseFragment {

	@ViewInject(R.id.course_fragment_some_list)
	private LinearLayout courseList;
	@ViewInject(R.id.course_fragment_subject_tag_flowlayout)
	private TagFlowLayout mFlowLayout;
	@ViewInject(R.id.course_fragment_subject_name)
	private TextView subjectName;
	private LayoutInflater mInflater = null;
	private List<SubjectTagInfo> tagList = null; // 当前所有的标签
	private SubjectTagInfo curSubjectTag; // 当前选中的标签
	/**
	 * 一级目录数据
	 */
	private CourseSubjectAndTags.SubjectAllInfo subjectAll;
	/**
	 * Builds the course item views from the last loaded list; it is registered on the event bus in
	 * initView.
	 */
	private CourseListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Balances the register in initView, so the adapter stops receiving bus events once the
		// fragment is destroyed.
		EventBusUtils.unregister(adapter);
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs first so the adapter exists before any course load started from initData
		// reaches onPostExecute.
		initView();
		initData();
	}
	private void initView() {
		// If the view is created again on the same fragment instance, the old adapter is
		// unregistered before it is replaced.
		if (adapter != null) {
			EventBusUtils.unregister(adapter);
		}
		adapter = new CourseListAdapter();
		EventBusUtils.register(adapter);
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Kept so initData can inflate the tag views later.
		mInflater = inflater;
		rootView = mInflater.inflate(R.layout.course_fragment_of_subject, null);
		// Fills the @ViewInject fields from rootView; courseList, mFlowLayout and subjectName stay
		// null until this runs.
		ViewUtils.inject(this, rootView);
		courseList.removeAllViews();
		return rootView;
	}

	/**
	 * 设置列表。
	 */
	public void initData() {
		List<String> names = new ArrayList<>();
		// With no subject data yet nothing is built; setSubject runs this method again once the
		// data is set.
		if(subjectAll != null){
			tagList = subjectAll.getSubjectTagList();
			// A subject without a tag list leaves the tags, the course list and the subject name
			// unset.
			if(tagList == null){return;}
			for (SubjectTagInfo subjectTagInfo : tagList) {
				names.add(subjectTagInfo.getName());
			}
			final TagAdapter<String> tagAdapter = new TagAdapter<String>(names) {
				@Override
				public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.vc_flow_layout_tv, mFlowLayout, false);
                    tv.setText(s);
                    return tv;
				}
			};
			mFlowLayout.setAdapter(tagAdapter);
			// Position 0 is marked selected to match initViewData, which loads the courses of the
			// first tag.
			tagAdapter.setSelectedList(0);
			mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
					// 设置当前选中项
					tagAdapter.setSelectedList(position);
					// Loads the tapped tag's courses and makes it the tag that the more button
					// reports.
					getTwoCourseFromDB(tagList.get(position));
					return true;
				}
			});
			initViewData();
		}
	}
	private void initViewData() {
			subjectName.setText(subjectAll.getSubjectInfo().getName());
		// 延迟加载第一个标签的课程
		TaskUtils.postMainTaskDelay(new Task() {
			@Override
			public void run() throws Exception {
				try {
					getTwoCourseFromDB(subjectAll.getSubjectTagList().get(0));
				} catch (Exception e) {
					Logger.warn(e.getMessage());
				}
			}
		}, 500);
	}
	//从本地获取课程列表
	private void getTwoCourseFromDB(final SubjectTagInfo info){
		// Set before the query starts, so the more button reports the newly chosen tag even while
		// the read is still running.
		curSubjectTag = info;
		DbTask.handle(new DbTask.DBNoParamHandler<List<VCourseInfo>>(getClass().getName()) {
			@Override
			protected List<VCourseInfo> doInBackground(Void... params) {
				List<VCourseInfo> ret = ContextMgr.getService(IVCourseMgr.class).getTwoRecommendCourseFromLocal(info);
				return ret;
			}
			protected void onPostExecute(List<VCourseInfo> result) {
				// The adapter gets the list first, because getView below builds the item views
				// from it.
				adapter.setCourseList(result);
				courseList.removeAllViews();
				// At most two rows are added; a null view ends the loop early, so no empty row is
				// added.
				for (int i = 0; i < 2; ++i) {
					View view =adapter.getView(i,null,null);
					if(view == null){break;}
					courseList.addView(view);
					// The shared listener reads the CourseItem tag that getView put on each view.
					view.setOnClickListener(courseItemClickListener);
				}
			};
		});
	}
	/**
	 * 查看对应标签的更多课程
	 */
	@OnClick({ R.id.course_fragment_more_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_fragment_more_button:
			// curSubjectTag stays null until the first course load has started, so a tap before
			// then posts a null tag.
			EventBusUtils.post(new CourseSubjectMore(subjectAll.getSubjectInfo(), curSubjectTag));
			break;
		}
	}
	/**
	 * 课程点击事件。
	 */
	private final View.OnClickListener	courseItemClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views without a CourseItem tag are ignored.
			CourseItem courseItem = (CourseItem) v.getTag();
			if (courseItem != null) {
				VCourseInfo courseInfo = courseItem.courseInfo;
				CourseUtils.onClickCourseListItem(getActivity(), courseInfo);
			}
		}
	};
	/**
	 * The build is delayed by 500 ms so it can follow view creation when the fragment was only
	 * just added. If the view already exists with data set, both onViewCreated and this task run
	 * initData, and the build and course load repeat.
	 */
	public void setSubject(CourseSubjectAndTags.SubjectAllInfo subjectAllInfo) {
		subjectAll = subjectAllInfo;
		TaskUtils.postMainTaskDelay(new Task() {
			@Override
			public void run() throws Exception {
				initData();
			}
		}, 500);
	}
}
