/*
 * Walks the wrong-question notebook. It opens from the main screen's "me" tab, lists wrong
 * questions per subject by time or by type, opens one with its answer history and deletes it, then
 * moves to a similar question. openNotebook leaves the main activity in a field so a test can
 * pause and resume it. A pull gesture is simulated to load the list, and rows are rendered through
 * the adapter into a short string the tests compare.
 */
package com.up366.mobile.homework.wrongnote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.logic.dictdata.IDictDataMgr;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.mobile.R;
import com.up366.mobile.homework.HomeworkTestBase;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.homework.exercise.viewpager.adapter.SplitPagerAdapter;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WnActivityTest extends HomeworkTestBase {

    static void pull(View layout) {
        // All events share one timestamp; the move from y 10 down to 1200 is far enough to trigger
        // the pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y : new int[]{400, 1200})
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1200, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Asks the adapter for each row with no recycled view, so rows are built even if the list has
     * not laid them out. Each row adds "name num;", so two rows give "a x;b y;".
     */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.wn_item_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.wn_item_num)).getText()).append(';');
        }
        return sb.toString();
    }

    private ActivityController<MainVKActivity> main;

    /** Signs in and opens the notebook from the "me" tab (which loads the dictionaries): the subject tabs and the 英语 list after a pull. */
    private ListView openNotebook() throws Exception {
        // curTag is static and outlives a test, so it is reset before the notebook opens.
        WnListFragment.curTag = 0;
        login("student01");
        main = Robolectric.buildActivity(MainVKActivity.class).setup();
        click(main.get().findViewById(R.id.bml_f_me));
        // The subject tabs come from the dictionary data, so the notebook is opened only after
        // both subjects have loaded.
        waitFor(() -> ContextMgr.getService(IDictDataMgr.class).getSubjectList().size() == 2);
        click(main.get().findViewById(R.id.mui_wrong_note_layout));
        Intent notebook = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WnActivity.class.getName(), notebook.getComponent().getClassName());
        WnActivity activity = Robolectric.buildActivity(WnActivity.class, notebook).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.wn_subject_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("英语", tabs.getTabAt(1).getText().toString());
        ((ViewPager) activity.findViewById(R.id.wn_subject_viewpager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        Fragment english = activity.getSupportFragmentManager().getFragments().get(1);
        final ListView list = (ListView) english.getView().findViewById(R.id.hw_fragment_pull_refresh_list);
        pull(english.getView().findViewById(R.id.hw_fragment_pull_layout));
        waitFor(() -> "2024-05-06 2题;".equals(rows(list)));
        return list;
    }

    @Test
    public void notebookListsWrongQuestionsPerSubjectByTimeOrType() throws Exception {
        final ListView list = openNotebook();
        final WnActivity activity = (WnActivity) list.getContext();
        // Pausing and resuming the main activity refreshes the wrong-question count it shows.
        main.pause().resume();
        assertEquals("2题", ((TextView) main.get().findViewById(R.id.userinfo_wrongnote_tv_num)).getText().toString());

        click(activity.findViewById(R.id.wn_ll_group));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content may be the list itself or a group whose first child is the list.
        ListView items = (ListView) (menu instanceof ListView ? menu : ((ViewGroup) menu).getChildAt(0));
        // Item 1 switches grouping to question type, giving one row per type.
        items.performItemClick(null, 1, 1);
        waitFor(() -> "单选题 1题;判断题 1题;".equals(rows(list)));

        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailMainActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the clicked row's wrong questions as a parcelable list, one
        // here.
        assertEquals(1, detail.getParcelableArrayListExtra("wrongnote").size());
    }

    @Test
    public void wrongQuestionShowsItsHistoryIsDeletedAndLeadsToASimilarQuestion() throws Exception {
        ListView list = openNotebook();
        final WnActivity notebook = (WnActivity) list.getContext();
        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(notebook).peekNextStartedActivity() != null);
        DetailMainActivity activity = open(shadowOf(notebook).getNextStartedActivity(), 2);

        final WebView page = holder(activity, 0, "P3101_q2").top;
        // History comes back asynchronously as an onAnswerHistoryCallBack script loaded into the
        // page, with the earlier answer inside.
        page(activity, 0, "P3101_q2").getAnswerHistory("P3101_q2", 1);
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onAnswerHistoryCallBack"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"answers\":[\"B\"]"));

        // The delete acts on the current page, so the pager is moved to P3101_q2 first.
        pager(activity).setCurrentItem(position(activity, "P3101_q2"));
        click(activity.findViewById(R.id.wn_d_title_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        waitFor(() -> pager(activity).getAdapter().getCount() == 1);
        assertEquals(1, ContextMgr.getService(IWrongnoteMgr.class).getWrongNum());

        click(activity.findViewById(R.id.wn_find_similar_note));
        // Finding a similar question switches the static model to 4 and puts B_r1 first in the
        // pager.
        waitFor(() -> DetailMainActivity.model == 4 && position(activity, "B_r1") == 0);
    }

    /**
     * Linear search by the top question id of each page; returns -1 when no page matches.
     */
    private static int position(DetailMainActivity activity, String questionId) {
        List<PageData> pages = ((SplitPagerAdapter) pager(activity).getAdapter()).getDataList();
        for (int i = 0; i < pages.size(); i++) {
            if (questionId.equals(pages.get(i).getTopData().getQuestion().getQuestionId()))
                return i;
        }
        return -1;
    }
}
