package com.up366.mobile.course.detail.book;

import static com.up366.TestEnv.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.up366.TestEnv;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.CourseDetailEnv;
import com.up366.mobile.course.detail.DetailCourseMainActivity;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.chapter.GjsChapterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals("[英语八年级上册, 学习进度：0%, 英语同步练习, 学习进度：0%]", texts(list).toString());

        ((ViewGroup) list).getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(GjsChapterActivity.class.getName(), opened.getComponent().getClassName());
        BookData bookData = (BookData) opened.getSerializableExtra("bookData");
        assertEquals("B3101", bookData.bookId);
        assertEquals(3, bookData.courseId);
        assertEquals(true, bookData.isFromCourse());
        assertEquals("B3101", PreferenceUtils.getString("RaletiveBookId", ""));
    }

    @Test
    public void studentSeesOwnProgress() throws Exception {
        TestEnv.login("student01", "123456");
        DetailCourseMainActivity a = CourseDetailEnv.open(R.id.d_c_btn_book);
        final View list = a.findViewById(R.id.is_course_book_list);
        TestEnv.waitFor(() -> texts(list).contains("学习进度：60%"));
        assertEquals("[英语八年级上册, 学习进度：60%, 英语同步练习, 学习进度：50%]", texts(list).toString());
    }
}
