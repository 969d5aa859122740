/*
 * Saves and loads page data as SpeechDataInfo rows through BaseMgr's database helpers, using the
 * caller's key as the row id.
 */
package com.up366.logic.flipbook.logic.speech;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.flipbook.db.SpeechDataInfo;

public class SpeechMgr extends BaseMgr implements ISpeechMgr {
    public SpeechMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void saveData(String key, String data) {
        // Saving again under the same key replaces both the data and the time stamp.
        saveOrUpdate(new SpeechDataInfo(key, data, TimeUtils.getCurrentDateTimeString("yyyy-MM-dd HH:mm:ss")));
    }

    @Override
    public String loadData(String key) {
        SpeechDataInfo info = findById(SpeechDataInfo.class, key);
        return info == null ? null : info.getData();
    }
}
