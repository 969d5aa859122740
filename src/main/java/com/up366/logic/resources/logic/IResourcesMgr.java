/*
 * Service interface for resources that adds nothing to IBaseMgr.
 */
package com.up366.logic.resources.logic;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IResourcesMgr extends IBaseMgr {
}
