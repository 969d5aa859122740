package com.up366.logic.course.logic.detail.note;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 笔记
 */
public interface INoteMgr extends IBaseMgr {
}
