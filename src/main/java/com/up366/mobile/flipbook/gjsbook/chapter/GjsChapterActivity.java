/*
 * Shows one book's chapter tree in a pull-to-refresh list and turns taps on chapter rows into a
 * purchase notice, a download, a hand-off to the adapter, or an answer or exercise screen.
 * onCreate reads the BookData extra, builds the adapter and asks the GJS flipbook manager to build
 * a TreeBookChapter. Its callback fills bookChapter, flipbook, chapterList and GlobalBookData; the
 * first successful build also starts a web refresh through the market or course manager. Event-bus
 * events (BookInfoRefresh, BuyResult, CourseBookRefresh) rerun the build, and onPause saves the
 * book. GlobalBookData is cleared on create and on destroy, so it only ever holds this screen's
 * tree.
 */
package com.up366.mobile.flipbook.gjsbook.chapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.logic.common.event_bus.ExerciseNextUnit;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.course.logic.detail.homework.UrlPaperDownInfo;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.TreeNode;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.flipbook.logic.listenbook.IFlipbookMgr;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.BookProgressHelper;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.pay.eventbus.BuyResult;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.Collections;
import java.util.List;

@ContentView(R.layout.is_course_book_chapter)
public class GjsChapterActivity extends BaseFragmentActivity {
    @ViewInject(R.id.iscbc_title_text)
    private TextView bookName;
    @ViewInject(R.id.iscbc_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.iscbc_refresh_list)
    private RecyclerView listView;
    private GjsChapterAdapter adapter;
    /**
     * Stays null until the first successful tree build. onResume and CourseBookRefresh use it as a
     * "loaded" guard, and initViewData uses it as a first-load marker.
     */
    private BookInfo flipbook;
    private BookData bookData;
    /**
     * Null until the build callback returns code 0, and set back to null in onDestroy. The current
     * value is passed back into initBookChapterStructureV1 on every rebuild.
     */
    public TreeBookChapter bookChapter;
    /**
     * Starts as an empty list so the adapter and openHWPage_ have a non-null list before loading.
     * ExerciseNextUnit uses bookData.openPage as an index into this list.
     */
    private List<TreeNode<CatalogPage>> chapterList;
    private ICourseBookMgr courseBookMgr;
    private IGJSFlipbookMgr bookMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which uses listView and pullRefreshLayout. initData
        // must also come before initView, because initView reads bookData.bookId.
        ViewUtils.inject(this);
        showProgressDialog();
        // Drops any tree left by an earlier book screen before this book's tree is stored there.
        GlobalBookData.clear();
        initData();
        initView();
        initViewData();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        // The adapter is registered with the event bus on its own in initView, so it needs its own
        // unregister here.
        EventBusUtils.unregister(adapter);
        bookChapter = null;
        GlobalBookData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Hands the current book and tree back to the adapter each time the screen returns to the
        // front. The guards skip this until the first build has set flipbook.
        if (adapter != null && flipbook != null) {
            adapter.setBook(flipbook, bookChapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is saved until a tree exists. The save goes through the GJS manager with the
        // book object held by the tree.
        if (bookChapter != null) {
            bookMgr.saveOrUpdate(bookChapter.getBook());
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void initData() {
        bookMgr = ContextMgr.getService(IGJSFlipbookMgr.class);
        courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        // bookData comes from a Serializable extra. If it were missing, initView would fail when
        // it reads bookData.bookId.
        bookData = (BookData) getIntent().getSerializableExtra("bookData");
    }

    private void initView() {
        adapter = new GjsChapterAdapter(this);
        EventBusUtils.register(adapter);
        chapterList = Collections.emptyList();
        adapter.setDatas(chapterList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new RecycleViewDivider(this));
        listView.setAdapter(adapter);

        // The label key "ChapterActivity" + bookId must match the key refreshDataFromWeb uses to
        // read the label name. Pulling down only starts a web fetch; the spinner is stopped in the
        // build callback.
        RefreshViewUtil.initRefreshView("ChapterActivity" + bookData.bookId, pullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshDataFromWeb();
            }
        });

        // The header fragment's page buttons and homework button route to openPage_ and
        // openHWPage_.
        adapter.getChapterHeadFragment().setiOpenPage(new ChapterHeadFragment.IOpenPage() {
            @Override
            public void openPage(int pageNo) {
                openPage_(pageNo);
            }

            @Override
            public void openHWPage() {
                openHWPage_();
            }
        });

        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<TreeNode<CatalogPage>>() {
            @Override
            public void onClick(View v, TreeNode<CatalogPage> nodeInfo, int position) {
                // Only rows with view type 1 react. The null checks ignore taps that arrive before
                // the tree has loaded, because onClickItem reads bookChapter.getBook().
                if (nodeInfo.getViewType() == 1
                        && bookChapter != null
                        && bookChapter.getBook() != null) {
                    onClickItem(position, nodeInfo);
                }
            }
        });

        adapter.setOnItemLongClickListener(new RecyclerCommonAdpter.OnItemLongClickListener<TreeNode<CatalogPage>>() {
            @Override
            public void onLongClick(View v, TreeNode<CatalogPage> nodeInfo, int position) {
                if (nodeInfo.getViewType() == 1) {
                    CatalogPage c = nodeInfo.obj;
                    // A long press offers deletion only for content chapters whose download state
                    // is 4, which the flag comments in onClickItem mark as download finished.
                    if (c.obj.getDownState() == 4
                            && c.obj.isContent()) {
                        showDeleteBookDialog(c);
                    }
                }
            }
        });

    }

