/*
 * Binds a note manager to the factory. It adds nothing beyond BaseMgr.
 */
package com.up366.logic.course.logic.detail.note;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class NoteMgr extends BaseMgr implements INoteMgr {
    public NoteMgr(MgrFactory factory) {
        super(factory);
    }
}
