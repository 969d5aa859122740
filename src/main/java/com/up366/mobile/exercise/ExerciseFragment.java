/*
 * Inflates the exercise layout and binds it with xUtils injection so the annotated click handler
 * is wired up. Pressing the test button opens TestSelectActivity.
 */
package com.up366.mobile.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.JumperUtils;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.exercise.test.TestSelectActivity;

/**
 * 练习 tab: opens the test menu.
 */
public class ExerciseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_fragment, container, false);
        // Injection has to run on the inflated view before it is returned, because the @OnClick
        // handler is bound only through this call.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick(R.id.exercise_test_button)
    public void onClick(View v) {
        JumperUtils.JumpTo(getActivity(), TestSelectActivity.class);
    }
}
