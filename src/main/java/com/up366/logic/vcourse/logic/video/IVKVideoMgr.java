/*
 * Service interface for the video manager that adds nothing to IBaseMgr.
 */
package com.up366.logic.vcourse.logic.video;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IVKVideoMgr extends IBaseMgr {
}
