/*
 * Video manager with no behaviour of its own; it only passes the factory on to BaseMgr.
 */
package com.up366.logic.flipbook.logic.video;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class VideoMgr extends BaseMgr implements IVideoMgr {
    public VideoMgr(MgrFactory factory) {
        super(factory);
    }
}
