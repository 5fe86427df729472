// Stand-in for com.chalilayang.voicechanger.SoundTouch, a wrapper of the native SoundTouch library,
// which can't be had here. Plain: the settings are dropped and the samples pass through unchanged.
package com.chalilayang.voicechanger;

import java.util.Arrays;

public class SoundTouch {
    private short[] pending = new short[0];

    /** Sample rate in Hz. */
    public void a(int sampleRate) {
    }

    /** Channel count. */
    public void b(int channels) {
    }

    /** Pitch change in semitones. */
    public void b(float semiTones) {
    }

    /** Tempo factor. */
    public void c(float tempo) {
    }

    /** Rate factor. */
    public void a(float rate) {
    }

    /** Puts the first {@code length} samples in. */
    public void a(short[] samples, int length) {
        int old = pending.length;
        pending = Arrays.copyOf(pending, old + length);
        System.arraycopy(samples, 0, pending, old, length);
    }

    /** Takes out what is ready, an empty array when nothing is. */
    public short[] b() {
        short[] out = pending;
        pending = new short[0];
        return out;
    }

    /** Drops what is left. */
    public void c() {
        pending = new short[0];
    }
}
