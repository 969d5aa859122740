/*
 * Shows the replies ("shows") posted to one course activity and lets the user compose a new one
 * with text plus up to nine photos or video thumbnails. onCreate reads the activity id, course id
 * and status from the launching intent. It fills the list from the local store and from the web,
 * and fetches the show info that decides whether the compose area appears. Selected media live in
 * the static Bimp.tempSelectBitmap list, which the grid adapter, the camera and recorder results,
 * the draft-discard touch and the send path all read or change. Sending uploads every attachment,
 * counts finished uploads in pCount, and posts the reply only after each attachment has an id; on
 * success the list is reloaded and the draft is cleared.
 */
package com.up366.mobile.course.detail.active.show.showdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.exception.NetException;
import com.up366.common.file.FileUplaodMgr;
import com.up366.common.file.FileUploadRequestFaceBack;
import com.up366.common.file.StorageObject;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.log.Logger;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.task.DbTask;
import com.up366.common.utils.BitmapUtil;
import com.up366.common.utils.DPUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.ValidatorUtils;
import com.up366.logic.common.config.GbConfig;
import com.up366.logic.common.event_bus.CourseActReplyDeleteEvent;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.db.show.ActShowInfo;
import com.up366.logic.course.db.show.ActShowReplyInfo;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.course.logic.detail.count.ICountMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.logic.flipbook.logic.speech.video.VideoUtil;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.course.detail.addimg.activity.AlbumActivity;
import com.up366.mobile.course.detail.addimg.activity.GalleryActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;
import com.up366.mobile.course.detail.addimg.util.Res;
import com.up366.mobile.course.detail.addimg.util.VideoRecordUtil;
import com.up366.mobile.course.detail.urged.UrgedActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 活动秀列表
 */
@ContentView(R.layout.is_act_show_main)
public class ActShowActivity extends BaseFragmentActivity {

