/*
 * Adapter for the course question list. setDatas builds the displayed list: a placeholder item
 * (viewType 3) only when there is no data, every real question marked viewType 1, and a footer
 * (viewType 2) always last. getItemViewType reads each item's viewType, getViewHolder picks a
 * holder from it, and only viewType 1 rows get data bound. Each row's delete button asks for
 * confirmation and then sends a delete request through ICourseQuestionMgr.
 */
package com.up366.mobile.course.detail.question.quelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.db.CourseQuestion;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.homework.logic.paper.element.question.Question;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.common.utils.CuDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表Adapter
 */
public class QuestionListAadpter extends RecyclerCommonAdpter<CourseQuestion> {
    /**
     * Uses the default portrait both while an avatar loads and when loading fails.
     */
    private BitmapDisplayConfig displayConfig;

    public QuestionListAadpter(Context context) {
        super(context, R.layout.is_course_que_all_list_item);
        this.noDataLayoutId = R.layout.void_que_list_layout;
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.login_defaultportrait);
        displayConfig.setLoadingDrawable(drawble);
        displayConfig.setLoadFailedDrawable(drawble);
    }

    @Override
    public void setDatas(List<CourseQuestion> datas) {
        // Builds a new list, but the caller's question objects are still changed in place by
        // setViewType.
        List<CourseQuestion> queList = new ArrayList<>();
        // Examples: null gives [placeholder, footer]; two questions give [q1, q2, footer].
        if (datas == null || datas.size() == 0) {
            CourseQuestion nodata = new CourseQuestion();
            nodata.setViewType(3);
            queList.add(nodata);
        }
        if (datas != null) {
            queList.addAll(datas);
            for (CourseQuestion question : datas) {
                question.setViewType(1);
            }
        }
        // The fragment's refreshData relies on this footer always being the last item.
        CourseQuestion footer = new CourseQuestion();
        footer.setViewType(2);
        queList.add(footer);
        super.setDatas(queList);
    }

    @Override
    public int getItemViewType(int position) {
        CourseQuestion courseQuestion = datas.get(position);
        return courseQuestion.getViewType();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 2 and 3 get a plain holder; every other type, which means 1 in practice, gets
        // ViewNomalHolder with its injected views.
        switch (viewType) {
            case 2:
                holder = new BaseViewHolder<>(view);
                break;
            case 3:
                holder = new BaseViewHolder<>(view);
                break;
            default:
                holder = new ViewNomalHolder(view);
        }
        return holder;
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder holder, CourseQuestion data, int position) {
        switch (data.getViewType()) {
            case 1:
                // The cast holds because getViewHolder gives ViewNomalHolder for every type other
                // than 2 and 3.
                ViewNomalHolder nomalHolder = (ViewNomalHolder) holder;
                CourseQuestion question = datas.get(position);
                // Stored so the delete click in this holder acts on the question currently bound
                // to it.
                nomalHolder.question = question;
                BitmapMgr.display(nomalHolder.quepic, question.getCreatorHeadPhoto(), displayConfig);
                nomalHolder.queusername.setText(question.getRealName());
                nomalHolder.tvname.setText(question.getSubject());
                nomalHolder.tvcontent.setText(question.getContent());
                // The counts are numbers, so concatenating with "" turns them into text for
                // setText.
                nomalHolder.tvViewNum.setText(question.getViewNum() + "");
                nomalHolder.tvReplyNum.setText(question.getReplyNum() + "");
                nomalHolder.tvtime.setText(TimeUtils.getCreateTime(question.getCreateTime()));
                break;
            // The placeholder and footer show fixed layouts and need no binding.
            case 3:
                break;
            case 2:
                break;
        }
    }

    class ViewNomalHolder extends BaseViewHolder<Question> {
        @ViewInject(R.id.course_que_pic)
        CircleImageView quepic;
        @ViewInject(R.id.course_que_username)
        TextView queusername;
        @ViewInject(R.id.course_que_tv_name)
        TextView tvname;
        @ViewInject(R.id.course_que_tv_content)
        TextView tvcontent;
        @ViewInject(R.id.course_que_tv_time)
        TextView tvtime;
        @ViewInject(R.id.course_info_viewnum)
        TextView tvViewNum;
        @ViewInject(R.id.course_info_replynum)
        TextView tvReplyNum;
        /**
         * Reset on every bind, so a recycled holder deletes the right question.
         */
        CourseQuestion question;

        public ViewNomalHolder(View view) {
            super(view);
        }


        /**
         * Only the delete button is wired to onClick.
         */
        @OnClick({R.id.que_list_item_delete_tv
                })
        private void onClick(View v) {
            switch (v.getId()) {
                case R.id.que_list_item_delete_tv:
                    showDeleteDialog(question);
                    break;
                default:
            }
        }
    }

    private void showDeleteDialog(final CourseQuestion data) {
        // Only real question rows can open the delete dialog.
        if (data.getViewType() == 1) {
            CuDialog.showDialog(((Activity) context), context.getResources().getString(R.string.delete_mine_question), new CommonCallBack<String>() {
                @Override
                public void onResult(int code) {
                    ContextMgr.getService(ICourseQuestionMgr.class).deleteCourseQuestionToWed(data.getDiscussId());
                }
            });
        }
    }
}
