/*
 * Adapts a list of Homework records to a RecyclerView with three row kinds: an empty-list
 * placeholder, date headers and homework rows. setDatas groups the input under synthetic header
 * items whose id is "TIME" and whose name holds the date label. It then stamps every item with a
 * view type, which onCreateViewHolder, getViewHolder and viewBindData all switch on. The tab type
 * set through setType decides which date does the grouping, the header title, which text lines
 * show and which action buttons appear; button clicks are delegated to HwButtonHelper. Download
 * events update matching rows in place.
 */
package com.up366.mobile.course.detail.homework.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.homework.CourseHwMainFragment;

import java.util.ArrayList;
import java.util.List;

public class HwListAdpter extends RecyclerCommonAdpter<Homework> {

    /**
     * View type of date header rows; 1 is a homework row and 3 the empty placeholder.
     */
    public static final int TYPE_TIME = 4;
    public HwButtonHelper helper;
    /**
     * Read by getSortList during setDatas and on every bind, so it must be set before data is
     * loaded for the grouping to match the tab.
     */
    private int type = 0;    //区分不同tab的listview标志


    public HwListAdpter(Context context) {
        super(context, R.layout.is_course_hw_list_item);
        helper = new HwButtonHelper(context);

        // Inflated for view type 3 in place of the item layout.
        noDataLayoutId = R.layout.void_homwork_list_layout;
    }

    /**
     * Always hands the parent a new list built here rather than the caller's list.
     */
    @Override
    public void setDatas(List<Homework> datas) {
        List<Homework> homeworks = new ArrayList<>();
        // A single placeholder item of type 3 keeps the no-data layout on screen instead of an
        // empty list.
        if(datas == null || datas.size() == 0){
            Homework noData = new Homework();
            noData.setViewType(3);
            homeworks.add(noData);
            super.setDatas(homeworks);
        }else {
            List<Homework> list = getSortList(datas);
            for(Homework data : list){
                // Headers are recognised only by the "TIME" id that getSortList gives them.
                if ("TIME".equals(data.getHomeworkId())) {
                    data.setViewType(TYPE_TIME);
                }else{
                    data.setViewType(1);
                }
            }
            homeworks.addAll(list);
            super.setDatas(homeworks);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType){
            case 3:
                view = inflater.inflate(noDataLayoutId,parent,false);
                break;
            case TYPE_TIME:
                view = inflater.inflate(R.layout.is_course_hw_list_item_time,parent,false);
                break;
            default:
                view = inflater.inflate(layoutId,parent,false);
                break;
        }
        return getViewHolder(view,viewType);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view,int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 3:
                holder = new BaseViewHolder(view);
                break;
            case TYPE_TIME:
                holder = new TimeHolder(view);
                break;
            default:
                holder = new ViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Types come from the values stamped in setDatas, so items must pass through it before
        // being shown.
        return datas.get(position).getViewType();
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder baseHolder, Homework data, int position) {
        switch (data.getViewType()) {
            case 1:
                ViewHolder holder = (ViewHolder) baseHolder;
                Homework homework = datas.get(position);
                holder.homeworkInfo = homework;
                showTextView(holder);
                initBtnStatus(holder, homework);
                break;
            case 3:
                break;
            case TYPE_TIME:
                TimeHolder timeHolder = (TimeHolder) baseHolder;
                Homework hTimeItem = datas.get(position);
                // The header title names which date the group uses, matching the field getAddTime
                // chose for the same tab; other tab types set no title.
                switch (type) {
                    case CourseHwMainFragment.HW_TYPE_NO_PUBLISH:
                        timeHolder.timeTitle.setText("创建日期");
                        break;
                    case CourseHwMainFragment.HW_TYPE_PUBLISHED:
                        timeHolder.timeTitle.setText("发布日期");
                        break;
                    case CourseHwMainFragment.HW_TYPE_HAS_FINISHED:
                        timeHolder.timeTitle.setText("结束日期");
                        break;
                }
                // The header's name field carries the formatted date label set by getSortList.
                timeHolder.listtime.setText(hTimeItem.getHomeworkName());
                break;
        }
    }


    /**
     * Header row holding the group title and the date label.
     */
    class TimeHolder extends BaseViewHolder {
        @ViewInject(R.id.act_list_item_time_btn)
        TextView timeTitle;
        @ViewInject(R.id.is_chw_img_icon)
        ImageView imgicon;
        @ViewInject(R.id.is_chw_list_time)
        TextView listtime;


