/*
 * Binds each student who has responded to a row showing the name, avatar and submission date. A
 * score and a checked mark are added when the homework status is 3.
 */
package com.up366.mobile.course.detail.urged;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.mobile.R;

public class UrgedHasFinishAdapter extends RecyclerCommonAdpter<UrgedUserInfo> {



    public UrgedHasFinishAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder baseHolder, UrgedUserInfo data, int position) {
        UrgedHasFinishAdapter.ViewHolder holder = (UrgedHasFinishAdapter.ViewHolder) baseHolder;

        // Score and checked mark are hidden first so a recycled row does not keep them from an
        // earlier item; only status 3 shows them again.
        holder.hwStuScore.setVisibility(View.GONE);
        holder.hwStuHasCheked.setVisibility(View.GONE);
        holder.hwStuName.setText(data.getRealName());
        // The three timestamps are combined with bitwise OR and divided by 1000 before formatting.
        // When only one is nonzero the result is that value, e.g. a submit time of 1500000000000
        // with the other two 0 gives 1500000000.
        long time = data.getActShowTime() | data.getActVoteTime()|data.getHwSubmitTime();
        holder.hwStuSubmintTime.setText( "提交日期："+ TimeUtils.getDateString(time/1000));
        //是否已经批阅。
        if (data.getHwStustatus()==3){
            holder.hwStuScore.setVisibility(View.VISIBLE);
            holder.hwStuScore.setText(data.getHwScore()+"分");
            holder.hwStuHasCheked.setVisibility(View.VISIBLE);
        }

        // A new display config on each bind sets the default portrait as the image shown when the
        // avatar fails to load.
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadFailedDrawable(BitmapMgr.getDrawable(R.drawable.login_defaultportrait));
        BitmapMgr.display(holder.hwStuImage, data.getHeadPhoto(),displayConfig);
    }

    class ViewHolder extends BaseViewHolder{
        @ViewInject(R.id.hw_statistic_stu_name)
        TextView hwStuName;
        @ViewInject(R.id.hw_statistic_stu_submit_data)
        TextView hwStuSubmintTime;
        @ViewInject(R.id.hw_statistic_stu_img)
        ImageView hwStuImage;
        @ViewInject(R.id.hw_statistic_stu_score)
        TextView hwStuScore;
        @ViewInject(R.id.hw_statistic_stu_has_check)
        ImageView hwStuHasCheked;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields by their view ids inside this row's view.
            ViewUtils.inject(this,itemView);
        }

    }
}
