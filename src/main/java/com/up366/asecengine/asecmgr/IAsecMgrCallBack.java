package com.up366.asecengine.asecmgr;

import com.up366.asecengine.englishengine.AsecSession;
import com.up366.asecengine.model.PartBRecordInfo;
import com.up366.asecengine.model.RecordInfo;

/**
 * Results of a record-and-score session, delivered on the main thread: the session state (0
 * recording, 1 stopped, 3 destroyed), the reference text and the Part A, B or C score.
 */
public interface IAsecMgrCallBack {

    void onMediaStateResult(AsecSession session, int state);

    void onMediaStateResult(int state);

    void onRecordTestResult(AsecSession session, RecordInfo recordInfo);

    void onRecordTestResult(AsecSession session, PartBRecordInfo recordInfo);

    void onRecordTestResult(AsecSession session, float snr, double score);

    void onLoadNetText(AsecSession session, String netText);
}
