// Stand-in for TeaMediaLiveMessage of the Sohu live-recording engine (which can't be had here):
// one chunk of data queued to TeaMediaThread.
package com.sohu.teamedialive;

public class TeaMediaLiveMessage {
    /** 1: PCM audio. */
    public int type;
    public byte[] buffer;
    public int len;
    /** Milliseconds since the recording's base time. */
    public long pts;
}
