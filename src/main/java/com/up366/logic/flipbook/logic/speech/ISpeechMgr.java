package com.up366.logic.flipbook.logic.speech;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * Page data (answers, recordings, scores) saved under a key, as SpeechDataInfo rows.
 */
public interface ISpeechMgr extends IBaseMgr {

    void saveData(String key, String data);

    /**
     * Null when nothing is saved under the key.
     */
    String loadData(String key);
}
