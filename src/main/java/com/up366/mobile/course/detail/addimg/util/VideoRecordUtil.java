package com.up366.mobile.course.detail.addimg.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.up366.common.utils.FileUtils;
import com.up366.logic.common.utils.file.FileHelper;

import java.io.File;
import java.util.UUID;

/**
 * 录视频：交给系统录像程序，视频存为图片缓存目录下的 <名字>.mp4，结果以 file:// 地址、请求码
 * 6969 交回调用的界面；失败时附带 "mcam_error"。
 */
public class VideoRecordUtil {
    public static final int CAMERA_RQ = 6969;

    public static void startRecorder(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RecorderActivity.class), CAMERA_RQ);
    }

    public static class RecorderActivity extends Activity {
        private File video;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated activity reuses the name saved in onSaveInstanceState, so video points
            // at the same file. It also skips relaunching the recorder, whose result is still to
            // come.
            String name = savedInstanceState == null ? UUID.randomUUID().toString() : savedInstanceState.getString("name");
            video = new File(FileHelper.getImgCacheDir() + name + ".mp4");
            if (savedInstanceState == null) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, video));
                try {
                    // Starting can throw, for example when no app handles video capture; the
                    // caller then gets RESULT_CANCELED with that exception.
                    startActivityForResult(intent, CAMERA_RQ);
                } catch (Exception e) {
                    setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", e));
                    finish();
                }
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            String path = video.getName();
            // This strips the four characters of ".mp4" so that onCreate can append them again to
            // rebuild the same path.
            outState.putString("name", path.substring(0, path.length() - 4));
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // An OK result alone is not enough: the file must also be non-empty. requestCode is
            // not checked, since this activity starts only one request.
            if (resultCode == RESULT_OK && video.length() > 0) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            } else {
                setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", new Exception("录像失败")));
            }
            finish();
        }
    }
}
