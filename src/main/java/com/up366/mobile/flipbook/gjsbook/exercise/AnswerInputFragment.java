/*
 * Collects one typed answer for the host answer activity, acting as a small input panel. The
 * activity calls show() with a label, an HTML tip and any earlier text; the fragment fills its
 * views and raises the soft keyboard. Tapping OK hides the keyboard and hands the label and the
 * typed text back through AnswerActivity.showInput(false, ...). The label is the only state kept
 * between the two calls, and the views must be injected by onCreateView before show() runs.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;

public class AnswerInputFragment extends BaseFragment {

    /**
     * Label passed in by the last show() call and returned unchanged with the answer, so the
     * activity can tell which blank the text belongs to.
     */
    private String label;

    @ViewInject(R.id.isbaif_tip)
    private TextView tip;

    @ViewInject(R.id.isbaif_edit)
    private EditText edit;

    @ViewInject(R.id.isbaif_ok)
    private Button ok;
    
    /**
     * Host activity, cast in onAttach; attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private AnswerActivity ac;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_book_answer_input_fragment, null);
        // Fills the @ViewInject fields and binds @OnClick from the inflated view; tip, edit and ok
        // stay null until this runs.
        ViewUtils.inject(this, v);
        initView();
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ac = (AnswerActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void initViewData() {

    }

    private void initView() {
    }

    private void initData() {
    }


    @OnClick({R.id.isbaif_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.isbaif_ok:
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
                imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
                // Passes false, the stored label, the current edit text and a fixed "tip" string
                // back to the activity.
                ac.showInput(false, label, edit.getText().toString(), "tip");
                break;
        }
    }

    
    public void show(String label, String tip, String oldText) {
        this.label = label;
        // The tip is parsed as HTML, so markup in it is rendered rather than shown as text.
        this.tip.setText(Html.fromHtml(tip));
        
        edit.setText(oldText);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        edit.requestFocus();
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        
        Editable etext = edit.getText();
        // Moves the cursor to the end of the old text so typing appends to it.
        Selection.setSelection(etext, etext.length());
        
        // Requests focus and the keyboard again after 200 ms, since the immediate request above
        // may be ignored while the view is still being laid out.
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                edit.requestFocus();
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
