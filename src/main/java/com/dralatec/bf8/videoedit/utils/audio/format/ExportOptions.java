/*
 * Holds the settings for one export, built through a Builder with chained setters whose values
 * build() copies into a new ExportOptions. Unlike the other fields, soundTrack is public and not
 * final, so it can be replaced after the options are built.
 */
package com.dralatec.bf8.videoedit.utils.audio.format;

/**
 * Class contains all options for exporting.
 */
public class ExportOptions {
    public final String sourcePath;
    public final String targetPath;

    public final int sampleRate;
    public final int channelCount;

    public final long startTime;
    public final long endTime;

    public final boolean keepAudio;

    public SoundTrack soundTrack;


    /**
     * Fields are copied by assignment, so the SoundTrack object is shared with the builder, not
     * cloned.
     */
    public ExportOptions(Builder builder) {
        sourcePath = builder.sourcePath;
        targetPath = builder.targetPath;
        sampleRate = builder.sampleRate;
        channelCount = builder.channelCount;
        startTime = builder.startTime;
        endTime = builder.endTime;
        soundTrack = builder.soundTrack;
        keepAudio = builder.keepAudio;
    }

    /**
     * Every field is public, so values can be assigned directly as well as through the chained
     * setters.
     */
    public static class Builder {
        public String sourcePath;
        public String targetPath;

        public int sampleRate;
        public int channelCount;

        /**
         * A value of -1 means the start or end time was never set. sampleRate and channelCount stay
         * 0, and keepAudio stays false, unless set.
         */
        public long startTime = -1;
        public long endTime = -1;
        public SoundTrack soundTrack;

        public boolean keepAudio;


        public Builder setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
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

        public Builder setSoundTrack(SoundTrack soundTrack) {
            this.soundTrack = soundTrack;
            return this;
        }

        public Builder setKeepAudio(boolean keepAudio) {
            this.keepAudio = keepAudio;
            return this;
        }


        /**
         * Each call makes a new ExportOptions from the builder's current values.
         */
        public ExportOptions build() {
            return new ExportOptions(this);
        }
    }
}
