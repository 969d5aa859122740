/*
 * Binds ranked student records to rows that show an avatar, a name, a rank number, and time, total
 * and get figures as coloured HTML. setDatas first rewrites the ranks of zero-time records in
 * place, then hands the list to the base adapter. viewBindData resets visibility on every bind,
 * then shows a medal image over the avatar for ranks 1 to 3 and the plain number for other ranks.
 */
package com.up366.mobile.course.detail.countteacher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import java.util.List;

public class MyLabAdapter extends RecyclerCommonAdpter<UrlMyLabRecord> {

    private int page;
    // 头像加载配置
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();

    public MyLabAdapter(Context context) {
        super(context, R.layout.is_t_course_count_my_lab_adapter);
        // A failed avatar load shows the default user photo.
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.gerenxinxi_user_photo);
        displayConfig.setLoadFailedDrawable(drawble);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void setDatas(List<UrlMyLabRecord> datas) {
        // Every record whose time is zero takes the rank of the first zero-time record with a
        // non-zero rank. For example, times 30, 0, 0 with ranks 1, 2, 3 become ranks 1, 2, 2. The
        // records passed in are changed in place.
        int rank = 0;
        for (UrlMyLabRecord data : datas) {
            if (data.getTime() == 0) {
                if (rank == 0) {
                    rank = data.getRank();
                }
                data.setRank(rank);
            }
        }
        super.setDatas(datas);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder baseHolder, UrlMyLabRecord count, int
            position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        BitmapMgr.display(holder.head, count.getHeadPhoto(), displayConfig);
        holder.name.setText(count.getRealname());
        holder.order.setText(count.getRank() + "");
        // Rows are recycled, so the rank number and divider are hidden and the medal is shown
        // again before the switch. Without this reset, a row last used for rank 5 would keep its
        // medal hidden when reused for rank 1.
        ViewUtil.gone(holder.order, holder.divider);
        ViewUtil.visible(holder.headTip);
        // Seconds are divided by 3600 as a float and printed with at most two decimals, for
        // example 5400 as 1.5h. The doubled single quotes are MessageFormat escapes that yield
        // single quotes in the HTML.
        holder.time.setText(Html.fromHtml(MessageFormat.format("<font color=''#666666''>Time:</font><font " +
                "color=''#ee955b''>{0,number,#.##}h</font>", (float)count.getTime() / (3600))));
        holder.total.setText(Html.fromHtml(MessageFormat.format("<font color=''#666666''>Total:</font><font " +
                "color=''#ee955b''>{0,number,#}</font>", count.getTotal())));
        holder.get.setText(Html.fromHtml(MessageFormat.format("<font color=''#666666''>Get:</font><font color=''#ee955b''>{0,number," +
                "#}</font>", count.getGet())));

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
            // Case 4 falls through into default, so only the rank-4 row also shows the divider,
            // while every rank above 3 shows its number and hides the medal.
            case 4:
                ViewUtil.visible(holder.divider);
            default:
                ViewUtil.visible(holder.order);
                ViewUtil.gone(holder.headTip);
                break;
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public class ViewHolder extends BaseViewHolder<UrlMyLabRecord> {
        @ViewInject(R.id.circle_head)
        CircleImageView head;
        @ViewInject(R.id.head_tip)
        ImageView headTip;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.order)
        TextView order;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.total)
        TextView total;
        @ViewInject(R.id.get)
        TextView get;
        @ViewInject(R.id.action_divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
