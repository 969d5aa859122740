/*
 * Feeds a RecyclerView with a header row followed by one row per subject. setDatas puts a
 * placeholder item of view type 0 in front and gives each subject a view type equal to its id;
 * getItemViewType reads that type back, and getViewHolder creates a header holder for 0 and a
 * subject holder for any other type. The header holder adds a CourseAdsFragment. Each subject
 * holder hosts a CourseSubjectFragment in its frame and feeds it from the subjects map, which
 * setSubjects must fill before subject rows bind. All child fragments go through the owning
 * RecommendFragment's child fragment manager.
 */
package com.up366.mobile.vcourse.select.recommend;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.logic.homework.db.dictdata.SubjectVCInfo;
import com.up366.logic.vcourse.logic.bean.CourseSubjectAndTags;
import com.up366.mobile.R;
import com.up366.mobile.vcourse.select.RecommendFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendFragmentAdapter extends RecyclerCommonAdpter<SubjectVCInfo> {
    /**
     * Keyed by the subject items passed to setDatas; a missing key hands the fragment null, and
     * the fragment then builds nothing.
     */
    private Map<SubjectVCInfo, CourseSubjectAndTags.SubjectAllInfo> subjects;
    private RecommendFragment fragment;

    public RecommendFragmentAdapter(Context context, RecommendFragment fragment) {
        super(context, R.layout.course_fragment_subject_layout);
        headerLayoutId = R.layout.course_fragment_head_layout;
        this.fragment = fragment;
    }

    public class SubjectViewHolder extends BaseViewHolder<SubjectVCInfo> {
        @ViewInject(R.id.ismm_subject_layout)
        FrameLayout frameLayout;
        /**
         * The item this holder last bound; viewBindData skips the rebind when the same object
         * arrives again.
         */
        public SubjectVCInfo tag;
        /**
         * Created once per holder and reused when the holder is bound to a different subject.
         */
        CourseSubjectFragment subjectFragment;

        SubjectViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeadViewHolder extends BaseViewHolder<SubjectVCInfo> {
        public HeadViewHolder(View itemView) {
            super(itemView);
            // Runs in the constructor, so one ads fragment is added for each header holder
            // created. commitAllowingStateLoss lets the commit go ahead even after the host's
            // state has been saved.
            android.support.v4.app.FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
            // This local name hides the outer fragment field; the line above has already used that
            // field.
            CourseAdsFragment fragment = new CourseAdsFragment();
            ft.add(R.id.ismm_head_layout, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Type 0 is the header placeholder from setDatas; every other value is a subject id.
            case 0:
                holder = new HeadViewHolder(view);
                break;
            default:
                holder = new SubjectViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void setDatas(List<SubjectVCInfo> datas) {
        List<SubjectVCInfo> subjectDatas = new ArrayList<>();
        SubjectVCInfo head = new SubjectVCInfo();
        head.setViewType(0);
        for (SubjectVCInfo data : datas) {
            // Subject ids serve as view types, so a subject whose id is 0 shares the header's
            // type. Example: subjects with ids 5 and 7 become [head(0), 5, 7] at positions 0, 1
            // and 2.
            data.setViewType(data.getId());
        }
        subjectDatas.add(head);
        subjectDatas.addAll(datas);
        super.setDatas(subjectDatas);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder viewHolder, SubjectVCInfo data, int position) {
        switch (data.getViewType()) {
            case 0:
                HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
                break;
            default:
                SubjectViewHolder subjectViewHolder = (SubjectViewHolder) viewHolder;
                // Same object as the last bind: the fragment already shows it, so setSubject is
                // not called again.
                if (subjectViewHolder.tag == data) {
                    break;
                }
                subjectViewHolder.tag = data;
                if (subjectViewHolder.subjectFragment == null) {
                    // The frame takes the subject id as its view id so that replace() can target
                    // it; the id stays set when later subjects bind to this holder.
                    subjectViewHolder.frameLayout.setId(data.getId());
                    subjectViewHolder.subjectFragment = new CourseSubjectFragment();
                    FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
                    ft.replace(subjectViewHolder.frameLayout.getId(), subjectViewHolder.subjectFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commitAllowingStateLoss();
                }
                // When a holder is bound to another subject, its existing fragment just receives
                // the new data.
                subjectViewHolder.subjectFragment.setSubject(subjects.get(data));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // After setDatas, position 0 holds the header, so it maps to type 0.
        SubjectVCInfo info = datas.get(position);
        return info.getViewType();
    }
    public void setSubjects(Map<SubjectVCInfo, CourseSubjectAndTags.SubjectAllInfo> subjects) {
        this.subjects = subjects;
    }
}
