package com.up366.logic.flipbook.logic.listenbook;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.flipbook.logic.listenbook.model.SourceInfo;

public interface IFlipbookMgr extends IBaseMgr {

    /**
     * Where a book resource (e.g. a video) is downloaded from; answers onResult(code, info, source)
     * on the main thread, with null on error.
     */
    void getSourceInfoFromWeb(String fileId, CommonCallBack<SourceInfo> callBack);
}
