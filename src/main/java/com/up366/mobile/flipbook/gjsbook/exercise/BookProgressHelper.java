/*
 * Records where a reader is in a book and how long they have studied it. setBpi runs on a
 * background task: it copies the current catalog page's id, chapter and name path into a BookInfo
 * and saves it through the flipbook manager. Study time and the last page number go to preferences
 * under a key built from user id, book guid, task id and page id. Duration is counted in seconds
 * from enterTime plus the stored total, so the time the reader entered must be set or reset before
 * it is read.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.mine.logic.authlogin.AuthInfo;

public class BookProgressHelper {

    /**
     * Progress record that setBpi fills and save() writes; it may be replaced by the shared global
     * book object.
     */
    private BookInfo bookInfo;
    /**
     * Entry time in epoch seconds; set by the course constructor, setEnterTime and
     * resetStudyDuration.
     */
    private int enterTime;
    /**
     * Prefix for every preference key. It is built once from the page and task ids current at
     * construction, so later changes to bookInfo do not move the stored values.
     */
    private String uniqueId;

    public BookProgressHelper(BookInfo bpi) {
        this.bookInfo = bpi;
        uniqueId = AuthInfo.getUID() + bpi.getGuid() + bpi.getTaskId() + bpi.getPageId();
    }

    public BookProgressHelper(int courseId, String bookId) {
        // Loads the book record from the database by course and book id; the key below then uses
        // the fields read from it.
        this.bookInfo = ContextMgr.getService(ICourseBookMgr.class).getCourseBookFromDB(courseId, bookId);
        enterTime = (int) (System.currentTimeMillis() / 1000);
        uniqueId = AuthInfo.getUID() + bookInfo.getGuid() + bookInfo.getTaskId() + bookInfo.getPageId();
    }

    /**
     * 设置当前学习进度
     */
    public void setBpi(final CatalogPage catalogPage, boolean isFormMarket) {
        // 切换到后台线程计算
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                // 同一本书时使用全局数据中的书籍信息
                if(GlobalBookData.bookChapter != null && GlobalBookData.bookChapter.getBook() != null) {
                    // When the globally loaded book has the same guid, that shared instance is
                    // updated instead, so screens holding it see the new progress.
                    if(bookInfo.getGuid().equals(GlobalBookData.bookChapter.getBook().getGuid()))
                        bookInfo = GlobalBookData.bookChapter.getBook();
                }
                
                bookInfo.setPageId(catalogPage.obj.getId());
                
                // 保存chapterId
                if (catalogPage.getChapterPPage() != null) {
                    bookInfo.setChapterId(catalogPage.getChapterPPage().obj.getId());
                    // The chapter parent page is assumed to be a CatalogChapter, since its study
                    // task count is read.
                    CatalogChapter catalogChapter = (CatalogChapter) catalogPage.getChapterPPage();
                    bookInfo.setChapterStudyTaskNum(catalogChapter.getStudyTaskNum());
                } else {
                    // 无章节信息
                    bookInfo.setChapterId(catalogPage.obj.getId());
                    bookInfo.setChapterStudyTaskNum(0);
                }
                
                bookInfo.setShortSchedule(catalogPage.obj.getName());
                
                CatalogPage tem = catalogPage;
                StringBuilder sb = new StringBuilder();
                // Walks up from the page to the root, prepending each non-empty name with " # "
                // between levels. A page "Lesson 2" under "Unit 1" under "Book" gives "Book # Unit
                // 1 # Lesson 2". The loop runs once per level and breaks after saving.
                while (true) {
                    String n = tem.obj.getName();
                    if (!StringUtils.isEmptyOrNull(n))
                        sb.insert(0, n);
                    tem = tem.getpPage();
                    if (tem != null) {
                        sb.insert(0, " # ");
                        continue;
                    }
                    bookInfo.setSchedule(sb.toString());
                    
                    // For book type 2, task fields are also recorded. Without a chapter parent
                    // page, the page itself is used as the chapter.
                    if (bookInfo.getBookType() == 2) {
                        bookInfo.setBookId(catalogPage.obj.getBookId());
                        bookInfo.setChapterId(catalogPage.getChapterPPage() != null ? catalogPage.getChapterPPage().obj.getId() : catalogPage.obj.getId());
                        bookInfo.setChapterName(catalogPage.obj.getName());
                        bookInfo.setTaskId(catalogPage.obj.getId());
                        bookInfo.setTaskNo(catalogPage.obj.getOrderNo());
                        
                        // Study time is set to the current time only for book type 2; other types
                        // keep their previous value.
                        setStudyTime(System.currentTimeMillis());
                    }
                        
                    save();
                    break;
                }
            }
        });
    }
    
    public void setStudyTime(long timeMillis) {
        bookInfo.setStudyTime(timeMillis);
    }
    
    public String getSchedule() {
        return bookInfo.getSchedule();
    }

    public void save() {
        IGJSFlipbookMgr flipbookMgr = ContextMgr.getService(IGJSFlipbookMgr.class);
        flipbookMgr.saveOrUpdate(bookInfo);
    }

    public void setStudyDuration() {
        int duration = PreferenceUtils.getInt(uniqueId + "_studyDuration", 0);
        // Adds the seconds since enterTime to the stored total. With 120 stored, entry at 1000 and
        // a current time of 1090 s, the result is 210. enterTime is not changed here.
        duration = (int) (System.currentTimeMillis() / 1000 - enterTime + duration);
        PreferenceUtils.putInt(uniqueId + "_studyDuration", duration);
    }

    public int getStudyDuration() {
        int duration = PreferenceUtils.getInt(uniqueId + "_studyDuration", 0);
        // Same sum as setStudyDuration but only returned, not stored.
        duration = (int) (System.currentTimeMillis() / 1000 - enterTime + duration);
        return duration;
    }

    public void setStudyPage(int studyPage) {
        PreferenceUtils.putInt(uniqueId + "_studyPage", studyPage);
    }

    public int getStudyPage() {
        return PreferenceUtils.getInt(uniqueId + "_studyPage", 0);
    }
    
    public void setEnterTime(int enterTime) {
        this.enterTime = enterTime;
    }

    public void resetStudyDuration() {
        PreferenceUtils.putInt(uniqueId + "_studyDuration", 0);
        // Clears the stored total and restarts counting from now.
        enterTime = (int) (System.currentTimeMillis() / 1000);
    }
}
