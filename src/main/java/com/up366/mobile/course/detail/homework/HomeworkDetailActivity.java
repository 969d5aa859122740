/*
 * Loads one homework's settings by the "homeworkId" intent extra, lets the user edit them, and
 * then saves and publishes the homework. initData fetches a HomeworkInfo asynchronously and
 * initViewData fills the views from it; when only chosen students take part, loadStudents also
 * fills uids. The date pickers write straight into homeworkInfo, and the student picker's result
 * arrives in onActivityResult. The score-release mode is kept only as label text and is mapped
 * back to a number at publish time. Publishing runs save, then the optional student upload, then
 * publish, and each step starts only after the one before it succeeds.
 */
package com.up366.mobile.course.detail.homework;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.HomeworkPublishEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.course.logic.detail.homework.HomeworkInfo;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.course.logic.detail.homework.UrlCourseStudent;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.widget.CalendarDialog;
import com.up366.mobile.course.detail.question.publish.InviteOtherActivity;
import com.up366.mobile.mine.user.userinfo.alertgender.SimpleSelectDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_homework_detail)
public class HomeworkDetailActivity extends BaseFragmentActivity implements SimpleSelectDialog.OnSimpleClickListener {

    /**
     * Request code for the student picker; onActivityResult acts only on this code.
     */
    public static final int INVITE_PEOPLE = 2;
    @ViewInject(R.id.hwinfo_title)
    private EditText hwinfoTitle;
    @ViewInject(R.id.hw_mode_tv)
    private TextView hwMode;
    @ViewInject(R.id.hwinfo_starttime)
    private TextView hwinfoStarttime;
    @ViewInject(R.id.hwinfo_endtime)
    private TextView hwinfoEndtime;
    @ViewInject(R.id.hwinfo_durition)
    private EditText hwinfoDurition;
    @ViewInject(R.id.hwinfo_joinusers)
    private TextView hwinfoJoinusers;
    @ViewInject(R.id.confirm_publish)
    private Button confirmPublish;

    /**
     * Chosen student uids, separated by ';'. "0" means all students, both as the initial value and
     * as a picker result; publishing refuses join type 2 while it still holds "0".
     */
    private String uids = "0";

