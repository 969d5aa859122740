/*
 * Adapter that shows each Student as a row with the real name and an icon marking whether it is
 * selected. Each new list is sorted by Student's natural order as soon as it is set.
 */
package com.up366.mobile.course.detail.question.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up366.common.view.CommonAdpter;
import com.up366.logic.course.logic.model.Student;
import com.up366.mobile.R;

import java.util.Collections;
import java.util.List;

public class ListViewAdapter extends CommonAdpter<Student> {

    public ListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDatas(List<Student> datas) {
        super.setDatas(datas);
        // Sorting happens on every update, including each search result, so rows stay in order.
        Collections.sort(getDatas());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a fresh view is inflated and its children are cached in a ViewHolder
        // only when no old view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.is_course_que_invite_other_list_view, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.selectView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Student stu = datas.get(position);
        viewHolder.name.setText(stu.getRealName());
        // The icon is re-set on every bind so a recycled row never keeps the previous student's
        // state.
        viewHolder.selectView.setImageResource(stu.isSelected() ? R.drawable.course_activity_add_publish :
            R.drawable.course_activity_add_nopublish);
        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public ImageView selectView;
    }

}
