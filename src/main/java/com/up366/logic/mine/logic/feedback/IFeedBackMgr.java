/*
 * Declares the single feedback call: send text, hear back through a callback.
 */
package com.up366.logic.mine.logic.feedback;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;

public interface IFeedBackMgr extends IBaseMgr {

    void feedBack(String content, CommonCallBack<String> callBack);
}