        public TimeHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends BaseViewHolder {


        @ViewInject(R.id.is_chw_tv_name)
        TextView tvname;
        @ViewInject(R.id.is_hw_starttime)
        TextView hwStarttime;
        @ViewInject(R.id.is_hw_endtime)
        TextView hwEndtime;
        @ViewInject(R.id.is_hw_durtion)
        TextView hwDurtion;
        @ViewInject(R.id.is_join_user)
        TextView joinUser;
        @ViewInject(R.id.list_item_publish)
        View publishBtn;
        @ViewInject(R.id.list_item_canclepublish)
        View canclePublicBtn;
        @ViewInject(R.id.list_item_finish)
        View finishBtn;
        @ViewInject(R.id.list_item_preview)
        View previewBtn;
        @ViewInject(R.id.list_item_report)
        View reportBtn;
        @ViewInject(R.id.list_item_publish_grade)
        View publishGradeBtn;
        @ViewInject(R.id.has_publish_grade)
        View publishGradeView;      // 已发布成绩标志

        /**
         * Set in viewBindData before showTextView and initBtnStatus read it.
         */
        Homework homeworkInfo;

        public ViewHolder(View itemView) {

            super(itemView);
        }
    }

    private void showTextView(ViewHolder holder){
        holder.tvname.setText(holder.homeworkInfo.getHomeworkName());
        holder.hwStarttime.setText("开始时间: " + getEndTime(
                holder.homeworkInfo.getBeginTime()));
        holder.hwEndtime.setText("结束时间: " + getEndTime(
                holder.homeworkInfo.getEndTime()));
        // A duration of 0 is shown as no limit.
        holder.hwDurtion.setText("时长（分钟）：" +
                (holder.homeworkInfo.getDuration() == 0 ? "无限制" : holder.homeworkInfo.getDuration()));
        // Shows finished/joined, e.g. 12/30人 with 12 in blue.
        holder.joinUser.setText(Html.fromHtml("参加学员: " + "<font color=\"#225499\">" + holder.homeworkInfo.getCountFinished() + "</font>" + "/" + holder.homeworkInfo.getJoinNum() + "人"));
        //UI关联
        switch (type) {
            case CourseHwMainFragment.HW_TYPE_NO_PUBLISH:
                ViewUtil.gone(holder.joinUser);
                break;
            case CourseHwMainFragment.HW_TYPE_PUBLISHED:
                ViewUtil.gone(holder.hwStarttime);
                break;
            // Student tabs replace the participant line with download or answer status.
            case 0:
            case 4:
                holder.joinUser.setText(getStudentState(holder.homeworkInfo));
                break;
            case CourseHwMainFragment.HW_TYPE_HAS_FINISHED:
                ViewUtil.gone(holder.hwStarttime, holder.hwEndtime);
                // The published-grade badge is set in both directions because holders are reused
                // across items.
                if (holder.homeworkInfo.hasPublishGrade()) {
                    holder.publishGradeView.setVisibility(View.VISIBLE);
                } else {
                    holder.publishGradeView.setVisibility(View.GONE);
                }
                break;
        }
    }


