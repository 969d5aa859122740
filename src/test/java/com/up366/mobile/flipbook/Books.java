/*
 * Shared set-up for book tests, called in order. `signInWithMarket` prepares the device and stores
 * the market's books. `open` fetches a book's chapters, downloads one chapter and loads the
 * chapter tree into `GlobalBookData`. `intent` builds the screen intent that carries the book.
 */
package com.up366.mobile.flipbook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.up366.TestEnv;
import com.up366.common.download.DownloadMgr;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.market.logic.IMarketMgr;
import com.up366.mobile.flipbook.gjsbook.BookData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Book test set-up: a signed-in student whose device may download and record, with the market's
 * books stored.
 */
public class Books {

    public static void signInWithMarket() throws Exception {
        // Grants storage and recording permissions to the application, so permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Registers the storage directory with 100000 blocks, all free and available, so
        // free-space checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PreferenceUtils.putBoolean("sp_wifi_to_download", false);
        TestEnv.login("student01", "123456");
        final IMarketMgr marketMgr = ContextMgr.getService(IMarketMgr.class);
        marketMgr.getMarketBooksFromWeb("test");
        // Four books must be stored before a book can be opened.
        TestEnv.waitFor(() -> marketMgr.getMarketBooksFromDB().size() == 4);
    }

    /**
     * Stores the chapters of a stored book, downloads one content chapter and loads the tree the
     * book screens share.
     */
    public static TreeBookChapter open(int courseId, String bookId, String chapterId) throws Exception {
        final ICourseBookMgr courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        final BookInfo book = courseBookMgr.getCourseBookFromDB(courseId, bookId);
        // Course 0 fetches chapters through the flipbook manager, and any other course through the
        // course book manager. Either way, the chapters are read back with
        // `getCourseChaptersFromDB`.
        if (courseId == 0) {
            ContextMgr.getService(IGJSFlipbookMgr.class).getChaptersFromWeb(book, "test");
        } else {
            courseBookMgr.getChaptersFromWeb(book, "test");
        }
        TestEnv.waitFor(() -> !courseBookMgr.getCourseChaptersFromDB(book).isEmpty());
        // Only the chapter whose id matches `chapterId` is downloaded. If none matches, the wait
        // for its directory below never succeeds.
        for (ChapterInfo c : courseBookMgr.getCourseChaptersFromDB(book)) {
            if (c.getId().equals(chapterId)) {
                DownloadMgr.addNewDownload(c.getDownloadInfo());
            }
        }
        TestEnv.waitFor(() -> FileHelper.isCheckFileExists(FlipbookFileHelper.getChapterDir(bookId, chapterId)));
        // A one-element array lets the callback hand its result out of the anonymous class.
        final TreeBookChapter[] tree = new TreeBookChapter[1];
        // `courseId == 0` is passed as the flag that marks a book opened outside a course.
        ContextMgr.getService(IGJSFlipbookMgr.class).initBookChapterStructureV1(courseId, bookId, courseId == 0, null,
                new CommonCallBack<TreeBookChapter>() {
                    @Override
                    public void onResult(int code, TreeBookChapter result) {
                        tree[0] = result;
                    }
                });
        TestEnv.waitFor(() -> tree[0] != null);
        // Stored globally, because the book screens read the tree from `GlobalBookData`.
        GlobalBookData.bookChapter = tree[0];
        return tree[0];
    }

    public static Intent intent(Class<?> screen, String bookId) {
        BookData bookData = new BookData();
        // Marks the book data as coming from the market before the id is set. The intent then
        // targets the given screen and carries it as `bookData`.
        bookData.castFrom("market");
        bookData.bookId = bookId;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bookData", bookData);
    }
}
