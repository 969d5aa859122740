/*
 * Lists either the user's own courses or their favorites, chosen by the intent extra "type", which
 * defaults to FROM_MY_COURSE. onCreate reads up to 60 items at once from the local store, and
 * every onResume rereads up to 1000 in a DB task. Pull-to-refresh only calls the course manager's
 * web fetch. The list changes when CourseWebHasBuy or CourseWebCollect arrives and triggers
 * another local read, which also ends the refresh. Tapping a row opens the course, and a long
 * press offers to delete the course's files.
 */
package com.up366.mobile.vcourse.select.recommend.myorfav;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseWebCollect;
import com.up366.logic.common.event_bus.CourseWebHasBuy;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.logic.vcourse.logic.IVCourseMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.vcourse.CourseUtils;
import com.up366.mobile.vcourse.select.recommend.CourseAdapter;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.course_fav_activity)
public class MyCourseOrFavActivity extends BaseActivity {
	public static final int FROM_MY_COURSE = 1;
	public static final int FROM_MY_FAV = 2;
	@ViewInject(R.id.course_listView)
	private ListView course_listView;
	@ViewInject(R.id.course_title_text)
	private TextView course_title_text;
	@ViewInject(R.id.course_pull_layout)
	private PullRefreshLayout pullRefreshLayout;
	private CourseAdapter adapter = null;
	private List<VCourseInfo> courseInfos = new ArrayList<>();
	private CuDialog dialog;
	/**
	 * Tags passed to DbTask, one for each list kind.
	 */
	private final String DB_FIND_FROM_MY_COURSE = "DB_FIND_FROM_MY_COURSE";
	private final String DB_FIND_FROM_MY_FAV = "DB_FIND_FROM_MY_FAV";
	/**
	 * Defaults to FROM_MY_COURSE and is replaced from the intent in onCreate.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registered so the onEventMainThread handlers below can reload the list; unregistered in
		// onDestroy.
		EventBusUtils.register(this);
		type = getIntent().getIntExtra("type", FROM_MY_COURSE);
		initView();
		// A first, smaller read on the calling thread fills the list at once; onResume follows
		// with a larger read in the background.
		courseInfos = getCourseInfos(60);
		adapter.setCourseList(courseInfos);

	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the list reflects changes made elsewhere.
		loadFromDb();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		EventBusUtils.unregister(adapter);
		EventBusUtils.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void loadFromDb() {
		String tag = "";
		if (type == FROM_MY_COURSE) {
			tag = DB_FIND_FROM_MY_COURSE;
		} else {
			tag = DB_FIND_FROM_MY_FAV;
		}
		DbTask.handle(new DbTask.DBNoParamHandler<List<VCourseInfo>>(tag) {
			@Override
			protected List<VCourseInfo> doInBackground(Void... params) {
				List<VCourseInfo> ret = getCourseInfos(1000);
				return ret;
			}

			protected void onPostExecute(List<VCourseInfo> courses) {
				// The list reference is replaced rather than edited, and the new list is handed to
				// the adapter.
				courseInfos = courses;
				adapter.setCourseList(courseInfos);
				// Called after every load, including loads that were not started by a pull.
				refreshComplete();
			}
		});
	}

	private List<VCourseInfo> getCourseInfos(int count) {
		// Any type other than FROM_MY_COURSE reads favorites; both kinds get the same 0 and count
		// arguments.
		return type == FROM_MY_COURSE ? ContextMgr.getService(IVCourseMgr.class).getMyCourseListFromLocal(0, count)
				: ContextMgr.getService(IVCourseMgr.class).getMyCollectInfosFromLocal(0, count);
	}

	private void initView() {
		adapter = new CourseAdapter(this);
		// Registered so the adapter can react to bus events on its own; unregistered in onDestroy.
		EventBusUtils.register(adapter);
		course_listView.setAdapter(adapter);
		adapter.setCourseList(courseInfos);
		course_title_text.setText(type == FROM_MY_FAV ? R.string.my_fav : R.string.my_vcourses);
		initRefreshListView();
	}

	private void initRefreshListView() {
		// The label passed to onRefresh is ignored; every pull starts a web fetch for the current
		// type.
		RefreshViewUtil.initRefreshView("MyCourseOrFavActivity", pullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
			@Override
			public void onRefresh(String label) {
				loadDatafromWeb();
			}
		});
	}

	/** 调用接口获取最新课程列表数据 */
	private void loadDatafromWeb() {
		if (type == FROM_MY_COURSE) {// 我的课程
			// Nothing is returned here; the list changes only when a later local read runs, such
			// as one from the event handlers below.
			ContextMgr.getService(IVCourseMgr.class).getListDataOfMyCourseFromWeb();
		} else {
			ContextMgr.getService(IVCourseMgr.class).getListDataOfMyCollectedCourseFromWeb();
		}
	}

	@OnClick({ R.id.course_title_back })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.course_title_back:
			finish();
			break;
		}
	}

	@OnItemClick(R.id.course_listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is the adapter's ViewHolder, which carries the course.
		final VCourseInfo courseInfo = ((CourseAdapter.ViewHolder) view.getTag()).courseInfo;
		CourseUtils.onClickCourseListItem(this, courseInfo);
	}

	@OnItemLongClick(R.id.course_listView)
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final VCourseInfo courseInfo = ((CourseAdapter.ViewHolder) view.getTag()).courseInfo;
		// 只有已下载完成的课程可删除
		if (courseInfo.getDownState() != 4) {
			// Returning false leaves the long press unconsumed.
			return false;
		}
		// The dialog is built once and kept. Its click listener is set again on each long press so
		// that it captures the course just pressed.
		if (dialog == null)
			dialog = new CuDialog(this).create(R.layout.dialog_del_file).setText(R.id.dialog_d_f_msg, "确认删除?");
		dialog.setOnClickListener(new int[] { R.id.dialog_d_f_ok, R.id.dialog_d_f_cancel }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_d_f_ok:
					// The course's folder is removed, then the download state of the course object
					// taken from the row is set to 0, and notifyDataSetChanged redraws the rows.
					FileHelper.deleteDir(FileHelper.getVCourseRootPath(courseInfo.getUclassId()));
					courseInfo.setDownState(0);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
		// Keeps repeated long presses from showing the dialog twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return true;
	}

	// 完成刷新
	private void refreshComplete() {
		RefreshViewUtil.complete(pullRefreshLayout);
	}

	/**
	 * Both events reload from the local store, and each load ends with refreshComplete.
	 */
	public void onEventMainThread(CourseWebHasBuy e) {
		loadFromDb();
	}

	public void onEventMainThread(CourseWebCollect e) {
		loadFromDb();
	}
}
