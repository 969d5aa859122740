/*
 * Hosts a stack of HtmlBookFragment web pages that show a book's catalog, and turns requests from
 * their JavaScript into native actions. onCreate reads the BookData intent extra and adds the
 * first fragment. It then asks the GJS book manager to build the TreeBookChapter, which is shared
 * with GlobalBookData and the fragment before the catalog page loads. Every fragment is given the
 * same iCallActivity callback, which pushes and pops fragments, queues downloads, opens exercise
 * screens, and starts purchase or login. Event-bus handlers reload the tree on chapter-list,
 * purchase or course events, and pass download progress and phone state to the current fragment's
 * JavaScript.
 */
package com.up366.mobile.flipbook.htmlbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.db.SpeechDataInfo;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.TreeNode;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.flipbook.logic.listenbook.IFlipbookMgr;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.mine.db.Product;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;
import com.up366.mobile.flipbook.htmlbook.jsonobj.DownloadChapterParams;
import com.up366.mobile.flipbook.htmlbook.jsonobj.HtmlBookChapter;
import com.up366.mobile.flipbook.ldxbook.exercise.LDXActivity;
import com.up366.mobile.flipbook.listenbook.exercise.ExerciseActivity;
import com.up366.mobile.flipbook.speech.pages.SpeechAnswerActivity;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.mine.login.LoginActivity;
import com.up366.mobile.mine.user.account.buy.BuyActivity;
import com.up366.pay.eventbus.BuyResult;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

@ContentView(R.layout.html_book_activity_main)
public class HtmlBookActivityV1 extends BaseFragmentActivity {
    @ViewInject(R.id.hbam_refresh_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.hbam_title_text)
    private TextView bookName;
    /**
     * Starts as an empty list rather than null, and is replaced by the tree's chapter list on each
     * successful load, falling back to an empty list again if the tree has none.
     */
    private List<TreeNode<CatalogPage>> chapterList;
    /**
     * Null until the first successful load in initViewData and cleared in onDestroy; onPause and
     * the callback methods read it.
     */
    public TreeBookChapter bookChapter;

    /**
     * The fragment currently on screen; openNewPage replaces it and closePage restores the
     * previous one from stackFragment.
     */
    private HtmlBookFragment curHtmlBookFragment;
    private BookData bookData;
    /**
     * Fragments hidden under the current one, oldest first; its size is how many pages closePage
     * can step back before the activity finishes.
     */
    private Stack<HtmlBookFragment> stackFragment = new Stack<>();
    private IGJSFlipbookMgr bookMgr;
    private ICourseBookMgr courseBookMgr;
    /**
     * Book record first taken from the loaded tree; purchase and course-refresh events may replace
     * it before the tree is reloaded.
     */
    private BookInfo flipbook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before anything else reads them; initViewData checks bookName to
        // confirm this happened.
        ViewUtils.inject(this);
        EventBusUtils.register(this);
        // Cleared before initViewData so GlobalBookData.bookChapter only ever holds the tree
        // loaded by this activity.
        GlobalBookData.clear();
        // initData must run before initView, because initView reads bookData.bookId for the
        // refresh key.
        initData();
        initView();
        initViewData();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        this.bookChapter = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The book is saved on every pause, but only after a chapter tree has loaded.
        if (this.bookChapter != null) {
            this.bookMgr.saveOrUpdate(this.bookChapter.getBook());
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // When the page's JavaScript has registered EVT_BACKBTN_CLICK, the back press is handed
        // entirely to JavaScript and no native navigation happens.
        if (this.curHtmlBookFragment.jsInterface.hasRegisterEvent("EVT_BACKBTN_CLICK")) {
            this.curHtmlBookFragment.jsInterface.callRegisterJsEvent("EVT_BACKBTN_CLICK");
            Logger.info("js 已注册返回事件");
        } else if (!this.iCallActivity.closePage()) {
            super.onBackPressed();
        }
    }

