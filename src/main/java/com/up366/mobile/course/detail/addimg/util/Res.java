/*
 * Creates the picture cache directory and the system camera directory if they are absent;
 * QueShowActivity calls this on start, before any picture is picked.
 */
package com.up366.mobile.course.detail.addimg.util;

import android.content.Context;

import com.up366.common.utils.FileUtils;
import com.up366.logic.common.utils.file.FileHelper;

import java.io.File;

/**
 * 发布界面启动时准备拍照、录像要写入的目录
 */
public class Res {

    public static void init(Context context) {
        new File(FileHelper.getImgCacheDir()).mkdirs();
        new File(FileUtils.getSystemCameraPath()).mkdirs();
    }
}
