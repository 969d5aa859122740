/*
 * Marker contract for the video manager; it adds nothing to IBaseMgr.
 */
package com.up366.logic.flipbook.logic.video;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IVideoMgr extends IBaseMgr {
}
