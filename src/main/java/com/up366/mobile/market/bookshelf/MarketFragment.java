package com.up366.mobile.market.bookshelf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.vcourse.select.RecommendFragment;

/**
 * 图书 tab: what is on offer, including the recommended micro-courses.
 */
public class MarketFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.market_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.market_vcourse_layout) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.market_vcourse_layout, new RecommendFragment()).commitAllowingStateLoss();
        }
    }
}
