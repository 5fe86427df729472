/*
 * Mixes prerecorded sound files into a caller-supplied PCM buffer according to a timeline
 * position. setMainSounds and setExtraSounds replace their own list and call rebuildAll, which
 * merges the two lists and resets the playback cursor. mixSamplesAt keeps at most one file open,
 * with its time window cached. When needed, it finds the sound covering the position, then seeks
 * to the matching byte offset, reads up to len bytes and mixes them in. Every method touching the
 * shared file and cursor is synchronized.
 */
package com.sohu.videoedit.common.media;

import android.util.Log;

import com.sohu.videoedit.audio.AudioUtils;
import com.sohu.videoedit.data.entities.SoundData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class SoundDataWrapper {
    private static final String TAG = "SoundDataWrapper";
    /**
     * Extras followed by mains; this order decides which sound is used when two cover the same
     * position.
     */
    private List<SoundData> allSounds;
    private List<SoundData> mainSounds;
    private List<SoundData> extraSounds;
    /**
     * -1 means no sound is open; otherwise this is the index in allSounds of the sound read
     * through currentFile, and segmentStartTime and segmentEndTime hold its window.
     */
    private int currentIndex = -1;
    private RandomAccessFile currentFile;
    private long segmentStartTime;
    private long segmentEndTime;
    private int sampleRate;
    private int channelCount;
    private byte[] buffer;
    private long dataOffset;
    /**
     * Gain passed to every mixPcm call; nothing in this class changes it.
     */
    private float volume = 0.5f;

    public synchronized void setMainSounds(List<SoundData> newSounds) {
        if (mainSounds == null) {
            mainSounds = new ArrayList<>();
        }
        mainSounds.clear();
        if (newSounds != null) {
            mainSounds.addAll(newSounds);
        }
        rebuildAll();
    }

    public synchronized void setExtraSounds(List<SoundData> newSounds) {
        if (extraSounds == null) {
            extraSounds = new ArrayList<>();
        }
        extraSounds.clear();
        if (newSounds != null) {
            extraSounds.addAll(newSounds);
        }
        rebuildAll();
    }

    private synchronized void rebuildAll() {
        if (allSounds == null) {
            allSounds = new ArrayList<>();
        }
        allSounds.clear();
        if (extraSounds != null) {
            allSounds.addAll(extraSounds);
        }
        if (mainSounds != null) {
            allSounds.addAll(mainSounds);
        }
        if (buffer == null) {
            // A 4 MiB scratch read buffer, allocated once and kept across rebuilds; mixSamplesAt
            // enlarges it when a request is larger.
            buffer = new byte[1024 * 1024 * 4];
        }
        // Forces the next mixSamplesAt to search the new list instead of reading a file that may
        // no longer be in it.
        currentIndex = -1;
        segmentStartTime = -1;
        segmentEndTime = -1;
        if (currentFile != null) {
            try {
                currentFile.close();
                currentFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 将当前时间对应的音频混合到外部缓冲
     * @param position 当前时间戳
     * @param pcm 外部缓冲
     */
    public synchronized void mixSamplesAt(long position, int chCount, byte[] pcm, int len) {
        if(allSounds != null && allSounds.size() != 0) {
            // The position has left the cached window, for example after a seek, so the open sound
            // is dropped and looked up again below.
            if(currentIndex != -1 && (position < segmentStartTime || position > segmentEndTime)) {
                currentIndex = -1;
                segmentStartTime = -1;
                segmentEndTime = -1;
                try {
                    currentFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(currentIndex == -1) {
                // The loop does not stop at the first match, and both window ends are inclusive.
                // Each later match closes the previously opened file, so when sounds overlap, the
                // last one in allSounds wins, which means a main sound over an extra.
                for(int i = 0, size = allSounds.size(); i < size; i++) {
                    final SoundData soundData = allSounds.get(i);
                    if(soundData.getStartTime() <= position && soundData.getEndTime() >=position) {
                        try {
                            if(currentFile != null) {
                                try {
                                    currentFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            currentFile = new RandomAccessFile(soundData.path, "r");
                            currentIndex = i;
                            segmentStartTime = soundData.getStartTime();
                            segmentEndTime = soundData.getEndTime();
                            sampleRate = soundData.sampleRate;
                            channelCount = soundData.channelCount;
                            dataOffset = soundData.getDataOffset();
                            Log.i(TAG, "syncProgress: time " + position + " sampleRate " + sampleRate + " channelCount " + channelCount + " originalChannelCount " + chCount);
                        } catch (FileNotFoundException e) {
                            Log.i(TAG, "syncProgress: FileNotFoundException " + soundData.path);
                            e.printStackTrace();
                        }
                    }
                }
            }
            if(currentIndex != -1) {
                // The elapsed time inside the sound is converted to bytes using that sound's own
                // rate and channel count, then added to its data offset from SoundData.
                final long time = position - segmentStartTime;
                final long offset = AudioUtils.durationToBytes(time, sampleRate, channelCount);
                final long seekPos = dataOffset + offset;
                Log.i(TAG, "sync: time " + position + " seekTime " + time + " seekPos " + seekPos);
                long maxPos = -1;
                try {
                    maxPos = currentFile.length();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A zero length, or -1 left when length() failed, goes to the else branch and
                // drops the sound.
                if (maxPos > 0) {
                    // The seek position is at or past the end of the file, so the sound has run
                    // out; dropping it lets the next call search again.
                    if (maxPos <= seekPos) {
                        currentIndex = -1;
                        segmentStartTime = -1;
                        segmentEndTime = -1;
                        try {
                            currentFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (buffer.length < len) {
                            buffer = new byte[len];
                        }
                        try {
                            // 16 位采样需从偶数字节开始读取
                            final long onIOPos = seekPos % 2 != 0 ? seekPos - 1 : seekPos;
                            currentFile.seek(onIOPos);
                            int readed = currentFile.read(buffer, 0, len);
                            // -1 means end of file with nothing read.
                            if (readed < 0) {
                                currentIndex = -1;
                                segmentStartTime = -1;
                                segmentEndTime = -1;
                                try {
                                    currentFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // Only the count actually read is passed to mixPcm, not the requested
                            // len.
                            AudioUtils.mixPcm(pcm, readed, buffer, readed, volume);
                            // A short read means the file ended within this block, so the sound is
                            // dropped after mixing what was read.
                            if (readed < len) {
                                currentIndex = -1;
                                segmentStartTime = -1;
                                segmentEndTime = -1;
                                try {
                                    currentFile.close();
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
                        currentFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The cursor fields are reset only when close succeeds; the sound lists are kept, so a later
     * mixSamplesAt can reopen a file.
     */
    public synchronized void release() {
        if(currentFile != null) {
            try {
                currentFile.close();
                currentFile = null;
                currentIndex = -1;
                segmentStartTime = -1;
                segmentEndTime = -1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shifts each byte in after the previous ones, so {0x12, 0x34} gives 0x1234. Only the last two
     * bytes of a longer array survive the short cast, and an empty array gives 0.
     */
    public short bytesToShort(byte[] buf, boolean bigEndian) {
        short r = 0;
        for (int i = 0; i < buf.length; ++i) {
            r = (short) ((short) (r << 8) | buf[i] & 0xff);
        }
        return r;
    }
}
