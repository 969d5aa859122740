/*
 * Wires the action buttons of one homework row to their operations. Publishing opens the detail
 * screen. Cancel-publish, finish and publish-grade call the course homework service. Preview
 * fetches paper data and then opens the exercise screen. Each service call except the preview
 * fetch shows a progress dialog, dismisses it in the asynchronous callback and treats result 0 as
 * success. On success the change is copied into the local Homework where needed, saved through
 * updateHomework, and announced with an HwsUpdateEvent so subscribers learn the list changed.
 */
package com.up366.mobile.course.detail.homework.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.HwsUpdateEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.BaseButtonHelper;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.course.logic.detail.homework.HomeworkInfo;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.course.logic.detail.hwpreview.UrlHwPreviewData;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.course.detail.homework.HomeworkDetailActivity;
import com.up366.mobile.homework.exercise.DetailMainActivity;

public class HwButtonHelper extends BaseButtonHelper {

    /**
     * Used by publishHomework and previewHomework to build and start intents; the per-button
     * handlers take the clicked view's own context for dialogs instead.
     */
    private final Context context;
    public HwButtonHelper(final Context context) {
        this.context = context;
    }


    /**
     * Called on every bind, so each listener replaces the one set for the holder's previous item
     * and closes over the current homework; a recycled row therefore acts on the homework it now
     * shows.
     */
    public void hanleBtn(final HwListAdpter.ViewHolder holder, final Homework homework) {
        holder.publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishHomework(homework);
            }
        });
        holder.canclePublicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog(holder.canclePublicBtn.getContext());
                ContextMgr.getService(ICourseHomeMgr.class).canclePublishCourseHome(homework.getHomeworkId(), new CommonCallBack<String>(){
                    @Override
                    public void onResult(int result, String info) {
                        dismissProgressDialog();
                        if (result == 0) {
                            ToastUtils.showToastMessage("执行成功！");
                            // Only subscribers are told the list changed; unlike the grade and
                            // finish paths, no local Homework field is updated or saved here.
                            EventBusUtils.post(new HwsUpdateEvent(-1,result,info));
                        } else {
                            ToastUtils.showToastMessage("执行失败！" + info);
                        }
                    }
                });

            }
        });
        holder.finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Students still missing: e.g. 30 joined and 25 finished gives 5, so the dialog
                // asks whether to end early; 0 or less keeps the all-submitted message.
                int num = homework.getJoinNum()-homework.getCountFinished();
                String msgText="全员已提交<br/>本次测验顺利完成";
                if (num>0) {
                    msgText="还有"+num+"人未提交<br/>是否提前结束本次测验？";
                }
                // Html.fromHtml turns the <br/> into a line break; the cast requires the button to
                // sit in an Activity context.
                CuDialog.showDialog((Activity) holder.finishBtn.getContext(), "结束测验",  Html.fromHtml(msgText), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int result) {
                        closeHomework(holder.finishBtn.getContext(), homework);
                    }
                });
            }
        });
        holder.previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewHomework(homework);
            }
        });
        holder.publishGradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog(holder.previewBtn.getContext());
                ContextMgr.getService(ICourseHomeMgr.class).publishCourseHomeGrade(homework.getCourseId() + "",
                        homework.getHomeworkId(), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int result, java.lang.String info) {
                        dismissProgressDialog();
                        if (result == 0) {
                            // The server change is copied into the local record and persisted
                            // before subscribers are notified, so a reload reads the new grade
                            // state.
                            homework.setPublishScore(1);
                            ContextMgr.getService(ICourseHomeMgr.class).updateHomework(homework);
                            EventBusUtils.post(new HwsUpdateEvent(-1,0,""));
                            ToastUtils.showToastMessage("发布成绩成功");
                        } else {
                            ToastUtils.showToastMessage("发布成绩失败！" + info);
                        }
                    }
                });
            }
        });

    }

    public void publishHomework(Homework homework) {
        Intent intent = new Intent(context, HomeworkDetailActivity.class);
        intent.putExtra("homeworkId", homework.getHomeworkId());
        context.startActivity(intent);
    }

    /**
     * The end time is set on the HomeworkInfo that gets saved, and only after a successful save is
     * it written to the Homework as a millisecond string, which the list's time formatting handles
     * through its no-colon branch.
     */
    private void closeHomework(final Context context, final Homework homework) {
        // 获取北京时间，给HomeworkInfo的EndTime赋值
        final long time = TimeUtils.getCurrentTimeNtpInMillis();
        final HomeworkInfo homeworkInfo = homework.getHomeworkInfo();
        homeworkInfo.setEndTime(time);
        showProgressDialog(context);
        ContextMgr.getService(ICourseHomeMgr.class).saveCourseHomeInfo(homeworkInfo,new CommonCallBack<String>(){
            @Override
            public void onResult(int result,String info) {
                dismissProgressDialog();
                if(result == 0){
                    homework.setEndTime(""+time);
                    ContextMgr.getService(ICourseHomeMgr.class).updateHomework(homework);
                    EventBusUtils.post(new HwsUpdateEvent(-1,0,""));
                    ToastUtils.showToastMessage("操作成功");
                }else{
                    ToastUtils.showToastMessage("操作失败！失败原因："+info);
                }
            }
        });
    }

    public void previewHomework(final Homework homework) {
        // Asynchronous; on failure only a toast is shown and no screen opens.
        ContextMgr.getService(ICourseHomeMgr.class).findPaperData(homework, new CommonCallBack<UrlHwPreviewData>() {
            @Override
            public void onResult(int result, String info, final UrlHwPreviewData previewData) {
                if (result != 0) {
                    ToastUtils.showToastMessage("预览失败，" + info);
                } else {
                        Intent intent = new Intent(context,DetailMainActivity.class);
                        intent.putExtra("previewData", previewData);
                        intent.putExtra("from", 20);
                        int duration = homework.getDuration();
                        // Duration is split as hours:minutes:00, e.g. 90 gives "1:30:00", while 0
                        // gives "无限制".
                        intent.putExtra("time",duration == 0 ? "无限制" :(duration / 60) + ":" + (duration % 60) +":00");
                        intent.putExtra("homeworkname",homework.getHomeworkName());
                        context.startActivity(intent);
                }
            }
        });


    }



    private String getEndTime(String endTime) {
        if (StringUtils.isEmptyOrNull(endTime)) {
            return "";
        } else {
            if (endTime.contains(":")) {
                return TimeUtils.getDateStringToPatternStr(endTime, "yyyy/MM/dd HH:mm");
            } else {
                return TimeUtils.getTimeStringByMill(endTime, "yyyy/MM/dd HH:mm");
            }
        }
    }

}
