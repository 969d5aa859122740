/*
 * Binds ranking records to top-five rows. Each row shows an avatar, a name, and either a medal for
 * ranks 1 to 3 or the rank number. Before the list reaches the base adapter, setDatas rewrites the
 * ranks of records with zero time so they share one rank. Avatars load through BitmapMgr and fall
 * back to a default user photo when loading fails.
 */
package com.up366.mobile.course.detail.countteacher;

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
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.CircleImageView;

import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;

public class TopFiveAdapter extends RecyclerCommonAdpter<UrlMyLabRecord> {
    /**
     * Used for every avatar load in this adapter. Its load-failed drawable is the default user
     * photo.
     */
    private final BitmapDisplayConfig displayConfig;

    public TopFiveAdapter(Context context) {
        super(context, R.layout.is_t_course_count_top_five_adapter);
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.gerenxinxi_user_photo);
        displayConfig.setLoadFailedDrawable(drawble);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void setDatas(List<UrlMyLabRecord> datas) {
        // Holds the rank shared by zero-time records. It starts at 0 and takes the rank of the
        // first zero-time record.
        int rank = 0;
        //重新进行排名
        for (UrlMyLabRecord data : datas) {
            // Changes records in place. For example, ranks 1, 2, 3, 4 with times 50, 20, 0, 0
            // become 1, 2, 3, 3. If that first rank is itself 0, the next zero-time record
            // supplies the shared rank.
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
    public void viewBindData(RecyclerView.ViewHolder baseHolder, UrlMyLabRecord count, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        BitmapMgr.display(holder.head, count.getHeadPhoto(), displayConfig);
        holder.name.setText(count.getRealname());
        holder.order.setText(String.valueOf(count.getRank()));
        // Visibility is reset on every bind because row views are recycled. Each case below then
        // shows either the medal or the number.
        ViewUtil.invisible(holder.order);
        ViewUtil.visible(holder.headTip);
        // Ranks 1, 2 and 3 get a medal image and a fixed border colour. Any other rank shows its
        // number, hides the medal and takes a border colour from ChartUtils.pickColor on each
        // bind.
        switch (count.getRank()) {
            case 1:
                holder.headTip.setImageResource(R.drawable.rank_first);
                holder.head.setBorderColor(0xFFFBB708);
                break;
            case 2:
                holder.headTip.setImageResource(R.drawable.rank_second);
                holder.head.setBorderColor(0xFFAFD1E0);
                break;
            case 3:
                holder.headTip.setImageResource(R.drawable.rank_third);
                holder.head.setBorderColor(0xFFC28373);
                break;
            default:
                ViewUtil.visible(holder.order);
                ViewUtil.invisible(holder.headTip);
                holder.head.setBorderColor(ChartUtils.pickColor());
                break;
        }
    }

    /**
     * Holds the row views, injected by id from the row layout.
     */
    public class ViewHolder extends BaseViewHolder<BookInfo> {
        @ViewInject(R.id.circle_head)
        CircleImageView head;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.head_tip)
        ImageView headTip;
        @ViewInject(R.id.order)
        TextView order;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
