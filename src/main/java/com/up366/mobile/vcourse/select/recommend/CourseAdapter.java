/*
 * Renders course rows and keeps their downloaded mark current. Each row shows the name and the
 * teacher, with a downloaded suffix once the course's download state is success. onEventMainThread
 * handles download events, matches them to courses by the course id as text (the same key
 * CourseUtils sets), stores the new state on the course and redraws.
 */
package com.up366.mobile.vcourse.select.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.view.CommonAdpter;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.mobile.R;

import java.util.List;

/**
 * Course rows (name, teacher, downloaded mark); a row's tag is its ViewHolder. Registered on the
 * EventBus, it follows the download state of its courses (download key = course id).
 */
public class CourseAdapter extends CommonAdpter<VCourseInfo> {

    /**
     * Extends CourseItem, so a row's tag also carries the course it shows.
     */
    public static class ViewHolder extends CourseItem {
        TextView name;
        TextView info;
    }

    public CourseAdapter(Context context) {
        super(context);
    }

    public void setCourseList(List<VCourseInfo> courses) {
        setDatas(courses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag; only new rows are inflated and have
        // their views looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vc_course_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.vc_course_name);
            holder.info = (TextView) convertView.findViewById(R.id.vc_course_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VCourseInfo course = datas.get(position);
        // Set on every bind, because a recycled row may have shown another course before.
        holder.courseInfo = course;
        holder.name.setText(course.getName());
        holder.info.setText(course.getDownState() == DownloadInfo.STAT_SUCCESS
                ? course.getTeacherName() + "  已下载" : course.getTeacherName());
        return convertView;
    }

    public void onEventMainThread(DownloadEvent e) {
        DownloadInfo info = e.getDownloadInfo();
        for (VCourseInfo course : datas) {
            // Example: a course with id 42 matches an event whose key is "42".
            if (String.valueOf(course.getUclassId()).equals(info.getKey())) {
                course.setDownState(info.getState());
                // Runs once for each matching course, so duplicate ids trigger more than one
                // redraw.
                notifyDataSetChanged();
            }
        }
    }
}
