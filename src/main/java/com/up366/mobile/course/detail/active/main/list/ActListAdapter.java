/*
 * Turns a list of course activities into RecyclerView rows. setDatas replaces an empty list with a
 * single no-data row; otherwise it inserts a date header at each change of date and appends a
 * footer. Every row's view type (1 activity, 2 footer, 3 no data, 4 date header) is stored on the
 * CourseAct itself. getItemViewType, onCreateViewHolder, getViewHolder and viewBindData all switch
 * on that value. The dataType passed to the constructor decides which swipe buttons an activity
 * row offers. Those buttons open the edit or copy screens, or a confirmation dialog that calls
 * IActivityMgr.
 */
package com.up366.mobile.course.detail.active.main.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.ActVoteCreateEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.show.ActShowInfo;
import com.up366.logic.course.db.vote.ActVoteInfo;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.CalendarDialog;
import com.up366.mobile.common.ui.widget.ListItemDragLayout;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.course.detail.active.show.ActShowCreateActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteCreateActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ActListAdapter extends RecyclerCommonAdpter<CourseAct> {

    /**
     * Matches the case 4 branch in viewBindData, so header rows bind through TimeHolder.
     */
    public static final int TYPE_TIME = 4;
    /**
     * Passed in by the constructor: 0, 1 or 2 picks the swipe buttons in viewBindData.
     */
    private int dataType = 1;

    public ActListAdapter(Context context, int dataType) {
        super(context, R.layout.is_act_fragment_list_item);
        // Layout used by view type 3, the single row shown when there is no data.
        noDataLayoutId = R.layout.void_act_list_layout;
        this.dataType = dataType;
    }

    @Override
    public void setDatas(List<CourseAct> datas) {
        List<CourseAct> actList = new ArrayList<>();
        // Example: null or empty input gives [no-data(3)]. Activities a, b and c dated X, X and Y
        // give [header X, a, b, header Y, c, footer(2)], which is six rows.
        if (null == datas || 0 == datas.size()) {
            CourseAct noData = new CourseAct();
            noData.setViewType(3);
            actList.add(noData);
        } else {
            List<CourseAct> sortList = getSortList(datas);
            for (CourseAct data : sortList) {
                // Header rows are recognised by the "TIME" id that getSortList puts on them.
                if ("TIME".equals(data.getActivityId())) {
                    data.setViewType(TYPE_TIME);
                } else {
                    data.setViewType(1);
                }
            }
            actList.addAll(sortList);
            CourseAct footer = new CourseAct();
            footer.setViewType(2);
            actList.add(footer);
        }
        // The base class receives the expanded list, so positions in datas count headers and the
        // footer as well as activities.
        super.setDatas(actList);
    }

    // Inserts a date header item before each run of activities sharing the same date
    private List<CourseAct> getSortList(List<CourseAct> acts) {
        List<CourseAct> courseActs = new ArrayList<>();
        if (null == acts || 0 == acts.size()) {
            return acts;
        } else {
            String actTime = "";
            for (CourseAct a : acts) {
                String addTime = getAddTime(a);
                // Only neighbouring activities are grouped and the input order is kept. A date
                // that comes back after a different date gets a second header.
                if (actTime.equals(addTime)) {
                    courseActs.add(a);
                } else {
                    actTime = addTime;
                    CourseAct act = new CourseAct();
                    act.setActivityName(addTime);
                    act.setActivityId("TIME");
                    // The header copies the status of the first activity in its run, and
                    // viewBindData picks the header's label from that status.
                    act.setActivityStatus(a.getActivityStatus());
                    courseActs.add(act);
                    courseActs.add(a);
                }
            }
        }
        return courseActs;
    }

    private String getAddTime(CourseAct act) {
        long time = 0;
        // Status picks the timestamp: 0 uses creation time, 1 release time and 2 end time. Any
        // other status leaves the time at 0.
        switch (act.getActivityStatus()) {
            case 0:
                time = act.getCreateTime();
                break;
            case 1:
                time = act.getReleaseTime();
                break;
            case 2:
                time = act.getEndTime();
                break;
        }
        // The pattern holds only month and day, so the same day in different years yields the same
        // string and lands in one group.
        String timeStr = TimeUtils.getTimeStringByMill(time, "MM月dd日");
        return timeStr;
    }

    @Override
    public int getItemViewType(int position) {
        // The type was stamped onto each row in setDatas, so the row object alone decides its
        // layout and holder.
        CourseAct courseAct = datas.get(position);
        return courseAct.getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 2:
                // The footer view is also kept in the base class field mFooterView.
                view = inflater.inflate(footerLayoutId, parent, false);
                mFooterView = view;
                break;
            case 3:
                view = inflater.inflate(noDataLayoutId, parent, false);
                break;
            case TYPE_TIME: {
                view = inflater.inflate(R.layout.is_course_hw_list_item_time, parent, false);
                break;
            }
            // Covers type 1, the activity rows.
            default:
                view = inflater.inflate(layoutId, parent, false);
                break;
        }
        RecyclerView.ViewHolder holder = getViewHolder(view, viewType);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 2:
                holder = new BaseViewHolder<>(view);
                break;
            case 3:
                holder = new BaseViewHolder<>(view);
                break;
            case TYPE_TIME:
                holder = new TimeHolder(view);
                break;
            default:
                holder = new ViewNomalHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder holder_, CourseAct data, final int position) {
        switch (data.getViewType()) {

            case 1: {
                ViewNomalHolder nomalHolder = (ViewNomalHolder) holder_;
                final CourseAct act = datas.get(position);
                nomalHolder.act = act;
                // All five swipe buttons are hidden first, and the dataType branch shows only its
                // own set: 0 gives edit and delete, 1 gives end, 2 gives delete and copy. Upload
                // is never made visible here.
                ViewUtil.gone(nomalHolder.dragBtnEdit, nomalHolder.dragBtnUpload, nomalHolder.dragBtnCopy, nomalHolder.dragBtnDelete, nomalHolder.dragBtnOver);
                switch (dataType) {
                    case 0:
                        ViewUtil.visible(nomalHolder.dragBtnEdit, nomalHolder.dragBtnDelete);
                        ViewUtil.gone(nomalHolder.llJoinPeople);
                        break;
                    case 1:
                        ViewUtil.visible(nomalHolder.dragBtnOver);
                        break;
                    case 2:
                        ViewUtil.visible(nomalHolder.dragBtnDelete, nomalHolder.dragBtnCopy);
                        ViewUtil.gone(nomalHolder.tvDuoTime);
                        break;
                }
                nomalHolder.tvName.setText(act.getActivityName());
                nomalHolder.tvContent.setText(act.getDesc());
                // The end time is shown with the full year-to-minute pattern. It is hidden for
                // data type 2.
                nomalHolder.tvDuoTime.setText("结束时间：" + TimeUtils.getTimeStringByMill(act.getEndTime(), "yyyy/MM/dd HH:mm"));
                // Shows joined over total, with only the joined count coloured, e.g. 3 of 40
                // becomes "3/40人". MessageFormat groups large numbers, so 1234 becomes "1,234".
                nomalHolder.tvNumBi.setText(Html.fromHtml(MessageFormat.format("<font color=\"#225499\">{0}</font>/{1}人", act.getJoinedCount(), act.getTotalCount())));

                // Activity type 1 gets the show label and colours; any other type is styled as a
                // vote.
                if (act.getActivityType() == 1) {
                    nomalHolder.tvIcon.setText("展示");
                    nomalHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.orange_btn_bg));
                    nomalHolder.tvIcon.setBackgroundResource(R.drawable.act_show_title_btn_bg);
                } else {
                    nomalHolder.tvIcon.setText("投票");
                    nomalHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.green_btn_bg));
                    nomalHolder.tvIcon.setBackgroundResource(R.drawable.act_vote_title_btn_bg);
                }
                // Returning false leaves the long press unconsumed, so it can pass on to other
                // handlers.
                nomalHolder.llayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            break;
            case 4: {
                TimeHolder timeHolder = (TimeHolder) holder_;
                CourseAct aTimeItem = datas.get(position);
                String timeStr = "";
                // The label follows the status copied into the header in getSortList. Any status
                // other than 0, 1 or 2 leaves it empty.
                switch (aTimeItem.getActivityStatus()) {
                    case 0:
                        timeStr = "创建日期";
                        break;
                    case 1:
                        timeStr = "发布日期";
                        break;
                    case 2:
                        timeStr = "结束日期";
                        break;
                }
                timeHolder.listTimeBtn.setText(timeStr);
                // A header's activity name holds the formatted date produced by getAddTime.
                timeHolder.listtime.setText("" + aTimeItem.getActivityName());

            }
            break;
        }

    }


    /**
     * Holds an activity row's views. act is set on every bind, and the click handlers read the
     * current row's activity from it.
     */
    class ViewNomalHolder extends BaseViewHolder<CourseAct> {

        @ViewInject(R.id.act_item_icon_tv)
        TextView tvIcon;
        @ViewInject(R.id.act_item_title)
        TextView tvName;
        @ViewInject(R.id.act_item_content)
        TextView tvContent;
        @ViewInject(R.id.act_item_duo_time)
        TextView tvDuoTime;
        @ViewInject(R.id.act_item_numbi)
        TextView tvNumBi;

        @ViewInject(R.id.act_list_item_edit_tv)
        TextView dragBtnEdit;
        @ViewInject(R.id.act_list_item_upload_tv)
        TextView dragBtnUpload;
        @ViewInject(R.id.act_list_item_copy_tv)
        TextView dragBtnCopy;
        @ViewInject(R.id.act_list_item_delete_tv)
        TextView dragBtnDelete;
        @ViewInject(R.id.act_list_item_over_tv)
        TextView dragBtnOver;
        @ViewInject(R.id.act_join_people_ll)
        LinearLayout llJoinPeople;
        @ViewInject(R.id.act_list_item_dl)
        ListItemDragLayout dragLayout;
        @ViewInject(R.id.act_list_item_drag_ll)
        LinearLayout dragLL;
        @ViewInject(R.id.is_act_list_item)
        LinearLayout llayout;
        private long timeInMillis;

        CourseAct act;

        public ViewNomalHolder(View view) {
            super(view);
        }

        @OnClick({R.id.act_list_item_edit_tv, R.id.act_list_item_upload_tv, R.id.act_list_item_copy_tv, R.id.act_list_item_delete_tv, R.id.act_list_item_over_tv})
        private void onClick(View v) {
            switch (v.getId()) {
                // Edit and copy both open the creation screen with the activity id, passing type 2
                // for edit and 3 for copy. Activity type 1 opens the show screen and any other
                // type the vote screen.
                case R.id.act_list_item_edit_tv: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", act.getCourseId());
                    bundle.putString("activityId", act.getActivityId());
                    bundle.putInt("type", 2);
                    if (act.getActivityType() == 1) {
                        JumperUtils.JumpTo(context, ActShowCreateActivity.class, bundle);
                    } else {
                        JumperUtils.JumpTo(context, ActVoteCreateActivity.class, bundle);
                    }
                    break;
                }
                case R.id.act_list_item_copy_tv: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", act.getCourseId());
                    bundle.putString("activityId", act.getActivityId());
                    bundle.putInt("type", 3);
                    if (act.getActivityType() == 1) {
                        JumperUtils.JumpTo(context, ActShowCreateActivity.class, bundle);
                    } else {
                        JumperUtils.JumpTo(context, ActVoteCreateActivity.class, bundle);
                    }
                    break;
                }
                // Delete and end only open a confirmation dialog; the manager call runs in the
                // dialog callback.
                case R.id.act_list_item_delete_tv: {
                    showDeleteDialog(act);
                    break;
                }
                case R.id.act_list_item_over_tv:
                    showResolveDialog(act);
                    break;
            }
        }

        /**
         * The calendar opens at the activity's current end time, and the chosen time is submitted
         * as a time-change update. A show needs a numeric activity id, because Integer.valueOf
         * parses it and throws otherwise.
         */
        private void selectDateTime(final CourseAct act) {
            CalendarDialog.showSelectDateTime(context, act.getEndTime(), new CommonCallBack<Long>() {
                @Override
                public void onResult(int code, Long result) {
                    if (act.getActivityType() == 1) {
                        ActShowInfo showInfo = new ActShowInfo();
                        showInfo.setId(Integer.valueOf(act.getActivityId()));
                        showInfo.setEndTime(result);
                        ContextMgr.getService(IActivityMgr.class).submitCreateShowToWeb(showInfo, ActVoteCreateEvent.TYPE_TIME_CHANGE);
                    } else {
                        ActVoteInfo voteInfo = new ActVoteInfo();
                        voteInfo.setActivityId(act.getActivityId());
                        voteInfo.setEndTime(result);
                        ContextMgr.getService(IActivityMgr.class).submitCreateVoteToWeb(voteInfo, ActVoteCreateEvent.TYPE_TIME_CHANGE);
                    }
                }
            });
        }
    }

    /**
     * context must be an Activity, because it is cast for the dialog. Once confirmed, the whole
     * CourseAct goes to IActivityMgr for deletion.
     */
    private void showDeleteDialog(final CourseAct act) {
        CuDialog.showDialog((Activity) context,
                context.getResources().getString(R.string.act_list_item_delete), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code) {
                        ContextMgr.getService(IActivityMgr.class).setActDelete(act);
                    }
                });
    }

    private void showCopyDialog(final CourseAct act) {
        CuDialog.showDialog((Activity) context,
                context.getResources().getString(R.string.act_list_item_copy), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code) {
                        ContextMgr.getService(IActivityMgr.class).setActCopy(act.getActivityId());
                    }
                });
    }

    /**
     * Once confirmed, the whole CourseAct goes to IActivityMgr.setActOver.
     */
    private void showResolveDialog(final CourseAct act) {
        CuDialog.showDialog((Activity) context,
                context.getResources().getString(R.string.act_list_item_over), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code) {
                        ContextMgr.getService(IActivityMgr.class).setActOver(act);
                    }
                });
    }


    /**
     * Holds a date header's views. viewBindData sets listTimeBtn to the status label and listtime
     * to the date.
     */
    class TimeHolder extends BaseViewHolder {
        @ViewInject(R.id.is_chw_img_icon)
        ImageView imgicon;
        @ViewInject(R.id.is_chw_list_time)
        TextView listtime;
        @ViewInject(R.id.act_list_item_time_btn)
        TextView listTimeBtn;


        public TimeHolder(View view) {
            super(view);
        }
    }



}
