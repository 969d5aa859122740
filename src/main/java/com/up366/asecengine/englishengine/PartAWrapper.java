/*
 * Runs one speech-scoring pass: it starts the native engine and a session, loads the scoring net
 * files, reports their reference text, then feeds recorded audio to the engine on the executor
 * thread and delivers voice-activity updates and a final score. startRecordPartA does the setup
 * steps in order on the caller's thread, and startPushAudioStream hands the session handle to a
 * posted task that owns teardown from then on. The recordInfo field is created during setup and
 * filled by getScoreForSpeech, getSentenceInfo and getWordInfo. Each of these picks either the
 * single-sentence native calls or the per-paragraph calls that take an index, based on
 * recordInfo.isSentence().
 */
package com.up366.asecengine.englishengine;

import android.content.Context;

import com.lidroid.xutils.util.IOUtils;
import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.model.RecordInfo;
import com.up366.asecengine.model.ScoreInfo;
import com.up366.asecengine.model.SentenceInfo;
import com.up366.asecengine.model.WordInfo;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartAWrapper {

    /**
     * onLoadNetText is called on the thread that calls startRecordPartA. onVoiceStatus and
     * onRecordTestResult are called from the task posted to executorEngine.
     */
    public interface EngineWrapperListener {
        void onVoiceStatus(int status);      
        void onRecordTestResult(AsecSession session, RecordInfo recordInfo);                                       
        void onLoadNetText(AsecSession session, String netText);
    }

    /**
     * These are the codes passed to onVoiceStatus, mapped from the bit flags that PsStreamPcmIn
     * returns.
     */
    private static final int kVADStatusSilenceFront = 0;
    private static final int kVADStatusSilenceRear = 1;
    private static final int kVADStatusHasVoice = 2;

    private final Context context;
    private final AsecJni asecJni;
    private final TaskExecutor executorEngine;
    private EngineWrapperListener testListener = null;
    /**
     * A new RecordInfo is created on each startRecordPartA call, and the audio task later fills it
     * and passes it to the listener.
     */
    private RecordInfo recordInfo;

    public PartAWrapper(Context context, AsecJni asecJni,
                       TaskExecutor executorEngine) {
        this.context =context;
        this.asecJni = asecJni;
        this.executorEngine = executorEngine;
    }

    /**
     * Any failure here throws IllegalStateException after the engine, and the session if one was
     * opened, has already been shut down, so the caller must not end them again. The order
     * matters: the record type must be set before loadNetData and getNetText, and audio is pushed
     * only after the nets are loaded.
     */
    public void startRecordPartA(final AsecSession session) {
        final String ASEC_MODEL = "Asec_Mobile.bin";
        String testModel = AsecFileUtils.getAsecModel(context) + ASEC_MODEL;
        long result = asecJni.PsStartEngine(testModel);
        if (result != 0) {
            throw new IllegalStateException("评分引擎启动失败！");
        }
        final long hSession = asecJni.PsStartSession();
        if (hSession == 0) {
            asecJni.PsEndEngine();
            throw new IllegalStateException("评分引擎启动失败！-1");
        }
        List<String> netFiles = getNetList(hSession, session.netFiles);
        recordInfo = new RecordInfo();
        // Several comma-separated net files give type 1 and a single file gives type 2. This is
        // set before isSentence() is first consulted, so every later branch depends on it.
        if (netFiles.size() > 1) {
            recordInfo.setType(1);
        } else {
            recordInfo.setType(2);
        }
        // Paragraph scoring needs the sentence count before any per-index net is loaded.
        if (!recordInfo.isSentence()) {
            asecJni.PsSetSentNumInPara(hSession, netFiles.size());
        }        
        loadNetData(hSession, netFiles);
        getNetText(session, hSession);
        startPushAudioStream(session, hSession);
    }

    /**
     * The loop polls the session until it stops being current. Every exit path, including state 3
     * and the end of the loop, calls PsEndSession and then PsEndEngine, so the handle is released
     * exactly on the engine thread.
     */
    private void startPushAudioStream(final AsecSession session, final long hSession) {
        executorEngine.post(new Task() {
            @Override
            public void run() throws Exception {
                while (session.isCurrentSession()) {
                    if (session.state == 3) {
                        asecJni.PsEndSession(hSession);
                        asecJni.PsEndEngine();
                        return;
                    }
                    byte[] buffer = session.readData();
                    // A null buffer means no audio is pending. In any state other than 1 the loop
                    // just polls again, and in state 1 it stops reading and drives scoring to
                    // completion.
                    if (buffer == null) {
                        // 无数据且状态为1时，循环计算评分直到结束
                        if (session.state == 1) {
                            while (true) {
                                int rs = asecJni.PsStreamCal(hSession);
                                if (!session.isCurrentSession()) {
                                    asecJni.PsEndSession(hSession);
                                    asecJni.PsEndEngine();
                                    return;
                                }
                                if (session.state == 3) {
                                    asecJni.PsEndSession(hSession);
                                    asecJni.PsEndEngine();
                                    return;
                                }
                                // 0 means scoring has finished, -1 means it failed, and any other
                                // value is logged and PsStreamCal is called again. On failure the
                                // listener still gets recordInfo, with no ScoreInfo attached.
                                if (rs == 0) {
                                    getScoreForSpeech(session, hSession);
                                    asecJni.PsEndSession(hSession);
                                    asecJni.PsEndEngine();
                                    return;
                                }
                                if (rs == -1) {
                                    Logger.error("评分失败！");
                                    asecJni.PsEndSession(hSession);
                                    asecJni.PsEndEngine();
                                    if (null != testListener) {
                                        testListener.onRecordTestResult(session, recordInfo);
                                    }
                                    return;
                                }
                                Logger.info("评分中 ： " + rs);
                            }
                        }
                        continue;
                    }
                    // The result is a bit mask. Rear silence is tested first, so it wins when
                    // several flags are set, and a result with none of the three flags is reported
                    // as front silence.
                    int rs = asecJni.PsStreamPcmIn(hSession, buffer, buffer.length);
                    int kVadStatus;
                    if ((AsecJni.VAD_STATUS_SILENCE_REAR & rs) > 0) {
                        kVadStatus = kVADStatusSilenceRear;
                    } else if ((AsecJni.VAD_STATUS_SILENCE_FRONT & rs) > 0) {
                        kVadStatus = kVADStatusSilenceFront;
                    } else if ((AsecJni.VAD_STATUS_VOICE & rs) > 0) {
                        kVadStatus = kVADStatusHasVoice;
                    } else {
                        kVadStatus = kVADStatusSilenceFront;
                        Logger.error("Unhandled stream pcm in result: " + rs);
                    }
                    if (null != testListener) {
                        testListener.onVoiceStatus(kVadStatus);
                    }
                }
                asecJni.PsEndSession(hSession);
                asecJni.PsEndEngine();
            }
        });
    }

    /**
     * Builds the overall score first, then per-sentence detail. A rejection resets the overall
     * score and sets the rejected flag. The result is only delivered if the session is still
     * current and not in state 3.
     */
    private void getScoreForSpeech(final AsecSession session, final long hSession) {
        ScoreInfo scoreInfo = new ScoreInfo();
        if (recordInfo.isSentence()) {
            scoreInfo.loadSentenceScore(asecJni, hSession);
        } else {
            scoreInfo.loadParamScore(asecJni, hSession);
        }
        recordInfo.setScoreInfo(scoreInfo);
        if (recordInfo.isSentence()) {
            SentenceInfo sentenceInfo = getSentenceInfo(asecJni, hSession, 0);
            recordInfo.addSentence(sentenceInfo);
            if (sentenceInfo.isRej()) {
                scoreInfo.reset();
                recordInfo.setRej(true);
            }
        } else {
            // In paragraph mode the engine's sentence count drives the loop, so each sentence
            // index gets its own SentenceInfo.
            int count = asecJni.PsGetSentNumInPara(hSession);            
            for (int index = 0; index < count; index++) {
                SentenceInfo sentenceInfo = getSentenceInfo(asecJni, hSession, index);
                recordInfo.addSentence(sentenceInfo);
            }           
            int rej = asecJni.PsGetParaResult(hSession, AsecJni.PS_RES_PARA_REJ);
            Logger.debug("ASEC PARA REJ : " + rej);
            if (rej == 1) {
                scoreInfo.reset();
                recordInfo.setRej(true);
            }
        }        
        if (null != testListener && session.isCurrentSession() && session.state != 3) {
            testListener.onRecordTestResult(session, recordInfo);
        }
    }

    /**
     * index is the sentence within the paragraph. In sentence mode it is always 0 and the
     * non-indexed native calls are used.
     */
    private SentenceInfo getSentenceInfo(AsecJni regEngine, long hSession, int index) {
        SentenceInfo sentenceInfo = new SentenceInfo();
        sentenceInfo.setIndex(index);
        ScoreInfo scoreInfo = new ScoreInfo();
        if (recordInfo.isSentence()) {
            sentenceInfo.initSectenceRej(regEngine, hSession);
            scoreInfo.loadSentenceScore(regEngine, hSession);
        } else {
            sentenceInfo.initParamRej(regEngine, hSession, index);
            scoreInfo.loadParamSentenceScore(regEngine, hSession, index);
        }
        sentenceInfo.setScoreInfo(scoreInfo);

        byte[] bytes;
        if (recordInfo.isSentence()) {
            bytes = regEngine.PsGetOrgText(hSession);
        } else {
            bytes = regEngine.PsGetOrgTextPara(hSession, index);
        }
        int wordCount;
        if (recordInfo.isSentence()) {
            wordCount = regEngine.PsGetTextSplitCount(hSession);
        } else {
            wordCount = regEngine.PsGetTextSplitCountPara(hSession, index);
        }
        for (int word = 0; word < wordCount; word++) {
            WordInfo wordInfo = getWordInfo(hSession, index, bytes, word);
            sentenceInfo.addWord(wordInfo);
        }
        return sentenceInfo;
    }

    /**
     * Split items are strings whose part before "-" is a byte offset into the original text. Item
     * wordIndex+1 marks where this word ends.
     */
    private WordInfo getWordInfo(long hSession, int paraIndex, byte[] bytes, int wordIndex) {
        WordInfo wordInfo = new WordInfo();
        wordInfo.setIndex(wordIndex);
        String wordStart;
        String wordEnd;
        if (recordInfo.isSentence()) {
            wordStart = asecJni.PsGetTextSplitItem(hSession, wordIndex);
            wordEnd = asecJni.PsGetTextSplitItem(hSession, wordIndex + 1);
        } else {
            wordStart = asecJni.PsGetTextSplitItemPara(hSession, wordIndex, paraIndex);
            wordEnd = asecJni.PsGetTextSplitItemPara(hSession, wordIndex + 1, paraIndex);
        }
        // For example, items "5-9" and "12-16" for word 0 give start 0, because the first word is
        // forced to begin at the start of the buffer, and a count of 12 bytes.
        if (!StringUtils.isEmptyOrNull(wordStart)) {
            int start = Integer.valueOf(wordStart.split("-")[0]);
            if (wordIndex == 0) {
                start = 0;
            }
            int count;
            if (!StringUtils.isEmptyOrNull(wordEnd)) {
                count = Integer.valueOf(wordEnd.split("-")[0]) - start;
            } else {
                // The last word has no following item, so its text runs to the first NUL byte or
                // the end of the array.
                int end = start;
                while (end < bytes.length && bytes[end] != 0) {
                    end++;
                }
                count = end - start;
            }
            setWordInfoText(bytes, wordInfo, start, count);
        }
        ScoreInfo scoreInfo = new ScoreInfo();
        if (recordInfo.isSentence()) {
            scoreInfo.loadSentenceWordScore(asecJni, hSession, wordIndex);
        } else {
            scoreInfo.loadParamWordScore(asecJni, hSession, wordIndex, paraIndex);
        }
        wordInfo.setScore(scoreInfo);
        return wordInfo;
    }

    /**
     * The engine text is decoded as GBK. If that charset is unsupported, the word simply keeps no
     * text.
     */
    private void setWordInfoText(byte[] bytes, WordInfo wordInfo, int start, int count) {
        try {
            byte[] word = new byte[count];
            System.arraycopy(bytes, start, word, 0, count);
            String str = new String(word, "GBK");
            wordInfo.seText(str);
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Joins each sentence's trimmed GBK text with a newline after each one, so two sentences give
     * "A\nB\n".
     */
    private void getNetText(AsecSession session, long hSession) {
        int count = asecJni.PsGetSentNumInPara(hSession);
        StringBuilder netText = new StringBuilder();
        for (int sentence = 0; sentence < count; sentence++) {
            byte[] bytes = asecJni.PsGetOrgTextPara(hSession, sentence);
            try {
                String str = new String(bytes, "GBK");
                netText.append(str.trim()).append("\n");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e.getMessage(), e);
            }
        }
        if (testListener != null) {
            testListener.onLoadNetText(session, netText.toString());
        }
    }

    private void loadNetData(long hSession, List<String> netFiles) {
        FileInputStream netFis = null;
        try {
            for (int index = 0; index < netFiles.size(); index++) {
                String netFile = netFiles.get(index);
                netFis = new FileInputStream(netFile);
                // The initial size is twice available() plus one, so an empty file still gets a
                // non-zero buffer and read can report end of stream. The buffer doubles whenever
                // it is full, so read always has room and never returns 0 before end of stream.
                byte[] netData = new byte[netFis.available() * 2 + 1];
                int netLen = 0;
                while (true) {
                    int len = netFis.read(netData, netLen, netData.length - netLen);
                    if (len < 0) {
                        break;
                    }
                    netLen += len;
                    if (netLen == netData.length) {
                        netData = Arrays.copyOf(netData, netData.length * 2);
                    }
                }
                int rs;
                boolean exist;
                if (recordInfo.isSentence()) {
                    rs = asecJni.PsLoadNet(hSession, netData, netLen);
                    exist = asecJni.PsNetIsExist(hSession);
                } else {
                    rs = asecJni.PsLoadNetPara(hSession, netData, netLen, index);
                    exist = asecJni.PsNetIsExistPara(hSession, index);
                }
                Logger.info("Load net result: " + rs + "    Net is exist: " + exist + " netFile:" + netFile);
                // The stream is closed on success here, and in the catch block on failure.
                netFis.close();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            IOUtils.closeQuietly(netFis);
            asecJni.PsEndSession(hSession);
            asecJni.PsEndEngine();
            throw new IllegalStateException("评分文件加载失败! - 2");
        }
    }

    /**
     * The paths are comma-separated. Any path that is not an existing file ends the session and
     * engine and throws, naming the failing index, so a partial list is never returned.
     */
    private List<String> getNetList(long hSession, String netUrls) {
        if (netUrls == null) {
            Logger.error("评分文件加载失败!");
            asecJni.PsEndSession(hSession);
            asecJni.PsEndEngine();
            throw new IllegalStateException("评分文件加载失败!");
        }
        String[] urls = netUrls.split(",");
        List<String> netFiles = new ArrayList<String>();
        for (int i = 0; i < urls.length; i++) {
            String path = urls[i];            
            if (FileUtils.isFileExists(path)) {
                netFiles.add(path);                
                continue;
            }
            Logger.error("评分文件加载失败 - " + netUrls);
            asecJni.PsEndSession(hSession);
            asecJni.PsEndEngine();
            throw new IllegalStateException("评分文件加载失败 - " + i);
        }
        if (netFiles.size() == 0) {
            Logger.error("评分文件加载失败 - " + netUrls);
            asecJni.PsEndSession(hSession);
            asecJni.PsEndEngine();
            throw new IllegalStateException("评分文件加载失败!");
        }
        return netFiles;
    }

    public void setTestListener(EngineWrapperListener testListener) {
        this.testListener = testListener;
    }
}
