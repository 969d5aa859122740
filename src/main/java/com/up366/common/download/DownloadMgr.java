/*
 * addNewDownload puts a DownloadInfo in the queue map and posts a task to a serial executor.
 * download then opens the HTTP connection, checks free space, streams into the temp file, and
 * finishes by unpacking or renaming. The queue map is the shared state: the running task keeps
 * going only while the key maps to that very info object, so removing the key from any thread
 * cancels it. Listeners learn everything from the info object carried in each DownloadEvent.
 */
package com.up366.common.download;

import com.up366.common.bus.DownloadEvent;
import com.up366.common.bus.SDCardNoSpace;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.FileUtilsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads queued by key, one at a time, to the info's temp path, then unpacks (UnzipEngineB) or
 * renames to the file path. Every change of state or progress is posted as DownloadEvent. A key
 * stays queued until its download (and unpacking) ends or deleteDownData pauses it.
 */
public class DownloadMgr {

    /**
     * A ConcurrentHashMap, because pauses come from other threads while the worker reads the map.
     */
    private static final Map<String, DownloadInfo> queue = new ConcurrentHashMap<>();
    private static final TaskExecutor executor = TaskUtils.createSerialExecutor("download");

    public static void addNewDownload(final DownloadInfo info) {
        // A second add for a key already queued is ignored, even with a different info object.
        if (queue.putIfAbsent(info.getKey(), info) != null) {
            Logger.info("download already queued : " + info.getKey());
            return;
        }
        refresh(info, DownloadInfo.STAT_WAIT);
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                download(info);
            }
        });
    }

    /**
     * Pauses: the key leaves the queue and a running download stops at its next block.
     */
    public static void deleteDownData(DownloadInfo info) {
        queue.remove(info.getKey());
        refresh(info, DownloadInfo.STAT_NOT_DOWN);
    }

    public static void removeDownKey(String key) {
        queue.remove(key);
    }

    public static boolean checkWaitingDownload(String key) {
        return queue.containsKey(key);
    }

    private static void download(DownloadInfo info) {
        // The comparison is by identity: a paused key, or one re-added with a new info, makes this
        // stale task end without touching anything.
        if (queue.get(info.getKey()) != info) {
            return;
        }
        File temp = new File(info.getFileTempPath());
        HttpURLConnection conn = null;
        try {
            FileUtilsHelper.mkdirParentDir(temp);
            conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(60 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length; the space check then cannot
            // fire.
            info.setTotal(conn.getContentLength());
            if (info.getTotal() > FileUtils.getExternalStoreAvailableSize()) {
                EventBusUtils.post(new SDCardNoSpace());
                throw new IllegalStateException("no space for " + info.getTotal() + " bytes");
            }
            info.setCurrent(0);
            refresh(info, DownloadInfo.STAT_DOWN_ING);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                int percent = 0;
                while ((len = in.read(buffer)) != -1) {
                    // This is checked for each 8 KB block. On a pause the method returns, the
                    // finally closes the streams, and the partial temp file is left in place with
                    // no further event.
                    if (queue.get(info.getKey()) != info) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    info.setCurrent(info.getCurrent() + len);
                    // An event goes out only when the percent value changes, not for every block.
                    if (info.getDownPercent() != percent) {
                        percent = info.getDownPercent();
                        refresh(info, DownloadInfo.STAT_DOWN_ING);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including the status and space checks above, deletes the temp file,
            // frees the key so the item can be queued again, and posts STAT_FAILED with a failure
            // text.
            Logger.error("download " + info.getDownloadUrl() + " error : " + e.getMessage(), e);
            FileUtils.deleteFile(temp);
            removeDownKey(info.getKey());
            info.setInfo("下载失败");
            refresh(info, DownloadInfo.STAT_FAILED);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Unpacking runs on this same worker thread; this branch neither frees the key nor posts a
        // final state.
        if (info.isNeedUnzip()) {
            new UnzipEngineB().toUnzipFile(info);
            return;
        }
        File target = new File(info.getFilePath());
        // The old target is deleted first so the rename can take its place. The key is freed
        // before the final event, so listeners already see it as not queued.
        FileUtils.deleteFile(target);
        removeDownKey(info.getKey());
        refresh(info, temp.renameTo(target) ? DownloadInfo.STAT_SUCCESS : DownloadInfo.STAT_FAILED);
    }

    /**
     * The state is set on the shared info before posting, so receivers read the new state from the
     * event's object.
     */
    private static void refresh(DownloadInfo info, int state) {
        info.setState(state);
        EventBusUtils.post(new DownloadEvent(info));
    }
}
