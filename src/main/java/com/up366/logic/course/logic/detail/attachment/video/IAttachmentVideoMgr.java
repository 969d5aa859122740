/*
 * Declares video playback for attachments; playVideo takes a Context, which the implementation
 * uses to start the playing app.
 */
package com.up366.logic.course.logic.detail.attachment.video;

import android.content.Context;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 附件中的视频
 */
public interface IAttachmentVideoMgr extends IBaseMgr {

    void playVideo(Context context, String url);
}
