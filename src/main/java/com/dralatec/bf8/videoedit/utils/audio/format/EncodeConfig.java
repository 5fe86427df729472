/*
 * Holds the settings for encoding one output, filled through a chained Builder. build() copies
 * every Builder field into a new config once, so later Builder changes do not reach a config that
 * is already built. All Builder setters return the builder for chaining except setMuted, which
 * returns void and has to be called as its own statement.
 */
package com.dralatec.bf8.videoedit.utils.audio.format;

/**
 * Class contains all options of encoding the final video,
 * all parameters can be set individually.
 */
public class EncodeConfig {

    /**
     * sourcePath: 源视频的输出路径.
     */
    public final String sourcePath;
    public final String targetPath;

    /**
     * Frame size, rotation and rates stay 0 when their setters are never called.
     */
    public final int width;
    public final int height;
    public final int rotation;
    public final int bitRate;
    public final int frameRate;
    public final int audioBitRate;
    public final int sampleRate;
    public final int channels;

    /**
     * Both are -1 when never set on the Builder.
     */
    public final long startTime;
    public final long endTime;
    public final boolean muted;//变音频编码器是否静音，

    /**
     * The tracks are reachable only through their getters and are the same objects given to the
     * Builder, not copies.
     */
    private OverlayTrack overlayTrack;

    private SoundTrack soundTrack;


    /**
     * Public, so a config can also be made with new EncodeConfig(builder); the builder must be
     * non-null.
     */
    public EncodeConfig(Builder builder) {
        sourcePath = builder.sourcePath;
        targetPath = builder.targetPath;
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
        startTime = builder.startTime;
        endTime = builder.endTime;
        overlayTrack = builder.overlayTrack;
        soundTrack = builder.soundTrack;
        bitRate = builder.bitRate;
        frameRate = builder.frameRate;
        audioBitRate = builder.audioBitRate;
        sampleRate = builder.sampleRate;
        channels = builder.channels;
        muted= builder.muted;
    }

    public OverlayTrack getOverlayTrack() {
        return overlayTrack;
    }

    public SoundTrack getSoundTrack() {
        return soundTrack;
    }

    /**
     * Most fields are public and can be assigned directly; sampleRate and channels are private and
     * can be set only through their setters.
     */
    public static class Builder {
        public String sourcePath;
        public String targetPath;

        public int width;
        public int height;
        public int rotation;
        public int bitRate;
        public int frameRate;
        public int audioBitRate;

        private int sampleRate;
        private int channels;
        /**
         * -1 marks an unset start or end time; every other numeric field defaults to 0.
         */
        public long startTime = -1;
        public long endTime = -1;

        public OverlayTrack overlayTrack;
        public SoundTrack soundTrack;
        public boolean muted;

        public Builder setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setAudioBitRate(int audioBitRate) {
            this.audioBitRate = audioBitRate;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }


        public Builder setOverlayTrack(OverlayTrack overlayTrack) {
            this.overlayTrack = overlayTrack;
            return this;
        }

        public Builder setSoundTrack(SoundTrack soundTrack) {
            this.soundTrack = soundTrack;
            return this;
        }
        /**
         * Returns void, unlike every other setter, so it ends a setter chain.
         */
        public void setMuted(boolean muted){
            this.muted=muted;
        }
        public Builder setSampleRate(int sampleRate){
            this.sampleRate = sampleRate;
            return this;
        }
        public Builder setChannels(int channels){
            this.channels = channels;
            return this;
        }

        /**
         * Each call returns a new EncodeConfig, so one Builder can produce several configs that
         * differ only in what was changed between calls.
         */
        public EncodeConfig build() {
            return new EncodeConfig(this);
        }
    }
}
