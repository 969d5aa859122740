/*
 * Extracts a downloaded zip from its temporary path and reports each state change by posting a
 * DownloadEvent that carries the updated DownloadInfo. toUnzipFile checks that the temp file
 * exists, then unCompressedFile creates a validation file with EncryptUtil, unzips through
 * ZipHelper and validates the result in the callback. On success it writes the check and version
 * files and marks the info successful; on failure it marks it failed and deletes any extracted
 * directory. Both paths drop the key from DownloadMgr, and the temp zip is deleted at the end.
 */
package com.up366.common.download;

import com.up366.common.bus.DownloadEvent;
import com.up366.common.log.Logger;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.FileUtilsHelper;

import java.io.File;

/**
 * 
 * 解压引擎2
 * 
 * 
 */
public class UnzipEngineB {

	public void toUnzipFile(DownloadInfo downloadInfo) {
		if (isValidZipFile(downloadInfo.getFileTempPath())) {
			unCompressedFile(downloadInfo);
		} else {
			// zip文件不存在，下载有问题
			removeAndRefreshUi(downloadInfo);
		}
	}

	private void removeAndRefreshUi(DownloadInfo downloadInfo) {
		DownloadMgr.removeDownKey(downloadInfo.getKey());
		downloadInfo.setInfo("解压失败");
		refreshDataToFront(downloadInfo, DownloadInfo.STAT_FAILED, 0);
	}

	private boolean isValidZipFile(String zipfilePath) {
		File file = new File(zipfilePath);
		return file.exists();
	}

	/**
	 * Synchronized on the engine instance, so one instance runs one extraction at a time;
	 * ZipHelper calls the callback before unzip returns, so the callback also runs under the lock.
	 */
	private synchronized void unCompressedFile(final DownloadInfo info) {

		final String filepath = info.getFileTempPath();
		// Strips the last extension and then every .tem, e.g. c/x.tem.zip becomes c/x.tem and then
		// c/x.
		final String unzipPath = filepath.substring(0, filepath.lastIndexOf("."))
				.replace(DownloadInfo.TEMP_SUFFIX, "");
		try {
			refreshDataToFront(info, DownloadInfo.STAT_UNZIP_ING, 0);
			boolean result = false;
			try {
				// Only an Error is caught here, which leaves result false and takes the failure
				// path below; an Exception reaches the outer catch instead.
				result = EncryptUtil.generateValid(filepath);
			} catch (Error e) {
				Logger.error(e.getMessage(), e);
			}
			if (!result) {
				Logger.error("生成校验文件失败！");
				Logger.error(EncryptUtil.errMsg());
				removeAndRefreshUi(info);
				return;
			}
			ZipHelper.unzip(filepath, unzipPath, new ZipHelper.ZipCallback() {

				@Override
				public void onSuccess() {
					File zipFile = new File(filepath);
					// Validates against the directory holding the temp zip, where generateValid
					// was run on the zip itself.
					boolean ret = EncryptUtil.valid(zipFile.getParent());
					if (!ret) {
						Logger.error("解压文件校验失败！");
						Logger.error(EncryptUtil.errMsg());
						removeAndRefreshUi(info);
						FileUtils.deleteDir(unzipPath);
					} else {
						FileUtilsHelper.createCheckFileUnderPath(unzipPath);
						FileUtilsHelper.addFileVersion(unzipPath, info.getFileVersion());
						refreshDataToFront(info, DownloadInfo.STAT_SUCCESS, 100);
						DownloadMgr.removeDownKey(info.getKey());
					}
				}

				@Override
				public void onProgress(int progress) {
					// Adds ZipHelper's per-entry step of 0 or 1 to the current percent, so the
					// value creeps up over many entries and is capped at 100 by
					// refreshDataToFront.
					refreshDataToFront(info, DownloadInfo.STAT_UNZIP_ING, info.getCompressPercent() + progress);
				}

				@Override
				public void onFail() {
					Logger.error("解压失败！");
					removeAndRefreshUi(info);
					FileUtils.deleteDir(unzipPath);
				}
			});
		} catch (Exception e) {
			// Reached by exceptions that escape ZipHelper.unzip or come from the steps before it.
			// It retries with UnzipEngineA and then repeats the same validation and success or
			// failure steps as onSuccess.
			Logger.error("unzip  path:  " + filepath, e);
			(new UnzipEngineA()).toUnzipFile(info);
			if (EncryptUtil.valid(new File(filepath).getParent())) {
				FileUtilsHelper.createCheckFileUnderPath(unzipPath);
				FileUtilsHelper.addFileVersion(unzipPath, info.getFileVersion());
				refreshDataToFront(info, DownloadInfo.STAT_SUCCESS, 100);
				DownloadMgr.removeDownKey(info.getKey());
			} else {
				removeAndRefreshUi(info);
				FileUtils.deleteDir(unzipPath);
			}
		} finally {
			// Runs on every path, including the early return, so the temp zip never outlives an
			// attempt.
			FileUtilsHelper.deleteFile(filepath);
		}
	}

	private void refreshDataToFront(DownloadInfo info, int state, int comP) {
		info.setState(state);
		// Caps the percent at 100, so accumulated progress steps cannot overshoot.
		info.setCompressPercent(comP >= 100 ? 100 : comP);
		EventBusUtils.post(new DownloadEvent(info));
	}
}
