/*
 * Collects a question's subject and body, the images picked into the shared Bimp.tempSelectBitmap
 * list, and the ids of invited people, then publishes the question. Submitting first uploads every
 * picked image through ImagesUpload. Only when that upload succeeds does it pass the resulting
 * attachments to ICourseQuestionMgr.publishQuestion, together with the course, book, chapter and
 * page ids from the launching intent. The image grid is refreshed from the shared list on each
 * resume, because the album and gallery screens change that list. The list is cleared only after a
 * successful publish.
 */
package com.up366.mobile.course.detail.question.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.StringUtils;
import com.up366.common.utils.ValidatorUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.logic.course.logic.imgupload.ImagesUpload;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.course.detail.addimg.activity.AlbumActivity;
import com.up366.mobile.course.detail.addimg.activity.GalleryActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;
import com.up366.mobile.course.detail.addimg.util.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问：从课程的问答/活动页（QUESTION_FLAG）或教材页（COURSE_FLAG，带 bookId、chapterId、pageId、
 * fullName）进入；可附图片、邀请至多三人回答。
 */
@ContentView(R.layout.is_que_publish)
public class QuestionPublishActivity extends BaseFragmentActivity {
    /**
     * Values of the fromType extra; only COURSE_FLAG can show the path line.
     */
    public static final int QUESTION_FLAG = 1;
    public static final int COURSE_FLAG = 2;
    /**
     * Request code for InviteOtherActivity, matched again in onActivityResult.
     */
    private static final int INVITE_PEOPLE = 3;

    @ViewInject(R.id.que_publish_name)
    private TextView tvName;
    @ViewInject(R.id.que_publish_path)
    private TextView tvPath;
    @ViewInject(R.id.que_publish_subject_et)
    private EditText etSubject;
    @ViewInject(R.id.que_publish_content_et)
    private EditText etContent;
    @ViewInject(R.id.que_publish_gridview)
    private GridView gridview;
    @ViewInject(R.id.que_publish_invite_tv)
    private TextView tvInvite;

    private String courseId;
    private String fullName;
    /**
     * Starts empty and is replaced whenever the invite screen returns RESULT_OK.
     */
    private String inviteIds = "";
    private GridAdapter gvAdapter;
    /**
     * One uploader per screen, reused by every submit.
     */
    private final ImagesUpload upload = new ImagesUpload();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // The extra is read as an Object and turned into text, so a numeric or string courseId
        // both work; a missing key gives the text "null".
        courseId = String.valueOf(intent.getExtras().get("courseId"));
        fullName = intent.getStringExtra("fullName");
        tvName.setText(intent.getStringExtra("name"));
        // The path line appears only when launched from the textbook page with a non-empty
        // fullName; a missing fromType counts as QUESTION_FLAG.
        if (intent.getIntExtra("fromType", QUESTION_FLAG) == COURSE_FLAG && !StringUtils.isEmptyOrNull(fullName)) {
            tvPath.setText(fullName);
            visible(tvPath);
        } else {
            gone(tvPath);
        }
        gvAdapter = new GridAdapter(this);
        gridview.setAdapter(gvAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the picked count, one past the last image, opens the album;
                // smaller positions open the gallery with ID set to that position. For example,
                // with 2 images, position 2 opens AlbumActivity and position 1 opens
                // GalleryActivity.
                Intent next = new Intent(QuestionPublishActivity.this,
                        position == Bimp.tempSelectBitmap.size() ? AlbumActivity.class : GalleryActivity.class);
                next.putExtra("flag", 2);
                next.putExtra("position", "1");
                next.putExtra("ID", position);
                startActivity(next);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared selection on every resume, so images added or removed in the album
        // or gallery screens appear when the user returns here.
        gvAdapter.setDatas(Bimp.tempSelectBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled invite screen leaves the earlier ids and label unchanged.
        if (requestCode == INVITE_PEOPLE && resultCode == RESULT_OK) {
            inviteIds = data.getStringExtra("invite_people_id");
            String names = data.getStringExtra("invite_people_name");
            // An empty or missing name list restores the default invite prompt.
            tvInvite.setText(StringUtils.isEmptyOrNull(names) ? getString(R.string.que_publish_invite) : names);
        }
    }

    @OnClick({R.id.title_back, R.id.que_publish_invite_tv, R.id.que_publish_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.que_publish_invite_tv:
                Intent intent = new Intent(this, InviteOtherActivity.class);
                intent.putExtra("courseId", courseId);
                // The current ids are handed over on each visit; the returned result replaces them
                // wholesale.
                intent.putExtra("invite_people_id", inviteIds);
                intent.putExtra("type", InviteOtherActivity.TYPE_COURSE_QUESTION);
                startActivityForResult(intent, INVITE_PEOPLE);
                break;
            case R.id.que_publish_submit:
                submit();
                break;
        }
    }

    private void submit() {
        final String subject = etSubject.getText().toString().trim();
        final String content = etContent.getText().toString().trim();
        // Only the content is required; an empty subject is allowed.
        if (StringUtils.isEmptyOrNull(content)) {
            showToastMessage("请输入问题内容");
            return;
        }
        // Subject and content are checked together, so an emoji in either one blocks the submit
        // before any upload starts.
        if (ValidatorUtils.containsEmoji(subject + content)) {
            showToastMessage("暂不支持表情输入！");
            return;
        }
        // The dialog stays up across both network steps and is dismissed either on upload failure
        // or in the publish callback.
        showProgressDialog();
        // Paths keep selection order; with no images the list passed to the uploader is empty.
        List<String> paths = new ArrayList<>();
        for (ImageItem item : Bimp.tempSelectBitmap) {
            paths.add(item.getImagePath());
        }
        upload.upload(paths, new CommonCallBack<List<ImageAttachInfo>>() {
            @Override
            public void onResult(int code, String info, List<ImageAttachInfo> attachments) {
                // A failed upload returns here, so the question is never published without its
                // images.
                if (code != 0) {
                    dismissProgressDialog();
                    showToastMessage("发送失败，请重新发送");
                    return;
                }
                // Book, chapter and page ids are read from the launching intent at this point; any
                // of them not supplied comes through as null.
                Intent intent = getIntent();
                ContextMgr.getService(ICourseQuestionMgr.class).publishQuestion(courseId, intent.getStringExtra("bookId"),
                        intent.getStringExtra("chapterId"), intent.getStringExtra("pageId"), fullName, subject, content,
                        inviteIds, attachments, new CommonCallBack<String>() {
                            @Override
                            public void onResult(int code, String info) {
                                dismissProgressDialog();
                                if (code == 0) {
                                    showToastMessage("提问成功");
                                    // The shared selection is cleared only on success, so after a
                                    // failure the picked images are still there for another try.
                                    Bimp.tempSelectBitmap.clear();
                                    finish();
                                } else {
                                    showToastMessage("提问失败：" + info);
                                }
                            }
                        });
            }
        });
    }
}
