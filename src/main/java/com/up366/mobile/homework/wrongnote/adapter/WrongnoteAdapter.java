/*
 * A list adapter for grouped wrong-note reports. It binds each Report's sequence, name and
 * question count into a recycled row. setDatas swaps the backing list, and the count, items and
 * bindings all read it by position.
 */
package com.up366.mobile.homework.wrongnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.logic.homework.logic.wrongnote.model.Report;
import com.up366.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本的分组列表: 序号、名称(日期或题型)、题数
 */
public class WrongnoteAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<Report> datas = new ArrayList<>();

    public WrongnoteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list as given and does not notify. Call notifyDataSetChanged afterwards
     * for the list to refresh.
     */
    public void setDatas(List<Report> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Report getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is inflated and injected only for a new row. Recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wn_list_item, parent, false);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Report report = datas.get(position);
        holder.sequence.setText(String.valueOf(report.getSequence()));
        holder.name.setText(report.getName());
        // The count gets a 题 suffix, e.g. 5 becomes "5题".
        holder.num.setText(report.getNum() + "题");
        return convertView;
    }

    /**
     * xUtils injection fills these fields from the row's view ids.
     */
    static class ViewHolder {
        @ViewInject(R.id.wn_item_sequence)
        TextView sequence;
        @ViewInject(R.id.wn_item_name)
        TextView name;
        @ViewInject(R.id.wn_item_num)
        TextView num;
    }
}
