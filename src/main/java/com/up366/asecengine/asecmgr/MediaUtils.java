/*
 * Builds and parses the 44-byte WAV header used for recordings (16 kHz, mono, 16-bit PCM), and
 * reads a media file's duration. getWaveHeader(long) writes each 32-bit field little-endian.
 * getWaveHeader(String) reads the same layout back into a WaveHeader, decoding each field with
 * getSize. getMediaDuration is separate from the header code and asks MediaPlayer for the length.
 */
package com.up366.asecengine.asecmgr;

import android.media.MediaPlayer;

import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaUtils {

    /**
     * Each 32-bit field is stored low byte first. For example, totalAudioLen 32000 gives
     * totalDataLen 32036 = 0x7D24, so header[4]=0x24, header[5]=0x7D and header[6], header[7] are
     * 0. Bits above 32 are dropped by the shifts and masks.
     */
    public static byte[] getWaveHeader(long totalAudioLen) {

        long totalDataLen = totalAudioLen + 36; // 36 这是wav文件的标准wave文件头（不包含声音数据），总共为44字节
        long sampleRate = 16000; // 采样率
        int channels = 1; // 通道数
        // 16 bits × 16000 Hz × 1 channel / 8 = 32000 bytes per second, which matches the
        // bits-per-sample value written at header[34].
        long byteRate = 16 * sampleRate * channels / 8;// 码率
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF ID chunk
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); // 文件大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // WAVE ID chunk
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' 子块
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = (byte) (16 & 0xff); // 4 byte PCM，说明存储长度=16
        header[17] = (byte) ((16 >> 8) & 0xff);
        header[18] = (byte) ((16 >> 16) & 0xff);
        header[19] = (byte) ((16 >> 24) & 0xff);
        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte) channels; // 通道数
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff); // 采样频率
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff); // 码率
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align is channels × bits / 8 = 1 × 16 / 8 = 2 bytes per sample frame.
        header[32] = 2; // Block align
        header[33] = 0;
        header[34] = 16; // bit per sample
        header[35] = 0;
        header[36] = 'd'; // data chunk，Data 子块
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff); // 音频数据的大小
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        return header;
    }

    /**
     * Returns null if the file is missing, if no readable 4-byte size follows a "RIFF" tag, or if
     * an IOException happens before the WaveHeader is created. Once totalSize is read, the object
     * is returned even if later reads fall short, so its later fields may keep their defaults. The
     * offsets assume the fmt chunk and then the data chunk follow directly, as getWaveHeader(long)
     * writes them.
     */
    public static WaveHeader getWaveHeader(String waveFilePath) {
        WaveHeader wHeader = null;
        File header = new File(waveFilePath);
        if (header.exists()) {
            RandomAccessFile accessFile = null;
            try {
                accessFile = new RandomAccessFile(header, "r");
                byte[] b = new byte[4];
                // Scans in 4-byte steps from offset 0, so "RIFF" is found only at a multiple of
                // four. At EOF the loop breaks and the next read fails, which leaves the result
                // null.
                do {
                    if (accessFile.read(b) <= 0) {
                        break;
                    }
                } while (!(new String(b).equals("RIFF")));
                if (accessFile.read(b) == 4) {
                    wHeader = new WaveHeader();
                    wHeader.totalSize = getSize(b);
                    // These three skips pass over "WAVE", "fmt " and the fmt chunk length.
                    accessFile.skipBytes(4);
                    accessFile.skipBytes(4);
                    accessFile.skipBytes(4);
                    if (accessFile.read(b) == 4) {
                        // Format and channel count are two 16-bit fields read in one 4-byte read;
                        // only their low bytes, b[0] and b[2], are kept.
                        wHeader.format = b[0];
                        wHeader.channelNum = b[2];
                        if (accessFile.read(b) == 4) {
                            wHeader.sampleRate = getSize(b);
                            if (accessFile.read(b) == 4) {
                                wHeader.byteRate = getSize(b);
                                if (accessFile.read(b) == 4) {
                                    wHeader.blockAlign = b[0];
                                    wHeader.bitsPerSample = b[2];
                                    // Skips the "data" tag, so the next four bytes are the audio
                                    // byte count.
                                    accessFile.skipBytes(4);
                                    if (accessFile.read(b) == 4) {
                                        wHeader.audioSize = getSize(b);
                                        accessFile.close();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(accessFile);
            }
        }

        return wHeader;
    }

    /**
     * Decodes 4 bytes as a little-endian value and returns 0 for any other array length. The &
     * 0xff masks stop sign extension: bytes 0x80, 0x3E, 0, 0 become 128 + 0x3E00 = 16000, not -128
     * + 0x3E00.
     */
    public static long getSize(byte[] s) {
        long value = 0;
        if (s.length == 4) {
            int byte0 = s[0] & 0xff;
            int byte1 = s[1] & 0xff;
            int byte2 = s[2] & 0xff;
            int byte3 = s[3] & 0xff;
            value = (byte1 << 8 | byte0 | byte2 << 16 | byte3 << 24);
        }

        return value;
    }

    /**
     * Returns MediaPlayer's duration in milliseconds, or 0 if setDataSource, prepare or
     * getDuration throws. prepare() runs synchronously on the calling thread, and the player is
     * released in every case.
     */
    public static int getMediaDuration(String mp3filepath) {

        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(mp3filepath);
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }
}
