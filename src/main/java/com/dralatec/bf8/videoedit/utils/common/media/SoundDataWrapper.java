/*
 * Mixes audio clips read from files, one music list and one voice list, into a caller's PCM block
 * at a given timeline position. Each setter replaces one list and rebuilds a combined list (music
 * first, then voice); the rebuild also drops any open clip. fillSamples finds the clip covering
 * the position and keeps its file open while later positions stay inside that clip's time range.
 * It reads the matching bytes into a shared buffer and mixes them into the caller's data at a
 * fixed volume. The setters, fillSamples and release are synchronized, so they change this shared
 * state under one monitor.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundDataWrapper {
    private static final String LOG_TAG = "SoundDataWrapper";
    private List<SoundData> voiceSounds;
    private List<SoundData> musicSounds;
    private List<SoundData> combinedSounds;
    /**
     * Index into combinedSounds of the clip whose file is open, or -1 when none is.
     * segmentStartTime and segmentEndTime hold that clip's time range, and fileOffset is the byte
     * base added to every computed read position.
     */
    private int currentIndex = -1;
    private long segmentStartTime;
    private long segmentEndTime, fileOffset;
    private RandomAccessFile file;
    private byte[] buffer;
    private int sampleRate, channelCount;

    /**
     * Gain passed to AudioUtil.mix for every mixed block.
     */
    private float volume = 0.5f;

    public SoundDataWrapper() {
    }
    public synchronized void setVoiceSounds(List<SoundData> voiceSounds) {
        if (this.voiceSounds == null) {
            this.voiceSounds = new ArrayList<>();
        }
        this.voiceSounds.clear();
        if (voiceSounds != null) {
            this.voiceSounds.addAll(voiceSounds);
        }
        rebuildCombined();
    }
    public synchronized void setMusicSounds(List<SoundData> musicSounds) {
        if (this.musicSounds == null) {
            this.musicSounds = new ArrayList<>();
        }
        this.musicSounds.clear();
        if (musicSounds != null) {
            this.musicSounds.addAll(musicSounds);
        }
        rebuildCombined();
    }
    /**
     * Resets the cached clip and closes its file because indices into the old combined list may no
     * longer name the same entries. The 4 MiB read buffer is allocated once here and only grows
     * later.
     */
    private synchronized void rebuildCombined() {
        if (this.combinedSounds == null) {
            combinedSounds = new ArrayList<>();
        }
        combinedSounds.clear();
        if (this.musicSounds != null) {
            combinedSounds.addAll(this.musicSounds);
        }
        if (this.voiceSounds != null) {
            combinedSounds.addAll(this.voiceSounds);
        }
        if (buffer == null) {
            buffer = new byte[4 * 1024 * 1024];
        }
        currentIndex = -1;
        segmentStartTime = -1;
        segmentEndTime = -1;
        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param startPos 混音时间戳信息
     * @param channelCount video original audio channels
     * @param data 待混音的数据
     * @param length 数据长度
     */
    public synchronized void fillSamples(long startPos, int channelCount, byte[] data, int length) {
        // Without any clip, the caller's data is left untouched.
        if (combinedSounds == null || combinedSounds.size() == 0) {
            return;
        }
        // A position outside the open clip's inclusive range forces a new search; positions inside
        // reuse the open file without rescanning.
        if (currentIndex != -1 && (startPos < segmentStartTime || startPos > segmentEndTime)) {
            currentIndex = -1;
        }
        if (currentIndex == -1) {
            // The scan has no break, so when several clips cover startPos each match reopens the
            // file and the last matching entry stays open. A missing file is only logged and
            // leaves the previous selection in place.
            for (int i = 0, len = combinedSounds.size(); i < len; i++) {
                SoundData audio = combinedSounds.get(i);
                if (audio.getStartTime() <= startPos && audio.getEndTime() >= startPos) {
                    try {
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        file = new RandomAccessFile(audio.path, "r");
                        currentIndex = i;
                        segmentStartTime = audio.getStartTime();
                        segmentEndTime = audio.getEndTime();
                        sampleRate = audio.sampleRate;
                        this.channelCount = audio.channels;
                        fileOffset = audio.getLength();
                        Log.i(LOG_TAG, "syncProgress: time " + startPos + " sampleRate " + sampleRate + " channelCount " + this.channelCount + " originalChannelCount " + channelCount);
                    } catch (FileNotFoundException e) {
                        Log.i(LOG_TAG, "syncProgress: FileNotFoundException " + audio.path);
                        e.printStackTrace();
                    }
                }
            }
        }
        if (currentIndex != -1) {
            long seekTime = startPos - segmentStartTime;
            // The read position is fileOffset plus the byte count that AudioUtil.timeToBytes gives
            // for the time elapsed since the clip start, at the clip's own sample rate and channel
            // count.
            long seekPos = fileOffset + AudioUtil.timeToBytes(seekTime, sampleRate, this.channelCount);
            Log.i(LOG_TAG, "sync: time " + startPos + " seekTime " + seekTime + " seekPos " + seekPos);
            long fileLength = 0;
            try {
                fileLength = file.length();
            } catch (IOException e) {
                e.printStackTrace();
                fileLength = -1;
            }
            // A zero length or a failed length query (-1) drops the clip and closes the file; so
            // does a read position at or past the end of the file.
            if (fileLength > 0) {
                if (fileLength <= seekPos) {
                    currentIndex = -1;
                    segmentStartTime = -1;
                    segmentEndTime = -1;
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The shared buffer grows to the requested size, so one read can fill the
                    // whole block.
                    if (buffer.length < length) {
                        buffer = new byte[length];
                    }
                    try {
                        int readLen;
                        // Rounds the position down to an even byte, e.g. 1001 becomes 1000,
                        // keeping reads on a two-byte boundary.
                        seekPos = seekPos % 2 == 0 ? seekPos : seekPos - 1;
                        file.seek(seekPos);
                        readLen = file.read(buffer, 0, length);
                        if (readLen >= 0) {
                            // A short read is padded with zeros so the tail of the block mixes as
                            // silence. Further below, the clip is then dropped so the next call
                            // searches again. End of file (-1) drops the clip without mixing
                            // anything.
                            if (readLen < length) {
                                Arrays.fill(buffer, readLen, length, (byte) 0);
                            }
                            AudioUtil.mix(data, length, buffer, length, volume);
                        } else {
                            currentIndex = -1;
                            segmentStartTime = -1;
                            segmentEndTime = -1;
                            try {
                                file.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        if (readLen < length) {
                            currentIndex = -1;
                            segmentStartTime = -1;
                            segmentEndTime = -1;
                            try {
                                file.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                currentIndex = -1;
                segmentStartTime = -1;
                segmentEndTime = -1;
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Closes the open file and clears the clip state; with no open file, nothing is reset.
     */
    public synchronized void release() {
        if (file != null) {
            try {
                file.close();
                file = null;
                currentIndex = -1;
                segmentStartTime = -1;
                segmentEndTime = -1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the bytes high byte first: {0x01, 0x02} gives 0x0102 = 258. Each step shifts the
     * earlier bytes left by 8, and the short cast keeps only the last two bytes, so longer arrays
     * lose their leading bytes.
     */
    public short bytesToShort(byte[] b, boolean big) {
        short value = 0;
        // 由高位到低位
        for (int i = 0; i < b.length; i++) {
            value = (short) ((short) (value << 8) | b[i] & 0x00FF);
        }
        return value;
    }

}