    private void initBtnStatus(ViewHolder holder, Homework homework) {
        //根据页签设置item上的按钮状态
        //1,按钮全部隐藏
        ViewUtil.gone(holder.canclePublicBtn, holder.finishBtn, holder.publishBtn, holder.publishGradeBtn, holder.reportBtn);
        // previewBtn is left out of the reset above and is hidden only for types 0 and 4.
        switch (type) {
            case 0://学生的作业
            case 4:
                ViewUtil.gone(holder.previewBtn);
                break;
            case CourseHwMainFragment.HW_TYPE_NO_PUBLISH://未发布
                ViewUtil.visible(holder.publishBtn);
                break;
            case CourseHwMainFragment.HW_TYPE_PUBLISHED://已发布
                ViewUtil.visible(holder.finishBtn);
                break;
            case CourseHwMainFragment.HW_TYPE_HAS_FINISHED://已结束
                if (!holder.homeworkInfo.hasPublishGrade()) { //没发布 显示
                    ViewUtil.visible(holder.publishGradeBtn);
                } else { //发布之后 不显示
                    ViewUtil.gone(holder.publishGradeBtn);
                }
                break;
        }

        // Listeners are reattached after visibility is settled and bound to this row's homework.
        helper.hanleBtn(holder, homework);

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

    /**
     * Indexed directly by Homework.getStatus(), so the status must lie between 0 and 7.
     */
    private static final String[] STUDENT_STATUS = {"未开始", "作答中", "已提交", "已批改", "未作答", "提交失败", "提交中", "已提交"};

    /**
     * A student's row: the download state, then the homework status once the paper is on the device.
     */
    private String getStudentState(Homework homework) {
        // Until the download succeeds, the row shows the download stage, e.g. STAT_DOWN_ING at 45
        // gives "下载中 45%"; any unlisted state falls to the tap-to-download text.
        switch (homework.getDownstate()) {
            case DownloadInfo.STAT_SUCCESS:
                String state = STUDENT_STATUS[homework.getStatus()];
                // The score is appended only to marked homework whose score may be shown, e.g. a
                // score of 85 gives the state text followed by " 85分".
                return homework.getStatus() == Homework.HAS_MARK && homework.canShowScore()
                        ? state + " " + homework.getScore() + "分" : state;
            case DownloadInfo.STAT_WAIT:
                return "等待下载";
            case DownloadInfo.STAT_DOWN_ING:
                return "下载中 " + homework.getDownPercent() + "%";
            case DownloadInfo.STAT_UNZIP_ING:
                return "解压中";
            case DownloadInfo.STAT_FAILED:
                return "下载失败，点击重试";
            default:
                return "点击下载";
        }
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Walks the input once and inserts a header before each item whose date label differs from the
     * previous item's label. Grouping is by consecutive run only: labels A, A, B give header A,
     * h1, h2, header B, h3, while A, B, A give three headers. Input order is kept, so there is one
     * header per date only when the input is already ordered by that date.
     */
    private List<Homework> getSortList(List<Homework> homeworks){
        List<Homework> homeworkList = new ArrayList<>();
        if (homeworks == null || homeworks.size() == 0) {
            return homeworkList;
        }
        String homeTime = "";
        for(Homework h : homeworks){
            String addTime = getAddTime(h);
            if(homeTime.equals(addTime)){
                homeworkList.add(h);
            }else{
                homeTime = addTime;
                Homework home = new Homework();
                home.setHomeworkName(addTime);
                home.setHomeworkId("TIME");
                homeworkList.add(home);
                homeworkList.add(h);
            }
        }
        return homeworkList;
    }

    /**
     * Unpublished and unknown tabs group by creation time, published by publish time and finished
     * by end time; the MM月dd日 pattern has no year, so the same day in different years shares a
     * label.
     */
    private String getAddTime(Homework homework) {
        String timeStringByMill;
        switch (type) {
            case CourseHwMainFragment.HW_TYPE_NO_PUBLISH:
                timeStringByMill = TimeUtils.getTimeStringByMill(homework.getCreateTime(), "MM月dd日");
                break;
            case CourseHwMainFragment.HW_TYPE_PUBLISHED:
                timeStringByMill = TimeUtils.getTimeStringByMill(homework.getPublishTime(), "MM月dd日");
                break;
            case CourseHwMainFragment.HW_TYPE_HAS_FINISHED:
                timeStringByMill = TimeUtils.getTimeStringByMill(homework.getEndTime(), "MM月dd日");
                break;
            default:
                timeStringByMill = TimeUtils.getTimeStringByMill(homework.getCreateTime(), "MM月dd日");
                break;
        }
        return timeStringByMill;
    }

    /**
     * Has no direct callers in this code; the name follows the event-bus convention for delivery
     * on the main thread, where views may be touched.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEvent e) {
        // Only downloads of type 7 are applied to homework rows; all other download events are
        // ignored.
        if (e.getDownloadInfo().getDowntype() == 7) {
            DownloadInfo info = e.getDownloadInfo();
            for (int i = 0; i < datas.size(); i++) {
                Homework hw = datas.get(i);
                // The download key is matched against the homework id; the first match is updated
                // and the loop stops, so only that row is rebound through notifyItemChanged, which
                // refreshes its text through getStudentState.
                if (info.getKey().equals(hw.getHomeworkId())) {
                    hw.setDownstate(info.getState());
                    hw.setDownPercent(info.getDownPercent());
                    hw.setUnzipPercent(info.getCompressPercent());
                    hw.setFileSize(info.getTotal());
                    hw.setDownFileSize(info.getCurrent());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
