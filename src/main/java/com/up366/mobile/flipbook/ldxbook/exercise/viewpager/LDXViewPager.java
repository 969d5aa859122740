/*
 * A ViewPager that can be inflated from a layout with attributes.
 */
package com.up366.mobile.flipbook.ldxbook.exercise.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LDXViewPager extends ViewPager {
    public LDXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
