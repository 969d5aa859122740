/*
 * Resources manager with no behaviour of its own; its constructor only hands the factory to
 * BaseMgr.
 */
package com.up366.logic.resources.logic;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class ResourcesMgr extends BaseMgr implements IResourcesMgr {

    public ResourcesMgr(MgrFactory factory) {
        super(factory);
    }
}
