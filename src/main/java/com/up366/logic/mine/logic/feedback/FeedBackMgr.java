/*
 * Posts the user's feedback text to the server as one content field; the caller's callback gets
 * the answer through SimpleRequest, and no state is kept.
 */
package com.up366.logic.mine.logic.feedback;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.SimpleRequest;

public class FeedBackMgr extends BaseMgr implements IFeedBackMgr {

    public FeedBackMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void feedBack(String content, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.feedBack, new SimpleRequest(callBack, "content", content));
    }
}
