/*
 * Queries the platform's codec list to decide whether a format or file can be decoded, and to pick
 * encoders and decoders for a MIME type. Codecs count as software when their lowercased name
 * contains "google" or "ffmpeg", and as hardware otherwise; the useHardware flag chooses one
 * group. isDecoderUsable additionally rejects four named platform decoders. When the chosen group
 * has no match, encoder selection falls back to the first encoder of any group.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.videoedit.utils.MediaFiles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaCodecUtil {

    /**
     * The four decoder names that isDecoderUsable rejects for video decoding.
     */
    public static final String QCOM_DECODER = "OMX.qcom.video.decoder.avc";

    public static final String IMG_DECODER = "OMX.IMG.MSVDX.Decoder.AVC";

    public static final String EXYNOS_DECODER = "OMX.Exynos.avc.dec";

    public static final String EXYNOS_DECODER_ALT = "OMX.Exynos.AVC.Decoder";

    private static final String TAG = "CodecUtil";

    /**
     * Creates the default decoder for the format's MIME type only to read its name, releases it,
     * and returns false if that name is one of the four listed decoders or creation throws
     * IOException.
     */
    public static boolean isDecoderUsable(MediaFormat format) {
        MediaCodec decoder = null;

        try {
            decoder = MediaCodec.createDecoderByType(getMimeType(format));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String codecName = decoder.getName();
        decoder.release();
        if (!QCOM_DECODER.equals(codecName) && !IMG_DECODER.equals(codecName)
                && !EXYNOS_DECODER.equals(codecName) && !EXYNOS_DECODER_ALT.equals(codecName)) {
            return true;
        }

        return false;
    }

    /**
     * True only if a decoder for the format's MIME type can be created; a null format or any
     * exception gives false.
     */
    public static boolean isDecoderAvailable(MediaFormat format) {
        boolean available = false;

        try {
            if (format != null) {
                String mime = MediaCodecUtil.getMimeType(format);
                MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                if (decoder != null) {
                    available = true;
                    decoder.release();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return available;
    }

    /**
     * False if the file is missing or cannot be opened; otherwise true only when every track has
     * an available decoder, so a file with no tracks gives true.
     */
    public static boolean canDecodeFile(String inputFile) {
        boolean canDecode = true;

        if (MediaFiles.fileExists(inputFile)) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(inputFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                boolean available = isDecoderAvailable(trackFormat);
                if (!available) {
                    canDecode = false;
                    break;
                }
            }
        } else {
            canDecode = false;
        }

        return canDecode;
    }

    /**
     * Judges only the first track whose MIME type starts with "video/"; with no such track the
     * result is false.
     */
    public static boolean canDecodeVideoFile(String inputFile) {
        boolean canDecode = false;

        if (MediaFiles.fileExists(inputFile)) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(inputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    boolean usable = isDecoderUsable(trackFormat);
                    return usable;
                }
            }

        }

        return canDecode;
    }

    // Selects an encoder for the specified MIME type.
    public static MediaCodecInfo selectEncoder(String mimeType, boolean useHardware) {
        int numCodecs = MediaCodecList.getCodecCount();
        Log.i(TAG, "selectEncoder: ");
        MediaCodecInfo avcCodec = null;
        MediaCodecInfo hevcCodec = null;
        MediaCodecInfo codecInfo=null;
        for (int i = 0; i < numCodecs; i++) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            Log.i(TAG, "selectEncoder: "+codecInfo.getName());
            if(useHardware){
                if(codecInfo.getName().toLowerCase().contains("google")
                        ||codecInfo.getName().toLowerCase().contains("ffmpeg")){
                    continue;
                }
                // Keep the last type match codec.
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    Log.i(TAG, "selectEncoder: loop "+codecInfo.getName());
                    if (types[j].equalsIgnoreCase(mimeType)) {
                       hevcCodec=codecInfo;
                    }
                }
            }else {
                if(!codecInfo.getName().toLowerCase().contains("google")
                        &&!codecInfo.getName().toLowerCase().contains("ffmpeg")){
                    continue;
                }
                // Keep the last type match codec.
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        Log.i(TAG, "selectEncoder: loop "+codecInfo.getName());
                        avcCodec=codecInfo;
                    }
                }
            }
        }
        Log.i(TAG, "selectEncoder: select  ddd ");
        if(hevcCodec!=null){
            return hevcCodec;
        }
        if(avcCodec!=null){
            return avcCodec;
        }
        // Reached when the chosen group has no match: returns the first encoder of any group for
        // the type, or null.
        return findEncoderByType(mimeType);
    }

    public static MediaCodecInfo findEncoderByType(String mimeType) {
        int numCdecs = MediaCodecList.getCodecCount();
        for (int j = 0; j < numCdecs; j++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            // Return the first type match codec.
            String[] types = codecInfo.getSupportedTypes();
            for (int k = 0; k < types.length; k++) {
                if (types[k].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no encoder is found or creation by name throws IOException.
     */
    public static MediaCodec createEncoder(String mimeType,boolean useHardware) {
        MediaCodecInfo codecInfo = selectEncoder(mimeType,useHardware);
        MediaCodec encoder = null;
        if (codecInfo != null) {
            Log.i(TAG, "createDecoder: codecInfo "+codecInfo.getName());
            try {
                encoder = MediaCodec.createByCodecName(codecInfo.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encoder;
    }

    /**
     * Returns null when no decoder is found or creation by name throws IOException.
     */
    public static MediaCodec createDecoder(String mimeType,boolean useHardware) {
        MediaCodecInfo codecInfo = findDecoder(mimeType,useHardware);
        MediaCodec decoder = null;
        if (codecInfo != null) {
            Log.i(TAG, "createDecoder: codecInfo "+codecInfo.getName());
            try {
                decoder = MediaCodec.createByCodecName(codecInfo.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return decoder;
    }

    /**
     * Same grouping as selectEncoder, but returns the first match in list order instead of the
     * last, and never falls back to the other group.
     */
    public static MediaCodecInfo findDecoder(String mimeType,boolean useHardware) {
        int numCdecs = MediaCodecList.getCodecCount();
        for (int j = 0; j < numCdecs; j++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (codecInfo.isEncoder()) {
                continue;
            }

            if(useHardware){
                if(codecInfo.getName().toLowerCase().contains("google")
                        ||codecInfo.getName().toLowerCase().contains("ffmpeg")){
                    continue;
                }
                // Return the first type match codec.
                String[] types = codecInfo.getSupportedTypes();
                for (int k = 0; k < types.length; k++) {
                    if (types[k].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }else {
                if(!codecInfo.getName().toLowerCase().contains("google")
                        &&!codecInfo.getName().toLowerCase().contains("ffmpeg")){
                    continue;
                }
                // Return the first type match codec.
                String[] types = codecInfo.getSupportedTypes();
                for (int k = 0; k < types.length; k++) {
                    if (types[k].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Decoder names in codec-list order; duplicates, if any, are kept.
     */
    public static List<String> listDecoderNames() {
        int numCdecs = MediaCodecList.getCodecCount();
        List<String> codecNames = new ArrayList<>(numCdecs);
        for (int j = 0; j < numCdecs; j++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (!codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                codecNames.add(name);
            }
        }

        return codecNames;
    }

    /**
     * The set removes repeats while the list keeps first-seen order; the comparison is
     * case-sensitive.
     */
    public static List<String> listDecoderMimeTypes() {
        int numCdecs = MediaCodecList.getCodecCount();
        Set<String> uniqueTypes = new HashSet<>(numCdecs);
        List<String> typeList = new ArrayList<>(numCdecs);

        for (int j = 0; j < numCdecs; j++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (!codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String t : types) {
                    if (!uniqueTypes.contains(t)) {
                        uniqueTypes.add(t);
                        typeList.add(t);
                    }
                }
            }
        }

        return typeList;
    }

    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Each name is followed by one space, including the last, e.g. ["a","b"] gives "a b "; a null
     * list gives an empty string.
     */
    public static String joinNames(List<String> strings) {
        String joined;

        if (strings == null) {
            joined = "";
        } else {
            StringBuilder sb = new StringBuilder();
            int clazz = strings.size();
            for (int ic = 0; ic < clazz; ic++) {
                sb.append(strings.get(ic)).append(" ");
            }
            joined = sb.toString();
        }
        return joined;
    }
}
