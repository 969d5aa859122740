/*
 * Sets download state on a book or on content chapters by looking at disk first and the download
 * queue second. For downloaded chapters it also compares the server version with the version file
 * in the chapter folder.
 */
package com.up366.logic.flipbook.logic.listenbook;

import com.up366.common.download.DownloadInfo;
import com.up366.common.download.DownloadMgr;
import com.up366.common.utils.FileUtilsHelper;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;

import java.util.List;

/**
 * Download states of books and chapters from the local folders: unpacked (4), queued (1) or not
 * downloaded (0); an unpacked chapter whose version differs from the stored one needs an update.
 */
public class NotBookUtils {

    public static void initFlipBookStatus(BookInfo book) {
        // A null book is ignored.
        if (book != null) {
            book.setDownState(state(book.getBookId(), FlipbookFileHelper.getFlipBookDir(book.getBookId())));
        }
    }

    public static void initTreeChapterStatus(List<ChapterInfo> chapters, BookInfo book) {
        for (ChapterInfo c : chapters) {
            // Only content chapters have their own folder; other chapters keep their state.
            if (!c.isContent()) {
                continue;
            }
            String dir = FlipbookFileHelper.getChapterDir(c.getBookId(), c.getId());
            c.setDownState(state(c.getId(), dir));
            // needUpdate is set only for downloaded chapters with a known version; otherwise it
            // keeps its previous value.
            if (c.getDownState() == DownloadInfo.STAT_SUCCESS && c.getVersion() != null) {
                String version = FileHelper.getFullPathFile(dir + FileUtilsHelper.VERSION_FILE);
                c.setNeedUpdate(!c.getVersion().equals(version));
            }
        }
    }

    private static int state(String key, String dir) {
        // Checked before the queue, so a folder on disk wins over a queue entry with the same key.
        if (FileHelper.isCheckFileExists(dir)) {
            return DownloadInfo.STAT_SUCCESS;
        }
        return DownloadMgr.checkWaitingDownload(key) ? DownloadInfo.STAT_WAIT : DownloadInfo.STAT_NOT_DOWN;
    }
}
