package com.sohu.videoedit.gpuimage;

import android.media.MediaCodecInfo;

/**
 * Tells the YUV 4:2:0 layouts of decoder output apart: semi-planar (a Y plane, then one plane of
 * interleaved U and V, as NV12) or planar (Y, then U, then V, as I420).
 */
public class YuvUtils {
    /** Qualcomm's NV12 variant with 32-aligned planes (QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m). */
    private static final int COLOR_QCOM_FormatYUV420PackedSemiPlanar32m = 0x7FA30C04;

    private YuvUtils() {
    }

    /**
     * True for the semi-planar formats. COLOR_FormatYUV420Flexible counts as semi-planar, the
     * layout hardware decoders give for it in byte buffers.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSemiPlanar(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
            case COLOR_QCOM_FormatYUV420PackedSemiPlanar32m:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                return true;
            default:
                return false;
        }
    }

    /** True for the planar layout (I420: Y, U, V), i.e. every format that is not semi-planar. */
    public static boolean isI420Format(int colorFormat) {
        return !isSemiPlanar(colorFormat);
    }
}
