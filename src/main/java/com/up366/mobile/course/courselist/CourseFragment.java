package com.up366.mobile.course.courselist;

import com.up366.mobile.common.ui.baseui.BaseFragment;

/**
 * 课程 tab.
 */
public class CourseFragment extends BaseFragment {

    /**
     * true when the tab used the back key itself.
     */
    public boolean onBackPress() {
        return false;
    }
}