    @ViewInject(R.id.act_show_add_newshow_rl)
    private RelativeLayout rlNewShow;
    @ViewInject(R.id.act_show_add_firstshow_ll)
    private LinearLayout llFirstShow;
    @ViewInject(R.id.is_act_show_add_show_rl)
    private RelativeLayout rlAddShow;
    @ViewInject(R.id.is_act_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.is_act_refresh_list)
    private RecyclerView listView;
    @ViewInject(R.id.is_act_refresh_tip)
    private ImageView ivTip;
    @ViewInject(R.id.act_title_tv)
    private TextView courseTitle;
    @ViewInject(R.id.is_act_show_et_short_message)
    private EditText etShortMessage;
    @ViewInject(R.id.is_act_show_add_img)
    private ImageView addTopImg;
    @ViewInject(R.id.act_show_img_gridview)
    private GridView gridview;
    @ViewInject(R.id.is_act_show_add_submit)
    private TextView submit;
    @ViewInject(R.id.act_show_root)
    private View root;
    /**
     * Set from the "fromType" intent extra, default 1; the value 2 makes initActshowData hide the
     * compose area whatever the end time.
     */
    private int fromType = 1;
    private String activityId;//当前的activityId
    /**
     * Only the value 1 sends "hasEnd" false to UrgedActivity; any other value, including the
     * default 0, sends true.
     */
    private int activityStatus;//当前活动的状态
    private int courseId = 1;//课程id
    /**
     * Replaced as a whole by the local load and by each web result; pullUp reads its size to pick
     * the next page.
     */
    private List<ActShowReplyInfo> actShowList;//活动秀
    private ActShowAdapter adapter;
    private IActivityMgr activityMgr;
    private String activityName;
    private GridAdapter gvAdapter;
    //当前页面显示的数据数量
    private int actCurrentListSize = 0;
    /**
     * Starts as an empty placeholder so the adapter and uploadToServer have an object before the
     * web info arrives; a successful info fetch replaces it, and its getMyShowId is sent with each
     * new reply.
     */
    private ActShowInfo actShowInfo;
    /**
     * Passed as the ordering argument to both the local and the web list queries, and set back to
     * 2 after a successful post.
     */
    private int isSubmitOrder = 2;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Static and also written to the saved state, so the capture path chosen in photo() is still
     * known when the camera result arrives after this screen was recreated.
     */
    private static File picFile;
    private boolean isFirst = true;
    /**
     * Receives the index that initSheetDialog stored in PermissionUtils.permisionIndexCount: 1
     * opens the camera, 2 opens AlbumActivity with flag 0, 11 starts the video recorder; any other
     * value does nothing.
     */
    private IPermissionsCallback permissionsCallback = new IPermissionsCallback() {
        @Override
        public void onResult(int permisionIndexCount) {
            switch (permisionIndexCount) {
                case 1:
                    photo();
                    break;
                case 2:
                    Intent intent = new Intent(ActShowActivity.this, AlbumActivity.class);
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                    break;
                case 11:
                    VideoRecordUtil.startRecorder(ActShowActivity.this);
                    break;
            }
        }
    };
    /**
     * Decoded from the add-button drawable on every onCreate that passes the network check.
     */
    public static Bitmap bimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved path is restored only when the static field is empty, which happens when the
        // process was recreated; a live static value is kept.
        if (savedInstanceState != null && picFile == null && savedInstanceState.getString("picFile") != null) {
            picFile = new File(savedInstanceState.getString("picFile"));
        }
        // Registration comes before the network check, so the unregister in onDestroy, which still
        // runs after finish(), has a matching registration.
        EventBusUtils.register(this);
        // Without a network the screen closes before views are injected, so none of the setup
        // below runs.
        if (!NetworkStatus.isConnected()) {
            showToastMessage("请先连接网络！");
            finish();
            return;
        }
        Res.init(this);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_quiz_add);

        // Injection must happen before any annotated view field is touched; etShortMessage is used
        // on the next line.
        ViewUtils.inject(this);
        etShortMessage.requestFocus();
        hideSoftInput();
        Intent intent = getIntent();
        this.activityId = intent.getStringExtra("activityId");
        this.activityName = intent.getStringExtra("activityName");
        this.activityMgr = ContextMgr.getService(IActivityMgr.class);
        this.fromType = intent.getIntExtra("fromType", 1);
        this.courseId = intent.getIntExtra("courseId", 1);
        this.activityStatus = intent.getIntExtra("activityStatus", 0);
        String courseName = intent.getStringExtra("courseName");
        courseTitle.setText(courseName);
        // The dialog stays up until the show-info callback in initActshowData dismisses it.
        showProgressDialog();
        initView();
        // initView has already started the web load; this adds cached replies from the local store
        // on a background task.
        initReplyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the grid to the current contents of the shared selection list each time the
        // screen comes back to the front.
        gvAdapter.setDatas(Bimp.tempSelectBitmap);
        MobclickAgent.onResume(this);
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
        MobclickAgent.onPause(this);
        // Pauses any attachment audio that is playing when the screen leaves the front.
        ContextMgr.getService(IAttachmentAudioMgr.class).pausePlayAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initGridViewHeight();
    }

    private void initGridViewHeight() {
        // The count includes one extra cell for the trailing add button.
        int size = Bimp.tempSelectBitmap.size() + 1;
        if (Bimp.tempSelectBitmap != null && size > 0) {
            int height = getResources().getDimensionPixelSize(R.dimen.gridview_height);

            // 1–3 cells keep the default height, 4–6 use the two-row height, 7 or more the
            // three-row height; for example 5 selected images give size 6 and the two-row height.
            if (size > 6) {
                height = getResources().getDimensionPixelSize(R.dimen.gridview_height_three);
            } else if (size > 3) {
                height = getResources().getDimensionPixelSize(R.dimen.gridview_height_two);
            }
            gridview.getLayoutParams().height = height;
        }
    }

    @OnClick({2131755776, 2131755772, 2131755775, 2131755188, 2131755770, 2131755773, 2131755774, 2131755745})
    public void onClick(View view) {
        // Handles the back button, the completed-persons link, the first-show area, the message
        // box, the new-show bar, the image toggle and the submit button.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.is_course_act_show_look_person: {
                // 去查看完成人
                Intent intent = new Intent(ActShowActivity.this, UrgedActivity.class);
                if (activityStatus == 1) {
                    intent.putExtra("hasEnd", false);
                } else {
                    intent.putExtra("hasEnd", true);
                }

                intent.putExtra("activityId", activityId);
                intent.putExtra("from", 3);
                intent.putExtra("activityName", activityName);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
            break;
            case R.id.act_show_add_firstshow_ll:
                hideSoftInput();
                break;
            case R.id.is_act_show_et_short_message:
            // Tapping the message box or the new-show bar enters compose mode: the bar and the
            // first-show hint hide, and the image and submit buttons appear.
            case R.id.act_show_add_newshow_rl:
                gone(rlNewShow, llFirstShow);
                visible(addTopImg, submit);
                break;
            case R.id.is_act_show_add_img:
                // Toggles the picker grid; each time it opens, initGridView installs its item
                // listener again.
                if (gridview.isShown()) {
                    gone(gridview);
                } else {
                    visible(gridview);
                    initGridView();
                }
                break;
            case R.id.is_act_show_add_submit:
                // Kept in a field because sendToServer and the later upload callbacks read it
                // after this handler returns.
                etMessage = etShortMessage.getText().toString();
                if (StringUtils.isEmptyOrNull(etMessage)) {
                    showToastMessage("请输入内容");
                } else {
                    // Text with emoji is refused here, before any upload starts; the server's -5
                    // code is also reported as unsupported emoji in uploadToServer.
                    if(ValidatorUtils.containsEmoji(etMessage)){
                        showToastMessage("暂不支持表情输入！");
                    }else {
                        showProgressDialog();
                        sendToServer();

                    }
                }
                break;
        }
    }

    private void initView() {
        // The compose controls stay hidden until the user taps the message box or the new-show
        // bar.
        gone(rlNewShow, addTopImg,submit);
        adapter = new ActShowAdapter(this);
        actShowInfo = new ActShowInfo();
        adapter.setItemId(R.id.is_act_list_item);
        adapter.setActShowInfo(actShowInfo);
        actShowList = new ArrayList<ActShowReplyInfo>();
        adapter.setDatas(actShowList);
        adapter.setCourseId(courseId);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // Draws a 1 dp light grey divider between list rows.
        listView.addItemDecoration(new RecycleViewDivider(this).height(DPUtils.dp2px(1)).color(0xfff0f0f0));

        RefreshViewUtil.initRefreshLayoutDownUp("ActShowActivity", pullRefreshLayout, adapter, null, new RefreshViewUtil.OnRefresh2() {
            @Override
            public void pullUp(String labelId) {
                actCurrentListSize = actShowList == null ? 0 : actShowList.size();
                // Ten items per page: 25 loaded items give page 3, and exactly 20 also give page
                // 3.
                int page = (actCurrentListSize / 10) + 1;
                getActShowListFromWeb(page);
                Logger.info("上拉加载");
            }

            @Override
            public void pullDown(String labelId) {
                // Pull-down reloads page 1 together with the show info.
                initActshowData();
            }
        });
        initActshowData();
        // Touching the tip image discards the draft: the text, the shared selection and the grid
        // height are reset, and the grid and compose buttons hide; returning false lets the touch
        // continue to other handlers.
        ivTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                etShortMessage.setText("");
                Bimp.tempSelectBitmap.clear();
                gvAdapter.notifyDataSetChanged();
                initGridViewHeight();
                gridview.setVisibility(View.GONE);
                gone(addTopImg, submit);
                return false;
            }
        });
        etShortMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is clickable only while the message box holds at least one character.
                if (s.toString().length()>0){
                    submit.setBackgroundResource(R.drawable.is_show_submit_bg);
                    submit.setClickable(true);

                }else {
                    submit.setBackgroundResource(R.drawable.is_show_submit_no_bg);
                    submit.setClickable(false);
                }
            }
        });
        // Created last in initView; onResume, the tip touch listener and uploadToServer all use
        // gvAdapter.
        gvAdapter = new GridAdapter(this);
        gridview.setAdapter(gvAdapter);
    }

    private void initReplyData() {
        // The local query runs off the main thread; only a non-empty result replaces actShowList,
        // so an empty store leaves the list untouched.
        DbTask.handle(new DbTask.DBNoParamHandler<List<ActShowReplyInfo>>("") {

            @Override
            protected List<ActShowReplyInfo> doInBackground(Void... params) {
                return activityMgr.getActShowReplyListFromLocal(activityId, isSubmitOrder);
            }

            @Override
            protected void onPostExecute(List<ActShowReplyInfo> actShowReplyInfos) {
                if (actShowReplyInfos != null && actShowReplyInfos.size() > 0) {
                    actShowList = actShowReplyInfos;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取活动秀报告
     */
    private void getActShowListFromWeb(int page) {
        ActShowReplyInfo lastItemReplyInfo = null;
        // With more than two rows, the second-to-last row is sent to the manager as the reference
        // item; otherwise null is sent.
        if (adapter.getDatas().size() > 2) {
            lastItemReplyInfo = (ActShowReplyInfo) adapter.getDatas().get(adapter.getDatas().size() - 2);
        }
        // The refresh label is keyed by the activity id, so each activity keeps its own label.
        activityMgr.getActShowReplyListFromWeb(activityId, lastItemReplyInfo, isSubmitOrder, page, RefreshViewUtil.getLabelName("ActShowActivity" + activityId), new IActivityMgr.actShowReplyListResult() {
            @Override
            public void onResult(int code, String info, List<ActShowReplyInfo> replyList) {
                if (ErrInfo.isError(code)) {
                    showToastMessage("刷新失败！" + info);
                    RefreshViewUtil.complete(pullRefreshLayout, code);
                } else {
                    // A successful result replaces the whole list rather than appending to it. On
                    // an error the list stays as it is.
                    actShowList = replyList;
                    // Both complete overloads are called, first with the result code and then with
                    // the new list.
                    RefreshViewUtil.complete(pullRefreshLayout, code);
                    RefreshViewUtil.complete(pullRefreshLayout, actShowList);
                    adapter.setDatas(replyList);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // On exit, attachment audio stops and deleteAll is called for ActShowReplyInfo on the
        // count service.
        super.onDestroy();
        EventBusUtils.unregister(this);
        ContextMgr.getService(IAttachmentAudioMgr.class).stopPlayAll();
        ContextMgr.getService(ICountMgr.class).deleteAll(ActShowReplyInfo.class);
    }

    public void initGridView() {
        // 选择图片
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Position equal to the selection size is the trailing add cell and opens the source
        // sheet; lower positions open GalleryActivity at that index. With 3 selected, positions
        // 0–2 open the gallery and position 3 opens the sheet.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                hideSoftInput();
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    initSheetDialog();
                } else {
                    Intent intent = new Intent(ActShowActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 展示选择布局
     */
    public void initSheetDialog() {
        final String[] stringItems = {"拍照", "录视频", "相册选取"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.isTitleShow(false).show();

        // The chosen index is stored in the static PermissionUtils.permisionIndexCount before the
        // permission request, and permissionsCallback uses it to act: item 0 stores 1 for the
        // camera, item 1 stores 11 for video, item 2 stores 2 for the album.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0: {
                        PermissionUtils.permisionIndexCount = 1;
                        PermissionUtils.requestToUserPermission(ActShowActivity.this, permissionsCallback);
                    }
                    break;
                    case 1:// 录视频
                    {
                        PermissionUtils.permisionIndexCount = 11;
                        PermissionUtils.requestToUserPermission(ActShowActivity.this, permissionsCallback);
                    }
                    break;
                    case 2: {
                        PermissionUtils.permisionIndexCount = 2;
                        PermissionUtils.requestToUserPermission(ActShowActivity.this, permissionsCallback);// 相册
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
                // A media scan of the system camera folder is broadcast whether or not the capture
                // succeeded.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(FileUtils.getSystemCameraPath())));
                sendBroadcast(scanIntent);

                // Adds the photo at picFile only on RESULT_OK and while fewer than nine items are
                // selected.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(Uri.fromFile(picFile).getPath());
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
            case 6969:
                // This branch treats the returned data as a video: it grabs the frame at time 0,
                // saves it as a JPEG named after the video file in the image cache folder, and
                // adds that JPEG to the selection under the same nine-item cap.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String path = data.getDataString().substring(7);
                    Bitmap bMap = VideoUtil.getVideoFrame(0, path);
                    String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

                    String recordCachePath = FileHelper.getImgCacheDir() + name + ".jpg";
                    BitmapUtil.saveMyBitmap(recordCachePath, bMap);

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(recordCachePath);
                    Bimp.tempSelectBitmap.add(takePhoto);

                } else if (data != null) {
                    Exception error = (Exception) data.getSerializableExtra("mcam_error");
                    if (error != null) {
                        error.printStackTrace();
                        Logger.debug("VideoRecordUtil.CAMERA_RQ " + error.getMessage());
                    }
                }
                break;
        }
    }

    private void photo() {
        // A random UUID name gives each capture its own file; picFile is set before launch so
        // onActivityResult and the saved state can find it.
        String photoCachePath = FileUtils.getSystemCameraPath() + UUID.randomUUID().toString() + ".jpg";
        picFile = new File(photoCachePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, picFile));
        // If no camera activity can start, the error is logged and a toast shown instead of
        // crashing.
        try {
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            Logger.error("start IMAGE_CAPTURE error ...", e);
            showToastMessage("照相机不可用...");
        }
    }

    /**
     * Holds the attachment list for the current send; sendToServer clears it at the start of each
     * send.
     */
    final ImagesUpload upload = new ImagesUpload();
    /**
     * Counts finished uploads, both successes and failures, across the concurrent upload
     * callbacks.
     */
    volatile AtomicInteger pCount;

    String etMessage = "";
    private void sendToServer() {
        pCount = new AtomicInteger(0);
        upload.getAttachUrls().clear();
        if (Bimp.tempSelectBitmap != null) {
            for (ImageItem img : Bimp.tempSelectBitmap) {
                ImageAttachInfo attachInfo = new ImageAttachInfo();
                String path = img.getImagePath();
                String mp4Path = path.replace(".jpg", ".mp4");
                // If the same path with ".jpg" replaced by ".mp4" names an existing file, that
                // video is uploaded instead of the thumbnail.
                if (FileUtils.isFileExists(mp4Path)) {
                    path = path.replace(".jpg", ".mp4");
                }
                attachInfo.initLocalPath(path);
                upload.getAttachUrls().add(attachInfo);
            }
        }
        final List<ImageAttachInfo> picList = upload.getAttachUrls();
        if (picList.size() != 0) {
            for (final ImageAttachInfo img : picList) {
                final File uploadFile = new File(img.loadLocalPath());
                if (!NetworkStatus.isConnected()) {
                    dismissProgressDialog();
                    showToastMessage("发送失败：网络未连接");
                    return;
                }
                // Every attachment upload starts right away; success and failure callbacks both go
                // to uploadHandle, and only success fills in the id, name and size.
                FileUplaodMgr.uploadFile(GbConfig.getConfig("BUILD_CONFIG_UPLOAD_TYPE_PICTURE"), uploadFile, new FileUploadRequestFaceBack() {
                    @Override
                    public void onFailure(NetException netException, String error) {
                        Logger.error("upload file error: " + error);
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
        } else {
            // With no attachments, the text alone is posted.
            if (StringUtils.isEmptyOrNull(etMessage)) {
                showToastMessage("请输入回复的内容");

            } else {
                uploadToServer();
            }
        }
    }

    private void uploadHandle(List<ImageAttachInfo> picList) {
        // Only the callback that brings the count up to the number of attachments goes on. If any
        // attachment still lacks an id, the send stops: with 3 images where one upload fails, the
        // third callback reaches 3, finds the empty id and shows the failure toast.
        if (pCount.incrementAndGet() == upload.getAttachUrls().size()) {
            for (ImageAttachInfo img : picList) {
                if (StringUtils.isEmptyOrNull(img.getId())) {
                    dismissProgressDialog();
                    showToastMessage("发送失败，请重新发送");
                    return;
                }
            }
            uploadToServer();
        }
    }


    private void uploadToServer() {
        // On code 0 the new-show bar appears, the course activity list is refreshed from page 1,
        // the order resets to 2, the show list reloads, the draft text and selection are cleared,
        // and an UpdateCourseStatics event is posted; any other code shows a failure toast, with
        // -5 reported as unsupported emoji.
        activityMgr.submitMyActShowReplyToWeb(actShowInfo.getMyShowId(), activityId,
                etMessage, upload.getAttachUrls(), new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        dismissProgressDialog();
                        if (code == 0) {
                            rlNewShow.setVisibility(View.VISIBLE);
                            llFirstShow.setVisibility(View.GONE);
                            hideSoftInput();
                            activityMgr.getActListFromWeb(courseId, null, 1, 1, RefreshViewUtil.getLabelName("ActListFragment"));
                            isSubmitOrder = 2;
                            initActshowData();
                            etShortMessage.setText("");
                            Bimp.tempSelectBitmap.clear();
                            gvAdapter.notifyDataSetChanged();
                            EventBusUtils.post(new UpdateCourseStatics());
                        } else {
                            showToastMessage("发送失败：" + (code == -5 ? "暂不支持表情！" : info));
                        }
                    }
                });
    }

    private void hideSoftInput() {
        // Guards the case where the view field is still unset.
        if (etShortMessage != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etShortMessage.getWindowToken(), 0);
        }
    }


    /**
     * 活动秀报告
     */
    private void initActshowData() {
        // Loads page 1 of the list and, in parallel, the show info that decides which compose
        // elements are visible.
        getActShowListFromWeb(1);
        activityMgr.getActShowInfoFromWeb(activityId, new IActivityMgr.actShowInfoResult() {
            @Override
            public void onResult(int code, String info, ActShowInfo showInfoResult) {
                dismissProgressDialog();
                if (code == 0) {
                    actShowInfo = showInfoResult;
                    adapter.setActShowInfo(actShowInfo);

                    // A difference of zero or less is treated as the activity having ended, which
                    // hides the hint, the new-show bar and the tip image.
                    long diff = TimeUtils.getJudgeTime(actShowInfo.getEndTime());

                    if (fromType == 2 || diff <= 0) {
                        dismissProgressDialog();
                        // 设置第一个提示文字不显示
                        // 设置那个+号不显示
                        gone(rlNewShow, llFirstShow, ivTip);
                    } else {

                        //当活动未结束时，需要判断当前用户是否提交过活动秀报告
                        if (null != actShowInfo && actShowInfo.getStatus() == 2) {
                            // 说明已经提交过，列表出现，其余不出现
                            dismissProgressDialog();
                            visible(rlNewShow);
                            // 设置第一个提示文字不显示
                            gone(llFirstShow);
                        } else {
                            // 设置第一个提示文字不显示,设置列表不显示
                            gone(rlNewShow, llFirstShow);
                        }
                    }

                }
            }
        });
    }

    /**
     * 删除活动秀
     */
    public void onEventMainThread(CourseActReplyDeleteEvent e) {
        // On a reply-deletion event, a code of 0 reloads page 1 of the list; any other code shows
        // a failure toast.
        dismissProgressDialog();
        if (e.getCode() == 0) {
            showToastMessage("删除成功！");
            getActShowListFromWeb(1);
        }else{
            showToastMessage("删除失败");
        }
    }


}
