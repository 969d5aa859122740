/*
 * Robolectric tests that open an HTML book's catalog in HtmlBookActivityV1 and start its first
 * chapter through the catalog page's bridge. They check which reader that starts: LDXActivity,
 * SpeechAnswerActivity or ExerciseActivity. study() does the shared part and destroys the catalog
 * activity before returning the started intent. Each test then builds the reader from that intent
 * and drives its pages' bridges, as the page script would.
 */
package com.up366.mobile.flipbook.htmlbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.asecengine.englishengine.AsecEngineHelper;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerVideoActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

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
        // The catalog WebView is the first child of the container view.
        final WebView catalog = (WebView) ((ViewGroup) activity.findViewById(R.id.hbc_web_view)).getChildAt(0);
        // The catalog page loads asynchronously, so the test waits until a URL is set.
        TestEnv.waitFor(() -> shadowOf(catalog).getLastLoadedUrl() != null);
        assertEquals("file:///" + FlipbookFileHelper.getFlipBookDir(bookId) + "index.html", shadowOf(catalog).getLastLoadedUrl());
        HtmlJSInterface js = (HtmlJSInterface) shadowOf(catalog).getJavascriptInterface("jsChapterObj");
        // getBookInfo returns JSON whose "children" array lists the chapters. The first one must
        // be the opened chapter, with chapterState 2.
        JSONObject chapter = JSON.parseObject(js.getBookInfo()).getJSONArray("children").getJSONObject(0);
        assertEquals(chapterId, chapter.getString("id"));
        assertEquals(2, chapter.getIntValue("chapterState"));
        // study is given the chapter id and an empty second argument, and starts the reader that
        // fits the book.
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
        // The first page loads from the chapter folder.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("M1002-U1/M1002-U1-P1.html"));

        // Leaving page 1 logs reading of that page. The upload appears under key 1001 with pageId
        // "M1002-U1-P1".
        pager.setCurrentItem(1, false);
        final BookArea books = env.server.area(BookArea.class);
        TestEnv.waitFor(() -> books.pageLogs.containsKey(1001));
        assertEquals("M1002-U1-P1", books.pageLogs.get(1001).get(0).get("pageId"));

        ((LDXPagerAdapter.PageJs) shadowOf(page).getJavascriptInterface("jsObj")).playResVideo("M1002", "M1002-U1", "V5001");
        TestEnv.idle(100);
        // The cast selects the Activity overload of shadowOf.
        intent = shadowOf((Activity) ldx).getNextStartedActivity();
        assertEquals(AnswerVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("V5001", intent.getStringExtra("video_id"));
    }

    @Test
    public void ldxReaderWithoutABookCloses() {
        // With GlobalBookData cleared the reader has no book, so it is finishing by the end of
        // setup.
        GlobalBookData.clear();
        assertTrue(Robolectric.buildActivity(LDXActivity.class, Books.intent(LDXActivity.class, "M1002")).setup().get().isFinishing());
    }

    /**
     * These readers use the same pager and page-container ids as the answer pages, with the
     * WebView as the container's first child.
     */
    private static WebView firstPage(Activity activity) {
        View page = ((ViewPager) activity.findViewById(R.id.is_ldx_m_a_viewpager)).getChildAt(0);
        return (WebView) ((ViewGroup) page.findViewById(R.id.isadpi_web_view)).getChildAt(0);
    }

    @Test
    public void speechBookPageIsRecordedScoredAndReplayedAndListenBookOpens() throws Exception {
        // The marker file lets the engine start behind its model check. Clearing the static helper
        // makes the engine be rebuilt with this application.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "asecmodel/checkFile").getParentFile().mkdirs();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "asecmodel/checkFile").createNewFile();
        Field engine = AsecEngineHelper.class.getDeclaredField("helper");
        engine.setAccessible(true);
        engine.set(null, null);
        // Writes only the high byte of each 16-bit sample, ±30 × 256 = ±7680, and flips sign every
        // 32 bytes (16 samples) to give a square wave. The low bytes keep whatever the buffer
        // held. The sleep of size/32 ms paces reads at 32000 bytes per second.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i + 1] = (byte) (i % 64 < 32 ? 30 : -30);
                }
                SystemClock.sleep(size / 32);
                return size;
            }
        });
        Intent intent = study("M1003", "M1003-U1");
        assertEquals(SpeechAnswerActivity.class.getName(), intent.getComponent().getClassName());
        final WebView web = firstPage(Robolectric.buildActivity(SpeechAnswerActivity.class, intent).setup().get());
        // The page's client is told the load finished before the bridge is used.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AnswerJSInterface js = (AnswerJSInterface) shadowOf(web).getJavascriptInterface("jsObj");
        // startRecord returns the path of the WAV it writes. 44 + 32000 bytes is the header plus
        // about 1 s of audio.
        final String wav = js.startRecord("M1003-U1-P1", "M1003-U1-P1.net", 0);
        TestEnv.waitFor(() -> new File(wav).length() > 44 + 32000);
        js.endRecord("M1003-U1-P1");
        TestEnv.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onRecorderStateChange('M1003-U1-P1',2,"));
        // The final score must be a positive integer with no leading zero.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*,[1-9]\\d*\\)"));
        // Registering a 1000 ms duration for the recorded file lets playAudio with type 4 return
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(1000, js.playAudio("M1003-U1-P1", wav, 4, 0));

        // A second study in the same test opens listen book M1004, which must start
        // ExerciseActivity on its first page.
        intent = study("M1004", "M1004-U1");
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        WebView page = firstPage(Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("M1004-U1/M1004-U1-P1.html"));
    }
}
