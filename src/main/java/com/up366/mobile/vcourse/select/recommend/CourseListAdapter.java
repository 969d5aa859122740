package com.up366.mobile.vcourse.select.recommend;

import android.view.View;
import android.view.ViewGroup;

import com.up366.mobile.Up366Application;

/**
 * Course rows built one by one into a subject's layout: null past the last course.
 */
public class CourseListAdapter extends CourseAdapter {

    public CourseListAdapter() {
        super(Up366Application.getGlobalContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position < getCount() ? super.getView(position, convertView, parent) : null;
    }
}
