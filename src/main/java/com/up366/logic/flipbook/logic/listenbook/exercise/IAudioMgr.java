/*
 * Adds nothing to IBaseMgr; it gives AudioMgr a type of its own.
 */
package com.up366.logic.flipbook.logic.listenbook.exercise;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IAudioMgr extends IBaseMgr {
}
