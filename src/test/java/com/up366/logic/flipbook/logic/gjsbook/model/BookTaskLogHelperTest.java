/*
 * Checks that a task score sent through BookTaskLogHelper.submitHWLog reaches the server and the
 * local chapter data, both right away and after a time offline. The first test signs in with
 * market access, loads course 3's books and opens a unit before submitting. The second submits
 * while the server is down and waits for the log to be kept with flag 4. It then restarts the
 * server on the same port and posts a network change, after which the score must arrive and the
 * log table must empty.
 */
package com.up366.logic.flipbook.logic.gjsbook.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.up366.TestEnv;
import com.up366.common.bus.NetStatusChangeEvent;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.log.model.CommonLog;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import stubserver.BookArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class BookTaskLogHelperTest {
    @Rule
    public TestEnv env = new TestEnv();

    @Test
    public void homeworkTaskScoreIsKeptAndUploaded() throws Exception {
        Books.signInWithMarket();
        final ICourseBookMgr courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        courseBookMgr.getCourseBookList("test", 3);
        TestEnv.waitFor(() -> courseBookMgr.getCourseBookFromDB(3, "B3101") != null);
        // Opens book B3101 at unit B3101-U1, the chapter named in the intent below.
        Books.open(3, "B3101", "B3101-U1");
        TestResultWithBLOBs result = new TestResultWithBLOBs();
        result.setTestScore(new BigDecimal(80));
        Intent intent = new Intent().putExtra("bookId", "B3101").putExtra("taskId", "B3101-U1-T1")
                .putExtra("taskNo", "1").putExtra("chapterId", "B3101-U1");
        BookTaskLogHelper.submitHWLog(result, intent, 60);

        final BookArea books = env.server.area(BookArea.class);
        // The wait ends once the server's score map under key 1001 holds this task id.
        TestEnv.waitFor(() -> books.scores.containsKey(1001) && books.scores.get(1001).containsKey("B3101-U1-T1"));
        BookInfo book = courseBookMgr.getCourseBookFromDB(3, "B3101");
        // -1 means no chapter with the task id was found, and it cannot equal the expected 80.
        float score = -1;
        for (ChapterInfo c : courseBookMgr.getCourseChaptersFromDB(book)) {
            if (c.getId().equals("B3101-U1-T1")) {
                score = c.getScore();
            }
        }
        assertEquals(80, score, 0);
    }

    @Test
    public void taskScoreFailingOfflineIsUploadedOnReconnect() throws Exception {
        TestEnv.login("student01", "123456");
        Robolectric.setupActivity(MainVKActivity.class);
        int port = Integer.parseInt(System.getProperty(Up366Application.SERVER_PROPERTY).replaceAll(".*:", ""));
        env.server.stop();
        TestResultWithBLOBs result = new TestResultWithBLOBs();
        result.setTestScore(new BigDecimal(70));
        BookTaskLogHelper.submitHWLog(result, new Intent().putExtra("bookId", "B3101").putExtra("taskId", "B3101-U2-T1"), 60);
        final ILogMgr logMgr = ContextMgr.getService(ILogMgr.class);
        // Exactly one CommonLog row with flag 4 must appear while the server is down.
        TestEnv.waitFor(() -> logMgr.count(Selector.from(CommonLog.class).where("flag", "=", 4)) == 1);

        env.server.start(port);
        // The test relies on this event to get the kept score resent. The last wait needs every
        // CommonLog row gone afterwards.
        EventBusUtils.post(new NetStatusChangeEvent());
        final BookArea books = env.server.area(BookArea.class);
        TestEnv.waitFor(() -> books.scores.containsKey(1001) && books.scores.get(1001).containsKey("B3101-U2-T1"));
        TestEnv.waitFor(() -> logMgr.count(Selector.from(CommonLog.class)) == 0);
    }
}
