/*
 * Keeps a ListView adapter's rows in a list, with a LayoutInflater for subclasses. setDatas swaps
 * the list and redraws, and each item's id is its position.
 */
package com.up366.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list; subclasses build the rows in getView.
 */
public abstract class CommonAdpter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<T> datas = new ArrayList<>();

    public CommonAdpter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<T> datas) {
        // Null becomes an empty list so getCount never dereferences null; a given list is kept by
        // reference, so later edits to it need another notifyDataSetChanged.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
