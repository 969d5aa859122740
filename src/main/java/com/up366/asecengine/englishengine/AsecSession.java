/*
 * Holds one session's identity, state and audio queue. A producer adds copied chunks with
 * writeData, and a consumer polls them with readData. Each start, stop or destroy call sets the
 * state and posts it to the listener on the main thread. The timestamp in sessionId lets
 * isCurrentSession(AsecSession) tell this session apart from the helper's current one.
 */
package com.up366.asecengine.englishengine;

import com.up366.asecengine.asecmgr.IAsecMgrCallBack;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AsecSession {

    public static final int PART_A = 0;
    public static final int PART_B = 1;
    public static final int PART_C = 2;
    public static final int PART_B_NOSCORE = 11;
    final String wavPath;
    String recordId;
    String netFiles;
    // 0 = recording, 1 = stopped, 3 = destroyed
    int state;
    int type;
    /**
     * Millisecond creation time, compared by isCurrentSession(AsecSession) to identify the
     * session.
     */
    long sessionId;
    private IAsecMgrCallBack onMediaStateChangeListener;
    /**
     * Unbounded, so writeData never blocks the record loop.
     */
    volatile LinkedBlockingDeque<byte[]> blockingDeque;
    boolean hasStart;
    volatile boolean recorded;
    private boolean isCurrentSession;

    public AsecSession(String recordId, int type, String netFiles, String wavPath) {
        this.recordId = recordId;
        this.sessionId = System.currentTimeMillis();
        this.type = type;
        this.netFiles = netFiles;
        this.wavPath = wavPath;
        this.hasStart = true;
        this.blockingDeque = new LinkedBlockingDeque<byte[]>();
        this.isCurrentSession = true;
    }

    /**
     * Copies the bytes because the record loop reuses its 4096-byte buffer on every read.
     */
    public void writeData(byte[] bData, int bufferReadResult) {
        byte[] data = new byte[bufferReadResult];
        System.arraycopy(bData, 0, data, 0, bufferReadResult);
        blockingDeque.add(data);
    }

    /**
     * Returns null when no chunk arrives within 100 ms or the wait is interrupted, so callers must
     * handle null.
     */
    public byte[] readData() {
        byte[] result = null;
        try {
            result = blockingDeque.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.error(e.getMessage(), e);
        }
        return result;
    }

    public boolean isCurrentSession(AsecSession curSession) {
        return curSession != null && this.sessionId == curSession.sessionId;
    }

    public void destroy() {
        state = 3;
        onRecordStateChange(state);
        // Only destroy clears this flag; stop leaves it true.
        isCurrentSession = false;
    }

    public void stop() {
        state = 1;
        onRecordStateChange(state);
    }

    public void start() {
        state = 0;
        onRecordStateChange(state);
    }

    /**
     * The state is captured when the task is posted, so the listener gets each value in order even
     * if the field changes later. The listener must be set before the first state change.
     */
    private void onRecordStateChange(final int state) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                onMediaStateChangeListener.onMediaStateResult(AsecSession.this, state);
            }
        });
    }

    /**
     * Returns the flag cleared by destroy. The one-argument overload instead compares sessionIds.
     */
    public boolean isCurrentSession() {
        return isCurrentSession;
    }

    public boolean isRecord() {
        return state == 0;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setOnMediaStateChangeListener(IAsecMgrCallBack onMediaStateChangeListener) {
        this.onMediaStateChangeListener = onMediaStateChangeListener;
    }
}
