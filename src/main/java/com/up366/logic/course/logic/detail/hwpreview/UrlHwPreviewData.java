/*
 * Serializable carrier for one homework preview: the paper XML, the standard answer XML, the
 * student answer, the url prefix for media, the homework id and a total score.
 * PreviewDataEngineHelper reads it to build pages, and PreviewDataPathMgr reads it to find paths
 * and keeps the student answer in it.
 */
package com.up366.logic.course.logic.detail.hwpreview;

import java.io.Serializable;

public class UrlHwPreviewData implements Serializable {
	
	//答案的数据
	private String answerData;
	//试题的数据
	private String paperData;
	//prefixUrl
	private String pathPrefix;
	
	/**
	 * PreviewDataPathMgr uses this id to build every local homework directory and XML path.
	 */
	private String homeworkId;
	
	/**
	 * Read as student data when pages are built and replaced by
	 * PreviewDataPathMgr.saveDataToStuAnswerXml.
	 */
	private String stuAnswer;

	private int testTotalScore;

	public void setTestTotalScore(int testTotalScore) {
		this.testTotalScore = testTotalScore;
	}

	public int getTestTotalScore() {
		return testTotalScore;
	}

	public void setAnswerData(String answerData) {
		this.answerData = answerData;
	}

	public String getAnswerData() {
		return answerData;
	}

	public void setPaperData(String paperData) {
		this.paperData = paperData;
	}

	public String getPaperData() {
		return paperData;
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getStuAnswer() {
		return stuAnswer;
	}

	public void setStuAnswer(String stuAnswer) {
		this.stuAnswer = stuAnswer;
	}

}
