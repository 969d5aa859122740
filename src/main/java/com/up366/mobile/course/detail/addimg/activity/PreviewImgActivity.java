/*
 * Lets the user swipe through a list of picture addresses in a ViewPager while an "n/total" label
 * follows the page shown. onCreate reads the list and builds a pager adapter that makes one
 * ImageView per page, loaded through GridAdapter.show with 1024 as the size limit. It then jumps
 * to the requested start page and sets the first label by hand.
 */
package com.up366.mobile.course.detail.addimg.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.course.detail.addimg.adapter.GridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览图片：extras imgUrlList（地址列表）、name（标题）、ID（先显示的序号）
 */
@ContentView(R.layout.activity_preview_img)
public class PreviewImgActivity extends BaseActivity {
    @ViewInject(R.id.preview_title)
    private TextView title;
    @ViewInject(R.id.preview_index)
    private TextView indexText;
    @ViewInject(R.id.preview_pager)
    private ViewPager pager;
    private List<String> urls;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // AttchmentView sends an ArrayList<String>, which is Serializable, so it can be read back
        // this way. A missing extra becomes an empty list, so getCount and the label code need no
        // null checks.
        urls = (List<String>) getIntent().getSerializableExtra("imgUrlList");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        title.setText(getIntent().getStringExtra("name"));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // its key only by identity, and destroyItem can remove the key directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PreviewImgActivity.this);
                GridAdapter.show(image, urls.get(position), 1024);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexText.setText((position + 1) + "/" + urls.size());
            }
        });
        // This clamps the start page into the list. With 3 addresses and ID 7 it gives min(7, 2) =
        // 2; with no addresses the upper bound is 0.
        int index = Math.min(getIntent().getIntExtra("ID", 0), Math.max(urls.size() - 1, 0));
        pager.setCurrentItem(index);
        // The first label is set here rather than left to onPageSelected, which need not fire for
        // the page the pager starts on. An empty list shows no label.
        indexText.setText(urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
    }

    @OnClick(R.id.preview_back)
    public void onClick(View v) {
        finish();
    }
}
