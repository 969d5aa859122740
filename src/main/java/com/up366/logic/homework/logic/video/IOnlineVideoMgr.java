package com.up366.logic.homework.logic.video;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 在线视频(仅注册)
 */
public interface IOnlineVideoMgr extends IBaseMgr {
}
