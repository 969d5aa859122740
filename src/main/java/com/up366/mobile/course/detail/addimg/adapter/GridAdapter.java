/*
 * Backs a grid of the selected pictures, with one thumbnail cell per ImageItem and one trailing
 * add cell while fewer than Bimp.TOTAL_IMG are held. The static show method also serves the
 * gallery and preview screens. It sends server addresses and null to BitmapMgr and decodes local
 * files itself at a reduced size.
 */
package com.up366.mobile.course.detail.addimg.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.up366.common.bitmap.BitmapMgr;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的缩略图，数量未到 Bimp.TOTAL_IMG 时最后多一个“添加”格
 */
public class GridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<ImageItem> datas = new ArrayList<>();

    public GridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ImageItem> datas) {
        // This keeps the list passed in, not a copy, so when QueShowActivity passes
        // Bimp.tempSelectBitmap the grid reads the shared selection directly.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With TOTAL_IMG at 9, 3 pictures give 4 cells, the last being the add cell; 9 pictures
        // give 9 cells and no add cell.
        return datas.size() < Bimp.TOTAL_IMG ? datas.size() + 1 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_img_grid, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
        if (position < datas.size()) {
            show(image, datas.get(position).getImagePath(), 200);
        } else {
            image.setImageResource(R.drawable.btn_quiz_add);
        }
        return convertView;
    }

    /**
     * A server picture goes through BitmapMgr; a local file is decoded down to about maxSide pixels.
     */
    public static void show(ImageView image, String path, int maxSide) {
        if (path == null || path.startsWith("http")) {
            BitmapMgr.display(image, path);
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        // The sample size doubles while one more halving would still leave the long side at least
        // maxSide. For a 4000x3000 photo at 1024 it stops at 2, since 4000/4 = 1000 < 1024, and
        // decodes 2000x1500.
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        image.setImageBitmap(BitmapFactory.decodeFile(path, opts));
    }
}
