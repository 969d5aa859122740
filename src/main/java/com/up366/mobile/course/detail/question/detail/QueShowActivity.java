/*
 * Shows one question with its replies and lets the user answer with text and pictures. onCreate
 * shows the replies questionMgr already holds, then loads the question and the first page.
 * loadInfo uses the question's status and creator to decide whether the reply bar and close button
 * appear. The picture grid reads the shared Bimp selection; submit uploads those pictures first
 * and then sends the reply with the attachments returned. Closing and deleting report back through
 * EventBus events handled on the main thread.
 */
package com.up366.mobile.course.detail.question.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.ValidatorUtils;
import com.up366.logic.common.event_bus.CourseQuestionCloseEvent;
import com.up366.logic.common.event_bus.CourseQuestionRefresh;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseQuestionInfo;
import com.up366.logic.course.db.CourseQuestionReply;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.course.detail.addimg.activity.AlbumActivity;
import com.up366.mobile.course.detail.addimg.activity.GalleryActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;
import com.up366.mobile.course.detail.addimg.util.Res;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情：问题、回复列表与回复框。问题未关闭时可回复；提问人或老师可关闭问题。
 */
@ContentView(R.layout.is_que_show_main)
public class QueShowActivity extends BaseFragmentActivity {
    @ViewInject(R.id.act_title_tv)
    private TextView title;
    @ViewInject(R.id.que_show_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.que_show_list)
    private RecyclerView listView;
    @ViewInject(R.id.que_show_close)
    private TextView closeBtn;
    @ViewInject(R.id.que_show_reply_bar)
    private View replyBar;
    @ViewInject(R.id.que_show_closed_tip)
    private View closedTip;
    @ViewInject(R.id.que_show_et_reply)
    private EditText etReply;
    @ViewInject(R.id.que_show_img_gridview)
    private GridView gridview;

