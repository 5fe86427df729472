// Stand-in for the Sohu player SDK's SohuMediaPlayerListener (native player SDK, which can't be had here).
package com.sohu.player;

/** Playback events of SohuMediaPlayer; times are in ms. */
public interface SohuMediaPlayerListener {
    void onPrepared();

    void onBufferingStart();

    void onBufferingUpdate(int percent, int speedKbps);

    void onErrorReport(int errCode, int errExtra);

    void onDecodeTypeChange(int decodeType);

    void onComplete();

    void onUpdatePlayPosition(int position);

    void onVideoSizeChanged(int width, int height);

    void onCatonAnalysis(String content);

    void onDecoderStatusReport(int error, String errStream);

    void onUpdateDuration(int duration);

    void onDLNANewVideoUrl(String url);
}
