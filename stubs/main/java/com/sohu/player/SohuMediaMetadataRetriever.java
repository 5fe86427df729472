// Stand-in for the Sohu player SDK's SohuMediaMetadataRetriever (native player SDK, which can't be
// had here). It hands on to android.media.MediaMetadataRetriever.
package com.sohu.player;

import android.media.MediaMetadataRetriever;

public class SohuMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /** Keys "width" and "height" as the SDK names them; any other key gives null. */
    public String extractMetadata(String key) {
        if ("width".equals(key)) {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        } else if ("height".equals(key)) {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        }
        return null;
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
