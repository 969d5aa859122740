/*
 * Prepares preview data for the page engine. It rewrites relative media urls in the paper XML so
 * they start with the preview path prefix, then builds page data from the paper, the student
 * answer and the standard answer. The answer sheet is built later from those pages, so
 * doPrepareData must run before getAnswerSheetDatas.
 */
package com.up366.logic.course.logic.detail.hwpreview;

import com.up366.common.utils.StringUtils;
import com.up366.logic.homework.logic.engine.EngineHelper;
import com.up366.logic.homework.logic.engine.page.PageBuilder;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheet;
import com.up366.logic.homework.logic.paper.answersheet.AnswerSheetBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 简单的EngineHelper,doPrepareData里面预处理url
 *
 */
public class PreviewDataEngineHelper extends EngineHelper <UrlHwPreviewData> {
	
	//取里面媒体的url地址
	static Pattern pattern =  Pattern.compile("<img[^>]*media=\"(media|audio)\"[^>]*url=\"([^\"]*)[^.]*?>");
	
	/**
	 * Only the paper XML is rewritten; the answer data and the student answer reach PageBuilder
	 * unchanged.
	 */
	@Override
	public void doPrepareData(UrlHwPreviewData info) {
		
		String answerData = info.getAnswerData();
		String paperData = info.getPaperData();
		
		//paperData 的url地址
		paperData = corventUrl(info, paperData);
		
		String stuData = info.getStuAnswer();
		
		// prePageDatas is inherited from EngineHelper, and the page and answer-sheet getters read
		// it.
		prePageDatas = PageBuilder.getPageDatas(paperData, stuData, answerData);
	}
	
	/**
	 * 加上前缀
	 * url="xxxx" -> url="/prefix/xxx"
	 */
	private String corventUrl(UrlHwPreviewData info, String paperData) {
		String prefix = info.getPathPrefix();
		// Matches img tags whose media attribute is "media" or "audio" and comes before the url
		// attribute; group 2 is the url value.
		Matcher m = pattern.matcher(paperData);
		String tem = paperData;
		// Collecting paths in a map first means a url that repeats in the XML is rewritten once,
		// in a single replace pass.
		Map<String, String> map = new HashMap<String, String>();
		while (m.find()) {
			String path = m.group(2);
			// Empty urls and any url starting with "http" (including "https") are left as they
			// are.
			if (!StringUtils.isEmptyOrNull(path) && !path.startsWith("http")) { //非http
				 // Only the new value has spaces encoded as %20, while the key keeps the raw text
				 // so it can still be found in the XML.
				 map.put(path, prefix + path.replaceAll(" ", "%20"));
			}
		}
		
		for (Map.Entry<String, String> entry: map.entrySet()) {
			// Only whole url="..." attribute values equal to the path are replaced, not other text.
			// With prefix "/p/", url="a b.mp3" becomes url="/p/a%20b.mp3".
			tem = tem.replace("url=\"" + entry.getKey() + "\"", "url=\"" + entry.getValue() + "\"");
		}
		// Returns the input unchanged when nothing matched.
		return tem;
	}
	
	/**
	 * 获取AnswerSheetData;
	 */
	public List<AnswerSheet> getAnswerSheetDatas() {
		// Builds the sheets anew from prePageDatas on every call, so it gives a correct result
		// only after doPrepareData.
		List<AnswerSheet> datas = AnswerSheetBuilder.getSheetDatas(prePageDatas);
		return datas;
	}

}
