package com.up366.mobile.flipbook.ldxbook.exercise.viewpager;

/**
 * Calls from the LDX reader to one page.
 */
public interface ILDXActivityCallJs {

    void callJsMethod(String jsMethod);

    void onEnterPage();

    void onPause();

    void onResume();

    /**
     * Queues the page's reading log (time spent on it) for upload.
     */
    void submitPageEnterLog();
}
