/*
 * Robolectric tests of a course's book tab, opened through CourseDetailEnv and run with
 * Up366Application as the application. A teacher's click on a book starts the chapter screen with
 * a BookData marked as coming from the course. A student sees their own progress. A chapter of a
 * paper book is downloaded from the chapter tree and then opened as a task on its paper.
 */
package com.up366.mobile.course.detail.book;

import static com.up366.TestEnv.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.up366.TestEnv;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.CourseDetailEnv;
import com.up366.mobile.course.detail.DetailCourseMainActivity;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.chapter.GjsChapterActivity;
import com.up366.mobile.homework.exercise.DetailMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class CourseBookFragmentTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void teacherOpensACourseBook() throws Exception {
        TestEnv.login("teacher01", "123456");
        DetailCourseMainActivity a = CourseDetailEnv.open(R.id.d_c_btn_book);
        final View list = a.findViewById(R.id.is_course_book_list);
        TestEnv.waitFor(() -> texts(list).contains("英语同步练习"));
        // texts gives each row's title and then its progress, in list order; the teacher's rows
        // both show 0%.
        assertEquals("[英语八年级上册, 学习进度：0%, 英语同步练习, 学习进度：0%]", texts(list).toString());

        ((ViewGroup) list).getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(GjsChapterActivity.class.getName(), opened.getComponent().getClassName());
        BookData bookData = (BookData) opened.getSerializableExtra("bookData");
        assertEquals("B3101", bookData.bookId);
        assertEquals(3, bookData.courseId);
        assertEquals(true, bookData.isFromCourse());
        // Opening a book also stores its id under the RaletiveBookId preference.
        assertEquals("B3101", PreferenceUtils.getString("RaletiveBookId", ""));
    }

    @Test
    public void studentSeesOwnProgress() throws Exception {
        TestEnv.login("student01", "123456");
        DetailCourseMainActivity a = CourseDetailEnv.open(R.id.d_c_btn_book);
        final View list = a.findViewById(R.id.is_course_book_list);
        TestEnv.waitFor(() -> texts(list).contains("学习进度：60%"));
        // Progress is per book for the student: 60% on the first and 50% on the second.
        assertEquals("[英语八年级上册, 学习进度：60%, 英语同步练习, 学习进度：50%]", texts(list).toString());
    }

    /** The chapter-tree row named name. */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A chapter of a paper book (type 2) is fetched by its paper id, then its task opens on the paper. */
    @Test
    public void studentDownloadsAPaperChapterAndOpensItsTask() throws Exception {
        // Signs in through the Books helper instead of TestEnv.login, and CourseDetailEnv still
        // expects course 3 in that user's list.
        Books.signInWithMarket();
        DetailCourseMainActivity a = CourseDetailEnv.open(R.id.d_c_btn_book);
        final View list = a.findViewById(R.id.is_course_book_list);
        TestEnv.waitFor(() -> texts(list).contains("英语同步练习"));
        ((ViewGroup) list).getChildAt(1).performClick();
        GjsChapterActivity chapters = Robolectric.buildActivity(GjsChapterActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final ViewGroup tree = chapters.findViewById(R.id.iscbc_refresh_list);
        TestEnv.waitFor(() -> row(tree, "Unit 1") != null);
        // Clicking the unit row expands it, so its task row appears in the tree.
        row(tree, "Unit 1").performClick();
        TestEnv.waitFor(() -> row(tree, "Unit 1 练习") != null);

        // The first click on the task downloads it into the chapter directory for book B3102 and
        // task B3102-U1-T1.
        row(tree, "Unit 1 练习").performClick();
        final String dir = FlipbookFileHelper.getChapterDir("B3102", "B3102-U1-T1");
        // The download counts as done once both the check file and paper.xml are on disk.
        TestEnv.waitFor(() -> FileHelper.isCheckFileExists(dir) && FileHelper.isFileExists(dir + "paper.xml"));
        TestEnv.idle(100);
        // With the files in place, a second click on the same row is expected to open the task.
        row(tree, "Unit 1 练习").performClick();
        Intent task = shadowOf(chapters).getNextStartedActivity();
        assertEquals(DetailMainActivity.class.getName(), task.getComponent().getClassName());
        // The task intent carries from 5 and the chapter's task id.
        assertEquals(5, task.getIntExtra("from", 0));
        assertEquals("B3102-U1-T1", task.getStringExtra("taskId"));
        final ViewPager pages = Robolectric.buildActivity(DetailMainActivity.class, task).setup().get()
                .findViewById(R.id.hw_d_main_pager);
        // The exercise pager is expected to hold 13 pages once the downloaded paper is read.
        TestEnv.waitFor(() -> pages.getAdapter().getCount() == 13);
    }
}
