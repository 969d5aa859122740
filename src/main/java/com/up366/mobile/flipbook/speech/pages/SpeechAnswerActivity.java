package com.up366.mobile.flipbook.speech.pages;

import com.lidroid.xutils.view.annotation.ContentView;
import com.up366.mobile.R;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;

/**
 * A speech book's pages, read, recorded and scored through the page bridge like a GJS book's.
 */
@ContentView(R.layout.is_ldx_m_activity_main)
public class SpeechAnswerActivity extends AnswerActivity {
}
