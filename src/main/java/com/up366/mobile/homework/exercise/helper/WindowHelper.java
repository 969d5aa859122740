/*
 * Two window helpers for an activity: setting or clearing the full-screen window flag, and
 * dismissing the soft keyboard while hiding a given input view.
 */
package com.up366.mobile.homework.exercise.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class WindowHelper {

    public void setFullscreen(boolean fullscreen, Activity activity) {
        if (fullscreen)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 收起软键盘并隐藏输入框
     */
    public void hideInput(Activity activity, View input, EditText edit) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through the edit box's window token. The input view is set to
        // GONE afterwards either way.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        input.setVisibility(View.GONE);
    }
}
