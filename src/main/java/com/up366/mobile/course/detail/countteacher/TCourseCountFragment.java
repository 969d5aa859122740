/*
 * Runs a course statistics screen. Its title acts as a drop-down that switches between per-book
 * statistics and a MyLab ranking, both shown in one content container. On creation the fragment
 * registers for event bus events, injects its views and builds the drop-down. It then reads the
 * course's books from the database in a background task and asks the book and live managers to
 * load their lists. When the read completes, it selects the saved or first book, fills the menu
 * and shows the matching child fragment; with no books it shows the ranking. Child fragments are
 * created once per class, cached, and switched with hide and show.
 */
package com.up366.mobile.course.detail.countteacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.log.Logger;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.live.ICourseLiveMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.utils.DropDownMenu;
import com.up366.mobile.course.detail.count.detail.time.TimeListFragment;
import com.up366.mobile.course.detail.BaseCourseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCourseCountFragment extends BaseCourseFragment {


    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.title_text_spinner_cursor)
    private View cursor;

    /**
     * Holds one instance per child fragment class. showFragment hides every entry here before
     * showing the requested one, so only one child is visible after each switch.
     */
    private Map<Class<? extends Fragment>, Fragment> fragmentMap = new HashMap<>();
    /**
     * Holds the book currently shown. It is set from the database result or from a menu tap, and
     * showBook passes it to the child fragment.
     */
    private BookInfo bookInfo;
    /**
     * Holds the drop-down menu. initView creates it before the database task starts, so the task's
     * result callback can fill it.
     */
    private DropDownMenu dropMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_t_course_count, null);
        // Injection must run before initView, because the DropDownMenu constructor takes the
        // injected title and cursor views.
        ViewUtils.inject(this, v);
        initView();
        initViewData();
        loadBookData();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy. It lets onEventMainThread receive
        // CourseBookRefresh events.
        EventBusUtils.register(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initData() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page tracking, keyed by the class simple name. onPause ends it with the
        // same key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void initViewData() {
        initViewDataTitle();
    }

    private void initViewDataTitle() {
        // Loads the course's book list from the database in doInBackground, then applies it to the
        // title, menu and shown fragment in onPostExecute.
        DbTask.handle(new DbTask.DBNoParamHandler<List<BookInfo>>() {
            @Override
            protected List<BookInfo> doInBackground(Void... params) {
                List<BookInfo> bookList = ContextMgr.getService(ICourseBookMgr.class).getBookListFromDB(getCourseId());
                return bookList;
            }

            @Override
            protected void onPostExecute(final List<BookInfo> bookList) {
                super.onPostExecute(bookList);
                // A null or empty list takes the else branch, which shows the MyLab ranking.
                if (bookList != null && bookList.size() != 0) {
                    visible(cursor);
                    title.setText(bookList.get(0).getBookName());
                    bookInfo = bookList.get(0);
                    // Looks up the saved book id under the key "RaletiveBookId", using the first
                    // book's id as the default. If nothing was saved, or the saved id matches no
                    // book, the first book stays selected.
                    String relativeBookId = PreferenceUtils.getString("RaletiveBookId", bookList.get(0).getBookId());

                    for (BookInfo book : bookList) {
                        if (relativeBookId.equals(book.getBookId())) {
                            title.setText(book.getBookName());
                            bookInfo = book;
                            break;
                        }
                    }
                    dropMenu.clear();
                    // Each book gets the menu id index plus one, and 1000 is kept for the ranking
                    // entry. For example, three books get ids 1, 2, 3 and the ranking gets 1000.
                    for (int i = 0; i < bookList.size(); i++) {
                        dropMenu.addItem(i + 1, bookList.get(i).getBookName());
                    }
                    dropMenu.addItem(1000, "MyLab排行榜");
                    dropMenu.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            switch (id) {
                                case 1000://mylab
                                    title.setText("MyLab排行榜");
                                    showFragment(TCourseCountMyLabFragment.class);
                                    break;
                                default:
                                    // Converts the menu id back to a list index, so id 3 selects
                                    // bookList.get(2). Each reload builds a new listener with its
                                    // own captured list.
                                    BookInfo selected = bookList.get(id - 1);
                                    title.setText(selected.getBookName());
                                    bookInfo = selected;
                                    showBook();
                                    break;
                            }
                        }
                    });
                    // Shows the statistics for the book selected above once the menu is built.
                    showBook();
                } else {//如果没有课本，那么就显示mylab排行榜
                    title.setText("MyLab排行榜");
                    showFragment(TCourseCountMyLabFragment.class);
                    gone(cursor);
                }
                // Dismisses the progress dialog 200 ms after the result is applied, on both
                // branches.
                TaskUtils.postMainTaskDelay(new Task() {
                    @Override
                    public void run() throws Exception {
                        dismissProgressDialog();
                    }
                }, 200);
            }
        });
    }

    private void initView() {
        dropMenu = new DropDownMenu(getActivity(), title, cursor);
    }

    /**
     * A teacher sees the class statistics of the book, a student their own learn time and summary.
     */
    private void showBook() {
        if (UserInfo.isTeacher()) {
            // The cast below reads the instance that showFragment has just put in fragmentMap for
            // this class.
            showFragment(TCourseCountBookFragment.class);
            ((TCourseCountBookFragment) fragmentMap.get(TCourseCountBookFragment.class)).setBookInfo(bookInfo);
        } else {
            // Students get a time list keyed by the course id and the selected book's id.
            showFragment(TimeListFragment.class);
            ((TimeListFragment) fragmentMap.get(TimeListFragment.class)).setData(getCourseId(), bookInfo.getBookId());
        }
    }

    @OnClick({R.id.title_text, R.id.iscdm_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                // Opens the menu only while the cursor is visible. With no books the cursor is
                // gone, so tapping the title does nothing.
                if (cursor.isShown())
                    dropMenu.showMenuAt(title);
                break;
            case R.id.iscdm_title_back:
                getActivity().finish();
                break;
        }
    }

    private void loadBookData() {
        if (UserInfo.isTeacher()) {
            // Asks the book manager for the course's book list, using the teacher or student
            // variant, under the label name for "CourseBookFragment".
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookListOfTeacher(RefreshViewUtil.getLabelName("CourseBookFragment"), getCourseId());
        } else {
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookList(RefreshViewUtil.getLabelName("CourseBookFragment"), getCourseId());
        }
        // 直播列表
        ContextMgr.getService(ICourseLiveMgr.class).loadCourseLiveList("" + this.getCourseId());
    }

    private void showFragment(Class<? extends Fragment> fragmentClass) {
        // Returns early when the fragment is no longer attached, because the transaction needs the
        // activity's fragment manager.
        if (getActivity() == null)
            return;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        for (Class<? extends Fragment> shownClass : fragmentMap.keySet()) {
            ft.hide(fragmentMap.get(shownClass));
        }
        Fragment fragment = fragmentMap.get(fragmentClass);
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
                // A newly created instance is not yet added, so it goes into
                // is_course_count_content_layout with an open transition.
                if (!fragment.isAdded()) {
                    ft.add(R.id.is_course_count_content_layout, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }
                fragmentMap.put(fragmentClass, fragment);
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
        }
        // For a cached fragment this only shows it again, so its views and data are kept.
        ft.show(fragment);
        // Lets the switch commit even after the activity has saved its state, for example when a
        // database result arrives late. Such a switch may not be restored.
        ft.commitAllowingStateLoss();
    }


    /**
     * Called on the main thread for each CourseBookRefresh event. It re-reads the book list and
     * rebuilds the title, the menu and the shown fragment.
     */
    public void onEventMainThread(CourseBookRefresh e) {
        initViewDataTitle();
    }

}
