package com.up366.logic.course.logic.detail.hwpreview;

import com.up366.logic.homework.IDetailCallBack;

/***
 * 习题预览接口
 */
public interface ICourseHomeworkPreviewMgr {
	
	/**
	 * 加载习题(开始解析，并更新页面)
	 */
	public void loadPages(UrlHwPreviewData info, IDetailCallBack callBack);
	
}
