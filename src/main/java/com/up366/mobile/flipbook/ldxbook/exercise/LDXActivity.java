/*
 * Hosts a swipeable set of book pages, each backed by a script-driven page object kept in the
 * adapter's position-keyed map. Once the chapter data is ready, it opens the requested page; the
 * data comes either directly or, when opened from a question, after an async lookup. From then on
 * it relays page changes, lifecycle pauses and resumes, and video results to the current page's
 * object. lastPageJs tracks the page last entered so it can log and be notified when the user
 * leaves it. bookData is kept updated with the current chapter and page so the question button can
 * forward them.
 */
package com.up366.mobile.flipbook.ldxbook.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.LDXVideoResult;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerVideoActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.QuestionBookChapterHelper;
import com.up366.mobile.flipbook.ldxbook.exercise.viewpager.ILDXActivityCallJs;
import com.up366.mobile.flipbook.ldxbook.exercise.viewpager.ILDXJsCallActivity;
import com.up366.mobile.flipbook.ldxbook.exercise.viewpager.LDXPagerAdapter;
import com.up366.mobile.flipbook.ldxbook.exercise.viewpager.LDXViewPager;

import java.util.List;

@ContentView(R.layout.ldx_m_activity_main)
public class LDXActivity extends BaseActivity {
	/**
	 * Static flag other code can read: true from onCreate until onDestroy.
	 */
	public static boolean isAlive = false;
	@ViewInject(R.id.ldx_m_a_title_back)
    private View backBtn;
    @ViewInject(R.id.ldx_m_a_title_text)
    private TextView title;
    @ViewInject(R.id.ldx_m_a_viewpager)
    private LDXViewPager viewPager;
    
    private BookData bookData;

    private LDXPagerAdapter adapter;
    
    private List<CatalogPage> pages;
    
    /**
     * Taken from the adapter and keyed by page position; entries may be absent, so every lookup is
     * null-checked before use.
     */
    private SparseArray<ILDXActivityCallJs> mapJs;
    
    /**
     * Page object last entered; it gets submitPageEnterLog when the user leaves it or the activity
     * is destroyed.
     */
    protected ILDXActivityCallJs lastPageJs;
    
    @ViewInject(R.id.is_course_book_question_btn)
    private View questionBtn;
    
    //js 回调 接口实例
    ILDXJsCallActivity callActivity = new ILDXJsCallActivity(){

		// Opens the video player with the book and video ids; the result comes back later as an
		// LDXVideoResult event.
		@Override
		public void playResVideo(String bookId, String chapterId,
				String videoId) {
			// 跳转视频播放
			Bundle bundle = new Bundle();
			bundle.putString("book_id", bookId);
			bundle.putString("video_id", videoId);
			JumperUtils.JumpTo(LDXActivity.this, AnswerVideoActivity.class, bundle);
		}

		@Override
		public void hideBackBtn(boolean isHide) {
			// INVISIBLE keeps the button's space in the title bar; each page change restores it to
			// visible.
			backBtn.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
		}

    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		EventBusUtils.register(this);
		isAlive = true;
		// bookData must be supplied as a Serializable extra named bookData; it decides the
		// question button, the start page and the course ids used later.
		bookData = (BookData) getIntent().getSerializableExtra("bookData");
		if (bookData.isFromCourse()) {
			questionBtn.setVisibility(View.VISIBLE);
		} else {
			questionBtn.setVisibility(View.GONE);
		}
		// From a question, the chapter data is prepared asynchronously: result code 0 builds the
		// pager, and any other code shows a toast and closes the activity.
		if (bookData.isFromQuestion()) {
			showProgressDialog();
			new QuestionBookChapterHelper(bookData, new CommonCallBack<String>(){
				@Override
				public void onResult(int code) {
					if(code == 0){
						initData();
						initViewData();
						dismissProgressDilog();
					}else{
						showToastMessage("本地没有相关页面");
						dismissProgressDilog();
						finish();
					}
				}
			});
		} else {
			initData();
			// initData may already have called finish when no chapter is loaded, and in that case
			// the views are not set up.
			if (!isFinishing()) {
				initViewData();
			}
		}
	}

