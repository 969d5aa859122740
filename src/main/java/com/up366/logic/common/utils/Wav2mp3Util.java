package com.up366.logic.common.utils;

import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtils;

import de.sciss.jump3r.Main;

/**
 * Encodes a recording to MP3 with the LAME port jump3r; on failure no mp3 file is left, so
 * callers upload the wav.
 */
public class Wav2mp3Util {

    public static void encode(String wavPath, String mp3Path) {
        try {
            if (new Main().run(new String[]{"--silent", wavPath, mp3Path}) != 0) {
                FileUtils.deleteFile(mp3Path);
            }
        } catch (Exception e) {
            Logger.error("wav2mp3 " + wavPath + " error", e);
            FileUtils.deleteFile(mp3Path);
        }
    }
}
