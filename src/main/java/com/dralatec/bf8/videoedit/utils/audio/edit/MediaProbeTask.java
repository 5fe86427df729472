/*
 * Reads track formats from each given media file in the background with MediaExtractor, and turns
 * each file that probes without error into a VideoEntity. probeAllInBackground walks the paths in
 * order. For each path, probe fills a MediaFormatInfo with video size, duration, rotation and bit
 * rate, and with audio sample rate, channels and duration. Files that fail are dropped. The
 * resulting array, or null, is posted to the Handler as message 27 on the main thread.
 */
package com.dralatec.bf8.videoedit.utils.audio.edit;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.utils.audio.AudioMerger;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaProbeTask extends AsyncTask<String[], Void, VideoEntity[]> {

    private Handler handler;

    public MediaProbeTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * The message object is the probe result array, which can be null.
     */
    protected void postProbeResult(VideoEntity[] videoEntity) {
        super.onPostExecute(videoEntity);
        handler.obtainMessage(27, videoEntity).sendToTarget();
    }

    @Override
    protected VideoEntity[] doInBackground(String[]... params) {
        return probeAllInBackground(params);
    }

    @Override
    protected void onPostExecute(VideoEntity[] videoEntity) {
        postProbeResult(videoEntity);
    }

    /**
     * Example: for three paths where the second cannot be read, the result holds two entities, in
     * the order of the first and third paths. Returns null when the path array is null or no file
     * probes, never an empty array.
     */
    protected VideoEntity[] probeAllInBackground(String[]... params) {
        VideoEntity[] videos = null;

        String[] paths = params[0];
        if (paths != null) {
            int count = paths.length;
            List<VideoEntity> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                VideoEntity videoEntity = probe(paths[i]);
                if (videoEntity != null) {
                    list.add(videoEntity);
                }
            }

            if (list.size() > 0) {
                videos = new VideoEntity[list.size()];
                for (int i = 0; i < videos.length; i++) {
                    videos[i] = list.get(i);
                }
            }
        }

        return videos;
    }

    private VideoEntity probe(String file) {
        // Set false by any track that throws or by a file with no tracks. The loop still reads
        // later tracks, but the file is then rejected as a whole.
        boolean probed = true;

        VideoEntity entity = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            // A failed open is only logged and probing continues.
            extractor.setDataSource(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormatInfo format = new MediaFormatInfo();
        int tracks = extractor.getTrackCount();
        if (tracks > 0) {
            format.setTrackCount(tracks);
            for (int i = 0; i < tracks; i++) {
                try {
                    MediaFormat mediaFormat = extractor.getTrackFormat(i);
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    // A null MIME, or a missing width, height, duration, sample rate or channel
                    // count, throws and lands in the catch below. When a file has more than one
                    // video or audio track, the later track's values overwrite the earlier ones.
                    if (mime.startsWith("video/")) {
                        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        long videoDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

                        format.setVideoWidth(width);
                        format.setVideoHeight(height);
                        format.setVideoDurationUs(videoDuration);
                        format.setVideoTrackIndex(i);

                        // Track rotation is optional, so it is read only when present; the
                        // container rotation below comes from AudioMerger separately.
                        if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                            format.setTrackRotation(mediaFormat.getInteger(MediaFormat.KEY_ROTATION));
                        }

                        String rotationStr = AudioMerger.getRotation(file);
                        if (!TextUtils.isEmpty(rotationStr)) {
                            // A non-numeric rotation string throws here and, through the outer catch,
                            // rejects the file. A bad bit rate below is only logged.
                            format.setContainerRotation(Integer.parseInt(rotationStr));
                        }

                        String bitRateStr = AudioMerger.getBitrate(file);
                        if (!TextUtils.isEmpty(bitRateStr)) {
                            try {
                                format.setAverageBitRate(Integer.parseInt(bitRateStr));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } else if (mime.startsWith("audio/")) {
                        int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

                        format.setHasAudio(true);
                        format.setAudioSampleRate(sampleRate);
                        format.setAudioChannelCount(channelCount);
                        format.setAudioDurationUs(duration);
                        format.setAudioTrackIndex(i);
                    }
                } catch (Exception e) {
                    probed = false;
                }
            }
        } else {
            probed = false;
        }

        // Released before the entity is built; the format object keeps the values already copied
        // out.
        extractor.release();
        if (probed) {
            entity = new VideoEntity(file, format);
        }

        return entity;
    }
}
