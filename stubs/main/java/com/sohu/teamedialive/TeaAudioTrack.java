// Stand-in for TeaAudioTrack of the Sohu live-recording engine (which can't be had here): plays the
// microphone's PCM back to a plugged headset through android.media.AudioTrack.
package com.sohu.teamedialive;

import android.media.AudioManager;
import android.media.AudioTrack;

public class TeaAudioTrack {
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;
    private AudioTrack track = null;

    public TeaAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
    }

    public void init() {
        int size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                Math.max(size, 4096), AudioTrack.MODE_STREAM);
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    public void playAudioTrack(byte[] buffer, int size) {
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.write(buffer, 0, size);
        }
    }

    public void release() {
        if (track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.stop();
            }
            track.release();
            track = null;
        }
    }
}
