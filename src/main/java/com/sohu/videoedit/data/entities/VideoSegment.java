/*
 * Models a range startTime..endTime of a copied VideoEntity, together with optional subtitles and
 * sounds, a speed and a keep-audio flag. addSubtitles and addSounds clip each incoming item to the
 * segment's range and store copies. The InRange methods map fractions of the duration to an
 * absolute range and return clipped copies, and sliceSegment uses both to cut a new segment from
 * part of an old one. The lists stay null until something is added, and that null state survives
 * copying, equality and parceling.
 */
package com.sohu.videoedit.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.videoedit.audio.AudioUtils;
import com.sohu.videoedit.common.media.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于编辑的视频片段
 */
public class VideoSegment implements Parcelable {
    private VideoEntity entity;
    protected long startTime;     //开始时间
    protected long endTime;       //结束时间
    private List<SubtitleData> subtitles;
    private List<SoundData> sounds;
    /**
     * Stored, copied and parceled, but not used by getDuration, the range methods or equals.
     */
    private float speed;          //变速速率
    private boolean keepAudio;    //是否保留视频声音

    public VideoSegment(VideoEntity entity, long startTime, long endTime, boolean keepAudio) {
        if (entity == null) {
            this.entity = null;
        } else {
            // Stores a new VideoEntity built from the given one rather than the caller's object.
            this.entity = new VideoEntity(entity);
        }
        this.startTime = startTime;
        this.endTime = endTime;
        // Speed defaults to 1.0; sliceSegment uses this constructor, so slices also start at 1.0.
        this.speed = 1.0f;
        this.keepAudio = keepAudio;
    }