    private void initData() {
        // The dialog stays up until a fragment calls dissmissProgressDialog through the callback.
        showProgressDialog();
        this.bookMgr = ContextMgr.getService(IGJSFlipbookMgr.class);
        this.courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        this.bookData = (BookData) getIntent().getSerializableExtra("bookData");
        this.chapterList = Collections.emptyList();
    }

    private void initView() {
        // The static flag is reset before the first fragment is created, so each opening of this
        // screen starts with the catalog marked as not loaded.
        HtmlBookFragment.catalogPageHasLoad = false;
        this.curHtmlBookFragment = new HtmlBookFragment();
        this.curHtmlBookFragment.setiCallActivity(this.iCallActivity);
        getSupportFragmentManager().beginTransaction().add(R.id.hbam_content, this.curHtmlBookFragment).commitAllowingStateLoss();
        // The key "ChapterActivity" plus the book id must match the one refreshDataFromWeb uses to
        // read the label name.
        RefreshViewUtil.initRefreshView("ChapterActivity" + this.bookData.bookId, pullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshDataFromWeb();
            }
        });

    }

    private void refreshDataFromWeb() {
        String labelId = RefreshViewUtil.getLabelName("ChapterActivity" + bookData.bookId);
        // Market books are refreshed through the GJS book manager and all others through the
        // course book manager; both receive the current flipbook and label.
        if (this.bookData.isFromMarket()) {
            this.bookMgr.getChaptersFromWeb(flipbook, labelId);
        } else {
            this.courseBookMgr.getChaptersFromWeb(flipbook, labelId);
        }
    }

    private void initViewData() {
        if (this.bookName != null) {
            // Passes the current bookChapter, which is null on the first call. In the callback,
            // code -1 ends the activity, code 0 installs the tree, and any other code only stops
            // the pull-down indicator.
            this.bookMgr.initBookChapterStructureV1(bookData.courseId, bookData.bookId, this.bookData.isFromMarket(), bookChapter, new CommonCallBack<TreeBookChapter>() {
                @Override
                public void onResult(int code, TreeBookChapter result) {
                    RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
                    switch (code) {
                        case -1:
                            showToastMessage("没有找到这本书的信息~~");
                            finish();
                            break;

                        case 0:
                            bookChapter = result;
                            GlobalBookData.bookChapter = result;
                            // Only on the first successful load is flipbook still null, so the web
                            // refresh starts once here; later loads skip it because flipbook is
                            // already set.
                            if (flipbook == null) {
                                flipbook = bookChapter.getBook();
                                refreshDataFromWeb();
                            }
                            // Reassigned on every load so flipbook follows the book of the newest
                            // tree.
                            flipbook = bookChapter.getBook();
                            chapterList = bookChapter.getChapterList();
                            if (chapterList == null) {
                                chapterList = Collections.emptyList();
                            }
                            bookName.setText(flipbook.getBookName());
                            // The fragment must hold the tree before it loads the catalog page;
                            // JavaScript is then told through EVT_CHAPTER_REFRESHED.
                            curHtmlBookFragment.setBookChapter(bookChapter);
                            curHtmlBookFragment.loadCatalogPage();
                            // 调用js
                            curHtmlBookFragment.jsInterface.callRegisterJsEvent("EVT_CHAPTER_REFRESHED", "");
                            break;
                    }
                }
            });
        }
    }

    @OnClick({R.id.hbam_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hbam_title_back:
                // The title back button goes through the same path as the hardware key, so
                // JavaScript interception applies to both.
                onBackPressed();
                break;
        }
    }

    /**
     * Chooses the exercise screen from flipbook's pack type: 1, 3, 4 and 6 each open their own
     * activity with bookData in the bundle, while 2, 5 and any other value only show a toast.
     */
    private void openDoAnswerActivity(CatalogPage info, Bundle bundle, BookInfo book) {
        switch (flipbook.getPackType()) {
            case 1: {
                // Only pack type 1 refills bookData from the page and its chapter parent. It also
                // deletes the stored SpeechDataInfo for that page id before opening
                // ExerciseActivity; the other types send bookData as the caller left it.
                bookData.bookId = flipbook.getBookId();
                bookData.chapterId = info.getChapterPPage().obj.getId();
                bookData.pageId = info.obj.getId();
                bookData.chapterName = info.getChapterPPage().obj.getName();
                bookData.openPage = info.getPageNo();
                bookData.bookName = book.getBookName();
                if (book instanceof BookInfo) {
                    bookData.courseId = book.getCourseId();
                }
                SpeechDataInfo sinfo = new SpeechDataInfo(bookData.pageId, "", "");
                ContextMgr.getService(ISpeechMgr.class).delete(sinfo);
                bundle.putSerializable("bookData", this.bookData);
                JumperUtils.JumpTo(this, ExerciseActivity.class, bundle);
            }
            break;
            case 2: {
                showToastMessage("不支持“同步视听说”类型的飞书。。。");
            }
            break;
            case 3: {
                bundle.putSerializable("bookData", this.bookData);
                JumperUtils.JumpTo(this, SpeechAnswerActivity.class, bundle);
            }
            break;
            case 4: {
                bundle.putSerializable("bookData", this.bookData);
                JumperUtils.JumpTo(this, LDXActivity.class, bundle);
            }
            break;
            case 5: {
                showToastMessage("不支持“听说风暴”类型的飞书。。。");
            }
            break;
            case 6: {
                bundle.putSerializable("bookData", this.bookData);
                JumperUtils.JumpTo(this, AnswerActivity.class, bundle);
            }
            break;
            default: {
                showToastMessage("未知的飞书类型：" + flipbook.getPackType());
            }
            break;
        }
    }

    public void openPage_(int page) {
        List<CatalogPage> pages = this.bookChapter.getPages();
        CatalogPage p;
        // Any exception from get, such as an index past the end, falls back to the first page; an
        // empty list shows a toast and opens nothing.
        try {
            p = pages.get(page);
        } catch (Exception e) {
            if (pages.size() <= 0) {
                showToastMessage("请下拉刷新。");
                return;
            }
            p = pages.get(0);
        }
        CatalogPage pp = p;
        // A page that is not itself a chapter is replaced by its chapter parent, which is what
        // gets opened.
        if (false == p.obj.isChapter()) {
            pp = p.getChapterPPage();
        }
        // The chapter's page number is borrowed for the launch and restored afterwards. For
        // example, with the chapter at 10 and the target at 13, the chapter reports 13 during
        // openDoAnswerActivity, so pack type 1 sets openPage to 13, and it then goes back to 10.
        int no = pp.getPageNo();
        pp.setPageNo(p.getPageNo());
        Bundle bundle = new Bundle();
        this.bookData.openPage = p.getPageNo();
        bundle.putSerializable("bookData", this.bookData);
        openDoAnswerActivity(pp, bundle, this.bookChapter.getBook());
        Logger.debug("LLLLL - openChapter open chapter");
        pp.setPageNo(no);
    }

    /**
     * One instance, shared by every fragment this activity creates, carries all requests from page
     * JavaScript back to the activity.
     */
    private HtmlBookFragment.ICallActivity iCallActivity = new HtmlBookFragment.ICallActivity() {
        @Override
        public void openNewPage(String urlStr) {
            // The old fragment is pushed and hidden rather than removed, so closePage can show it
            // again with its WebView as it was.
            stackFragment.push(curHtmlBookFragment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("fragmentname");
            ft.setCustomAnimations(R.anim.abc_popup_enter, R.anim.abc_popup_exit, R.anim.abc_popup_enter, R.anim.abc_popup_exit);
            ft.hide(curHtmlBookFragment);
            curHtmlBookFragment = new HtmlBookFragment();
            curHtmlBookFragment.setiCallActivity(iCallActivity);
            ft.add(R.id.hbam_content, curHtmlBookFragment).commitAllowingStateLoss();
            // The new fragment needs the tree before loadPage runs.
            curHtmlBookFragment.setBookChapter(bookChapter);
            curHtmlBookFragment.loadPage(urlStr);
        }

        @Override
        public boolean closePage() {
            boolean r = false;
            if (stackFragment.size() > 0) {
                // The fragment back stack and stackFragment are popped together so they stay in
                // step.
                getSupportFragmentManager().popBackStack();
                curHtmlBookFragment = stackFragment.pop();
                // 需要重置下拉刷新控件的WebView
                pullRefreshLayout.setContentView(curHtmlBookFragment.webView);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(curHtmlBookFragment).commitAllowingStateLoss();
                r = true;
            } else {
                // With nothing stacked, this page is the root, so the activity finishes and false
                // is returned.
                finish();
            }
            return r;
        }

        @Override
        public void refreshChapters(String bookId) {
            refreshDataFromWeb();
        }

        @Override
        public void backToBookshelf() {
            finish();
        }

        @Override
        public void deleteChapter(String chapterId) {
            // Searches by id and stops at the first match. Files are deleted and the state reset
            // to 0 only for content chapters whose down state is 4; an unknown id changes nothing.
            List<ChapterInfo> cs = bookChapter.getTreeChapters();
            for (ChapterInfo c : cs) {
                if (c.getId().equals(chapterId)) {
                    if (c.getDownState() == 4
                            && c.isContent()) {
                        FileHelper.deleteDir(GJSFileHelper.getChapterRootDir(c.getBookId(), c.getId()));
                        c.setDownState(0);
                    }
                    break;
                }
            }
        }

        @Override
        public void buyBook(int productId) {
            // Login is checked before network. The product is built from the current book's own
            // product id, name and price.
            if (!AuthInfo.isAuth()) {
                showToastMessage("请登录后购买...");
                Intent intent = new Intent(HtmlBookActivityV1.this, LoginActivity.class);
                HtmlBookActivityV1.this.startActivity(intent);
                return;
            }
            if (!NetworkStatus.isConnected()) {
                showToastMessage("请联网后购买...");
                return;
            }
            BookInfo book = bookChapter.getBook();
            Intent intent = new Intent(HtmlBookActivityV1.this, BuyActivity.class);
            Product product = new Product();
            product.setSpid("9");
            product.setProductId(book.getProductId());
            product.setProduct_name(book.getBookName());
            product.setProduct_price(book.getPrice());
            intent.putExtra("product", product);
            HtmlBookActivityV1.this.startActivity(intent);
        }

        @Override
        public void jsDownloadChapter(String chapterId) {
            List<ChapterInfo> cs = bookChapter.getTreeChapters();
            for (ChapterInfo c : cs) {
                if (c.getId().equals(chapterId)) {
                    // 可以处理 下载异常 的问题
                    if (c.isContent() && c.isNeedUpdate()) {
                        c.setDownState(0);
                    }
                    downloadChapter(c, true);
                    break;
                }
            }
        }

        @Override
        public void study(String chapterId, String pageId) {
            final List<CatalogPage> ps = bookChapter.getPages();
            // With no page id, the first page of the matching chapter is looked up by that
            // chapter's page number; the loop does not stop early, so the last match wins.
            if (StringUtil.isEmptyOrNull(pageId)) {
                final List<TreeNode<CatalogPage>> cList = bookChapter.getChapterList();
                for (TreeNode<CatalogPage> pageTreeNode : cList) {
                    CatalogPage c = pageTreeNode.obj;
                    if (c != null && chapterId.equals(c.obj.getId())) {
                        pageId = ps.get(c.getPageNo()).obj.getId();  // 获取当前章节的第一页
                    }
                }
            }
            for (final CatalogPage p : ps) {
                if (p.obj.getId().equals(pageId)) {
                    final CatalogPage chapter = p.getContentPPage();
                    // Checks the content chapter's files before opening. On failure, choosing yes
                    // resets the state to 0, stores the tree's JSON again with that state, and
                    // queues the download.
                    if (!EncryptUtil.valid(FlipbookFileHelper.getChapterDir(chapter.obj.getBookId(), chapter.obj.getId()))) {
                        Logger.error("文件校验错误：" + EncryptUtil.errMsg());
                        new AlertDialog.Builder(HtmlBookActivityV1.this)
                                .setTitle("提示").setMessage("检测到文件丢失，是否重新下载？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chapter.obj.setDownState(0);
                                        String bookResult = new HtmlBookChapter(bookChapter).toJSONStr();
                                        bookChapter.setJsonBookInfo(bookResult);
                                        downloadChapter(chapter.obj, true);
                                    }
                                }).setNegativeButton("否", null).show();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // Market books always open the page; course books open it only when their book
                    // type is 1.
                    if (bookData.isFromMarket()) {
                        bookData.openPage = p.getPageNo();
                        openDoAnswerActivity(p, bundle, bookChapter.getBook());
                    }
                    if (bookData.isFromCourse()) {
                        // 此处默认为订单类型
                        BookInfo book = bookChapter.getBook();
                        int courseType = book.getBookType();
                        switch (courseType) {
                            case 1:
                                bookData.openPage = p.getPageNo();
                                openDoAnswerActivity(p, bundle, book);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void setContentView(WebView webView) {
            // The pull-refresh layout is pointed at whichever WebView the fragment supplies.
            pullRefreshLayout.setContentView(webView);
        }

        public void setEnable(boolean enable) {
            pullRefreshLayout.setEnable(enable);
        }

        @Override
        public void trainingMode(String stage, String subject, String knowlege,
                                 String diff, String num) {
            Intent intent = new Intent(HtmlBookActivityV1.this, DetailMainActivity.class);
            intent.putExtra("from", 7);
            intent.putExtra("stage", stage);
            intent.putExtra("subject", subject);
            intent.putExtra("knowlege", knowlege);
            intent.putExtra("difficulty", diff);
            HtmlBookActivityV1.this.startActivity(intent);
        }

        public void setRange(int start, int end) {
            // The range is kept in bookData, which later calls such as openPage_ put into the
            // bundle for the exercise screen.
            bookData.pageStart = start;
            bookData.pageEnd = end;
        }

        @Override
        public void continueStudy(int mode) {
            List<CatalogPage> pages = bookChapter.getPages();
            // Looks for the page whose id matches the page id saved on the book; nothing happens
            // if none matches.
            String cpageId = bookChapter.getBook().getPageId();
            for (CatalogPage p : pages) {
                if (p.obj.getId().equals(cpageId)) {
                    // The chapter name used in the toasts is the part of the book's schedule
                    // before the first '#'.
                    String chapterName = bookChapter.getBook().getSchedule().split("#")[0];
                    // For every pack type except 3, the chapter must be bought and the page's HTML
                    // file must exist before opening.
                    if (bookChapter.getBook().getPackType() != 3) {
                        boolean flag = BuyStateUtil.hasBuy(bookChapter.getBook(), p.getContentPPage().obj);
                        if (!flag) {
                            showToastMessage(chapterName + "为收费章节,需要购买");
                            return;
                        }
                        if (!FileHelper.isFileExists(GJSFileHelper.getPageHtmlPath(p))) {
                            showToastMessage(chapterName + "尚未下载，请下载后再次尝试");
                            return;
                        }
                    }
                    // 处理快速学习的逻辑
                    String chapterId = null;
                    // Mode 2 limits the range to the book's saved chapter; every other mode passes
                    // null to getPageRange.
                    switch (mode) {
                        case 2:
                            chapterId = bookChapter.getBook().getChapterId();
                            break;
                        default:
                            break;
                    }
                    int[] range = bookChapter.getPageRange(chapterId);
                    bookData.pageStart = range[0];
                    bookData.pageEnd = range[1];
                    openPage_(p.getPageNo());
                    break;
                }
            }
        }

        @Override
        public void dissmissProgressDialog() {
            dismissProgressDialog();
        }

        @Override
        public void setTitle(final String title) {
            bookName.setText(title);
        }
    };

    private void downloadChapter(ChapterInfo c, boolean notify) {
        // Course books of type 2 are never queued; every other chapter's download info goes to
        // DownloadHelper.
        if (bookData.isFromCourse()) {
            BookInfo book = bookChapter.getBook();
            int courseType = book.getBookType();
            if (courseType != 2) {
                DownloadHelper.addToDownload(this, c.getDownloadInfo());
            }
        } else {
            DownloadHelper.addToDownload(this, c.getDownloadInfo());
        }
    }

    public void onEventMainThread(BookInfoRefresh e) {
        // Only the market and course chapter-list flags rebuild the view; other flags are ignored.
        switch (e.getFlag()) {
            case BookInfoRefresh.MARKET_CHAPTER_LIST:
            case BookInfoRefresh.COURSE_CHAPTER_LIST:
                initViewData();
                break;
        }
    }

    public void onEventMainThread(BuyResult e) {
        // Saves and reloads only when the purchase result changed the book's buy state.
        boolean isChange = BuyStateUtil.onBuyResult(flipbook, e);
        if (isChange) {
            ContextMgr.getService(IFlipbookMgr.class).saveOrUpdate(flipbook);
            initViewData();
        }
    }

    public void onEventMainThread(DownloadEvent e) {
        // Only download type 2 is handled. Progress is sent to JavaScript first, then the matching
        // content chapter copies the state and both percentages.
        if (e.getDownloadInfo().getDowntype() == 2) {
            String downParamStr = new DownloadChapterParams(e.getDownloadInfo()).toJSONStr();
            curHtmlBookFragment.jsInterface.callRegisterJsEvent("EVT_DOWNLOAD_PROGRESS", downParamStr);

            DownloadInfo downInfo = e.getDownloadInfo();
            List<TreeNode<CatalogPage>> datas = bookChapter.getChapterList();
            for (int i = 0; i < datas.size(); i++) {
                TreeNode<CatalogPage> info = datas.get(i);
                CatalogPage cInfo = info.obj;
                if (cInfo == null || !cInfo.obj.isContent()) {
                    continue;
                }
                if (downInfo.getKey().equals(cInfo.obj.getId())) {
                    cInfo.obj.setDownState(downInfo.getState());
                    cInfo.obj.setDownPercent(downInfo.getDownPercent());
                    cInfo.obj.setUnzipPercent(downInfo.getCompressPercent());
                    // States 2 and 3 clear needUpdate. Any other state stores the tree's JSON
                    // again, so the stored copy reflects the new state.
                    switch (e.getDownloadInfo().getState()) {
                        case 2:
                        case 3:
                            cInfo.obj.setNeedUpdate(false);
                            break;
                        default:
                            String bookResult = new HtmlBookChapter(bookChapter).toJSONStr();
                            bookChapter.setJsonBookInfo(bookResult);
                            break;
                    }
                    break;
                }
            }
        }
    }

    public void onEventMainThread(PhoneState state) {
        switch (state.getState()) {
            // State 0 calls onHangUp() in the current page's JavaScript, if that fragment has an
            // interface.
            case 0:
                HtmlJSInterface jsInterface = curHtmlBookFragment.jsInterface;
                if (jsInterface != null) {
                    jsInterface.callJSMethod("onHangUp()");
                }
                break;
        }
    }

    public void onEventMainThread(CourseBookRefresh e) {
        if (e.getCourseId() == bookData.courseId) {
            // Events arriving before the first successful load, or with a non-zero code, are
            // ignored.
            if (flipbook == null || e.getCode() != 0) {
                return;
            }
            BookInfo book = courseBookMgr.getCourseBookFromDB(bookData.courseId, bookData.bookId);
            // The database copy replaces flipbook only when one is found; the view is reloaded
            // either way.
            if (book != null) {
                flipbook = book;
            }
            initViewData();
        }
    }
}
