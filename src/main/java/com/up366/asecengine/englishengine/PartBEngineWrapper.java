/*
 * Wraps a second native scoring engine that grades whole recorded audio files. Every engine
 * operation is posted to one serial executor, so calls run in the order they are made and the
 * session fields are only changed inside those tasks. The expected order is startEngine,
 * startSession, loadNets, caleRecordScore, then endSession and endEngine. Results reach the
 * listener from the executor thread as a PartBRecordInfo with overall and per-word scores.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;

import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.model.PartBRecordInfo;
import com.up366.asecengine.model.ScoreInfo;
import com.up366.asecengine.model.WordInfo;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PartBEngineWrapper {

    public interface EngineWrapperListener {
        void onRecordTestResult(PartBRecordInfo recordInfo);
    }

    /**
     * It defaults to the global callback's context when the object is built. setContext replaces
     * it for later model path lookups.
     */
    private Context context = GB.getCallBack().getContext();    
    private EngineWrapperListener engineListener = null;
    private final AsecJni engine = new AsecJni();
    /**
     * The single serial queue keeps native calls from overlapping and makes each task see the
     * effects of every task posted before it.
     */
    private final TaskExecutor engineSerialQueue = TaskUtils.createSerialExecutor("PartBEngineSerialQueue");

    //标志评分引擎是否已经启动成功
    private boolean regEngineStarted = false;
    /**
     * An engineSession above zero means the engine started. A sessionId of 0 means no session is
     * open, and the scoring tasks check this before working.
     */
    private long engineSession = 0;
    private long sessionId = 0;

    public void setEngineWrapperListener(EngineWrapperListener engineListener) {
        this.engineListener = engineListener;
    }

    /**
     * 启动评分引擎
     */
    public void startEngine() {

        // Starting is skipped while regEngineStarted is true, so repeated calls do not open a
        // second engine. A handle of 0 or below leaves the flag false, so a later call retries.
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if (!regEngineStarted) {
                    String model = loadAsecPartBCModel();
                    engineSession = engine.AsecMAStart(model);
                    regEngineStarted = engineSession > 0;
                    Logger.info("partB start engine engineSession: " + engineSession);
                }
            }
        });
    }

    /**
     * 关闭引擎
     */
    public void endEngine() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                engine.AsecMAEnd(engineSession);
                regEngineStarted = false;
                Logger.info("Part B engine end.");
            }
        });
    }

    /**
     * 启动回话
     */
    public void startSession() {
        engineSerialQueue.post(new Task() {
                   @Override
                   public void run() throws Exception {
                       // Any open session is ended first, so only one session exists at a time.
                       if (sessionId > 0) {
                           int result = engine.AsecMAEndSession(sessionId);
                           Logger.debug("end session result:" + result);
                           sessionId = 0;
                       }
                       sessionId = engine.AsecMAStartSession(engineSession);
                       Logger.debug("start session is : " + sessionId);
                   }
               });

    }

    /**
     * 结束某次的评分回话
     */
    public void endSession() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                Logger.debug("start endSession...");
                if (sessionId > 0) {
                    engine.AsecMAEndSession(sessionId);
                    sessionId = 0;
                }
                Logger.debug("end endSession....");
            }
        });
    }

    /**
     * 设置评分模板, 注意：该接口需在startSession调用后才能生效
     */
    public void loadNets(final List<String> nets) {
        // An empty or null list is rejected on the caller's thread without queuing anything.
        if (nets == null || nets.size() == 0) {
            Logger.error("Prepare recording failed, nets is not found!");
            return;
        }

        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                // A missing file or a non-zero load result is only logged. The remaining nets
                // still load.
                for (String net : nets) {
                    if (!FileUtils.isFileExists(net)) {
                        Logger.warn("Prepare recording failed, net \"" + net + "\" is not found!");
                        continue;
                    }
                    // sessionId is read when the task runs, so it is the one set by a startSession
                    // queued earlier.
                    int rs = engine.AsecMALoadNet(sessionId, net);
                    if (rs == 0) {
                        Logger.info("Load net result: " + rs);
                        continue;
                    }
                    Logger.warn("Load net \"" + net + "\" error... result:" + rs);
                }
            }
        });
    }

    /**
     * 对录音文件评分
     */
    public void caleRecordScore(final String wavFilePath) {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                Logger.debug("start cacluate score ... " + sessionId + " wav:" + wavFilePath);
                // With no open session nothing is scored and the listener is not called. Otherwise
                // the score is read whatever rsCode the scoring call returned.
                if (sessionId > 0) {
                    long time = System.currentTimeMillis();
                    int rsCode = engine.AsecMAScoring(sessionId, wavFilePath);
                    Logger.info("Stream caculate result: " + rsCode + " using time:" + (System.currentTimeMillis() - time) + "ms");
                    getScoreForSpeech(sessionId);
                }
                Logger.debug("end cacluate score ... " + sessionId);
            }

        });
    }

    /**
     * 处理 语音评分结果
     */
    private void getScoreForSpeech(long sessionId) {
        PartBRecordInfo recordInfo = new PartBRecordInfo();
        // The raw score is multiplied by 50 and truncated by the int cast, so a raw 1.73 becomes
        // 86.
        recordInfo.setScore((int)(50 * engine.AsecMAGetScore(sessionId)));
        recordInfo.setScore100((int)engine.AsecMAGetScore100(sessionId));
        recordInfo.setAnswerId(engine.AsecMAGetAnswerID(sessionId));
        recordInfo.setWordCount(engine.AsecMAGetWordNum(sessionId));
        // A zero word count is only logged. The listener still gets the result, with an empty word
        // list.
        if (recordInfo.getWordCount() == 0) {
            Logger.warn("PartBEngineWrapper.getScoreForSpeech.getWordCount == 0");
        }
        List<WordInfo> words = new ArrayList<>();
        recordInfo.setWords(words);
        for (int index = 0; index < recordInfo.getWordCount(); index++) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.setIndex(index);
            ScoreInfo word = new ScoreInfo();
            // The engine's word numbers start at 1, while WordInfo indices start at 0.
            word.totalScore = engine.AsecMAGetWordScore(sessionId, index + 1);
            wordInfo.setScore(word);
            words.add(wordInfo);
        }
        if (null != engineListener) {
            engineListener.onRecordTestResult(recordInfo);
        }
    }

    /**
     * 评分模型路径
     */
    private String loadAsecPartBCModel() {
        String partBCModelFile = "part_bc";
        return AsecFileUtils.getAsecModel(context) + partBCModelFile;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
