/*
 * Builds a reply's attachments as child views. setDatas sorts each attachment by the extension of
 * its file name, or of its address when the name is null. All pictures go into one row at the top
 * as 72dp square thumbnails, and each other attachment gets its own text row below. Tapping a
 * thumbnail opens PreviewImgActivity on all the pictures at that one's place, while media rows
 * call the audio or video service.
 */
package com.up366.mobile.course.detail.attachment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.DPUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.course.logic.detail.attachment.video.IAttachmentVideoMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.mobile.course.detail.addimg.activity.PreviewImgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复的附件：图片显示缩略图（点开浏览），音频点按播放/暂停，视频点按播放
 */
public class AttchmentView extends LinearLayout {
    /**
     * This is read when a thumbnail is tapped, not when it is built, so it may be set before or
     * after setDatas.
     */
    private String titleName = "";

    public AttchmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setDatas(List<ImageAttachInfo> datas) {
        removeAllViews();
        if (datas == null) {
            return;
        }
        // This list is shared by every thumbnail's listener, so each preview can swipe across all
        // pictures of this reply.
        final ArrayList<String> images = new ArrayList<>();
        LinearLayout imageRow = new LinearLayout(getContext());
        int size = DPUtils.dp2px(72);
        for (ImageAttachInfo info : datas) {
            final String url = info.getDownloadUrl();
            // If both the name and the address are null this gives "null", which matches no
            // extension and ends up as an audio row.
            String name = info.getFileName() != null ? info.getFileName() : String.valueOf(url);
            if (name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)$")) {
                // The index counts pictures only. For [a.mp3, b.jpg, c.PNG], b gets 0 and c gets
                // 1, and the lower-casing lets .PNG match.
                final int index = images.size();
                images.add(url);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LayoutParams lp = new LayoutParams(size, size);
                lp.rightMargin = DPUtils.dp2px(6);
                imageRow.addView(image, lp);
                BitmapMgr.display(image, url);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PreviewImgActivity.class);
                        intent.putStringArrayListExtra("imgUrlList", images);
                        intent.putExtra("name", titleName);
                        intent.putExtra("ID", index);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                addView(mediaRow(url, name.toLowerCase().matches(".*\\.(mp4|3gp|mov|avi|mkv)$")));
            }
        }
        if (imageRow.getChildCount() > 0) {
            // Index 0 places the picture row above the media rows that the loop already added.
            addView(imageRow, 0);
        }
    }

    private TextView mediaRow(final String url, final boolean video) {
        final TextView row = new TextView(getContext());
        row.setPadding(0, DPUtils.dp2px(6), 0, DPUtils.dp2px(6));
        final IAttachmentAudioMgr audioMgr = ContextMgr.getService(IAttachmentAudioMgr.class);
        // The audio label shows the service's state when the row is built.
        row.setText(video ? "▶ 播放视频" : audioMgr.isPlaying(url) ? "❚❚ 暂停音频" : "▶ 播放音频");
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video) {
                    ContextMgr.getService(IAttachmentVideoMgr.class).playVideo(getContext(), url);
                } else {
                    // The state is read before play toggles it, so the label then shows the
                    // opposite action.
                    boolean playing = audioMgr.isPlaying(url);
                    audioMgr.play(url);
                    row.setText(playing ? "▶ 播放音频" : "❚❚ 暂停音频");
                }
            }
        });
        return row;
    }
}
