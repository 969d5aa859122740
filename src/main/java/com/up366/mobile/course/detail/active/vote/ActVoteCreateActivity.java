/*
 * Builds the form for creating a course vote, or for reopening an existing one (type other than
 * 1), whose data is fetched from the server and copied into the widgets. Options are a fixed first
 * EditText plus rows inflated into lladdSelectItem. Mode, privacy and maximum choices come from
 * SimpleSelectDialog answers, routed by selectType. Images live in the shared static
 * Bimp.tempSelectBitmap list, filled by the camera, the album screen or the loaded vote.
 * Submitting first uploads local images and counts their callbacks, then validates the form,
 * builds an ActVoteInfo and hands it to IActivityMgr; the result arrives as an ActVoteCreateEvent
 * that closes the screen on success.
 */
package com.up366.mobile.course.detail.active.vote;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.exception.NetException;
import com.up366.common.file.FileUplaodMgr;
import com.up366.common.file.FileUploadRequestFaceBack;
import com.up366.common.file.StorageObject;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.config.GbConfig;
import com.up366.logic.common.event_bus.ActVoteCreateEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.db.vote.ActVoteInfo;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.ui.widget.CalendarDialog;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.course.detail.addimg.activity.AlbumActivity;
import com.up366.mobile.course.detail.addimg.activity.GalleryActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;
import com.up366.mobile.course.detail.addimg.util.Res;
import com.up366.mobile.course.detail.question.publish.InviteOtherActivity;
import com.up366.mobile.mine.user.userinfo.alertgender.SimpleSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 两种情况，一种是创建投票，一种是进入已经创建的投票，此时会从服务器获取数据
 */
public class ActVoteCreateActivity extends BaseFragmentActivity implements SimpleSelectDialog.OnSimpleClickListener {
    /**
     * Request code for camera capture results in onActivityResult; the invite picker uses the
     * literal 2 instead.
     */
    private static final int TAKE_PICTURE = 1;
    private View parentView;
    @ViewInject(R.id.act_vote_create_gridview)
    private GridView gridview;
    @ViewInject(R.id.act_vote_create_title_tv)
    private TextView tvTitle;
    @ViewInject(R.id.act_vote_create_title_et)
    private EditText etTitle;
    @ViewInject(R.id.act_vote_create_content_et)
    private EditText etContent;
    @ViewInject(R.id.act_vote_create_select1_et)
    private EditText select1;
    @ViewInject(R.id.act_vote_add_select_new_ll)
    private LinearLayout lladdSelectItem;
    @ViewInject(R.id.act_vote_add_select_ll)
    private LinearLayout addSelete;
    @ViewInject(R.id.act_vote_mode_tv)
    private TextView voteMode;
    @ViewInject(R.id.act_vote_select_num_tv)
    private TextView selectNum;
    @ViewInject(R.id.act_vote_select_num)
    private TextView selectNumTitle;
    @ViewInject(R.id.act_vote_private)
    private TextView votePrivate;
    @ViewInject(R.id.act_vote_over_time_date_tv)
    private TextView voteOverDatetv;
    @ViewInject(R.id.act_vote_ower_tv)
    private TextView voteInviter;
    @ViewInject(R.id.act_vote_submit_btn)
    private Button btnSubmit;
    @ViewInject(R.id.act_vote_submit_publish_rl)
    private RelativeLayout rlPublish;
    @ViewInject(R.id.act_vote_publish_rb)
    private CheckBox votePublish;
    /**
     * Adapter of the image grid; it is re-bound to Bimp.tempSelectBitmap in onResume and again
     * when a loaded vote adds its picture.
     */
    private GridAdapter gvAdapter;

