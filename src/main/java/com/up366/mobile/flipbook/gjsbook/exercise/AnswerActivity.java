/*
 * Hosts a paged book reader whose pages are web views, each backed by a script bridge
 * (IAnswerActivityCallJs) stored in mapJs and keyed by page number, with page holding the selected
 * index. onCreate runs initData, then initView, then initViewData. initViewData builds the
 * adapter, jumps to the opening page and starts loading its bridge after a delay. When the book
 * was opened from a question, an asynchronous chapter lookup runs initViewData instead. Page
 * scripts call back through callActivity to stack overlay pages, show the text input, go
 * full-screen for video, change page or close. Lifecycle, download and phone events go to the top
 * overlay in newPageStack, or to the current pager page when no overlay is open.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.event_bus.RefreshFinishTaskNum;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.utils.AnimUtils;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerPagerAdapter;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerViewPager;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerActivityCallJs;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerJsCallActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
import com.up366.mobile.homework.exercise.DetailMainActivity;

import java.util.List;
import java.util.Stack;

@ContentView(R.layout.is_ldx_m_activity_main)
public class AnswerActivity extends BaseFragmentActivity
{

    @ViewInject(R.id.is_ldx_m_a_title_text)
    private TextView title;

    @ViewInject(R.id.is_ldx_m_a_title_back)
    private View backBtn;

    /**
     * Custom pager that can block sliding in each direction separately and can hand a left slide
     * to the page script.
     */
    @ViewInject(R.id.is_ldx_m_a_viewpager)
    private AnswerViewPager viewPager;

    /**
     * Receives the video view while in full screen and is gone otherwise. onBackPressed checks its
     * visibility.
     */
    @ViewInject(R.id.ilmam_full_video)
    private FrameLayout fullVideoLayout;

    @ViewInject(R.id.titleBar)
    private View titleBar;

    /**
     * Holds AnswerInputFragment. onBackPressed checks whether this is visible before anything
     * else.
     */
    @ViewInject(R.id.islmam_input)
    private FrameLayout inputLayout;

    /**
     * Container for the stacked NewPageFragment overlays opened by openNewPage.
     */
    @ViewInject(R.id.islmam_new_page)
    private FrameLayout newPageLayout;

    @ViewInject(R.id.is_course_book_question_btn)
    private View questionBtn;

    // 输入框
    private AnswerInputFragment inputFragment;

    // 包含教材/题目信息
    private BookData bookData;
    // 保存阅读时间 - 教材执行
    BookProgressHelper bpiHelper;
    // 教材结构
    private List<CatalogPage> pages;
    // <pageNo, js>
    private SparseArray<IAnswerActivityCallJs> mapJs;
    // 当前开启的新页面
    private NewPageFragment curNewPageFragment;
    /**
     * Open overlay pages, oldest at the bottom. While it is not empty its top is
     * curNewPageFragment. When it is empty, the pager page is in front.
     */
    Stack<NewPageFragment> newPageStack = new Stack<>();
    /**
     * Bridge of the pager page last entered. Many handlers reload it from mapJs before use,
     * because it stays null until the delayed load in initViewData runs.
     */
    protected IAnswerActivityCallJs lastPageJs;

    /**
     * Locks sliding at the ends of the exercise range: at pageStart the right slide is blocked, at
     * pageEnd the left slide. With range 5–5 and position 5, both directions are locked.
     */
    private void checkAndDisableSlide(int position){
        if(bookData.pageStart == position)
            viewPager.disableRightSlide(true);
        else
            viewPager.disableRightSlide(false);

        if(bookData.pageEnd == position)
            viewPager.disableLeftSlide(true);
        else
            viewPager.disableLeftSlide(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the reader window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Injection must come first, because initData already uses viewPager in question mode.
        ViewUtils.inject(this);
        EventBusUtils.register(this);
        initData();
        // In question mode initViewData is skipped here, because the lookup callback in initData
        // calls it once the chapter is known.
        initView();
        // 没有教材结构时已关闭页面
        if (!bookData.isFromQuestion() && !isFinishing())
            initViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bpiHelper is still null if the chapter was missing or the question lookup has not
        // finished, so no page is notified then.
        if (bpiHelper != null) {
            // Marks the moment the reader became visible, so study time is measured from here.
            bpiHelper.setStudyTime(System.currentTimeMillis());
            // 页面可见，通知当前页
            if (newPageStack.size() == 0 && mapJs.get(page) != null)
                mapJs.get(page).onResume();
            MobclickAgent.onPageStart(getClass().getSimpleName());
            MobclickAgent.onResume(this);
            // An overlay on top takes the resume notice in place of the pager page. The native
            // bridge is resumed before the script's onResume() runs.
            if (newPageStack.size() > 0) {
                NewPageFragment pageFragment = newPageStack.peek();
                AnswerJSInterface jsInterface = pageFragment.jsInterface;
                if (jsInterface != null) {
                    jsInterface.getCallJs().onResume();
                    jsInterface.initCallBack();
                    jsInterface.callJSMethod("onResume()");
                }
            } else {
                if (mapJs != null) {
                    lastPageJs = mapJs.get(page);
                }
                if (lastPageJs != null) {
                    lastPageJs.initCallBack();
                    lastPageJs.callJsMethod("onResume()");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bpiHelper != null) {
            // Stamps the end of this visible stretch of study time before pausing the front page.
            bpiHelper.setStudyTime(System.currentTimeMillis());
            // Mirrors onResume in reverse: the script's onPause() runs before the native bridge is
            // paused.
            if (newPageStack.size() > 0) {
                NewPageFragment pageFragment = newPageStack.peek();
                AnswerJSInterface jsInterface = pageFragment.jsInterface;
                if (jsInterface != null) {
                    jsInterface.callJSMethod("onPause()");
                    jsInterface.getCallJs().onPause();
                }
            } else {
                if (mapJs != null) {
                    lastPageJs = mapJs.get(page);
                }
                if (lastPageJs != null) {
                    lastPageJs.callJsMethod("onPause()");
                    lastPageJs.onPause();
                }
            }
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the current page's script it is being left, just as a page change does, before
        // progress is saved and the shared audio and video services are stopped.
        if(lastPageJs != null)
            lastPageJs.callJsMethod("onPageExchange()");
        if(bpiHelper != null)
            bpiHelper.save();
        EventBusUtils.unregister(this);
        ContextMgr.getService(ISpeechAudioMgr.class).stopPlayAll();
        ContextMgr.getService(IHWVideoMgr.class).stopVideo();
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit, so other window flags survive, such as the
     * keep-screen-on flag set in onCreate.
     */
    private void setFullscreen(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if(on){
            winParams.flags |= bits;
        }else{
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initData(){
        // BookData arrives as a serializable extra named "bookData"; isFromQuestion chooses how
        // the page is located.
        bookData = (BookData)this.getIntent().getSerializableExtra("bookData");
        if(bookData.isFromQuestion()){
            // 题目打开试卷 获取相关题目所在的书章页  根据questionid，本地寻找其所在页面打开
            showProgressDialog();
            // An empty adapter gives the pager something to show while the chapter holding the
            // question is found.
            AnswerPagerAdapter adapter = new AnswerPagerAdapter(this);
            viewPager.setAdapter(adapter);
            new QuestionBookChapterHelper(bookData, new CommonCallBack<String>() {
                @Override
                public void onResult(int result) {
                    // Result 0 means the page was found locally. openPage is read only after that,
                    // so page is set from the lookup.
                    if (result == 0) {
                        page = bookData.openPage;
                        TreeBookChapter bookChapter = GlobalBookData.bookChapter;
                        bpiHelper = new BookProgressHelper(bookChapter.getBook());
                        pages = bookChapter.getPages();
                        initViewData();
                        // Keeps the dialog up for 1000 ms, longer than the 400 ms delay before
                        // initViewData starts loading the page.
                        TaskUtils.postMainTaskDelay(new Task() {
                            @Override
                            public void run() throws Exception {
                                dismissProgressDialog();
                            }
                        }, 1000L);
                    } else {
                        // Any other result means the page is not on the device, so the reader
                        // closes.
                        showToastMessage("本地没有相关页面");
                        finish();
                    }
                }
            });
        }else {
            // 教材打开试卷
            Logger.info("pageRange : " + bookData.pageStart + " - " + bookData.pageEnd);
            page = bookData.openPage;
            TreeBookChapter bookChapter = GlobalBookData.bookChapter;
            // Without a chapter tree the reader closes. pages and bpiHelper stay null, which the
            // isFinishing check in onCreate and the bpiHelper checks in onResume and onPause rely
            // on.
            if (bookChapter == null) {
                finish();
                Logger.warn("bookChapter is null...");
            } else {
                // Progress is tracked per book; pages is the flat page list that page indexes
                // into.
                bpiHelper = new BookProgressHelper(bookChapter.getBook());
                pages = bookChapter.getPages();
            }
        }
    }

    private void initView(){
        // The question button is hidden for market books, for books opened from a question, and
        // for every teacher account.
        gone(fullVideoLayout);

        // 市场书籍不设置 题目查看书籍不设置
        if ((bookData.isFromMarket()) || bookData.isFromQuestion())
            questionBtn.setVisibility(View.GONE);
        else
            questionBtn.setVisibility(View.VISIBLE);

        // 老师书籍不设置
        if(UserInfo.isTeacher())
            gone(questionBtn);

        // 延迟加载输入框
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                // inputFragment stays null until this task runs, 300 ms after start.
                inputFragment = new AnswerInputFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.islmam_input, inputFragment).commitAllowingStateLoss();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Back closes the input first, then leaves full-screen video through the page bridge, and
        // otherwise goes through closePage, like the title back button.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            showInput(false, null, null, null);
        }else if (fullVideoLayout.getVisibility() == View.VISIBLE) {
            lastPageJs = mapJs.get(page);
            if (lastPageJs != null)
                lastPageJs.fullNewVideoScreen();
        }else{
            callActivity.closePage();
        }
    }

    /**
     * On hide, the label and text go back to the current pager page only when the text is
     * non-empty.
     */
    public void showInput(boolean show, String label, String currentText, String placeText) {
        if (show) {
            inputLayout.setVisibility(View.VISIBLE);
            AnimUtils.fadeIn(inputLayout);
            inputFragment.show(label, placeText, currentText);
        } else {
            inputLayout.setVisibility(View.INVISIBLE);
            AnimUtils.fadeOut(inputLayout);
            /**
             * 回调js，传回标签和输入内容（已转义反斜杠和单引号）
             */
            if (!StringUtils.isEmptyOrNull(currentText) && mapJs.get(page) != null) {
                // Backslashes are doubled before quotes are escaped, so the added backslashes are
                // not doubled again. For example, a'b\ becomes a'b\\ and then a\'b\\, which is
                // safe inside the single-quoted call.
                String escapedLabel = label.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
                String escapedText = currentText.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
                mapJs.get(page).callJsMethod(String.format("onInputCallBack('%s','%s')", escapedLabel, escapedText));
            }
        }
    }


    /**
     * Index of the pager page in front. It indexes pages and is the key into mapJs.
     */
    private int page = 0;

    private void initViewData() {
        // 1.显示正确的页面
        AnswerPagerAdapter adapter = new AnswerPagerAdapter(this, GlobalBookData.bookChapter, callActivity);
        // mapJs is taken from this adapter, so bridges exist only for pages the adapter has
        // created.
        mapJs = adapter.getMapJs();
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(adapter);
        // Jumps to the opening page without animation.
        viewPager.setCurrentItem(page, false);
        checkAndDisableSlide(page);
        title.setText(pages.get(page).obj.getName());

        // 延时开始加载当前页
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                lastPageJs = mapJs.get(page);
                if (lastPageJs != null) {
                    lastPageJs.startLoading();
                    lastPageJs.onEnterPage();
                    bpiHelper.setBpi(pages.get(page),bookData.isFromMarket());
                }
                viewPager.setOffscreenPageLimit(3);
            }
        }, 400);

        // The pager asks before treating a left slide as a page change. It hands the slide to the
        // script only when the current bridge registered EVT_LEFT_SLIDER, whatever event name is
        // passed.
        viewPager.setOnSlideLeft(new AnswerViewPager.OnSlideLeftInterface() {
            @Override
            public boolean hasRegisterEvent(String eventName) {
                return lastPageJs != null && lastPageJs.hasRegisterEvent("EVT_LEFT_SLIDER");
            }
            @Override
            public void onSlideLeft() {
                // Reached only after hasRegisterEvent returned true, which also means lastPageJs
                // was not null.
                lastPageJs.callRegisterJsEvent("EVT_LEFT_SLIDER");
                Logger.info("js 已注册左滑事件");
            }
        });
    }

    @OnClick({R.id.is_ldx_m_a_title_back, R.id.is_course_book_question_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.is_ldx_m_a_title_back:
                onBackPressed();
                break;
            // Opens the question form for the current page, passing the course, book, chapter and
            // page ids. fullName appends the reading schedule, as in "Name(schedule)".
            case R.id.is_course_book_question_btn:

                // 从书籍数据组件获取教材信息
                TreeBookChapter bookChapter = GlobalBookData.bookChapter;
                BookInfo book = bookChapter.getBook();
                // Clears the shared selected-image list before the form opens.
                Bimp.tempSelectBitmap.clear();
                Intent intent = new Intent(this, QuestionPublishActivity.class);
                intent.putExtra("fromType", QuestionPublishActivity.COURSE_FLAG);
                intent.putExtra("courseId", String.valueOf(book.getCourseId()));
                intent.putExtra("bookId", book.getBookId());
                intent.putExtra("chapterId", this.pages.get(page).getChapterPPage().obj.getId());
                intent.putExtra("pageId", this.pages.get(this.page).obj.getId());
                intent.putExtra("name", book.getBookName());
                intent.putExtra("fullName", book.getBookName() + "(" + bpiHelper.getSchedule() + ")");
                startActivity(intent);
                break;
        }
    }

    /**
     * Bridge that page scripts call into. openNewPage passes it to every overlay, so overlays use
     * the same handlers.
     */
    IAnswerJsCallActivity callActivity = new IAnswerJsCallActivity() {
        @Override
        public void onSubmitTask() {
            // After a submit, the progress record is updated for the current page and listeners
            // are told to recount finished tasks.
            bpiHelper.setBpi(pages.get(page),bookData.isFromMarket());
            EventBusUtils.post(new RefreshFinishTaskNum());
        }

        @Override
        public void redownloadChapater(CatalogPage page) {
            // Marks the chapter content as not downloaded, queues it again and closes the reader.
            DownloadInfo info = page.getContentPPage().obj.getDownloadInfo();
            info.setState(DownloadInfo.STAT_NOT_DOWN);
            DownloadHelper.addToDownload(AnswerActivity.this, info);
            finish();
        }

        @Override
        public void hideBackBtn(boolean show) {
            // true hides the button; INVISIBLE keeps its space in the title bar.
            backBtn.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void showInput(String title, String currentText, String placeHolder) {
            // A null or empty placeholder becomes "" before the input is shown.
            String tip = StringUtils.isEmptyOrNull(placeHolder) ? "" : placeHolder;
            AnswerActivity.this.showInput(true, title, currentText, tip);
        }

        @Override
        public void playResVideo(String videoId) {
            TreeBookChapter bookChapter = GlobalBookData.bookChapter;
            BookInfo book = bookChapter.getBook();
            Bundle bundle = new Bundle();
            bundle.putString("book_id", book.getBookId());
            bundle.putString("video_id", videoId);

            JumperUtils.JumpTo(AnswerActivity.this, AnswerVideoActivity.class, bundle);
        }

        @Override
        public void onFullScreen(View fullVideo) {
            Logger.debug("public void onFullScreen(View v)");
            visible(fullVideoLayout);
            invisible(titleBar);
            fullVideoLayout.addView(fullVideo);
            setFullscreen(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onExitFullScreen(View fullVideo) {
            Logger.debug("public void onExitFullScreen(View v)");
            // Restores the title bar, window flags and portrait orientation set by onFullScreen.
            gone(fullVideoLayout);
            visible(titleBar);
            setFullscreen(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void openNewPage(String pageId, CatalogPage page) {
            visible(newPageLayout);

            TreeBookChapter bookChapter = GlobalBookData.bookChapter;
            // 暂停当前页面
            if (curNewPageFragment != null) {
                curNewPageFragment.jsInterface.getCallJs().onPause();
            } else {
                lastPageJs.onPause();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 添加回退栈
            ft.addToBackStack("fragmentname");
            ft.setCustomAnimations(
                    R.anim.abc_popup_enter, R.anim.abc_popup_exit,
                    R.anim.abc_popup_enter, R.anim.abc_popup_exit);

            if (curNewPageFragment != null)
                ft.hide(curNewPageFragment);

            // The new overlay is pushed first and becomes curNewPageFragment, so lifecycle and
            // phone events go to it.
            curNewPageFragment = new NewPageFragment();
            newPageStack.push(curNewPageFragment);
            curNewPageFragment.setPage(page);
            curNewPageFragment.setCallActivity(callActivity);
            ft.add(R.id.islmam_new_page, curNewPageFragment).commitAllowingStateLoss();

            curNewPageFragment.setBookChapter(bookChapter);
            curNewPageFragment.loadPage(pageId);
        }

        @Override
        public void closePage() {
            //js注册了返回事件时交给js处理
            if (newPageStack.size() > 0) {
                NewPageFragment pageFragment = newPageStack.peek();
                AnswerJSInterface jsInterface = pageFragment.jsInterface;
                if (jsInterface != null && jsInterface.hasRegisterEvent("EVT_BACKBTN_CLICK")) {
                    jsInterface.callRegisterJsEvent("EVT_BACKBTN_CLICK");
                    Logger.info("js 已注册返回事件");
                    return;
                }
            } else {
                lastPageJs = mapJs != null ? mapJs.get(page) : null;
                if (lastPageJs != null && lastPageJs.hasRegisterEvent("EVT_BACKBTN_CLICK")) {
                    lastPageJs.callRegisterJsEvent("EVT_BACKBTN_CLICK");
                    Logger.info("js 已注册返回事件");
                    return;
                }
            }

            // Otherwise the top overlay is stopped and popped, then the one below is shown again.
            // With no overlay left, callbacks return to the pager page's bridge.
            if (newPageStack.size() > 0) {
                //存在新页面 关闭最上层新页面
                curNewPageFragment.jsInterface.getCallJs().onStop();
                getSupportFragmentManager().popBackStack();
                newPageStack.pop();
                //还是存在新页面
                if (newPageStack.size() > 0) {
                    curNewPageFragment = newPageStack.peek();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.show(curNewPageFragment).commitAllowingStateLoss();
                    curNewPageFragment.jsInterface.initCallBack();
                } else {
                    //不存在新页面，设置原页面参数
                    curNewPageFragment = null;
                    gone(newPageLayout);
                    lastPageJs = mapJs.get(page);
                    if (lastPageJs != null)
                        lastPageJs.initCallBack();
                }
            } else {
                //不存在新页面,直接关闭
                finish();
            }
        }

        @Override
        public void closeAllPage(String pageId) {
            finish();
        }

        @Override
        public void similarQuestion(String questionId, int num) {
            Intent intent = new Intent(AnswerActivity.this, DetailMainActivity.class);
            // Opens the similar-question screen with from set to 6 and the question id and count
            // given by the script.
            intent.putExtra("from", 6);
            intent.putExtra("questionId", questionId);
            intent.putExtra("num", num);
            startActivity(intent);
        }

        @Override
        public void gotoNextPage() {
            // Changes page through the pager, so onPageSelected updates page and the bridges.
            viewPager.setCurrentItem(page + 1, true);
        }

        @Override
        public void gotoPrevPage() {
            viewPager.setCurrentItem(page - 1, true);
        }

        @Override
        public void enadbledSlide(boolean isEnadbled) {
            // Lets a script switch swiping on or off for the pager.
            viewPager.setScrollable(isEnadbled);
        }

        @Override
        public void setTitle(String title) {
            AnswerActivity.this.title.setText(title);
        }

        @Override
        public void gotoTask(String taskId,String pageId ,int havTaskState) {
            int pageNo = 0;
            for (CatalogPage page :pages){
                if (pageId.equals(page.obj.getId())){
                    pageNo = page.getPageNo();
                    break;
                }
            }
            viewPager.setCurrentItem(pageNo, true);

        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Stops the old page and notifies its script, then starts and enters the new one. It also
        // updates the title, shows the back button, records progress and recomputes the slide
        // locks.
        @Override
        public void onPageSelected(int position) {
            Logger.debug("onPageChangeListener - " + position);
            if (lastPageJs != null) {
                lastPageJs.stopLoading();
                lastPageJs.callJsMethod("onPageExchange()");
                lastPageJs.onStop();
            }
            page = position;
            lastPageJs = mapJs.get(page);
            if (lastPageJs != null) {
                lastPageJs.startLoading();
                lastPageJs.onEnterPage();
            }
            title.setText(pages.get(position).obj.getName());
            callActivity.hideBackBtn(false);
            bpiHelper.setBpi(pages.get(page),bookData.isFromMarket());
            checkAndDisableSlide(position);
        }
    };

    /**
     * Closes the reader when the user logs out.
     */
    public void onEventMainThread(AuthLogout logout) {
        finish();
    }

    /**
     * Download progress goes only to the current pager page's bridge, reloaded from mapJs first.
     */
    public void onEventMainThread(DownloadEvent event) {
        if (mapJs != null) {
            lastPageJs = mapJs.get(page);
        }
        if (lastPageJs != null) {
            lastPageJs.onDownloadEventNotify(event);
        }
    }

    /**
     * Only the return to idle after a call is passed on, as onHangUp(), to the top overlay or else
     * the current page.
     */
    public void onEventMainThread(PhoneState state) {
        switch (state.getState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (curNewPageFragment != null) {
                    curNewPageFragment.jsInterface.getCallJs().callJsMethod("onHangUp()");
                } else if (lastPageJs != null) {
                    lastPageJs.callJsMethod("onHangUp()");
                }
                break;
            default:
                break;
        }
    }

    private String[] permissions = null;

    public void setOnRequestPermissions(String [] permissions) {

        this.permissions = permissions;
    }
}
