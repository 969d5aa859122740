package com.up366.mobile.vcourse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.vcourse.db.VCourseInfo;

public class CourseUtils {

    /**
     * Opens the course's video in the device's player.
     */
    public static void onClickCourseListItem(Activity activity, VCourseInfo courseInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(courseInfo.getVideoUrl()), "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastMessage("没有可以播放视频的应用");
        }
    }
}
