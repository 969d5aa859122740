/*
 * Wraps a native speech-scoring engine behind one serial task queue, so engine start and stop,
 * session lifecycle, reference-net loading, PCM streaming and scoring each run one at a time in
 * the order they were posted. Callers post startEngine, startSession, loadNets, then
 * pushAudioStream repeatedly, then caleRecordScore, and finally endSession or endEngine; later
 * tasks rely on the sessionId and recordInfo written by earlier ones. Results go back through
 * EngineWrapperListener: the loaded reference text, a voice-activity status per audio chunk, and a
 * RecordInfo with overall, per-sentence and per-word scores. Word text is cut out of GBK sentence
 * bytes using offsets reported by the engine.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.util.IOUtils;
import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.model.RecordInfo;
import com.up366.asecengine.model.ScoreInfo;
import com.up366.asecengine.model.SentenceInfo;
import com.up366.asecengine.model.WordInfo;
import com.up366.asecengine.utils.AsecFileUtils;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.StringUtils;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class PartAEngineWrapper {
    private static final String TAG = "PartAEngineWrapper";
    /**
     * Taken from the global callback when the object is built; setContext can replace it, which
     * only matters until startEngine's task reads it for the model path.
     */
    private Context context = GB.getCallBack().getContext();
    private EngineWrapperListener testListener = null;
    private final AsecJni regEngine = new AsecJni();
    /**
     * Every engine call runs inside a task on this queue, so sessionId, regEngineStarted, netFiles
     * and recordInfo are only written from its tasks, one at a time.
     */
    private final TaskExecutor engineSerialQueue = TaskUtils.createSerialExecutor("PartAEngineSerialQueue");
    /**
     * Zero means no open session; streaming, scoring and endSession tasks do nothing while it is
     * zero.
     */
    private long sessionId = 0;
    private List<String> netFiles = null;
    private boolean regEngineStarted = false;
    private RecordInfo recordInfo;

    /**
     * Values passed to EngineWrapperListener.onVoiceStatus, mapped from the engine's bit flags in
     * pushAudioStream.
     */
    private static final int kVADStatusSilenceFront = 0;
    private static final int kVADStatusSilenceRear = 1;
    private static final int kVADStatusHasVoice = 2;

    public void setRegEngineTestListener(EngineWrapperListener listener) {
        this.testListener = listener;
    }

    public void startEngine() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                long time = System.currentTimeMillis();
                // The flag makes repeated startEngine calls load the model once; it is set only
                // when PsStartEngine returns 0, so a failed start is retried by the next
                // startEngine, and endEngine clears it.
                if (!regEngineStarted) {
                    String testModel = loadOralTestModel();
                    long result = regEngine.PsStartEngine(testModel);
                    regEngineStarted = result == 0;
                    Logger.info("Start reg engine result: " + result);
                }
                Logger.debug("count PartAEngineWrapper.run time : " + (System.currentTimeMillis() - time));
            }
        });
    }


    public void endEngine() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                regEngine.PsEndEngine();
                regEngineStarted = false;
            }
        });
    }

    public void startSession() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                // Any session still open is closed before a new one starts, so at most one session
                // is held; the fresh RecordInfo drops the previous results.
                if (sessionId > 0) {
                    regEngine.PsEndSession(sessionId);
                    sessionId = 0L;
                }
                sessionId = regEngine.PsStartSession();
                recordInfo = new RecordInfo();
                Logger.debug("start session is : " + sessionId);
            }
        });
    }

    public void loadNets(final List<String> nets) {
        // Checked on the caller's thread; a null or empty list is logged and nothing is queued.
        if (nets == null || nets.size() == 0) {
            Logger.error("Prepare recording failed, nets is not found!");
            return;
        }
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                netFiles = nets;
                // Needs an earlier startSession task, since loading writes into recordInfo and
                // uses sessionId; the reference text is then read back and sent to the listener.
                loadNets_(netFiles);
                getNetText(sessionId);
            }
        });
    }

    public void pushAudioStream(final byte audioStreamBuffer[]) {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if (sessionId > 0) {
                    // The return value is a bit mask checked in priority order: rear silence wins
                    // over front silence, which wins over voice. For example, a result with both
                    // the REAR and VOICE bits set reports kVADStatusSilenceRear; with none of the
                    // three bits set, it is logged and reported as front silence.
                    int rs = regEngine.PsStreamPcmIn(sessionId, audioStreamBuffer, audioStreamBuffer.length);
                    int vadStatus = kVADStatusSilenceFront;
                    if ((rs & AsecJni.VAD_STATUS_SILENCE_REAR) > 0) {
                        vadStatus = kVADStatusSilenceRear;
                    } else if ((rs & AsecJni.VAD_STATUS_SILENCE_FRONT) > 0) {
                        vadStatus = kVADStatusSilenceFront;
                    } else if ((rs & AsecJni.VAD_STATUS_VOICE) > 0) {
                        vadStatus = kVADStatusHasVoice;
                    } else {
                        Logger.error("Unhandled stream pcm in result: " + rs);
                    }
                    if (testListener != null) {
                        testListener.onVoiceStatus(vadStatus);
                    }
                }
            }
        });
    }

    public void caleRecordScore() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if (sessionId > 0) {
                    // The calculation's return code is only logged; scores are read from the
                    // session whatever it returned.
                    int rsCode = regEngine.PsStreamCal(sessionId);
                    Logger.info("Stream caculate result: " + rsCode);
                    getScoreForSpeech(sessionId);
                }
            }
        });
    }

    public void endSession() {
        engineSerialQueue.post(new Task() {
            @Override
            public void run() throws Exception {
                if (sessionId > 0) {
                    regEngine.PsEndSession(sessionId);
                    sessionId = 0L;
                }
            }
        });
    }

    private boolean loadNets_(List<String> nets) {
        boolean result = false;
        FileInputStream netFis = null;
        try {
            int count = nets.size();
            // The type comes from the number of net files, and every later isSentence() branch
            // picks between the whole-sentence engine calls and the indexed paragraph calls.
            if (count > 1) {
                recordInfo.setType(1);
            } else {
                recordInfo.setType(2);
            }

            if (!recordInfo.isSentence()) {
                // In paragraph mode the engine is told the sentence count before the nets are
                // loaded by index.
                regEngine.PsSetSentNumInPara(sessionId, count);
            }

            for (int i = 0; i < count; ++i) {
                String netFile = nets.get(i);
                int readLength;
                netFis = new FileInputStream(netFile);
                // Starts at twice the available bytes plus one, and doubles whenever full, so the
                // free space passed to read is never zero and the loop ends only at end of stream.
                // Example: 1000 available gives a 2001-byte buffer; 1000 bytes are read, then read
                // returns -1.
                byte[] netData = new byte[netFis.available() * 2 + 1];
                int netLength = 0;
                int rs;
                boolean netExists;
                while ((readLength = netFis.read(netData, netLength, netData.length - netLength)) >= 0) {
                    netLength = netLength + readLength;
                    if (netLength == netData.length) {
                        netData = Arrays.copyOf(netData, netData.length * 2);
                    }
                }
                if (recordInfo.isSentence()) {
                    rs = regEngine.PsLoadNet(sessionId, netData, netLength);
                    netExists = regEngine.PsNetIsExist(sessionId);
                } else {
                    rs = regEngine.PsLoadNetPara(sessionId, netData, netLength, i);
                    netExists = regEngine.PsNetIsExistPara(sessionId, i);
                }
                Logger.info("Load net result: " + rs + "    Net is exist: " + netExists);
                // Holds the existence check of the last file loaded.
                result = netExists;
                netFis.close();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            IOUtils.closeQuietly(netFis);
            return false;
        }

        return result;
    }

    /**
     * Copies length bytes from start and decodes them as GBK; if the charset is unsupported, the
     * word keeps no text.
     */
    private void setWordInfoText(byte[] sentenceText, WordInfo wordInfo, int start, int length) {
        try {
            byte[] newbyte = new byte[length];
            System.arraycopy(sentenceText, start, newbyte, 0, length);
            String wordText = new String(newbyte, "GBK");
            wordInfo.seText(wordText);
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Loads the overall score first, then the per-sentence details, then applies the rejection
     * rule before notifying the listener.
     */
    private void getScoreForSpeech(long sessionId) {
        ScoreInfo scoreInfo = new ScoreInfo();
        if (recordInfo.isSentence()) {
            scoreInfo.loadSentenceScore(regEngine, sessionId);
        } else {
            scoreInfo.loadParamScore(regEngine, sessionId);
        }
        recordInfo.setScoreInfo(scoreInfo);

        int prec;
        if (recordInfo.isSentence()) {
            SentenceInfo sentenceInfo = getSentenceInfo(regEngine, sessionId, 0);
            recordInfo.addSentence(sentenceInfo);
            // A rejected single sentence clears the whole record's score and marks the record
            // rejected.
            if (sentenceInfo.isRej()) {
                scoreInfo.reset();
                recordInfo.setRej(true);
            }
        } else {
            int sentenceCount = regEngine.PsGetSentNumInPara(sessionId);
            // Counts down once per rejected sentence, so it ends as the number of accepted
            // sentences. Example: 3 sentences with 2 rejected leaves 1 and the score is kept; all
            // 3 rejected leaves 0 and the record is reset and rejected.
            prec = sentenceCount;
            for (int i = 0; i < sentenceCount; ++i) {
                SentenceInfo sentenceInfo = getSentenceInfo(regEngine, sessionId, i);
                recordInfo.addSentence(sentenceInfo);
                boolean isRej = sentenceInfo.isRej();
                if (isRej) {
                    prec--;
                }
            }
            Logger.info("rej sentence " + prec + " total sentence " + sentenceCount);
            if (prec == 0) {
                scoreInfo.reset();
                recordInfo.setRej(true);
            }
        }

        if (testListener != null) {
            testListener.onRecordTestResult(recordInfo);
        }
    }

    /**
     * Builds one sentence from its rejection flag, its score, its original text bytes and its
     * words; in sentence mode the engine calls take no index and 0 is passed.
     */
    private SentenceInfo getSentenceInfo(AsecJni regEngine, long sessionId, int sentenceIndex) {
        SentenceInfo sentenceInfo = new SentenceInfo();
        sentenceInfo.setIndex(sentenceIndex);
        ScoreInfo sentenceScore = new ScoreInfo();
        if (recordInfo.isSentence()) {
            sentenceInfo.initSectenceRej(regEngine, sessionId);
            sentenceScore.loadSentenceScore(regEngine, sessionId);
        } else {
            sentenceInfo.initParamRej(regEngine, sessionId, sentenceIndex);
            sentenceScore.loadParamSentenceScore(regEngine, sessionId, sentenceIndex);
        }
        sentenceInfo.setScoreInfo(sentenceScore);

        byte[] sentenceText;
        if (recordInfo.isSentence()) {
            sentenceText = regEngine.PsGetOrgText(sessionId);
        } else {
            sentenceText = regEngine.PsGetOrgTextPara(sessionId, sentenceIndex);
        }

        int wordCount;
        if (recordInfo.isSentence()) {
            wordCount = regEngine.PsGetTextSplitCount(sessionId);
        } else {
            wordCount = regEngine.PsGetTextSplitCountPara(sessionId, sentenceIndex);
        }
        for (int j = 0; j < wordCount; ++j) {
            WordInfo wordInfo = getWordInfo(sessionId, sentenceIndex, sentenceText, j);
            sentenceInfo.addWord(wordInfo);
        }
        return sentenceInfo;
    }

    /**
     * Each split item is a string whose part before '-' is a byte offset into sentenceText, and a
     * word runs up to the next item's offset. Example: items "4-…" and "9-…" give start 4, length
     * 5. The next item is requested for the last word too, and an empty or null answer marks the
     * end.
     */
    private WordInfo getWordInfo(long sessionId, int sentenceIndex, byte[] sentenceText, int wordIndex) {
        WordInfo wordInfo = new WordInfo();
        wordInfo.setIndex(wordIndex);
        String word, nextWord;
        if (recordInfo.isSentence()) {
            word = regEngine.PsGetTextSplitItem(sessionId, wordIndex);
            nextWord = regEngine.PsGetTextSplitItem(sessionId, wordIndex + 1);
        } else {
            word = regEngine.PsGetTextSplitItemPara(sessionId, wordIndex, sentenceIndex);
            nextWord = regEngine.PsGetTextSplitItemPara(sessionId, wordIndex + 1, sentenceIndex);
        }

        if (!StringUtils.isEmptyOrNull(word)) {
            int start = Integer.valueOf(word.split("-")[0]);
            // The first word always starts at byte 0, so any bytes before its reported offset
            // belong to it.
            if (wordIndex == 0) {
                start = 0;
            }
            int length;
            if (!StringUtils.isEmptyOrNull(nextWord)) {
                length = (Integer.valueOf(nextWord.split("-")[0]) - start);
            } else {
                int sentenceLength;
                // For the last word, scans to the first zero byte or the array end. Example: "Hi
                // there" followed by a zero byte, with the last offset 3, stops at index 8, so the
                // length is 5 and the word is "there".
                for (sentenceLength = start; sentenceLength < sentenceText.length && sentenceText[sentenceLength] != 0; ++sentenceLength) {
                }
                length = sentenceLength - start;
            }
            setWordInfoText(sentenceText, wordInfo, start, length);
        }

        // The score is loaded even when the split item was empty and no text was set.
        ScoreInfo wordScore = new ScoreInfo();
        if (recordInfo.isSentence()) {
            wordScore.loadSentenceWordScore(regEngine, sessionId, wordIndex);
        } else {
            wordScore.loadParamWordScore(regEngine, sessionId, wordIndex, sentenceIndex);
        }
        wordInfo.setScore(wordScore);
        return wordInfo;
    }

    /**
     * Always uses the paragraph calls, whatever the mode, joining each trimmed GBK sentence with a
     * newline; a sentence that cannot be decoded is logged and left out.
     */
    private void getNetText(long sessionId) {
        int sentenceCount = regEngine.PsGetSentNumInPara(sessionId);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sentenceCount; ++i) {
            byte[] sentenceText = regEngine.PsGetOrgTextPara(sessionId, i);
            try {
                builder.append(new String(sentenceText, "GBK").trim()).append("\n");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "getNetText: ", e);
            }
        }
        if (testListener != null) {
            testListener.onLoadNetText(builder.toString());
        }
    }

    /**
     * The file name is appended directly to the directory from AsecFileUtils, with no separator
     * added here.
     */
    private String loadOralTestModel() {
        String ASEC_MODEL = "Asec_Mobile.bin";
        return AsecFileUtils.getAsecModel(context) + ASEC_MODEL;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Every callback is made from inside a task on the serial queue, never on the thread that
     * called the public method.
     */
    public interface EngineWrapperListener {
        void onRecordTestResult(RecordInfo recordInfo);

        void onLoadNetText(String text);

        void onVoiceStatus(int status);
    }
}
