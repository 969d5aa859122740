/*
 * Serves a view pager from three parallel lists supplied by the caller (fragments, titles and
 * badge counts), all indexed by the same position. getCount follows the fragment list, so the
 * other two lists must be at least as long. The constructor only stores references to the lists,
 * so a tab view built later shows the titles and counts the lists hold at that time.
 */
package com.up366.mobile.course.detail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.up366.mobile.R;

import java.util.List;

/**
 * 标签页：标题与角标数来自调用者的列表，重新取 getTabItemView 即显示列表的最新数值
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;
    private final List<String> titles;
    private final List<Integer> badges;

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments,
                                      List<String> titles, List<Integer> badges) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.badges = badges;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabItemView(int position) {
        // Inflated with no parent, so the layout's root parameters are not applied here and the
        // caller places the view.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item_badge, null);
        ((TextView) view.findViewById(R.id.tab_title)).setText(titles.get(position));
        TextView badge = (TextView) view.findViewById(R.id.tab_badge);
        // Unboxing the entry here throws if the badge list holds a null.
        int count = badges.get(position);
        badge.setText(String.valueOf(count));
        // A count of 0 or below hides the badge; for example, 3 shows "3" and 0 shows nothing.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
