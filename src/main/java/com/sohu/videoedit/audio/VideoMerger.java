package com.sohu.videoedit.audio;

import android.util.Log;

import com.sohu.videoedit.common.media.VideoEntity;
import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.VideoSegment;
import com.sohu.videoedit.utils.FileUtils;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.IOException;

/**
 * Reads recorded mp4 files into segments.
 */
public class VideoMerger {

    private static final String TAG = "VideoMerger";

    /**
     * Probes the mp4 at path and returns a segment over its whole video track, keeping its audio.
     * The entity's EditParams hold the video duration in offsetUs and the audio duration in
     * timestampUs (both in us), with the video's width and height. Returns null when the file is
     * missing, unreadable or has no video track.
     */
    public static VideoSegment loadSegment(String path) {
        if (!FileUtils.isValid(path)) {
            return null;
        }
        try {
            Movie movie = MovieCreator.build(path);
            EditParams params = new EditParams();
            boolean hasVideo = false;
            for (Track track : movie.getTracks()) {
                long timescale = track.getTrackMetaData().getTimescale();
                long durationUs = timescale == 0 ? 0 : track.getDuration() * 1000000L / timescale;
                if ("vide".equals(track.getHandler())) {
                    hasVideo = true;
                    params.setOffsetUs(durationUs);
                    params.setWidth((int) track.getTrackMetaData().getWidth());
                    params.setHeight((int) track.getTrackMetaData().getHeight());
                } else if ("soun".equals(track.getHandler())) {
                    params.setTimestampUs(durationUs);
                }
            }
            if (!hasVideo) {
                return null;
            }
            return new VideoSegment(new VideoEntity(path, params), 0, params.getOffsetUs(), true);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "loadSegment: " + path, e);
            return null;
        }
    }
}
