/*
 * Robolectric tests of the chapter list for book "M1001". Each test signs in, opens
 * GjsChapterActivity and waits until the list has bound its rows. The first test takes a free
 * chapter through download, opening in AnswerActivity, resuming at a saved page and deletion. The
 * second checks that a paid chapter shows a toast, is not downloaded, shows its lock, and that the
 * buy button hands over a product.
 */
package com.up366.mobile.flipbook.gjsbook.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.mine.db.Product;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.BookProgressHelper;
import com.up366.mobile.mine.user.account.buy.BuyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class GjsChapterActivityTest {
    @Rule
    public TestEnv env = new TestEnv();
    private GjsChapterActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Books.signInWithMarket();
        // setup() takes the activity through create, start and resume, so the RecyclerView is
        // attached and can start loading before the wait below.
        activity = Robolectric.buildActivity(GjsChapterActivity.class, Books.intent(GjsChapterActivity.class, "M1001")).setup().get();
        list = activity.findViewById(R.id.iscbc_refresh_list);
        // Waiting for the second lesson's row means the chapter list has loaded and bound, so both
        // tests can look rows up by title.
        TestEnv.waitFor(() -> row("Lesson 2 Is this your pen?") != null);
    }

    /**
     * Searches only the children the RecyclerView has laid out and returns the one whose
     * chapter-name text matches exactly, or null. Tests look rows up again after each refresh
     * rather than keeping the View, since a rebind can change which child shows a chapter.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.icbci_charpet_name);
            // Children without the name view get null from findViewById and are skipped.
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void freeChapterIsDownloadedOpenedAndDeleted() throws Exception {
        // The lesson's files go in this folder. Its check file and the visible cursor together
        // mark the download as finished.
        final String dir = FlipbookFileHelper.getChapterDir("M1001", "M1001-L1");
        // The first click on an undownloaded free chapter starts the download. The second click,
        // after the wait, opens it.
        row("Lesson 1 Excuse me").performClick();
        TestEnv.waitFor(() -> FileHelper.isCheckFileExists(dir)
                && row("Lesson 1 Excuse me").findViewById(R.id.icbci_cursor).getVisibility() == View.VISIBLE);
        assertTrue(FileHelper.isFileExists(dir + "M1001-L1-P2.html"));

        row("Lesson 1 Excuse me").performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
        // A plain open starts at page 0.
        assertEquals(0, ((BookData) intent.getSerializableExtra("bookData")).openPage);

        final BookInfo book = activity.bookChapter.getBook();
        BookProgressHelper progress = new BookProgressHelper(book);
        // Saving progress on the second page (index 1), with the current time as study time, makes
        // "continue learning" open at page 1.
        progress.setStudyTime(System.currentTimeMillis());
        progress.setBpi(activity.bookChapter.getPages().get(1), true);
        // The progress reaches the book asynchronously, so the test waits for a schedule before
        // clicking continue.
        TestEnv.waitFor(() -> book.getSchedule() != null);
        activity.findViewById(R.id.icbch_continue_learn).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, ((BookData) intent.getSerializableExtra("bookData")).openPage);

        // A long click asks for confirmation. OK deletes the chapter folder at once, and after the
        // looper runs the row shows its download tip again.
        row("Lesson 1 Excuse me").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok).performClick();
        assertFalse(FileHelper.isFileExists(dir));
        TestEnv.idle(100);
        assertEquals(View.VISIBLE, row("Lesson 1 Excuse me").findViewById(R.id.icbci_download_tip).getVisibility());
    }

    @Test
    public void paidChapterStaysLockedUntilBought() throws Exception {
        // Clicking a chapter that is neither free nor bought gives a toast instead of a download.
        row("Lesson 2 Is this your pen?").performClick();
        TestEnv.idle(100);
        assertEquals(activity.getString(R.string.not_book_down_no_free_chapter), ShadowToast.getTextOfLatestToast());
        assertFalse(FileHelper.isFileExists(FlipbookFileHelper.getChapterDir("M1001", "M1001-L2")));
        assertEquals(View.VISIBLE, row("Lesson 2 Is this your pen?").findViewById(R.id.icbci_lock).getVisibility());

        // The buy button starts BuyActivity with the book's Product as a serializable extra. Its
        // id has to match the one the test server provides.
        activity.findViewById(R.id.icbch_buy_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9001, ((Product) intent.getSerializableExtra("product")).getProductId());
    }
}