	@Override
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
        // Forwards resume, and below pause, only to the current page's object, looked up by
        // openPage; mapJs stays null until initViewData has run.
        if(mapJs != null && mapJs.get(bookData.openPage) != null){
        	mapJs.get(bookData.openPage).onResume();
        }
    }

    @Override
    protected void onPause(){
    	super.onPause();
        if(mapJs != null &&  mapJs.get(bookData.openPage) != null){
        	mapJs.get(bookData.openPage).onPause();
        }
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Leaving the activity counts as leaving the current page, so that page's entry log is
    	// submitted here.
    	if(lastPageJs != null){
    		lastPageJs.submitPageEnterLog();
    	}
        EventBusUtils.unregister(this);
        isAlive = false;
        super.onDestroy();
    }
    
    private void initData() {
		// Pages come from the shared GlobalBookData.bookChapter, which must be loaded before this
		// activity starts.
		if(GlobalBookData.bookChapter == null){
    		finish();
    		Logger.warn("bookChapter is null...");
    	}else{
    		pages = GlobalBookData.bookChapter.getPages();
    	}
    }
    
    private void initViewData(){
        adapter = new LDXPagerAdapter(LDXActivity.this, callActivity);
        
        // The map belongs to the adapter and fills as the adapter creates pages.
        mapJs = adapter.getMapJs();
        
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(adapter);
        // Jumps straight to openPage without a scroll animation.
        viewPager.setCurrentItem(bookData.openPage, false);
        
        CatalogPage obj = pages.get(bookData.openPage);
        title.setText(obj.obj.getName());
        
        // Records the opened page's book name, chapter and page ids in bookData for the question
        // button.
        bookData.bookName = GlobalBookData.bookChapter.getBook().getBookName();
        bookData.chapterId = obj.getChapterPPage().obj.getId();
        bookData.chapterName = obj.getChapterPPage().obj.getName();
        bookData.pageId = obj.obj.getId();
        title.setText(pages.get(bookData.openPage).obj.getName());
        title.setText(pages.get(bookData.openPage).obj.getName());
        title.setText(pages.get(bookData.openPage).obj.getName());
        
        //第一次加载的延时任务
		TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                if (mapJs.get(bookData.openPage) != null) {
                    mapJs.get(bookData.openPage).onEnterPage();

                    lastPageJs = mapJs.get(bookData.openPage);
                    CatalogPage obj = pages.get(bookData.openPage);
                    bookData.chapterId = obj.getChapterPPage().obj.getId();
                    bookData.chapterName = obj.getChapterPPage().obj.getName();
                    bookData.pageId = obj.obj.getId();
                }
                viewPager.setOffscreenPageLimit(5);
            }
        }, 400);
    }
    
    
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Logger.debug("onPageChangeListener - " + position);
			if (lastPageJs != null) {
				lastPageJs.submitPageEnterLog();
				lastPageJs.callJsMethod("onPageExchange()");
			}

			bookData.openPage = position;
            lastPageJs = mapJs.get(bookData.openPage);
            if(lastPageJs != null){
            	lastPageJs.onEnterPage();
            }
            title.setText(pages.get(position).obj.getName());
            callActivity.hideBackBtn(false);
		}
	};
	
	@OnClick({R.id.ldx_m_a_title_back, R.id.is_course_book_question_btn})
    public void onClick(View v){
        switch (v.getId()) {
            // The back button simply closes the activity.
            case R.id.ldx_m_a_title_back : finish();
            	break;
            case R.id.is_course_book_question_btn :
            	// Passes the course, book, chapter and page from bookData; fullName joins the book
            	// and chapter names, so book A and chapter B give #A # B.
            	Intent intent = new Intent(this,QuestionPublishActivity.class);
				intent.putExtra("fromType", QuestionPublishActivity.COURSE_FLAG);
				intent.putExtra("courseId", String.valueOf(bookData.courseId));
				intent.putExtra("bookId",  bookData.bookId);
				intent.putExtra("chapterId", bookData.chapterId);
				intent.putExtra("pageId", bookData.pageId);
				intent.putExtra("name",  bookData.bookName);
				intent.putExtra("fullName", "#" + bookData.bookName + " # " + bookData.chapterName);
				startActivity(intent);
		    	break;
        }
    }

    /**
     * 异地登陆 需要直接结束activity
     */
    public void onEventMainThread(AuthLogout e){
        finish();
    }

    //视频播放结果通过eventbus 传回，再通知当前页的js
    public void onEventMainThread(LDXVideoResult e) {
    	// With videoId v1 and time 30, the current page receives onResVideoFinised('v1',30): the
    	// id is quoted as a script string and the time is passed as a number.
    	String videoId = e.getVideoId();
    	long time = e.getTime();
    	if(mapJs.get(bookData.openPage) != null){
			 mapJs.get(bookData.openPage).callJsMethod("onResVideoFinised('" + videoId + "'," + time + ")");
    	}
	}
}
