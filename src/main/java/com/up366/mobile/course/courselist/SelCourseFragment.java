/*
 * Lets the user type a course code, look the course up, and join it. Typing toggles the find
 * button. Find and join each show a progress dialog and send a request through ICourseMgr. The
 * answer comes back as a JoinCourseEvent on the main thread: flag 1 carries a lookup result, and
 * flag 2 carries a join result. Course id, class id and the approval flag from the last successful
 * lookup are kept in fields for the later join call and its result message. Join outcomes are
 * reported to the owner through the callback set with setCallback, which must be set before a join
 * succeeds.
 */
package com.up366.mobile.course.courselist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.JoinCourseEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.common.utils.AnimUtils;

/**
 * 选择页：输入课程号
 */
public class SelCourseFragment extends BaseFragment {
    @ViewInject(R.id.isscf_course_code)
    private EditText courseCode;
    @ViewInject(R.id.isscf_find)
    private View find;
    @ViewInject(R.id.isscf_join)
    private View joinBtn;
    @ViewInject(R.id.isscf_result)
    private TextView result;
    @ViewInject(R.id.isscf_result_title)
    private TextView resultTitle;
    @ViewInject(R.id.select_image)
    private ImageView select_image;
    /**
     * Loading and failure placeholders for image display, built once per view creation. Nothing in
     * this class reads it after setup.
     */
    private BitmapDisplayConfig displayConfig;
    @ViewInject(R.id.devid_line)
    private View devide_line;

    private CommonCallBack<String> callback;
    /**
     * These three are overwritten on each successful lookup. They stay at 0, null and 0 until
     * then; the join button is hidden until a lookup succeeds.
     */
    private int courseId;
    private String classId;
    private int approve = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.is_sel_course_fragment, null);
        // Injection must run before initView, because the listeners and visibility calls there
        // dereference the injected fields.
        ViewUtils.inject(this, view);
        initView(); // 添加监听
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.default_picture);
        displayConfig.setLoadingDrawable(drawble);
        displayConfig.setLoadFailedDrawable(drawble);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initView() {
        // The find button is made invisible rather than gone, so its layout space is kept while
        // the code field is empty.
        invisible(find);
        gone(result, joinBtn,devide_line,select_image);
        courseCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility check makes the fade run only when the field switches between
                // empty and non-empty. Without it, every keystroke would restart the animation.
                if (courseCode.getText().length() > 0) {
                    if (find.getVisibility() != View.VISIBLE) {
                        find.setVisibility(View.VISIBLE);
                        AnimUtils.fadeIn(find);
                    }
                } else {
                    if (find.getVisibility() != View.INVISIBLE) {
                        find.setVisibility(View.INVISIBLE);
                        AnimUtils.fadeOut(find);
                    }
                }
            }
        });
    }

    /**
     * View重置，并自动弹出输入键盘，选择课号
     */
    public void showInput() {
        // Clearing the text fires afterTextChanged, which hides the find button. The reset below
        // hides it again directly.
        courseCode.setText("");
        // View重置
        invisible(find);
        gone(joinBtn, resultTitle, result,devide_line,select_image);
        // 自动弹出输入键盘
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                courseCode.requestFocus();
                imm.showSoftInput(courseCode, InputMethodManager.SHOW_IMPLICIT);
                Editable etext = courseCode.getText();
                // Puts the caret after the last character so typing appends.
                Selection.setSelection(etext, etext.length());
            }
        }, 300);
    }

    public void onEventMainThread(JoinCourseEvent e) {
        // Both the find and join clicks open a progress dialog, so every reply closes it first.
        dismissProgressDialog();
        // Join controls are hidden on every reply and shown again only for a lookup with code 0. A
        // failed lookup or any join reply leaves them hidden.
        gone(joinBtn,devide_line,select_image);
        visible(result, resultTitle);
        switch (e.getFlag()) {
            case 1:
                switch (e.getCode()) {
                    case 0: // 获取到课程了
                        resultTitle.setText(e.getDetail().getCourseName());
                        result.setText(e.getDetail().getCourseDesc());
                        courseId = e.getDetail().getCourseId();
                        classId = e.getDetail().getClassId();
                        // Any non-zero value makes a later successful join show the
                        // pending-approval message instead of calling back with 1.
                        approve = e.getDetail().getIsApprove();
                        BitmapMgr.display(select_image,e.getDetail().getPictureUrl());
                        visible(joinBtn,devide_line,select_image);
                        break;
                    default:
                        resultTitle.setText(e.getInfo());
                        result.setText("    ");
                }
                break;
            case 2:
                switch (e.getCode()) {
                    case 0:
                        // approve comes from the most recent lookup, not from the join event
                        // itself.
                        if(approve == 0) {
                            resultTitle.setText("加入成功");
                            callback.onResult(1);
                        }else{
                            resultTitle.setText("已提交申请，请耐心等候老师审核。");
                        }
                        result.setText("");
                        // After a successful join, the owner gets onResult(0) one second later. In
                        // the non-approval case it has already received onResult(1).
                        delayHide();
                        break;
                    default:
                        resultTitle.setText("加入失败");
                        result.setText(e.getInfo());
                }
                break;
        }
    }

    private void delayHide() {
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                // The callback is skipped if the fragment is no longer visible when the delayed
                // task runs.
                if (isVisible())
                    callback.onResult(0);
            }
        }, 1000);
    }

    @OnClick({R.id.isscf_course_code_layout, R.id.isscf_join, R.id.isscf_find})
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.isscf_join:   // 加入课程
                showProgressDialog();
                (ContextMgr.getService(ICourseMgr.class)).joinCourse(courseId, classId);
                break;
            case R.id.isscf_find: // 查找课程
                showProgressDialog();
                // The keyboard is closed before the lookup so the result area is not covered.
                imm.hideSoftInputFromWindow(courseCode.getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
                (ContextMgr.getService(ICourseMgr.class)).selectCourseByCourseCode(courseCode
                        .getText().toString(), null);
                break;
            case R.id.isscf_course_code_layout: // 点击父控件，默认选中输入框进行编辑
                courseCode.requestFocus();
                imm.showSoftInput(courseCode, InputMethodManager.SHOW_IMPLICIT);
                Editable etext = courseCode.getText();
                Selection.setSelection(etext, etext.length());
                break;
        }
    }

    public void setCallback(CommonCallBack<String> callback1) {
        this.callback = callback1;
    }

    /**
     * Closes any open progress dialog and the keyboard. It does not reset the views; showInput
     * does that.
     */
    public void hide() {
        dismissProgressDialog();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(courseCode.getWindowToken(), InputMethodManager
                .HIDE_NOT_ALWAYS);
    }
}
