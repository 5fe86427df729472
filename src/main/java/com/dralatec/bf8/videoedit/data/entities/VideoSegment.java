/*
 * Represents one clip cut from a source video: a start and end time in that source, a mute flag,
 * and optional lists of subtitles and sounds placed in the same source time. Subtitles and sounds
 * added to a segment are clipped to its range, and the InRange methods clip them again to a
 * fraction of the segment's duration. The copy constructor deep-copies both lists, while the
 * getters hand out the live ones. The segment passes through a Parcel with every field written and
 * read in the same order.
 */
package com.dralatec.bf8.videoedit.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频剪辑片段
 *
 */
public class VideoSegment implements Parcelable {

    private long startTime;
    private long endTime;

    /**
     * Null until the first addSubtitles call or a copy from a segment that has subtitles; to
     * equals, null and an empty list are different states.
     */
    private List<SubtitleData> subtitles;
    private List<SoundData> sounds;
    private VideoEntity video;
    private boolean muted;

    public VideoSegment(VideoEntity video, long startTime, long endTime, boolean muted) {

        this.video = new VideoEntity(video);
        this.startTime = startTime;
        this.endTime = endTime;
        this.muted = muted;
    }

    /**
     * Deep copy: each SubtitleData and SoundData is rebuilt through its copy constructor, and a
     * null list in the source stays null here.
     */
    public VideoSegment(VideoSegment src) {

        startTime = src.getStartTime();
        endTime = src.getEndTime();
        muted = src.isMuted();

        video = new VideoEntity(src.getVideo());

        List<SubtitleData> subtitles = src.getSubtitles();
        if (subtitles != null) {
            this.subtitles = new ArrayList<>(subtitles.size());
            for (SubtitleData sub : subtitles) {
                this.subtitles.add(new SubtitleData(sub));
            }
        }

        List<SoundData> sounds = src.getSounds();
        if (sounds != null) {
            this.sounds = new ArrayList<>(sounds.size());
            for (SoundData sou : sounds) {
                this.sounds.add(new SoundData(sou));
            }
        }
    }

    public SubtitleData getSubtitle(int index) {
        // Returns null, rather than throwing, for a negative index, an index past the end, or no
        // subtitles at all.
        return (index < 0 || subtitles == null || index >= subtitles.size()) ? null : subtitles.get(index);
    }

    public void addSubtitles(List<SubtitleData> subtitles) {

        if (subtitles != null) {

            if (this.subtitles == null) {
                this.subtitles = new ArrayList<>();
            }

            int size = subtitles.size();
            for (int i = 0; i < size; i++) {

                SubtitleData subtitle = subtitles.get(i);

                // Clips each subtitle to the segment. With the segment at 1000 to 5000, a subtitle
                // at 500 to 2000 becomes 1000 to 2000. One at 6000 to 7000 gives start 6000 and
                // end 5000 and is dropped.
                long start = Math.max(startTime, subtitle.getStartTime());
                long end = Math.min(endTime, subtitle.getEndTime());

                // The check is strict, so a subtitle that meets the segment at a single instant,
                // with end equal to start, is dropped too.
                if (end > start) {
                    // The new subtitle shares the source's bounds RectF object rather than copying
                    // it.
                    this.subtitles.add(new SubtitleData(start, end, subtitle.bitmapPath, subtitle.bounds,
                            subtitle.getTextLineOne(), subtitle.getTextLineTwo(), subtitle.getType()));
                }
            }
        }
    }

    /**
     * Percents are fractions of the duration, measured from startTime. With start 1000 and end
     * 1999 (duration 1000), 0.25 and 0.5 give the range 1250 to 1500, and overlapping subtitles
     * are clipped to it. Returns null when there are no subtitles, and an empty list when none
     * overlap.
     */
    public List<SubtitleData> getSubtitlesInRange(double startPercent, double endPercent) {

        List<SubtitleData> result = null;

        if (subtitles != null) {

            long duration = getDuration();

            // The cast truncates toward zero, so a product of 333.3 becomes 333.
            long startRange = getStartTime() + (long) (duration * startPercent);
            long endRange = getStartTime() + (long) (duration * endPercent);

            result = new ArrayList<>();

            int size = subtitles.size();
            for (int i = 0; i < size; i++) {

                SubtitleData subtitle = subtitles.get(i);

                long start = Math.max(startRange, subtitle.getStartTime());
                long end = Math.min(endRange, subtitle.getEndTime());

                if (end > start) {
                    result.add(new SubtitleData(start, end, subtitle.bitmapPath, subtitle.bounds, subtitle.getTextLineOne(),
                            subtitle.getTextLineTwo(), subtitle.getType()));
                }
            }
        }
        return result;
    }

    public SoundData getSound(int index) {
        return (index < 0 || sounds == null || index >= sounds.size()) ? null : sounds.get(index);
    }

