/*
 * Callbacks that the host activity of the split exercise screen gives to its fragments and
 * helpers: paper paths and the homework name, page navigation and answer-card selection, title and
 * split-view layout changes, text input, picture capture, answer saving, video handling and
 * loading control. DetailCardFragment uses gotoPage, and HwHelper.submit uses getPathMgr.
 */
package com.up366.mobile.homework.exercise.callback;

import android.view.View;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;

public interface ISplitCallActivityBack {
	ExcisePathMgr getPathMgr();
	String getHomeworkName();
	int getPageState();
	int getCurPageAlpha();
	void toggleMenu();
	/**
	 * DetailCardFragment passes an answer cell's bigPos and smallPos here.
	 */
	void gotoPage(int pageIndex, int pageSubIndex);
	void updateSelectAnswerCardItem(int pageIndex, int pageSubIndex);
	void setSplitViewRatio(float ratio);
	void setTitleAlpha(boolean sync,int oldAlpha,int newAlpha);
	void setTitleHeight(int titleHeight);
	void setTogglePadding(float paddingOffsetRate);
	void showInput(String title, String okButtonText, String hint, String init, int partNo);
	void saveAnswer(String key,String answer);
	void getPicture(String picDir, String picName, int takePhoto);
	void setRequestedOrientation(int orientation);
	void setFullScreenVideo(View v);
	void hideLoading();
    void gotoByQuestionNo(String questionNo);
    void showDeleteVideoDialog(CommonCallBack<String> callBack);
}
