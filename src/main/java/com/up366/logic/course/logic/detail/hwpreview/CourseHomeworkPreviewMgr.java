/*
 * Loads a homework preview. It parses the preview data into pages, queues downloads for audio
 * files of oral questions that are not yet on disk, and then numbers the answer-sheet entries.
 * Parsing, numbering and download queueing run on the calling thread. The page list and the
 * answer-card list are each handed to the callback in a separate task posted to the main thread,
 * and both posts are skipped when the callback is null.
 */
package com.up366.logic.course.logic.detail.hwpreview;

import com.up366.common.download.DownloadInfo;
import com.up366.common.download.DownloadMgr;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.course.logic.detail.similarquestion.SimilarQueFileUtils;
import com.up366.logic.homework.AnswerCardData;
import com.up366.logic.homework.IDetailCallBack;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.engine.question.oral.OralQuestion;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseHomeworkPreviewMgr extends BaseMgr implements ICourseHomeworkPreviewMgr {
	
	public CourseHomeworkPreviewMgr(MgrFactory factory) {
		super(factory);
	}

	@Override
	public void loadPages(final UrlHwPreviewData info, final IDetailCallBack callBack) {
		// A new helper is made for each load, so no parsed state carries over between calls.
		final PreviewDataEngineHelper helper = new PreviewDataEngineHelper();
		helper.doPrepareData(info);
		
		
		// Filled by doPrepareData just above; it is final so the posted task can capture it.
		final List<PageData> pDatas = helper.getPageDatas();
		
		
		//找出音频
		for (PageData data : pDatas) {
			// Pages with no top data have no question to inspect and are skipped.
			if (data.getTopData() == null)
				continue;
			final BaseQuestion question = data.getTopData().getQuestion();
			
			// Type 9 questions are cast to OralQuestion, so a type 9 question of another class
			// would throw ClassCastException here.
			if (question.getQuestionType() == 9) {
				final OralQuestion oralQuestion = (OralQuestion) question;
				List<String> netfiles = oralQuestion.getNetfiles();
				if (netfiles != null && netfiles.size() > 0) {
					for (String netF : netfiles) {
						String localNetPath = SimilarQueFileUtils.getLocalNetPath(oralQuestion.getQuestionId(), netF);
						// Only missing files are queued, so audio already saved under the
						// question's local path is not fetched again.
						if (!FileUtils.isFileExists(localNetPath)) {
							// Joins prefix, base url and file name, for example prefix "/p/",
							// baseurl "q1" and netF "a.mp3" give "/p/q1/a.mp3" where
							// File.separator is "/".
							String netUrl = info.getPathPrefix() + oralQuestion.getBaseurl() + File.separator + netF;
							DownloadInfo dInfo = new DownloadInfo();
							dInfo.setDownloadUrl(netUrl);
							dInfo.setAddtime(TimeUtils.getCurrentTimeInMillSeconds());
							dInfo.setDowntype(4);
							// The URL doubles as the download key, so the same file requested
							// twice shares one key.
							dInfo.setKey(netUrl);
							dInfo.setFilePath(SimilarQueFileUtils.getLocalNetPath(oralQuestion.getQuestionId(), netF));
							dInfo.setName(oralQuestion.getBaseurl() + netF);
							dInfo.setFileVersion("0");
							// Only queues the download and does not wait, so pages can be shown
							// before the audio arrives.
							DownloadMgr.addNewDownload(dInfo);
						}
					}
				}
			}
		}
		
		
		//页面的显示
		if (callBack != null) {
			// showPages runs later on the main thread, while the answer-sheet work below goes on
			// at once on this thread.
			TaskUtils.postMainTask(new Task() {
				@Override
				public void run() throws Exception {
					callBack.showPages(pDatas);
				}
			});
		}
		
		//答题卡的数据
		List<AnswerSheet> sheetDatas = helper.getAnswerSheetDatas();
		
		// The list is filled completely before it is posted, so initAnswerSheet gets the finished
		// list.
		final List<AnswerCardData> cardDatas = new ArrayList<AnswerCardData>();
		if (sheetDatas != null) {
			int j = 0;
			for (AnswerSheet sheetData : sheetDatas) {
				// Entries of type -1 are left out of the answer card entirely.
				if (sheetData.getType() == -1) {
					continue;
				}
				// Types -2 and -3 stay on the card but get no number and do not advance the
				// counter. For types [0, -2, 0, -1, 0], the entries get qNum 1, none, 2, dropped,
				// 3.
				if (-2 != sheetData.getType() && sheetData.getType() != -3) {
					j++;
					// Numbers are 1-based and stored as strings.
					sheetData.setqNum(j + "");
				} 
				
				
				AnswerCardData cardData = new AnswerCardData();
				cardData.setSheetData(sheetData);
				cardDatas.add(cardData);
			}
		}
		
		if (callBack != null) {
			TaskUtils.postMainTask(new Task() {
				@Override
				public void run() throws Exception {
					callBack.initAnswerSheet(cardDatas);
				}
			});
		}
	}
}
