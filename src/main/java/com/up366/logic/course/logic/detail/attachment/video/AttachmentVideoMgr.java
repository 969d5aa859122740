package com.up366.logic.course.logic.detail.attachment.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.ToastUtils;

/**
 * 视频交给系统播放器播放
 */
public class AttachmentVideoMgr extends BaseMgr implements IAttachmentVideoMgr {
    public AttachmentVideoMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void playVideo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app matches.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showToastMessage("没有可以播放视频的应用");
            return;
        }
        context.startActivity(intent);
    }
}
