/*
 * Converts between dp and pixels using the current display density.
 */
package com.up366.common.utils;

import com.up366.common.global.GB;

public class DPUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds positive results: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * density() + 0.5f);
    }

    public static int px2dip(int px) {
        return (int) (px / density() + 0.5f);
    }

    private static float density() {
        return GB.getCallBack().getContext().getResources().getDisplayMetrics().density;
    }
}
