/*
 * Drives a RecyclerView for a show activity: a header with the activity's details, then one row
 * per reply, a placeholder row when there are no replies, and a footer row. setDatas wraps the
 * caller's replies in synthetic header, placeholder and footer entries, each tagged with a view
 * type. getItemViewType reads that tag, getViewHolder picks the holder class from it, and
 * viewBindData fills the header from the ActShowInfo given to setActShowInfo and fills each reply
 * row. Reply rows send like and delete actions to the IActivityMgr service, and the delete request
 * uses the id given to setCourseId.
 */
package com.up366.mobile.course.detail.active.show.showdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.course.db.show.ActShowInfo;
import com.up366.logic.course.db.show.ActShowReplyInfo;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.ListItemDragLayout;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.course.detail.addimg.activity.PreviewImgActivity;
import com.up366.mobile.course.detail.attachment.AttchmentView;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ActShowAdapter extends RecyclerCommonAdpter<ActShowReplyInfo> {

    private ActShowInfo actShowInfo;
    /**
     * False when the last setDatas call got null or an empty list; the header then hides its
     * has-reply section. Starts true, so the header shows that section until setDatas has run.
     */
    private boolean hasData = true;

    /**
     * Preloaded with bounds already set, so the like callback can swap the icon without loading a
     * new drawable.
     */
    private final Drawable hasLikeDrawable;
    private final Drawable noLikeDrawable;
    /**
     * One config shared by header and reply binding. Its placeholder is changed before each
     * display call (default picture for the header image, portrait for avatars), so every caller
     * sets its own placeholder first.
     */
    private BitmapDisplayConfig displayConfig;

    /**
     * Sent with delete requests; it stays 0 until setCourseId is called.
     */
    private int courseId;

    /**
     * setBounds is needed because TextView.setCompoundDrawables draws a drawable at its own
     * bounds, and a drawable with no bounds set would not show.
     */
    public ActShowAdapter(Context context) {
        super(context, R.layout.is_act_show_list_item);
        headerLayoutId = R.layout.is_act_show_head;
        noDataLayoutId = R.layout.void_reply_list_layout;
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.default_picture);
        displayConfig.setLoadingDrawable(drawble);
        displayConfig.setLoadFailedDrawable(drawble);
        hasLikeDrawable = context.getResources().getDrawable(R.drawable.prause_press);
        noLikeDrawable = context.getResources().getDrawable(R.drawable.prause_regular);
        hasLikeDrawable.setBounds(0, 0, hasLikeDrawable.getMinimumWidth(), hasLikeDrawable.getMinimumHeight());
        noLikeDrawable.setBounds(0, 0, noLikeDrawable.getMinimumWidth(), noLikeDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View inflate, int viewType) {
        // View types come from setDatas: 0 header, 1 reply, 2 footer, 3 no-data placeholder.
        // Footer and placeholder get a plain BaseViewHolder because viewBindData binds nothing for
        // them. Any unknown type falls back to a reply holder.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new ActShowHolder(inflate);
                break;
            case 1:
                viewHolder = new ActShowReplyHolder(inflate);
                break;
            case 2:
                viewHolder = new BaseViewHolder(inflate);
                break;
            case 3:
                viewHolder = new BaseViewHolder(inflate);
                break;
            default:
                viewHolder = new ActShowReplyHolder(inflate);
                break;
        }
        return viewHolder;
    }

    @Override
    public void setDatas(List<ActShowReplyInfo> datas) {

        // Example: two replies become [header(0), r1(1), r2(1), footer(2)], four items. Null or
        // empty input becomes [header(0), nodata(3), footer(2)].
        List<ActShowReplyInfo> actShowList = new ArrayList<ActShowReplyInfo>();
        ActShowReplyInfo header = new ActShowReplyInfo();
        header.setViewType(0);
        actShowList.add(header);
        if (datas == null || datas.size() == 0) {
            ActShowReplyInfo nodata = new ActShowReplyInfo();
            nodata.setViewType(3);
            actShowList.add(nodata);
            hasData = false;
        } else {
            hasData = true;
        }
        // An empty list passes this check but adds nothing. The view type is written onto the
        // caller's own reply objects, so the loop can run after addAll.
        if (datas != null) {
            actShowList.addAll(datas);
            for (ActShowReplyInfo ainfo : datas) {
                ainfo.setViewType(1);
            }
        }
        ActShowReplyInfo footer = new ActShowReplyInfo();
        footer.setViewType(2);
        actShowList.add(footer);
        super.setDatas(actShowList);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder holder_, final ActShowReplyInfo data, int position) {
        // Types 2 and 3 fall to the default branch and bind nothing.
        switch (data.getViewType()) {
            case 0:
                ActShowHolder head = (ActShowHolder) holder_;
                showActShowInfoData(head);

                if (!hasData) {
                    ViewUtil.gone(head.hasReply);
                } else {
                    ViewUtil.visible(head.hasReply);
                }
                break;
            case 1:
                ActShowReplyHolder holder = (ActShowReplyHolder) holder_;
                // Reply rows read actShowInfo with no null check, so setActShowInfo has to be
                // called before any reply row binds. An id of 0 hides the row body.
                if (actShowInfo.getId() == 0) {
                    ViewUtil.gone(holder.llRMain);
                } else {
                    ViewUtil.visible(holder.llRMain);
                    final ActShowReplyInfo showReplyInfo = data;
                    holder.reply = showReplyInfo;
                    // The portrait placeholder is set again here because binding the header may
                    // have left the default picture in the shared config.
                    Drawable drawble = BitmapMgr.getDrawable(R.drawable.login_defaultportrait);
                    displayConfig.setLoadingDrawable(drawble);
                    displayConfig.setLoadFailedDrawable(drawble);
                    BitmapMgr.display(holder.ivHead, showReplyInfo.getUserPic(), displayConfig);
                    holder.tvFloor.setText("#" + showReplyInfo.getFloor());
                    holder.tvName.setText(showReplyInfo.getUserName());
                    holder.tvUpTime.setText(TimeUtils.getCreateTime(showReplyInfo.getCreateTime()));
                    // A delFlag of 1 marks a deleted reply. Attachments, like count and time are
                    // hidden, a fixed notice replaces the content, and dragging is disabled, so
                    // the delete action cannot be reached.
                    if (showReplyInfo.getDelFlag() == 1) {
                        holder.attchmentView.setVisibility(View.GONE);
                        holder.tvZanNum.setVisibility(View.GONE);
                        holder.tvUpTime.setVisibility(View.GONE);
                        holder.tvDec.setText("本条信息已被删除");
                        holder.listItemDragLayout.setEnable(false);
                    } else {
                        // recycled holders may still have these hidden from a deleted reply
                        holder.attchmentView.setVisibility(View.VISIBLE);
                        holder.tvZanNum.setVisibility(View.VISIBLE);
                        holder.tvUpTime.setVisibility(View.VISIBLE);
                        holder.tvDec.setText(showReplyInfo.getContent());
                        holder.attchmentView.setDatas(showReplyInfo.getAttachments());
                        holder.attchmentView.setTitleName(showReplyInfo.getUserName() + "的展示");
                        holder.tvUpTime.setText(TimeUtils.getCreateTime(showReplyInfo.getCreateTime()));
                        // A new drawable is loaded for each bind and needs its bounds set before
                        // setCompoundDrawables will show it.
                        Drawable drawable = context.getResources().getDrawable(showReplyInfo.getHasLiked() == ActShowReplyInfo.HAS_LIKED ? R.drawable.prause_press : R.drawable.prause_regular);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.tvZanNum.setCompoundDrawables(drawable, null, null, null);
                        holder.tvZanNum.setText(String.valueOf(showReplyInfo.getLikeNum()));
                        // The tag holds this exact reply object, so the like callback can check by
                        // identity that the row still shows it when the result arrives.
                        holder.tvZanNum.setTag(showReplyInfo);
                        // Re-enabled on every bind because a like click disables the view until
                        // its result comes back.
                        holder.tvZanNum.setEnabled(true);
                        holder.listItemDragLayout.setEnable(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index the wrapped list built by setDatas, so every entry carries one of the
        // view types set there.
        ActShowReplyInfo info = datas.get(position);
        return info.getViewType();
    }

    public void setActShowInfo(ActShowInfo actShowInfo) {
        this.actShowInfo = actShowInfo;
        // Rebinds every row, because the header and each reply row depend on this info's id.
        notifyDataSetChanged();
    }

    private void showActShowInfoData(ActShowHolder showHolder) {
        // With no info yet, the header keeps whatever its views show from inflation or earlier
        // binding.
        if (actShowInfo == null) {
            return;
        }

        if (actShowInfo.getId() == 0) {
            ViewUtil.gone(showHolder.llMain);
        } else {
            ViewUtil.visible(showHolder.llMain);
            Drawable drawble = BitmapMgr.getDrawable(R.drawable.default_picture);
            displayConfig.setLoadingDrawable(drawble);
            displayConfig.setLoadFailedDrawable(drawble);
            showHolder.title.setText("　　  " + actShowInfo.getName());
            showHolder.desc.setText(actShowInfo.getContent());
            showHolder.endTime.setText("结束时间：" +TimeUtils.getTimeStringByMill(actShowInfo.getEndTime(),"yyyy-MM-dd HH:mm"));
            // Example: joinCount 5 and totalCount 30 give the markup "<font
            // color=\"#225499\">5</font>/30人". Html.fromHtml then colours only the joined count.
            showHolder.rate.setText(Html.fromHtml(MessageFormat.format("<font color=\"#225499\">{0}</font>/{1}人",
                    actShowInfo.getJoinCount(), actShowInfo.getTotalCount())));

            // An empty or null URL hides the image, so the click that opens the preview can only
            // happen when there is a picture.
            if (!StringUtils.isEmptyOrNull((actShowInfo.getShowPictureUrl()))) {
                showHolder.voteHeadImg.setVisibility(View.VISIBLE);
                BitmapMgr.display(showHolder.voteHeadImg, actShowInfo.getShowPictureUrl(), displayConfig);
            } else {
                showHolder.voteHeadImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * fromType 1 maps to the not-submitted label, and every other value maps to the submitted
     * label.
     */
    private String getActivityStatus(int fromType) {
        String status = "已提交";
        if (fromType == 1) {
            status = "未提交";
        }
        return status;
    }

    /**
     * Holds one reply row. Its views are filled in by xUtils from the ViewInject ids, and clicks
     * reach onClick through the OnClick annotation.
     */
    private class ActShowReplyHolder extends BaseViewHolder<ActShowReplyInfo> {

        @ViewInject(R.id.is_act_show_head)
        ImageView ivHead;
        @ViewInject(R.id.is_act_show_flower)
        TextView tvFloor;
        @ViewInject(R.id.is_act_show_name)
        TextView tvName;
        @ViewInject(R.id.is_act_show_uptime)
        TextView tvUpTime;
        @ViewInject(R.id.is_act_show_dec)
        TextView tvDec;
        @ViewInject(R.id.is_act_show_zan_num)
        TextView tvZanNum;
        @ViewInject(R.id.attachment_view)
        AttchmentView attchmentView;
        @ViewInject(R.id.act_reply_list_item_dl)
        ListItemDragLayout listItemDragLayout;
        @ViewInject(R.id.act_reply_list_item_delete_tv)
        TextView tvDelete;
        @ViewInject(R.id.act_show_list_item_ll)
        LinearLayout llRMain;
        @ViewInject(R.id.is_act_list_item)
        RelativeLayout rlayout;
        /**
         * Set to the reply bound last in viewBindData, and read by the click handlers.
         */
        private ActShowReplyInfo reply;

        public ActShowReplyHolder(View view) {
            super(view);
        }


        @OnClick({R.id.is_act_show_zan_num, R.id.act_reply_list_item_delete_tv})
        private void onClick(View v) {
            switch (v.getId()) {
                case R.id.is_act_show_zan_num:
                    // The view is disabled so repeated taps cannot send more requests while one is
                    // pending. The callback turns it back on only if this holder's reply has the
                    // same showId as the returned one.
                    tvZanNum.setEnabled(false);
                    ContextMgr.getService(IActivityMgr.class).updateLikedShowReplyCountToWeb(reply, new IActivityMgr.actShowReplyLikeResult() {
                        @Override
                        public void onResult(int code, ActShowReplyInfo reply) {
                            // The result is asynchronous, and by then the holder may have been
                            // recycled to show another reply.
                            if (ActShowReplyHolder.this.reply.getShowId().equals(reply.getShowId())) {
                                tvZanNum.setEnabled(true);
                            }
                            if (code == 0) {
                                reply.setHasLiked(reply.getHasLiked());
                                reply.setLikeNum(reply.getLikeNum());
                                // Only redraws the icon and count when this row's tag is the very
                                // object in the result. A recycled row showing a different reply
                                // is left alone.
                                if (tvZanNum.getTag() == reply) {
                                    tvZanNum.setCompoundDrawables(reply.getHasLiked() == ActShowReplyInfo.HAS_LIKED ? hasLikeDrawable : noLikeDrawable, null, null, null);
                                    tvZanNum.setText(String.valueOf(reply.getLikeNum()));
                                }
                            } else {
                                // On any nonzero code the icon and count stay as they were, and a
                                // failure toast is shown.
                                ToastUtils.showToastMessage("点赞失败");
                            }
                        }
                    });
                    break;
                case R.id.act_reply_list_item_delete_tv:
                    showDeleteDialog(reply);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the header row. Its click handler and showActShowInfoData read the adapter's
     * actShowInfo.
     */
    public class ActShowHolder extends BaseViewHolder<ActShowReplyInfo> {

        @ViewInject(R.id.act_show_main_ll)
        private LinearLayout llMain;
        @ViewInject(R.id.act_show_head_img)
        private ImageView voteHeadImg;
        @ViewInject(R.id.act_show_title)
        private TextView title;
        @ViewInject(R.id.act_show_desc)
        private TextView desc;
        @ViewInject(R.id.act_show_endtime)
        private TextView endTime;
        @ViewInject(R.id.act_show_rate)
        private TextView rate;
        @ViewInject(R.id.act_show_has_reply)
        private LinearLayout hasReply;
        @ViewInject(R.id.act_show_foot_progress)
        private View progress;
        @ViewInject(R.id.act_show_foot_text)
        private TextView noData;

        public ActShowHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens the image preview with a one-item URL list and a fixed title, under the keys
         * "imgUrlList" and "name".
         */
        @OnClick(R.id.act_show_head_img)
        private void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_show_head_img:
                    List<String> imgList = new ArrayList<String>();
                    imgList.add(actShowInfo.getShowPictureUrl());
                    Bundle bundle = new Bundle();
                    // The cast is valid because ArrayList implements Serializable.
                    bundle.putSerializable("imgUrlList", (Serializable) imgList);
                    bundle.putString("name", "展示内容");
                    JumperUtils.JumpTo(context, PreviewImgActivity.class, bundle);
                    break;
            }
        }
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Only a reply row (type 1) that is not already deleted opens the confirm dialog. Confirming
     * sends the reply's showId and the adapter's courseId to the service. The cast needs the
     * adapter to have been built with an Activity as its context.
     */
    private void showDeleteDialog(final ActShowReplyInfo actReply) {
        if (actReply.getViewType() == 1 && actReply.getDelFlag() != 1) {
            CuDialog.showDialog((Activity) context, context.getResources().getString(R.string.act_delete_reply), new CommonCallBack<String>() {
                @Override
                public void onResult(int code) {
                    ContextMgr.getService(IActivityMgr.class).deleteActReplyToWed(actReply.getShowId(), courseId);
                }
            });
        }
    }
}
