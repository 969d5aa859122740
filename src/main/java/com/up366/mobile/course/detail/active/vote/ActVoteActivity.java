/*
 * Shows one vote activity of a course and lets a student cast a vote. onCreate quits when offline.
 * Otherwise it injects views and fetches the vote info from the web. initViewData then fills the
 * header, builds check boxes through initVoteOptions when voting is allowed, and loads the
 * per-option tallies through initVoteResult. Checked option ids gather in optionIdList, which
 * submitVote sends. A successful submit posts an UploadVoteEvent with status 7, which this
 * activity receives itself in onEventMainThread and answers by reloading the tallies. Pulling down
 * refetches the info and rebuilds the screen once the pull animation completes.
 */
package com.up366.mobile.course.detail.active.vote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.event_bus.UploadVoteEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.db.vote.ActVoteInfo;
import com.up366.logic.course.db.vote.ActVoteResult;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.course.detail.active.vote.votepeople.ActVotePeopleActivity;
import com.up366.mobile.course.detail.addimg.activity.PreviewImgActivity;
import com.up366.mobile.course.detail.urged.UrgedActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.is_act_vote_main)
public class ActVoteActivity extends BaseFragmentActivity {
    //下拉刷新
    @ViewInject(R.id.is_act_vote_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Read from the "fromType" extra, default 1, and compared with 1 only in
     * initVoteResultViewData.
     */
    private int fromType = 1;//活动来源
    /**
     * Read from the "courseId" extra, default 1, and passed on to UrgedActivity.
     */
    private int courseId = 1;//课程id
    /**
     * Obtained from ContextMgr in initData; every web request on this screen goes through it.
     */
    private IActivityMgr activityMgr;

    //更新数据
    @ViewInject(R.id.act_vote_main)
    private LinearLayout voteMain;
    @ViewInject(R.id.is_course_act_vote_result_ll)
    private LinearLayout llVoteResult;
    @ViewInject(R.id.act_vote_result_ll)
    private LinearLayout llVoteResultItem;
    @ViewInject(R.id.act_title_tv)
    private TextView courseTitle;
    @ViewInject(R.id.act_vote_item_title)
    private TextView title;
    @ViewInject(R.id.act_vote_item_content_desc)
    private TextView content;
    @ViewInject(R.id.act_vote_head_img)
    private ImageView ivHeadImage;

    /**
     * The default picture serves both as the loading placeholder and as the failure image for the
     * header picture.
     */
    private BitmapDisplayConfig displayConfig;
    @ViewInject(R.id.act_vote_item_endtime)
    private TextView endTime;
    @ViewInject(R.id.act_vote_item_vote_rate)
    private TextView voteRate;
    @ViewInject(R.id.act_vote_type)
    private TextView voteType;
    @ViewInject(R.id.act_vote_option_ll)
    private LinearLayout llVoteOption;
    @ViewInject(R.id.act_vote_vote_btn)
    private View voteBtn;

    //活动id
    private String activityId;
    //课程名称
    private String courseName;
    /**
     * Set to optionIdList.size() after every check box change and compared with largeNum to cap a
     * multiple vote.
     */
    private int currentCheckedNum = 0;
    /**
     * Holds the most options a multiple vote allows; initViewData replaces it with the server's
     * select number.
     */
    private int largeNum = 1;
    /**
     * Holds the ids of the currently checked options, in the order they were checked; submitVote
     * sends this list.
     */
    private List<String> optionIdList;
    /**
     * Holds the latest vote info from the server; it is null until the first fetch succeeds, and
     * every view-building method below reads it.
     */
    private ActVoteInfo actVoteInfo;
    /**
     * Read from the "activityStatus" extra, default 0; only the value 1 tells UrgedActivity that
     * the activity has not ended.
     */
    private int activityStatus;

    //=========================重载========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offline, the activity closes before injection, EventBus registration or any fetch, so
        // nothing else in this method runs.
        if (!NetworkStatus.isConnected()) {
            showToastMessage("请先连接网络！");
            finish();
        } else {
            ViewUtils.inject(this);
            // Registration lets onEventMainThread receive the UploadVoteEvent that submitVote
            // posts.
            EventBusUtils.register(this);
            displayConfig = new BitmapDisplayConfig();
            Drawable drawble = BitmapMgr.getDrawable(R.drawable.default_picture);
            displayConfig.setLoadingDrawable(drawble);
            displayConfig.setLoadFailedDrawable(drawble);

            // The dialog stays up until a fetch callback dismisses it, and the main area stays
            // hidden until initViewData shows it.
            showProgressDialog();
            voteMain.setVisibility(View.GONE);
            // The refresh callback only runs on a later pull, and by then initData has set
            // activityMgr.
            initRefreshView();
            initData();
        }
    }

