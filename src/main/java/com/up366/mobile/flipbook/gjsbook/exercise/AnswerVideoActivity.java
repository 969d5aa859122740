/*
 * Plays one exercise video full-screen and reports how much of it was watched. The book id, video
 * id and source from the intent are handed to a VideoHelperLDX, which owns playback. Playback
 * pauses when the activity pauses, and on destroy the activity posts an LDXVideoResult keyed by
 * the video id, or by the source when there is no id. While alive it listens on the event bus: a
 * logout closes the screen, and type-12 download events are forwarded to the helper.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.LDXVideoResult;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.video.AnswerVideoView;
import com.up366.mobile.flipbook.gjsbook.exercise.video.VideoHelperLDX;

@ContentView(R.layout.is_book_v_activity_main)
public class AnswerVideoActivity extends BaseActivity {
    
    @ViewInject(R.id.isbvam_title_back)
    private View back;
    
    @ViewInject(R.id.isbvam_new_video_content)
    private AnswerVideoView video;
    
    private VideoHelperLDX helper;
    
    private String videoSrc;
    private String fileId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Registered before the helper exists, so the download handler checks for a null helper.
        EventBusUtils.register(this);
        initData();
        // initData must run first because initVideo needs the helper and source it sets up.
        initViewData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        helper.pausePlay();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Posted before stopVideo so the maximum play time is read while the helper still has it.
        EventBusUtils.post(new LDXVideoResult(fileId != null ? fileId : videoSrc, helper.getMaxPlayTime()));
        helper.stopVideo();
        EventBusUtils.unregister(this);
        super.onDestroy();
    }
    
    private void initData() {
        String bookId = getIntent().getStringExtra("book_id");
        fileId = getIntent().getStringExtra("video_id");
        videoSrc = getIntent().getStringExtra("video_src");
        
        helper = new VideoHelperLDX(video, bookId);
        helper.setVideoSrc(fileId, videoSrc);
    }
    
    private void initViewData() {
        helper.initVideo();
    }
    
    @OnClick({R.id.isbvam_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.isbvam_title_back:
            finish();
            break;
        default:
            break;
        }
    }
    
    public void onEventMainThread(AuthLogout e) {
        finish();
    }
    
    public void onEventMainThread(DownloadEvent e) {
        DownloadInfo info = e.getDownloadInfo();
        // Only download type 12 is handled here; every other download event is ignored.
        if (info.getDowntype() != 12 || helper == null) {
            return;
        }
        helper.downloadEvent(info);
    }
}
