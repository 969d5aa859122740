/*
 * Shows the wrong-question book as a scrollable tab strip with one list page per subject, built by
 * setupViewPager from the dictionary service's subject list, and closes with a toast when there
 * are no subjects. The header's group control opens a popup menu that switches every list between
 * time and question-type grouping by writing the static WnListFragment.curTag and then posting a
 * WnGroupEvent that the list fragments react to. The activity is on the event bus from onCreate to
 * onDestroy, and a subject DictDataUpdate rebuilds the pager.
 */
package com.up366.mobile.homework.wrongnote;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.DictDataUpdate;
import com.up366.logic.common.event_bus.WnGroupEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.logic.dictdata.IDictDataMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.homework.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本主页面
 */
@ContentView(R.layout.wn_activity_main)
public class WnActivity extends BaseFragmentActivity {
    @ViewInject(R.id.wn_tv_group)
    private TextView tvGroup;
    @ViewInject(R.id.wn_iv_group)
    private ImageView ivGroup;
    @ViewInject(R.id.wn_subject_tablayout)
    private TabLayout mTabLayout;
    @ViewInject(R.id.wn_subject_viewpager)
    private ViewPager mViewPager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * These values match WnListFragment's own constants of the same names, since the fragments
     * compare curTag against theirs.
     */
    private static final int GROUP_TAG_TIME = 0;
    private static final int GROUP_TAG_QUESTION = 1;
    private List<SubjectInfo> subjectList;
    private ViewPagerFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before setupViewPager, which uses the injected tab layout and view
        // pager.
        ViewUtils.inject(this);
        // Registering here lets onEventMainThread rebuild the pager when the subject dictionary
        // changes.
        EventBusUtils.register(this);
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @OnClick({R.id.wn_title_back, R.id.wn_ll_group})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.wn_title_back:
                finish();
                break;
            case R.id.wn_ll_group:
                // The arrow points up while the popup is open, and the dismiss listener below
                // turns it back down.
                ivGroup.setImageResource(R.drawable.jiantou_up);
                PopupMenu popupMenu = new PopupMenu(this, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.wn_time:
                                tvGroup.setText("按时间分布");
                                // curTag is set before the post because each fragment's handler
                                // reloads by reading curTag, not the event's value.
                                WnListFragment.curTag = GROUP_TAG_TIME;
                                EventBusUtils.post(new WnGroupEvent(0));
                                return true;
                            case R.id.wn_question_type:
                                tvGroup.setText("按题型分布");
                                WnListFragment.curTag = GROUP_TAG_QUESTION;
                                EventBusUtils.post(new WnGroupEvent(1));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        ivGroup.setImageResource(R.drawable.jiantou_down);
                    }
                });
                // The menu is inflated only after both listeners are attached, and then shown.
                inflater.inflate(R.menu.menu_wn_popup_menu, popupMenu.getMenu());
                popupMenu.show();
                break;
        }
    }

    /**
     * Called once from onCreate and again on each subject DictDataUpdate; a new adapter and new
     * fragments replace the old ones.
     */
    private void setupViewPager() {
        subjectList = ContextMgr.getService(IDictDataMgr.class).getSubjectList();
        List<String> titles = new ArrayList<>();
        // A tab and a list fragment are added for every subject.
        if (subjectList != null && subjectList.size() > 0) {
            // The list is cleared so that a rebuild holds only the current subjects' fragments.
            fragments.clear();
            for (SubjectInfo subjectInfo : subjectList) {
                titles.add(subjectInfo.getName());
                mTabLayout.addTab(mTabLayout.newTab().setText(subjectInfo.getName()));
                WnListFragment listFragment = new WnListFragment();
                listFragment.setWnCurSubject(subjectInfo);
                fragments.add(listFragment);
            }
            adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mViewPager.setAdapter(adapter);
            // ViewPager treats values below 1 as 1, so one neighbouring page on each side stays
            // alive.
            mViewPager.setOffscreenPageLimit(0);
            mTabLayout.setupWithViewPager(mViewPager);
            // The tabs are rebuilt from the adapter's titles, which come from the same subject
            // names.
            mTabLayout.setTabsFromPagerAdapter(adapter);
        } else {
            // With a null or empty subject list there is nothing to page through, so the activity
            // closes.
            showToastMessage("缺失科目信息，请重新进入...");
            finish();
        }
    }

    public void onEventMainThread(DictDataUpdate e) {
        // Other dictionary types are ignored.
        if (e.getDictType() == DictDataUpdate.SUBJECT) {
            setupViewPager();
        }
    }
}