    /**
     * 刷新数据.
     */
    private void refreshDataFromWeb() {
        // Market books use the GJS manager and course books use the course book manager. Neither
        // call hands data back to this method.
        String labelId = RefreshViewUtil.getLabelName("ChapterActivity" + bookData.bookId);
        if (bookData.isFromMarket()) {
            bookMgr.getChaptersFromWeb(flipbook, labelId);
        } else {
            courseBookMgr.getChaptersFromWeb(flipbook, labelId);
        }
    }

    private void initViewData() {
        if (adapter != null) {
            // On the first call bookChapter is still null. Later calls pass the existing tree in.
            bookMgr.initBookChapterStructureV1(
                    bookData.courseId,
                    bookData.bookId,
                    bookData.isFromMarket(),
                    bookChapter,
                    new CommonCallBack<TreeBookChapter>() {
                        @Override
                        public void onResult(int code, TreeBookChapter result) {
                            //stop刷新
                            RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
                            // Code -1 shows a toast and closes the screen. Codes other than -1 and
                            // 0 only stop the pull spinner.
                            switch (code) {
                                case -1:
                                    showToastMessage("没有找到这本书的信息~~");
                                    dismissProgressDialog();
                                    finish();
                                    break;
                                case 0:
                                    bookChapter = result;
                                    GlobalBookData.bookChapter = result;
                                    // Only on the first successful build: flipbook is set before
                                    // refreshDataFromWeb because that call passes flipbook on. The
                                    // web refresh runs once per screen, not on every rebuild.
                                    if (flipbook == null) {
                                        flipbook = result.getBook();
                                        refreshDataFromWeb();
                                    }
                                    // Assigned again so that later rebuilds pick up the tree's
                                    // current book object.
                                    flipbook = result.getBook();
                                    chapterList = result.getChapterList();
                                    // The page range of the whole tree (null argument) is stored
                                    // in bookData as [start, end], and bookData is passed to the
                                    // screens opened from here.
                                    int[] range = bookChapter.getPageRange(null);
                                    bookData.pageStart = range[0];
                                    bookData.pageEnd = range[1];
                                    // With one entry or none, the progress dialog stays shown; a
                                    // later rebuild with more than one entry dismisses it.
                                    if (chapterList.size() > 1) {
                                        dismissProgressDialog();
                                    }
                                    adapter.setIsMarket(bookData.isFromMarket());
                                    adapter.setDatas(chapterList);
                                    bookName.setText(flipbook.getBookName());
                                    adapter.setBook(flipbook, bookChapter);
                                    break;
                            }
                        }
                    });
        }
    }

    @OnClick({R.id.iscbc_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iscbc_title_back:
                finish();
                break;
        }
    }

