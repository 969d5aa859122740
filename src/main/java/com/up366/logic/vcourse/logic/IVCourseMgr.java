package com.up366.logic.vcourse.logic;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.vcourse.db.SubjectTagInfo;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.logic.vcourse.logic.bean.CourseSubjectAndTags;

import java.util.List;

public interface IVCourseMgr extends IBaseMgr {

    /**
     * Loads the recommend page and stores its courses; the callback gets code 0 and the subjects,
     * or the error code and info.
     */
    void getAllRecommendCourseFromWeb(CommonCallBack<CourseSubjectAndTags> callBack);

    List<VCourseInfo> getRecommendCourseFromLocal(SubjectTagInfo tag);

    List<VCourseInfo> getTwoRecommendCourseFromLocal(SubjectTagInfo tag);

    List<VCourseInfo> getMyCourseListFromLocal(int offset, int count);

    List<VCourseInfo> getMyCollectInfosFromLocal(int offset, int count);

    /**
     * Stores the user's courses and posts CourseWebHasBuy, also on failure.
     */
    void getListDataOfMyCourseFromWeb();

    /**
     * Stores the user's favourites and posts CourseWebCollect, also on failure.
     */
    void getListDataOfMyCollectedCourseFromWeb();
}