    //=====================初始化数据=====================
    private void initRefreshView() {
        // A pull refetches the vote info. On success the new info is stored at once, but the views
        // are rebuilt only in the completion listener, after the pull-down animation ends. On
        // failure the old info and views stay.
        RefreshViewUtil.initRefreshView(this.getClass().getSimpleName(), pullRefreshLayout, null, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                activityMgr.getActVoteInfoFromWeb(activityId, new IActivityMgr.actVoteInfoResult() {
                    @Override
                    public void onResult(int code, String info, ActVoteInfo actVote) {
                        dismissProgressDialog();
                        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
                        if (code == 0) {
                            actVoteInfo = actVote;
                            pullRefreshLayout.setOnCompleteListener(new PullRefreshLayout.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    initViewData();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // activityId keys every request here and is passed on to the voter list and urging
        // screens.
        activityId = intent.getStringExtra("activityId");
        courseName = intent.getStringExtra("courseName");
        activityStatus = intent.getIntExtra("activityStatus", 0);
        courseTitle.setText(courseName);
        fromType = intent.getIntExtra("fromType", 1);
        courseId = intent.getIntExtra("courseId", 1);
        optionIdList = new ArrayList<>();
        optionIdList.removeAll(optionIdList);

        activityMgr = ContextMgr.getService(IActivityMgr.class);
        // On code 0 the info is stored and the whole screen is built; any other code leaves the
        // main area hidden and only dismisses the dialog.
        activityMgr.getActVoteInfoFromWeb(activityId, new IActivityMgr.actVoteInfoResult() {
            @Override
            public void onResult(int code, String info, ActVoteInfo actVote) {
                dismissProgressDialog();
                if (code == 0) {
                    actVoteInfo = actVote;
                    initViewData();
                }
            }
        });
    }

    /**
     * Runs after every successful info fetch; it rebuilds the options and refetches the tallies
     * each time.
     */
    private void initViewData() {
        visible(voteMain);
        // Full-width spaces in front indent the title text.
        title.setText("　　  " + actVoteInfo.getActivityTitle());
        content.setText(actVoteInfo.getContent());
        if (!StringUtils.isEmptyOrNull(actVoteInfo.getVotePictureUrl())) {
            visible(ivHeadImage);
            BitmapMgr.display(ivHeadImage, actVoteInfo.getVotePictureUrl(), displayConfig);
        }//显示图片
        endTime.setText("截止时间：" + TimeUtils.getTimeStringByMill(actVoteInfo.getEndTime(), "yyyy-MM-dd HH:mm"));
        // Shows joined over total; for example, 12 joined of 30 reads "12/30".
        voteRate.setText(actVoteInfo.getJoinedCount() + "/" + actVoteInfo.getTotalCount());
        largeNum = actVoteInfo.getSelectNum();
        // An isSingle value of 1 labels the vote 单选 and any other value 多选; the same flag selects
        // single-choice behaviour in initVoteOptions.
        voteType.setText(actVoteInfo.getIsSingle() == 1 ? "单选" : "多选");
        // A student who has not voted picks options while the vote is running.
        if (!UserInfo.isTeacher() && actVoteInfo.getStatus() == 1 && TimeUtils.getJudgeTime(actVoteInfo.getEndTime()) > 0) {
            initVoteOptions();
        } else {
            // When the check fails, the options and the vote button are hidden and only the
            // results show.
            gone(llVoteOption, voteBtn);
        }
        llVoteResult.setVisibility(View.VISIBLE);
        // The tallies are fetched whether or not voting is allowed.
        initVoteResult();
    }

    /**
     * One check box per option: a single vote keeps one checked, a multiple vote at most largeNum.
     */
    private void initVoteOptions() {
        // Clearing the views, the ids and the count first means a rebuild after a refresh starts
        // with nothing checked.
        llVoteOption.removeAllViews();
        optionIdList.clear();
        currentCheckedNum = 0;
        for (final ActVoteInfo.Option option : actVoteInfo.getOptions()) {
            CheckBox box = new CheckBox(this);
            box.setText(option.getDesc());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Unchecking removes the id; List.remove(Object) does nothing when the id is
                    // absent.
                    if (!checked) {
                        optionIdList.remove(option.getId());
                    } else if (actVoteInfo.getIsSingle() == 1) {
                        for (int i = 0; i < llVoteOption.getChildCount(); i++) {
                            if (llVoteOption.getChildAt(i) != button) {
                                ((CheckBox) llVoteOption.getChildAt(i)).setChecked(false);
                            }
                        }
                        optionIdList.add(option.getId());
                    } else if (currentCheckedNum >= largeNum) {
                        button.setChecked(false);
                        showToastMessage("最多选择" + largeNum + "项");
                    } else {
                        optionIdList.add(option.getId());
                    }
                    // Runs on every path, including the nested uncheck calls, so the count always
                    // equals the list size.
                    currentCheckedNum = optionIdList.size();
                }
            });
            llVoteOption.addView(box);
        }
        visible(llVoteOption, voteBtn);
    }

    private void submitVote() {
        // An empty selection stops here with a prompt, and no request or dialog is started.
        if (optionIdList.isEmpty()) {
            showToastMessage("请选择投票选项");
            return;
        }
        showProgressDialog();
        activityMgr.submitActVoteResultToWeb(activityId, optionIdList, new IActivityMgr.actVoteVoteResult() {
            @Override
            public void onResult(int code, String info) {
                dismissProgressDialog();
                // On success the options and button are hidden, and the local info is marked
                // status 2 with one more joined voter, so the next results render shows the higher
                // count. The status-7 event then triggers a tally reload here, and
                // UpdateCourseStatics goes to any other subscriber. On failure the selection stays
                // so the user can submit again.
                if (code == 0) {
                    gone(llVoteOption, voteBtn);
                    actVoteInfo.setStatus(2);
                    actVoteInfo.setJoinedCount(actVoteInfo.getJoinedCount() + 1);
                    EventBusUtils.post(new UploadVoteEvent(7));
                    EventBusUtils.post(new UpdateCourseStatics());
                } else {
                    showToastMessage("投票失败：" + info);
                }
            }
        });
    }

    private void initVoteResult() {
        activityMgr.getActVoteResultFromWeb(activityId, new IActivityMgr.actVoteResult() {
            @Override
            public void onResult(int code, String info, List<ActVoteResult> voteResults) {
                // Dismisses the progress dialog again; on a non-zero code the previous result rows
                // stay as they were.
                dismissProgressDialog();
                if (code == 0) {
                    initVoteResultViewData(voteResults);
                }
            }
        });
    }

    private void initVoteResultViewData(List<ActVoteResult> voteResults) {
        // The result rows are rebuilt from scratch on each call.
        llVoteResultItem.removeAllViews();
        int joinedCount = actVoteInfo.getJoinedCount();
        if (fromType == 1 && actVoteInfo.getStatus() == 2) {
            joinedCount += 1;
        }

        // The rate text is rewritten from actVoteInfo, so after a successful submit the locally
        // raised joined count appears.
        voteRate.setText(actVoteInfo.getJoinedCount() + "/" + actVoteInfo.getTotalCount());
        if (voteResults != null) {
            int length = voteResults.size();
            // The sum of all option tickets becomes each bar's maximum. For example, tickets 3, 1
            // and 0 give a total of 4 and bars at 3/4, 1/4 and 0/4.
            int totalTicket = 0;
            for (int i = 0; i < length; i++) {
                ActVoteResult actVoteResult = voteResults.get(i);
                totalTicket += actVoteResult.getValue();
            }
            for (int i = 0; i < length; i++) {
                final ActVoteResult actVoteResult = voteResults.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.is_act_vote_list_result_item, null);
                //---progress 进度条
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.act_vote_result_item_pb);
                TextView tvName = (TextView) view.findViewById(R.id.act_vote_result_item_tv_name);
                int color = R.drawable.iscc_progress_vote_item_color_1;
                // Colours cycle through four drawables by row index: rows 0 and 4 use colour 1,
                // row 5 uses colour 2, and so on.
                switch (i % 4) {
                    case 0:
                        break;
                    case 1:
                        color = R.drawable.iscc_progress_vote_item_color_2;
                        break;
                    case 2:
                        color = R.drawable.iscc_progress_vote_item_color_3;
                        break;
                    case 3:
                        color = R.drawable.iscc_progress_vote_item_color_4;
                        break;
                    default:
                        break;
                }
                // The getDrawable overload that takes a theme exists from API 21, hence the split.
                if (Build.VERSION.SDK_INT > 20) {//Android 5.0 SDK=21
                    pb.setProgressDrawable(getResources().getDrawable(color, getTheme()));
                } else {
                    pb.setProgressDrawable(getResources().getDrawable(color));
                }
                //---TextView 显示投票数
                TextView tvNum = (TextView) view.findViewById(R.id.act_vote_result_item_tv_ticket);
                //---
                pb.setMax(totalTicket);
                pb.setProgress(actVoteResult.getValue());
                tvName.setText(actVoteResult.getName());
                tvNum.setText(actVoteResult.getValue() + "票");
                // Tapping a row opens the voter list for that option; the bundle keys match those
                // that ActVotePeopleActivity reads.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", activityId);
                        bundle.putString("optionId", actVoteResult.getId());
                        bundle.putString("courseName", courseName);
                        JumperUtils.JumpTo(ActVoteActivity.this, ActVotePeopleActivity.class, bundle);
                    }
                });
                llVoteResultItem.addView(view);
            }
        }
    }

    private String getJoinedVoters() {
        int joinedCount = actVoteInfo.getJoinedCount();
        return joinedCount + "";
    }

    //=========================系统方法========================
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    //=========================事件监听========================
    @OnClick({R.id.title_back, R.id.is_course_act_vote_look_person, R.id.act_vote_head_img, R.id.act_vote_vote_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.is_course_act_vote_look_person:
                // The urging screen gets hasEnd false only when activityStatus is 1; the default 0
                // counts as ended.
                Bundle bundle = new Bundle();
                bundle.putString("activityId", activityId);
                // activityName is taken straight from this activity's own intent, not from the
                // fetched info.
                bundle.putString("activityName", getIntent().getStringExtra("activityName"));
                bundle.putString("courseName", courseName);
                bundle.putInt("from", 2);
                bundle.putInt("courseId", courseId);
                if (activityStatus == 1){//进行中
                    bundle.putBoolean("hasEnd", false);
                }else {//已结束
                    bundle.putBoolean("hasEnd", true);
                }
                JumperUtils.JumpTo(this, UrgedActivity.class, bundle);
                break;
            case R.id.act_vote_vote_btn:
                submitVote();
                break;
            case R.id.act_vote_head_img:
                // The single header picture is wrapped in a one-item list; ArrayList implements
                // Serializable, so the cast holds.
                List<String> imgList = new ArrayList<>();
                imgList.add(actVoteInfo.getVotePictureUrl());
                bundle = new Bundle();
                bundle.putSerializable("imgUrlList", (Serializable) imgList);
                bundle.putString("name", "投票内容");
                JumperUtils.JumpTo(this, PreviewImgActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    //=========================EventBus==========================
    public void onEventMainThread(UploadVoteEvent e){
        // Status 7 is what submitVote posts on success; it reveals the result block and refetches
        // the tallies. Any other status shows a prompt to upload again.
        if (e.getStatus() == 7){
            llVoteResult.setVisibility(View.VISIBLE);
            initVoteResult();
        }else{
            showToastMessage("投票未上传，请重新上传");
        }
    }


}