    /**
     * This is read from the "discussId" extra and sent with every manager call.
     */
    private String discussId;
    private ICourseQuestionMgr questionMgr;
    private CourseQueReplyAdapter adapter;
    private GridAdapter gvAdapter;
    /**
     * The loaded replies: their count sets the next page for pull-up, and the last one is sent
     * with each load.
     */
    private List<CourseQuestionReply> replies = new ArrayList<>();
    /**
     * One uploader is kept for the activity's life and used by every submit.
     */
    private final ImagesUpload upload = new ImagesUpload();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any request so close and delete events reach this screen; it
        // is undone in onDestroy.
        EventBusUtils.register(this);
        // This makes sure the picture and camera directories exist before any picking or taking.
        Res.init(this);
        ViewUtils.inject(this);
        discussId = getIntent().getStringExtra("discussId");
        title.setText(getIntent().getStringExtra("courseName"));
        questionMgr = ContextMgr.getService(ICourseQuestionMgr.class);
        adapter = new CourseQueReplyAdapter(this);
        // An empty question gives the adapter info to show until loadInfo returns.
        adapter.setQueShowInfo(new CourseQuestionInfo());
        // Replies the manager already holds show at once while the network load runs.
        adapter.setDatas(questionMgr.getQuestionReplyList(discussId));
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        gvAdapter = new GridAdapter(this);
        gridview.setAdapter(gvAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's data is Bimp.tempSelectBitmap, so the position equal to its size is
                // the trailing add cell. When the selection is full there is no add cell, and
                // every tap opens the gallery.
                if (position == Bimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent(QueShowActivity.this, AlbumActivity.class);
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(QueShowActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    // GalleryActivity reads the picture index from "ID".
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        RefreshViewUtil.initRefreshLayoutDownUp("QueShowActivity", pullRefreshLayout, adapter, null, new RefreshViewUtil.OnRefresh2() {
            @Override
            public void pullUp(String labelId) {
                // Pages hold ten: 20 replies loaded give 20/10+1 = 3, and 25 also give 3.
                loadReplies(replies.size() / 10 + 1);
            }

            @Override
            public void pullDown(String labelId) {
                loadInfo();
                loadReplies(1);
            }
        });
        // loadInfo's callback dismisses this dialog on both success and failure.
        showProgressDialog();
        loadInfo();
        loadReplies(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared selection is reread each time the screen returns, since GalleryActivity can
        // remove from it meanwhile.
        gvAdapter.setDatas(Bimp.tempSelectBitmap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Attachment audio is paused on leaving and stopped in onDestroy.
        ContextMgr.getService(IAttachmentAudioMgr.class).pausePlayAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        ContextMgr.getService(IAttachmentAudioMgr.class).stopPlayAll();
    }

    private void loadInfo() {
        questionMgr.getCourseQuestionInfo(discussId, new CommonCallBack<CourseQuestionInfo>() {
            @Override
            public void onResult(int code, String info, CourseQuestionInfo data) {
                dismissProgressDialog();
                if (data == null) {
                    showToastMessage("加载失败！" + info);
                    return;
                }
                adapter.setQueShowInfo(data);
                // Status 0 means open; any other value is treated as closed.
                boolean open = data.getStatus() == 0;
                boolean mine = String.valueOf(AuthInfo.getUID()).equals(data.getCreatorId());
                // On an open question, the asker and any teacher see the close button; everyone
                // else, and everyone once it is closed, does not.
                if (open && (mine || UserInfo.isTeacher())) {
                    visible(closeBtn);
                } else {
                    gone(closeBtn);
                }
                if (open) {
                    visible(replyBar);
                    gone(closedTip);
                } else {
                    gone(replyBar);
                    visible(closedTip);
                }
            }
        });
    }

    private void loadReplies(int page) {
        // The last loaded reply, or null when there is none, goes with the page to the manager.
        CourseQuestionReply last = replies.isEmpty() ? null : replies.get(replies.size() - 1);
        questionMgr.loadQuestionReplyList(discussId, last, page, new CommonCallBack<List<CourseQuestionReply>>() {
            @Override
            public void onResult(int code, String info, List<CourseQuestionReply> data) {
                RefreshViewUtil.complete(pullRefreshLayout, code);
                if (ErrInfo.isError(code)) {
                    showToastMessage("刷新失败！" + info);
                } else {
                    // On success the list is replaced by the returned data, not appended to.
                    replies = data;
                    adapter.setDatas(replies);
                    RefreshViewUtil.complete(pullRefreshLayout, replies);
                }
            }
        });
    }

    @OnClick({R.id.title_back, R.id.que_show_close, R.id.que_show_add_img, R.id.que_show_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.que_show_close:
                // Confirming sends the close request. Its result comes back as
                // CourseQuestionCloseEvent, which dismisses this dialog.
                CuDialog.showDialog(this, "确定关闭这个问题吗？关闭后不能再回复。", new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code) {
                        showProgressDialog();
                        questionMgr.closeCourseQuestion(discussId);
                    }
                });
                break;
            case R.id.que_show_add_img:
                // This toggles the picture grid: hidden if it is now shown, shown otherwise.
                gridview.setVisibility(gridview.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.que_show_submit:
                submit();
                break;
        }
    }

    private void submit() {
        final String content = etReply.getText().toString();
        if (StringUtils.isEmptyOrNull(content)) {
            showToastMessage("请输入回复的内容");
            return;
        }
        if (ValidatorUtils.containsEmoji(content)) {
            showToastMessage("暂不支持表情输入！");
            return;
        }
        showProgressDialog();
        // Only the paths are sent. The selection is cleared only after the reply succeeds, so a
        // failed send keeps the pictures for another try.
        List<String> paths = new ArrayList<>();
        for (ImageItem item : Bimp.tempSelectBitmap) {
            paths.add(item.getImagePath());
        }
        upload.upload(paths, new CommonCallBack<List<ImageAttachInfo>>() {
            @Override
            public void onResult(int code, String info, List<ImageAttachInfo> attachments) {
                if (code != 0) {
                    dismissProgressDialog();
                    showToastMessage("发送失败，请重新发送");
                    return;
                }
                // The reply goes out only after the upload returns code 0, and it carries the
                // attachment info that the upload produced.
                questionMgr.submitReply(discussId, content, attachments, new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        dismissProgressDialog();
                        if (code != 0) {
                            showToastMessage("发送失败：" + info);
                            return;
                        }
                        etReply.setText("");
                        // Clearing the shared selection makes the grid, and any later screen
                        // reading Bimp, start empty.
                        Bimp.tempSelectBitmap.clear();
                        gvAdapter.setDatas(Bimp.tempSelectBitmap);
                        gone(gridview);
                        loadInfo();
                        loadReplies(1);
                        // Lets other screens know the course statistics changed.
                        EventBusUtils.post(new UpdateCourseStatics());
                    }
                });
            }
        });
    }

    public void onEventMainThread(CourseQuestionCloseEvent e) {
        dismissProgressDialog();
        if (e.getCode() == 0) {
            showToastMessage("问题已关闭");
            // Reloading the question hides the reply bar and shows the closed tip.
            loadInfo();
        } else {
            showToastMessage("关闭失败");
        }
    }

    public void onEventMainThread(CourseQuestionRefresh e) {
        // Only the reply-list status is handled, as the result of deleting a reply; other statuses
        // are ignored.
        if (e.getStatus() == ICourseQuestionMgr.REPLY_LIST) {
            if (e.getCode() == 0) {
                showToastMessage("删除成功！");
                loadReplies(1);
            } else {
                showToastMessage("删除失败：" + e.getInfo());
            }
        }
    }
}