    public VideoSegment(VideoEntity entity, long startTime, long endTime, boolean keepAudio, float speed) {
        if (entity == null) {
            this.entity = null;
        } else {
            this.entity = new VideoEntity(entity);
        }
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
        this.keepAudio = keepAudio;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Copies the lists element by element, so editing the copy's subtitles or sounds leaves the
     * source alone; a null list stays null rather than becoming empty.
     */
    public VideoSegment(VideoSegment segment) {
        this.startTime = segment.getStartTime();
        this.endTime = segment.getEndTime();
        this.speed = segment.speed;
        this.keepAudio = segment.isKeepAudio();
        if (segment.getEntity() == null) {
            this.entity = null;
        } else {
            this.entity = new VideoEntity(segment.getEntity());
        }
        List<SubtitleData> subtitles = segment.getSubtitles();
        if (subtitles != null) {
            this.subtitles = new ArrayList<>(subtitles.size());
            for (SubtitleData subtitle : subtitles) {
                this.subtitles.add(new SubtitleData(subtitle));
            }
        }
        List<SoundData> sounds = segment.getSounds();
        if (sounds != null) {
            this.sounds = new ArrayList<>(sounds.size());
            for (SoundData sound : sounds) {
                this.sounds.add(new SoundData(sound));
            }
        }
    }

    /**
     * 获取字幕
     *
     * @param location 字幕索引
     */
    public SubtitleData getSubtitle(int location) {
        // Returns null for a negative or too-large index, and when no subtitles were ever added.
        if (location < 0 || subtitles == null || location >= subtitles.size()) {
            return null;
        }
        return subtitles.get(location);
    }

    /**
     * 添加一组字幕
     *
     * @param subtitles 待添加字幕
     */
    public void addSubtitles(List<SubtitleData> subtitles) {
        if (subtitles == null) {
            return;
        }

        // The list is created even when the input is empty, so after addSubtitles with an empty
        // list the list is empty rather than null, which equals treats as different.
        if (this.subtitles == null) {
            this.subtitles = new ArrayList<>();
        }

        final int size = subtitles.size();
        for (int i = 0; i < size; i++) {
            SubtitleData subtitle = subtitles.get(i);
            // Clips each subtitle to its overlap with this segment: for a segment 1000..5000, a
            // subtitle 4000..6000 is stored as 4000..5000, while 5000..6000 is dropped because the
            // overlap has no length.
            long start = Math.max(this.startTime, subtitle.getStartTime());
            long end = Math.min(this.endTime, subtitle.getEndTime());
            if (end > start) {
                // The copy shares the original's bounds RectF.
                SubtitleData copy = new SubtitleData(
                        start,
                        end,
                        subtitle.text,
                        subtitle.bounds,
                        subtitle.getFontFamily(),
                        subtitle.getFontPath(),
                        subtitle.getColor());
                this.subtitles.add(copy);
            }
        }
    }

    /**
     * 获取相对区间的字幕
     *
     * @param start 相对开始时间
     * @param end   相对结束时间
     */
    public List<SubtitleData> getSubtitlesInRange(double start, double end) {
        List<SubtitleData> subTitles = null;
        if (this.subtitles != null) {
            // start and end are fractions of the duration: with startTime 1000 and duration 4000,
            // 0.25 and 0.5 give the range 2000..3000.
            long duration = this.getDuration();
            long rangeStart = this.getStartTime() + (long) (duration * start);
            long rangeEnd = this.getStartTime() + (long) (duration * end);
            // Returns null only when no subtitles exist; otherwise returns a list of clipped
            // copies, which may be empty.
            subTitles = new ArrayList<>();
            final int size = this.subtitles.size();
            for (int i = 0; i < size; i++) {
                SubtitleData subtitle = this.subtitles.get(i);
                long max = Math.max(rangeStart, subtitle.getStartTime());
                long min = Math.min(rangeEnd, subtitle.getEndTime());
                if (min > max) {
                    SubtitleData copy = new SubtitleData(
                            max,
                            min,
                            subtitle.text,
                            subtitle.bounds,
                            subtitle.getFontFamily(),
                            subtitle.getFontPath(),
                            subtitle.getColor());
                    subTitles.add(copy);
                }
            }
        }
        return subTitles;
    }

    /**
     * 获取一个具体的音频
     *
     * @param location 音频索引
     * @return 给定索引处的音频
     */
    public SoundData getSound(int location) {
        if (location < 0 || sounds == null || location >= sounds.size()) {
            return null;
        }
        return sounds.get(location);
    }

    /**
     * 添加音频
     *
     * @param sounds 音频集合
     */
    public void addSounds(List<SoundData> sounds) {
        if (sounds == null) {
            return;
        }

        if (this.sounds == null) {
            this.sounds = new ArrayList<>();
        }

        final int size = sounds.size();
        for (int i = 0; i < size; i++) {
            SoundData sound = sounds.get(i);
            long max = Math.max(this.startTime, sound.getStartTime());
            long min = Math.min(this.endTime, sound.getEndTime());
            // Same clipping as addSubtitles; the SoundData constructor also rounds an odd
            // sourceLength down to even.
            if (min > max) {
                SoundData copy = new SoundData(
                        max,
                        min,
                        sound.getSourceLength(),
                        sound.sampleRate,
                        sound.channelCount,
                        sound.path);
                this.sounds.add(copy);
            }
        }
    }

    /**
     * Works like getSubtitlesInRange, but each clipped copy also gets its sourceLength raised by
     * AudioUtils.durationToBytes of the time cut from the sound's front (max minus the sound's
     * start), using the sound's sample rate and channel count. For a sound that already starts
     * inside the range, the time cut is 0.
     */
    public List<SoundData> getSoundsInRange(double start, double end) {
        List<SoundData> soundList = null;
        if (sounds != null) {
            long duration = this.getDuration();
            long rangeStart = this.getStartTime() + (long) (duration * start);
            long rangeEnd = this.getStartTime() + (long) (duration * end);
            soundList = new ArrayList<>();
            final int size = sounds.size();
            for (int i = 0; i < size; i++) {
                SoundData sound = sounds.get(i);
                long max = Math.max(rangeStart, sound.getStartTime());
                long min = Math.min(rangeEnd, sound.getEndTime());
                // Computed for every sound but used only when the overlap test below passes.
                long sourceLength = sound.getSourceLength() + AudioUtils.durationToBytes(
                        max - sound.getStartTime(), sound.sampleRate, sound.channelCount);
                if (min > max) {
                    SoundData copy = new SoundData(
                            max,
                            min,
                            sourceLength,
                            sound.sampleRate,
                            sound.channelCount,
                            sound.path);
                    soundList.add(copy);
                }
            }
        }
        return soundList;
    }

    /**
     * 获取开始时间
     *
     * @return 开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取结束时间
     *
     * @return 结束时间
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 获取时长
     *
     * @return 时长
     */
    public long getDuration() {
        // End-exclusive length, unlike SoundData.getDuration, which adds 1; speed is not applied.
        return endTime - startTime;
    }

    /**
     * 获取是否保留视频声音
     * @return 是否保留视频声音
     */
    public boolean isKeepAudio() {
        return keepAudio;
    }

    /**
     * 设置是否保留视频声音
     */
    public void setKeepAudio(boolean keep) {
        keepAudio = keep;
    }

    /**
     * 获取视频实体
     *
     * @return 视频实体
     */
    public VideoEntity getEntity() {
        return entity;
    }

    /**
     * 获取选中字幕
     *
     * @return 选中字幕
     */
    public List<SubtitleData> getSubtitles() {
        // Returns the live list or null; items added through it skip the clipping that
        // addSubtitles applies.
        return subtitles;
    }

    /**
     * 获取选择音频
     *
     * @return 选定音频集合
     */
    public List<SoundData> getSounds() {
        return sounds;
    }

    /**
     * 截取视频片段
     *
     * @param start 相对开始位置
     * @param end   相对结束位置
     */
    public static VideoSegment sliceSegment(VideoSegment segment, float start, float end) {
        VideoSegment cut = null;
        // Returns null unless 0 <= start < end <= 1; for a segment 1000..5000, start 0.25 and end
        // 0.75 give 2000..4000.
        if (start >= 0 && start < end && end <= 1) {
            long sliceStart = segment.getStartTime() + (long) (segment.getDuration() * start);
            long sliceEnd = segment.getStartTime() + (long) (segment.getDuration() * end);
            // The four-argument constructor sets speed to 1.0, so the slice does not carry over
            // the source's speed.
            cut = new VideoSegment(segment.getEntity(), sliceStart, sliceEnd, segment.isKeepAudio());
            // If the source has no subtitles, getSubtitlesInRange returns null and addSubtitles
            // returns early, so the slice's list also stays null; the same holds for sounds.
            cut.addSubtitles(segment.getSubtitlesInRange(start, end));
            cut.addSounds(segment.getSoundsInRange(start, end));
        }
        return cut;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares times, subtitles, sounds, entity and keepAudio in that order and stops at the
        // first difference. Speed is not compared, and a null list differs from an empty one.
        boolean ret = true;
        if (this == obj) {
            ret = true;
        } else if (!(obj instanceof VideoSegment)) {
            ret = false;
        } else {
            VideoSegment other = (VideoSegment) obj;
            if (this.startTime != other.startTime) {
                ret = false;
            } else if (this.endTime != other.endTime) {
                ret = false;
            } else if (this.subtitles != null && other.subtitles == null) {
                ret = false;
            } else if (this.subtitles == null && other.subtitles != null) {
                ret = false;
            } else if (this.subtitles != null && other.subtitles != null
                    && !this.subtitles.equals(other.subtitles)) {
                ret = false;
            } else if (this.sounds != null && other.sounds == null) {
                ret = false;
            } else if (this.sounds == null && other.sounds != null) {
                ret = false;
            } else if (this.sounds != null && other.sounds != null
                    && !this.sounds.equals(other.sounds)) {
                ret = false;
            } else if (this.entity != null && other.entity == null) {
                ret = false;
            } else if (this.entity == null && other.entity != null) {
                ret = false;
            } else if (this.entity != null && other.entity != null
                    && !this.entity.equals(other.entity)) {
                ret = false;
            } else if (this.keepAudio != other.keepAudio) {
                ret = false;
            }
        }
        return ret;
    }

    // ===============Parcelable===================

    public VideoSegment(Parcel in) {
        // Reads in exactly the order that writeToParcel writes; a null subtitle or sound list
        // comes back null.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.subtitles = in.createTypedArrayList(SubtitleData.CREATOR);
        this.sounds = in.createTypedArrayList(SoundData.CREATOR);
        this.entity =  in.readParcelable(VideoEntity.class.getClassLoader());
        this.keepAudio = in.readByte() != 0;
        this.speed = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeTypedList(this.subtitles);
        dest.writeTypedList(this.sounds);
        dest.writeParcelable(this.entity, flags);
        // keepAudio travels as a byte, 1 or 0, and is read back with readByte() != 0.
        dest.writeByte(this.keepAudio ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.speed);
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
