package com.up366.mobile.flipbook.gjsbook.exercise.viewpager;

import com.up366.common.bus.DownloadEvent;

/**
 * Calls from the hosting activity to one page: its script, its life cycle (which times the task
 * log) and its video.
 */
public interface IAnswerActivityCallJs {

    void callJsMethod(String jsMethod);

    void callRegisterJsEvent(String event);

    boolean hasRegisterEvent(String event);

    void initCallBack();

    void onEnterPage();

    void onPause();

    void onResume();

    void onStop();

    void startLoading();

    void stopLoading();

    void fullNewVideoScreen();

    void onDownloadEventNotify(DownloadEvent event);
}
