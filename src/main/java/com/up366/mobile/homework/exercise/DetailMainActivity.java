/*
 * Runs a paged exercise screen whose behaviour depends on the integer mode read from the "from"
 * intent extra: 1 and 2 for homework, 3 and 4 for wrong notes and their similar questions, 5 for
 * book exercises, 6 and 7 for similar-question and self-practice drills, and 20 for preview data.
 * onCreate builds the SplitPagerAdapter and answer-card fragment, then initIntentData sets the
 * path manager, pageState and visible controls for the mode. initData and loadDatas then ask the
 * matching service, on a background task, to build pages, and the service hands them back through
 * showPages and initAnswerSheet. The adapter, card layout and card fragment reach the activity
 * only through the shared callActivityBack object. Timer events from the event bus drive the start
 * countdown, the answer time limit and the drill elapsed time.
 */
package com.up366.mobile.homework.exercise;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.ValidatorUtils;
import com.up366.logic.common.event_bus.TimerEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.book.CourseBookPathMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.homework.CourseHomePathMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.course.logic.detail.homework.UrlSimilarQuestionInfo;
import com.up366.logic.course.logic.detail.hwpreview.ICourseHomeworkPreviewMgr;
import com.up366.logic.course.logic.detail.hwpreview.PreviewDataPathMgr;
import com.up366.logic.course.logic.detail.hwpreview.UrlHwPreviewData;
import com.up366.logic.course.logic.detail.similarquestion.ICourseSimilarQueMgr;
import com.up366.logic.course.logic.detail.similarquestion.SimilarQuestionPathMgr;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.homework.AnswerCardData;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.homework.logic.mediastat.MediaStatUtil;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwTimeUtils;
import com.up366.logic.homework.logic.utils.XmlUtils;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.logic.homework.model.WrongNoteData;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.utils.AnimUtils;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.flipbook.gjsbook.exercise.BookProgressHelper;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.helper.FabHelper;
import com.up366.mobile.homework.exercise.helper.HwHelper;
import com.up366.mobile.homework.exercise.helper.HwTimeHelper;
import com.up366.mobile.homework.exercise.helper.PreviewDataHelper;
import com.up366.mobile.homework.exercise.helper.SimilarQueHelper;
import com.up366.mobile.homework.exercise.helper.WindowHelper;
import com.up366.mobile.homework.exercise.helper.WnHelper;
import com.up366.mobile.homework.exercise.viewpager.adapter.SplitPagerAdapter;
import com.up366.mobile.homework.exercise.webview.PData;
import com.up366.mobile.homework.views.DetailCardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class DetailMainActivity extends BaseFragmentActivity implements IDetailCallBack,
        SplitPagerAdapter.IZuHeQueToLastListener {

	/**
	 * Static, so one value is shared by every instance of this activity. initIntentData sets it
	 * from the "from" extra, defaulting to 1, and the similar-note button can later switch it to
	 * 4; almost every branch in this class reads it.
	 */
	public static int model = 1;
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the crop result.
	 */
	private static final int TAKEPHOTO = 100;
	private static final int PHOTO_REQUEST_CUT = 200;

	@ViewInject(R.id.wn_find_similar_note)
	private ImageView similarNote;
	@ViewInject(R.id.wn_d_title_delete)
	private ImageView titleDelete;
	@ViewInject(R.id.hw_d_fullscreen_layout)
	private LinearLayout videoLayout;
	@ViewInject(R.id.hw_d_mask)
	private View mask;
	@ViewInject(R.id.hw_d_card_menu)
	private View cardMenu;
	@ViewInject(R.id.hw_d_total_page)
	private TextView pageNo;
	@ViewInject(R.id.hw_d_title)
	private TextView title;
	@ViewInject(R.id.hw_d_title_more)
	private View more;
	@ViewInject(R.id.hw_d_m_submit)
	private TextView mSubmit;
	@ViewInject(R.id.hw_d_title_answercard)
	private ImageView titleAnswercard;
	@ViewInject(R.id.hw_d_title_time)
	private TextView timeView;

	@ViewInject(R.id.hw_d_m_show_report)
	private TextView showReport;

	@ViewInject(R.id.hw_d_titlebar)
	private ViewGroup titleBar;
	@ViewInject(R.id.hw_d_input_tip)
	private TextView inputTip;
	@ViewInject(R.id.hw_d_input_edit)
	private EditText inputEdit;
	@ViewInject(R.id.hw_d_input)
	private View input;
	@ViewInject(R.id.hw_d_main_pager)
	private ViewPager pager;
	@ViewInject(R.id.hw_d_card_layout)
	private DetailCardLayout cardLayout;
	@ViewInject(R.id.hw_detail_main_fab)
	private TextView fab;
	@ViewInject(R.id.title_bar_layout)
	private View titleLayout;
	@ViewInject(R.id.hw_d_loading)
	private View loading;
	@ViewInject(R.id.hw_time_down)
	private TextView hw_time_down;
	@ViewInject(R.id.hw_nodata_tip)
	private TextView noDataTip;
	@ViewInject(R.id.hw_tip)
	private ImageView helpTip;
	@ViewInject(R.id.hw_detail_main_well_done_ll)
	private LinearLayout doneLL;
	@ViewInject(R.id.hw_detail_main_well_done_btn)
	private TextView doneBackBtn;

	private WnHelper wnHelper;
	private SplitPagerAdapter adapter;
	private HwTimeHelper hwTimeHelper;
	private WindowHelper windowHelper;
	private HwHelper hwHelper;
	private DetailCardFragment cardFragment;
	private BookProgressHelper bookProgressHelper;
	/**
	 * Sub-page to select once a pending page change settles; -1 means none is pending. It starts
	 * at 0, so the first page selection also selects sub-page 0.
	 */
	private int smallPos = 0;
	/**
	 * Set by showPages when the adapter ends up with zero pages; while true, the FAB, submit
	 * button, answer card and pop menu do nothing.
	 */
	private boolean noData = false;
	/**
	 * Cached batch of drill questions for modes 6 and 7, walked by the index field i; it is
	 * replaced when a new batch arrives and cleared by the done button.
	 */
	private List<UrlSimilarQuestionInfo> similarQuestionInfos = new ArrayList<>();

	/**
	 * Remembered by getPicture so that onActivityResult can send the cropped image back to the
	 * right question; a qFlag of 0 targets the top web view, and any other value targets the sub
	 * view.
	 */
	private String qId, qNo;
	private int qFlag;

	/**
	 * A serial executor, so writes to the student answer XML run one at a time in the order they
	 * were posted; it is created only at the end of onCreate, and saveAnswer depends on it.
	 */
	private TaskExecutor saveAnswerExecutor;
	/**
	 * Keyed by element id, with the whole element XML as the value; null means the map must be
	 * rebuilt from the file on the next save, and loadDatas resets it to null whenever modes 6 and
	 * 7 switch to a new question.
	 */
	private Map<String, String> answerMap; // 用于保存已有的stuAnswer.xml元素

	/**
	 * One instance is handed to the adapter, the card layout and the card fragment, so all three
	 * call back into this activity through it.
	 */
	private ISplitCallActivityBack callActivityBack = new ISplitCallActivityBack() {
		// Flips with a gap between thresholds: it turns false once alpha drops below 100 and true
		// only once alpha rises above 150, so small changes near one value do not toggle it.
		private boolean isVisible = true;

		@Override
		public void showInput(String id, String ansNo, String oldAns, String tip, int flag) {
			// The tip is rendered as HTML; the old answer is placed in the box so it can be
			// edited.
			inputTip.setText(Html.fromHtml(tip));
			inputEdit.setText(oldAns);
			input.setVisibility(View.VISIBLE);
			// The view tags carry the context for getAnswer: "id;ansNo" on the panel, which
			// getAnswer splits on ';', and the flag on the edit box, which chooses the top or the
			// sub web view.
			input.setTag(id + ";" + ansNo);
			inputEdit.setTag(flag);

			final InputMethodManager imm = (InputMethodManager)
					Up366Application
							.getGlobalContext().getSystemService(INPUT_METHOD_SERVICE);

			inputEdit.requestFocus();
			imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
			Editable etext = inputEdit.getText();
			// Puts the caret after the last character of the old answer.
			Selection.setSelection(etext, etext.length());

			// 延时后再次请求焦点并显示软键盘
			TaskUtils.postMainTaskDelay(new Task() {
				@Override
				public void run() throws Exception {

					inputEdit.requestFocus();
					imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);

				}
			}, 300);
		}

		@Override
		public void setTitleAlpha(boolean force, int position, int alpha) {
			// Applies only to the current page unless forced, and is skipped while the card layout
			// is in state 1. Alpha runs from 0 to 255 and maps to a view alpha of alpha/255, so
			// 128 gives about 0.50; below 5 the title is hidden entirely.
			if (force || position == pager.getCurrentItem()) {
				if (force || cardLayout.getState() != 1) {
					titleLayout.setAlpha(alpha / 255f);
					if (isVisible && alpha < 100)
						isVisible = false;
					if (!isVisible && alpha > 150)
						isVisible = true;
					if (alpha < 5) {
						invisible(titleLayout);
					} else {
						visible(titleLayout);
					}
				}
			}
		}

		@Override
		public int getCurPageAlpha() {
			// Converts the adapter's split percentage into a 0–255 alpha: a percentage of 0.25
			// gives 0.75 × 255 = 191.25, which truncates to 191.
			float pAlpa = 1 - adapter.getSplitAlphaPercent(pager.getCurrentItem());
			return (int) (pAlpa * 0xFF);
		}

		@Override
		public void gotoPage(int bigPos, int subPos) {
			// On the same big page, the sub-page can be set at once. Otherwise the sub-page is
			// parked in smallPos, and onPageSelected applies it after the pager switches; in both
			// cases an expanded answer card is collapsed.
			if (bigPos == pager.getCurrentItem()) {
				adapter.setSplitSmallPageNo(bigPos, subPos);
			} else {
				smallPos = subPos;
				pager.setCurrentItem(bigPos);
			}
			if (cardLayout.isExpend())
				cardLayout.toggle();
		}

		@Override
		public void setFullScreenVideo(View video) {
			// Clears any previous full-screen view so the layout holds only the new one.
			videoLayout.removeAllViews();
			videoLayout.addView(video);
			videoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void setRequestedOrientation(int orientation) {
			// Landscape hides the FAB and enters full screen, and portrait reverses both; any
			// other orientation value only changes the orientation.
			DetailMainActivity.this.setRequestedOrientation(orientation);
			switch (orientation) {
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					fab.setVisibility(View.INVISIBLE);
					windowHelper.setFullscreen(true, DetailMainActivity.this);
					break;
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					fab.setVisibility(View.VISIBLE);
					windowHelper.setFullscreen(false, DetailMainActivity.this);
					break;
			}
		}

		@Override
		public void updateSelectAnswerCardItem(int mainPage, int subPage) {
			cardFragment.updateSelectAnswerCardItem(mainPage, subPage);
		}

		@Override
		public void hideLoading() {
			// Loading stays visible until the adapter reports the page as loaded.
			if (adapter.isPageLoaded()) {
				showLoading(false);
			}
		}

		@Override
		public void gotoByQuestionNo(String qNo) {
			cardFragment.gotoPageByQuestionNo(qNo);
		}

		@Override
		public void getPicture(String qId, String qNo, int flag) {
			DetailMainActivity.this.qId = qId;
			DetailMainActivity.this.qNo = qNo;
			qFlag = flag;

			// Sets the permission counter to 1 before the request; the photo is taken in the
			// callback, whatever count it receives.
			PermissionUtils.permisionIndexCount = 1;
			PermissionUtils.requestToUserPermission(DetailMainActivity.this, new IPermissionsCallback() {

				@Override
				public void onResult(int permisionIndexCount) {

					hwHelper.getPhoto(DetailMainActivity.this, picData, TAKEPHOTO, pathMgr);
				}
			});
		}

		@Override
		public int getPageState() {
			return pageState;
		}

		@Override
		public void setSplitViewRatio(float ratio) {
			adapter.setSplitViewRatio(ratio);
		}

		@Override
		public void showDeleteVideoDialog(final CommonCallBack<String> callback) {
			// The dialog's result code is passed through unchanged to the caller's callback.
			CuDialog.showDialog(DetailMainActivity.this, "删除视频？", new CommonCallBack<String>() {
				@Override
				public void onResult(int code) {
					callback.onResult(code);
				}
			});
		}

		@Override
		public ExcisePathMgr getPathMgr() {
			return pathMgr;
		}

		@Override
		public String getHomeworkName() {
			return title.getText().toString();
		}

		@Override
		public void toggleMenu() {
			if (cardLayout.isExpend())
				cardLayout.toggle();
		}

		@Override
		public void setTogglePadding(float ratio) {
			cardLayout.setTogglePadding(ratio);
		}

		@Override
		public void setTitleHeight(int height) {
			// Lays the title bar out directly at the top-left, keeping its current right edge and
			// using the given height.
			titleLayout.layout(0, 0, titleLayout.getRight(), height);
		}

		@Override
		public void saveAnswer(final String qid, final String answer) {
			// Runs on the serial executor, so concurrent saves cannot interleave their reads and
			// writes of the answer file.
			saveAnswerExecutor.post(new Task() {
				@Override
				public void run() throws Exception {

					// On the first save after a (re)load, existing answers are read from the
					// stuAnswer XML and keyed by their id attribute, so rewriting the file keeps
					// answers to other questions.
					if (null == answerMap) {
						answerMap = new HashMap<>();
						// 添加已有答案元素
						String answerData = getPathMgr().getDataFromStuAnswerXml();
						List<Element> elements = XmlUtils.parseXml(answerData);
						for (Element element : elements) {
							String id = element.attribute("id").getValue();
							String value = element.asXML();
							answerMap.put(id, value);
						}
					}

					// Adds or replaces the entry for qid, with the answer inserted as the
					// element's raw inner content. The whole file is then rebuilt: with a stored
					// entry for "a" and a new save for "b", the output is <elements> followed by
					// both elements and then </elements>. The order follows HashMap iteration, not
					// the order of saving.
					answerMap.put(qid, "<element id=\"" + qid + "\">"
							+ answer + "</element>");
					StringBuilder sb = new StringBuilder();
					sb.append("<elements>");
					for (String value : answerMap.values()) {
						sb.append(value);
					}
					sb.append("</elements>");

					// The same XML string goes both to the answer file and to the speech manager,
					// under the path manager's key.
					getPathMgr().saveDataToStuAnswerXml(sb.toString());
					ContextMgr.getService(ISpeechMgr.class).saveData(getPathMgr().getKey(), sb.toString());

				}
			});
		}
	};

	private ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(final int position) {
			// Single-digit page numbers get a leading space: position 0 of 12 shows " 1/12", and
			// position 9 shows "10/12". Modes 6 and 7 show a fixed label instead of a count.
			String page = (position < 9 ? " " : "") + (position + 1) + "/" + adapter.getCount();
			if (model == 6) {
				page = "同类题";
			}
			if (model == 7) {
				page = "自主练习";
			}
			pageNo.setText(page);
			// The follow-up work runs 400 ms after selection. It marks the guide as seen, closes
			// any open input panel and keeps the answer card in step with the pager.
			TaskUtils.postMainTaskDelay(new Task() {
				@Override
				public void run() throws Exception {
					PreferenceUtils.putInt("hw_next_question", 1);
					helpTip.setVisibility(View.GONE);
					if (input.getVisibility() == View.VISIBLE) {
						windowHelper.hideInput(DetailMainActivity.this, input, inputEdit);
					}
					// A pending sub-page from gotoPage is applied and then reset to -1; otherwise
					// the adapter's current sub-page is used.
					if (smallPos > -1) {
						callActivityBack.updateSelectAnswerCardItem(position, smallPos);
						adapter.setSplitSmallPageNo(position, smallPos);
						smallPos = -1;
					} else {
						callActivityBack.updateSelectAnswerCardItem(position, adapter.getSmallPos());
					}
					// Loading is shown for an unloaded page until hideLoading is called once the
					// adapter reports it loaded.
					if (!adapter.isPageLoaded()) {
						showLoading(true);
					}
					// Stops all speech audio before the adapter switches to the new position, so
					// sound from the old page does not continue.
					ContextMgr.getService(ISpeechAudioMgr.class).stopPlayAll();
					adapter.setCurPosition(position);
					adapter.refreshSplitView(position);
				}
			}, 400);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A zero pixel offset means the pager is settled, so the title keeps its alpha.
			// Otherwise the alpha is interpolated by offset: a left alpha of 1.0, a right alpha of
			// 0.0 and an offset of 0.25 give 0.75, which becomes 191 after scaling to 255.
			if (positionOffsetPixels != 0) {
				float leftAlpa = 1 - adapter.getSplitAlphaPercent(position);
				float rightAlpa = 1 - adapter.getSplitAlphaPercent(position + 1);
				// 按滑动偏移在左右两页的透明度之间插值
				float alpaPercent = (1 - positionOffset) * leftAlpa + rightAlpa * positionOffset;
				// Forced so that it updates even mid-swipe, but only while the card layout is in
				// state 0.
				if (cardLayout.getState() == 0) {
					callActivityBack.setTitleAlpha(true, pager.getCurrentItem(), (int) (alpaPercent * 0xFF));
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hw_detail_main);
		ViewUtils.inject(this);
		// Order matters: the drill batch data is reset first, and initView creates the adapter.
		// initIntentData then sets model and pathMgr, which initData and loadDatas read, and only
		// after that does the event bus start delivering timer events.
		sQueData.initBatchAndTime();
		initView();
		initIntentData();
		initData();
		EventBusUtils.register(this);
		if (model != 6 && model != 7)
			showGuidePrompt();
		saveAnswerExecutor = TaskUtils.createSerialExecutor("saveanswer");
	}

	/**
	 * 显示新手指引
	 */
	private void showGuidePrompt() {
		// The guide image shows only while the preference is still 0; tapping it, or any page
		// selection, sets the preference to 1.
		if (PreferenceUtils.getInt("hw_next_question", 0) == 0) {//新手指导
			helpTip.setImageResource(R.drawable.xiayt);
			helpTip.setVisibility(View.VISIBLE);
		}
		helpTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.putInt("hw_next_question", 1);
				helpTip.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 试卷开始倒计时检测
	 *
	 * @return true：正在倒计时
	 */
	private boolean checkTimeDowning() {
		boolean downing = false;
		// diff is the number of milliseconds until the homework starts. A value of zero or less
		// starts the test right away; otherwise the countdown shows whole seconds, so 3661000 ms
		// is formatted from 3661 s.
		long diff = HwTimeUtils.judgeHomeStart(hwData.homework);
		if (diff <= 0) {
			gone(hw_time_down);
			startHomework();
			hwData.timeDowning = false;
		} else {
			hw_time_down.setText("距开始还有\n" + hwTimeHelper.formatTimeToHmS((int) (diff / 1000)));
			downing = true;
		}
		return downing;
	}

	/**
	 * 开始考试时
	 */
	private void startHomework() {
		// The start is reported only when there is no answer file yet and the status is NOT_START,
		// so reopening an exercise that has already begun does not report it again.
		if (!FileHelper.isFileExists(pathMgr.getExciseStuAnswerXmlPath())
				&& hwData.homework.getStatus() == Homework.NOT_START) {
			ContextMgr.getService(ICourseHomeMgr.class).onTestStart(hwData.homework);
		}
		gone(showReport);
		visible(timeView, fab, titleAnswercard,
				pageNo, more);
		fab.setText("交卷");

		// A duration of zero or more turns on the per-second timer in onEventMainThread; a
		// negative duration hides the time view.
		if (hwData.homework.getDuration() >= 0) {
			hwData.timerStart = true;
			visible(timeView);
		} else {
			hwData.timerStart = false;
			gone(timeView);
		}
	}

	private void initHomeData() {
		// The homework passed in the intent supplies only the id; the record is then reloaded from
		// the homework manager, and the path manager is built from the same id.
		hwData.homework = (Homework) getIntent().getSerializableExtra("homework");
		hwMgr = ContextMgr.getService(ICourseHomeMgr.class);
		String hId = hwData.homework.getHomeworkId();
		hwData.homework = hwMgr.findById(hId);
		MediaStatUtil.needStaticMedia(hId);
		pathMgr = new CourseHomePathMgr(hId);
		title.setText(hwData.homework.getHomeworkName());
	}

	private void initIntentData() {
		model = getIntent().getIntExtra("from", 1);
		hwData.homework = new Homework();
		wrongnotes = new ArrayList<WrongNoteData>();
		hwHelper = new HwHelper();
		windowHelper = new WindowHelper();
		hwTimeHelper = new HwTimeHelper();
		wnHelper = new WnHelper();
		mSubmit.setText("提交");
		// The FAB callback routes into submitOrTF, which decides between submitting, redoing and
		// checking an answer, depending on the mode.
		FabHelper.initFAB(this, fab, new FabHelper.CallBack() {
			@Override
			public void onMove() {
				submitOrTF();
			}
		});
		switch (model) {
			case 1:
				initHomeData();
				mSubmit.setText("交卷");
				pageState = PData.getState(1);
				visible(hw_time_down, title);
				gone(fab, timeView, mSubmit,
						titleAnswercard, pageNo, more);
				// Mode 1 hides the test controls until the start time. checkTimeDowning calls
				// startHomework straight away if the start has already passed.
				checkTimeDowning();
				break;
			case 2:
				initHomeData();
				visible(title);
				gone(fab, timeView, mSubmit);
				// Mode 2's page state depends on whether the homework has already been marked.
				pageState = PData.getState(2,
						hwData.homework.getStatus() == Homework.HAS_MARK);
				break;
			case 3:
				// Mode 3 takes its wrong notes from the intent and uses a path manager built from
				// an empty question info.
				wrongnotes = getIntent().getParcelableArrayListExtra("wrongnote");
				wrongnoteMgr = ContextMgr.getService(IWrongnoteMgr.class);
				pathMgr = new SimilarQuestionPathMgr(new UrlSimilarQuestionInfo());
				cardLayout.setEnabled(false);
				visible(similarNote, titleDelete);
				gone(fab, titleAnswercard, mSubmit,
						showReport, title, timeView);
				pageState = PData.getState(3);
				break;
			case 4:
				wrongnoteMgr = ContextMgr.getService(IWrongnoteMgr.class);
				cardLayout.setEnabled(false);
				gone(fab, similarNote, titleDelete,
						titleAnswercard, mSubmit, showReport,
						title, timeView);
				pageState = PData.getState(4);
				break;
			case 5:
				gone(showReport, title, timeView, mSubmit);
				fab.setText("提交");
				String bookId = getIntent().getStringExtra("bookId");
				String taskId = getIntent().getStringExtra("taskId");
				String chapterName = getIntent().getStringExtra("chapterName");

				title.setText(chapterName);
				String[] datas = new String[]{bookId, taskId};
				pathMgr = new CourseBookPathMgr(datas);
				int courseId = getIntent().getIntExtra("courseId", 0);
				bookProgressHelper = new BookProgressHelper(courseId, bookId);
				// A book exercise counts as submitted when its mark-data XML exists; both buttons
				// then show the redo label, and the page state reflects that same check.
				if (FileHelper.isFileExists(FlipbookFileHelper.getXBStuMarkDataXml(bookId, taskId))) {//已提交
					mSubmit.setText("重做");
					fab.setText("重做");
				}
				pageState = PData.getState(5,
						FileHelper.isFileExists(
								FlipbookFileHelper.getXBStuMarkDataXml(bookId, taskId)));
				break;
			// Falls through into case 7 on purpose: both drill modes read the stage, subject,
			// knowledge and difficulty extras, and only mode 6 also reads questionId.
			case 6://同类题
				questionId = getIntent().getStringExtra("questionId");
			case 7://自主练习
				stage = getIntent().getStringExtra("stage");
				subject = getIntent().getStringExtra("subject");
				knowlege = getIntent().getStringExtra("knowlege");
				difficulty = getIntent().getStringExtra("difficulty");

				similarQueHelper = new SimilarQueHelper();
				visible(noDataTip);
				pageNo.setText(model == 6 ? "同类题" : "自主练习");
				noDataTip.setText("加载中...");
				mSubmit.setText("换一题");
				fab.setText("提交");
				cardLayout.setEnabled(false);
				gone(similarNote, titleDelete,
						titleAnswercard, showReport,
						timeView, title, helpTip);
				visible(mSubmit);
				pageState = PData.getState(7);
				showLoading(true);
				break;
			// Preview mode takes its data from the intent; loadDatas later builds the path manager
			// from it.
			case 20:
				visible(title, more, titleAnswercard, pageNo, timeView);
				title.setText(getIntent().getStringExtra("homeworkname"));
				timeView.setText(getIntent().getStringExtra("time"));
				gone(fab, mSubmit, hw_time_down, showReport);
				pData.data = (UrlHwPreviewData) getIntent().getSerializableExtra("previewData");
				break;
		}
	}

	/**
	 * 浮动按钮事件“提交”或“下一题”
	 */
	private void submitOrTF() {
		if (noData)
			return;
		if (model == 6 || model == 7) {
			ContextMgr.getService(ISpeechAudioMgr.class).stopPlayAll();
			// In drill modes, the FAB acts only when bottomToSubmit is true. The answer is judged
			// under page state 8, and the same question is then reloaded to show the result.
			if (bottomToSubmit) {
				pageState = PData.getState(8);
				gone(fab);
				similarQueHelper.judgeTOrF(sQueData, callActivityBack, new SimilarQueHelper.ISimiQueHelper() {
					@Override
					public void onResult() {
						loadDatas();
					}
				});
			}
		} else {
			// Redo path for book exercises: the mark and answer files are deleted on a background
			// task, progress is reset to page 0, and the pages are reloaded. The same sequence
			// also runs from the submit button in onClick.
			if (model == 5
					&& "重做".equals(mSubmit.getText().toString())) {
				pageState = 2;
				mSubmit.setText("提交");
				fab.setText("提交");
				final String bookId = getIntent().getStringExtra("bookId");
				final String taskId = getIntent().getStringExtra("taskId");
				showLoading(true);

				TaskUtils.postGlobleTask(new Task() {
					@Override
					public void run() throws Exception {
						FileHelper.deleteFile(FlipbookFileHelper.getXBStuMarkDataXml(bookId, taskId));
						FileHelper.deleteFile(FlipbookFileHelper.getXBStuAnswerXml(bookId, taskId));
						// 重做习题
						bookProgressHelper.resetStudyDuration();
						bookProgressHelper.setStudyPage(0);
						loadDatas();
					}
				});
			} else {
				submit();
			}
		}
	}

	private void initData() {
		// A single empty PageData gives the pager one placeholder page until the real pages arrive
		// through showPages. Deleting a wrong question also calls this to reload the list.
		List<PageData> pDatas = new ArrayList<>();
		PageData pD = new PageData();
		pDatas.add(pD);
		adapter.setPagerDatas(pDatas);
		pager.setAdapter(adapter);
		if (model == 6 || model == 7) {
			loadQuestions();
		} else
			loadDatas();
	}

	private void initView() {
		pageNo.setText("  ");
		input.setVisibility(View.GONE);
		adapter = new SplitPagerAdapter(this);
		// The adapter is registered on the event bus here and unregistered in onDestroy.
		EventBusUtils.register(adapter);
		adapter.setCallActivityBack(callActivityBack);
		cardLayout.setCallActivityBack(callActivityBack);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(pagerChangeListener);
		initAnswerCard();
		initPopMenu();
	}

	private void showLoading(boolean show) {
		// Showing fades the view in, while hiding takes effect at once.
		loading.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			AnimUtils.fadeIn(loading);
		}
	}

	private void initPopMenu() {
		cardMenu.setVisibility(View.INVISIBLE);
		mask.setVisibility(View.GONE);
		// The mask consumes touches only while the pop menu is visible, and any touch closes the
		// menu.
		mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cardMenu.getVisibility() == View.VISIBLE) {
					toggleMenu();
					return true;
				} else
					return false;
			}
		});
	}

	private void initAnswerCard() {
		cardFragment = new DetailCardFragment();
		cardFragment.setCallActivityBack(callActivityBack);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.hw_d_answer_card, cardFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.show(cardFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(adapter);
		EventBusUtils.unregister(this);
		adapter.destroy();
		ContextMgr.getService(ISpeechAudioMgr.class).stopPlayAll();
		MediaStatUtil.onDestroyClearTestId();
	}

	@Override
	public void onBackPressed() {
		// Back is handled in priority order: leave full-screen video, close the menu, ask before
		// leaving a drill (recording its end time), collapse the answer card, close the input
		// panel, and only then leave the activity.
		if (adapter.isVideoFullscreen())
			adapter.toggleFullScreen();
		else if (isMenuVisible())
			toggleMenu();
		else if (model == 6
				|| model == 7) {
			sQueData.setEndTime();
			backDialog();
		} else if (cardLayout.isExpend()) {
			cardLayout.toggle();
		} else {
			if (isEditMode()) {
				windowHelper.hideInput(this, input, inputEdit);
			} else
				super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the custom pop menu; returning false means no system options menu
		// is shown.
		toggleMenu();
		return false;
	}

	private boolean isEditMode() {
		return input.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Book mode records the entry time in whole seconds, so progress can be measured against
		// it on pause.
		if (model == 5) {
			bookProgressHelper.setEnterTime((int) (System.currentTimeMillis() / 1000));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stay time is recorded only while the homework is not yet submitted and a homework
		// manager exists, which is set only by initHomeData in modes 1 and 2.
		if (hwData.homework.getStatus() < Homework.HAS_SUBMIT && hwMgr != null)
			hwMgr.updateHWStayTime(hwData.homework);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		ContextMgr.getService(IHWVideoMgr.class).pausePlay();

		ContextMgr.getService(ISpeechAudioMgr.class).pausePlayAll();
		// Book mode saves the time, the current page and the study duration on every pause, and
		// showPages later resumes from that page.
		if (model == 5) {
			bookProgressHelper.setStudyTime(System.currentTimeMillis());
			bookProgressHelper.setStudyPage(adapter.getCurPos());
			bookProgressHelper.setStudyDuration();
			bookProgressHelper.save();
		}
	}

	@Override
	public void showPages(List<PageData> pDatas) {
		adapter.setPagerDatas(pDatas);
		adapter.setCurPosition(0);
		pager.setAdapter(adapter);
		// Defaults to " 1/N". In book mode the pager jumps to the saved page, so a saved page of 3
		// with 10 pages gives "4/10". An empty list gives "0/0" and sets noData.
		String page = " 1" + "/" + adapter.getCount();
		if (model == 5)
			pager.setCurrentItem(bookProgressHelper.getStudyPage());
		if (model == 5) {
			page = (bookProgressHelper.getStudyPage() + 1) + "/" + adapter.getCount();
		}
		if (adapter.getCount() == 0) {
			showLoading(false);
			page = "0/0";
			noData = true;
		} else
			noData = false;
		if (model == 6) {
			page = "同类题";
		} else if (model == 7) {
			page = "自主练习";
		}
		pageNo.setText(page);
		// In drill modes, bottom data on the first page means there are sub-questions. The FAB
		// then reads "swipe right, next question" and does not submit until toLastListener turns
		// bottomToSubmit back on.
		if (null != pDatas && pDatas.size() > 0) {
			PageData da = pDatas.get(0);
			if ((model == 6 || model == 7)
					&& da.getBottomDatas() != null && da.getBottomDatas().size() > 0) {
				bottomToSubmit = false;
				fab.setText(Html.fromHtml("<font size='14px'>"
						+ "右滑"
						+ "</font><br>"
						+ "下一题"
				));
			}
		}
	}

	@Override
	public void initAnswerSheet(List<AnswerCardData> sheetDatas) {
		cardFragment.setAnswerCardData(sheetDatas);
	}

	@OnClick({R.id.hw_d_title_back, R.id.wn_find_similar_note,
			R.id.wn_d_title_delete, R.id.hw_d_title_answercard,
			R.id.hw_d_title_more, R.id.hw_d_m_submit,
			R.id.hw_d_input_btn, R.id.hw_d_m_zoom_out,
			R.id.hw_d_m_zoom_in, R.id.hw_d_m_show_report, R.id.hw_detail_main_well_change_btn, R.id.hw_detail_main_well_done_btn})
	public void onClick(View v) {
		// The data of the current page, or null when the adapter has no pages.
		PageData pageData = null;
		if (adapter.getDataList().size() > 0)
			pageData = adapter.getDataList().get(pager.getCurrentItem());
		switch (v.getId()) {
			case R.id.hw_d_title_back:
				onBackPressed();
				break;
			case R.id.wn_find_similar_note:
				// A successful lookup switches the activity to mode 4 for good, so loadDatas then
				// loads similar pages through the wrong-note manager.
				wnHelper.downJsonJumpToSimilarDetail(pageData, new WnHelper.IWnHelper() {
					@Override
					public void onResult(String mes, boolean isError) {
						if (isError)
							showToastMessage(mes);
						else {
							model = 4;
							gone(fab, similarNote, titleDelete,
									titleAnswercard, mSubmit, timeView,
									showReport);
							loadDatas();
						}
					}
				});
				break;
			case R.id.wn_d_title_delete:
				// An error with an empty message closes the activity, other errors show a toast,
				// and success rebuilds the list through initData.
				wnHelper.deleteWrongQuestion(pageData, DetailMainActivity.this, wrongnotes, new WnHelper.IWnHelper() {
					@Override
					public void onResult(String mes, boolean isError) {
						if (isError) {
							if (StringUtil.isEmptyOrNull(mes))
								finish();
							else
								showToastMessage(mes);
						} else {
							initData();
						}
					}
				});
				break;
			case R.id.hw_d_title_answercard:
				if (!noData)
					cardLayout.toggle();
				break;
			case R.id.hw_d_m_submit:
				if (!this.noData) {
					if (model == 6 || model == 7) {
						loadQuestions();
					} else if (model == 5
							&& "重做".equals(mSubmit.getText().toString())) {
						pageState = 2;
						mSubmit.setText("提交");
						fab.setText("提交");
						final String bookId = getIntent().getStringExtra("bookId");
						final String taskId = getIntent().getStringExtra("taskId");
						showLoading(true);

						TaskUtils.postGlobleTask(new Task() {
							@Override
							public void run() throws Exception {
								FileHelper.deleteFile(FlipbookFileHelper.getXBStuMarkDataXml(bookId, taskId));
								FileHelper.deleteFile(FlipbookFileHelper.getXBStuAnswerXml(bookId, taskId));
								// 重做习题
								bookProgressHelper.resetStudyDuration();
								bookProgressHelper.setStudyPage(0);
								loadDatas();
							}
						});
					} else {
						submit();
					}
				}
				break;
			case R.id.hw_d_title_more:
				if (!this.noData)
					toggleMenu();
				break;
			// Uploads the drill batch record and then leaves the activity.
			case R.id.hw_detail_main_well_change_btn:
				// 更新答题记录
				similarQueHelper.submitBatchToServer(sQueData);
				finish();
				break;
			case R.id.hw_detail_main_well_done_btn:
				// 换个题目做
				doneBackBtn.setEnabled(false);
				invisible(doneLL);
				AnimUtils.fadeOut(doneLL);
				showLoading(true);
				// 更新答题记录
				similarQueHelper.submitBatchToServer(sQueData);
				// 清空本地同类题列表
				ContextMgr.getService(ICourseSimilarQueMgr.class)
						.deleteQuestionList(questionId, knowlege, new CommonCallBack<String>() {
							@Override
							public void onResult(int code, String info) {
								switch (code) {
									case 0:
										similarQuestionInfos.clear();
										visible(mSubmit);
										loadQuestions();
										break;
									default:
										showToastMessage("操作失败 ：" + info);
										break;
								}
							}
						});

				break;
			case R.id.hw_d_input_btn:
				// Answers containing emoji are rejected with a toast; otherwise getAnswer sends
				// the text to the web view and the panel closes.
				String ansValue = inputEdit.getText().toString().trim();
				if (ValidatorUtils.containsEmoji(ansValue))
					showToastMessage("暂不支持表情输入！");
				else {
					getAnswer();
					windowHelper.hideInput(this, input, inputEdit);
				}
				break;
			case R.id.hw_d_m_zoom_out:
				// Zoom commands go to both the top and the sub web view, so the two panes stay at
				// the same scale.
				adapter.callTopJSMethod("zoomOut()");
				adapter.callSubJSMethod("zoomOut()");
				break;
			case R.id.hw_d_m_zoom_in:
				adapter.callTopJSMethod("zoomIn()");
				adapter.callSubJSMethod("zoomIn()");
				break;
			case R.id.hw_d_m_show_report:
				toggleMenu();
				// The report screen needs a network connection, so without one only a toast is
				// shown.
				if (!NetworkStatus.isConnected()) {
					ToastUtils.showToastMessage("请联网...");
				} else {
					Intent intent = new Intent(this, ReportActivity.class);
					intent.putExtra("homework", hwData.homework);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * The index is incremented before use: with 10 questions cached and i at 0, the next call
	 * loads item 1. Once i reaches the list size, 10 more questions are requested, and
	 * setSimilarQueData resets i to 0. On the very first call the list is empty, so a request goes
	 * out at once.
	 */
	private void loadQuestions() {
		visible(fab);
		ContextMgr.getService(ISpeechAudioMgr.class).stopPlayAll();
		pageState = 2;
		i++;
		// 如果本地有数据，直接加载
		if (i < similarQuestionInfos.size()) {
			sQueData.qInfo = similarQuestionInfos.get(i);
			loadDatas();
		} else if (model == 6) {//同类题
			ContextMgr.getService(ICourseSimilarQueMgr.class)
					.getSimilarQuestionList(questionId, "10", new ICourseSimilarQueMgr.ISimilarCallback() {
						@Override
						public void onResult(ErrInfo errInfo, List<UrlSimilarQuestionInfo> list) {
							setSimilarQueData(errInfo, list);
						}
					});
		} else if (model == 7) {//自主练习
			showLoading(true);
			ContextMgr.getService(ICourseSimilarQueMgr.class)
					.getSelfStudyQuestionList(stage, subject, knowlege, difficulty,
							"10", new ICourseSimilarQueMgr.ISimilarCallback() {
								@Override
								public void onResult(ErrInfo errInfo, List<UrlSimilarQuestionInfo> list) {
									setSimilarQueData(errInfo, list);
								}
							});
		}
	}

	/**
	 * Failures and empty results hide the pager and FAB. An empty first fetch shows "not found",
	 * while an empty later fetch shows the done panel and clears the server-side list; in both
	 * cases noSimilarData is set.
	 */
	private void setSimilarQueData(ErrInfo errInfo, List<UrlSimilarQuestionInfo> list) {
		String queStr;
		if (model == 6) {
			queStr = "同类题";
		} else {
			queStr = "自主练习题";
		}
		if (errInfo.getCode() != 0) {
			noDataTip.setText("获取" + queStr + "失败!!!错误信息："
					+ errInfo.getInfo());
			visible(noDataTip);
			gone(mSubmit, fab, pager);
		} else {
			if (null == list || list.size() <= 0) {
				if (sQueData.isFirstGetQue) {
					noSimilarData = true;
					visible(noDataTip);
					noDataTip.setText("未找到" + queStr);
					gone(mSubmit, fab, pager);
				} else {
					noSimilarData = true;
					visible(mSubmit, noDataTip);
					// 显示完成题目的提示
					visible(doneLL);
					gone(fab, pager, noDataTip, mSubmit);
					// 清空本地同类题列表
					ContextMgr.getService(ICourseSimilarQueMgr.class).
							deleteQuestionList(questionId, knowlege, null);
				}
				return;
			}
			// After the first non-empty batch, later empty results count as finishing the drill
			// rather than as finding nothing.
			sQueData.isFirstGetQue = false;
			doneBackBtn.setEnabled(true);
			gone(noDataTip);
			visible(pager);
			i = 0;
			similarQuestionInfos = list;
			sQueData.qInfo = similarQuestionInfos.get(0);
			loadDatas();
		}
	}

	private void backDialog() {
		// Whenever the dialog calls back, the batch record is uploaded first; the activity then
		// finishes, unless the input panel is open, in which case only the panel closes.
		String tip = similarQueHelper.getTip(sQueData);
		CuDialog.showDialog(DetailMainActivity.this, tip, new CommonCallBack<String>() {
			@Override
			public void onResult(int code) {
				similarQueHelper.submitBatchToServer(sQueData);
				if (isEditMode()) {
					windowHelper.hideInput(DetailMainActivity.this,
							input, inputEdit);
				} else
					finish();
			}
		});
	}

	private void submit() {
		// The confirmation tip depends on the mode and on how many questions on the answer card
		// are still unanswered.
		String tip = hwHelper.getTip(model, cardFragment.getNoAnswerNum());
		CuDialog.showDialog(DetailMainActivity.this, tip, new CommonCallBack<String>() {
			@Override
			public void onResult(int code) {
				// Book mode switches both buttons to the redo label and page state 9, submits
				// through the helper, then keeps the current page as the study page and reloads
				// the pages. Every other mode submits the homework, and the activity finishes when
				// the submission calls back.
				switch (model) {
					case 5:
						showLoading(true);
						mSubmit.setText("重做");
						fab.setText("重做");
						pageState = PData.getState(9);

						hwHelper.submit(
								callActivityBack,
								getIntent(),
								bookProgressHelper,
								new HwHelper.IHwHelper() {
									@Override
									public void onResult() {
										bookProgressHelper.setStudyPage(
												adapter.getCurPos());
										loadDatas();
									}
								}
						);
						break;
					default:
						submitHomework();
						break;
				}
			}
		});
	}

	private void submitHomework() {
		hwHelper.submitHomework(hwData.homework, new HwHelper.IHwHelper() {
			@Override
			public void onResult() {
				finish();
			}
		});
	}

	private void getAnswer() {
		if (input.getTag() != null) {
			String tag = (String) input.getTag();
			String[] tags = tag.split(";");
			String ansId = null, ansNo = null;
			// Runs only when the panel tag holds at least an id and a number separated by ';'.
			if (tags.length >= 2) {
				ansId = tags[0];
				ansNo = tags[1];
				String tempString = inputEdit.getText().toString().trim();
				// 转义反斜杠和单引号，供拼入JS字符串
				tempString = tempString.replaceAll("\\\\", "\\\\\\\\");
				tempString = tempString.replaceAll("'", "\\\\'");
				String ansValue = tempString;
				// The flag stored by showInput decides which web view receives the answer: 0 is
				// the top view, and any other value is the sub view.
				int flag = (int) inputEdit.getTag();
				if (flag == 0) {
					adapter.callTopJSMethod("inputText('"
							+ ansId + "','" + ansNo + "','" + ansValue + "')");
				} else {
					adapter.callSubJSMethod("inputText('"
							+ ansId + "','" + ansNo + "','" + ansValue + "')");
				}
			}
		}
	}

	/**
	 * True means the FAB submits the drill answer. showPages sets it false when the first page has
	 * sub-questions, and toLastListener sets it true again when the adapter calls it.
	 */
	boolean bottomToSubmit = true;

	@Override
	public void toLastListener() {
		if (model == 6 || model == 7) {
			bottomToSubmit = true;
			fab.setText("提交");
		}
	}

	private void toggleMenu() {
		// The mask is shown and hidden together with the menu, so a touch outside the menu closes
		// it.
		if (isMenuVisible()) {
			cardMenu.setVisibility(View.INVISIBLE);
			AnimUtils.popOut(cardMenu);
			mask.setVisibility(View.GONE);
		} else {
			cardMenu.setVisibility(View.VISIBLE);
			mask.setVisibility(View.VISIBLE);
			AnimUtils.popIn(cardMenu);
		}
	}

	private boolean isMenuVisible() {
		return cardMenu.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled. The camera result opens the crop step when a photo
		// file was recorded. The crop result sends the output path and its size in bytes to the JS
		// getPicture function of the view chosen by qFlag.
		if (resultCode == RESULT_OK) {
			String jsMethod;
			switch (requestCode) {
				case TAKEPHOTO:
					if (picData.picFile != null){
						hwHelper.startPhotoZoom(this, FileUtils.getUriForFile(this, picData.picFile), picData, PHOTO_REQUEST_CUT);
					}
					break;
				case PHOTO_REQUEST_CUT:
					String ansValue = picData.picOutFile.getAbsolutePath();
					jsMethod = "getPicture('" + qId + "','" + qNo
							+ "','"+ ansValue  +"'," + picData.picOutFile.length()
							+")";
					if (qFlag == 0)
						adapter.callTopJSMethod(jsMethod);
					else
						adapter.callSubJSMethod(jsMethod);
					// 删除原文件，释放空间
					FileUtils.deleteFile(picData.picFile);
					break;

				default:
					break;
			}
		}
	}

	List<WrongNoteData> wrongnotes;
	/**
	 * Holds the homework record and the countdown and timer flags that checkTimeDowning,
	 * startHomework and onEventMainThread read and update.
	 */
	private HwHelper.HwData hwData = new HwHelper.HwData();
	/**
	 * Holds the original photo file and the cropped output file shared by getPicture and
	 * onActivityResult.
	 */
	private HwHelper.PicData picData = new HwHelper.PicData();
	private String stage, subject, knowlege, difficulty;
	private PreviewDataHelper.PreviewData pData = new PreviewDataHelper.PreviewData();

	/**
	 * Chosen per mode, and replaced on each drill or preview load; saveAnswer, the photo flow and
	 * startHomework all read their file paths from it.
	 */
	private ExcisePathMgr pathMgr;

	IWrongnoteMgr wrongnoteMgr;
	ICourseHomeMgr hwMgr;
	SimilarQueHelper.SimilarQueData sQueData = new SimilarQueHelper.SimilarQueData();

	private SimilarQueHelper similarQueHelper;
	/**
	 * Read by the adapter through getPageState; it holds either a PData.getState value or the raw
	 * 2 used when redoing or loading drill questions.
	 */
	private int pageState;
	private String questionId;

	boolean noSimilarData = false;


	/**
	 * Called on the main thread for each timer event. Drill modes add to the elapsed time, mode 1
	 * repeats the start check while the countdown is running, and otherwise a running timer
	 * updates the clock; on timeout it shows a toast and submits automatically.
	 */
	public void onEventMainThread(TimerEvent e) {
		if (model == 6 || model == 7)
			sQueData.incTime();
		else if (hwData.timeDowning && model == 1) {
			checkTimeDowning();
		} else if (hwData.timerStart) {
			hwTimeHelper.onTimeStart(
					hwData, hwHelper, new HwTimeHelper.IHwTimeHelper() {
						@Override
						public void onResult(int time, boolean timeout) {
							timeView.setText(hwTimeHelper.formatTimeToHmS(time));
							if (timeout) {
								showToastMessage("时间已到，自动交卷");
								submitHomework();
							}
						}
					}
			);
		}
	}

	/**
	 * Runs on a background task and calls the service that matches the mode, passing this activity
	 * as the callback that receives pages. Drill modes first build a path manager for the current
	 * question and reset answerMap, so the next saveAnswer reads that question's own answer file.
	 */
	private void loadDatas() {
		TaskUtils.postGlobleTask(new Task() {
			@Override
			public void run() throws Exception {
				switch (model) {
					case 1:
					case 2:
						ContextMgr.getService(ICourseHomeMgr.class)
								.loadPages(hwData.homework, model, DetailMainActivity.this);
						break;
					case 3:
						wrongnoteMgr.loadPages(wrongnotes, DetailMainActivity.this);
						break;
					case 4:
						wrongnoteMgr.loadSimliarPages(DetailMainActivity.this);
						break;
					case 5:
						ContextMgr.getService(ICourseBookMgr.class).loadPages(DetailMainActivity.this);
						break;
					case 6:
					case 7:
						pathMgr = new SimilarQuestionPathMgr(sQueData.qInfo);
						answerMap = null;
						ContextMgr.getService(ICourseSimilarQueMgr.class).
								loadPages(sQueData.qInfo, DetailMainActivity.this);
						break;
					case 20:
						pathMgr = new PreviewDataPathMgr(pData.data);
						ContextMgr.getService(ICourseHomeworkPreviewMgr.class).
								loadPages(pData.data, DetailMainActivity.this);
						break;
				}
			}
		});
	}

	/**
	 * Index into similarQuestionInfos. loadQuestions increments it before reading, and
	 * setSimilarQueData resets it to 0 when a new batch arrives.
	 */
	int i = 0;

}
