/*
 * Exercises media on a homework page: playing a listening audio, playing and seeking the lesson
 * video, logging viewing to the server, caching the video and toggling full screen. Robolectric's
 * media player shadow is given a fixed duration so playback and seeking have a length. The steps
 * share one ItemHolder and run in order, since each acts on the state left by the previous one.
 */
package com.up366.mobile.homework.exercise.viewpager.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.mobile.R;
import com.up366.mobile.homework.HomeworkTestBase;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.homework.exercise.webview.HWJSInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import stubserver.HomeworkArea;

public class VideoHelperTest extends HomeworkTestBase {

    @Test
    public void playsAudioAndTheLessonVideoLogsViewingAndCachesIt() throws Exception {
        // Every source gets a duration of 5000 ms and no preparation delay, which is the duration
        // playAudio returns below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        login("student01");
        DetailMainActivity activity = open(intent(1).putExtra("homework", downloaded("T3102")), 8);
        HWJSInterface listening = page(activity, 0, "P3101_q1");
        // The greedy leading .* makes the regex capture the last url attribute in the content,
        // with (?s) letting it span lines.
        String audio = JSON.parseObject(listening.loadQuestionData()).getString("content").replaceAll("(?s).*url=\"([^\"]*)\".*", "$1");
        assertEquals(5000, listening.playAudio("P3101_q1_a0", audio, 4));

        final SplitPagerAdapter.ItemHolder holder = holder(activity, 5, "P3101_q6");
        // The video group holds two children once loaded; the second is clicked to start playback.
        waitFor(() -> holder.VideoGroup.getChildCount() == 2);

        click(holder.VideoGroup.getChildAt(1));
        final IHWVideoMgr player = ContextMgr.getService(IHWVideoMgr.class);
        waitFor(player::isPlaying);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(holder.seek).getOnSeekBarChangeListener();
        // Mimics a drag by calling the listener in the order a user touch produces: start, a
        // change to 3000 with fromUser true, then stop.
        drag.onStartTrackingTouch(holder.seek);
        drag.onProgressChanged(holder.seek, 3000, true);
        drag.onStopTrackingTouch(holder.seek);
        shadowOf(getMainLooper()).idle();
        assertTrue(player.getCurrentTime() >= 3000);
        // Clicking play again is followed by a viewing log on the server naming the lesson and the
        // homework.
        click(holder.playButton);
        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> !area.mediaLogs.isEmpty());
        Map<String, String> log = area.mediaLogs.get(0);
        assertEquals("/client/submitViewLogV10.up", log.get("path"));
        assertEquals("L01", log.get("lesson_id"));
        assertEquals("T3102", log.get("test_id"));

        click(holder.videoDownLoad);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        // Confirming the download leads to state 2; a long click with confirmation returns the
        // cache to state 0.
        waitFor(() -> holder.videoDownLoad.getState() == 2);
        holder.videoDownLoad.performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        assertEquals(0, holder.videoDownLoad.getState());

        click(holder.fullScreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hw_d_fullscreen_layout).getVisibility());
        // Back first leaves full screen instead of closing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.hw_d_fullscreen_layout).getVisibility());
    }
}
