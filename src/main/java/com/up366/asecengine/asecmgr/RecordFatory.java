/*
 * Keeps one shared AudioRecord for microphone capture. create always calls destory first, so this
 * class holds at most one recorder at a time, and destory stops and frees it.
 */
package com.up366.asecengine.asecmgr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The one microphone recorder: 16 kHz, mono, 16-bit PCM, as the WAV header says.
 */
public class RecordFatory {
    private static final int SAMPLE_RATE = 16000;
    private static AudioRecord audioRecord;

    public static synchronized AudioRecord create() {
        destory();
        // getMinBufferSize returns a negative error code when the device rejects the format;
        // Math.max then falls back to a 4096-byte buffer.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
        return audioRecord;
    }

    public static synchronized void destory() {
        if (audioRecord != null) {
            // The recorder is stopped only while it is recording. release runs either way, and the
            // field is cleared, so a second call does nothing.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
