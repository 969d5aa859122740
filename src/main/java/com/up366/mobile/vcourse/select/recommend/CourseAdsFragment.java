/*
 * Inflates the static banner layout for the top of the recommend page; it holds no state and binds
 * no data, so everything shown comes from the vc_ads_fragment layout.
 */
package com.up366.mobile.vcourse.select.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.up366.mobile.R;

/**
 * The banner at the top of the recommend page.
 */
public class CourseAdsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vc_ads_fragment, container, false);
    }
}
