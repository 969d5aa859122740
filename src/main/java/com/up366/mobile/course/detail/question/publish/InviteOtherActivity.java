/*
 * Lets the user pick students of a course as question invitees, homework recipients or activity
 * participants. The launching intent supplies courseId, a comma-separated list of already chosen
 * uids and a type. The student list is fetched from the web, those uids are preselected, and the
 * list goes to ListViewAdapter. Each Student's selected flag holds the selection, and uidList
 * mirrors it so the question type can be capped at three. Finish writes the chosen ids and names
 * back onto the intent with RESULT_OK, while a letter bar and a search field scroll or filter the
 * list.
 */
package com.up366.mobile.course.detail.question.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.QuickAlphabeticBar;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.model.Student;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问邀请他人页面、作业接收人选择页面、活动参与者选择页面
 */
@ContentView(R.layout.is_course_que_invite_other)
public class InviteOtherActivity extends BaseActivity implements
		QuickAlphabeticBar.OnQuickListener {

	/**
	 * Uid of the list entry that stands for everyone; selecting it clears every other choice, and
	 * selecting anyone else clears it.
	 */
	public static final String ALL_USER = "0";

	public static final int TYPE_HOMEWORK = 1;
	public static final int TYPE_COURSE_ACT = 2;
	/**
	 * Used when the intent carries no "type" extra; the only type with a limit on how many can be
	 * chosen.
	 */
	public static final int TYPE_COURSE_QUESTION = 3;

	private ListViewAdapter adapter;

	@ViewInject(R.id.list_view)
	private ListView listview;

	@ViewInject(R.id.quick_bar)
	private QuickAlphabeticBar quick_bar;

	@ViewInject(R.id.show_char)
	private TextView show_char;

	@ViewInject(R.id.exercise_title_text)
	private TextView titleText;

	@ViewInject(R.id.search_btn)
	private View search_btn;
	@ViewInject(R.id.search_edit_layout)
	private View search_edit_layout;
	@ViewInject(R.id.search_edit_text)
	private EditText search_edit;

	/**
	 * Full, unfiltered student list; finishing reads selections from it, so entries hidden by a
	 * search are still returned.
	 */
	private List<Student> students = new ArrayList<>();
	private String courseId = "";
	private int type;
	InputMethodManager imm = null;

	/**
	 * Selected uids kept beside the selected flags, used only for counting against the
	 * three-person limit.
	 */
	List<String> uidList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		initView();
		initViewData();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 初始化数据：获取课程学生列表，并选中已邀请的学生
	 */
	private void initData() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		final String uid = intent.getStringExtra("invite_people_id");
		type = intent.getIntExtra("type", TYPE_COURSE_QUESTION);
		// The callback fills uidList and the selected flags before setDatas, so preselected rows
		// render checked. Example: an id string of "12,34" selects the students whose uids are 12
		// and 34.
		ContextMgr.getService(ICourseMgr.class).getCourseStudentListFromWeb(courseId, new ICourseMgr.courseStuListResult() {
			@Override
			public void onResult(List<Student> stuListResult) {
				if (stuListResult != null && stuListResult.size() > 0) {
					String[] sUid = uid.split(",");
					for (int i = 0; i < sUid.length; i++) {
						for (Student sResult : stuListResult) {
							if (sUid[i].equals(sResult.getUid())) {
								sResult.setSelected(true);
								uidList.add(sResult.getUid());
							}
						}
					}
				}
				students = stuListResult != null ? stuListResult : new ArrayList<Student>();
				adapter.setDatas(students);
			}
		});
	};

	/** 初始化视图 **/
	private void initView() {
		adapter = new ListViewAdapter(this);
		adapter.setDatas(students);
		listview.setAdapter(adapter);

		quick_bar.addListener(this);

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputStr = s.toString();
				// Filters against the full students list each time, so deleting characters widens
				// the results again.
				adapter.setDatas(SearchUtils.searchByKeyword(inputStr, students));
			}
		});
	}

	/** 初始化标题 **/
	private void initViewData() {
		switch (type) {
			case TYPE_HOMEWORK:
				titleText.setText("选择参与者");
				break;
			default:
				break;
		}
	}

	@OnScroll(R.id.list_view)
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		ListViewAdapter aViewAdapter = (ListViewAdapter)view.getAdapter();
		// The bounds check prevents reading past the end when the adapter holds fewer rows than
		// the first visible position, such as after a filter.
		if(aViewAdapter != null && aViewAdapter.getDatas() != null && aViewAdapter.getDatas().size() > firstVisibleItem){
			Student stu = (Student) view.getAdapter().getItem(firstVisibleItem);
			// Keeps the letter bar highlighting the initial of the topmost visible student.
			quick_bar.updateSelectChar(stu.getFirstChar());
		}
	}

	@OnClick({ R.id.exercise_title_back, R.id.invite_finish, R.id.delete_view,
			R.id.search_btn })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exercise_title_back:
				finish();
				break;
			case R.id.invite_finish:
				// 搜集选中的id
				String id = "";
				String name = "";
				// Example: selected students with uids 12 and 34 give "12,34,", and the substring
				// below trims the trailing comma to "12,34"; with none selected an empty string is
				// sent.
				for (int i = 0; i < students.size(); i++) {
					Student s = students.get(i);
					if (s.isSelected()) {
						id = id + s.getUid() + ",";
						name = name + s.getRealName() + ",";
					}
				}
				// The extras are written onto the launching intent, which is handed back as the
				// result.
				Intent intent = getIntent();
				intent.putExtra("invite_people_id",
						StringUtils.isEmptyOrNull(id) ? "" : id.substring(0, id.length() - 1));
				intent.putExtra("invite_people_name",
						StringUtils.isEmptyOrNull(name) ? "" : name.substring(0, name.length() - 1));
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.search_btn:
				search_btn.setVisibility(View.GONE);
				search_edit_layout.setVisibility(View.VISIBLE);

				// Focus is requested before the keyboard toggles so typing lands in the newly
				// shown search field.
				search_edit.setFocusable(true);
				search_edit.setFocusableInTouchMode(true);
				search_edit.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				break;
			case R.id.delete_view:
				search_edit_layout.setVisibility(View.GONE);
				search_btn.setVisibility(View.VISIBLE);
				// Clearing the text fires the watcher, which refilters the list from the full
				// students list.
				search_edit.setText("");
				imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);

				break;
		}
	}

	@Override
	public void onTouchDown(char selectChar) {
		updateListView(selectChar);
		show_char.setText("" + selectChar);
		// Shows the touched letter in a large overlay while the finger is on the bar; onTouchUp
		// hides it.
		show_char.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTouchUp(char selectChar) {
		updateListView(selectChar);
		show_char.setVisibility(View.GONE);
	}

	/**
	 * Scrolls to the first student whose first character matches; with no match the list stays
	 * where it is.
	 */
	private void updateListView(char selectChar) {
		int position = -1;
		for (int i = 0; i < students.size(); i++) {
			if (selectChar == students.get(i).getFirstChar()) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			listview.setSelection(position);
		}
	}

	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> adapterView, View parent,
							int position, long id) {
		// Reads from the adapter's current list, so a tap while a search is active maps to the
		// filtered row.
		Student stu = (Student) adapter.getDatas().get(position);
		stu.setSelected(!stu.isSelected());
		if (stu.getUid().equals(ALL_USER) && stu.isSelected()) {
			uidList.clear();
			if (students.size() > 1) {
				// Index 0 is skipped because the "everyone" entry is expected at the head of
				// students.
				for (int i = 1; i < students.size(); i++) {
					students.get(i).setSelected(false);
				}
			}
		} else {
			// Also runs when the "everyone" entry is deselected, so it drops that entry's uid and
			// flag either way.
			uidList.remove(ALL_USER);
			students.get(0).setSelected(false);
		}
		if (stu.isSelected()) {
			uidList.add(stu.getUid());
		} else {
			uidList.remove(stu.getUid());
		}
		switch (type) {
			case TYPE_COURSE_QUESTION:
				// Example: with three invitees chosen, a fourth tap makes the size 4, so the toast
				// shows and that tap is undone.
				if (uidList.size() > 3) {
					showToastMessage("最多邀请三人回答");
					stu.setSelected(false);
					uidList.remove(stu.getUid());
				}
				break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the letter bar registered in initView.
		quick_bar.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause for analytics.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);

	}

}
