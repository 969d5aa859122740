/*
 * Runs part-B scoring on the supplied executor. It starts a native engine and session on the model
 * path plus "part_bc" and loads the comma-separated net files named by the AsecSession. It then
 * polls the session until recording is finished and scores the saved wav file in one call. The
 * result goes to the listener as a PartBRecordInfo. The task ends the native session and engine
 * itself on each shown failure and completion path. The no-score variant opens nothing native and
 * only waits for the session to reach state 1.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;

import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.model.PartBRecordInfo;
import com.up366.asecengine.model.ScoreInfo;
import com.up366.asecengine.model.WordInfo;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

class PartBWrapper{

    private final Context context;
    private final AsecJni asecJni;
    private final TaskExecutor executorEngine;
    private EngineWrapperListener engineListener = null;

    public PartBWrapper(Context context, AsecJni asecJni, TaskExecutor executorEngine) {
        this.context = context;
        this.asecJni = asecJni;
        this.executorEngine = executorEngine;
    }

    /**
     * The whole run, including the polling loop, executes inside one posted task, so it occupies
     * that executor until the session ends. Failures surface as IllegalStateException thrown from
     * the task.
     */
    public void startRecordPartB(final AsecSession session) {
        executorEngine.post(new Task() {
            @Override
            public void run() throws Exception {
                String model = AsecFileUtils.getAsecModel(context) + "part_bc";
                long engineSession = asecJni.AsecMAStart(model);
                // A zero handle means the engine did not start; nothing native is open yet, so
                // only the session is destroyed.
                if(engineSession == 0){
                    session.destroy();
                    throw new IllegalStateException("评分引擎启动失败！-1");
                }
                long sessionId = asecJni.AsecMAStartSession(engineSession);
                if(sessionId == 0){
                    // The engine is already open here, so it is ended before throwing, while the
                    // session id is not.
                    asecJni.AsecMAEnd(engineSession);
                    session.destroy();
                    throw new IllegalStateException("评分引擎启动失败！-2");
                }
                // getNetList releases both handles itself before throwing, which is why it sits
                // outside the try below.
                List<String> netFiles = getNetList(engineSession, sessionId, session.netFiles);
                try {
                    loadNetData(sessionId, netFiles);
                } catch (IllegalStateException e) {
                    asecJni.AsecMAEndSession(sessionId);
                    asecJni.AsecMAEnd(engineSession);
                    throw e;
                }
                startPushAudioStream(engineSession, session, sessionId);
            }
        });
    }

    /**
     * Polls until the session is replaced, reaches state 3, or reaches state 1 with recorded set,
     * and scores at most once. The loop has no sleep of its own, so its pacing comes from
     * readData.
     */
    private void startPushAudioStream(long engineSession, final AsecSession session, long sessionId) {
        while(session.isCurrentSession()){
            if(session.state == 3){
                asecJni.AsecMAEndSession(sessionId);
                asecJni.AsecMAEnd(engineSession);
                return;
            }
            // The value returned by readData is not used here. The loop only waits for state 1 with
            // the wav file written out, for state 3, or for the session to be replaced.
            if(session.state != 1 || !session.recorded){
                session.readData();
            }else{
                // Scoring blocks this thread, and the session can change meanwhile, so
                // current-ness and state 3 are checked again afterwards.
                int rsCode = asecJni.AsecMAScoring(sessionId, session.wavPath);
                // In this branch and the state 3 one the result is dropped and the listener is not
                // called.
                if(!session.isCurrentSession()){
                    asecJni.AsecMAEndSession(sessionId);
                    asecJni.AsecMAEnd(engineSession);
                }else if(session.state == 3) {
                    asecJni.AsecMAEndSession(sessionId);
                    asecJni.AsecMAEnd(engineSession);
                }
                else{
                    if(rsCode != 0) {
                        Logger.error("评分失败！");
                        asecJni.AsecMAEndSession(sessionId);
                        asecJni.AsecMAEnd(engineSession);
                        // A nonzero scoring code reaches the listener as an empty PartBRecordInfo
                        // rather than as an exception.
                        PartBRecordInfo recordInfo = new PartBRecordInfo();
                        if(engineListener != null) {
                            engineListener.onRecordTestResult(session, recordInfo);
                        }
                    }else{
                        // Results must be read through sessionId before AsecMAEndSession releases
                        // it.
                        getScoreForSpeech(session,sessionId);
                        asecJni.AsecMAEndSession(sessionId);
                        asecJni.AsecMAEnd(engineSession);
                    }
                }
                return;
            }
        }
        // Reached only when the session stops being current before scoring.
        asecJni.AsecMAEndSession(sessionId);
        asecJni.AsecMAEnd(engineSession);
    }

    /**
     * Copies the session's results into a record. The score is the raw value times 50, truncated
     * to int, so 1.3 gives 65. score100 is also truncated.
     */
    private void getScoreForSpeech(AsecSession session, long sessionId) {
        PartBRecordInfo recordInfo = new PartBRecordInfo();
        recordInfo.setScore((int)(asecJni.AsecMAGetScore(sessionId) * 50));
        recordInfo.setScore100((int)asecJni.AsecMAGetScore100(sessionId));
        recordInfo.setAnswerId(asecJni.AsecMAGetAnswerID(sessionId));
        recordInfo.setWordCount(asecJni.AsecMAGetWordNum(sessionId));
        if(recordInfo.getWordCount() == 0) {
            Logger.warn("PartBEngineWrapper.getScoreForSpeech.getWordCount == 0");
        }
        List<WordInfo> wordList = new ArrayList<>();
        recordInfo.setWords(wordList);
        // Words are stored with zero-based indexes, but the engine is queried one-based with i +
        // 1. A word count of 0 leaves an empty list and is only logged.
        for (int i =0; i < recordInfo.getWordCount(); i++) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.setIndex(i);
            ScoreInfo scoreInfo = new ScoreInfo();
            scoreInfo.totalScore = asecJni.AsecMAGetWordScore(sessionId,i + 1);
            wordInfo.setScore(scoreInfo);
            wordList.add(wordInfo);
        }

        // The listener is skipped if the session was replaced or reached state 3 while results
        // were read.
        if(session.isCurrentSession()
                && session.state != 3
                && engineListener != null) {
            engineListener.onRecordTestResult(session, recordInfo);
        }
    }

    /**
     * Loads nets in list order and stops at the first nonzero result, leaving the handles open for
     * the caller to end.
     */
    private void loadNetData(long sessionId, List<String> netFiles) {
        for(String netFile : netFiles) {
            int rs = asecJni.AsecMALoadNet(sessionId, netFile);
            if(rs != 0) {
                Logger.error("Load net \"" + netFile + "\" error... result:" + rs);
                throw new IllegalStateException("评分文件加载失败! -3");
            }
            Logger.info("Load net result: " + rs);
        }
    }

    /**
     * Each comma-separated piece must be an existing file, used as is without trimming. For "a,b"
     * with b missing, both handles are ended and the exception carries index 1. A null list is
     * rejected the same way.
     */
    private List<String> getNetList(long engineSession, long sessionId, String netFiles) {
        if(netFiles == null) {
            Logger.error("评分文件加载失败!");
            asecJni.AsecMAEndSession(sessionId);
            asecJni.AsecMAEnd(engineSession);
            throw new IllegalStateException("评分文件加载失败!");
        }
        String[] nets = netFiles.split(",");
        List<String> result = new ArrayList<String>();
        for(int i = 0; i < nets.length ; i++) {
            String netPath = nets[i];
            if(!FileUtils.isFileExists(netPath)) {
                Logger.error("评分文件加载失败 - " + netFiles);
                asecJni.AsecMAEndSession(sessionId);
                asecJni.AsecMAEnd(engineSession);
                throw new IllegalStateException("评分文件加载失败 - " + i);
            }
            result.add(netPath);
        }
        if(result.size() == 0) {
            Logger.error("评分文件加载失败 - " + netFiles);
            asecJni.AsecMAEndSession(sessionId);
            asecJni.AsecMAEnd(engineSession);
            throw new IllegalStateException("评分文件加载失败!");
        }
        return result;
    }

    /**
     * One listener serves both flows and is read on the executor thread; null turns reporting off.
     */
    public void setEngineListener(EngineWrapperListener engineListener) {
        this.engineListener = engineListener;
    }

    /**
     * No engine is involved: readData is called until state 1, then an empty record is reported.
     * Unlike the scoring flow, it does not wait for recorded. State 3 or a replaced session
     * returns silently.
     */
    public void startRecordPartB_No_Score(final AsecSession session) {
        executorEngine.post(new Task() {
            @Override
            public void run() throws Exception {
                while(session.isCurrentSession()){
                    if(session.state == 3){
                        return;
                    }
                    if(session.state != 1){
                        session.readData();
                    }else{
                        if(session.isCurrentSession()
                                && session.state != 3
                                && engineListener != null) {
                            PartBRecordInfo recordInfo = new PartBRecordInfo();
                            engineListener.onRecordTestResult(session, recordInfo);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Called on the executor thread that ran the task.
     */
    public interface EngineWrapperListener{
        void onRecordTestResult(AsecSession session, PartBRecordInfo recordInfo);
    }
}
