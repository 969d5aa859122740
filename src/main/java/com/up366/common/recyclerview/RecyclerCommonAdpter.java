/*
 * Adapts a list to a RecyclerView: a subclass builds holders in getViewHolder and fills them in
 * viewBindData, while this base picks the layout per view type, rebinds click listeners on each
 * bind and counts rows from datas. The list, item id and listeners are read on every bind, so
 * changes to them show on rows bound later or after notifyDataSetChanged.
 */
package com.up366.common.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list. View types: 0 header (headerLayoutId), 2 footer
 * (footerLayoutId, kept as mFooterView), 3 no data (noDataLayoutId); any other type, or one whose
 * layout is not set, is a row (layoutId). Item clicks are wired to the row's child setItemId
 * names, or the whole row.
 */
public abstract class RecyclerCommonAdpter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onClick(View v, T data, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(View v, T data, int position);
    }

    /**
     * Injects the subclass's @ViewInject fields and @OnClick methods from the row view.
     */
    public static class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutId;
    protected int headerLayoutId;
    public int footerLayoutId;
    protected int noDataLayoutId;
    protected View mFooterView;
    protected List<T> datas = new ArrayList<>();
    private int itemId;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public RecyclerCommonAdpter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder getViewHolder(View view, int viewType);

    public abstract void viewBindData(RecyclerView.ViewHolder holder, T data, int position);

    public void setDatas(List<T> datas) {
        // The given list is stored as is, not copied, so later changes to it need a notify call;
        // null becomes an empty list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a row unless a subclass overrides this; the header, footer and no-data
        // layouts are used only for the types 0, 2 and 3 that an override returns.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is the fallback, e.g. type 2 with footerLayoutId 0 inflates layoutId.
        int id = layoutId;
        if (viewType == 0 && headerLayoutId != 0) {
            id = headerLayoutId;
        } else if (viewType == 2 && footerLayoutId != 0) {
            id = footerLayoutId;
        } else if (viewType == 3 && noDataLayoutId != 0) {
            id = noDataLayoutId;
        }
        View view = inflater.inflate(id, parent, false);
        // Compares the chosen id, so mFooterView is the latest view inflated from footerLayoutId,
        // whatever its view type.
        if (id == footerLayoutId) {
            mFooterView = view;
        }
        // viewType is passed on so the subclass can return a holder matching the inflated layout.
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each bound position must be below datas.size(), header and footer positions included, or
        // get throws.
        final T data = datas.get(position);
        // With itemId 0 the whole row is clickable; if the row lacks that child, no listener is
        // set.
        View clickView = itemId == 0 ? holder.itemView : holder.itemView.findViewById(itemId);
        if (clickView != null && onItemClickListener != null) {
            // Listeners are set anew on each bind, capturing this bind's data and position, so a
            // recycled row reports its current item.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(v, data, position);
                }
            });
        }
        if (clickView != null && onItemLongClickListener != null) {
            clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onLongClick(v, data, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        viewBindData(holder, data, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