    public void addSounds(List<SoundData> sounds) {

        if (sounds != null) {

            if (this.sounds == null) {
                this.sounds = new ArrayList<>();
            }

            int size = sounds.size();
            for (int i = 0; i < size; i++) {

                SoundData sound = sounds.get(i);

                // Same clipping as addSubtitles. start never falls before the sound's own start,
                // so the byte offset below is zero or positive.
                long start = Math.max(startTime, sound.getStartTime());
                long end = Math.min(endTime, sound.getEndTime());

                if (end > start) {
                    // The length grows by the bytes for the time cut from the sound's front.
                    long lengthOffset = AudioUtil.timeToBytes(start - sound.getStartTime(), sound.sampleRate, sound.channels);
                    // The SoundData constructor rounds the summed length down to even.
                    this.sounds.add(new SoundData(start, end, sound.getLength() + lengthOffset, sound.sampleRate, sound.channels, sound.path));
                }
            }
        }
    }

    /**
     * Works like getSubtitlesInRange: the percent range becomes times, each sound is clipped to
     * it, and the bytes for any time cut from the sound's front are added to its length.
     */
    public List<SoundData> getSoundsInRange(double startPercent, double endPercent) {

        List<SoundData> result = null;

        if (sounds != null) {

            long duration = getDuration();

            long startRange = getStartTime() + (long) (duration * startPercent);
            long endRange = getStartTime() + (long) (duration * endPercent);

            result = new ArrayList<>();

            int size = sounds.size();
            for (int i = 0; i < size; i++) {

                SoundData sound = sounds.get(i);

                long start = Math.max(startRange, sound.getStartTime());
                long end = Math.min(endRange, sound.getEndTime());

                long length = sound.getLength();

                // Computed for every sound before the overlap check, but used only for sounds that
                // pass it.
                long lengthOffset = AudioUtil.timeToBytes(start - sound.getStartTime(), sound.sampleRate, sound.channels);

                if (end > start) {
                    result.add(new SoundData(start, end, length + lengthOffset, sound.sampleRate, sound.channels, sound.path));
                }
            }
        }

        return result;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {

        // Inclusive count: start 0 and end 999 give 1000, the value that the percent ranges and
        // timeline offsets are based on.
        return endTime - startTime + 1;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public VideoEntity getVideo() {
        return video;
    }

    /**
     * Live list, not a copy; may be null.
     */
    public List<SubtitleData> getSubtitles() {
        return subtitles;
    }

    public List<SoundData> getSounds() {
        return sounds;
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = true;

        if (this == obj) {
            // 同一个对象
        } else if (!(obj instanceof VideoSegment)) {
            // 类型不一样
            result = false;
        } else {
            // 目标类型
            VideoSegment src = (VideoSegment) obj;
            // result starts true and each branch can only set it false. The checks run in order:
            // times, subtitle lists, sound lists, video, mute flag. Lists are compared with
            // List.equals, so element order matters and a null list never equals an empty one.
            if (startTime != src.startTime) {
                // 开始时间不同
                result = false;
            } else if (endTime != src.endTime) {
                // 结束时间不同
                result = false;
            } else if (subtitles != null && src.subtitles == null) {
                // 本对象的字幕非空，目标对象的字幕为空
                result = false;
            } else if (subtitles == null && src.subtitles != null) {
                // 本对象的字幕为空，目标对象的字幕非空
                result = false;
            } else if (subtitles != null && src.subtitles != null && !subtitles.equals(src.subtitles)) {
                // 两个对象的字幕都非空，但不相同
                result = false;
            } else if (sounds != null && src.sounds == null) {
                // 本对象的音频非空，目标对象的音频为空
                result = false;
            } else if (sounds == null && src.sounds != null) {
                // 本对象的音频为空，目标对象的音频非空
                result = false;
            } else if (sounds != null && src.sounds != null && !sounds.equals(src.sounds)) {
                // 两个对象的音频都非空，但不相同
                result = false;
            } else if (video != null && src.video == null) {
                result = false;
            } else if (video == null && src.video != null) {
                result = false;
            } else if (video != null && src.video != null && !video.equals(src.video)) {
                result = false;
            } else if (muted != src.muted) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads start, end, subtitles,
        // sounds, video and mute flag back in this order.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeTypedList(this.subtitles);
        dest.writeTypedList(this.sounds);
        dest.writeParcelable(this.video, flags);
        // The boolean travels as one byte, 1 or 0.
        dest.writeByte((byte) (this.muted ? 1 : 0));
    }

    public VideoSegment(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.subtitles = in.createTypedArrayList(SubtitleData.CREATOR);
        this.sounds = in.createTypedArrayList(SoundData.CREATOR);
        this.video = in.readParcelable(VideoEntity.class.getClassLoader());
        this.muted = in.readByte() != 0;
    }

    public static final Creator<VideoSegment> CREATOR = new Creator<VideoSegment>() {
        @Override
        public VideoSegment createFromParcel(Parcel source) {
            return new VideoSegment(source);
        }

        @Override
        public VideoSegment[] newArray(int size) {
            return new VideoSegment[size];
        }
    };
}
