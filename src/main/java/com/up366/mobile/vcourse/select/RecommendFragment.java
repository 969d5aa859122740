/*
 * Builds the recommend page. One web call fetches all subjects with their tags, and
 * RecommendFragmentAdapter gets them both as an ordered list and as a map from each subject to its
 * full data. When a CourseSubjectMore event names a tag, the fragment reads that tag's recommended
 * courses from local storage and shows them in a dialog list, where a tap goes to CourseUtils to
 * play or download the course. The two top buttons open MyCourseOrFavActivity with a type saying
 * which list to show. The EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.up366.mobile.vcourse.select;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.logic.common.event_bus.CourseSubjectMore;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.db.dictdata.SubjectVCInfo;
import com.up366.logic.vcourse.db.SubjectTagInfo;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.logic.vcourse.logic.IVCourseMgr;
import com.up366.logic.vcourse.logic.bean.CourseSubjectAndTags;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.vcourse.CourseUtils;
import com.up366.mobile.vcourse.select.recommend.CourseAdapter;
import com.up366.mobile.vcourse.select.recommend.RecommendFragmentAdapter;
import com.up366.mobile.vcourse.select.recommend.myorfav.MyCourseOrFavActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微课推荐: one row per subject (its tags and two courses of the chosen tag); "more" lists all
 * recommended courses of that tag. The top bar opens my courses and my favourites.
 */
public class RecommendFragment extends BaseFragment {

    @ViewInject(R.id.vc_recommend_list)
    private RecyclerView recyclerView;
    /**
     * Created anew each time the view is created, along with the list it feeds.
     */
    private RecommendFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vc_recommend_fragment, container, false);
        ViewUtils.inject(this, view);
        adapter = new RecommendFragmentAdapter(getActivity(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Paired with onDestroyView rather than onDestroy, so event handling stops with the view.
        EventBusUtils.register(this);
        // Loads on every view creation, because nothing from a previous view is kept.
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    private void loadData() {
        ContextMgr.getService(IVCourseMgr.class).getAllRecommendCourseFromWeb(new CommonCallBack<CourseSubjectAndTags>() {
            @Override
            public void onResult(int code, CourseSubjectAndTags data) {
                // The map lets a subject's full data be found by its SubjectVCInfo key, which
                // relies on SubjectVCInfo's equals and hashCode; two equal subjects would leave
                // one map entry while the list keeps both.
                Map<SubjectVCInfo, CourseSubjectAndTags.SubjectAllInfo> subjects = new HashMap<>();
                List<SubjectVCInfo> list = new ArrayList<>();
                for (CourseSubjectAndTags.SubjectAllInfo subject : data.getSubjects()) {
                    subjects.put(subject.getSubjectInfo(), subject);
                    // The list keeps the server's order, which the HashMap does not.
                    list.add(subject.getSubjectInfo());
                }
                // The map is set first, so it is already in place when the list is handed over.
                adapter.setSubjects(subjects);
                adapter.setDatas(list);
            }

            // This overload only shows a load-failed toast with the server's info; the
            // two-argument overload above fills the adapter.
            @Override
            public void onResult(int code, String info, CourseSubjectAndTags data) {
                showToastMessage("微课加载失败：" + info);
            }
        });
    }

    @OnClick({R.id.vc_my_course, R.id.vc_my_fav})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Any id other than the favourites button opens my courses.
        bundle.putInt("type", v.getId() == R.id.vc_my_fav ? MyCourseOrFavActivity.FROM_MY_FAV
                : MyCourseOrFavActivity.FROM_MY_COURSE);
        JumperUtils.JumpTo(getActivity(), MyCourseOrFavActivity.class, bundle);
    }

    public void onEventMainThread(CourseSubjectMore e) {
        // The event carries untyped values, which are cast here to the tag and subject types.
        SubjectTagInfo tag = (SubjectTagInfo) e.getSubjectTag();
        // Reads local storage, not the web, so tapping more sends no request.
        final List<VCourseInfo> courses = ContextMgr.getService(IVCourseMgr.class).getRecommendCourseFromLocal(tag);
        // A new adapter for each dialog; courses is final and captured, so a tapped position maps
        // to the same course shown in that row.
        CourseAdapter courseAdapter = new CourseAdapter(getActivity());
        courseAdapter.setCourseList(courses);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseUtils.onClickCourseListItem(getActivity(), courses.get(position));
            }
        });
        // The title is the subject name and the tag name joined by a middle dot.
        new AlertDialog.Builder(getActivity())
                .setTitle(((SubjectVCInfo) e.getSubjectInfo()).getName() + " · " + tag.getName())
                .setView(listView)
                .show();
    }
}
