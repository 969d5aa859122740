/*
 * Serves as the JavaScript bridge for one question page in a split pager. Each page's script calls
 * the @JavascriptInterface methods to read the question, save answers, fetch answer history, open
 * input, photo, select or preview screens, and play or record audio. Results go back as JS call
 * strings through callJSMethod, which reaches both the top view and the current sub view.
 * initParams sets pData and question, which later calls read. voiceRecordPath is shared between
 * startRecord and saveAnswer. Work that touches the UI is posted to the main thread, since bridge
 * calls arrive on a WebView background thread.
 */
package com.up366.mobile.homework.exercise.webview;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.up366.common.log.Logger;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.DPUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.UserAnswerUpdate;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.AttachmentUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.common.utils.file.FilePathRootHelper;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.homework.PagerData;
import com.up366.logic.homework.db.wrongnote.AnswerRecoder;
import com.up366.logic.homework.logic.engine.answer.AnswerBuilder;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.engine.question.basequestion.Options;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.utils.SelectDownDialog;
import com.up366.mobile.course.detail.addimg.activity.PreviewImgActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.recorder.SpeechRecordHelper;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.viewpager.adapter.SplitPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HWJSInterface {
	private int position;
	private SplitPagerAdapter.ItemHolder holder;
	private final ISplitCallActivityBack callActivityBack;
	private PData pData;
	private BaseQuestion question;

	/**
	 * flag is forwarded to showInput and getPicture, and when it equals 1 getPageState adds the
	 * PData.isBottom bit. audioMgr is looked up once here and used by every playback method.
	 */
	public HWJSInterface(SplitPagerAdapter.ItemHolder holder, ISplitCallActivityBack callActivityBack, int flag, Context context) {
		this.holder = holder;
		audioMgr = ContextMgr.getService(ISpeechAudioMgr.class);
		speechRecordHelper = new SpeechRecordHelper(context);
		this.callActivityBack = callActivityBack;
		this.flag = flag;
	}

	/**
	 * Forwards player state changes to the page as onAudioStateChange calls; for example id "a1"
	 * and state 2 become "onAudioStateChange('a1', 2)".
	 */
	private ISpeechAudioMgr.SpeechAudioCallBack audioCallBack = new ISpeechAudioMgr.SpeechAudioCallBack() {
		@Override
		public void onMediaStateResult(int state) {
			Logger.debug("video state : " + state);
		}

		@Override
		public void onMediaStateResult(String id, int state) {
			speechRecordCallback.callJsMethod("onAudioStateChange('%s', %d)", id, state);
		}

		@Override
		public void onMediaStateResult(String audioId, int state, int exState) {
			speechRecordCallback.callJsMethod("onAudioStateChange('%s', %d, %d)", audioId, state, exState);
		}
	};
	/**
	 * The varargs form builds the script with String.format, so any literal percent sign in
	 * jsmethod is read as a format specifier.
	 */
	private SpeechRecordHelper.ICallBack speechRecordCallback = new SpeechRecordHelper.ICallBack() {
		@Override
		public void callJsMethod(String jsmethod) {
			callJSMethod(jsmethod);
		}

		@Override
		public void callJsMethod(String jsmethod, Object... params) {
			callJSMethod(String.format(jsmethod, params));
		}
	};

	/**
	 * Sends the same script to both the top view and the current sub view, so both halves of the
	 * split page receive every callback.
	 */
	private void callJSMethod(String method) {
		holder.top.callJSMethod(method);
		holder.subAdapter.callCurJSMethod(method);
	}

	private SpeechRecordHelper speechRecordHelper;
	
	private ISpeechAudioMgr audioMgr = null;
	
	/**
	 * Rebinds this bridge to another question, and force-stops any recording so it does not carry
	 * over to the new question.
	 */
	public void initParams(int position, PagerData pagerData, PData pData, BaseQuestion question) {
		this.position = position;
		this.pData = pData;
		this.question = question;
		speechRecordHelper.forceStopAll();
	}

	/**
	 * Returns the raw question string; pData must already be set by initParams.
	 */
	@JavascriptInterface
	public String loadQuestionData() {
		return pData.getQuestion();
	}
	
	/**
	 * A "<answer_url/>" placeholder is filled with the last recording's path only when that file
	 * exists. changed is read from the unmodified answer and is false only for exactly
	 * "<answers></answers>".
	 */
	@JavascriptInterface
	public void saveAnswer(	String qid, String answer) {
		Logger.debug("HWJSInterface.saveAnswer(" + qid + "," + answer + ")");
		// 此处替换答语路径
		String answerSelf = answer;
		if (!StringUtils.isEmptyOrNull(answerSelf) && answerSelf.contains("<answer_url/>") && FileHelper.isFileExists(voiceRecordPath)) {
			answerSelf = answerSelf.replace("<answer_url/>", "<answer_url>" + voiceRecordPath + "</answer_url>");
		}
		// 答题页保存答案接口
		callActivityBack.saveAnswer(qid, answerSelf);
		// 发送更新答案通知
		boolean changed = !"<answers></answers>".equals(answer);
		EventBusUtils.post(new UserAnswerUpdate(qid, answerSelf, changed));
	}

	/**
	 * Reads the records on a database task, converts them and serializes them to JSON, then
	 * escapes the JSON for a single-quoted JS literal. onPostExecute passes it to
	 * onAnswerHistoryCallBack together with qid.
	 */
	@JavascriptInterface
	public void getAnswerHistory(final String qid, final int type) {
		DbTask.handleSafe(new DbTask.SafeHandle<String>("getAnswerHistory") {
			@Override
			public String doInBackground() {
				List<AnswerRecoder> recoders = new ArrayList<>();
				recoders.addAll(ContextMgr.getService(IWrongnoteMgr.class).getAnswerRecoders(qid));
				return escapeJs(JSON.toJSONString(covertRecord(qid, type, recoders)));
			}

			@Override
			public void onPostExecute(String result) {
				callJSMethod("onAnswerHistoryCallBack('" + result + "', '" + qid + "')");
			}
		});
	}
	
	/**
	 * Wraps each stored answer in an element tagged with qid. For qid "q1", "<answers>x</answers>"
	 * becomes "<element id="q1"><answers>x</answers></element>", and a bare "x" gets the answers
	 * tags added. A null answer is concatenated as the text "null". A null or empty input list
	 * returns an empty list.
	 */
	private List<PRecorder> covertRecord(String qid, int type, List<AnswerRecoder> recoders) {
		List<PRecorder> records = new ArrayList<>();
		if (recoders == null || recoders.size() == 0) {
			return records;
		}
		String eleStart = "<element id=\""+ qid +"\">";

		for (AnswerRecoder r : recoders) {
			String answer = r.getAnswer();
			if (!StringUtils.isEmptyOrNull(answer) && answer.contains("<answers>")) {
				answer = eleStart + answer + "</element>";
			} else {
				answer = eleStart + "<answers>" + answer + "</answers></element>";
			}
			
			PRecorder pr = new PRecorder(r.getGuid(), r.getQuestionId(), r.getAddTime(), r.getFresult(), type, answer);
			pr.setAnswer(AnswerBuilder.parseOneQuestionElement(type, pr.loadAnswerStr()));
			records.add(pr);
		}
		return records;
	}
	
	@JavascriptInterface
	public void showInput(final String qId, final String qNo, final String oldAns, final String tip) {
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				callActivityBack.showInput(qId, qNo, oldAns.trim(), tip, flag);
			}
		});
	}
	
	@JavascriptInterface
	public void photo(final String qId, final String qNo) {
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				callActivityBack.getPicture(qId, qNo, flag);
			}
		});
	}
	
	@JavascriptInterface
	public void setSplitViewRatio(final float ratio) {
		// The ratio change runs on the main thread after a 100 ms delay.
		TaskUtils.postMainTaskDelay(new Task() {
			@Override
			public void run() throws Exception {
				callActivityBack.setSplitViewRatio(ratio);
			}
		}, 100);
	}
	
	// 跳到某道小题
	@JavascriptInterface
	public void gotoByQuestionNo(final String qNo) {
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				callActivityBack.gotoByQuestionNo(qNo);
			}
		});
	}
	
	// 删除图片
	@JavascriptInterface
	public void delAnswerPicture(String path) {
		Logger.debug("HWJSInterface.delAnswerPicture(" + path + ")");
		FileHelper.deleteFile(path);
	}
	
	// 执行顶部JS方法
	@JavascriptInterface
	public void callTopJSMethod(String method) {
		holder.top.callJSMethod(method);
	}
	
	@JavascriptInterface
	public void callSubJSMethod(String method) {
		holder.subAdapter.callCurJSMethod(method);
	}
	
	/** Backslashes, then single quotes, are escaped for a JS string in single quotes; null gives "null". */
	private static String escapeJs(String text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'");
	}

	// 下拉按钮
	@JavascriptInterface
	public void callSelect(final String id, final String value, final String options) {
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				SelectDownDialog downDialog = new SelectDownDialog(holder.head.getContext());
				downDialog.showDialog(id, value, JSON.parseArray(options, Options.class), new CommonCallBack<String>() {
					@Override
					public void onResult(int code, String result) {
						callJSMethod("onSelectCallBack('" + escapeJs(id) + "','" + escapeJs(result) + "')");
					}
				});
			}
		});
	}
	
	private int flag = 0;
	      
	// 播放录音	
	@JavascriptInterface
	public int playAudio(String audioPlayerId, String mediaSource, int mode) {
		if (speechRecordHelper.isRecord()) {
			endRecord(speechRecordHelper.getRecordId());
		}
		ContextMgr.getService(ISpeechAudioMgr.class).setCallback(audioCallBack);
		audioMgr.stopPlayAll();
		if (mode == 1) {
			String mp3Path = getCurrentPaperPath() + mediaSource;
			Logger.debug("SSSSS - mp3Path:" + mp3Path);
			audioMgr.startPlaying(audioPlayerId, mp3Path);
		} else if (mode == 2) {
			Logger.debug("SSSSS - js playRecord mediaSource:" + mediaSource);
			audioMgr.startPlaying(audioPlayerId, getVoiceRecordPath(mediaSource));
		} else if (mode == 3) {
			Logger.warn("没有实现这个方法。。。");
		} else if (mode == 4) {
			if (!FileHelper.isFileExists(mediaSource)) {
				ToastUtils.showToastMessage("音频文件不存在，不能播放。。。");
			} else {
				audioMgr.startPlaying(audioPlayerId, mediaSource);
			}
		} else {
			Logger.debug("SSSSS - js playRecord mediaSource:" + mediaSource);
			audioMgr.startPlayingAsync(audioPlayerId, mediaSource);
		}
		return audioMgr.getDuration(audioPlayerId);
	}
	
	@JavascriptInterface
	public int getDuration(String audioPlayerId) {
		return audioMgr.getDuration(audioPlayerId);
	}

	@JavascriptInterface
	public int getAudioCurrentTime(String audioPlayerId) {
		Logger.debug("SSSSS - js getAudioCurrentTime("+ audioPlayerId +")");
		return audioMgr.getCurrentTime(audioPlayerId);
	}
	
	@JavascriptInterface
	public int seekPlayAudio(String audioPlayerId, int position) {
		Logger.debug("SSSSS - js seekPlayAudio() : position:" + position);
		audioMgr.resumePlaying(audioPlayerId);
		audioMgr.seekPlay(audioPlayerId, position);
		return 0;
	}
	
	@JavascriptInterface
	public int pausePlayAudio(String audioPlayerId) {
		Logger.debug("SSSSS - js pausePlayAudio : " + audioPlayerId);
		audioMgr.pausePlay(audioPlayerId);
		return 0;
	}
	
	@JavascriptInterface
	public int resumePlayAudio(String audioPlayerId) {
		Logger.debug("SSSSS - js resumePlayAudio() : " + audioPlayerId);
		audioMgr.resumePlaying(audioPlayerId);
		return 0;
	}
	
	@JavascriptInterface
	public int stopPlayAudio(String audioPlayerId) {
		Logger.debug("SSSSS - js stopPlayAudio : " + audioPlayerId);
		audioMgr.stopPlay(audioPlayerId);
		return 0;
	}
	
	/**
	 * Empty until startRecord runs; saveAnswer substitutes it only when the file exists.
	 */
	private String voiceRecordPath = "";
	
	@JavascriptInterface
	public int startRecord(String recordId, String netFile, int recordType) {
		audioMgr.stopPlayAll();
		Logger.debug("SSSSS - startRecord - js startRecord recordId:"+ recordId + " netFile:"+ netFile +" recordType : " + recordType);
		voiceRecordPath = getVoiceRecordPath(recordId);
		String curPath = getCurrentNetPath();
		speechRecordHelper.setCallBack(speechRecordCallback);
		speechRecordHelper.startRecord(recordId, netFile, recordType, voiceRecordPath, curPath);
		return 0;
	}
	
	private boolean isRecord = false;

	// 停止录音
	@JavascriptInterface
	public int endRecord(String recordId) {
		Logger.debug("SSSSS - js endRecord");
		speechRecordHelper.endRecord(recordId);
		return 0;
	}
	
	WindowManager manager = null;

	@JavascriptInterface
	public int getPageState() {
		int pageState = callActivityBack.getPageState();
		if (flag == 1) {
			pageState |= PData.isBottom;
		}
		return pageState;
	}
	
	// 返回当前的模式
	@JavascriptInterface
	public int getPageModel(){
		return DetailMainActivity.model;
	}

	@JavascriptInterface
	public int getScreenWidth() {
		if (manager == null) {
			manager = (WindowManager) Up366Application.getGlobalContext().getSystemService(Context.WINDOW_SERVICE);
		}
		return DPUtils.px2dip(manager.getDefaultDisplay().getWidth());
	}
	
	// 打开附件
	@JavascriptInterface
	public void openAttach(final String filePath) {
		if (StringUtils.isEmptyOrNull(filePath)) {
			ToastUtils.showToastMessage("附件地址有误");
			return;
		}
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				File file = new File(filePath);
				AttachmentUtils.openFile(file);
			}
		});
	}

	// 获取当前的语音录音文件
	private String getVoiceRecordPath(String recordId) {
		return getCurrentRecordPath(recordId);
	}

	private String getCurrentPaperPath() {
		return callActivityBack.getPathMgr().getExcisePaperDir();
	}

	/**
	 * Models 6 and 7 use the similar-question root and all others use the paper directory; either
	 * way the question id and a separator are appended, as in <root>q1/.
	 */
	private String getCurrentNetPath() {
		String netFile = "";
		if (getPageModel() == 6 || getPageModel() == 7) {
			// 本地路径相似题
			netFile = FilePathRootHelper.getSimilarQueRootDir() + question.getQuestionId() + File.separator;
		} else {
			netFile = callActivityBack.getPathMgr().getExcisePaperDir() + question.getQuestionId() + File.separator;
		}
		return netFile;
	}
	
	/**
	 * For example, record id "r1" maps to <recordDir>rec_r1.wav.
	 */
	private String getCurrentRecordPath(String recordId) {
		return callActivityBack.getPathMgr().getExcisePaperRecordDir() + "rec_" + recordId + ".wav";
	}
	
	/**
	 * Called from Java rather than from the page; it hides the activity's loading view.
	 */
	public void onPageLoaded() {
		callActivityBack.hideLoading();
	}
	
	// 预览图片列表
	List<String> imgUrlList;
	@JavascriptInterface
	public void previewImages(final String currentId, String picPathArray){
		if (picPathArray==null || picPathArray.length()==0)
			return;
		imgUrlList = new ArrayList<String>();
		String [] strings = picPathArray.split(" ");
		final int curId = Integer.parseInt(currentId);
		for (String string : strings) {
			imgUrlList.add(string);
		}
		TaskUtils.postMainTask(new Task() {
			@Override
			public void run() throws Exception {
				Intent intent = new Intent(new Intent(Up366Application.getGlobalContext(), PreviewImgActivity.class));
				intent.putExtra("ID", curId);
				intent.putExtra("name", callActivityBack.getHomeworkName());
				intent.putStringArrayListExtra("imgUrlList",(ArrayList<String>) imgUrlList);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Up366Application.getGlobalContext().startActivity(intent);
			}
		});
	}
}
