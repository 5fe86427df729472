// Stand-in for TeaMediaMuxer of the Sohu live-recording engine (native, can't be had here). Plain:
// it writes nothing.
package com.sohu.teamedialive;

public class TeaMediaMuxer {
    public static synchronized void init(String outPath, int videoWidth, int videoHeight, int fps,
            int audioSampleRate, int channelNums) {
    }

    public static void writeSampleVideoData(byte[] buffer, int length, long pts) {
    }

    public static void writeSampleAudioData(byte[] buffer, int length) {
    }
}
