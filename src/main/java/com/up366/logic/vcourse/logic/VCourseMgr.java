/*
 * Keeps micro-course lists in one local table and fills them from the server. Each web load parses
 * courses, and saveCourses makes them the full membership of one list flag while keeping what the
 * table already holds for each course. Every local read goes through getCourses, which filters all
 * rows by flag in memory. The paged reads also mark courses whose video file exists. Recommend
 * loads answer through a callback, and the user's lists answer through EventBus events.
 */
package com.up366.logic.vcourse.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.download.DownloadInfo;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseWebCollect;
import com.up366.logic.common.event_bus.CourseWebHasBuy;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.vcourse.db.SubjectTagInfo;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.logic.vcourse.logic.bean.CourseSubjectAndTags;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课: one local table, a course row carrying the flags of the lists it is on.
 */
public class VCourseMgr extends BaseMgr implements IVCourseMgr {

    public VCourseMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void getAllRecommendCourseFromWeb(final CommonCallBack<CourseSubjectAndTags> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.getAllRecommendCourse, new RequestCommon<CourseSubjectAndTags>() {
            @Override
            public CourseSubjectAndTags hanleResponse(ErrInfo errInfo, String response) {
                JSONObject data = JSON.parseObject(response);
                // Courses are stored before the subject tree is converted, so the table already
                // holds the new recommend list when the result is returned.
                saveCourses(data.getJSONArray("courses").toJavaList(VCourseInfo.class), VCourseInfo.FLAG_RECOMMEND);
                return data.toJavaObject(CourseSubjectAndTags.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, CourseSubjectAndTags data) {
                callBack.onResult(0, data);
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                callBack.onResult(errInfo.getCode(), errInfo.getInfo(), null);
            }
        });
    }

    @Override
    public List<VCourseInfo> getRecommendCourseFromLocal(SubjectTagInfo tag) {
        List<VCourseInfo> courses = new ArrayList<>();
        for (VCourseInfo c : getCourses(VCourseInfo.FLAG_RECOMMEND)) {
            if (c.getTagId() == tag.getTagId()) {
                courses.add(c);
            }
        }
        return courses;
    }

    @Override
    public List<VCourseInfo> getTwoRecommendCourseFromLocal(SubjectTagInfo tag) {
        List<VCourseInfo> courses = getRecommendCourseFromLocal(tag);
        // The end is clamped to the size, so zero or one matching course gives that many instead
        // of an error.
        return courses.subList(0, Math.min(2, courses.size()));
    }

    @Override
    public List<VCourseInfo> getMyCourseListFromLocal(int offset, int count) {
        return page(getCourses(VCourseInfo.FLAG_MINE), offset, count);
    }

    @Override
    public List<VCourseInfo> getMyCollectInfosFromLocal(int offset, int count) {
        return page(getCourses(VCourseInfo.FLAG_COLLECTED), offset, count);
    }

    @Override
    public void getListDataOfMyCourseFromWeb() {
        loadList(HttpMgrUtils.getListDataOfMyMicroCourse, VCourseInfo.FLAG_MINE, new CourseWebHasBuy());
    }

    @Override
    public void getListDataOfMyCollectedCourseFromWeb() {
        loadList(HttpMgrUtils.getListDataOfMyCollectedCourse, VCourseInfo.FLAG_COLLECTED, new CourseWebCollect());
    }

    private void loadList(String key, final int flag, final Object doneEvent) {
        HttpMgrV10.getString(key, new RequestCommon<Void>() {
            @Override
            public Void hanleResponse(ErrInfo errInfo, String response) {
                saveCourses(JSON.parseArray(response, VCourseInfo.class), flag);
                return null;
            }

            @Override
            public void onResponse(ErrInfo errInfo, Void v) {
                // The same event is posted on success and on failure, so it only says the load
                // ended; the table holds the new list only if the load succeeded.
                EventBusUtils.post(doneEvent);
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                EventBusUtils.post(doneEvent);
            }
        });
    }

    /**
     * The given courses become the whole list of the flag; what the device knows of a course
     * (other flags, download state) is kept.
     */
    private synchronized void saveCourses(List<VCourseInfo> courses, int flag) {
        // Drops this flag from every row that has it, writing only the flags column, so courses
        // missing from the new list leave it. For example, a stored course with flags 5 (MINE |
        // RECOMMEND) that a new recommend list omits becomes 1.
        for (VCourseInfo old : getCourses(flag)) {
            old.setFlags(old.getFlags() & ~flag);
            update(old, "flags");
        }
        for (VCourseInfo c : courses) {
            // Read after the first loop, so the stored flags already lack this flag; copying them
            // keeps the course's other lists and its download state instead of the parsed values.
            VCourseInfo old = findById(VCourseInfo.class, c.getUclassId());
            if (old != null) {
                c.setFlags(old.getFlags());
                c.setDownState(old.getDownState());
            }
            // A course new to the table keeps the flags it was parsed with, plus this one.
            c.setFlags(c.getFlags() | flag);
        }
        // Everything is written in one call after merging; the method is synchronized, so two list
        // loads cannot interleave their clear and save steps.
        saveOrUpdateAll(courses);
    }

    private List<VCourseInfo> getCourses(int flag) {
        List<VCourseInfo> courses = new ArrayList<>();
        // A null from findAll is treated as no rows; a row appears in every list whose bit it
        // carries.
        List<VCourseInfo> all = findAll(VCourseInfo.class);
        if (all != null) {
            for (VCourseInfo c : all) {
                if ((c.getFlags() & flag) != 0) {
                    courses.add(c);
                }
            }
        }
        return courses;
    }

    /**
     * A course whose video file is on the device is marked downloaded.
     */
    private static List<VCourseInfo> page(List<VCourseInfo> courses, int offset, int count) {
        // The offset is clamped to the size, so a page past the end is empty. For example, 5
        // courses with offset 4 and count 3 give from 4 and to min(7, 5) = 5, which is one course.
        int from = Math.min(offset, courses.size());
        List<VCourseInfo> page = new ArrayList<>(courses.subList(from, Math.min(from + count, courses.size())));
        for (VCourseInfo c : page) {
            if (FileHelper.isFile(FileHelper.getVCourseVideoPath(c.getUclassId()))) {
                // Set only on the returned objects; the stored row's downState is not written
                // here.
                c.setDownState(DownloadInfo.STAT_SUCCESS);
            }
        }
        return page;
    }
}
