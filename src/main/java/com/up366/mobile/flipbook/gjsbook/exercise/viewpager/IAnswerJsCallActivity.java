/*
 * Callbacks through which page scripts and video views reach the hosting activity for navigation,
 * score input, tasks, title and back button, re-download, full screen and swipe control.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.viewpager;

import android.view.View;

import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;

public interface IAnswerJsCallActivity {

    public void showInput(String entryId, String title, String maxMark);

    public void closePage();

    public void closeAllPage(String param);

    public void openNewPage(String param, CatalogPage catalogPage);

    public void gotoTask(String type, String answerData, int options);

    public void playResVideo(String fileId);

    public void gotoNextPage();

    public void gotoPrevPage();

    public void setTitle(String title);

    public void hideBackBtn(boolean hide);

    public void onSubmitTask();

    public void similarQuestion(String questionId, int action);

    public void redownloadChapater(CatalogPage catalogPage);

    /**
     * VideoHelperNew calls this and onExitFullScreen with the video view when the player enters or
     * leaves full screen.
     */
    public void onFullScreen(View view);

    public void onExitFullScreen(View view);

    public void enadbledSlide(boolean flag);
}
