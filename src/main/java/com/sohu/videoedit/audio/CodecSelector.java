/*
 * Finds an encoder for a MIME type by scanning the device's regular codec list in its own order
 * and returning the first encoder whose supported types include that type, ignoring case.
 */
package com.sohu.videoedit.audio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Picks a codec of the device by MIME type.
 */
public class CodecSelector {

    /** The first encoder that takes mimeType, or null when there is none. */
    public static MediaCodecInfo selectEncoder(String mimeType) {
        // REGULAR_CODECS lists only codecs meant for ordinary buffer-to-buffer use.
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }
}
