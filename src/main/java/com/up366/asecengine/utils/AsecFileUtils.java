/*
 * Prepares the scoring engine's model directory under the app's private files dir and offers small
 * file helpers. getAsecModel looks for a marker file named checkFile inside asecmodel; if it is
 * absent, copyAsecModel removes older model paths, streams AsecModel.zip from assets to a temp
 * file and unzips it into the files dir. It then writes the marker only when validAsecMode's
 * digest over every model file matches a fixed value, so the marker stands for a validated
 * extraction and later calls skip the copy. The other methods read asset or disk files as UTF-8
 * text, copy an asset to a path, append text and build paths on external storage.
 */
package com.up366.asecengine.utils;

import android.content.Context;
import android.os.Environment;

import com.up366.common.digest.MD5;
import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtilsHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class AsecFileUtils {
    // 获取Assets模型，确保文件路径存在
    public static String getAsecModel(Context context) {
        String mAsecMoudlePath = context.getFilesDir().getAbsolutePath() + File.separator + "asecmodel" + File.separator;
        long time = System.currentTimeMillis();
        // Timing covers only the marker check; when the marker is missing, the copy and unzip are
        // not part of the logged time.
        boolean checkModelFlag = checkAsecModel(mAsecMoudlePath);
        Logger.debug("count AsecFileUtils.getAsecModel time : " + (System.currentTimeMillis() - time));
        if (!checkModelFlag) {
            copyAsecModel(context);
            // Checks the marker again because copyAsecModel swallows its own errors and creates
            // the marker only after validation, so a failed copy, unzip or digest check shows up
            // here as an exception.
            if(!checkAsecModel(mAsecMoudlePath)) {
                throw new IllegalStateException("评分引擎模型文件复制失败！");
            }
        }
        return mAsecMoudlePath;
    }

    /**
     * Only the marker's existence is tested, not the model files themselves; validation happens
     * once, before the marker is written.
     */
    private static boolean checkAsecModel(String modelPath) {
        return new File(modelPath + "checkFile").exists();
    }


    // 复制Assets模型文件
    private static void copyAsecModel(Context context) {
        InputStream inputStream = null;
        OutputStream os = null;
        try {
            String filesDirPath = context.getFilesDir().getAbsolutePath() + File.separator;
            String mAsecMoudlePath = filesDirPath + "asecmodel" + File.separator;
            // Clears the older model locations and the current model dir before unzipping, so
            // files left from an earlier extraction cannot enter the digest computed over the
            // directory.
            deleteDir(new File(filesDirPath + "model_b" + File.separator));
            deleteDir(new File(filesDirPath + "model_c" + File.separator));
            deleteDir(new File(filesDirPath + "Asec_Mobile.bin"));
            deleteDir(new File(mAsecMoudlePath));

            String tempAsceModelPath = context.getFilesDir().getAbsolutePath() + File.separator + "tempAsecModel";
            inputStream = context.getResources().getAssets().open("AsecModel.zip", Context.MODE_PRIVATE);
            FileUtilsHelper.mkdirParentDir(tempAsceModelPath);
            // Removes any leftover temp file so the zip is written afresh.
            FileUtilsHelper.deleteFile(tempAsceModelPath);
            os = new FileOutputStream(tempAsceModelPath);
            byte[] buff = new byte[4096];
            int readLength = 0;
            // Copies until read returns -1; a read of zero bytes keeps looping rather than ending
            // the copy.
            while ((readLength = inputStream.read(buff, 0, buff.length)) >= 0) {
                os.write(buff, 0, readLength);
            }
            // Streams are closed before unzipping so the zip on disk is complete; the finally
            // block repeats the close for the error path, and the null-tolerant close handles
            // both.
            IOUtils.close(os);
            IOUtils.close(inputStream);

            Logger.info("Asec model: Copy ok.");

            // The archive is unzipped into the files dir itself, so the asecmodel directory comes
            // from the zip's own entries.
            AsecZipUtils.unZip(tempAsceModelPath, filesDirPath);
            deleteDir(new File(tempAsceModelPath));
            Logger.info("Asec model: unzip ok.");
            // When the digest does not match, no marker is written and getAsecModel throws on its
            // recheck.
            boolean result = validAsecMode(mAsecMoudlePath);
            if (result) {
                boolean result2 = new File(mAsecMoudlePath + "checkFile").createNewFile();
                Logger.info("create checkfile under model dir result : " + result2);
            }
        } catch (Exception e) {
            Logger.error("Asec model: Copy error", e);
        } finally {
            IOUtils.close(os);
            IOUtils.close(inputStream);
        }
    }

    private static boolean validAsecMode(String modelPath) {
        // Builds "name:length:md5;" for every file under the model dir, in name order, and hashes
        // that text. For example, a 10-byte file named a.bin adds "a.bin:10:<its md5>;". The
        // result must equal the fixed digest.
        StringBuilder strbFileLengthes = new StringBuilder();
        File parentFile = new File(modelPath);
        combineFileMD5(parentFile, strbFileLengthes);
        String md5 = MD5.md5(strbFileLengthes.toString());
        String right = "fb2cbc6913225f735b1dbfb2af603f61";
        Logger.info("checkEngineFile: right  :" + right);
        Logger.info("checkEngineFile: result :" + md5);
        return right.equals(md5);
    }

    /**
     * Reads a whole asset as UTF-8 text, sizing the buffer from available() and filling it with a
     * single read. It returns null if the asset cannot be opened; for an empty asset the
     * zero-length read returns 0, not -1, so the result is an empty string.
     */
    public static String getAssetFile(String filename, Context context) {
        String result = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            byte[] reader = new byte[is.available()];
            if (is.read(reader) != -1) {
                result = new String(reader, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
        return result;
    }

    /**
     * Works like getAssetFile for a path on disk; a missing or unreadable file yields null without
     * being opened.
     */
    public static String getFullPathFile(String filePath) {
        String result = null;
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                byte[] reader = new byte[is.available()];
                if (is.read(reader) != -1) {
                    result = new String(reader, "UTF-8");
                }
            } catch (IOException e) {
                Logger.error("file : '" + filePath + "' not found ...");
            } finally {
                com.alibaba.fastjson.util.IOUtils.close(is);
            }
        }
        return result;
    }

    /**
     * Copies an asset byte for byte to strOutFileName, overwriting it; the loop ends on the first
     * read that returns 0 or -1. Errors are printed and swallowed, so a failed copy is not
     * reported to the caller.
     */
    public static void copyBigDataToSD(String assetFileName, String strOutFileName, Context context) {
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            myOutput = new FileOutputStream(strOutFileName);
            myInput = context.getAssets().open(assetFileName);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(myInput);
            IOUtils.close(myOutput);
        }
    }

    public static void close(Closeable closeable) {
        IOUtils.close(closeable);
    }

    /**
     * Appends UTF-8 text after making sure the file and its parent dirs exist; append mode keeps
     * the earlier content.
     */
    public static void append(String fullPathName, String data) {
        createFile(fullPathName);
        File file = new File(fullPathName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(data.getBytes("UTF-8"));
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(fos);
        }
    }

    /**
     * Ensures the parent dirs and an empty file exist; an IOException from createNewFile is
     * printed and otherwise ignored.
     */
    private static void createFile(String path) {
        mkdirParentDir(new File(path));
        File source = new File(path);
        if (!source.exists()) {
            try {
                source.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both paths sit under the external storage root and end with a slash so callers can append
     * file names; getPartDir("x") gives the root followed by /AsecTest/x/.
     */
    public static String getAppDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/AsecTest/";
    }

    public static String getPartDir(String part) {
        return Environment.getExternalStorageDirectory().getPath() + "/AsecTest/" + part + "/";
    }

    /**
     * Walks the tree depth first and returns quietly for null or missing paths. Directories add no
     * text of their own, and a file contributes only its name, not its directory path.
     */
    private static void combineFileMD5(File file, StringBuilder stringBuilder) {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            // listFiles has no fixed order, so the names are sorted to give every device the same text.
            Arrays.sort(list);
            for (File f : list) {
                combineFileMD5(f, stringBuilder);
            }
        } else {
            String md5 = MD5.MD5DigestFile(file);
            stringBuilder.append(file.getName()).append(":").append(file.length()).append(':').append(md5).append(';');
        }
    }

    /**
     * Returns true when there is no parent or it already exists; otherwise it returns the result
     * of mkdirs.
     */
    public static boolean mkdirParentDir(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            return parent.mkdirs();
        }
        return true;
    }


    /**
     * Deletes a file or a directory tree bottom-up. On the first child that fails, it logs the
     * path and returns false, leaving the remaining entries. A path that does not exist makes
     * delete return false, which the callers here ignore.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    Logger.error("error on delete file : " + new File(dir, children[i]).getAbsolutePath());
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Closes a Closeable, ignoring null and printing any IOException, so finally blocks can close
     * streams that were never opened.
     */
    private static class IOUtils {

        public static void close(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