    /**
     * Set only by a successful load in initData. The editors read and change it, and the publish
     * calls send it as it stands.
     */
    private HomeworkInfo homeworkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        final String homeId = getIntent().getStringExtra("homeworkId");
        showProgressDialog();
        ContextMgr.getService(ICourseHomeMgr.class).loadCourseHomeInfo(homeId, new CommonCallBack<HomeworkInfo>() {
            @Override
            public void onResult(int code, String info, HomeworkInfo result) {
                dismissProgressDialog();
                // Code 0 means success. On any other code the activity toasts and finishes, so the
                // form is never shown without loaded data.
                if (code == 0) {
                    homeworkInfo = result;
                    initViewData();
                } else {
                    showToastMessage("获取信息失败！" + info);
                    finish();
                }
            }
        });

    }

    private void initViewData() {
        hwinfoTitle.setText(homeworkInfo.getTestName());
        hwinfoStarttime.setText(getTimeStr(homeworkInfo.getBeginTime()));
        hwinfoEndtime.setText(getTimeStr(homeworkInfo.getEndTime()));
        hwinfoDurition.setText(homeworkInfo.getDuration() + "");
        // Maps the numeric score-release mode to its label: 1 after submission, 2 at exam end, 3
        // manual. Any other value keeps the layout's text. These strings must match onSimpleSelect
        // and publishCourseHomework exactly, because those methods compare label text.
        switch (homeworkInfo.getSorceTime()) {
            case 1:
                hwMode.setText("交卷后");
                break;
            case 2:
                hwMode.setText("考试结束");
                break;
            case 3:
                hwMode.setText("手动公布");
                break;
            default:
                break;
        }
        // Join type 2 means chosen students, so their uids are fetched. Otherwise all students
        // take part and uids stays "0".
        if (homeworkInfo.getUserJoinType() == 2) {
            loadStudents();
        } else {
            hwinfoJoinusers.setText("所有学生");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case INVITE_PEOPLE:
                // A cancelled pick leaves uids and the join type untouched.
                if (resultCode == RESULT_OK) {
                    uids = data.getExtras().getString("invite_people_id");
                    // The picker returns commas. For example, "12,34" becomes "12;34" and the
                    // label shows "2名学生".
                    uids = uids.replaceAll(",", ";");
                    if ("0".equals(uids)) {
                        homeworkInfo.setUserJoinType(1);
                        hwinfoJoinusers.setText("所有学生");

                    } else {
                        homeworkInfo.setUserJoinType(2);
                        hwinfoJoinusers.setText(uids.split(";").length + "名学生");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the homework is for chosen students and on the retry tap. On success it replaces
     * uids with the loaded students.
     */
    private void loadStudents() {

        hwinfoJoinusers.setText("学生列表加载中");
        ContextMgr.getService(ICourseHomeMgr.class).getCourseHomeStudents(homeworkInfo.getTestId(), new CommonCallBack<List<UrlCourseStudent>>() {
            @Override
            public void onResult(int code, String info, List<UrlCourseStudent> result) {
                if (code != 0) {
                    // This label contains "重试", which onClick tests so that a tap retries the load
                    // instead of opening the picker. Changing this text breaks the retry.
                    hwinfoJoinusers.setText("加载失败，重试？");
                } else {
                    hwinfoJoinusers.setText(result.size() + "名学生");
                    // uids changes only on success; after a failure it keeps its earlier value.
                    uids = getUids(result);
                }
            }
        });
    }

    /**
     * Joins the uids with ';'. For example, uids 5 and 7 give "5;7;", which is trimmed to "5;7". A
     * null or empty list gives "", not "0".
     */
    private String getUids(List<UrlCourseStudent> result) {
        String uids = "";

        StringBuffer buffer = new StringBuffer();
        if (result == null || result.size() == 0) {
            return "";
        } else {

            for (UrlCourseStudent s : result) {
                buffer.append(s.getUid() + ";");

            }
            uids = buffer.toString();
            // 去掉末尾的分隔符
            if (buffer.length() > 1) {
                uids = uids.substring(0, uids.length() - 1);
            }

        }
        return uids;
    }

    /**
     * Formats in the device's default time zone. Note that selectDateTime writes a two-space
     * pattern, so a picked time looks different from a loaded one.
     */
    private String getTimeStr(long timeInMills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt = new Date(timeInMills);
        String sDateTime = sdf.format(dt);
        return sDateTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and duration tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
        MobclickAgent.onResume(this);// 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);// 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.title_back, R.id.hwinfo_starttime_ly, R.id.hwinfo_endtime_ly, R.id.hwinfo_joinusers, R.id.confirm_publish, R.id.hw_mode_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.hwinfo_starttime_ly:
                selectDateTime(hwinfoStarttime, 0);
                break;
            case R.id.hwinfo_endtime_ly:
                selectDateTime(hwinfoEndtime, 1);
                break;
            case R.id.hw_mode_tv:
                selectHwMode();
                break;
            case R.id.hwinfo_joinusers:
                // Retry is detected by the failure label set in loadStudents.
                if (hwinfoJoinusers.getText().toString().contains("重试")) {
                    loadStudents();
                    return;
                }
                Intent intent = new Intent(this, InviteOtherActivity.class);
                intent.putExtra("courseId", "" + homeworkInfo.getCourseId());
                // The picker works with commas, so the stored ';' separators are converted back
                // before the current selection is passed.
                intent.putExtra("invite_people_id", this.uids.replaceAll(";", ","));
                intent.putExtra("type", InviteOtherActivity.TYPE_HOMEWORK);
                this.startActivityForResult(intent, INVITE_PEOPLE);
                break;
            case R.id.confirm_publish:
                ViewUtil.clickView(confirmPublish);
                // Hides the keyboard before the asynchronous publish chain starts.
                hideSoftInput();
                publishCourseHomework();
                break;
            default:
                break;
        }

    }

    private void selectHwMode() {

        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hwModeName", "请选择发布成绩类型");
        // This order differs from the numeric codes. onSimpleSelect maps positions in this same
        // order: 0 exam end, 1 manual, 2 after submission.
        String[] voteModeList = new String[]{"考试结束", "手动公布", "交卷后"};
        bundle.putStringArray("hwModeList", voteModeList);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, String.valueOf(0));
        // Allows the commit even after the activity's state has been saved, at the cost of the
        // dialog not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSimpleSelect(int position) {
        switch (position) {
            case 0:
                hwMode.setText("考试结束");
                break;
            case 1:
                hwMode.setText("手动公布");
                break;
            case 2:
                hwMode.setText("交卷后");
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: title, duration, mode, times, students. Each failure toasts and returns
     * before any network call. The title and duration are still written into homeworkInfo even if
     * a later check fails.
     */
    private void publishCourseHomework() {
        final String titleStr = hwinfoTitle.getText().toString();
        if (StringUtils.isEmptyOrNull(titleStr)) {
            showToastMessage("请输入标题");
            return;
        }
        homeworkInfo.setTestName(titleStr);

        String duritionStr = hwinfoDurition.getText().toString();
        if (StringUtils.isEmptyOrNull(duritionStr)) {
            showToastMessage("请输入用时限制");
            return;
        }
        // Only emptiness is checked before this. Integer.parseInt throws on text that is not a
        // whole number within int range.
        homeworkInfo.setDuration(Integer.parseInt(duritionStr));


        // A label that matches none of the three keeps the loaded value.
        if ("考试结束".equals(hwMode.getText().toString())) {
            homeworkInfo.setSorceTime(2);
        } else if ("手动公布".equals(hwMode.getText().toString())) {
            homeworkInfo.setSorceTime(3);
        } else if ("交卷后".equals(hwMode.getText().toString())) {
            homeworkInfo.setSorceTime(1);
        }

        // Equal begin and end times pass this check.
        if (homeworkInfo.getBeginTime() > homeworkInfo.getEndTime()) {
            showToastMessage("开始时间不能大于结束时间");
            return;
        }

        if (homeworkInfo.getEndTime() < TimeUtils.getCurrentTimeInMillSeconds()) {
            showToastMessage("结束时间不能小于当前时间");
            return;
        }


        // Join type 2 with uids "0" means the student list was never loaded successfully.
        if (homeworkInfo.getUserJoinType() == 2 && "0".equals(uids)) {
            showToastMessage("学生列表未加载完成");
            return;
        }

        // The progress dialog stays up across the whole chain. Each failure branch, and
        // publishHomework, dismisses it.
        showProgressDialog();
        // 先保存作业信息
        ContextMgr.getService(ICourseHomeMgr.class).saveCourseHomeInfo(homeworkInfo, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String result) {
                if (code != 0) {
                    dismissProgressDialog();
                    showToastMessage("发布失败啦！" + result);
                } else if (homeworkInfo.getUserJoinType() == 2) {
                    // 先提交选中的学生，再发布
                    ContextMgr.getService(ICourseHomeMgr.class).addStudentsToCourseHome(uids, homeworkInfo.getTestId(), new CommonCallBack<String>() {
                        @Override
                        public void onResult(int code, String info) {
                            if (code != 0) {
                                dismissProgressDialog();
                                showToastMessage("发布失败啦！" + info);
                            } else {
                                publishHomework();
                            }
                        }
                    });
                } else {
                    // 发布作业到课堂
                    publishHomework();
                }
            }
        });


    }

    /**
     * Final step of the chain. On success it finishes the activity and posts HomeworkPublishEvent
     * to event-bus subscribers; on failure the form stays open, so publishing can be retried.
     */
    private void publishHomework() {

        ContextMgr.getService(ICourseHomeMgr.class).publishCourseHome(homeworkInfo, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String result) {
                dismissProgressDialog();
                if (code == 0) {
                    finish();
                    showToastMessage("发布成功");
                    EventBusUtils.post(new HomeworkPublishEvent());
                } else {
                    showToastMessage("发布失败！" + result);
                }
            }
        });
    }

    /**
     * Type 0 edits the begin time and any other value edits the end time. The current value seeds
     * the picker, and the callback ignores its code.
     */
    private void selectDateTime(final TextView view, final int type) {
        CalendarDialog.showSelectDateTime(this, type == 0 ? homeworkInfo.getBeginTime() : homeworkInfo.getEndTime(), new CommonCallBack<Long>() {
            @Override
            public void onResult(int code, Long result) {
                if (type == 0) {
                    homeworkInfo.setBeginTime(result);
                } else {
                    homeworkInfo.setEndTime(result);
                }
                view.setText(com.up366.logic.common.utils.TimeUtils.getTimeStringByMill(result, "yyyy-MM-dd  HH:mm"));
            }
        });
    }

    private void hideSoftInput() {
        // Guards the view before its window token is read.
        if (hwinfoTitle != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(hwinfoTitle.getWindowToken(), 0); // 隐藏键盘
        }

    }

}