    /**
     * Vote loaded from the server when type is not 1; it stays null for a new vote, so
     * uploadHandle then has no old picture URL to fall back on.
     */
    private ActVoteInfo actVoteInfo;
    /**
     * type comes from the intent extra "type": 1 creates, 2 publishes an existing vote (the
     * checkbox and submit button are hidden and the publish bar shown), 3 copies, 4 modifies; only
     * 2 and 4 send the existing activityId back.
     */
    private int courseId = 0, type = 1;//1为新建
    private String activityId = "", name = "", uid = "";
    /**
     * Vote end time in epoch milliseconds; uploadToServer compares it against the NTP-based clock.
     */
    long timeInMillis = 0; //毫秒转化
    /**
     * Set by each select* method just before its dialog is shown, so onSimpleSelect knows which
     * widget the chosen position belongs to.
     */
    private int selectType = 1; // 投票选择：1 表示单选多选，2 表示公开匿名，3 表示最多选几项，4 表示是否立即发布
    /**
     * Value sent as the vote picture: the http path of a picture already on the server, the
     * storage id of the first uploaded image, or the loaded vote's URL as a fallback.
     */
    private String pictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // picFile is static, so it normally survives recreation; the saved path is needed only
        // when the process was recreated while the camera was open, and an existing value is never
        // overwritten.
        if (savedInstanceState != null && picFile == null && savedInstanceState.getString("picFile") != null) {
            picFile = new File(savedInstanceState.getString("picFile"));
        }
        Res.init(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_create_act_vote, null);
        setContentView(parentView);
        ViewUtils.inject(this, parentView);
        // The list is static and shared with the album and gallery screens, so it is emptied here
        // to keep pictures from an earlier screen out of this vote.
        Bimp.tempSelectBitmap.clear();
        // Registers for ActVoteCreateEvent delivery to onEventMainThread; onDestroy unregisters.
        EventBusUtils.register(this);
        initView();
    }

    private void initView() {
        initGridView();
        // Default end time: the string from TimeUtils.getPreMonthTime() parsed with the same
        // two-space pattern used to format times elsewhere in this class.
        timeInMillis = TimeUtils.getDateTimeInMill(TimeUtils.getPreMonthTime(), "yyyy-MM-dd  HH:mm");
        voteOverDatetv.setText(TimeUtils.getPreMonthTime());

        Intent intent = getIntent();
        courseId = intent.getIntExtra("courseId", 0);
        activityId = intent.getStringExtra("activityId");
        type = intent.getIntExtra("type", 1);      //1为新建
        tvTitle.setText(1 != type ? "发布投票" : "新建投票");

        if (1 != type) {
            // The callback ignores code and info and fills the form from the vote it receives,
            // also keeping it in actVoteInfo for the picture fallback in uploadHandle.
            ContextMgr.getService(IActivityMgr.class).getActVoteInfoFromWeb(activityId, new IActivityMgr.actVoteInfoResult() {
                @Override
                public void onResult(int code, String info, ActVoteInfo actVote) {
                    actVoteInfo = actVote;
                    reInitViewData(actVote);

                }
            });

        } else if (1 == type) {
            // A new vote starts with the fixed first option plus two added rows, so three option
            // fields.
            voteAddSelect();
            voteAddSelect();
        }
        //设置右上角发布保存的隐藏
        if (2 == type) {
            gone(votePublish, btnSubmit);
            visible(rlPublish);
        } else {
            visible(votePublish, btnSubmit);
            gone(rlPublish);
        }
        // The checkbox only relabels the submit button here; its checked state is read again in
        // uploadToServer as the publish status (1 checked, 0 not).
        votePublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnSubmit.setText(isChecked ? "发布" : "保存");
            }
        });
    }

    /**
     * Copies a server vote into the widgets. It assumes at least one option: option 0 fills
     * select1, and each further option gets an inflated row like the ones voteAddSelect makes,
     * with the same delete handler.
     */
    private void reInitViewData(ActVoteInfo voteInfo) {
        etTitle.setText(voteInfo.getActivityTitle());
        etContent.setText(voteInfo.getContent());
        if (!StringUtils.isEmptyOrNull(voteInfo.getVotePictureUrl())) {
            // The server picture is stored as an ImageItem whose path is the URL; sendToServer
            // later recognises it by its "http" prefix and reuses it without uploading.
            ImageItem imageItem = new ImageItem("" + voteInfo.getActivityId(), voteInfo.getVotePictureUrl());
            Bimp.tempSelectBitmap.add(imageItem);
            gvAdapter.setDatas(Bimp.tempSelectBitmap);
        }
        List<ActVoteInfo.Option> options = voteInfo.getOptions();
        select1.setText(options.get(0).getDesc());
        if (options.size() == 1) { // 只有一个默认选项
        } else {
            for (int i = 1; i < options.size(); i++) {
                // These rows do not call updateSelectHindText, so their hints are only renumbered
                // once a row is added or deleted.
                final View view = LayoutInflater.from(this).inflate(R.layout.is_act_vote_create_add_select_item, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.act_vote_create_add_select_ll);
                final EditText etSelectContent = (EditText) view.findViewById(R.id.act_vote_create_add_select_et);
                final ImageView ivSelectDelete = (ImageView) view.findViewById(R.id.act_vote_create_add_select_delete);
                etSelectContent.setText(options.get(i).getDesc());
                ivSelectDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lladdSelectItem.removeView(view);
                        updateSelectHindText(); // 更新提示文字
                    }
                });
                lladdSelectItem.addView(view);
            }
        }
        // uploadToServer maps these labels back to numbers by comparing the text, so the strings
        // set here must match those comparisons.
        voteMode.setText(1 == voteInfo.getIsSingle() ? "单选" : "多选");
        votePrivate.setText(1 == voteInfo.getIsPublic() ? "公开" : "匿名");
        if (1 == voteInfo.getIsSingle()) {
            gone(selectNum, selectNumTitle);
        } else {
            visible(selectNum, selectNumTitle);
        }
        selectNum.setText(String.valueOf(voteInfo.getSelectNum()));
        // Join user ids are kept as one string, passed unchanged to the invite screen and to the
        // server; null becomes empty.
        uid = voteInfo.getJoinUserIds() == null ? "" : voteInfo.getJoinUserIds();
        // A copy of an ended vote starts from the default end time instead of a past one.
        timeInMillis = voteInfo.getEndTime() > TimeUtils.getCurrentTimeNtpInMillis() ? voteInfo.getEndTime()
                : TimeUtils.getDateTimeInMill(TimeUtils.getPreMonthTime(), "yyyy-MM-dd  HH:mm");
        voteOverDatetv.setText(TimeUtils.getTimeStringByMill(timeInMillis, "yyyy-MM-dd  HH:mm"));
        // The label reflects the stored status, while the checked state depends on type: checked
        // for types 2 and 3, unchecked and hidden for type 4, so a modified vote is submitted with
        // status 0.
        votePublish.setText(0 == voteInfo.getStatus() ? "暂不发布" : "立即发布");
        votePublish.setChecked(4 != type);
        if(4 == type){
            invisible(votePublish);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with onPageEnd in onPause under the same simple class
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // onActivityResult runs before onResume, so a photo appended there, or images changed on
        // the album or gallery screen, show up when the grid is re-bound here.
        gvAdapter.setDatas(Bimp.tempSelectBitmap);
        // Sets the shared Bimp.TOTAL_IMG to 1 while this screen is in front; onDestroy puts back
        // 9.
        Bimp.TOTAL_IMG = 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picFile != null) {
            // Keeps the pending camera output path so onCreate can restore it if the process is
            // recreated.
            outState.putString("picFile", picFile.getAbsolutePath());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        Bimp.TOTAL_IMG = 9;
    }

    /**
     * Handles every injected click target. The submit button and the publish-bar button both lead
     * to sendToServer, which ignores repeat taps while a send is in flight.
     */
    @OnClick({R.id.title_back, R.id.act_vote_add_select_ll, R.id.act_vote_mode_tv, R.id.act_vote_select_num_tv, R.id.act_vote_private, R.id.act_vote_over_time_date_tv, R.id.act_vote_ower_tv, R.id.act_vote_submit_btn, R.id.act_vote_submit_publish_btn})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back: // 退出
                finish();
                break;
            case R.id.act_vote_add_select_ll:
                voteAddSelect();
                break;
            case R.id.act_vote_mode_tv:
                selectVoteMode();
                break;
            case R.id.act_vote_select_num_tv:
                selectVoteNum();
                break;
            case R.id.act_vote_private:
                selectVotePrivate();
                break;
            case R.id.act_vote_over_time_date_tv:
                selectDateTime();
                break;
            case R.id.act_vote_ower_tv:
                intent = new Intent(this, InviteOtherActivity.class);
                intent.putExtra("courseId", "" + courseId);
                // Passes the current joined-user ids; the picker answers through onActivityResult
                // with request code 2.
                intent.putExtra("invite_people_id", uid);
                intent.putExtra("type", InviteOtherActivity.TYPE_COURSE_ACT);  // 表明邀请者由投票发起
                startActivityForResult(intent, 2);
                break;
            case R.id.act_vote_submit_btn:
            case R.id.act_vote_submit_publish_btn: // 创建
                sendToServer();
                break;
        }
    }

    private void selectDateTime() {
        // An end time already in the past is moved to now plus 86400000 ms (one day) before the
        // picker opens. For example, if the clock reads 10:00 and the stored end is 09:00, the
        // picker opens at 10:00 the next day.
        if (timeInMillis < TimeUtils.getCurrentTimeNtpInMillis()) {
            timeInMillis = TimeUtils.getCurrentTimeNtpInMillis() + 86400000l;
        }
        CalendarDialog.showSelectDateTime(this, timeInMillis, new CommonCallBack<Long>() {
            @Override
            public void onResult(int code, Long result) {
                // The chosen time is stored as is; it is checked against the current time only at
                // submit.
                timeInMillis = result;
                voteOverDatetv.setText(TimeUtils.getTimeStringByMill(timeInMillis, "yyyy-MM-dd  HH:mm"));
            }
        });
    }

    private void selectVotePublishStatus() {
        /**
         * 选择投票是否立即发布
         */
        selectType = 4;
        // Publish-now versus later; selectType 4 makes onSimpleSelect relabel votePublish without
        // changing its checked state.
        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("votePublishName", "请选择投票是否立即发布");
        String[] votePrivateList = new String[]{"立即发布", "暂不发布"};
        bundle.putStringArray("votePrivateList", votePrivateList);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Each dialog is added under the tag "0" with commitAllowingStateLoss, so showing it after
        // the state was saved does not throw.
        transaction.add(dialog, String.valueOf(0));
        transaction.commitAllowingStateLoss();
    }

    private void selectVotePrivate() {
        // Position 0 means public and 1 anonymous, as onSimpleSelect maps it.
        selectType = 2;
        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("votePrivateName", "请选择投票是否隐私");
        String[] votePrivateList = new String[]{"公开", "匿名"};
        bundle.putStringArray("votePrivateList", votePrivateList);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, String.valueOf(0));
        transaction.commitAllowingStateLoss();
    }

    private void selectVoteMode() {
        selectType = 1;
        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("voteModeName", "请选择投票模式");
        String[] voteModeList = new String[]{"单选", "多选"};
        bundle.putStringArray("voteModeList", voteModeList);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, String.valueOf(0));
        transaction.commitAllowingStateLoss();
    }

    private void selectVoteNum() {

        selectType = 3;
        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("voteNumName", "请选择最多选几项");
        // Choices run from 1 to the total option count, which is the fixed first option plus each
        // added row. With 3 added rows the list is "1" to "4", and onSimpleSelect writes position
        // + 1 back.
        String[] voteModeList = new String[lladdSelectItem.getChildCount() + 1];
        for (int i = 0; i <= lladdSelectItem.getChildCount(); i++) {
            voteModeList[i] = (i + 1) + "";
        }
        bundle.putStringArray("voteNumList", voteModeList);
        dialog.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, String.valueOf(0));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSimpleSelect(int position) { // 执行对话框点击某个值后的事件
        // Uses the selectType set by whichever dialog was opened last.
        if (selectType == 1) { // 投票模式
            if (position == 0) {
                voteMode.setText("单选");
                // Single choice only hides the maximum-count row; its old value stays in selectNum
                // and is still sent.
                gone(selectNum, selectNumTitle);
            } else {
                voteMode.setText("多选");
                visible(selectNum, selectNumTitle);
            }
        } else if (selectType == 2) {
            votePrivate.setText(position == 0 ? "公开" : "匿名");
        } else if (selectType == 3) {
            selectNum.setText((position + 1) + "");
        } else if (selectType == 4) {
            votePublish.setText(position == 0 ? "立即发布" : "暂不发布");
        }
    }

    /**
     * 动态添加选择按钮
     */
    private void voteAddSelect() {

        // Inflates one option row. Its EditText must be the row's first child, because
        // updateSelectHindText and uploadToServer read it with getChildAt(0); the delete icon
        // removes just this row and renumbers the hints.
        final View view = LayoutInflater.from(this).inflate(R.layout.is_act_vote_create_add_select_item, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.act_vote_create_add_select_ll);
        final EditText text = (EditText) view.findViewById(R.id.act_vote_create_add_select_et);
        final ImageView ivSelectDelete = (ImageView) view.findViewById(R.id.act_vote_create_add_select_delete);
        ivSelectDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lladdSelectItem.removeView(view);
                updateSelectHindText(); // 更新提示文字
            }
        });
        lladdSelectItem.addView(view);
        updateSelectHindText();
    }

    private void updateSelectHindText() {
        // Numbering starts at two because the fixed select1 field is option one: the row at index
        // 0 is labelled option two, index 1 option three, with the number converted by
        // StringUtils.ToCH.
        for (int i = 0; i < lladdSelectItem.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) lladdSelectItem.getChildAt(i);
            EditText et = (EditText) vg.getChildAt(0);
            et.setHint("选项" + StringUtils.ToCH(i + 2) + "（20字以内）");
        }
    }

    public void initGridView() {
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvAdapter = new GridAdapter(this);
        gridview.setAdapter(gvAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Hides the keyboard, using the title field's window token, before a sheet or
                // another screen opens.
                hideSoftInput();
                // A position equal to the list size, one past the last image, opens the
                // add-picture sheet; any other position opens the gallery at that index.
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    initSheetDialog();
                } else {
                    Intent intent = new Intent(ActVoteCreateActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });
    }

    public void initSheetDialog() {
        String[] stringItems = {"拍照", "相册选取"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        // 拍照,需要打开相机
                        PermissionUtils.permisionIndexCount = 1;
                        PermissionUtils.requestToUserPermission(ActVoteCreateActivity.this, permissionsCallback);
                    }
                    break;
                    case 1: {
                        // 从相册选择
                        PermissionUtils.permisionIndexCount = 2;
                        PermissionUtils.requestToUserPermission(ActVoteCreateActivity.this, permissionsCallback);
                    }
                    break;
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A captured photo is appended only if the capture succeeded and the shared list
                // holds fewer than three images; the file path was fixed in photo() before the
                // camera started.
                if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(Uri.fromFile(picFile).getPath());
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The picker returns both ids and a display name; the name only labels
                    // voteInviter, while uid is what gets submitted.
                    uid = data.getExtras().getString("invite_people_id");
                    name = data.getExtras().getString("invite_people_name");
                    voteInviter.setText(name);
                    voteInviter.setTextColor(getResources().getColor(R.color.green_btn_bg));
                    voteInviter.setBackgroundResource(R.drawable.act_vote_title_btn_bg);
                }
                break;

        }
    }

    /**
     * Static so the camera target path outlives a recreated activity; onSaveInstanceState also
     * writes it to the saved state.
     */
    private static File picFile;

    private IPermissionsCallback permissionsCallback = new IPermissionsCallback() {
        @Override
        public void onResult(int permisionIndexCount) {
            switch (permisionIndexCount) {
                case 1: {
                    photo();
                    break;
                }

                case 2: {
                    // 从相册选择
                    Intent intent = new Intent(ActVoteCreateActivity.this, AlbumActivity.class);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    private void photo() {
        // Each capture writes a fresh UUID-named jpg in the image cache directory, handed to the
        // camera as a URI with read permission.
        String photoCachePath = FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".jpg";
        picFile = new File(photoCachePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置Uri读权限
        intent.putExtra("output", FileUtils.getUriForFile(this, picFile));
        try {
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            Logger.error("start IMAGE_CAPTURE error ...", e);
            showToastMessage("照相机不可用...");
        }
    }

    /**
     * upload holds the attachment list rebuilt on each send; pCount counts the finished upload
     * callbacks for that list.
     */
    final ImagesUpload upload = new ImagesUpload();
    volatile AtomicInteger pCount;
    /**
     * True from the start of a send until a failure path or a failed ActVoteCreateEvent resets it;
     * on success the activity finishes instead.
     */
    private boolean sending;

    private void sendToServer() {
        if (sending) {
            return;
        }
        sending = true;
        pCount = new AtomicInteger(0);
        // The attachment list is rebuilt from the current images on every attempt, so a retry does
        // not resend stale entries.
        upload.getAttachUrls().clear();
        if (Bimp.tempSelectBitmap != null) {
            for (ImageItem img : Bimp.tempSelectBitmap) {
                ImageAttachInfo attachInfo = new ImageAttachInfo();
                attachInfo.initLocalPath(img.getImagePath());
                upload.getAttachUrls().add(attachInfo);
            }
        }
        final List<ImageAttachInfo> picList = upload.getAttachUrls();
        if (picList.size() == 0) {
            // 无附件，直接上报，继续后面的流程
            uploadToServer();
        } else { // 文件上传
            for (final ImageAttachInfo img : picList) {
                String path = img.loadLocalPath();
                // A path starting with "http" is a picture already on the server. It is reused as
                // pictureUrl and the form is submitted at once, without uploading the remaining
                // entries or counting callbacks.
                if (path.startsWith("http")) {
                    pictureUrl = path;
                    uploadToServer();
                    return;
                }
                final File uploadFile = new File(path);
                // The network check runs before each upload; failing it stops the loop, but
                // uploads already started still reach uploadHandle.
                if (!NetworkStatus.isConnected()) {
                    dismissProgressDialog();
                    showToastMessage("发送失败：网络未连接");
                    sending = false;
                    return;
                }
                FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"), uploadFile, new FileUploadRequestFaceBack() {
                    @Override
                    public void onFailure(NetException netException, String error) {
                        Logger.error("upload file error: " + error);
                        // Failures are counted too, so uploadHandle still proceeds once every
                        // image has answered; the missing id is what marks the failed one.
                        uploadHandle(picList);
                    }

                    @Override
                    public void onSuccess(StorageObject result) {
                        img.setId("" + result.getObjectId());
                        img.setFileName(result.getObjectName());
                        img.setSize(result.getObjectSize());
                        uploadHandle(picList);
                    }
                });
            }
        }
    }

    private void uploadHandle(List<ImageAttachInfo> picList) {
        // Only the callback that brings the count up to the list size goes on. With 2 images, the
        // first call yields 1 and returns; the second yields 2 and submits.
        if (pCount.incrementAndGet() == upload.getAttachUrls().size()) { // 判断所有图片是否都已上传完毕
            for (ImageAttachInfo img : picList) {
                if (StringUtils.isEmptyOrNull(img.getId())) // 有图片没有获得 id 时，使用原投票的图片地址
                {
                    // If no vote was loaded or it has no picture URL, sending stops with a toast
                    // and sending is reset so the user can retry.
                    pictureUrl = actVoteInfo != null ? actVoteInfo.getVotePictureUrl() : null;
                    if (StringUtils.isEmptyOrNull(pictureUrl)) {
                        dismissProgressDialog();
                        showToastMessage("发送失败，请重新发送");
                        sending = false;
                        return;
                    } else {
                        uploadToServer();
                        return;
                    }
                }
            }
            // Once every image has an id, the storage object id, not a URL, becomes pictureUrl.
            pictureUrl = "";
            if (null != upload.getAttachUrls() && upload.getAttachUrls().size() != 0) // 只使用第一张图片
                pictureUrl = upload.getAttachUrls().get(0).getId();

            uploadToServer();
        }
    }

    private void uploadToServer() {
        // Errors for empty title, content and options are joined into one toast. hasOption keeps
        // the option message to at most one occurrence, even when several option fields are empty.
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String strHint = "";
        // 检测标题等是否为空
        if (StringUtils.isEmptyOrNull(title))
            strHint = strHint + "标题不能为空\n";
        if (StringUtils.isEmptyOrNull(content))
            strHint = strHint + "内容不能为空\n";
        List<ActVoteInfo.Option> voteOptions = new ArrayList<>();
        // The fixed first option gets the ids "0".
        ActVoteInfo.Option voteOption0 = new ActVoteInfo.Option("0", "0", select1.getText().toString());
        voteOptions.add(voteOption0);
        boolean hasOption = true;
        if (StringUtils.isEmptyOrNull(select1.getText().toString())) {
            strHint = strHint + "选项不能为空";
            hasOption = false;
        }
        for (int i = 0; i < lladdSelectItem.getChildCount(); i++) {
            ViewGroup v = (ViewGroup) lladdSelectItem.getChildAt(i);
            EditText et = (EditText) v.getChildAt(0);
            String option = et.getText().toString();
            // Row ids are built by string concatenation of the index and "1", so row 0 gets "01",
            // row 1 "11" and row 2 "21".
            ActVoteInfo.Option voteOption = new ActVoteInfo.Option(i + "1", i + "1", option);
            voteOptions.add(voteOption);
            if (hasOption && StringUtils.isEmptyOrNull(option)) {
                strHint = strHint + "选项不能为空";
                hasOption = false;
            }
        }
        if (!StringUtils.isEmptyOrNull(strHint)) {
            showToastMessage(strHint);
            sending = false;
            return;
        }
        // The end time must be strictly after the NTP-based current time; this check runs only
        // once every field is filled.
        if (timeInMillis <= TimeUtils.getCurrentTimeNtpInMillis()) {
            showToastMessage("结束时间必须大于当前时间");
            sending = false;
            return;
        }
        int voteType;
        // Numbers come from the label texts, so anything other than exactly "单选" counts as
        // multiple choice (2), and anything other than "公开" as anonymous (2).
        if ("单选".equals(voteMode.getText().toString()))
            voteType = 1;
        else
            voteType = 2;
        int isPublic;
        if ("公开".equals(votePrivate.getText().toString()))
            isPublic = 1;
        else
            isPublic = 2;
        int voteMax = Integer.valueOf(selectNum.getText().toString());
        int votePublishStatus;
        if (votePublish.isChecked()) {
            votePublishStatus = 1;
        } else {
            votePublishStatus = 0;
        }

        ActVoteInfo voteInfo = new ActVoteInfo();
        // New votes and copies send an empty activity id; only publish (2) and modify (4) keep the
        // existing one.
        voteInfo.setActivityId(2 != type && 4 != type ? "" : activityId);
        voteInfo.setActivityTitle(title);
        voteInfo.setContent(content);
        voteInfo.setCourseId(courseId);
        voteInfo.setEndTime(timeInMillis);
        voteInfo.setOptions(voteOptions);
        voteInfo.setIsSingle(voteType);
        voteInfo.setIsPublic(isPublic);
        voteInfo.setVotePictureUrl(pictureUrl);
        voteInfo.setSelectNum(voteMax);
        voteInfo.setStatus(votePublishStatus);
        voteInfo.setJoinUserIds(uid);
        // No result is returned here; it comes back as an ActVoteCreateEvent in onEventMainThread.
        ContextMgr.getService(IActivityMgr.class).submitCreateVoteToWeb(voteInfo, ActVoteCreateEvent.TYPE_CREATE_OR_ALLCHANGE_CREATE);
    }

    private void hideSoftInput() {
        if (etTitle != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
        }
    }

    /**
     * Code 0 shows a message chosen by type (create, publish, copy, modify) and closes the screen.
     * Any other code re-enables sending and shows the event's info, except code -5, which gets the
     * fixed "no emoji" message.
     */
    public void onEventMainThread(ActVoteCreateEvent e) {
        int code = e.getCode();
        if (0 == code) {
            String msg = "创建成功";
            switch (type) {
                case 2:
                    msg = "发布成功";
                    break;
                case 3:
                    msg = "复制成功";
                    break;
                case 4:
                    msg = "修改成功";
                    break;
            }
            showToastMessage(msg);
            finish();
        } else {
            sending = false;
            showToastMessage("发送失败：" + (-5 == code ? "暂不支持表情！" : e.getInfo()));
        }
    }
}
