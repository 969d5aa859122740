/*
 * Runs one part-C scoring session per call on the supplied executor. It checks that
 * session.netFiles names an existing directory, starts a retell engine on the "part_bc" model and
 * begins scoring with that directory. It then streams session.readData buffers into the engine
 * until readData returns null in state 1. Scoring ends there, and the SNR and scaled score go to
 * the listener if the session is still current and not in state 3. The engine handle lives only in
 * the task, and each shown exit path ends it.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;

import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.utils.FileUtils;

class PartCWrapper {


    private final Context context;
    private final AsecJni asecJni;
    private final TaskExecutor executorEngine;
    private PartCWrapper.EngineWrapperListener wrapperListener = null;

    public PartCWrapper(Context context, AsecJni asecJni, TaskExecutor executorEngine) {
        this.context = context;
        this.asecJni = asecJni;
        this.executorEngine = executorEngine;
    }

    /**
     * Failures before streaming destroy the session and throw from the task: -1 for a missing
     * path, -2 for a non-directory, -3 for a start failure.
     */
    public void startRecordPartC(final AsecSession session) {
        executorEngine.post(new Task() {
            @Override
            public void run() throws Exception {
                String psData = session.netFiles;
                if (!FileUtils.isFileExists(psData)) {
                    Logger.error("PartC loadPsData error! " + psData + " is not found!");
                    session.destroy();
                    throw new IllegalStateException("评分文件加载失败 -1");
                }
                if (!FileUtils.isDirectory(psData)) {
                    Logger.error("PartC loadPsData error! " + psData + " is not Directory!");
                    session.destroy();
                    throw new IllegalStateException("评分文件加载失败 -2");
                }

                String partCModel = AsecFileUtils.getAsecModel(context) + "part_bc";
                long engineSession = asecJni.AsecRetEngineStart(partCModel);
                if (engineSession == 0) {
                    session.destroy();
                    throw new IllegalStateException("评分引擎启动失败！-1");
                }
                int ret = asecJni.AsecRetScStart(engineSession, psData);
                if (ret != 0) {
                    Logger.error("PartC loadPsData error! " + psData + " is not Directory!");
                    // The engine is open by now, so it is ended before throwing.
                    asecJni.AsecRetEngineEnd(engineSession);
                    session.destroy();
                    throw new IllegalStateException("评分文件加载失败 -3");
                }
                startPushAudioStream(session, engineSession);
            }
        });
    }

    /**
     * Each non-null buffer is pushed whole, and a negative return is only logged while streaming
     * continues. A null buffer outside state 1 just loops again.
     */
    private void startPushAudioStream(AsecSession session, long engineSession) {
        while (session.isCurrentSession()) {
            if (session.state == 3) {
                asecJni.AsecRetEngineEnd(engineSession);
                return;
            }
            byte[] buffer = session.readData();
            if (buffer != null) {
                int ret = asecJni.AsecRetScPcmIn(engineSession, buffer, buffer.length);
                if (ret < 0) {
                    Logger.error("AsecRetScPcmIn : " + "ret < 0 : " + ret);
                }
            }else if (session.state == 1){
                int ret = asecJni.AsecRetScEnd(engineSession);
                Logger.debug("Part C session end : " + Integer.toString(ret));
                // The session was replaced or reached state 3 during AsecRetScEnd, so the engine
                // closes without a report.
                if (!session.isCurrentSession()) {
                    asecJni.AsecRetEngineEnd(engineSession);
                } else if (session.state == 3) {
                    asecJni.AsecRetEngineEnd(engineSession);
                } else {
                    // 获取SNR
                    float snr = asecJni.AsecRetGetSnr(engineSession);
                    double score = asecJni.AsecRetGetScore(engineSession);
                    // The score is scaled by 100/24, so a score of 6 gives 25.0, and then
                    // truncated to two decimals.
                    float result = (float) (100 * score / 24);
                    result = 0.01f * (int) (result * 100);
                    wrapperListener.onResult(session, snr, result);
                    asecJni.AsecRetEngineEnd(engineSession);
                }
                return;
            }
        }
        // Reached when the session is replaced mid-stream; AsecRetScEnd is not called on this
        // path.
        asecJni.AsecRetEngineEnd(engineSession);
    }

    public void setWrapperListener(PartCWrapper.EngineWrapperListener wrapperListener) {
        this.wrapperListener = wrapperListener;
    }

    /**
     * Called on the executor thread before the engine is ended.
     */
    public interface EngineWrapperListener{
        void onResult(AsecSession session, float snr, double result);
    }
}
