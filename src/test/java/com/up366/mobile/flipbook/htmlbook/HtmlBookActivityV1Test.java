package com.up366.mobile.flipbook.htmlbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerVideoActivity;
import com.up366.mobile.flipbook.ldxbook.exercise.LDXActivity;
import com.up366.mobile.flipbook.ldxbook.exercise.viewpager.LDXPagerAdapter;
import com.up366.mobile.flipbook.listenbook.exercise.ExerciseActivity;
import com.up366.mobile.flipbook.speech.pages.SpeechAnswerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.BookArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class HtmlBookActivityV1Test {
    @Rule
    public TestEnv env = new TestEnv();

    @Before
    public void setUp() throws Exception {
        Books.signInWithMarket();
    }

    /** Opens the book's catalog and studies its first chapter; returns the screen started. */
    private Intent study(String bookId, String chapterId) throws Exception {
        Books.open(0, bookId, chapterId);
        ActivityController<HtmlBookActivityV1> controller = Robolectric.buildActivity(HtmlBookActivityV1.class,
                Books.intent(HtmlBookActivityV1.class, bookId)).setup();
        HtmlBookActivityV1 activity = controller.get();
        final WebView catalog = (WebView) ((ViewGroup) activity.findViewById(R.id.hbc_web_view)).getChildAt(0);
        TestEnv.waitFor(() -> shadowOf(catalog).getLastLoadedUrl() != null);
        assertEquals("file:///" + FlipbookFileHelper.getFlipBookDir(bookId) + "index.html", shadowOf(catalog).getLastLoadedUrl());
        HtmlJSInterface js = (HtmlJSInterface) shadowOf(catalog).getJavascriptInterface("jsChapterObj");
        JSONObject chapter = JSON.parseObject(js.getBookInfo()).getJSONArray("children").getJSONObject(0);
        assertEquals(chapterId, chapter.getString("id"));
        assertEquals(2, chapter.getIntValue("chapterState"));
        js.study(chapterId, "");
        TestEnv.idle(100);
        controller.pause().stop().destroy();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ldxBookPagesLogReadingAndPlayResourceVideos() throws Exception {
        Intent intent = study("M1002", "M1002-U1");
        assertEquals(LDXActivity.class.getName(), intent.getComponent().getClassName());
        LDXActivity ldx = Robolectric.buildActivity(LDXActivity.class, intent).setup().get();
        TestEnv.idle(500);
        ViewPager pager = ldx.findViewById(R.id.ldx_m_a_viewpager);
        WebView page = (WebView) pager.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("M1002-U1/M1002-U1-P1.html"));

        pager.setCurrentItem(1, false);
        final BookArea books = env.server.area(BookArea.class);
        TestEnv.waitFor(() -> books.pageLogs.containsKey(1001));
        assertEquals("M1002-U1-P1", books.pageLogs.get(1001).get(0).get("pageId"));

        ((LDXPagerAdapter.PageJs) shadowOf(page).getJavascriptInterface("jsObj")).playResVideo("M1002", "M1002-U1", "V5001");
        TestEnv.idle(100);
        intent = shadowOf((Activity) ldx).getNextStartedActivity();
        assertEquals(AnswerVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("V5001", intent.getStringExtra("video_id"));
    }

    @Test
    public void ldxReaderWithoutABookCloses() {
        GlobalBookData.clear();
        assertTrue(Robolectric.buildActivity(LDXActivity.class, Books.intent(LDXActivity.class, "M1002")).setup().get().isFinishing());
    }

    @Test
    public void speechAndListenBooksOpenTheirPages() throws Exception {
        assertEquals(SpeechAnswerActivity.class.getName(), study("M1003", "M1003-U1").getComponent().getClassName());
        Intent intent = study("M1004", "M1004-U1");
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        View page = ((ViewPager) exercise.findViewById(R.id.is_ldx_m_a_viewpager)).getChildAt(0);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.isadpi_web_view)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("M1004-U1/M1004-U1-P1.html"));
    }
}
