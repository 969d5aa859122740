/*
 * Opens a course video in whatever app handles video. A downloaded local file is passed by the URI
 * from FileUtils.getUriForFile. If the file is missing, it is queued for download and the stream
 * URL is played in the meantime, and a device with no player gets a toast.
 */
package com.up366.mobile.vcourse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.up366.common.download.DownloadInfo;
import com.up366.common.utils.FileUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.mobile.common.DownloadHelper;

import java.io.File;

public class CourseUtils {

    /**
     * Opens the course's video in the device's player: from its file when downloaded, otherwise
     * from the stream while the file is downloaded (download key = course id).
     */
    public static void onClickCourseListItem(Activity activity, VCourseInfo courseInfo) {
        File video = new File(FileHelper.getVCourseVideoPath(courseInfo.getUclassId()));
        // isFile is false for a path that does not exist or is a directory, and either case counts
        // as not downloaded.
        boolean downloaded = video.isFile();
        if (!downloaded) {
            DownloadInfo info = new DownloadInfo();
            // The key is the course id as text; CourseAdapter matches download events against this
            // same key.
            info.setKey(String.valueOf(courseInfo.getUclassId()));
            info.setDownloadUrl(courseInfo.getVideoUrl());
            info.setFilePath(video.getPath());
            DownloadHelper.addToDownload(activity, info);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(downloaded ? FileUtils.getUriForFile(activity, video) : Uri.parse(courseInfo.getVideoUrl()), "video/*");
        // Lets the receiving player read the local file's URI; the stream URL does not need it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastMessage("没有可以播放视频的应用");
        }
    }
}
