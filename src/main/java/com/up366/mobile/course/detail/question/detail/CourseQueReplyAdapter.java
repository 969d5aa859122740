/*
 * Shows one course question and its replies as a single RecyclerView list. setDatas wraps the
 * reply list with a synthetic header row, an optional empty-state row and a footer row, and tags
 * each row with a view type that getItemViewType and getViewHolder use to pick a holder. The
 * question for the header arrives separately through setQueShowInfo, which rebinds every row, and
 * reply rows stay hidden until that question has a non-empty discuss id. Reply rows send like and
 * delete requests through the ICourseQuestionMgr service. Tapping the header's path line opens
 * AnswerActivity for the linked book page.
 */
package com.up366.mobile.course.detail.question.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.up366.logic.course.db.CourseQuestionInfo;
import com.up366.logic.course.db.CourseQuestionReply;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.common.ui.widget.ListItemDragLayout;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.course.detail.attachment.AttchmentView;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseQueReplyAdapter extends RecyclerCommonAdpter<CourseQuestionReply> {

    /**
     * Question shown in the header; null until setQueShowInfo is called. While it is null or has
     * an empty discuss id, the header content and every reply row are hidden.
     */
    private CourseQuestionInfo showInfo;
    /**
     * Set by setDatas: false when the reply list was null or empty, which hides the header's
     * has-reply label.
     */
    private boolean hasData = true;
    /**
     * Shared by the header photo and every reply avatar; the default portrait appears both while
     * an image loads and when it fails.
     */
    private BitmapDisplayConfig displayConfig;

    public CourseQueReplyAdapter(Context context) {
        super(context, R.layout.course_que_list_item);
        headerLayoutId = R.layout.is_act_question_head;
        noDataLayoutId = R.layout.void_reply_list_layout;
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.login_defaultportrait);
        displayConfig.setLoadingDrawable(drawble);
        displayConfig.setLoadFailedDrawable(drawble);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the row object itself, so this relies on setDatas having tagged
        // every row it added.
        CourseQuestionReply info = datas.get(position);
        return info.getViewType();
    }

    // view types: 0 header, 1 reply, 2 footer, 3 no data
    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        RecyclerCommonAdpter.BaseViewHolder holder;
        // Types 2 and 3 bind no data, so a plain BaseViewHolder is enough; any other type,
        // including 1, gets a reply holder.
        switch (viewType) {
            case 0:
                holder = new QueShowHolder(view);
                break;
            case 2:
            case 3:
                holder = new RecyclerCommonAdpter.BaseViewHolder(view);
                break;
            default:
                holder = new QueReplyHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void setDatas(List<CourseQuestionReply> datas) {
        // Example: three replies give header, r1, r2, r3, footer, which is five rows; a null or
        // empty list gives header, no-data row, footer, which is three rows.
        List<CourseQuestionReply> actShowList = new ArrayList<>();
        CourseQuestionReply header = new CourseQuestionReply();
        header.setViewType(0);
        actShowList.add(header);
        if (datas == null || datas.size() == 0) {//没有数据
            hasData = false;
            CourseQuestionReply nodata = new CourseQuestionReply();
            nodata.setViewType(3);
            actShowList.add(nodata);
        } else {
            hasData = true;
        }
        // The caller's reply objects are added as they are and retagged as type 1 in place. A null
        // list adds nothing here.
        if (datas != null) {
            actShowList.addAll(datas);
            for (CourseQuestionReply ainfo : datas) {
                ainfo.setViewType(1);
            }
        }
        CourseQuestionReply footer = new CourseQuestionReply();
        footer.setViewType(2);
        actShowList.add(footer);
        // The base adapter holds the wrapped list, so every position includes the header row;
        // notifyItemChanged in the like handler uses these positions.
        super.setDatas(actShowList);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder holder, final CourseQuestionReply data, final int position) {
        // Footer and no-data rows (types 2 and 3) fall through with nothing to bind.
        switch (data.getViewType()) {
            case 0:
                QueShowHolder headHolder = (QueShowHolder) holder;
                showActShowInfoData(headHolder);
                if (!hasData) {
                    ViewUtil.gone(headHolder.hasReply);
                } else {
                    ViewUtil.visible(headHolder.hasReply);
                }
                break;
            case 1:
                QueReplyHolder replyHolder = (QueReplyHolder) holder;
                // Mirrors the header rule: without a question that has a discuss id, reply rows
                // are collapsed rather than filled.
                if (showInfo == null || StringUtils.isEmptyOrNull(showInfo.getDiscussId())) {
                    ViewUtil.gone(replyHolder.llMain);
                } else {
                    ViewUtil.visible(replyHolder.llMain);
                    // The holder keeps the bound reply and position so that its click handler acts
                    // on the row it currently shows after recycling.
                    replyHolder.reply = data;
                    replyHolder.position = position;
                    final CourseQuestionReply reply = data;
                    BitmapMgr.display(replyHolder.ivHead, reply.getHeadPhoto(), displayConfig);
                    replyHolder.tvFloor.setText("#" + reply.getFloor());
                    replyHolder.tvName.setText(reply.getReplyName());
                    List<ImageAttachInfo> attachments = reply.getAttachments();
                    // A reply with delFlag 1 keeps its avatar, floor and name but shows
                    // placeholder text instead of content. Its attachments, like count and time
                    // are hidden, and its drag layout is turned off.
                    if (reply.getDelFlag() == 1) {
                        replyHolder.attchmentView.setVisibility(View.GONE);
                        replyHolder.tvZanNum.setVisibility(View.GONE);
                        replyHolder.tvUpTime.setVisibility(View.GONE);
                        replyHolder.tvDec.setText("本条信息已被删除");
                        replyHolder.listItemDragLayout.setEnable(false);
                    } else {
                        replyHolder.listItemDragLayout.setEnable(true);
                        replyHolder.tvZanNum.setVisibility(View.VISIBLE);
                        replyHolder.tvUpTime.setVisibility(View.VISIBLE);
                        replyHolder.tvUpTime.setText(TimeUtils.getCreateTime(reply.getReplyTime()));
                        updateZanNum(replyHolder, reply);
                        replyHolder.tvDec.setText(reply.getContent());
                        // getAttachments must return a non-null list here. The attachment view is
                        // shown only when the list has at least one entry.
                        if (attachments.size() > 0) {
                            replyHolder.attchmentView.setDatas(attachments);
                            replyHolder.attchmentView.setTitleName(reply.getReplyName() + "的回复");
                            replyHolder.attchmentView.setVisibility(View.VISIBLE);
                        } else {
                            replyHolder.attchmentView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    class QueReplyHolder extends BaseViewHolder<CourseQuestionReply> {
        @ViewInject(R.id.is_que_list_item)
        LinearLayout llayout;
        @ViewInject(R.id.is_act_que_head)
        ImageView ivHead;
        @ViewInject(R.id.is_act_que_floor)
        TextView tvFloor;
        @ViewInject(R.id.is_act_que_name)
        TextView tvName;
        @ViewInject(R.id.is_act_que_uptime)
        TextView tvUpTime;
        @ViewInject(R.id.is_act_que_dec)
        TextView tvDec;
        @ViewInject(R.id.attachment_view)
        AttchmentView attchmentView;
        @ViewInject(R.id.que_zan_num)
        TextView tvZanNum;
        @ViewInject(R.id.que_reply_list_item_dl)
        ListItemDragLayout listItemDragLayout;
        @ViewInject(R.id.que_list_item_ll)
        LinearLayout llMain;
        /**
         * Stays 0 until viewBindData assigns the row's adapter position.
         */
        int position = 0;
        CourseQuestionReply reply;

        public QueReplyHolder(View itemView) {
            super(itemView);
        }

        @OnClick({R.id.que_zan_num, R.id.que_reply_list_item_delete_tv})
        private void onClick(View view) {
            switch (view.getId()) {
                case R.id.que_zan_num:
                    // On result code 0 only this row is rebound, and updateZanNum then rereads
                    // isLike and likeNum from the bound reply. Any other code shows a failure
                    // toast and leaves the row unchanged.
                    ContextMgr.getService(ICourseQuestionMgr.class).setCourseQuestionReplyLike(reply, new ICourseQuestionMgr.queShowReplyLikeResult() {
                        @Override
                        public void onResult(int code, CourseQuestionReply replyResult) {
                            if (code == 0) {
                                notifyItemChanged(position);
                            } else {
                                ToastUtils.showToastMessage("点赞失败");
                            }
                        }
                    });
                    break;

                case R.id.que_reply_list_item_delete_tv:
                    // The dialog method itself ignores non-reply rows and replies that are already
                    // deleted.
                    showDeleteDialog(reply);
                    break;
            }
        }
    }

    /**
     * A full rebind is needed because the header and every reply row's visibility depend on this
     * question.
     */
    public void setQueShowInfo(CourseQuestionInfo info) {
        this.showInfo = info;
        notifyDataSetChanged();
    }

    private void showActShowInfoData(QueShowHolder showHolder) {

        if (showInfo != null) {
            // An empty discuss id hides the whole header block, even when a question object is
            // set.
            if (StringUtils.isEmptyOrNull(showInfo.getDiscussId())) {
                ViewUtil.gone(showHolder.headLayout);
            } else {
                ViewUtil.visible(showHolder.headLayout);
                showHolder.title.setText(showInfo.getSubject());
                showHolder.time.setText(TimeUtils.getCreateTime(showInfo.getCreateTime()));
                // The path line appears only when fullPath is non-empty; QueShowHolder's click
                // handler opens the book page from it.
                if (!StringUtils.isEmptyOrNull(showInfo.getFullPath())) {
                    showHolder.leve.setVisibility(View.VISIBLE);
                    showHolder.leve.setText(showInfo.getFullPath());
                } else {
                    showHolder.leve.setVisibility(View.GONE);
                }
                showHolder.desc.setText(showInfo.getContent());
                BitmapMgr.display(showHolder.askPhoto, showInfo.getHeadPhoto(), displayConfig);
                showHolder.teacher.setText(showInfo.getRealName());
                // Appending "" turns the counts into strings, so setText does not read them as
                // string resource ids.
                showHolder.seeNum.setText(showInfo.getViewNum() + "");
                showHolder.replyNum.setText(showInfo.getReplyNum() + "");
                showHolder.attachmentView.setDatas(showInfo.getAttachmentUrl());
                showHolder.attachmentView.setTitleName("回复提问");
                // Returning false leaves the long press unconsumed, so it can still reach other
                // handlers.
                showHolder.headLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
        }
    }

    private void showDeleteDialog(final CourseQuestionReply questionReply) {
        // Guard: only live reply rows (type 1 with delFlag not 1) can be offered for deletion.
        if (questionReply.getViewType() != 1 || questionReply.getDelFlag() == 1) {
            return;
        }
        // Casting to Activity requires that the adapter was built with an Activity context.
        CuDialog.showDialog(((Activity)context), context.getResources().getString(R.string.delete_mine_question), new CommonCallBack<String>() {
            @Override
            public void onResult(int i) {
                // Runs after the dialog reports its result and sends only the reply id to the
                // service; this adapter changes none of its own rows here.
                ContextMgr.getService(ICourseQuestionMgr.class).deleteCourseQuestionReplyToWed(questionReply.getReplyId());
            }
        });
    }

    private void updateZanNum(QueReplyHolder holder, CourseQuestionReply likeReply) {
        // isLike equal to 1 selects the pressed icon; any other value selects the regular one.
        Drawable drawable = context.getResources().getDrawable(likeReply.getIsLike() == 1 ? R.drawable.prause_press : R.drawable.prause_regular);
        // setCompoundDrawables draws nothing useful without bounds, so the drawable is sized to
        // its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tvZanNum.setCompoundDrawables(drawable, null, null, null);
        holder.tvZanNum.setText(String.valueOf(likeReply.getLikeNum()));
    }

    class QueShowHolder extends BaseViewHolder<CourseQuestionReply> {
        @ViewInject(R.id.course_que_info_userphoto)
        private CircleImageView askPhoto;
        @ViewInject(R.id.course_que_info_username)
        private TextView teacher;
        @ViewInject(R.id.course_que_info_title)
        private TextView title;
        @ViewInject(R.id.course_que_info_datetime)
        private TextView time;
        @ViewInject(R.id.course_que_info_content)
        private TextView desc;
        @ViewInject(R.id.course_info_item_viewnum)
        private TextView seeNum;
        @ViewInject(R.id.course_info_item_replynum)
        private TextView replyNum;
        @ViewInject(R.id.is_que_head_ll)
        private LinearLayout headLayout;
        @ViewInject(R.id.attachment_view)
        AttchmentView attachmentView;
        @ViewInject(R.id.course_que_info_leve)
        private TextView leve;
        @ViewInject(R.id.que_head_has_replay)
        private TextView hasReply;

        public QueShowHolder(View view) {
            super(view);
        }

        @OnClick({R.id.course_que_info_leve})
        private void onClick(View view) {
            switch (view.getId()) {
                case R.id.course_que_info_leve:
                    // All three ids come from showInfo; Integer.parseInt throws if the course id
                    // is null or not numeric.
                    String courseId = showInfo.getCourseId();
                    String bookId = showInfo.getBookId();
                    String pageId = showInfo.getPageId();
                    BookData bookData = new BookData();
                    bookData.castFrom("question");
                    bookData.bookId = bookId;
                    bookData.courseId = Integer.parseInt(courseId);
                    bookData.pageId = pageId;
                    Bundle bundle = new Bundle();
                    // The target activity receives the BookData as a Serializable under the key
                    // "bookData".
                    bundle.putSerializable("bookData", bookData);
                    JumperUtils.JumpTo(context, AnswerActivity.class, bundle);
                    break;
            }
        }
    }
}
