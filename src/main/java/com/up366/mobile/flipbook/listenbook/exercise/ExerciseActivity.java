package com.up366.mobile.flipbook.listenbook.exercise;

import com.lidroid.xutils.view.annotation.ContentView;
import com.up366.mobile.R;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;

/**
 * A listen book's exercise: its pages read and answered like a GJS book's, from bookData's page.
 */
@ContentView(R.layout.is_ldx_m_activity_main)
public class ExerciseActivity extends AnswerActivity {
}
