/*
 * Streams a zip archive into a target directory, reading entry names as GBK, and reports to a
 * ZipCallback. It sends one progress step of 0 or 1 per entry, then onSuccess after the last
 * entry, or onFail when any exception stops the loop. An entry whose name contains ../ or resolves
 * outside the target directory aborts the whole extraction through that same onFail path.
 */
package com.up366.common.download;

import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtilsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class ZipHelper {

	/**
	 * Because onSuccess runs inside the try, an exception thrown by it also triggers onFail. Files
	 * written before a failure are left in place, and cleaning them up is left to the caller.
	 */
	public static void unzip(String zipFilePath, String saveFileDir, ZipCallback callback) {
		FileUtilsHelper.mkdirsForDirectory(new File(saveFileDir));
		ArchiveEntry zipEntry = null;
		ZipArchiveInputStream zIn = null;
        FileInputStream fileInputStream = null;
		try {
            fileInputStream = new FileInputStream(zipFilePath);
            zIn = new ZipArchiveInputStream(fileInputStream, "gbk");
			OutputStream os = null;
			byte[] buffer = new byte[2048];
			int length = 0;
			Random random = new Random();
			while ((zipEntry = zIn.getNextEntry()) != null) {

				// 每个条目随机推进解压进度
				int nextInt = random.nextInt(3);
				int add = 0;
				if (nextInt == 2) {
					add = 1;
				}
				callback.onProgress(add);
				String entryFileName = zipEntry.getName();
				String fileName = saveFileDir + File.separator + entryFileName;
				File file = new File(fileName);
				// The text check catches names like a/../b, and the canonical check also catches
				// absolute names and links that resolve elsewhere.
				if (entryFileName.contains("../") || !isInsideDir(new File(saveFileDir), file)) {
					throw new IllegalStateException("压缩包中文件名包含相对路径：" + entryFileName + " zip:" + zipFilePath);
				}
				try {
					FileUtilsHelper.mkdirParentDir(file);
					// Directory entries are recognised by their trailing slash and only created;
					// every other entry is copied to its file.
					if (entryFileName.endsWith("/")) {
						file.mkdirs();
					} else {
						os = new BufferedOutputStream(new FileOutputStream(file));
						while ((length = zIn.read(buffer)) != -1) {
							os.write(buffer, 0, length);
						}
					}
				} catch (IOException e) {
					Logger.error("excpetion path:" + zipFilePath, e);
					throw new RuntimeException(e);
				} finally {
					if (os != null) {
						os.close();
					}
				}
			}
			callback.onSuccess();
		} catch (Exception e) {
			callback.onFail();
			Logger.error("excpetion path:" + zipFilePath, e);
		} finally {
			IOUtils.closeQuietly(zIn);
			IOUtils.closeQuietly(fileInputStream);
		}
	}

	/**
	 * Compares canonical paths, so .. and symbolic links are resolved first. The separator is
	 * added before the prefix test, so /data/out2/f is rejected for the directory /data/out even
	 * though it shares the text prefix.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	public static interface ZipCallback {
		void onSuccess();

		void onProgress(int progress);

		void onFail();
	}

}
