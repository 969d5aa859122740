/*
 * Keeps one retell engine handle and drives it through its own serial executor, so loading,
 * pushing and ending run on one thread in the order callers post them. The engine,
 * regEngineStarted and sessionStart fields are changed only inside posted tasks. Callers are
 * expected to call loadPsData, then pushAudioStream for each chunk, then endSession. endSession
 * reports the SNR and the scaled score to the listener and then queues closing the engine.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;

import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.FileUtils;

public class PartCEngineWrapper {

    private EngineWrapperListener wrapperListener = null;
    private AsecJni AsecJni ;
    private long engine;
    private final TaskExecutor engineSerialQueue;
    /**
     * Taken from the global callback at construction; setContext replaces it for later model
     * lookups.
     */
    private Context context = GB.getCallBack().getContext();
    /**
     * 评分引擎是否启动成功！
     */
    private boolean regEngineStarted = false;
    /**
     * Set once loadPsData asks the engine to start scoring and cleared on every end.
     * pushAudioStream drops audio while it is false.
     */
    private boolean sessionStart = false;

    public PartCEngineWrapper() {
        this.AsecJni = new AsecJni();
        engineSerialQueue = TaskUtils.createSerialExecutor("PartCEngineSerialQueue");
    }

    public void setEngineWrapperListener(EngineWrapperListener listener) {
        this.wrapperListener = listener;
    }

    /**
     * Starts the engine only when none is marked started. A zero handle leaves regEngineStarted
     * false.
     */
    private void startEngine() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if(!regEngineStarted) {
                    String partCModel = loadAsecPartBCModel();
                    engine = AsecJni.AsecRetEngineStart(partCModel);
                    Logger.info("PartC Engine start code : " + engine);
                    regEngineStarted = engine != 0;
                    sessionStart = false;
                    Logger.info("Part C Engine start result: " + regEngineStarted);
                }else {
                    Logger.warn("Part C engine has started!");
                }
            }
        });
    }

    /**
     * The task resets all three fields whatever AsecRetEngineEnd returns; the return code is only
     * logged.
     */
    private void endEngine() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                int ret = AsecJni.AsecRetEngineEnd(engine);
                engine = 0;
                regEngineStarted = false;
                sessionStart = false;
                if (ret == 0) {
                    Logger.info("Part C engine close successed.");
                } else {
                    Logger.error("Part C engine close error. code : " + ret);
                }
            }
        });
    }

    // 加载psData文件。
    public void loadPsData(final String psData) {
        // These checks run on the caller's thread before anything is queued. A missing path or a
        // non-directory only logs, with no listener call.
        if(!FileUtils.isFileExists(psData)) {
            Logger.error("PartC loadPsData error! " + psData +" is not found!");
            return;
        }
        if(!FileUtils.isDirectory(psData)) {
            Logger.error("PartC loadPsData error! " + psData +" is not Directory!");
            return;
        }
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                // An open scoring session forces a full engine restart, so each psData directory
                // is loaded into a freshly started engine.
                if(sessionStart){
                    AsecJni.AsecRetScEnd(engine);
                    AsecJni.AsecRetEngineEnd(engine);
                    engine = 0;
                    regEngineStarted = false;
                    sessionStart = false;
                }

                if(!regEngineStarted) {
                    String partCModel = loadAsecPartBCModel();
                    engine = AsecJni.AsecRetEngineStart(partCModel);
                    Logger.info("PartC Engine start code : " + engine);
                    regEngineStarted = engine != 0;
                    sessionStart = false;
                    Logger.info("Part C Engine start result: " + regEngineStarted);
                }else {
                    Logger.warn("Part C engine has started!");
                }

                if(!regEngineStarted) {
                    return;
                }
                // sessionStart is set before AsecRetScStart, and a nonzero ret is only logged, so
                // later pushes are still forwarded.
                sessionStart = true;
                int ret = AsecJni.AsecRetScStart(engine, psData);
                Logger.info("load PsData result : " + (ret == 0) );
            }
        });
    }

    // 推音频流。
    // audioStreamBuffer 音频数据
    // size 音频数据长度
    public void pushAudioStream(final byte[] audioStreamBuffer, final int size){
        // The array is read when the task runs, not when it is posted, so writes the caller makes
        // to it in between reach the engine.
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                // Audio goes to the engine only for a positive handle with a started session;
                // otherwise it is logged and dropped.
                if(engine > 0 && sessionStart){
                    int ret = AsecJni.AsecRetScPcmIn(engine, audioStreamBuffer, size);
                    if(ret < 0) {
                        Logger.error("Part C pushAudioStream error : " + ret);
                    }
                }else{
                    Logger.warn("Part C pushAudioStream error : engine : " + engine + "   session start : " + sessionStart);
                }
            }
        });
    }

    // 评分停止，同时会返回结果
    public void endSession(){
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if(engine > 0) {
                    // 停止打分
                    int ret = AsecJni.AsecRetScEnd(engine);
                    sessionStart = false;
                    Logger.debug("Part C session end : " + Integer.toString(ret));
                    // SNR and score are read after scoring has ended. The score is scaled by
                    // 100/24 and then truncated to two decimals: 10 gives 41.666…, then 4166, then
                    // about 41.66.
                    float snr = AsecJni.AsecRetGetSnr(engine);
                    double score = AsecJni.AsecRetGetScore(engine);
                    float result = (float)(100 * score / 24);
                    result = 0.01f * (int)(result * 100);

                    wrapperListener.onResult(snr, result);
                }
            }
        });

        // Queued after the result task, so the engine is closed only after the result has been
        // reported.
        endEngine();
    }

    /**
     * The model directory from AsecFileUtils for the current context, with "part_bc" appended.
     */
    private String loadAsecPartBCModel() {
        return AsecFileUtils.getAsecModel(context) + "part_bc";
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Invoked on the serial queue's thread.
     */
    public interface EngineWrapperListener{
        void onResult(float snr, double result);
    }
}