    /**
     * 点击章节.
     * 普通书需要直接下载的。
     * 章节root的
     * 章节page的
     *
     * @param position view的位置
     * @param node     对应的节点
     */
    private void onClickItem(int position, TreeNode<CatalogPage> node) {
        // Each of the four tests sets exactly one bit from its pair, so flags is a sum of four
        // bits. For example, a content chapter without children that is downloaded and bought
        // gives 2|4|16|128 = 150 and opens.
        CatalogPage info = node.obj;

        // 按是否有子节点、内容是否可读、是否下载完毕、购买状态组合成标志位
        int flags = 0;
        flags |= node.hasSub ? (1 << 0) : (1 << 1); //hasSub 1-有子,2-无子
        flags |= info.obj.isContent() ? (1 << 2) : (1 << 3); // isContent 4-是内容,8-不是内容
        flags |= info.obj.getDownState() == 4 ? (1 << 4) : (1 << 5); // chapter isDownloadFinished；16-下载完毕,32-下载未完毕
        flags |= !BuyStateUtil.hasBuy(bookChapter.getBook(), info.obj) ? (1 << 6) : (1 << 7); // chapter isCanRead; 64-没有购买,128-购买着

        // All sixteen combinations appear among the cases, so the default branch is not reached. A
        // non-content row counts as openable even when it is not bought (bit 64).
        switch (flags) {
            //内容-未购买
            case 1 | 4 | 16 | 64:
            case 2 | 4 | 16 | 64:
            case 1 | 4 | 32 | 64:
            case 2 | 4 | 32 | 64:
                showToastMessage(R.string.not_book_down_no_free_chapter);
                Logger.debug("LLLLL - openChapter no buy");
                break;

            //有子-非内容
            //有子-内容-下载完毕-已购买
            case 1 | 8 | 16 | 64:
            case 1 | 8 | 32 | 64:
            case 1 | 4 | 16 | 128:
            case 1 | 8 | 16 | 128:
            case 1 | 8 | 32 | 128: {
                //检测是否需要更新
                if (info.obj.isContent() && info.obj.isNeedUpdate()) {
                    info.obj.setDownState(0);
                    node.obj.obj.setDownState(0);
                    adapter.notifyDataSetChanged();
                    toDownload(info);
                    break;
                }

                // Rows with children are passed to the adapter by position instead of opening a
                // screen.
                adapter.onItemClick(position);
            }
            break;

            //无子-非内容
            //无子-内容-下载完毕-已购买
            case 2 | 8 | 16 | 64:
            case 2 | 8 | 32 | 64:
            case 2 | 4 | 16 | 128:
            case 2 | 8 | 16 | 128:
            case 2 | 8 | 32 | 128: {
                //检测是否需要更新
                if (info.obj.isContent() && info.obj.isNeedUpdate()) {
                    info.obj.setDownState(0);
                    node.obj.obj.setDownState(0);
                    adapter.notifyDataSetChanged();
                    toDownload(info);
                    break;
                }

                Bundle bundle = new Bundle();
                // Market books open AnswerActivity only if the chapter is not locked and its
                // chapter directory passes EncryptUtil.valid. A failed check offers to reset the
                // chapter and download it again.
                if (bookData.isFromMarket()) {
                    ChapterInfo c = info.obj;
                    if (c.isLock()) {
                        showToastMessage("暂未开放教学计划。");
                        break;
                    }
                    //检测是否完整
                    if (!EncryptUtil.valid(FlipbookFileHelper.getChapterDir(c.getBookId(), info.obj.getId()))) {
                        Logger.error("文件校验错误：" + EncryptUtil.errMsg());
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("检测到文件丢失，是否重新下载？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        info.obj.setDownState(0);
                                        ((CatalogPage) node.obj).obj.setDownState(0);
                                        adapter.notifyDataSetChanged();
                                        toDownload(info);
                                    }
                                }).setNegativeButton("否", null).show();
                        break;
                    }
                    // The tapped page's number becomes the page AnswerActivity opens on.
                    bookData.openPage = info.getPageNo();
                    bundle.putSerializable("bookData", bookData);
                    JumperUtils.JumpTo(this, AnswerActivity.class, bundle);
                    break;
                }

                // Course books with book type 1 open AnswerActivity through openDoAnswerActivity,
                // which requires info to be a CatalogChapter. Other types need a parent chapter
                // page and open DetailMainActivity with chapter and task identifiers.
                if (bookData.isFromCourse()) {
                    ChapterInfo c = info.obj;
                    if (c.isLock()) {
                        showToastMessage("暂未开放教学计划。");
                        break;
                    }
                    BookInfo book = bookChapter.getBook();
                    if (book.getBookType() == 1) {
                        bookData.openPage = info.getPageNo();
                        openDoAnswerActivity((CatalogChapter) info, bundle, book);
                    } else {
                        CatalogPage pPage = info.getChapterPPage();
                        if (pPage == null) {
                            showToastMessage("本章没有备课。");
                            break;
                        }
                        bundle.putInt("from", 5);
                        bundle.putString("bookId", info.obj.getBookId());
                        bundle.putString("chapterId", info.getChapterPPage().obj.getId());
                        bundle.putString("chapterName", info.obj.getName());
                        bundle.putString("taskId", info.obj.getId());
                        bundle.putString("taskNo", String.valueOf(info.obj.getOrderNo()));
                        bundle.putString("guid", book.getGuid());
                        bundle.putInt("courseId", book.getCourseId());

                        // Records this page as the book's progress before the exercise screen
                        // opens.
                        BookProgressHelper helper = new BookProgressHelper(bookChapter.getBook());
                        helper.setBpi(info, false);

                        JumperUtils.JumpTo(this, DetailMainActivity.class, bundle);
                    }
                }

                // Runs after both branches, including when the book is neither from the market nor
                // from a course, in which case nothing opens.
                Logger.debug("LLLLL - openChapter open CatalogChapter");
            }
            break;

