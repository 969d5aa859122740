/*
 * Fills a RecyclerView with one row per UrlBookTimeDetail, showing its name as the date and its
 * value as whole minutes. The rows are built through getViewHolder and viewBindData on
 * RecyclerCommonAdpter.
 */
package com.up366.mobile.course.detail.count.detail.time;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;
import com.up366.mobile.R;

/**
 * One row per day: the date and the minutes studied.
 */
public class TimeListAdapter extends RecyclerCommonAdpter<UrlBookTimeDetail> {

    public TimeListAdapter(Context context) {
        super(context, R.layout.is_course_count_time_item);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder baseHolder, UrlBookTimeDetail data, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        holder.date.setText(data.getName());
        // Integer division by 60 drops the remainder, so a value of 150 shows 2 and anything under
        // 60 shows 0, followed by the minutes suffix.
        holder.time.setText(data.getValue() / 60 + "分钟");
    }

    public class ViewHolder extends BaseViewHolder<UrlBookTimeDetail> {
        @ViewInject(R.id.date)
        TextView date;
        @ViewInject(R.id.time)
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
