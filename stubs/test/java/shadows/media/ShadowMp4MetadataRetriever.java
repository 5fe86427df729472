// Robolectric shadow standing in for android.media.MediaMetadataRetriever (the platform's native
// retriever, which Robolectric doesn't have: its own shadow knows only metadata and frames registered
// by hand). Plain: setDataSource reads the real mp4 at the path or descriptor with mp4parser (through
// ShadowMp4MediaExtractor's reader) and keeps the duration, frame size, rotation, bitrate and which
// tracks there are; getFrameAtTime decodes nothing and gives a solid bitmap of the frame's size. A
// file that is missing or not an mp4 throws IllegalArgumentException, as on a device.
package shadows.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;

import org.mp4parser.muxer.Track;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever {
    private final Map<Integer, String> metadata = new HashMap<>();
    private int frameWidth;  // as displayed (rotation applied); 0: no video
    private int frameHeight;

    /** Reached by setDataSource(String, Map) and by setDataSource(String) for a Uri that isn't a file's. */
    @Implementation
    protected void _setDataSource(IBinder httpServiceBinder, String path, String[] keys, String[] values) {
        try (FileInputStream in = new FileInputStream(path)) {
            _setDataSource(in.getFD(), 0, Long.MAX_VALUE);
        } catch (IOException e) {
            throw new IllegalArgumentException("setDataSource failed: status = 0x80000000");
        }
    }

    /** Reached by setDataSource(String) for a path, and by the FileDescriptor overloads. */
    @Implementation
    protected void _setDataSource(FileDescriptor fd, long offset, long length) {
        metadata.clear();
        frameWidth = 0;
        frameHeight = 0;
        ShadowMp4MediaExtractor.Range range;
        List<Track> tracks;
        try {
            range = new ShadowMp4MediaExtractor.Range(fd, offset, length);
            tracks = ShadowMp4MediaExtractor.tracks(range, range.size);
        } catch (IOException e) {
            throw new IllegalArgumentException("setDataSource failed: status = 0x80000000");
        }
        long durationUs = 0;
        for (Track track : tracks) {
            MediaFormat format = ShadowMp4MediaExtractor.format(track);
            durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && frameWidth == 0) {
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                metadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
                boolean turned = rotation == 90 || rotation == 270;
                frameWidth = Math.max(1, turned ? height : width);
                frameHeight = Math.max(1, turned ? width : height);
            } else if (mime.startsWith("audio/")) {
                metadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        }
        metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((durationUs + 500) / 1000));
        if (durationUs > 0) {
            metadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(range.size * 8000000L / durationUs));
        }
    }

    @Implementation
    protected String nativeExtractMetadata(int keyCode) {
        // Only the keys set in _setDataSource are answered; others, such as METADATA_KEY_MIMETYPE,
        // which a device fills in for an mp4, give null.
        return metadata.get(keyCode);
    }

    /** Reached by every getFrameAtTime overload: the frame as displayed, or null without video. */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        if (frameWidth == 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        // No frame is decoded: every time, option and requested size give the same dark gray
        // bitmap at the displayed size, e.g. 1920x1080 rotated 90 gives 1080x1920, where a device
        // returns the picture at timeUs.
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    @Implementation
    protected void release() {
        metadata.clear();
        frameWidth = 0;
        frameHeight = 0;
    }
}
