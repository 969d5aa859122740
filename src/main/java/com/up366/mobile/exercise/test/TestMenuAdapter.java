/*
 * Shows each TestMenu as a single TextView holding its name.
 */
package com.up366.mobile.exercise.test;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.common.view.CommonAdpter;
import com.up366.mobile.R;

public class TestMenuAdapter extends CommonAdpter<TestMenu> {

    public TestMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and convertView is not reused; inflater and datas come from
        // CommonAdpter.
        TextView view = (TextView) inflater.inflate(R.layout.is_course_test_menu_item, parent, false);
        view.setText(datas.get(position).getName());
        return view;
    }
}
