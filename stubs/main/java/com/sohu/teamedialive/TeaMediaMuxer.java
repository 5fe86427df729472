// Stand-in for TeaMediaMuxer of the Sohu live-recording engine (native, can't be had here). Plain:
// it keeps the output settings and writes nothing.
package com.sohu.teamedialive;

public class TeaMediaMuxer {
    private static String path;
    private static int width;
    private static int height;
    private static int frameRate;
    private static int sampleRate;
    private static int channels;

    public static synchronized void init(String outPath, int videoWidth, int videoHeight, int fps,
            int audioSampleRate, int channelNums) {
        path = outPath;
        width = videoWidth;
        height = videoHeight;
        frameRate = fps;
        sampleRate = audioSampleRate;
        channels = channelNums;
    }

    public static void writeSampleVideoData(byte[] buffer, int length, long pts) {
    }

    public static void writeSampleAudioData(byte[] buffer, int length) {
    }
}
