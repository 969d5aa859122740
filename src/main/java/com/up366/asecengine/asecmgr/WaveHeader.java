/*
 * Plain holder for the values of a WAV file header; it has no logic of its own.
 */
package com.up366.asecengine.asecmgr;

public class WaveHeader {
    public long totalSize;
    public int format;
    public int channelNum;
    public long sampleRate;
    public long byteRate;
    public int blockAlign;
    public int bitsPerSample;
    public long audioSize;
}
