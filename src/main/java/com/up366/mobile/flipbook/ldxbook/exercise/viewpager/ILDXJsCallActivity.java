package com.up366.mobile.flipbook.ldxbook.exercise.viewpager;

/**
 * Calls from an LDX page's script to the reader.
 */
public interface ILDXJsCallActivity {

    void playResVideo(String bookId, String chapterId, String videoId);

    void hideBackBtn(boolean hide);
}
