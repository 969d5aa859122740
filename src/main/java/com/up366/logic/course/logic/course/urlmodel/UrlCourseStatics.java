/*
 * Carries a course's counts of activities, discussions and homework, each set through its own
 * setter, and copies all eight values into a new CourseStatics entity on request. Nothing here
 * checks the counts or relates them to each other.
 */
package com.up366.logic.course.logic.course.urlmodel;

import com.up366.logic.course.db.CourseStatics;

/**
 * 课程作业 讨论 课外活动信息
 */
public class UrlCourseStatics {

	/**
	 * Unset int fields stay at 0, so a count that is never set reaches the entity as zero rather
	 * than as absent.
	 */
	private int activityNum;
	private int courseId;
	private int discussNum;
	// 活动未发布数
	private int activityNotReleaseNum;
	// 活动进行中
	private int activityDoingNum;

	/**
	 * Homework counts have the same split as the activity counts: a total, a not-released count
	 * and a doing count.
	 */
	private int homeWorkNum;
	private int homeWorkNotReleaseNum;
	private int homeWorkDoingNum;

	/**
	 * Builds a fresh CourseStatics on every call, so later setter calls here do not change an
	 * entity already returned. Each field goes to the setter of the same name.
	 */
	public CourseStatics getCourseStatics() {
		CourseStatics courseStatics = new CourseStatics();
		courseStatics.setActivityNum(activityNum);
		courseStatics.setCourseId(courseId);
		courseStatics.setDiscussNum(discussNum);
		courseStatics.setHomeWorkNum(homeWorkNum);
		courseStatics.setActivityNotReleaseNum(activityNotReleaseNum);
		courseStatics.setActivityDoingNum(activityDoingNum);
		courseStatics.setHomeWorkNotReleaseNum(homeWorkNotReleaseNum);
		courseStatics.setHomeWorkDoingNum(homeWorkDoingNum);
		return courseStatics;
	}

	public void setActivityNum(int activityNum) {
		this.activityNum = activityNum;
	}

	public int getActivityNum() {
		return activityNum;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getCourseId() {
		return courseId;
	}

 

	public void setDiscussNum(int discussNum) {
		this.discussNum = discussNum;
	}

	public int getDiscussNum() {
		return discussNum;
	}

 
	public void setHomeWorkNum(int homeWorkNum) {
		this.homeWorkNum = homeWorkNum;
	}

	public int getHomeWorkNum() {
		return homeWorkNum;
	}

	public int getHomeWorkNotReleaseNum() {
		return homeWorkNotReleaseNum;
	}

	public void setHomeWorkNotReleaseNum(int homeWorkNotReleaseNum) {
		this.homeWorkNotReleaseNum = homeWorkNotReleaseNum;
	}

	public int getHomeWorkDoingNum() {
		return homeWorkDoingNum;
	}

	public void setHomeWorkDoingNum(int homeWorkDoingNum) {
		this.homeWorkDoingNum = homeWorkDoingNum;
	}

	public int getActivityNotReleaseNum() {
		return activityNotReleaseNum;
	}

	public void setActivityNotReleaseNum(int activityNotReleaseNum) {
		this.activityNotReleaseNum = activityNotReleaseNum;
	}

	public int getActivityDoingNum() {
		return activityDoingNum;
	}

	public void setActivityDoingNum(int activityDoingNum) {
		this.activityDoingNum = activityDoingNum;
	}

}
