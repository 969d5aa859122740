/*
 * Binds rank records to list rows that show avatar, name, score and rank. Each bind first resets
 * the rank-dependent views, then lets the rank choose a medal image for the top three or the plain
 * rank number. Because of that reset, recycled rows never keep the previous row's state.
 */
package com.up366.mobile.course.detail.countteacher.orderlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlMyLabRecord;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.CircleImageView;

import java.text.MessageFormat;

public class CourseBookListOrderAdapter extends RecyclerCommonAdpter<UrlMyLabRecord> {
    private final BitmapDisplayConfig displayConfig;
    private int page;

    public CourseBookListOrderAdapter(Context context) {
        super(context, R.layout.is_t_course_count_book_adapter);
        // Shared by every row, so any avatar that fails to load shows the default user photo.
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.gerenxinxi_user_photo);
        displayConfig.setLoadFailedDrawable(drawble);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder viewHolder, UrlMyLabRecord count, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        BitmapMgr.display(holder.circleHead, count.getHeadPhoto(), displayConfig);
        holder.name.setText(count.getRealname());
        holder.order.setText(String.valueOf(count.getRank()));
        // The # pattern prints the score without decimals, so 87 gives "87分".
        holder.score.setText(MessageFormat.format("{0,number,#}分", count.getGet()));
        // Reset before the switch, because a recycled holder may still show the divider or hide
        // the head tip from the row it last displayed.
        ViewUtil.gone(holder.order, holder.divider);
        ViewUtil.visible(holder.headTip);

        switch (count.getRank()) {
            case 1:
                holder.headTip.setImageResource(R.drawable.rank_first);
                break;
            case 2:
                holder.headTip.setImageResource(R.drawable.rank_second);
                break;
            case 3:
                holder.headTip.setImageResource(R.drawable.rank_third);
                break;
            // Rank 4 also shows the divider, then falls through to the default case so that it
            // shows its number like every later rank.
            case 4:
                ViewUtil.visible(holder.divider);
            // Any rank other than 1 to 3, including 0 or a negative value, shows the number text
            // and hides the medal.
            default:
                ViewUtil.visible(holder.order);
                ViewUtil.gone(holder.headTip);
                break;
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Views are injected by annotation from the row layout, so each of these ids must exist in
     * that layout.
     */
    public class ViewHolder extends BaseViewHolder<UrlMyLabRecord> {

        @ViewInject(R.id.circle_head)
        CircleImageView circleHead;
        @ViewInject(R.id.head_tip)
        ImageView headTip;

        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.score)
        TextView score;
        @ViewInject(R.id.order)
        TextView order;
        @ViewInject(R.id.action_divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
