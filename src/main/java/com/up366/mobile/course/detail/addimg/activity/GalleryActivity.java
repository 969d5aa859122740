/*
 * Shows one picture from the shared selection in Bimp.tempSelectBitmap, chosen by the "ID" extra
 * and titled position/total. The user can remove that picture from the selection before the screen
 * closes.
 */
package com.up366.mobile.course.detail.addimg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;
import com.up366.mobile.course.detail.addimg.util.Bimp;

/**
 * 查看一张已选图片（extra ID 为序号），可从选择中删除
 */
@ContentView(R.layout.activity_gallery)
public class GalleryActivity extends BaseActivity {
    @ViewInject(R.id.gallery_image)
    private ImageView image;
    @ViewInject(R.id.gallery_title)
    private TextView title;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        index = getIntent().getIntExtra("ID", 0);
        // A missing extra gives index 0. With an empty selection 0 >= 0 holds, so the screen
        // closes at once instead of reading past the list.
        if (index >= Bimp.tempSelectBitmap.size()) {
            finish();
            return;
        }
        title.setText((index + 1) + "/" + Bimp.tempSelectBitmap.size());
        GridAdapter.show(image, Bimp.tempSelectBitmap.get(index).getImagePath(), 1024);
    }

    @OnClick({R.id.gallery_back, R.id.gallery_delete})
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_delete) {
            // This removes from the shared list itself, so a screen that rereads Bimp, as
            // QueShowActivity does in onResume, sees the shorter list.
            Bimp.tempSelectBitmap.remove(index);
        }
        finish();
    }
}
