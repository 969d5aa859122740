/*
 * Lets the user pick one or more images from any app that answers a content request. Each picked
 * image is copied into the image cache under a random name, and its path is added to the shared
 * selection Bimp.tempSelectBitmap. The activity shows nothing of its own. It opens the picker
 * once, on first creation, and the result handler finishes the activity whether images were picked
 * or the user cancelled.
 */
package com.up366.mobile.course.detail.addimg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.up366.common.log.Logger;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 相册选图：由系统图库选择，选中的图片复制到图片缓存目录后加入 Bimp.tempSelectBitmap
 */
public class AlbumActivity extends BaseActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so a rotation does not open a second picker
        // while the first still awaits its result.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            try {
                startActivityForResult(Intent.createChooser(intent, "相册选取"), PICK);
            } catch (Exception e) {
                showToastMessage("没有可用的相册");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Several picks arrive as clip data; a single pick may arrive only as the data URI.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(data.getData());
            }
        }
        finish();
    }

    private void add(Uri uri) {
        // Stops at the cap; in a multi-pick, each image past the cap hits this and shows the toast
        // again.
        if (Bimp.tempSelectBitmap.size() >= Bimp.TOTAL_IMG) {
            showToastMessage("最多选择" + Bimp.TOTAL_IMG + "张图片");
            return;
        }
        // A random UUID name keeps two copies of the same image from overwriting each other.
        File file = new File(FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            ImageItem item = new ImageItem();
            item.setImagePath(file.getPath());
            // The item is added only after the whole copy has succeeded.
            Bimp.tempSelectBitmap.add(item);
        } catch (Exception e) {
            Logger.error("copy picked image error: " + uri, e);
            // Deletes the partly written copy so no broken file is left in the cache.
            file.delete();
            showToastMessage("图片读取失败");
        }
    }
}