            //内容-下载未完毕-购买着
            case 1 | 4 | 32 | 128:
            case 2 | 4 | 32 | 128:
                toDownload(info);
                break;

            default:
                break;
        }

    }


    /**
     * Nothing opens when the chapter has no next page. Pack types 1 to 6 open AnswerActivity with
     * bookData, and any other pack type shows a toast. The pack type is read from flipbook, not
     * from the book parameter.
     */
    private void openDoAnswerActivity(CatalogChapter info, Bundle bundle, BookInfo book) {
        if (info.getNextPage() == null) {
            showToastMessage("本章没有页面");
        } else {
            switch (flipbook.getPackType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    bundle.putSerializable("bookData", bookData);
                    JumperUtils.JumpTo(this, AnswerActivity.class, bundle);
                    break;
                default:
                    showToastMessage("未知的飞书类型：" + flipbook.getPackType());
                    break;
            }
        }
    }

    /**
     * After the user confirms, deletes the chapter's root directory and resets its download state
     * to 0 so the row shows it as not downloaded. The result code is not checked.
     */
    private void showDeleteBookDialog(final CatalogPage c) {
        CuDialog.showDialog(GjsChapterActivity.this,
                getResources().getString(R.string.delete_mine_book),
                new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code) {
                        FileHelper.deleteDir(GJSFileHelper.getChapterRootDir(c.obj.getBookId(), c.obj.getId()));
                        c.obj.setDownState(0);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * If index is out of range, any exception from get falls back to the first page. For example,
     * index 7 with 5 pages opens page 0. An empty list shows a toast asking the user to pull down
     * to refresh.
     */
    public void openPage_(int index) {
        List<CatalogPage> pages = bookChapter.getPages();

        CatalogPage p;
        try {
            p = pages.get(index);
        } catch (Exception e) {
            if (pages.size() > 0) {
                p = pages.get(0);
            } else {
                showToastMessage("请下拉刷新。");
                return;
            }
        }
        CatalogPage pp = p;
        //非章节
        if (!p.obj.isChapter()) {
            // A page that is not a chapter is opened through its parent chapter page, which
            // openDoAnswerActivity needs as a CatalogChapter.
            pp = p.getChapterPPage();
        }

        int no = pp.getPageNo();
        // The parent chapter page briefly takes the clicked page's number and gets its own back at
        // the end of this method, so the tree keeps its stored numbers after the answer screen is
        // opened.
        pp.setPageNo(p.getPageNo());

        Bundle bundle = new Bundle();
        bookData.openPage = p.getPageNo();
        bundle.putSerializable("bookData", bookData);
        openDoAnswerActivity((CatalogChapter) pp,
                bundle, bookChapter.getBook());

        Logger.debug("LLLLL - openChapter open CatalogChapter");
        pp.setPageNo(no);
    }

    /**
     * Course books of type 2 first ask the course homework manager for the URL, MD5 and size of
     * the paper named by the zip URL. It writes them into the DownloadInfo fetched at the start
     * and then queues it. All other books queue the chapter's download info as it is.
     */
    private void toDownload(CatalogPage c) {
        final DownloadInfo dInfo = c.obj.getDownloadInfo();
        if (bookData.isFromCourse()) {
            BookInfo book = bookChapter.getBook();
            if (book.getBookType() == 2) {
                ICourseHomeMgr courseHomeMgr = ContextMgr.getService(ICourseHomeMgr.class);
                courseHomeMgr.getDownInfoByPaperId(c.obj.getZipUrl(),
                        new CommonCallBack<UrlPaperDownInfo>() {
                            @Override
                            public void onResult(int code, String info, UrlPaperDownInfo d) {
                                if (code == 0) {
                                    dInfo.setDownloadUrl(d.getDownloadurl());
                                    dInfo.setFileMD5(d.getFilemd5());
                                    dInfo.setFilesize(d.getFilesize());
                                    DownloadHelper.addToDownload(GjsChapterActivity.this, dInfo);
                                } else {
                                    showToastMessage("下载失败：未找到文件。");
                                }
                            }
                        });
            } else {
                DownloadHelper.addToDownload(this, c.obj.getDownloadInfo());
            }
        } else {
            DownloadHelper.addToDownload(this, c.obj.getDownloadInfo());
        }

    }


    /**
     * Only the market and course chapter-list flags rebuild the tree; other flags are ignored.
     */
    public void onEventMainThread(final BookInfoRefresh e) {
        switch (e.getFlag()) {
            case BookInfoRefresh.MARKET_CHAPTER_LIST:
            case BookInfoRefresh.COURSE_CHAPTER_LIST:
                initViewData();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(BuyResult e) {
        // The book is saved and the tree rebuilt only when BuyStateUtil reports that the purchase
        // changed flipbook. The save goes through the listen-book IFlipbookMgr service.
        boolean isChange = BuyStateUtil.onBuyResult(flipbook, e);
        if (isChange) {
            ContextMgr.getService(IFlipbookMgr.class).saveOrUpdate(flipbook);
            initViewData();
        }
    }

    /**
     * Handles each node whose page id equals the book's task id as a tap at position 0, skipping
     * nodes with depth -2. Every match is handled, not only the first.
     */
    public void openHWPage_() {
        if (bookChapter != null && bookChapter.getBook() != null) {
            String pageId = bookChapter.getBook().getTaskId();
            for (TreeNode<CatalogPage> p : chapterList) {
                if (p.deep == -2) {
                    continue;
                }
                if (pageId.equals(p.obj.obj.getId())) {
                    onClickItem(0, p);
                }
            }
        }
    }

    public void onEventMainThread(ExerciseNextUnit e) {
        // openPage is advanced and then used as an index into chapterList. For example, with 5
        // entries, openPage 3 becomes 4 and opens entry 4. The next event makes it 5, equal to the
        // size, so the "no next unit" toast appears.
        bookData.openPage++;
        if (bookData.openPage == chapterList.size()) {
            showToastMessage("没有下一单元了");
        } else {
            // An entry whose download state is not 4 is not opened; a toast is shown instead.
            if (chapterList.get(bookData.openPage).obj.obj.getDownState() != 4) {
                showToastMessage("章节内容还未下载");
            } else {
                onClickItem(bookData.openPage, chapterList.get(bookData.openPage));
            }
        }
    }

    public void onEventMainThread(AuthLogout e) {
        // Logging out closes this screen.
        finish();
    }

    public void onEventMainThread(CourseBookRefresh e) {
        // Acts only for this course, after the first load, and on success code 0. The book is
        // reloaded from the database, and flipbook is kept as it was when no row is found.
        if (e.getCourseId() == bookData.courseId && flipbook != null && e.getCode() == 0) {
            BookInfo book = courseBookMgr.getCourseBookFromDB(bookData.courseId, bookData.bookId);
            if (book != null) {
                flipbook = book;
            }
            initViewData();
        }
    }

}
