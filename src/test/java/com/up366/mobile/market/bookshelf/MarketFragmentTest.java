/*
 * Checks the book market on the main screen while signed out: books are listed with covers, an
 * online book opens its chapter screen, and a downloadable book is fetched and then opened.
 * Storage permission, free space and the Wi-Fi-only download setting are prepared first so the
 * download can start. The row helper finds books by displayed name among the list's attached
 * children.
 */
package com.up366.mobile.market.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.chapter.GjsChapterActivity;
import com.up366.mobile.flipbook.htmlbook.HtmlBookActivityV1;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class, qualifiers = "w360dp-h900dp")
public class MarketFragmentTest {
    @Rule
    public TestEnv env = new TestEnv();

    /**
     * Only children currently laid out are searched, so a book scrolled out of view is not found
     * and null is returned. Header rows have no mbi_name view, hence the null check.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.mbi_name);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsMarketBooksSignedOutAndOpensThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Turns off Wi-Fi-only downloading so the download starts in the test.
        PreferenceUtils.putBoolean("sp_wifi_to_download", false);
        // Reports 100000 blocks, all free and available, for external storage, so a free-space
        // check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainVKActivity activity = Robolectric.setupActivity(MainVKActivity.class);
        final RecyclerView list = activity.findViewById(R.id.mbf_list);
        TestEnv.waitFor(() -> row(list, "英语互动课本") != null);
        // The first child is a section header, which uses mti_name rather than a book row's
        // mbi_name.
        assertEquals("同步教材", ((TextView) list.getChildAt(0).findViewById(R.id.mti_name)).getText().toString());
        // The cover counts as loaded once the image view holds a bitmap drawable.
        TestEnv.waitFor(() -> ((ImageView) row(list, "英语互动课本").findViewById(R.id.mbi_cover)).getDrawable() instanceof BitmapDrawable);

        row(list, "新概念英语 第一册").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GjsChapterActivity.class.getName(), intent.getComponent().getClassName());
        BookData bookData = (BookData) intent.getSerializableExtra("bookData");
        assertTrue(bookData.isFromMarket());
        assertEquals("M1001", bookData.bookId);

        // The first click on the downloadable book starts the download; once the check file exists
        // and the info text drops its download label, a second click opens the book.
        row(list, "英语互动课本").performClick();
        TestEnv.waitFor(() -> FileHelper.isCheckFileExists(FlipbookFileHelper.getFlipBookDir("M1002")));
        TestEnv.waitFor(() -> !((TextView) row(list, "英语互动课本").findViewById(R.id.mbi_info)).getText().toString().contains("下载"));
        row(list, "英语互动课本").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlBookActivityV1.class.getName(), intent.getComponent().getClassName());
        assertTrue(FileHelper.isFileExists(FlipbookFileHelper.getFlipBookDir("M1002") + "index.html"));
    }
}
