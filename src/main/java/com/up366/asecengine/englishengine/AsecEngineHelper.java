/*
 * Runs one recording-and-scoring session at a time. Each start call destroys the current
 * AsecSession and creates a new one. The new session goes both to a record loop on the
 * "asec_record" executor and to the part wrapper chosen by type; the three wrappers share the
 * "asec_engine" executor. Audio from AudioRecord, or from an existing WAV file in testWav, enters
 * the session through writeData. During recording it is also written to a WAV file whose header
 * gets the real length once the loop stops normally. Wrapper results and session state changes are
 * posted to the main thread for the registered IAsecMgrCallBack. curSession is the shared marker:
 * a record loop runs only while its session is still current.
 */
package com.up366.asecengine.englishengine;

import android.content.Context;
import android.media.AudioRecord;

import com.lidroid.xutils.util.IOUtils;
import com.up366.asecengine.asecmgr.IAsecMgrCallBack;
import com.up366.asecengine.asecmgr.MediaUtils;
import com.up366.asecengine.asecmgr.RecordFatory;
import com.up366.asecengine.jni.AsecJni;
import com.up366.asecengine.model.PartBRecordInfo;
import com.up366.asecengine.model.RecordInfo;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AsecEngineHelper {

    /**
     * Created once by create() and reused afterwards; it keeps the Context from the first call.
     */
    private static AsecEngineHelper helper;
    private final TaskExecutor executorRecord = TaskUtils.createSerialExecutor("asec_record");
    /**
     * Passed to all three wrappers, so their engine work shares one executor.
     */
    private final TaskExecutor executorEngine = TaskUtils.createSerialExecutor("asec_engine");
    private final AsecJni asecJni = new AsecJni();
    private Context context;
    private PartAWrapper partAWrapper;
    private PartBWrapper partBWrapper;
    private PartCWrapper partCWrapper;
    private IAsecMgrCallBack callBack;
    private AsecSession curSession;

    private AsecEngineHelper(Context context) {
        this.context = context;
        partAWrapper = new PartAWrapper(context, asecJni, executorEngine);
        partBWrapper = new PartBWrapper(context, asecJni, executorEngine);
        partCWrapper = new PartCWrapper(context, asecJni, executorEngine);
        // Part B and C results call callBack without a null check, so setOnStateChangeListener
        // must be called before such a result is posted.
        partCWrapper.setWrapperListener(new PartCWrapper.EngineWrapperListener() {
            @Override
            public void onResult(final AsecSession curSession, final float originScore, final double similar) {
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        callBack.onRecordTestResult(curSession, originScore, similar);
                    }
                });
            }
        });
        partBWrapper.setEngineListener(new PartBWrapper.EngineWrapperListener() {
            @Override
            public void onRecordTestResult(final AsecSession curSession, final PartBRecordInfo recordInfo) {
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        callBack.onRecordTestResult(curSession, recordInfo);
                    }
                });
            }
        });
        partAWrapper.setTestListener(new PartAWrapper.EngineWrapperListener() {

            // Voice status indexes from part A are ignored here.
            @Override
            public void onVoiceStatus(int index) {

            }

            @Override
            public void onLoadNetText(final AsecSession session, final String textId) {
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        if (callBack != null) {
                            callBack.onLoadNetText(session, textId);
                        }
                    }
                });
            }

            @Override
            public void onRecordTestResult(final AsecSession session, final RecordInfo recordInfo) {
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        if (callBack != null) {
                            callBack.onRecordTestResult(session, recordInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lazily creates the shared instance. Later calls return it unchanged and ignore the context
     * they are given.
     */
    public static AsecEngineHelper create(Context context) {
        if (helper == null) {
            helper = new AsecEngineHelper(context);
        }
        return helper;
    }

    /**
     * Each new session copies this reference when it is created, so a later change does not reach
     * sessions that already exist.
     */
    public void setOnStateChangeListener(IAsecMgrCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 录音,评分
     */
    public boolean startRecord(String recordId, int type, String netFiles, String wavPath) {
        // Destroying the previous session first makes its record loop see state 3 or a different
        // curSession, so it exits.
        forceStopAll();
        final AsecSession session = new AsecSession(recordId, type, netFiles, wavPath);
        session.setOnMediaStateChangeListener(callBack);
        // Must be set before the loop is posted, because the loop's condition compares its session
        // with getCurSession(); a mismatch would end it at once.
        curSession = session;
        startRecordLoop(session);
        try {
            // If a type is unknown, the catch destroys the session and the posted record loop then
            // exits on state 3. The method returns true in every other case and never returns
            // false.
            switch (type) {
                case AsecSession.PART_A: {
                    partAWrapper.startRecordPartA(session);
                    break;
                }
                case AsecSession.PART_B: {
                    partBWrapper.startRecordPartB(session);
                    break;
                }
                case AsecSession.PART_B_NOSCORE: {
                    partBWrapper.startRecordPartB_No_Score(session);
                    break;
                }
                case AsecSession.PART_C: {
                    partCWrapper.startRecordPartC(session);
                    break;
                }
                default: {
                    throw new IllegalStateException("未知的评分类型 ：" + type);
                }
            }

            return true;
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            session.destroy();
            // Compiles without a throws clause because the try block throws only unchecked
            // exceptions, so Java's precise rethrow keeps the unchecked type.
            throw e;
        }
    }

    /**
     * With a matching recordId, stop() sets state 1, so the loop leaves normally, stops
     * AudioRecord and writes the real length into the header. Any other id, or no current session,
     * falls back to forceStopAll. Clearing curSession also ends the loop, because
     * isCurrentSession(null) is false.
     */
    public void endRecord(String recordId) {
        if (curSession != null && curSession.recordId != null && curSession.recordId.equals(recordId)) {
            curSession.stop();
            curSession = null;
        } else {
            forceStopAll();
            Logger.error("endRecord invalid recordId : " + recordId);
        }
    }

    /**
     * Does nothing when there is no session; otherwise it sets state 3, posts that state to the
     * listener and clears curSession.
     */
    public void forceStopAll() {
        if (curSession != null) {
            curSession.destroy();
            curSession = null;
        }
    }


    /**
     * 写录音文件
     */
    private void startRecordLoop(final AsecSession session) {
        executorRecord.post(new Task() {
            @Override
            public void run() throws Exception {
                // The recorder comes from RecordFatory and is released through
                // RecordFatory.destory in the finally block, whether the loop ends normally or by
                // error.
                final AudioRecord ar = RecordFatory.create();
                FileOutputStream fos = null;
                try {
                    try {
                        ar.startRecording();
                        // State 0 is published only after startRecording succeeds. If
                        // startRecording throws, the catch below destroys the session instead.
                        session.start();
                        File file = new File(session.wavPath);
                        FileUtils.mkdirs(file.getParent());
                        // The stream is opened in append mode, so an older file must be deleted
                        // first or new audio would be written after its old contents.
                        FileUtils.deleteFile(file);
                        long audioDataLen = 0;
                        fos = new FileOutputStream(file, true);
                        // Writes a placeholder header with a length of 0.
                        // writeRecordDataLengthToFile overwrites it when the loop ends normally.
                        byte[] header = MediaUtils.getWaveHeader(audioDataLen);
                        fos.write(header);
                        int SEGMENT_LEN = 4096;
                        byte bData[] = new byte[SEGMENT_LEN];
                        // Each pass blocks in ar.read for up to 4096 bytes, then sends the same
                        // bytes to the file and to the session queue.
                        while (session.isCurrentSession(getCurSession())) {
                            // session state 3 = destroyed, 1 = stopped
                            if (session.state == 3 || session.state == 1) {
                                break;
                            }
                            int bufferReadResult = ar.read(bData, 0, SEGMENT_LEN);
                            // This error is turned into an exception; the outer catch logs it and
                            // destroys the session.
                            if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                                String error = "AudioRecord.ERROR_INVALID_OPERATION";
                                Logger.error(error);
                                throw new IllegalStateException(error);
                            }
                            fos.write(bData, 0, bufferReadResult);
                            session.writeData(bData, bufferReadResult);
                            // Counts PCM bytes only, not the header. For example, 10 s at 32000
                            // bytes per second gives 320000.
                            audioDataLen += bufferReadResult;
                        }
                        // Reached only on a normal exit. After an exception, the file keeps the
                        // zero-length placeholder header.
                        ar.stop();
                        writeRecordDataLengthToFile(session.wavPath, audioDataLen);
                    } catch (Exception e) {
                        Logger.error(e.getMessage(), e);
                        session.destroy();
                    }
                } finally {
                    IOUtils.closeQuietly(fos);
                    RecordFatory.destory();
                    // Set on every exit path, after the file stream is closed and the recorder
                    // released.
                    session.recorded = true;
                }
            }
        });
    }

    /**
     * 写record文件长度信息到文件头部
     */
    private void writeRecordDataLengthToFile(String fileName, long audioDataLen) {
        // Overwrites the first 44 bytes in place. Errors are only logged, which leaves the
        // placeholder header.
        byte[] header = MediaUtils.getWaveHeader(audioDataLen);
        RandomAccessFile wavFile = null;
        try {
            wavFile = new RandomAccessFile(fileName, "rw");
            wavFile.seek(0L); // Write file header
            wavFile.write(header);
            wavFile.close();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(wavFile);
        }
    }

    /**
     * Feeds an existing WAV file to the wrappers in place of the microphone. It skips the first 44
     * bytes, queues the rest in chunks of up to 4096 bytes with no pacing, then ends the session
     * on the main thread. It expects the file's header to be exactly 44 bytes.
     */
    public void testWav(int type, String wavPath, String netFiles) {
        forceStopAll();
        final AsecSession session = new AsecSession("testAsec", type, netFiles, wavPath);
        session.setOnMediaStateChangeListener(callBack);
        curSession = session;

        executorRecord.post(new Task() {
            @Override
            public void run() throws Exception {
                session.start();
                File file = new File(session.wavPath);
                RandomAccessFile wavFile = null;
                try {
                    wavFile = new RandomAccessFile(file, "rw");

                    byte[] tmpData = new byte[4096];
                    int len = 0;
                    wavFile.seek(44);
                    FileOutputStream fos = null;
                    try {
                        // Appends 44 zero bytes to a fixed file on external storage; failures are
                        // only logged and do not stop the replay.
                        fos = new FileOutputStream("/mnt/sdcard/AsecTest/engine.wav", true);
                        byte[] header = new byte[44];
                        fos.write(header);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Logger.error("testWav debug file error " + e.getMessage(), e);
                    } finally {
                        IOUtils.closeQuietly(fos);
                    }
                    while ((len = wavFile.read(tmpData)) > 0) {
                        session.writeData(tmpData, len);
                    }
                } catch (IOException e) {
                    Logger.error("testWav IO error " + e.getMessage(), e);
                } finally {
                    IOUtils.closeQuietly(wavFile);
                }
                // The check matters because endRecord("testAsec") on a session that is no longer
                // current would take the forceStopAll branch and destroy the newer session.
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        if (session.isCurrentSession(getCurSession())) {
                            endRecord("testAsec");
                        }
                    }
                });
            }
        });

        // Uses the same dispatch as startRecord: an unknown type destroys the session and
        // rethrows.
        try {
            switch (type) {
                case AsecSession.PART_A: {
                    partAWrapper.startRecordPartA(session);
                    break;
                }
                case AsecSession.PART_B: {
                    partBWrapper.startRecordPartB(session);
                    break;
                }
                case AsecSession.PART_B_NOSCORE: {
                    partBWrapper.startRecordPartB_No_Score(session);
                    break;
                }
                case AsecSession.PART_C: {
                    partCWrapper.startRecordPartC(session);
                    break;
                }
                default: {
                    throw new IllegalStateException("未知的评分类型 ：" + type);
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            session.destroy();
            throw e;
        }
    }

    /**
     * Passes netFiles to the part A wrapper through a short-lived session with no WAV path and no
     * record loop, then destroys it. curSession keeps pointing at that destroyed session until the
     * next start call or forceStopAll.
     */
    public void loadNets(String netFiles) {
        forceStopAll();
        final AsecSession session = new AsecSession("testAsec", AsecSession.PART_A, netFiles, null);
        session.setOnMediaStateChangeListener(callBack);
        curSession = session;
        partAWrapper.startRecordPartA(session);
        session.destroy();
    }

    public AsecSession getCurSession() {
        return curSession;
    }
}
