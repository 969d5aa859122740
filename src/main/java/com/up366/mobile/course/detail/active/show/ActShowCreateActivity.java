/*
 * Runs a form screen for creating, publishing, copying or editing a course "show" entry with a
 * title, content, one picture, an end time, chosen participants and a publish flag. The intent's
 * type picks the mode, and every type other than 1 first loads the existing show from the web to
 * fill the form. Selected images live in the shared static list Bimp.tempSelectBitmap, which the
 * album, gallery and camera flows change and onResume reads back into the grid. On submit, local
 * images are uploaded one by one and counted in pCount; once all have answered, uploadToServer
 * validates the form and submits an ActShowInfo. The reply comes back as an ActShowCreateEvent on
 * the event bus, and the sending flag blocks a second submit until a failure path clears it.
 */
package com.up366.mobile.course.detail.active.show;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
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
import com.up366.logic.common.event_bus.ActShowCreateEvent;
import com.up366.logic.common.event_bus.ActVoteCreateEvent;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.db.show.ActShowInfo;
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ActShowCreateActivity extends BaseFragmentActivity implements SimpleSelectDialog.OnSimpleClickListener {

    @ViewInject(R.id.act_show_create_gridview)
    private GridView gridview;
    /**
     * Created in initGridView, which runs before the web fetch can call reInitViewData, so that
     * callback can safely call setDatas on it.
     */
    private GridAdapter gvAdapter;
    @ViewInject(R.id.act_show_create_title_et)
    private EditText etTitle;
    @ViewInject(R.id.act_show_create_content_et)
    private EditText etContent;
    @ViewInject(R.id.act_show_over_time_date_tv)
    private TextView tvOverTime;
    @ViewInject(R.id.act_show_joiner_tv)
    private TextView tvJoiner;
    @ViewInject(R.id.act_show_create_title_tv)
    private TextView tvTitle;
    @ViewInject(R.id.act_show_publish_cb)
    private CheckBox showPublish;
    @ViewInject(R.id.act_show_submit_btn)
    private Button btnSubmit;
    @ViewInject(R.id.act_show_submit_publish_rl)
    private RelativeLayout rlPublish;
    /**
     * End time in milliseconds, sent as the show's end time; initViewData sets a default and
     * reInitViewData or the date dialog replaces it.
     */
    private long timeInMillis = 0;
    private int courseId = 0; // 课程id
    private int type = 1; // 类型
    private String activityId = ""; // 展示活动id
    private String pictureUrl = "";// 图片url地址
    private View parentView;
    private final static int TAKE_PICTURE = 1; // 拍照请求码
    public final static int INVITE_PEOPLE = 2; // 邀请人请求码
    /**
     * Static, so it keeps the camera output path while this activity waits for the camera;
     * onSaveInstanceState also stores it in case the process is recreated.
     */
    private static File picFile;// 拍照存储的图片
    private ActShowInfo actShowInfo; // 活动详情

    /**
     * The switch value is the index written to PermissionUtils.permisionIndexCount just before the
     * permission request in initSheetDialog: 1 opens the camera, 2 opens the album with flag 2.
     */
    private IPermissionsCallback permissionsCallback = new IPermissionsCallback() {

        @Override
        public void onResult(int permisionIndexCount) {
            switch (permisionIndexCount) {
                // 拍照
                case 1:
                    photo();
                    break;
                // 打开本手机相册
                case 2:
                    Intent intent = new Intent(ActShowCreateActivity.this, AlbumActivity.class);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    private String name = "";
    private String uid = "";

    /**
     * Holds the attachment list that sendToServer rebuilds on each submit and that uploadHandle
     * reads when the uploads finish.
     */
    final ImagesUpload upload = new ImagesUpload();
    /**
     * Counts finished upload callbacks, failures included; sendToServer replaces it with a new
     * counter for each submit.
     */
    volatile AtomicInteger pCount; // 已处理图片数量
    /**
     * Set when a submit starts and cleared on every failure path, so repeated taps cannot send
     * twice.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path only when the static field is empty, as it is after the process
        // is recreated, so a pending camera result still finds its file.
        if (savedInstanceState != null && picFile == null && savedInstanceState.getString("picFile") != null) {
            picFile = new File(savedInstanceState.getString("picFile"));
        }
        Res.init(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_create_act_show, null);
        setContentView(parentView);
        ViewUtils.inject(this, parentView);

        EventBusUtils.register(this);

        // Clears images left in the shared list by an earlier screen; this must come before
        // initViewData, because reInitViewData adds the loaded picture to the same list.
        Bimp.tempSelectBitmap.clear();
        initViewData();
    }

    private void initViewData() {
        initGridView(); // 初始化 GridView
        // The default end-time string is parsed with the same pattern used for display, so the
        // stored millis and the shown text agree.
        timeInMillis = TimeUtils.getDateTimeInMill(TimeUtils.getPreMonthTime(), "yyyy-MM-dd  HH:mm");
        tvOverTime.setText(TimeUtils.getPreMonthTime());

        Intent intent = getIntent();
        courseId = intent.getIntExtra("courseId", 0);
        activityId = intent.getStringExtra("activityId");
        this.type = intent.getIntExtra("type", 1);
        tvTitle.setText(1 != type ? "发布展示" : "新建展示");
        // The load is asynchronous. On a non-zero code or null data the form keeps its defaults
        // and actShowInfo stays null, which uploadHandle checks later.
        if (1 != type) {
            ContextMgr.getService(IActivityMgr.class).getActShowInfoFromWeb(activityId, new IActivityMgr.actShowInfoResult() {
                @Override
                public void onResult(int code, String info, ActShowInfo data) {
                    if (code != 0 || data == null) {
                        return;
                    }
                    actShowInfo = data;
                    reInitViewData(data);
                }
            });
        }
        // Type 2 hides the checkbox and its button and shows the publish layout instead; both
        // submit buttons lead to sendToServer.
        if (2 == type) {
            gone(showPublish, btnSubmit);
            visible(rlPublish);
        } else {
            visible(showPublish, btnSubmit);
            gone(rlPublish);
        }

        // 发布与保存
        showPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnSubmit.setText(isChecked ? "发布" : "保存");
            }
        });
    }

    private void reInitViewData(ActShowInfo data) {
        etTitle.setText(data.getName());
        etContent.setText(data.getContent());
        if (!StringUtils.isEmptyOrNull(data.getShowPictureUrl())) {
            // The stored picture URL becomes the item's image path, so sendToServer later sees a
            // path starting with "http" and reuses it without uploading.
            ImageItem imageItem = new ImageItem("" + data.getId(), data.getShowPictureUrl());
            Bimp.tempSelectBitmap.add(imageItem);
            gvAdapter.setDatas(Bimp.tempSelectBitmap);
        }

        uid = data.getJoinUserIds() == null ? "" : data.getJoinUserIds();
        // A copy of an ended show starts from the default end time instead of a past one.
        timeInMillis = data.getEndTime() > TimeUtils.getCurrentTimeNtpInMillis() ? data.getEndTime()
                : TimeUtils.getDateTimeInMill(TimeUtils.getPreMonthTime(), "yyyy-MM-dd  HH:mm");
        // Shows whichever end time was picked, in the same pattern that initViewData used.
        tvOverTime.setText(TimeUtils.getTimeStringByMill(timeInMillis, "yyyy-MM-dd  HH:mm"));

        // Every type except 4 starts checked, which also fires the listener and changes the button
        // text. Type 4 stays unchecked, so an edit submits status 0, and the box is made invisible
        // without freeing its layout space.
        showPublish.setChecked(type != 4);

        if (type == 4) {
            invisible(showPublish);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //友盟统计
        MobclickAgent.onResume(this);
        // Re-reads the shared list because the album, gallery and camera flows change it while
        // this screen is covered; the camera result is added in onActivityResult, which runs
        // before this.
        gvAdapter.setDatas(Bimp.tempSelectBitmap);
        // Set to 1 while this screen is shown; onDestroy puts it back to 9.
        Bimp.TOTAL_IMG = 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picFile != null) {
            outState.putString("picFile", picFile.getAbsolutePath());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        Bimp.TOTAL_IMG = 9;
    }

    /**
     * Both submit buttons are bound here and both fall through to sendToServer.
     */
    @OnClick({R.id.title_back, R.id.act_show_over_time_date_tv, R.id.act_show_joiner_tv, R.id.act_show_submit_btn, R.id.act_show_submit_publish_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: // 关闭
                finish();
                break;
            case R.id.act_show_over_time_date_tv:
                selectDateTime();
                break;
            case R.id.act_show_joiner_tv: // 选择 参加人员
                Intent intent = new Intent(this, InviteOtherActivity.class);
                // The course id is passed as a string, and the current uid is passed so the invite
                // screen gets the existing participant ids.
                intent.putExtra("courseId", "" + courseId);
                intent.putExtra("invite_people_id", uid);//请求时需要
                intent.putExtra("type", InviteOtherActivity.TYPE_COURSE_ACT);
                startActivityForResult(intent, INVITE_PEOPLE);
                break;
            case R.id.act_show_submit_btn:
            case R.id.act_show_submit_publish_btn:
                sendToServer();
                break;
        }
    }

    /**
     * 选择投票状态
     */
    private void selectVotePublishStatus() {
        // Shows a two-choice dialog; onSimpleSelect receives the chosen position.
        SimpleSelectDialog dialog = new SimpleSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("votePublishName", "请选择投票是否立即发布");
        String[] votePrivateList = {"立即发布", "暂不发布"};
        bundle.putStringArray("votePrivateList", votePrivateList);
        dialog.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialog, String.valueOf(0));
        // Allowing state loss lets the dialog be added even if it is committed after the activity
        // state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * <p/>
     * 根据选择的条目进行判断
     *
     * @param position 条目标号
     */
    @Override
    public void onSimpleSelect(int position) {
        // Only the checkbox label changes here; its checked state, which uploadToServer reads,
        // stays as it was.
        showPublish.setText(position == 0 ? "立即发布" : "暂不发布");
    }

    /**
     * 初始化 GridView
     */
    public void initGridView() {
        // A transparent selector removes the grid's default highlight on touch.
        gridview.setSelector(new ColorDrawable(0));
        gvAdapter = new GridAdapter(this);
        gridview.setAdapter(gvAdapter);
        gridview.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                // A click at the position equal to the list size is the cell after the last image
                // and opens the picker sheet; for example, with no images position 0 opens it. Any
                // lower position opens that image in the gallery.
                if (position == Bimp.tempSelectBitmap.size()) { // 选择照片
                    initSheetDialog();
                } else {
                    Intent intent = new Intent(ActShowCreateActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 选择日期与时间
     */
    private void selectDateTime() {
        // A stored end time already in the past is moved to now plus 86400000 ms, one day, so the
        // picker does not open on a past moment.
        if (timeInMillis < TimeUtils.getCurrentTimeNtpInMillis()) {
            timeInMillis = TimeUtils.getCurrentTimeNtpInMillis() + 86400000L;
        }

        CalendarDialog.showSelectDateTime(this, timeInMillis, new CommonCallBack<Long>() {
            @Override
            public void onResult(int code, Long timeMill) {
                // The callback's code is ignored; any returned time is taken as the new end time.
                timeInMillis = timeMill;
                tvOverTime.setText(TimeUtils.getTimeStringByMill(timeInMillis, "yyyy-MM-dd  HH:mm"));
            }
        });
    }

    /**
     * actionDialog 模板
     */
    public void initSheetDialog() {
        final String[] stringItems = {"拍照", "相册选取"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The index is stored in a static field before the request because
                        // permissionsCallback reads it to decide which action to run.
                        PermissionUtils.permisionIndexCount = 1;
                        PermissionUtils.requestToUserPermission(ActShowCreateActivity.this, permissionsCallback);
                        break;
                    case 1:
                        PermissionUtils.permisionIndexCount = 2;
                        PermissionUtils.requestToUserPermission(ActShowCreateActivity.this, permissionsCallback);
                        break;
                }
                // The sheet closes after any item is tapped.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:  // 相册照相回调
                // A photo is added only while fewer than 3 images are held and the camera returned
                // RESULT_OK; a cancelled shot leaves the list unchanged.
                if (Bimp.tempSelectBitmap.size() < 3) {
                    if (resultCode == RESULT_OK) {
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(Uri.fromFile(picFile).getPath());
                        Bimp.tempSelectBitmap.add(takePhoto);
                    }
                }
                break;
            case INVITE_PEOPLE:
                if (resultCode == RESULT_OK) {
                    // Both extras are read from the result; the returned name is shown, and the
                    // button is restyled to show a selection was made.
                    uid = data.getExtras().getString("invite_people_id");
                    name = data.getExtras().getString("invite_people_name");
                    tvJoiner.setText(name);
                    tvJoiner.setTextColor(getResources().getColor(R.color.green_btn_bg));
                    tvJoiner.setBackgroundResource(R.drawable.act_vote_title_btn_bg);
                }
                break;
        }
    }


    /**
     * 拍照
     */
    private void photo() {
        // A random UUID gives each shot its own file in the image cache directory.
        String photoCachePath = FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".jpg";
        picFile = new File(photoCachePath);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes the picture to picFile, and onActivityResult reads it back from that
        // same path.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, picFile));
        try {
            // Starting the camera can throw, for example when no app handles the capture intent;
            // the error is logged and a toast is shown instead.
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {
            Logger.error("start IMAGE_CAPTURE error ...", e);
            showToastMessage("照相机不可用...");
        }
    }

    /**
     * 发送到服务器
     */
    private void sendToServer() {
        if (sending) {
            return;
        }
        sending = true;
        // A new counter per submit keeps callbacks from an earlier attempt out of this count.
        pCount = new AtomicInteger(0);
        // The attachment list is emptied and rebuilt from the current selection on each submit.
        upload.getAttachUrls().clear();

        if (Bimp.tempSelectBitmap != null) { // 图片数据
            for (ImageItem img : Bimp.tempSelectBitmap) {
                ImageAttachInfo attachInfo = new ImageAttachInfo();
                attachInfo.initLocalPath(img.getImagePath());
                upload.getAttachUrls().add(attachInfo);
            }
        }

        // 上传到服务器
        final List<ImageAttachInfo> picList = upload.getAttachUrls();
        // 没图片
        if (picList.size() == 0) {
            uploadToServer();
            return;
        }

        // 有图片，先上传图片
        for (final ImageAttachInfo img : picList) {
            String path = img.loadLocalPath();
            // An http path is the picture carried over from the loaded show; it becomes the
            // picture URL directly, and the return stops the loop so later entries are not
            // uploaded.
            if (path.startsWith("http")) { // 如果图片的URL地址就直接发送
                pictureUrl = path;
                uploadToServer();
                return;
            }

            File uploadFile = new File(path);
            // The network check runs before each upload. If it fails, the submit ends and sending
            // is cleared.
            if (!NetworkStatus.isConnected()) {
                dismissProgressDialog();
                showToastMessage("发送失败：网络未连接");
                sending = false;
                return;
            }

            // Both callbacks call uploadHandle, so each image is counted exactly once, whether or
            // not its upload worked.
            FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"), uploadFile, new FileUploadRequestFaceBack() {
                @Override
                public void onFailure(NetException error, String msg) {
                    Logger.error("upload file error: " + msg);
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

    private void uploadHandle(List<ImageAttachInfo> picList) {
        // Only the callback that raises the count to the list size goes on. With 2 images, the
        // first answer makes the count 1 and returns; the second makes it 2 and continues.
        if (pCount.incrementAndGet() != upload.getAttachUrls().size()) {
            return;
        }
        // An image with no id failed to upload. The loaded show's picture URL is used instead when
        // one exists; otherwise the submit fails and sending is cleared.
        for (ImageAttachInfo img : picList) {
            if (StringUtils.isEmptyOrNull(img.getId())) {
                pictureUrl = actShowInfo != null ? actShowInfo.getShowPictureUrl() : "";
                if (!StringUtils.isEmptyOrNull(pictureUrl)) {
                    uploadToServer();
                } else {
                    dismissProgressDialog();
                    showToastMessage("发送失败，请重新发送");
                    sending = false;
                }
                return;
            }
        }
        // 图片全部上传成功，提交展示
        pictureUrl = (upload.getAttachUrls() == null || upload.getAttachUrls().size() == 0)
                ? "" : upload.getAttachUrls().get(0).getId();
        uploadToServer();
    }

    /**
     * 上传
     */
    private void uploadToServer() {
        String name = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String attent = "";
        // Both messages can pile up; with an empty title and empty content the toast shows both
        // lines.
        attent += !(StringUtils.isEmptyOrNull(name)) ? "" : "标题不能为空\n";
        attent += !(StringUtils.isEmptyOrNull(content)) ? "" : "内容不能为空";
        if (!StringUtils.isEmptyOrNull(attent)) {
            showToastMessage(attent);
            sending = false;
        } else {
            // The end time must be strictly later than now; equal to now is rejected as well.
            if (timeInMillis <= TimeUtils.getCurrentTimeNtpInMillis()) {
                showToastMessage("结束时间必须大于当前时间");
                sending = false;
                return;
            }
            int showPublishStatus;
            if (showPublish.isChecked()) {
                showPublishStatus = 1;
            } else {
                showPublishStatus = 0;
            }
            ActShowInfo showInfo = new ActShowInfo();
            // Types 2 and 4 send the existing id, parsed from activityId, and Integer.valueOf
            // throws on a non-numeric id. Types 1 and 3 send 0, so a copy is submitted as a new
            // show.
            showInfo.setId(type == 2 || type == 4 ? Integer.valueOf(activityId) : 0);
            showInfo.setName(name);
            showInfo.setContent(content);
            showInfo.setCourseId(courseId);
            showInfo.setEndTime(timeInMillis);
            showInfo.setShowPictureUrl(pictureUrl);
            showInfo.setStatus(showPublishStatus);
            showInfo.setJoinUserIds(uid);
            // The result comes back asynchronously as an ActShowCreateEvent, and sending stays set
            // until onEventMainThread handles it.
            ContextMgr.getService(IActivityMgr.class).submitCreateShowToWeb(showInfo, ActVoteCreateEvent.TYPE_CREATE_OR_ALLCHANGE_CREATE);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // The null check protects against a call made before view injection has set the field.
        if (etTitle != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
        }
    }

    /**
     * The result arrives on the main thread. Success shows the type's message and closes the
     * screen. Failure clears sending so the user can retry, and code -5 gets its own message.
     */
    public void onEventMainThread(ActShowCreateEvent event) {
        int code = event.getCode();
        if (code == 0) {
            String msg = "创建成功";
            switch (type) {
                case 1:
                    break;
                case 2:
                    msg = "发布成功";
                    break;
                case 3:
                    msg = "复制成功";
                    break;
                case 4:
                    msg = "修改成功";
                    break;
                default:
                    break;
            }
            showToastMessage(msg);
            finish();
        } else {
            sending = false;
            showToastMessage("发送失败：" + (code == -5 ? "暂不支持表情！" : event.getInfo()));
        }
    }
}
