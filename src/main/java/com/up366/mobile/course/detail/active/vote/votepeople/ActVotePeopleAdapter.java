/*
 * Fills one row per voter from the adapter's data list, reusing a recycled row view when the list
 * passes one in and inflating the item layout otherwise.
 */
package com.up366.mobile.course.detail.active.vote.votepeople;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.view.CommonAdpter;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.db.vote.ActVotePeople;
import com.up366.mobile.R;

/**
 * 投票人：头像、姓名、投票时间
 */
public class ActVotePeopleAdapter extends CommonAdpter<ActVotePeople> {

    public ActVotePeopleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself.
            convertView = inflater.inflate(R.layout.is_act_vote_people_item, parent, false);
        }
        // Every field is set on each call, so a reused row keeps no value from its previous voter.
        ActVotePeople people = datas.get(position);
        BitmapMgr.display((ImageView) convertView.findViewById(R.id.vote_people_head), people.getHeadPic());
        ((TextView) convertView.findViewById(R.id.vote_people_name)).setText(people.getRealname());
        ((TextView) convertView.findViewById(R.id.vote_people_time)).setText(
                TimeUtils.getTimeStringByMill(people.getVoteTime(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
