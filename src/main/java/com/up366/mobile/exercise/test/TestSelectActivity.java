/*
 * Opens a grid of four test menu entries and closes when the background or any close control is
 * tapped. The entries are built once in onCreate into the menus list. Each entry's view is created
 * straight from the adapter and added to the grid by hand.
 */
package com.up366.mobile.exercise.test;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.exercise.views.GridViewLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.is_course_test_detail)
public class TestSelectActivity extends BaseActivity {

    @ViewInject(R.id.is_course_test_gridview)
    private GridViewLayout gridView;
    private TestMenuAdapter adpter;

    private final List<TestMenu> menus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initData();
        initView();
    }

    /**初始化*/
    private void initData(){
        menus.clear();
        TestMenu enity;
        // i runs from 1 to 4, giving four menus numbered 1–4.
        for(int i=1;i<5;i++){
            enity = new TestMenu(i);
            menus.add(enity);
        }
    }

    /**加载界面数据*/
    private void initView(){
        gridView.setNums(2);
        adpter = new TestMenuAdapter(this);
        adpter.setDatas(menus);
        for(int i=0;i<menus.size();i++){
            // The views are built directly with no recycled view and no parent, so the grid holds
            // four fixed children rather than an adapter-backed list.
            View view = adpter.getView(i,null,null);
            // The empty listener makes each item consume its own tap, so tapping an item does
            // nothing.
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //点击自身无效

                }
            });
            gridView.addView(view);
        }

    }


    /**
     * All four ids simply finish the activity.
     */
    @OnClick({R.id.root_layout, R.id.is_ex_colose_layout, R.id.is_ex_colose_image, R.id.is_ex_colose})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.root_layout:
            case R.id.is_ex_colose_layout:
            case R.id.is_ex_colose_image:
            case R.id.is_ex_colose:
                finish();
                break;
        }
    }
}
